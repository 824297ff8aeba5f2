/*
 * A two-tab toggle: a click paints the clicked tab focused and the other one plain, and tells the
 * listener only when the selected position changes. currentPosition starts at 0, so a first click
 * on the first tab only repaints, with no callback.
 */
package cn.gov.dalsaza.volunteer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;

public class ServiceSwitchView extends LinearLayout implements View.OnClickListener {
	private TextView btn_01;
	private TextView btn_02;

	private OnItemClickListener mOnItemClickListener;
	
	/**
	 * The last selected tab, 0 or 1, compared on each click so repeat clicks don't fire the
	 * listener.
	 */
	private int currentPosition;

	public ServiceSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		inflate(context, R.layout.view_service_switch, this);
		btn_01 = (TextView) findViewById(R.id.btn_01);
		btn_01.setOnClickListener(this);
		btn_02 = (TextView) findViewById(R.id.btn_02);
		btn_02.setOnClickListener(this);
	}

	public interface OnItemClickListener {
		void onItemClick(ServiceSwitchView v, int position);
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
			btn_01.setTextColor(getResources().getColor(R.color.white));
			btn_02.setTextColor(getResources().getColor(R.color.share_switch_focus));
			// For example, if the current position is 1, a click here calls back with 0, and a
			// second click on the same tab calls nothing.
			if (mOnItemClickListener != null && currentPosition != 0) {
				mOnItemClickListener.onItemClick(this, 0);
			}
			currentPosition = 0;
			break;
		case R.id.btn_02:
			btn_01.setBackgroundResource(R.drawable.switch_center_bg);
			btn_02.setBackgroundResource(R.color.share_switch_focus);
			btn_01.setTextColor(getResources().getColor(R.color.share_switch_focus));
			btn_02.setTextColor(getResources().getColor(R.color.white));
			// The check runs before currentPosition is updated, so it compares against the
			// previous selection.
			if (mOnItemClickListener != null && currentPosition != 1) {
				mOnItemClickListener.onItemClick(this, 1);
			}
			currentPosition = 1;
			break;
		default:
			break;
		}
	}
}
