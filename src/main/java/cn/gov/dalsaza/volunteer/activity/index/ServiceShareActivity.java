/*
 * Lists shared-service items fetched from the server and hands a tapped item to
 * ServiceShareDetailsActivity. init sets up the refresh button, the ListView and its
 * ConvenientlyAdapter. loadData, which uses those views, hides the data area, shows the spinner,
 * requests the list, and then either fills the adapter or writes a message into tv_msg. The tap
 * handler passes the full array, the chosen item and its index through the detail activity's
 * static fields, and the item id as an intent extra.
 */
package cn.gov.dalsaza.volunteer.activity.index;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.adapter.ConvenientlyAdapter;
import cn.gov.dalsaza.volunteer.app.BaseActivity;
import cn.gov.dalsaza.volunteer.app.Constants;
import cn.gov.dalsaza.volunteer.app.http.EHAsyncHttpClient;
import cn.gov.dalsaza.volunteer.app.http.EHResponseHandler;
import cn.gov.dalsaza.volunteer.app.http.ResponseError;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务共享
 */
public class ServiceShareActivity extends BaseActivity {

	private ConvenientlyAdapter adapter;
	private ListView lv;
	private TextView tv_msg;
	private ProgressBar pb;
	private View ll_data;

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_service_share, FLAG_TITLE_LINEARLAYOUT);
	}

	@Override
	public void init() {
		getTitlebarView().setTitle("服务共享").setRightText("刷新").setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		ll_data = findViewById(R.id.ll_data);
		lv = (ListView) findViewById(R.id.lv);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		pb = (ProgressBar) findViewById(R.id.pb);
		adapter = new ConvenientlyAdapter(this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JSONObject obj = adapter.getItem(position);
				// These static fields are assigned before startActivity so the detail screen can
				// read them when it renders. Its previous and next navigation moves over this same
				// array.
				ServiceShareDetailsActivity.obj = obj;
				ServiceShareDetailsActivity.position = position;
				ServiceShareDetailsActivity.array = adapter.getData();
				Intent intent = new Intent(getContext(), ServiceShareDetailsActivity.class);
				intent.putExtra(ServiceShareDetailsActivity.KEY_ID, obj.optString("id"));
				startActivity(intent);
			}
		});
	}

	@Override
	public void loadData() {
		pb.setVisibility(View.VISIBLE);
		ll_data.setVisibility(View.INVISIBLE);
		// Clearing the message first means a refresh does not leave an old error text beside newly
		// loaded data.
		tv_msg.setText("");
		EHAsyncHttpClient.getInstance().get(Constants.url_service_share, new EHResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, Object responseBean, JSONArray array,
					JSONObject response) {
				// A null or empty array keeps the list hidden and shows the "no data" text
				// instead.
				if (array != null && array.length() != 0) {
					ll_data.setVisibility(View.VISIBLE);
					adapter.setData(array);
				} else {
					tv_msg.setText("暂没有服务共享信息");
				}
			}

			@Override
			public void onError(int statusCode, Header[] headers, ResponseError error) {
				super.onError(statusCode, headers, error);
				// The list stays hidden and the parsed error's message is shown in its place.
				tv_msg.setText(error.getMessage());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				tv_msg.setText(R.string.exception);
			}

			@Override
			public void onFinish() {
				// onFinish runs after success, error or failure, so the spinner is hidden on every
				// outcome.
				dismissLoadingDialog();
				pb.setVisibility(View.INVISIBLE);
			}
		});
	}
}
