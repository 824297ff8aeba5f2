/*
 * ViewPager that moves forward one page every four seconds while it is attached to a window,
 * wrapping from the last page to the first. A touch pauses it: a down stops the timer, and an up
 * or cancel restarts the full interval. An up close to the down point counts as a tap on the
 * current page. All timing runs on one Handler through the self-reposting mNextPage.
 */
package com.dratania.ofa.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 自动翻页的ViewPager，显示在窗口上时每隔一段时间翻到下一页，按住时暂停；点击页面回调OnItemClickListener
 */
public class AutoViewPager extends ViewPager {
	/** 翻页间隔*/
	private static final long INTERVAL = 4000;
	/**
	 * Created on the constructing thread, so the view must be built on a thread with a Looper,
	 * normally the main one.
	 */
	private Handler mHandler = new Handler();
	private OnItemClickListener mOnItemClickListener;
	private float mDownX, mDownY;
	private int mTouchSlop;

	/**
	 * Reposts itself even with no adapter or only one page, so paging begins once an adapter with
	 * two or more pages is set; e.g. 3 pages at index 2 go to (2 + 1) % 3 = 0.
	 */
	private Runnable mNextPage = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (adapter != null && adapter.getCount() > 1) {
				setCurrentItem((getCurrentItem() + 1) % adapter.getCount(), true);
			}
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	public AutoViewPager(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public AutoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	private void startAuto() {
		// Removing first keeps at most one pending mNextPage, so repeated starts don't stack up.
		mHandler.removeCallbacks(mNextPage);
		mHandler.postDelayed(mNextPage, INTERVAL);
	}

	private void stopAuto() {
		mHandler.removeCallbacks(mNextPage);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startAuto();
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAuto();
		super.onDetachedFromWindow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopAuto();
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// 移动距离小于touchSlop视为点击
			if (mOnItemClickListener != null && getAdapter() != null && getAdapter().getCount() > 0
					&& Math.abs(ev.getX() - mDownX) < mTouchSlop && Math.abs(ev.getY() - mDownY) < mTouchSlop) {
				// E.g. with a slop of 8 px, a down at (100, 50) and an up at (105, 52) differ by 5
				// and 2, both under 8, so this is a tap on the current page.
				mOnItemClickListener.onItemClick(this, getCurrentItem());
			}
			startAuto();
			break;
		case MotionEvent.ACTION_CANCEL:
			startAuto();
			break;
		}
		// The event is always passed on, so ViewPager still swipes; the tap check only watches.
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 页面点击监听
	 */
	public interface OnItemClickListener {
		public void onItemClick(AutoViewPager vp, int index);
	}
}
