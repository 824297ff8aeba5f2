/*
 * Reads this app's version code and version name from the package manager; if the package is not
 * found, the code falls back to 0 and the name to a blank string.
 */
package com.dratania.ofa.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用版本信息
 */
public class PhoneUtil {

	/**
	 * 当前versionCode，取不到时为0
	 */
	public static int getCurrentVersionCode(Context context) {
		try {
			// Flags of 0 request only the basic package info, which holds both version fields.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * 当前versionName，取不到时为""
	 */
	public static String getCurrentVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
