package com.dratania.ofa.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Steps that BocopActivity.onCreate calls in this order: getIntentData, setLayout, init,
 * setEventListener, loadData, setData.
 */
public interface ActivityWrapper {
	/**
	 * 初始化获取数据
	 * @param savedInstanceState 保存的数据，在OnCreate函数中返回
	 * @param intent 传递进来的Intent
	 */
	public void getIntentData(Bundle savedInstanceState, Intent intent);
	/**
	 * 初始化控件
	 */
	public void init();
	/**
	 * 即setContentView，如果该Activity有titlebar请调用setContentView(layoutId, flag)方法
	 */
	public void setLayout();
	/**
	 * 设置事件
	 */
	public void setEventListener();
	/**
	 * 加载数据，一般放线程中进行，不与UI相干的内容
	 */
	public void loadData();
	/**
	 * 设置数据
	 */
	public void setData();
	
}
