/*
 * Shows a proposal text with its like count, lets the user like it once, and shares it. loadData
 * fetches the proposal, keeps the whole response in mResponse and the like count as an int in
 * likenum. The share and like handlers both read from mResponse, so they rely on that request
 * having succeeded first. A like request sends the proposal's ID with type likenum. A reply with
 * retcode 1, or one that cannot be parsed as JSON, shows likenum plus one and records the like in
 * DataManager, which later clicks check before sending anything.
 */
package cn.gov.dalsaza.volunteer.activity.index;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.app.BaseActivity;
import cn.gov.dalsaza.volunteer.app.Constants;
import cn.gov.dalsaza.volunteer.app.DataManager;
import cn.gov.dalsaza.volunteer.app.http.EHAsyncHttpClient;
import cn.gov.dalsaza.volunteer.app.http.EHResponseHandler;
import cn.gov.dalsaza.volunteer.app.http.ResponseError;
import cn.gov.dalsaza.volunteer.utils.Share;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.dratania.ofa.log.Logger;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 倡议书
 */
public class ProposalActivity extends BaseActivity {

	private TextView tv_content;
	private TextView tv_zan_count;
	private TextView tv_count;
	private int likenum;
	private boolean isZan;
	private JSONObject mResponse;
	private View ll_data;
	private View pb;

	@Override
	public void setLayout() {
		setContentView(R.layout.activity_proposal, FLAG_TITLE_LINEARLAYOUT);
	}

	@Override
	public void init() {
		getTitlebarView().setTitle("倡议书").setRightText("分享").setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// nothing to share until the proposal has loaded
				if (mResponse == null) {
					return;
				}
				// The description is the HTML stripped to plain text and shortened. For example,
				// 50 characters become 30, 28 become 20, and 12 stay unchanged.
				String desc = Html.fromHtml(mResponse.optString("content")).toString();
				if(desc.length() > 32){
					desc = desc.substring(0, 30);
				}else if(desc.length() > 20){
					desc = desc.substring(0, 20);
				}
				
				Logger.d("图片: " + mResponse.optString("thumb"));
				// The share title here is a fixed string, while the thumbnail and link come from
				// the loaded response.
				Share share = new Share("殷行党员社区公益行倡议书", desc, mResponse
						.optString("thumb"), mResponse.optString("url"), getActivity());
				share.share();
			}
		});
		ll_data = findViewById(R.id.ll_data);
		pb = findViewById(R.id.pb);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_zan_count = (TextView) findViewById(R.id.tv_count);
		findViewById(R.id.btn_zan).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.d("click zan...");
				// The liked state is read from DataManager rather than from isZan, so the check is
				// not tied to this activity instance.
				if (DataManager.getInstance().isCysZan()) {
					showLongToast("你已经赞过了");
				} else {
					showLoadingDialog();
					RequestParams params = new RequestParams();
					// The ID comes from the proposal returned by loadData; mResponse is only
					// assigned in its success callback.
					params.put("ID", mResponse.optString("ID"));
					params.put("type", "likenum");
					EHAsyncHttpClient.getInstance().get(Constants.url_proposal_zan, params, new TextHttpResponseHandler() {

						@Override
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
							showLongToast(R.string.exception);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							try {
								// Doubled commas in the reply are collapsed before parsing. For
								// example, {"retcode":1,,"message":"ok"} becomes
								// {"retcode":1,"message":"ok"}.
								String s = responseString.replaceAll("\\,\\,", ",");
								Logger.d("responseString: " + s);
								JSONObject responseObject = new JSONObject(s);
								if (responseObject.optInt("retcode") == 1) {
									// The integer addition happens before the string join, so a
									// likenum of 7 shows "8", not "71". The count shown is based
									// on the value fetched at load time, not on anything in this
									// reply.
									tv_zan_count.setText(likenum + 1 + "");
									isZan = true;
									DataManager.getInstance().setCysZan(true);
								} else {
									// Any retcode other than 1 shows the server's message and
									// leaves the liked state unset, so the user can try again.
									showLongToast(responseObject.optString("message"));
								}
							} catch (Exception e) {
								// an unparsable reply still counts as a successful like
								if (e instanceof JSONException) {
									tv_zan_count.setText(likenum + 1 + "");
									isZan = true;
									DataManager.getInstance().setCysZan(true);
								} else {
									showLongToast(R.string.exception);
								}
								e.printStackTrace();
							}
						}

						@Override
						public void onFinish() {
							// Closes the dialog opened before the request, whether the request
							// succeeded or failed.
							dismissLoadingDialog();
						}
					});
				}

			}
		});
	}

	@Override
	public void loadData() {
		ll_data.setVisibility(View.INVISIBLE);
		pb.setVisibility(View.VISIBLE);
		EHAsyncHttpClient.getInstance().get(Constants.url_proposal, new EHResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, Object responseBean, JSONArray array,
					JSONObject response) {
				mResponse = response;
				// The content is HTML rendered into a TextView. likenum keeps the numeric value
				// for the +1 after a like, while the label shows the raw string from the response.
				tv_content.setText(Html.fromHtml(response.optString("content")));
				likenum = response.optInt("likenum");
				tv_zan_count.setText(response.optString("likenum"));
				ll_data.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError(int statusCode, Header[] headers, ResponseError error) {
				super.onError(statusCode, headers, error);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
				// On error or failure only the spinner is hidden here. ll_data stays invisible
				// because only onSuccess makes it visible again.
				pb.setVisibility(View.INVISIBLE);
			}
		});
	}
}
