/*
 * Login tab that pre-fills stored credentials, can log in automatically, validates the form and
 * sends the login through MemberNet. A successful login stores the member and credentials in
 * DataManager and UserDefaults, then emits a "login" event on the application's emitter. Login can
 * start from the button, from handleAutoLogin during init, or from a returned registration result.
 * Each path goes through login(), which shows a loading dialog that the handler's onFinish closes.
 */
package cn.gov.dalsaza.volunteer.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.app.DataManager;
import cn.gov.dalsaza.volunteer.app.IApplication;
import cn.gov.dalsaza.volunteer.app.TabFragment;
import cn.gov.dalsaza.volunteer.app.UserDefaults;
import cn.gov.dalsaza.volunteer.app.http.EHResponseHandler;
import cn.gov.dalsaza.volunteer.bean.MemberInfo;
import cn.gov.dalsaza.volunteer.network.MemberNet;
import cn.gov.dalsaza.volunteer.utils.Verification;

import com.dratania.ofa.activity.BocopActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginFragment extends TabFragment {

    private EditText et_username;
    private EditText et_password;
    private CheckBox cb_auto_login;
    /**
     * Request code matched in onActivityResult for a registration result.
     */
    private static int REQUEST_CODE_REGISTER = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return obtainContentView(R.layout.fragment_login, container, BocopActivity.FLAG_TITLE_LINEARLAYOUT);
    }

    @Override
    public void init() {
        getTitlebarView().hideLeft().setTitle("登录");
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        cb_auto_login = (CheckBox) findViewById(R.id.cb_auto_login);
        // Runs before the checkbox listener is set, so restoring the checked state here does not
        // write it back to UserDefaults.
        handleAutoLogin();
        cb_auto_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Every toggle saves the auto-login choice immediately.
                UserDefaults.saveAutoLogin(isChecked);
            }
        });

        findViewById(R.id.tv_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        findViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure: empty username, then empty
                // password, then the password rule in Verification.verifyPwd.
                if (TextUtils.isEmpty(et_username.getText())) {
                    showShortToast("请输入用户名");
                } else if (TextUtils.isEmpty(et_password.getText())) {
                    showShortToast("请输入密码");
                } else if (!Verification.verifyPwd(et_password.getText().toString())) {
                    showShortToast("请输入正确的密码");
                } else {
                    login();
                }
            }
        });

        // Not cancelable, so the back key cannot close the dialog while a request runs.
        getLoadingDialog().setCancelable(false);

        // Replaces the empty listener set on the same view above; only this one is active.
        findViewById(R.id.tv_forget_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage("请电话联系我们找回密码,电话: 021-55501234");
                builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismissLoadingDialog();
                    }
                });
                builder.show();
            }
        });


        findViewById(R.id.tv_join_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("提示");
                builder.setMessage("我们热切期盼你能加入我们的队伍,详情请致电示例服务站,55504321!");
                builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dismissLoadingDialog();
                    }
                });
                builder.show();
            }
        });
    }

    private void handleAutoLogin() {
        // Reads the saved auto-login choice and the last successful username and password.
        boolean autoLogin = UserDefaults.getAutoLogin();
        final String username = UserDefaults.getLastLoginId();
        final String pwd = UserDefaults.getLastLoginPwd();
        cb_auto_login.setChecked(autoLogin);
        // The password is only restored when a username was stored, and login is only attempted
        // when both are present.
        if (!TextUtils.isEmpty(username)) {
            et_username.setText(username);
            et_username.setSelection(et_username.length());
            if (!TextUtils.isEmpty(pwd)) {
                et_password.setText(pwd);
                et_password.requestFocus();
                et_password.setSelection(et_password.length());
                // 自动登录
                if (autoLogin) {
                    // Skipped while DataManager records a logout.
                    if (!DataManager.getInstance().isLogout()) {
                        login();
                        DataManager.getInstance().setLogout(false);
                    }
                }
            }
        }
    }

    private void login() {
        // The dialog is shown before the request and closed in onFinish, which runs after success
        // and failure alike.
        showLoadingDialog();
        // Values are trimmed here, while the button checks test the untrimmed text.
        final String username = et_username.getText().toString().trim();
        final String pwd = et_password.getText().toString().trim();
        MemberNet.login(username, pwd, new EHResponseHandler<MemberInfo>(MemberInfo.class) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, MemberInfo responseBean, JSONArray responseArray, JSONObject response) {
                // responseBean is the data field mapped to MemberInfo; the typed name and password
                // are added to it before it is stored.
                responseBean.setUsername(username);
                responseBean.setPwd(pwd);
                DataManager.getInstance().setPassword(pwd);
                DataManager.getInstance().setMemberInfo(responseBean);
                // 缓存用户名密码
                UserDefaults.saveLastLoginPwd(pwd);
                UserDefaults.saveLastLoginId(username);
                // 通知登录
                IApplication.getInstance().getEventEmitter().emit("login");
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for REQUEST_CODE_REGISTER that carries data fills the form.
        // Login then starts at once, without the button's validation.
        if (requestCode == REQUEST_CODE_REGISTER && resultCode == Activity.RESULT_OK && data != null) {
            String username = data.getStringExtra("username");
            String pwd = data.getStringExtra("pwd");
            et_username.setText(username);
            et_password.setText(pwd);
            et_password.setSelection(et_password.length());
            login();
        }
    }
}
