/*
 * A three-tab toggle: a click paints the clicked tab focused and the other two plain, updates the
 * label, and tells the listener only when the selected position changes. currentPosition starts at
 * 0 and label starts with the first tab's text, so getLabel gives that text before any click, and
 * a first click on the first tab fires no callback.
 */
package cn.gov.dalsaza.volunteer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;

public class ShareSwitchView extends LinearLayout implements View.OnClickListener {
	private TextView btn_01;
	private TextView btn_02;
	private TextView btn_03;
	
	/**
	 * Text of the selected tab, set again on every tab click, even a repeat click.
	 */
	private String label = "项目化公益";

	private OnItemClickListener mOnItemClickListener;
	
	/**
	 * The last selected tab, 0 to 2, compared before each update so a repeat click doesn't notify.
	 */
	private int currentPosition;

	public ShareSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inflate(context, R.layout.view_share_switch, this);
		btn_01 = (TextView) findViewById(R.id.btn_01);
		btn_01.setOnClickListener(this);
		btn_02 = (TextView) findViewById(R.id.btn_02);
		btn_02.setOnClickListener(this);
		btn_03 = (TextView) findViewById(R.id.btn_03);
		btn_03.setOnClickListener(this);
	}

	public interface OnItemClickListener {
		void onItemClick(ShareSwitchView v, int position);
	}
	public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_01:
			btn_01.setBackgroundResource(R.color.share_switch_focus);
			btn_02.setBackgroundResource(R.drawable.switch_center_bg);
			btn_03.setBackgroundResource(R.drawable.switch_center_bg);
			btn_01.setTextColor(getResources().getColor(R.color.white));
			btn_02.setTextColor(getResources().getColor(R.color.share_switch_focus));
			btn_03.setTextColor(getResources().getColor(R.color.share_switch_focus));
			label = "项目化公益";
			if (mOnItemClickListener != null && currentPosition != 0) {
				mOnItemClickListener.onItemClick(this, 0);
			}
			currentPosition = 0;
			break;
		case R.id.btn_02:
			btn_01.setBackgroundResource(R.drawable.switch_center_bg);
			btn_02.setBackgroundResource(R.color.share_switch_focus);
			btn_03.setBackgroundResource(R.drawable.switch_center_bg);
			btn_01.setTextColor(getResources().getColor(R.color.share_switch_focus));
			btn_02.setTextColor(getResources().getColor(R.color.white));
			btn_03.setTextColor(getResources().getColor(R.color.share_switch_focus));
			label = "随手公益";
			// For example, going from tab 0 to tab 1 calls back with 1 once, and clicking tab 1
			// again only repaints.
			if (mOnItemClickListener != null && currentPosition != 1) {
				mOnItemClickListener.onItemClick(this, 1);
			}
			currentPosition = 1;
			break;
		case R.id.btn_03:
			btn_01.setBackgroundResource(R.drawable.switch_center_bg);
			btn_02.setBackgroundResource(R.drawable.switch_center_bg);
			btn_03.setBackgroundResource(R.color.share_switch_focus);
			btn_01.setTextColor(getResources().getColor(R.color.share_switch_focus));
			btn_02.setTextColor(getResources().getColor(R.color.share_switch_focus));
			btn_03.setTextColor(getResources().getColor(R.color.white));
			label = "其它公益";
			// Same rule for the third tab: the callback runs only when the previous position was 0
			// or 1.
			if (mOnItemClickListener != null && currentPosition != 2) {
				mOnItemClickListener.onItemClick(this, 2);
			}
			currentPosition = 2;
			break;
		default:
			break;
		}
	}
	/**
	 * Returns the text of the last clicked tab, or the first tab's text when no tab has been
	 * clicked yet.
	 */
	public String getLabel() {
		return label;
	}
}
