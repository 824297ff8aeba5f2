/*
 * Shows a member's service records in a list, one row per ServiceInfo, with title, date and
 * duration. The owner hands in a whole list through setData, which replaces the held list and
 * triggers a redraw. getView inflates a row only when the ListView has no recycled one, then fills
 * the three text views from the record at that position.
 */
package cn.gov.dalsaza.volunteer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.bean.ServiceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的服务记录列表：标题、日期、时长
 */
public class MyServiceAdapter extends BaseAdapter {

	private Context mContext;
	private List<ServiceInfo> mData = new ArrayList<ServiceInfo>();

	public MyServiceAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the caller's list rather than a copy, so later changes the caller makes to it show up
	 * after the next redraw.
	 */
	public void setData(List<ServiceInfo> data) {
		mData = data;
		notifyDataSetChanged();
	}

	public List<ServiceInfo> getData() {
		return mData;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public ServiceInfo getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when no recycled row is offered; a recycled row is refilled below, so
		// every text view is set each time.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_my_service, parent, false);
		}
		// The duration text joins hours and minutes, e.g. 2 and 30 give "2小时30分钟"; minutes are
		// shown as stored, not carried into hours.
		ServiceInfo info = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(info.getTitle());
		((TextView) convertView.findViewById(R.id.tv_date)).setText(info.getServicedate());
		((TextView) convertView.findViewById(R.id.tv_service_dt)).setText(info.getServicehour() + "小时" + info.getServicemin() + "分钟");
		return convertView;
	}
}
