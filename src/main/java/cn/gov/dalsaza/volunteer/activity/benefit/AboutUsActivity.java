/*
 * Shows the "About us" page with the app's version name and a contact number the user can dial.
 */
package cn.gov.dalsaza.volunteer.activity.benefit;

import android.view.View;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.app.BaseActivity;

import com.dratania.ofa.utils.IntentUtils;
import com.dratania.ofa.utils.PhoneUtil;

/**
 * 关于我们页面
 *
 */
public class AboutUsActivity extends BaseActivity {
	private TextView tv_phone;
	private TextView tv_version;
	@Override
	public void setLayout() {
		setContentView(R.layout.activity_about_us,FLAG_TITLE_LINEARLAYOUT);
	}

	@Override
	public void init() {
		getTitlebarView().setTitle("关于我们");
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_version = (TextView) findViewById(R.id.tv_version);
		
		// The version name is read at runtime, so it matches the installed build.
		tv_version.setText(PhoneUtil.getCurrentVersionName(this));
	}

	
	/**
	 * Takes a View so it can serve as a click handler; it dials whatever text tv_phone holds,
	 * which comes from the layout.
	 */
	public void callPhone(View v) {
		IntentUtils.callPhoneDial(this, tv_phone.getText().toString());
	}
}
