/*
 * No-op OnPageChangeListener; subclass it and override only the callbacks that are needed.
 */
package com.dratania.ofa.ui;

import android.support.v4.view.ViewPager;

/**
 * 空实现的OnPageChangeListener，按需覆盖
 */
public class BaseOnPageChangeListener implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
