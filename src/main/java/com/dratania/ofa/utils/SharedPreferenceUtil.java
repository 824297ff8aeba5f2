/*
 * Static wrappers that read and write boolean and string values in named preference files. init
 * must run first and keeps the application context, so no activity is held. Each setter commits on
 * the calling thread and returns after the write.
 */
package com.dratania.ofa.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储工具，spName为SharedPreferences文件名，使用前须在Application中调用init
 */
public class SharedPreferenceUtil {
	private static Context mContext;

	public static void init(Context context) {
		mContext = context.getApplicationContext();
	}

	private static SharedPreferences getSP(String spName) {
		// Before init, mContext is null and this call throws NullPointerException; private mode
		// limits the file to this app.
		return mContext.getSharedPreferences(spName, Context.MODE_PRIVATE);
	}

	public static boolean getBooleanValueFromSP(String spName, String key, boolean defValue) {
		return getSP(spName).getBoolean(key, defValue);
	}

	public static void setBooleanDataIntoSP(String spName, String key, boolean value) {
		// commit writes synchronously, so the value is on disk before the setter returns.
		getSP(spName).edit().putBoolean(key, value).commit();
	}

	public static String getStringValueFromSP(String spName, String key, String defValue) {
		return getSP(spName).getString(key, defValue);
	}

	public static void setStringDataIntoSP(String spName, String key, String value) {
		getSP(spName).edit().putString(key, value).commit();
	}
}
