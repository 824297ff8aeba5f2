/*
 * Converts dp to pixels using the display density, adding 0.5 so that an int cast by the caller
 * rounds to the nearest pixel; e.g. 10 dp at 1.5 gives 15.5.
 */
package com.dratania.ofa.utils;

import android.content.Context;

/**
 * 尺寸转换
 */
public class DimensionPixelUtil {

	/**
	 * dip转px
	 */
	public static float dip2px(Context context, float dipValue) {
		return dipValue * context.getResources().getDisplayMetrics().density + 0.5f;
	}
}
