/*
 * Turns a JSONArray of article objects into ListView rows. The row layout is picked in the
 * constructor, and subclasses can pass another layout or override bindView. getView reuses or
 * inflates a row and hands it to bindView together with the JSON object at that position. setData
 * swaps in a new array and redraws, and getData returns the array now shown.
 */
package cn.gov.dalsaza.volunteer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章列表：每行显示title和updatetime；子类可换行布局或覆盖bindView
 */
public class NoticeBoardAdapter extends BaseAdapter {

	private Context mContext;
	private int mLayoutId;
	private JSONArray mData = new JSONArray();

	public NoticeBoardAdapter(Context context) {
		this(context, R.layout.list_item_notice_board);
	}

	public NoticeBoardAdapter(Context context, int layoutId) {
		mContext = context;
		mLayoutId = layoutId;
	}

	/**
	 * Replaces the whole array; callers such as the ranking and share screens pass each fresh
	 * server response here.
	 */
	public void setData(JSONArray data) {
		mData = data;
		notifyDataSetChanged();
	}

	public JSONArray getData() {
		return mData;
	}

	@Override
	public int getCount() {
		return mData.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// optJSONObject gives null when the entry is missing or is not a JSON object, so bindView
		// may receive null.
		return mData.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
		}
		// Every row, new or recycled, is rebound here, so overrides of bindView must set every
		// view they use.
		bindView(convertView, getItem(position), position);
		return convertView;
	}

	/**
	 * optString returns an empty string for a missing key, so a row lacking title or updatetime
	 * shows blank text.
	 */
	protected void bindView(View view, JSONObject obj, int position) {
		((TextView) view.findViewById(R.id.tv_title)).setText(obj.optString("title"));
		((TextView) view.findViewById(R.id.tv_date)).setText(obj.optString("updatetime"));
	}
}
