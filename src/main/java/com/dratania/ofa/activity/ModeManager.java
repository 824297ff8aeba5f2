package com.dratania.ofa.activity;

import android.view.View;

/**
 * 模式管理：按模式标志登记控件的可见性，切换模式时统一设置
 */
public interface ModeManager {
	/**
	 * 登记在该模式下显示的控件
	 */
	public ModeManager pushVisibleView(int flag, View... views);
	/**
	 * 登记在该模式下INVISIBLE的控件
	 */
	public ModeManager pushInvisibleView(int flag, View... views);
	/**
	 * 登记在该模式下GONE的控件
	 */
	public ModeManager pushGoneView(int flag, View... views);
	/**
	 * 切换模式
	 */
	public void changeModeByFlag(int flag);
	/**
	 * 切换模式
	 * @param extra 传给监听器的数据
	 */
	public void changeModeByFlag(int flag, Object extra);
	/**
	 * 当前模式
	 */
	public int getCurrentFlag();
}
