/*
 * Contract for storing and querying crash records: delete or load them all, by id or by time
 * window, and dispatch a record to every registered dispatcher.
 */
package com.dratania.ofa.clog.core;

import java.util.List;

/**
 * 崩溃日志管理器
 * 
 */
public interface BocopClogManager {

	public void deleteAll();

	/**
	 * The window runs from `from` to `from + offset`; the file implementation includes both ends.
	 */
	public void deleteByTime(long from, long offset);

	public boolean delete(CrachInfo crachInfo);

	public List<CrachInfo> loadAll();

	public CrachInfo loadById(String id);

	public List<CrachInfo> loadByTime(long from, long offset);

	public CrachInfo dispatch(CrachInfo crachInfo) throws ClogDispatchException;

	/**
	 * 注册调度器
	 * 
	 * @param dispatcher
	 */
	public void registerDispatcher(BocopClogDispatcher dispatcher);

	/**
	 * 删除调度器
	 * 
	 * @param dispatcher
	 */
	public void removeDispatcher(BocopClogDispatcher dispatcher);

}
