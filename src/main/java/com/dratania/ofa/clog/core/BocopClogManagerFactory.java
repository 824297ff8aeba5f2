/*
 * Lazily creates a single shared BClogManagerFileImpl and returns it on every call; synchronized
 * so two concurrent first calls cannot build two managers.
 */
package com.dratania.ofa.clog.core;

import android.content.Context;

import com.dratania.ofa.clog.core.impl.BClogManagerFileImpl;

/**
 * 崩溃日志收集器生成工厂
 */
public class BocopClogManagerFactory {
	private static BocopClogManager defaultManager;
	
	/**
	 * 获取默认崩溃日志存储管理器 使用应用内部存储文件存储方案，默认路径在私有文件目录下
	 * 
	 * @return
	 */
	public static synchronized BocopClogManager getDefaultAppCLogManager(Context context) {
		// Only the context from the first call is used; contexts passed later are ignored.
		if (defaultManager == null) {
			defaultManager = new BClogManagerFileImpl(context);
		}
		return defaultManager;
	}
}
