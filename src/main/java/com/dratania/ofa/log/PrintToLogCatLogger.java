/*
 * ILogger that writes debug and error lines to the Android log under one fixed tag.
 */
package com.dratania.ofa.log;

import android.util.Log;

/**
 * 输出到LogCat
 */
public class PrintToLogCatLogger implements ILogger {
	private static final String TAG = "Logger";

	@Override
	public void d(String msg) {
		Log.d(TAG, msg);
	}

	@Override
	public void e(String msg) {
		Log.e(TAG, msg);
	}
}
