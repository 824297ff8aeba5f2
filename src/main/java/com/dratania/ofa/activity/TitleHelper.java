/*
 * Combines a title bar and a content view into one root view, with the bar on top, either as a
 * vertical LinearLayout or as a RelativeLayout.
 */
package com.dratania.ofa.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 把标题栏放在内容布局之上，标题栏的id为Integer.MAX_VALUE
 */
public class TitleHelper {
	private Context mContext;

	public TitleHelper(Context context) {
		mContext = context;
	}

	/**
	 * @param content 内容布局
	 * @param titlebar 标题栏
	 * @param flag {@link BocopActivity#FLAG_TITLE_LINEARLAYOUT} 或 {@link BocopActivity#FLAG_TITLE_RELATIVELAYOUT}
	 * @return 合成后的布局
	 */
	public View addTitleBar(View content, View titlebar, int flag) {
		// A fixed id lets the RelativeLayout rule below refer to the bar; the bar object passed in
		// keeps this id afterwards.
		titlebar.setId(Integer.MAX_VALUE);
		if (flag == BocopActivity.FLAG_TITLE_RELATIVELAYOUT) {
			RelativeLayout layout = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			barParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layout.addView(titlebar, barParams);
			RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// BELOW uses the bar's id, so the content starts under the bar instead of overlapping
			// it.
			contentParams.addRule(RelativeLayout.BELOW, Integer.MAX_VALUE);
			layout.addView(content, contentParams);
			return layout;
		}
		// Any flag other than the relative one falls through to this linear layout.
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(titlebar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the content all the height the title bar leaves.
		layout.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		return layout;
	}
}
