/*
 * ImageView that loads its picture from a URL by handing itself to the ImageLoader singleton,
 * which does all fetching and display.
 */
package com.dratania.ofa.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 可直接加载网络图片的ImageView
 */
public class BocopImageView extends ImageView {

	public BocopImageView(Context context) {
		super(context);
	}

	public BocopImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 使用ImageLoader加载图片
	 * @param url 图片地址
	 */
	public void setImageUrl(String url) {
		ImageLoader.getInstance().displayImage(url, this);
	}
}
