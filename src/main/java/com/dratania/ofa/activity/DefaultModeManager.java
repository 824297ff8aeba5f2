/*
 * Switches a screen between modes by visibility. Each mode flag maps to the views it shows, hides
 * or removes, and these are registered through the push methods. changeModeByFlag sets every view
 * registered only under other modes to GONE and applies the target mode's settings. It then
 * records the new flag and tells the listener the old and new flags. The manager starts out in the
 * loading mode.
 */
package com.dratania.ofa.activity;

import android.view.View;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 默认的模式管理器。模式标志：0x80000001 加载中，0x80000002 数据，0x80000003 加载失败
 */
public class DefaultModeManager implements ModeManager {
	/** 模式标志 -> (控件 -> 可见性)*/
	private Map<Integer, Map<View, Integer>> mModes = new HashMap<Integer, Map<View, Integer>>();
	/** 页面打开时处于加载模式*/
	private int mCurrentFlag = 0x80000001;
	private OnModeChangeListener mListener;

	public void setOnViewModeChangeListener(OnModeChangeListener listener) {
		mListener = listener;
	}

	/**
	 * A LinkedHashMap keeps registration order for applying visibilities. Pushing the same view
	 * again under a flag overwrites its earlier visibility.
	 */
	private ModeManager push(int flag, int visibility, View... views) {
		Map<View, Integer> mode = mModes.get(flag);
		if (mode == null) {
			mode = new LinkedHashMap<View, Integer>();
			mModes.put(flag, mode);
		}
		for (View view : views) {
			mode.put(view, visibility);
		}
		return this;
	}

	@Override
	public ModeManager pushVisibleView(int flag, View... views) {
		return push(flag, View.VISIBLE, views);
	}

	@Override
	public ModeManager pushInvisibleView(int flag, View... views) {
		return push(flag, View.INVISIBLE, views);
	}

	@Override
	public ModeManager pushGoneView(int flag, View... views) {
		return push(flag, View.GONE, views);
	}

	@Override
	public void changeModeByFlag(int flag) {
		changeModeByFlag(flag, null);
	}

	@Override
	public void changeModeByFlag(int flag, Object extra) {
		// A flag that was never registered yields null, and then every registered view ends up
		// GONE.
		Map<View, Integer> mode = mModes.get(flag);
		// 只登记在其他模式下的控件隐藏
		for (Map<View, Integer> other : mModes.values()) {
			for (View view : other.keySet()) {
				if (mode == null || !mode.containsKey(view)) {
					view.setVisibility(View.GONE);
				}
			}
		}
		if (mode != null) {
			for (Map.Entry<View, Integer> entry : mode.entrySet()) {
				entry.getKey().setVisibility(entry.getValue());
			}
		}
		// The listener is called even when the flag equals the current one.
		int oldFlag = mCurrentFlag;
		mCurrentFlag = flag;
		if (mListener != null) {
			mListener.onModeChange(oldFlag, flag, extra);
		}
	}

	@Override
	public int getCurrentFlag() {
		return mCurrentFlag;
	}

	/**
	 * 模式切换监听
	 */
	public interface OnModeChangeListener {
		public void onModeChange(int oldFlag, int flag, Object extra);
	}
}
