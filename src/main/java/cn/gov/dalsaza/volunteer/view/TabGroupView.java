/*
 * Renders a four-tab bottom bar from the view_tab_group layout and tracks which tab is checked.
 * The constructor wires each tab container to this view's onClick, which maps the tapped container
 * to an index from 0 to 3. When that index differs from the current one, onClick restyles the tabs
 * through setCheckedItem and then notifies the registered listener. setCheckedItem can also be
 * called directly to select a tab without notifying anyone.
 */
package cn.gov.dalsaza.volunteer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;

/**
 * @desc 主页导航控件
 * 
 */
public class TabGroupView extends LinearLayout implements View.OnClickListener {

	/**
	 * Index of the checked tab; it starts at 0 before any setCheckedItem call, so a tap on the
	 * first tab is ignored until another tab has been checked.
	 */
	private int mCurrentIndex;
	private OnCheckedChangeListener mChangeListener;
	private View ll_index;
	private View ll_notice;
	private View ll_query;
	private View ll_myself;
	private ImageView iv_index;
	private ImageView iv_notice;
	private ImageView iv_query;
	private ImageView iv_myself;
	private TextView tv_index;
	private TextView tv_notice;
	private TextView tv_query;
	private TextView tv_myself;
	private TextView tv_new_num;
	public TabGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflates the tab layout into this view; every findViewById below depends on it having
		// run first.
		View.inflate(context, R.layout.view_tab_group, this);
		ll_index = findViewById(R.id.ll_index);
		ll_index.setOnClickListener(this);
		ll_notice = findViewById(R.id.ll_notice);
		ll_notice.setOnClickListener(this);
		ll_query = findViewById(R.id.ll_query);
		ll_query.setOnClickListener(this);
		ll_myself = findViewById(R.id.ll_myself);
		ll_myself.setOnClickListener(this);
		iv_index = (ImageView) findViewById(R.id.iv_index);
		iv_notice = (ImageView) findViewById(R.id.iv_notice);
		iv_query = (ImageView) findViewById(R.id.iv_query);
		iv_myself = (ImageView) findViewById(R.id.iv_myself);
		tv_index = (TextView) findViewById(R.id.tv_index);
		tv_notice = (TextView) findViewById(R.id.tv_notice);
		tv_query = (TextView) findViewById(R.id.tv_query);
		tv_myself = (TextView) findViewById(R.id.tv_myself);
		tv_new_num = (TextView) findViewById(R.id.tv_new_num);
	}

	@Override
	public void onClick(View v) {
		int index = 0;
		if (v.getId() == R.id.ll_index) {
			index = 0;
		} else if (v.getId() == R.id.ll_notice) {
			index = 1;
		} else if (v.getId() == R.id.ll_query) {
			index = 2;
		} else {
			index = 3;
		}
		// Repeated taps on the checked tab neither restyle nor notify, and the listener runs after
		// restyling, so it sees mCurrentIndex already updated.
		if (index != mCurrentIndex) {
			setCheckedItem(index);
			if (mChangeListener != null) {
				mChangeListener.onCheckedChanged(index);
			}
		}
	}

	/**
	 * Resets all four tabs to the default icon, the default text color and no background, then
	 * gives only the tab at index its checked icon, color and tab_item_bg background; an index
	 * outside 0 to 3 leaves every tab in the default look but is still stored in mCurrentIndex.
	 */
	public void setCheckedItem(int index){
		mCurrentIndex = index;
		iv_index.setImageResource(R.drawable.tab_01);
		iv_query.setImageResource(R.drawable.tab_03);
		iv_notice.setImageResource(R.drawable.tab_02);
		iv_myself.setImageResource(R.drawable.tab_04);
		tv_index.setTextColor(getResources().getColor(R.color.tab_text_default));
		tv_query.setTextColor(getResources().getColor(R.color.tab_text_default));
		tv_notice.setTextColor(getResources().getColor(R.color.tab_text_default));
		tv_myself.setTextColor(getResources().getColor(R.color.tab_text_default));
		ll_index.setBackgroundDrawable(null);
		ll_query.setBackgroundDrawable(null);
		ll_notice.setBackgroundDrawable(null);
		ll_myself.setBackgroundDrawable(null);
		if (index == 0) {
			iv_index.setImageResource(R.drawable.tab_1);
			tv_index.setTextColor(getContext().getResources().getColor(R.color.tab_text_checked));
			ll_index.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_item_bg));
		} else if (index == 1) {
			iv_notice.setImageResource(R.drawable.tab_2);
			tv_notice.setTextColor(getContext().getResources().getColor(R.color.tab_text_checked));
			ll_notice.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_item_bg));
		} else if (index == 2) {
			iv_query.setImageResource(R.drawable.tab_3);
			tv_query.setTextColor(getContext().getResources().getColor(R.color.tab_text_checked));
			ll_query.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_item_bg));
		} else if (index == 3) {
			iv_myself.setImageResource(R.drawable.tab_4);
			tv_myself.setTextColor(getContext().getResources().getColor(R.color.tab_text_checked));
			ll_myself.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_item_bg));
		}
	}

	/**
	 * Only one listener is kept, so a later call replaces the earlier one and null stops
	 * notifications.
	 */
	public void setOnCheckedChangeListener(OnCheckedChangeListener changeListener) {
		this.mChangeListener = changeListener;
	}

	public interface OnCheckedChangeListener {
		public void onCheckedChanged(int position);
	}

	/**
	 * Shows the text in the badge tv_new_num, hidden until the first call.
	 */
	public void setText(String string) {
		tv_new_num.setVisibility(View.VISIBLE);
		tv_new_num.setText(string);
	}
}
