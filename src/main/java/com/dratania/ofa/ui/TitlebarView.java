/*
 * A reusable title bar: a static TitlebarConfig, registered once through loadConfig, supplies the
 * layout and the ids of the root, left button, right button and title text, and every constructor
 * inflates that layout into this RelativeLayout and looks those views up. Configuration must
 * therefore be loaded before any TitlebarView is created, including by XML inflation. After
 * construction, the chainable init/set methods restyle the buttons and title, and the id-based
 * helpers change any view inside the inflated layout.
 */
package com.dratania.ofa.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 顶部标题控件
 * 
 * 记得要在Manifest中配置
 * 
 */
public class TitlebarView extends RelativeLayout {

	private static final String TAG = "TitlebarView";
	/**
	 * Shared by all instances and written only by the first successful loadConfig, so every title
	 * bar in the process uses the same layout and ids.
	 */
	private static TitlebarConfig config;
	/**
	 * Kept for the default finish listeners and for resolving string resource ids.
	 */
	private Context mContext;
	/**
	 * 返回的btn,右面的btn
	 */
	private Button btn_left, btn_right;
	/**
	 * 整个titlebar的根View
	 */
	private View rl_title;
	private TextView tv;

	public TitlebarView(Context context) {
		super(context);
		init(context);
	}

	public TitlebarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 加载相关的布局文件，设置控件的点击事件等
	 */
	private void init(Context context) {
		Log.d(TAG, "TitlebarView init");
		// 先确保topbar已经初始化了
		if (config == null) {
			throw new IllegalArgumentException("请检查是否在Application里面配置TitlebarView，或者你的Application类有没有在AndroidManifest文件中配置?");
		}
		mContext = context;
		// Attaching to this view means the inflated layout becomes this bar's children, so the
		// findViewById calls below search it.
		View.inflate(context, config.getLayoutId(), this);
		rl_title = findViewById(config.contentId);
		// 顶部topbar左边button
		btn_left = (Button) rl_title.findViewById(config.getLeftBtnId());
		// 顶部topbar右边button
		btn_right = (Button) rl_title.findViewById(config.getRightBtnId());
		// 顶部topbar中间标题
		tv = (TextView) rl_title.findViewById(config.getTextViewId());

		// 默认点击topbar左边和右边Button的事件为关闭当前Acitivty
		if (context instanceof Activity) {
			btn_left.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					((Activity) mContext).finish();
				}

			});
			btn_right.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					((Activity) mContext).finish();
				}
			});
		}
		Log.d(TAG, "TitlebarView init success");
	}

	/**
	 * 设置中间的标题
	 * 
	 * @param titleText
	 * @return
	 */
	public TitlebarView setTitle(String titleText) {
		tv.setText(titleText);
		return this;
	}

	/**
	 * 设置中间标题
	 * 
	 * @param titleTextId
	 * @return
	 */
	public TitlebarView setTitle(int titleTextId) {
		tv.setText(mContext.getString(titleTextId));
		return this;
	}

	/**
	 * 初始化返回button，text为null表示取默认布局文件中的，bgResId为null表示清除背景，onClickListener为null表示关闭当前AplicationActivity
	 * 
	 * @param leftText
	 * @param leftBgResId
	 * @param onClickListener
	 * @return
	 */
	public TitlebarView initLeft(String leftText, Integer leftBgResId, View.OnClickListener onClickListener) {
		// A null text keeps the text from the layout file.
		if (leftText != null) {
			btn_left.setText(leftText);
		}
		if (leftBgResId != null) {
			btn_left.setBackgroundResource(leftBgResId);
		} else {
			// A null background resource clears the background instead of leaving it unchanged.
			btn_left.setBackgroundDrawable(null);
		}
		// A null listener keeps whatever listener is already attached, which is the
		// finish-Activity default only when the context was an Activity.
		if (onClickListener != null) {
			btn_left.setOnClickListener(onClickListener);
		}
		return this;
	}

	/**
	 * 初始化返回button，bgResId为null表示清除背景，onClickListener为null表示关闭当前AplicationActivity
	 * 
	 * @param leftBgResId
	 * @param onClickListener
	 * @return
	 */
	public TitlebarView initLeft(Integer leftBgResId, View.OnClickListener onClickListener) {
		return initLeft(null, leftBgResId, onClickListener);
	}

	/**
	 * 初始化返回button并清除背景，onClickListener为null表示关闭当前AplicationActivity
	 * 
	 * @param onClickListener
	 * @return
	 */
	public TitlebarView initLeft(View.OnClickListener onClickListener) {
		return initLeft(null, null, onClickListener);
	}

	/**
	 * 初始化右边的button onClickListener为null，默认关闭当前AplicationActivity
	 */
	public TitlebarView initRight(View.OnClickListener onClickListener) {
		// Passing null for the background means this call also clears the right button's
		// background.
		return initRightBtn(null, null, onClickListener);
	}

	/**
	 * 设置背景图片
	 * 
	 * @param res
	 * @return
	 */
	public TitlebarView setRightBtnBg(int res) {
		// Goes through the int overload, which sets the background and makes the right button
		// visible without changing its listener.
		return initRightBtn(res, null);
	}

	public TitlebarView initRightBtn(int rightBgResId, View.OnClickListener onClickListener) {
		// With null text, overload resolution selects the String version, not the int text-id
		// version.
		return initRightBtn(null, rightBgResId, onClickListener);
	}

	/**
	 * 初始化右边的button，text为null表示取默认布局文件中的，bgResId为null表示清除背景，onClickListener为null表示关闭当前AplicationActivity
	 */
	public TitlebarView initRightBtn(String rightText, Integer rightBgResId, View.OnClickListener onClickListener) {
		// Supplying text or a background is what makes the right button visible; with neither, its
		// visibility is left as is.
		if (rightText != null) {
			btn_right.setText(rightText);
			btn_right.setVisibility(View.VISIBLE);
		}
		if (rightBgResId != null) {
			btn_right.setBackgroundResource(rightBgResId);
			btn_right.setVisibility(View.VISIBLE);
		} else {
			btn_right.setBackgroundDrawable(null);
		}
		if (onClickListener != null) {
			btn_right.setOnClickListener(onClickListener);
		}
		return this;
	}

	/**
	 * 初始化右边的button，bgResId为null表示清除背景，onClickListener为null表示关闭当前AplicationActivity
	 */
	public TitlebarView initRightBtn(int rightTextId, Integer rightBgResId, View.OnClickListener onClickListener) {
		// Resolves the string first, so the text is never null and the button always becomes
		// visible.
		return initRightBtn(getContext().getString(rightTextId), rightBgResId, onClickListener);
	}

	// 隐藏右方按钮
	public TitlebarView hideRight() {
		btn_right.setVisibility(View.GONE);
		return this;
	}

	// 隐藏左方按钮
	public TitlebarView hideLeft() {
		btn_left.setVisibility(View.GONE);
		return this;
	}

	/**
	 * 设置title 背景图片 -1 表示设置透明
	 * 
	 * @param res
	 * @return
	 */
	public TitlebarView setTitleBgResource(int res) {
		// -1 is the marker for no background; any other value is passed on as a drawable resource
		// id.
		if (res != -1) {
			rl_title.setBackgroundResource(res);
		} else {
			rl_title.setBackgroundDrawable(null);
		}
		return this;
	}

	public Button getRightBtn() {
		return btn_right;
	}

	public Button getLeftBtn() {
		return btn_left;
	}

	public TextView getTextView() {
		return tv;
	}

	/**
	 * 获取title高度
	 * 
	 * @return
	 */
	public int getTitleHeight() {
		// Returns 0 when no configuration has been loaded.
		return config != null ? config.getTitleHeight() : 0;
	}

	/**
	 * 设置TextView Text
	 * 
	 * @param viewId
	 * @param text
	 *            (CharSequence)
	 */
	public void setTextViewText(int viewId, CharSequence text) {
		// Searches only this bar's own view tree; a missing id or a view that is not a TextView
		// makes this call a no-op.
		View view = findViewById(viewId);
		if (view != null && view instanceof TextView) {
			((TextView) view).setText(text);
		}
	}

	/**
	 * 设置TextView Text
	 * 
	 * @param viewId
	 * @param text
	 *            (int,字符串资源ID)
	 */
	public void setTextViewText(int viewId, int text) {
		// The resource id is resolved to a string here, then handled by the CharSequence overload.
		setTextViewText(viewId, mContext.getString(text));
	}

	/**
	 * 设置View visibility
	 * 
	 * @param viewId
	 * @param visibility
	 */
	public void setViewVisibility(int viewId, int visibility) {
		// Does nothing when the id is not in this bar's layout.
		View view = findViewById(viewId);
		if (view != null) {
			view.setVisibility(visibility);
		}
	}

	/**
	 * 设置ImageView image resource
	 * 
	 * @param viewId
	 * @param resId
	 */
	public void setImageViewResource(int viewId, int resId) {
		// Ignored unless the id resolves to an ImageView inside this bar.
		View view = findViewById(viewId);
		if (view != null && view instanceof ImageView) {
			((ImageView) view).setImageResource(resId);
		}
	}

	/**
	 * 设置ImageView image bitmap
	 * 
	 * @param viewId
	 * @param bitmap
	 */
	public void setImageViewBitmap(int viewId, Bitmap bitmap) {
		// Ignored unless the id resolves to an ImageView inside this bar.
		View view = findViewById(viewId);
		if (view != null && view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		}
	}

	/**
	 * 设置TextView color
	 * 
	 * @param viewId
	 * @param color
	 */
	public void setTextColor(int viewId, int color) {
		// Ignored unless the id resolves to a TextView inside this bar.
		View view = findViewById(viewId);
		if (view != null && view instanceof TextView) {
			((TextView) view).setTextColor(color);
		}
	}

	/**
	 * 设置View ClickListener
	 * 
	 * @param viewId
	 * @param listener
	 */
	public void setViewClickListener(int viewId, OnClickListener listener) {
		// Does nothing when the id is not found; a null listener is passed through to the view.
		View view = findViewById(viewId);
		if (view != null) {
			view.setOnClickListener(listener);
		}
	}

	/**
	 * Only the first call has an effect: once a configuration is stored, later calls are ignored,
	 * including null ones, which throw only while nothing is stored yet.
	 */
	public static void loadConfig(TitlebarConfig titlebarConfig) {
		if (config == null) {
			if (titlebarConfig == null) {
				throw new IllegalArgumentException("The titlebarConfig con not bu null");
			} else {
				config = titlebarConfig;
			}
		}
	}

	/**
	 * 使用前必须在Application里面配置Config
	 * 
	 */
	public static class TitlebarConfig {
		/**
		 * 布局文件ID
		 */
		private Integer layoutId;
		/**
		 * titleHeight
		 */
		private Integer titleHeight;
		/**
		 * layout左边的button ID
		 */
		private Integer leftBtnId;
		/**
		 * layout右边的button ID
		 */
		private Integer rightBtnId;
		/**
		 * layout中间的textViewID
		 */
		private Integer textViewId;

		/**
		 * 根控件id
		 */
		private Integer contentId;

		public Integer getLayoutId() {
			return layoutId;
		}

		public void setLayoutId(Integer layoutId) {
			this.layoutId = layoutId;
		}

		public Integer getTitleHeight() {
			return titleHeight;
		}

		public void setTitleHeight(Integer titleHeight) {
			this.titleHeight = titleHeight;
		}

		public Integer getLeftBtnId() {
			return leftBtnId;
		}

		public void setLeftBtnId(Integer leftBtnId) {
			this.leftBtnId = leftBtnId;
		}

		public Integer getRightBtnId() {
			return rightBtnId;
		}

		public void setRightBtnId(Integer rightBtnId) {
			this.rightBtnId = rightBtnId;
		}

		public Integer getTextViewId() {
			return textViewId;
		}

		public void setTextViewId(Integer textViewId) {
			this.textViewId = textViewId;
		}

		/**
		 * There is no getter; the outer class reads contentId directly to find the root view.
		 */
		public void setContentId(int contentId) {
			this.contentId = contentId;
		}

	}

}
