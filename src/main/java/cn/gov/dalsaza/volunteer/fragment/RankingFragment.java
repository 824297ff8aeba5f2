/*
 * Tab that shows the volunteer ranking. init sets up the title bar with a refresh button, finds
 * the list, progress and message views, and binds an adapter that writes rank, nickname and time
 * into each row. loadData fetches the ranking URL. On each request the spinner shows and the list
 * hides, and on success the list appears again with the new array. An empty array, a server error
 * or a network failure leaves the list hidden and puts text in tv_msg.
 */
package cn.gov.dalsaza.volunteer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.adapter.NoticeBoardAdapter;
import cn.gov.dalsaza.volunteer.app.Constants;
import cn.gov.dalsaza.volunteer.app.TabFragment;
import cn.gov.dalsaza.volunteer.app.http.EHAsyncHttpClient;
import cn.gov.dalsaza.volunteer.app.http.EHResponseHandler;
import cn.gov.dalsaza.volunteer.app.http.ResponseError;

import com.dratania.ofa.activity.BocopActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排行榜：会员按服务总时长排列，每行为名次、昵称和时长
 */
public class RankingFragment extends TabFragment {

	private ListView lv;
	private View pb;
	private TextView tv_msg;
	private NoticeBoardAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return obtainContentView(R.layout.fragment_ranking, container, BocopActivity.FLAG_TITLE_LINEARLAYOUT);
	}

	@Override
	public void init() {
		getTitlebarView().hideLeft().setTitle("排行榜").setRightText("刷新").setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		lv = (ListView) findViewById(R.id.lv);
		pb = findViewById(R.id.pb);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		// The rank is derived from the row position, not from the data. Concatenation runs left to
		// right, so position 0 gives 0 + 1 = 1, then "1".
		adapter = new NoticeBoardAdapter(getActivity(), R.layout.list_item_ranking) {
			@Override
			protected void bindView(View view, JSONObject obj, int position) {
				((TextView) view.findViewById(R.id.tv_ranking)).setText(position + 1 + "");
				((TextView) view.findViewById(R.id.tv_name)).setText(obj.optString("nickname"));
				((TextView) view.findViewById(R.id.tv_time)).setText(obj.optString("servicehour") + "小时" + obj.optString("servicemin") + "分钟");
			}
		};
		lv.setAdapter(adapter);
	}

	@Override
	public void loadData() {
		// Reset the screen to the loading state, so stale rows and old messages are not shown
		// while the request runs.
		pb.setVisibility(View.VISIBLE);
		lv.setVisibility(View.INVISIBLE);
		tv_msg.setText("");
		EHAsyncHttpClient.getInstance().get(Constants.url_ranking, new EHResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, Object responseBean, JSONArray array, JSONObject response) {
				// A null or empty array only shows the message; the adapter keeps its old data,
				// but the list stays hidden.
				if (array == null || array.length() == 0) {
					tv_msg.setText("暂没有排行信息");
				} else {
					lv.setVisibility(View.VISIBLE);
					adapter.setData(array);
				}
			}

			@Override
			public void onError(int statusCode, Header[] headers, ResponseError error) {
				super.onError(statusCode, headers, error);
				// super is called first so the base handler's own error handling still runs before
				// the message is shown.
				tv_msg.setText(error.getMessage());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				tv_msg.setText(R.string.exception);
			}

			@Override
			public void onFinish() {
				// onFinish follows success, error and failure alike, so the spinner is hidden on
				// every path.
				pb.setVisibility(View.INVISIBLE);
			}
		});
	}
}
