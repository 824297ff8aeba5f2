/*
 * Reuses the article list adapter unchanged, except that each row is inflated from its own row
 * layout.
 */
package cn.gov.dalsaza.volunteer.adapter;

import android.content.Context;

import cn.gov.dalsaza.volunteer.R;

/**
 * 随手公益、服务共享列表
 */
public class ConvenientlyAdapter extends NoticeBoardAdapter {

	public ConvenientlyAdapter(Context context) {
		super(context, R.layout.list_item_conveniently);
	}
}
