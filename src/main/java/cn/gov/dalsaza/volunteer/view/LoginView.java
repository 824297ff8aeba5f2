/*
 * A login form that checks the username and password fields, signs in through MemberNet and, on
 * success, stores the member in DataManager and the credentials in UserDefaults before telling the
 * hosting BenefitFragment. The fragment must be set with setBenefitFragment before any button is
 * tapped or handleAutoLogin runs, since every path calls into it for toasts, the loading dialog or
 * a dialog context. handleAutoLogin restores the saved credentials and may sign in at once unless
 * DataManager records an explicit logout.
 */
package cn.gov.dalsaza.volunteer.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.app.DataManager;
import cn.gov.dalsaza.volunteer.app.UserDefaults;
import cn.gov.dalsaza.volunteer.app.http.EHResponseHandler;
import cn.gov.dalsaza.volunteer.bean.MemberInfo;
import cn.gov.dalsaza.volunteer.fragment.BenefitFragment;
import cn.gov.dalsaza.volunteer.network.MemberNet;
import cn.gov.dalsaza.volunteer.utils.Verification;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginView extends LinearLayout {

    private CheckBox cb_auto_login;
    private BenefitFragment benefitFragment;
    private EditText et_username;
    private EditText et_password;

    public void onLogout() {

    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.fragment_login, this);
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);

        cb_auto_login = (CheckBox) findViewById(R.id.cb_auto_login);
        // Each toggle is saved at once, so the stored auto-login choice follows the checkbox
        // without waiting for a successful login.
        cb_auto_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserDefaults.saveAutoLogin(isChecked);
            }
        });

        findViewById(R.id.btn_login).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: empty username, empty
                // password, then Verification.verifyPwd; they test the raw text, while login sends
                // the trimmed text.
                if (TextUtils.isEmpty(et_username.getText())) {
                    benefitFragment.showShortToast("请输入用户名");
                } else if (TextUtils.isEmpty(et_password.getText())) {
                    benefitFragment.showShortToast("请输入密码");
                } else if (!Verification.verifyPwd(et_password.getText().toString())) {
                    benefitFragment.showShortToast("请输入正确的密码");
                } else {
                    login();
                }
            }
        });

        findViewById(R.id.tv_forget_pwd).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(benefitFragment.getActivity());
                builder.setTitle("提示");
                builder.setMessage("请电话联系我们找回密码,电话: 021-55501234");
                // Besides closing the alert, this button also dismisses the fragment's loading
                // dialog.
                builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        benefitFragment.dismissLoadingDialog();
                    }
                });
                builder.show();
            }
        });

        findViewById(R.id.tv_join_us).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(benefitFragment.getActivity());
                builder.setTitle("提示");
                builder.setMessage("我们热切期盼你能加入我们的队伍,详情请致电示例服务站,55501234!");
                builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        benefitFragment.dismissLoadingDialog();
                    }
                });
                builder.show();
            }
        });

    }

    /**
     * Uses the last id and password saved by a successful login. The password is filled only when
     * a username is saved, and automatic sign-in needs both, the flag set, and no logout recorded
     * in DataManager, which the logout button in MyselfView sets.
     */
    public void handleAutoLogin() {
        final boolean autoLogin = UserDefaults.getAutoLogin();
        String username = UserDefaults.getLastLoginId();
        String pwd = UserDefaults.getLastLoginPwd();
        // setChecked fires the checkbox listener when the state changes, which writes the same
        // value back to UserDefaults.
        cb_auto_login.setChecked(autoLogin);
        if (!TextUtils.isEmpty(username)) {
            et_username.setText(username);
            et_username.setSelection(et_username.length());
            if (!TextUtils.isEmpty(pwd)) {
                et_password.setText(pwd);
                et_password.requestFocus();
                et_password.setSelection(et_password.length());
                if (autoLogin && !DataManager.getInstance().isLogout()) {
                    login();
                    DataManager.getInstance().setLogout(false);
                }
            }
        }
    }

    /**
     * Shows the loading dialog, which onFinish dismisses. On success the trimmed username and
     * password are copied into the returned MemberInfo, which becomes DataManager's current
     * member, and are saved as the last login for handleAutoLogin.
     */
    private void login() {
        benefitFragment.showLoadingDialog();
        final String username = et_username.getText().toString().trim();
        final String pwd = et_password.getText().toString().trim();
        MemberNet.login(username, pwd, new EHResponseHandler<MemberInfo>(MemberInfo.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, MemberInfo responseBean,
                    JSONArray jsonArray, JSONObject jsonObject) {
                responseBean.setUsername(username);
                responseBean.setPwd(pwd);
                DataManager.getInstance().setMemberInfo(responseBean);
                UserDefaults.saveLastLoginPwd(pwd);
                UserDefaults.saveLastLoginId(username);
                benefitFragment.onLoginSuccess();
            }

            @Override
            public void onFinish() {
                benefitFragment.dismissLoadingDialog();
            }
        });

    }

    public BenefitFragment getBenefitFragment() {
        return benefitFragment;
    }

    public void setBenefitFragment(BenefitFragment benefitFragment) {
        this.benefitFragment = benefitFragment;
    }
}
