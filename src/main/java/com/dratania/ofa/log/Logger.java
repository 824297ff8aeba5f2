/*
 * Static fan-out: each d or e call goes to every added ILogger in the order they were added; with
 * none added the message is dropped.
 */
package com.dratania.ofa.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 日志工具，输出到所有已添加的ILogger
 */
public class Logger {
	/**
	 * Copy-on-write lets loggers be added or removed while another thread is looping over the
	 * list.
	 */
	private static List<ILogger> sLoggers = new CopyOnWriteArrayList<ILogger>();

	public static void addLogger(ILogger logger) {
		sLoggers.add(logger);
	}

	public static void removeLogger(ILogger logger) {
		sLoggers.remove(logger);
	}

	public static void d(String msg) {
		for (ILogger logger : sLoggers) {
			logger.d(msg);
		}
	}

	public static void e(String msg) {
		for (ILogger logger : sLoggers) {
			logger.e(msg);
		}
	}
}
