/*
 * Displays one shared-service item taken from the static fields array, obj and position, which the
 * list screen fills before starting this activity. loadData validates position against the array,
 * renders that element's title, date and HTML body, and switches to the mode tied to ll_data. The
 * previous and next buttons adjust position and rerun loadData. The share button reads obj, which
 * loadData keeps pointing at the item on screen.
 */
package cn.gov.dalsaza.volunteer.activity.index;

import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.app.BaseActivity;
import cn.gov.dalsaza.volunteer.utils.Share;

import com.dratania.ofa.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务共享详情
 */
public class ServiceShareDetailsActivity extends BaseActivity {

	/**
	 * 将获得的所有数据赋值接收
	 */
	public static JSONArray array;
	public static JSONObject obj;
	/**
	 * 上一页 下一页参数
	 */
	public static int position;
	private Button btn_pre;
	private Button btn_next;
	public static final String KEY_ID = "ID";
	private String ID;
	private TextView tv_title;
	private TextView tv_date;
	private TextView tv_content;
	private View ll_data;
	private TextView tv_msg;
	private View rl_loading;
	private View rl_fail;
	private WebView webview;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static list and item are cleared once the screen is closed, so they don't
		// outlive it; a screen recreated after a configuration change keeps them.
		if (isFinishing()) {
			obj = null;
			array = null;
		}
	}

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_conveniently_details, FLAG_TITLE_LINEARLAYOUT);
	}

	@Override
	public void init() {
		getTitlebarView().setTitle("服务共享").setRightText("分享").setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (obj == null) {
					return;
				}
				// The share text is the stripped HTML cut to a preview length. A 45-character text
				// keeps 30 characters, a 22-character text keeps 20, and anything of 20 or fewer
				// is left as is.
				String desc = Html.fromHtml(obj.optString("content")).toString();
				if(desc.length() > 32){
					desc = desc.substring(0, 30);
				}else if(desc.length() > 20){
					desc = desc.substring(0, 20);
				}
				
				Logger.d("图片: " + obj.optString("thumb"));
				// Title, thumbnail and link are taken from the current item. The link is not used
				// for display, only for sharing.
				Share share = new Share(obj.optString("title"), desc, obj
						.optString("thumb"), obj.optString("url"), getActivity());
				share.share();
			}
		});
		webview = (WebView) findViewById(R.id.webview);
		ID = getIntent().getStringExtra(KEY_ID);
		ll_data = findViewById(R.id.ll_data);
		rl_loading = findViewById(R.id.rl_loading);
		rl_fail = findViewById(R.id.rl_fail);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_content = (TextView) findViewById(R.id.tv_content);
		// views shown for the normal, loading and fail modes
		pushVisibleView(-2147483646, ll_data);
		pushVisibleView(-2147483647, rl_loading);
		pushVisibleView(-2147483645, rl_fail);

		btn_pre = (Button) findViewById(R.id.btn_pre);
		btn_pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No check happens here; an index that drops below 0 is rejected by the range test
				// in loadData, and the button is already disabled at index 0.
				position--;
				loadData();
			}
		});
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				position++;
				loadData();
			}
		});
	}

	@Override
	public void onModeChange(int oldFlag, int newFlag, Object result) {
		// the loading mode keeps the current view
		if (newFlag != -2147483647)
			super.onModeChange(oldFlag, newFlag, result);
	}

	@Override
	public void loadData() {

		if (array != null) {
			Logger.d("size: " + array.length() + " position: " + position);
			// 第一项不能点击上一页,最后一项不能点击下一页
			btn_pre.setEnabled(position != 0);
			btn_next.setEnabled(position != (array.length() - 1));
			// Positions outside 0 to length minus one leave the current view unchanged. So does a
			// null array or an element that is not a JSON object.
			if (position >= 0 && position <= (array.length() - 1)) {
				// obj is reassigned so that sharing follows the item currently displayed, not the
				// one originally tapped.
				obj = array.optJSONObject(position);
				if (obj != null) {
					tv_title.setText(obj.optString("title"));
					tv_date.setText(obj.optString("updatetime"));
					webview.getSettings().setDefaultTextEncodingName("UTF-8");

					// The body is rendered from the item's HTML string with no base URL.
					webview.loadDataWithBaseURL(null, obj.optString("content"), "text/html", "utf-8", null);
					// The data mode is entered only after an item has been rendered successfully.
					changeModeByFlag(-2147483646);
				}
			}
		}
	}
}
