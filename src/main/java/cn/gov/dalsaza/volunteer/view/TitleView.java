/*
 * Builds a title bar from the view_title layout with a left area, a title text and a right area
 * holding optional text and an image. Tapping the left area finishes the hosting Activity unless
 * setLeftClickListener replaces that. Most setters return this so calls can be chained.
 */
package cn.gov.dalsaza.volunteer.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;

public class TitleView extends LinearLayout {

	private View rl_left;
	private TextView tv_title;
	private View rl_right;
	private TextView tv_right;
	private ImageView iv_right;

	public TitleView(Context context) {
		this(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.view_title, this);
		rl_left = findViewById(R.id.rl_left);
		tv_title = (TextView) findViewById(R.id.tv_title_content);
		rl_right = findViewById(R.id.rl_right);
		tv_right = (TextView) findViewById(R.id.tv_right);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		// Default back action; setLeftClickListener replaces this listener rather than adding to
		// it.
		rl_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the context is not an Activity, the tap does nothing.
				if (getContext() instanceof Activity)
					((Activity) getContext()).finish();
			}
		});
	}

	public TitleView setTitle(int id) {
		// getText keeps any styling that the string resource carries.
		return setTitle(getResources().getText(id));
	}

	public TitleView setTitle(CharSequence text) {
		tv_title.setText(text);
		return this;
	}

	public TextView getTitleTextView() {
		return tv_title;
	}

	public TitleView hideLeft() {
		// INVISIBLE rather than GONE keeps the area's space, so the rest of the bar does not
		// shift.
		rl_left.setVisibility(View.INVISIBLE);
		return this;
	}

	public TitleView hideRight() {
		rl_right.setVisibility(View.INVISIBLE);
		return this;
	}

	public TitleView showRight() {
		rl_right.setVisibility(View.VISIBLE);
		return this;
	}

	public TitleView setLeftClickListener(OnClickListener listener) {
		rl_left.setOnClickListener(listener);
		return this;
	}

	public TitleView setRightText(CharSequence text) {
		// Makes the text visible but leaves the visibility of rl_right itself unchanged.
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(text);
		return this;
	}

	public View getRightView(){
		return rl_right;
	}
	
	public TitleView setRightText(int id) {
		return setRightText(getResources().getText(id));
	}

	public TitleView setRightImageResource(int resid) {
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setImageResource(resid);
		return this;
	}

	public TitleView setRightClickListener(OnClickListener listener) {
		rl_right.setOnClickListener(listener);
		return this;
	}

}
