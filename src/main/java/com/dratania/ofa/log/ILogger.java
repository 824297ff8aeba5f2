/*
 * Sink for debug and error log lines; Logger passes each message to every one registered.
 */
package com.dratania.ofa.log;

/**
 * 日志输出接口
 */
public interface ILogger {
	public void d(String msg);

	public void e(String msg);
}
