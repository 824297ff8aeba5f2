/*
 * Helpers for crash logs: build a CrachInfo from a thread and throwable, check whether external
 * storage is mounted, and name the crash log directory on it.
 */
package com.dratania.ofa.clog.core.utils;

import android.content.Context;
import android.os.Environment;

import com.dratania.ofa.clog.core.CrachInfo;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 崩溃日志工具
 */
public class BUtils {

	/**
	 * 生成崩溃日志
	 * @param context
	 * @param thread 出错的线程
	 * @param ex 异常
	 * @return
	 */
	public static CrachInfo buildCrachInfo(Context context, Thread thread, Throwable ex) {
		CrachInfo info = new CrachInfo();
		info.setExceptionName(ex.getClass().getName());
		// 无message时用异常描述，保证不为null
		info.setMessage(ex.getMessage() != null ? ex.getMessage() : ex.toString());
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		// The stack text starts with a "Thread: <name>" line, followed by the full printed stack
		// trace including causes.
		printWriter.println("Thread: " + thread.getName());
		ex.printStackTrace(printWriter);
		printWriter.flush();
		info.setStack(writer.toString());
		info.setPackname(context.getPackageName());
		// The time is recorded when the info is built, in milliseconds since the epoch.
		info.setTime(System.currentTimeMillis());
		return info;
	}

	/**
	 * SD卡是否可用
	 */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡上的崩溃日志目录
	 */
	public static File getSdcardStorageDir() {
		// Only names the directory; creating the File object does not make it on disk.
		return new File(Environment.getExternalStorageDirectory(), "crach_info");
	}
}
