/*
 * Reuses the article list adapter unchanged, except that each row is inflated from its own row
 * layout.
 */
package cn.gov.dalsaza.volunteer.adapter;

import android.content.Context;

import cn.gov.dalsaza.volunteer.R;

/**
 * 项目化公益、其它公益列表
 */
public class ProjectBenefitAdapter extends NoticeBoardAdapter {

	public ProjectBenefitAdapter(Context context) {
		super(context, R.layout.list_item_project_benefit);
	}
}
