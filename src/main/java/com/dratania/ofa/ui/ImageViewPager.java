/*
 * Plain ViewPager subclass with the two standard constructors and no behavior of its own.
 */
package com.dratania.ofa.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图片ViewPager（欢迎页使用）
 */
public class ImageViewPager extends ViewPager {

	public ImageViewPager(Context context) {
		super(context);
	}

	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
