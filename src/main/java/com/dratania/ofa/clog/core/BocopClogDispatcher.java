package com.dratania.ofa.clog.core;

/**
 * 崩溃日志数据调度器
 */
public interface BocopClogDispatcher {
	/**
	 * 崩溃日志调度 具体表现可以是：存储、网络传送或忽略等
	 * @param crachInfo
	 * @throws ClogDispatchException
	 */
	public void dispatch(CrachInfo crachInfo) throws ClogDispatchException;
}
