/*
 * Static helpers for external storage paths and state, and for the device's API level.
 */
package cn.gov.dalsaza.volunteer.utils;

import android.os.Build;
import android.os.Environment;

public class Utils {

	/**
	 * 存放照片的目录（外部存储根目录）
	 */
	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 外部存储是否可用
	 */
	public static boolean isSdcardReady() {
		// Only the fully mounted state counts; read-only or absent storage gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static int getSystemVersionCode() {
		return Build.VERSION.SDK_INT;
	}
}
