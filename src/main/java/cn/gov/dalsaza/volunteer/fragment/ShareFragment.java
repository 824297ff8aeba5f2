/*
 * Tab that lists members' shared service records for one of three columns, picked on a
 * ShareSwitchView. Choosing a column stores its position in mType and reloads. loadData sends
 * mType as the "type" parameter to the share URL and fills the list the same way the ranking tab
 * does. Tapping a row writes the tapped object, the whole array and the position into
 * NewShareDetailsActivity's static fields. It then opens that screen with the column label and the
 * item id as extras.
 */
package cn.gov.dalsaza.volunteer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.activity.NewShareDetailsActivity;
import cn.gov.dalsaza.volunteer.adapter.NoticeBoardAdapter;
import cn.gov.dalsaza.volunteer.app.Constants;
import cn.gov.dalsaza.volunteer.app.TabFragment;
import cn.gov.dalsaza.volunteer.app.http.EHAsyncHttpClient;
import cn.gov.dalsaza.volunteer.app.http.EHResponseHandler;
import cn.gov.dalsaza.volunteer.app.http.ResponseError;
import cn.gov.dalsaza.volunteer.view.ShareSwitchView;

import com.dratania.ofa.activity.BocopActivity;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分享：按栏目（项目化公益、随手公益、其它公益）列出会员公开的服务记录
 */
public class ShareFragment extends TabFragment {

	private ShareSwitchView share_switch;
	private ListView lv;
	private View pb;
	private TextView tv_msg;
	private NoticeBoardAdapter adapter;
	/** 栏目，即ShareSwitchView的位置 */
	private int mType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return obtainContentView(R.layout.fragment_share, container, BocopActivity.FLAG_TITLE_LINEARLAYOUT);
	}

	@Override
	public void init() {
		getTitlebarView().hideLeft().setTitle("分享").setRightText("刷新").setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		share_switch = (ShareSwitchView) findViewById(R.id.share_switch);
		lv = (ListView) findViewById(R.id.lv);
		pb = findViewById(R.id.pb);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		share_switch.setOnItemClickListener(new ShareSwitchView.OnItemClickListener() {
			@Override
			public void onItemClick(ShareSwitchView v, int position) {
				// The type is stored before loadData runs, so the request below carries the newly
				// chosen column. Until the first tap it is 0.
				mType = position;
				loadData();
			}
		});
		// Each row shows user name and share time plus serviceget rendered by Html.fromHtml, so
		// markup in that field appears formatted, not as raw tags.
		adapter = new NoticeBoardAdapter(getActivity(), R.layout.list_item_share) {
			@Override
			protected void bindView(View view, JSONObject obj, int position) {
				((TextView) view.findViewById(R.id.tv_name)).setText(obj.optString("username"));
				((TextView) view.findViewById(R.id.tv_date)).setText(obj.optString("sharetime"));
				((TextView) view.findViewById(R.id.tv_content)).setText(Html.fromHtml(obj.optString("serviceget")));
			}
		};
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 详情界面从静态字段中的列表翻页
				JSONObject obj = adapter.getItem(position);
				// These static fields must be set before startActivity, because the detail screen
				// reads them rather than intent extras. The array given is the adapter's current
				// data, so a later reload replaces what a new detail screen would see.
				NewShareDetailsActivity.obj = obj;
				NewShareDetailsActivity.array = adapter.getData();
				NewShareDetailsActivity.position = position;
				Intent intent = new Intent(getActivity(), NewShareDetailsActivity.class);
				intent.putExtra(NewShareDetailsActivity.KEY_TITLE, share_switch.getLabel());
				intent.putExtra(NewShareDetailsActivity.KEY_ID, obj.optString("id"));
				startActivity(intent);
			}
		});
	}

	@Override
	public void loadData() {
		pb.setVisibility(View.VISIBLE);
		lv.setVisibility(View.INVISIBLE);
		tv_msg.setText("");
		RequestParams params = new RequestParams();
		// The column position is sent as text, e.g. 2 becomes "2".
		params.put("type", mType + "");
		EHAsyncHttpClient.getInstance().get(Constants.url_share, params, new EHResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, Object responseBean, JSONArray array, JSONObject response) {
				// An empty result keeps the list hidden and shows only the message, even if the
				// adapter still holds the previous column's rows.
				if (array == null || array.length() == 0) {
					tv_msg.setText("暂没有分享信息");
				} else {
					lv.setVisibility(View.VISIBLE);
					adapter.setData(array);
				}
			}

			@Override
			public void onError(int statusCode, Header[] headers, ResponseError error) {
				super.onError(statusCode, headers, error);
				// Errors leave the list invisible, because loadData hid it and only a non-empty
				// result shows it again.
				tv_msg.setText(error.getMessage());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				tv_msg.setText(R.string.exception);
			}

			@Override
			public void onFinish() {
				// Runs after every outcome, so the spinner never stays on.
				pb.setVisibility(View.INVISIBLE);
			}
		});
	}
}
