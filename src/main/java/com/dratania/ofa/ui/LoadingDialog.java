/*
 * Untitled dialog built in code: a spinner beside a loading label, padded by 16 dp, that a touch
 * outside does not close.
 */
package com.dratania.ofa.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		// Window features must be requested before setContentView; requesting one after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// 16 dp converted to pixels and truncated; at density 2.0 this is 32 px on every side and
		// between spinner and text.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView tv = new TextView(context);
		tv.setText("加载中...");
		tv.setPadding(padding, 0, 0, 0);
		layout.addView(tv);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}
}
