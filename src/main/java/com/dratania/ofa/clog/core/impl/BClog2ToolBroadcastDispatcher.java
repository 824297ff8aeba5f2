/*
 * Sends each crash record as a Parcelable extra in a broadcast with a fixed action and category.
 * Only receivers holding the package-specific permission get it, and it throws nothing of its own.
 */
package com.dratania.ofa.clog.core.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dratania.ofa.clog.core.BocopClogDispatcher;
import com.dratania.ofa.clog.core.ClogDispatchException;
import com.dratania.ofa.clog.core.CrachInfo;

/**
 * 广播方式调度器
 */
public class BClog2ToolBroadcastDispatcher implements BocopClogDispatcher {
	/**
	 * A receiver's intent filter must match this category and ACTION, and it reads the record from
	 * the extra named DATA_KEY.
	 */
	public static final String CATEGORY = "com.boc.bocop";
	public static final String ACTION = "clog_send_bocop_crach_info";
	public static final String DATA_KEY = "data";
	/** 接收方须持有的权限：应用包名 + 此后缀，在应用清单中声明为signature级 */
	public static final String PERMISSION_SUFFIX = ".permission.CLOG";
	private Context context;
	
	public BClog2ToolBroadcastDispatcher(Context context) {
		this.context = context;
	}
	
	@Override
	public void dispatch(CrachInfo crachInfo) throws ClogDispatchException {
		Intent intent = new Intent();
		intent.addCategory(CATEGORY);
		intent.setAction(ACTION);
		intent.putExtra(DATA_KEY, crachInfo);
		intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);  
		// FLAG_INCLUDE_STOPPED_PACKAGES exists only from API 12; it lets apps that have never been
		// started receive the broadcast.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		} 
		// For package "a.b" the required permission is "a.b.permission.CLOG".
		context.sendBroadcast(intent, context.getPackageName() + PERMISSION_SUFFIX);
	}

}
