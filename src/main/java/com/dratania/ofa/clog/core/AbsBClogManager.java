/*
 * Base manager that keeps the registered dispatchers in registration order; subclasses iterate
 * mDispatchers when dispatching a record.
 */
package com.dratania.ofa.clog.core;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象基类 默认实现调度器注入与删除
 */
public abstract  class AbsBClogManager implements BocopClogManager{
	protected List<BocopClogDispatcher> mDispatchers = new ArrayList<BocopClogDispatcher>();
	
	public void registerDispatcher(BocopClogDispatcher dispatcher) {
		// Duplicates, judged by equals, are ignored, so registering the same dispatcher twice
		// leaves one entry.
		if (!mDispatchers.contains(dispatcher)) {
			mDispatchers.add(dispatcher);
		}
	}
	
	public void removeDispatcher(BocopClogDispatcher dispatcher) {
		mDispatchers.remove(dispatcher);
	}

	
}
