/*
 * Lets a member send free-text feedback of 5 to 100 characters. A text watcher keeps the
 * remaining-count label and the submit button in step with the input and cuts off text past the
 * limit. The submit click checks the minimum length, then posts the text with the member's user id
 * to Constants.url_feedback. After a successful reply it thanks the user and closes the page.
 */
package cn.gov.dalsaza.volunteer.activity.benefit;

import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.app.BaseActivity;
import cn.gov.dalsaza.volunteer.app.Constants;
import cn.gov.dalsaza.volunteer.app.DataManager;
import cn.gov.dalsaza.volunteer.app.http.EHAsyncHttpClient;
import cn.gov.dalsaza.volunteer.app.http.EHResponseHandler;

import com.loopj.android.http.RequestParams;
import com.dratania.ofa.ui.BaseTextWatcher;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackActivity  extends BaseActivity 	{
	/**
	 * The maximum length, also used for the countdown label, which shows LIMIT_COUNT minus the
	 * current length.
	 */
	private static final int LIMIT_COUNT = 100;
	private EditText et;
	private TextView tv_count;
	private Button btn_submit;
	
	@Override
	public void setLayout() {
		setContentView(R.layout.activity_feedback,FLAG_TITLE_LINEARLAYOUT);
	}

	@Override
	public void init() {
		getTitlebarView().setTitle("意见反馈");
		
		et = (EditText) findViewById(R.id.et);
		tv_count = (TextView) findViewById(R.id.tv_count);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		et.addTextChangedListener(new BaseTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// The button is enabled only while there is some text, so clearing the field
				// disables it.
				btn_submit.setEnabled(s.length() > 0);
				if (s.length() > LIMIT_COUNT) {
					showLongToast("已达到最大长度");
					btn_submit.setEnabled(false);
					// Everything past the first 100 characters is deleted; pasting 105 characters
					// leaves 100 and the label reads 0.
					s.delete(LIMIT_COUNT, s.length());
				}
				tv_count.setText("" + (LIMIT_COUNT - s.length()));
			}
		});
		
		btn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The minimum is checked on trimmed text, so "  abcd  " (4 characters after
				// trimming) is rejected, while the text posted below keeps its spaces.
				if(et.getText().toString().trim().length()<5){
					showLongToast("请最少输入5个字");
				}else{
					// The dialog opened here is closed in onFinish once the request ends.
					showLoadingDialog();
					RequestParams params = new RequestParams();
					params.put("userid", DataManager.getInstance().getMemberInfo().getUserid());
					params.put("content", et.getText().toString());
					EHAsyncHttpClient.getInstance().post(Constants.url_feedback, params, new EHResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers, Object responseBean, JSONArray array,
								JSONObject response) {
							showLongToast("信息已提交,感谢你的反馈");
							finish();
						}
						
						@Override
						public void onFinish() {
							dismissLoadingDialog();
						}
					});
				}
			}
		});
	}

}
