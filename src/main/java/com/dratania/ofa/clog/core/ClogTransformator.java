package com.dratania.ofa.clog.core;

import javax.xml.transform.TransformerException;

/**
 * 日志转换器
 */
public interface ClogTransformator {

	/**
	 * 日志转换 正向
	 * @param info
	 * @return
	 */
	public String transform(CrachInfo info) throws TransformerException;

	/**
	 * 日志转换 反向
	 * @param info
	 * @return
	 */
	public CrachInfo transform(String info) throws TransformerException;
}
