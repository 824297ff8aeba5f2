/*
 * Auto-paging pager that builds one center-cropped ImageView per URL, starts each image loading
 * through ImageLoader, and installs an adapter that serves those fixed views by position.
 */
package com.dratania.ofa.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动翻页的图片ViewPager，每个图片地址一页
 */
public class AutoImageViewPager extends AutoViewPager {

	public AutoImageViewPager(Context context) {
		super(context);
	}

	public AutoImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置图片地址，每个地址一页，图片由ImageLoader加载
	 */
	public void setImageUrls(List<String> urls) {
		// All pages are created up front and kept for the adapter's life, so every image starts
		// loading at once and paging only attaches and detaches existing views.
		final List<ImageView> pages = new ArrayList<ImageView>();
		for (String url : urls) {
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(url, iv);
			pages.add(iv);
		}
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself as the page key, so an identity check is
				// enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The removed view stays in pages, so the same instance is added again when its
				// page comes back.
				container.removeView((View) object);
			}
		});
	}
}
