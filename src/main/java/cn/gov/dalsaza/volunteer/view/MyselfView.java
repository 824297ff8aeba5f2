/*
 * The signed-in member's profile panel: onLogin fills the name, nickname, service hours and
 * minutes, today's date and the avatar from DataManager's current MemberInfo, and taps on its rows
 * open the member info, my service and settings activities. The logout button clears the stored
 * member, records the logout in DataManager and hands control back to the BenefitFragment, which
 * must be set through setBenefitFragment before any tap.
 */
package cn.gov.dalsaza.volunteer.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.activity.MemberInfoActivity;
import cn.gov.dalsaza.volunteer.activity.benefit.MyServiceActivity;
import cn.gov.dalsaza.volunteer.activity.benefit.SettingActivity;
import cn.gov.dalsaza.volunteer.app.DataManager;
import cn.gov.dalsaza.volunteer.app.IApplication;
import cn.gov.dalsaza.volunteer.fragment.BenefitFragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dratania.ofa.ui.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyselfView extends LinearLayout implements View.OnClickListener {

    private BenefitFragment benefitFragment;
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_hour;
    private TextView tv_minute;
    private RoundImageView iv_icon;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private TextView tv_nickname;

    public MyselfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.fragment_myself, this);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_hour = (TextView) findViewById(R.id.tv_hour);
        tv_minute = (TextView) findViewById(R.id.tv_minute);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);

        iv_icon = (RoundImageView) findViewById(R.id.iv_icon);
        findViewById(R.id.rl_myself).setOnClickListener(this);
        findViewById(R.id.rl_my_service).setOnClickListener(this);
        findViewById(R.id.rl_setting).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_logout:
                // The logout flag set here is what LoginView.handleAutoLogin checks, so saved
                // credentials are not used to sign in again automatically.
                DataManager.getInstance().setMemberInfo(null);
                DataManager.getInstance().setLogout(true);
                benefitFragment.onLogoutSuccess();
                break;
            case R.id.rl_myself:
                // The Intent is built from the fragment's activity but started through this view's
                // own context.
                getContext().startActivity(
                        new Intent(getBenefitFragment().getActivity(), MemberInfoActivity.class));
                break;
            case R.id.rl_my_service:
                getContext().startActivity(
                        new Intent(getBenefitFragment().getActivity(), MyServiceActivity.class));
                break;
            case R.id.rl_setting:
                getContext().startActivity(
                        new Intent(getBenefitFragment().getActivity(), SettingActivity.class));
                break;
        }
    }

    public BenefitFragment getBenefitFragment() {
        return benefitFragment;
    }

    public void setBenefitFragment(BenefitFragment benefitFragment) {
        this.benefitFragment = benefitFragment;
    }

    /**
     * Must run only after DataManager holds a MemberInfo, since each line reads from it.
     * getServiceTime is read as a pair: index 0 goes to the hour field and index 1 to the minute
     * field.
     */
    public void onLogin() {
        tv_name.setText(DataManager.getInstance().getMemberInfo().getUsername());
        tv_nickname.setText(DataManager.getInstance().getMemberInfo().getNickname());
        int[] time = DataManager.getInstance().getMemberInfo().getServiceTime();
        tv_hour.setText(time[0] + "");
        tv_minute.setText(time[1] + "");
        tv_time = (TextView) findViewById(R.id.tv_time);
        // Shows the current date, not one from the member data, as year-month-day with zero-padded
        // month and day.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        tv_time.setText(format.format(new Date()));

        // The avatar URL is the app's HTTP prefix, then /uploadfile/member/, then the member's
        // thumb value.
        imageLoader.displayImage(IApplication.getInstance().getHttpPrefix() + "/uploadfile/member/" +
                DataManager.getInstance().getMemberInfo().getThumb(), iv_icon);
    }

}
