/*
 * Settings screen: init shows the installed version name in tv_version, and the other public
 * methods, each taking the tapped View, open the feedback or about screens, start a rating, or
 * check for an update.
 */
package cn.gov.dalsaza.volunteer.activity.benefit;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.app.BaseActivity;
import cn.gov.dalsaza.volunteer.app.Constants;
import cn.gov.dalsaza.volunteer.app.http.EHAsyncHttpClient;
import cn.gov.dalsaza.volunteer.app.http.EHVersionCheckResponseHandler;

import com.dratania.ofa.utils.IntentUtils;
import com.dratania.ofa.utils.PhoneUtil;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity {

    private TextView tv_version;

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_setting, FLAG_TITLE_LINEARLAYOUT);
    }

    @Override
    public void init() {
        getTitlebarView().setTitle("设置");

        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_version.setText(PhoneUtil.getCurrentVersionName(this));
    }

    /**
     * 意见反馈
     */
    public void feedback(View v) {
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    /**
     * 给我评分
     */
    public void giveFen(View v) {
        IntentUtils.score(this);
    }

    /**
     * 检测更新
     */
    public void updateApp(View v) {
        // Response handling is left to EHVersionCheckResponseHandler, built with this activity;
        // these overrides only show and dismiss the loading dialog around the request.
        EHAsyncHttpClient.getInstance().get(Constants.url_app_update, new EHVersionCheckResponseHandler(SettingActivity.this) {

            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 关于我们
     */
    public void aboutUs(View v) {
        startActivity(new Intent(this, AboutUsActivity.class));
    }

    public void logout(View v) {

    }
}
