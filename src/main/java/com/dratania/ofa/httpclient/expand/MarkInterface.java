/*
 * Lets a request callback carry a text marker that can be set and read back.
 */
package com.dratania.ofa.httpclient.expand;

/**
 * 给请求回调加标记，便于日志中区分请求
 */
public interface MarkInterface {
	public void setMarker(String marker);

	public String getMarker();
}
