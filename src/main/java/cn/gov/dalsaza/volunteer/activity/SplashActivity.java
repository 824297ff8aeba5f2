/*
 * Welcome screen shown at launch. The "isRead" flag in shared preferences picks the path. On a
 * later launch the screen forwards straight to HomeActivity. On the first launch it shows the
 * welcome text with placeholder zeros, sets the flag and fetches the member total and average
 * service time from the api.php step=1 endpoint to refill the text. The join button also opens
 * HomeActivity, and every exit calls finish so that back does not return here.
 */
package cn.gov.dalsaza.volunteer.activity;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.app.BaseActivity;
import cn.gov.dalsaza.volunteer.app.IApplication;
import cn.gov.dalsaza.volunteer.app.http.EHAsyncHttpClient;
import cn.gov.dalsaza.volunteer.app.http.EHResponseHandler;

import com.dratania.ofa.ui.ImageViewPager;
import com.dratania.ofa.utils.SharedPreferenceUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	private ImageViewPager img_view_pager;
	private TextView tv_content;
	private View view_splash;

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_splash);
	}

	@Override
	public void init() {
		findViewById(R.id.btn_join).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), HomeActivity.class);
				startActivityNoAnim(intent);
				finish();
			}
		});

		tv_content = (TextView) findViewById(R.id.tv_content);

		// The flag defaults to false, so a fresh install or cleared app data takes the welcome
		// branch.
		boolean isRead = SharedPreferenceUtil.getBooleanValueFromSP(IApplication.getInstance().getPackageName(),
				"isRead", false);

		if (isRead) {
			Intent intent = new Intent(getContext(), HomeActivity.class);
			startActivityNoAnim(intent);
			finish();
		} else {
			// Zeros fill the sentence until the server reply arrives.
			setContent("0", "0", "0");

			showLoadingDialog();

			// The flag is stored before the request is sent, so the welcome page shows only once
			// even if the request fails or the user leaves early.
			SharedPreferenceUtil.setBooleanDataIntoSP(getPackageName(), "isRead", true);

			EHAsyncHttpClient.getInstance().get(IApplication.getInstance().getHttpPrefix() + "/api.php?step=1",
					new EHResponseHandler() {
						@Override
						public void onStart() {
							showLoadingDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, Object responseBean, JSONArray array,
								JSONObject response) {
							// optString returns an empty string for a missing key, so an absent
							// field leaves a blank highlighted number rather than throwing.
							String totalNum = response.optString("totalnum");
							String average_hour = response.optString("avhour");
							String average_min = response.optString("avmin");

							setContent(totalNum, average_hour, average_min);
						}

						@Override
						public void onFinish() {
							dismissLoadingDialog();
						}
					});

		}

	}

	// 欢迎页面文案：党员志愿者人数及平均服务时长
	private void setContent(String totalNum, String average_hour, String average_min) {
		// Each number gets its own yellow font tag so it stands out from the white text around it;
		// for example, "120" becomes <font size='29px' color='yellow'>120</font>.
		totalNum = "<font size='29px' color='yellow'>" + totalNum + "</font>";
		average_hour = "<font size='29px' color='yellow'>" + average_hour + "</font>";
		average_min = "<font size='29px' color='yellow'>" + average_min + "</font>";

		tv_content.setText(Html.fromHtml("<font style='withd:100%;'>"
				+ "<font size='20px' color='white'>有</font>" + totalNum
				+ "<font size='20px' color='white'>位党员志愿者与你一起成长、每位注册党员平均服务</font>" + average_hour
				+ "<font size='20px' color='white'>小时</font>" + average_min
				+ "<font size='20px' color='white'>分钟</font>" + "</font>"));
	}
}
