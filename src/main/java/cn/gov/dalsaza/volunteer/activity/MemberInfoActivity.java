/*
 * Lets the member held by DataManager view and edit a profile and change a password, on two tabs
 * of one screen. loadData fetches the profile by user id and fills the rows. Tapping a row opens a
 * date picker, the avatar dialog or a CommonChangeInfoActivity editor, and onActivityResult writes
 * the editor's result back into that row. Any change sets infoCanSubmit and shows a title-bar
 * submit button. Its listener posts either the profile or the password change, depending on the
 * active tab. A newly picked avatar file is uploaded first, and its returned URL replaces
 * imageUrl.
 */
package cn.gov.dalsaza.volunteer.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.app.BaseActivity;
import cn.gov.dalsaza.volunteer.app.Constants;
import cn.gov.dalsaza.volunteer.app.DataManager;
import cn.gov.dalsaza.volunteer.app.IApplication;
import cn.gov.dalsaza.volunteer.app.http.EHAsyncHttpClient;
import cn.gov.dalsaza.volunteer.app.http.EHResponseHandler;
import cn.gov.dalsaza.volunteer.app.http.ResponseError;
import cn.gov.dalsaza.volunteer.view.InfoSwitchView;
import cn.gov.dalsaza.volunteer.view.InfoSwitchView.OnItemClickListener;
import cn.gov.dalsaza.volunteer.view.SelectTouxiangDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dratania.ofa.log.Logger;
import com.dratania.ofa.ui.RoundImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MemberInfoActivity extends BaseActivity {

    /**
     * Content area; kept INVISIBLE while loadData runs and made VISIBLE when the profile arrives.
     */
    private View ll_data;

    /**
     * Shows the load error text; cleared at the start of each load.
     */
    private TextView tv_msg;
    private ProgressBar pb;

    /**
     * Row last tapped in the basic-info list; its second child is the value TextView that
     * onActivityResult overwrites.
     */
    private ViewGroup lastClickItem;

    /**
     * Index of that row, also used as the request code for the editor it opened, so
     * onActivityResult can tell a row's result from the avatar dialog's. Starts at 0, the avatar
     * row.
     */
    private int lastClickPosition;
    /**
     * Counter used by init to number only the ViewGroup children of the info container, so plain
     * views between rows don't use up an index.
     */
    private int idx = 0;
    private boolean pwdCanSubmit;
    /**
     * Set once a profile value has been edited or an avatar chosen; decides whether switching back
     * to tab 0 shows or hides the submit button.
     */
    private boolean infoCanSubmit;
    /**
     * Selected tab: 0 is the basic profile, 1 the email/password form; the submit listener
     * branches on it.
     */
    private int position = 0;
    /**
     * Value views of the profile rows and of the password form; their current texts are what the
     * submit requests send.
     */
    private TextView tv_mobile, tv_nickname, tv_birthday, tv_sex, tv_workunit, tv_familyaddress, tv_ssjw, tv_attendpartydate,
        tv_workposition, tv_memtype, tv_email, tv_old_pwd, tv_new_pwd, tv_repeat_pwd;

    /**
     * A File in its tag marks a new avatar to upload (see submitInfo).
     */
    private RoundImageView iv_icon;
    private InfoSwitchView info_switch;
    private View rl_email_pwd;
    private ViewGroup view_basic;
    /**
     * Created on the first tap of row 0 and set back to null in onResume once the avatar view has
     * a tag, which also stops onActivityResult forwarding results to it.
     */
    private SelectTouxiangDialog selectTouxiangDialog;

    /**
     * Formats picked dates into the year-month-day text written into the date rows and sent on
     * submit.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private DatePickerDialog birthdayDialog;

    /**
     * Shared by every place that shows the submit button. Tab 0 submits the profile. Tab 1 checks
     * the three password fields in order and stops at the first empty one, or when the trimmed new
     * and repeated passwords differ, before posting.
     */
    private OnClickListener submitListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (position == 0) {
                submitInfo();
            } else {
                if (TextUtils.isEmpty(tv_old_pwd.getText())) {
                    showLongToast("请输入原密码");
                } else if (TextUtils.isEmpty(tv_new_pwd.getText())) {
                    showLongToast("请输入新密码");
                } else if (TextUtils.isEmpty(tv_repeat_pwd.getText())) {
                    showLongToast("请输入重复密码");
                } else {
                    if (!tv_new_pwd.getText().toString().trim().equals(tv_repeat_pwd.getText().toString().trim())) {
                        showLongToast("两次输入不一致");
                    } else {
                        // Besides the two passwords, the request carries the cached username and
                        // the email field's current text.
                        RequestParams params = new RequestParams();
                        params.put("username", DataManager.getInstance().getMemberInfo().getUsername());
                        params.put("email", tv_email.getText().toString().trim() == null ? "" : tv_email.getText().toString().trim());
                        params.put("oldpwd", tv_old_pwd.getText().toString().trim());
                        params.put("newpwd", tv_new_pwd.getText().toString().trim());

                        EHAsyncHttpClient.getInstance().post(Constants.url_reset_pwd, params, new EHResponseHandler() {

                            @Override
                            public void onStart() {
                                showLoadingDialog();
                            }

                            // Success shows a toast and closes the screen.
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, Object responseBean, JSONArray array, JSONObject response) {
                                showLongToast("密码已修改");
                                finish();
                            }

                            @Override
                            public void onFinish() {
                                dismissLoadingDialog();
                            }
                        });
                    }
                }
            }
        }
    };
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Avatar URL sent as picture in the profile submit: the thumb from loadData, replaced by the
     * upload response's picture after a new avatar is uploaded.
     */
    private String imageUrl = "";

    /**
     * Two-step submit. When the avatar tag is an existing File, it is first uploaded as a
     * multipart picture, and submitBasicInfo runs from the upload's success callback so the new
     * URL is included. Otherwise the profile is sent at once with the current imageUrl.
     */
    private void submitInfo() {
        if (iv_icon.getTag() != null && iv_icon.getTag() instanceof File && ((File) iv_icon.getTag()).exists()) {
            RequestParams params = new RequestParams();
            try {
                // Adding a File to RequestParams can throw when the file can't be opened; in that
                // case nothing is sent and the user is told.
                params.put("picture", (File) iv_icon.getTag());
            } catch (Exception e) {
                e.printStackTrace();
                showLongToast("图片获取失败");
                return;
            }

            // The upload goes through a fresh AsyncHttpClient to a fixed api.php step on the app's
            // HTTP prefix, not through the shared EHAsyncHttpClient.
            String url = IApplication.getInstance().getHttpPrefix() + "/api.php?step=20";
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new EHResponseHandler() {

                @Override
                public void onStart() {
                    showLoadingDialog();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, Object responseBean, JSONArray array, JSONObject response) {
                    Logger.d("upload img: " + response.toString());
                    // submitBasicInfo is called only here, so if the upload does not succeed, the
                    // profile is not sent either.
                    imageUrl = response.optString("picture");
                    submitBasicInfo();
                }

                public void onFinish() {
                    dismissLoadingDialog();
                };
            });
        } else {
            submitBasicInfo();
        }
    }

    /**
     * Once the avatar view carries a tag, submit is enabled and the dialog is dropped, so later
     * results in onActivityResult are routed to rows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (iv_icon != null && iv_icon.getTag() != null) {
            getTitlebarView().showRight().setRightText("提交").setRightClickListener(submitListener);
            infoCanSubmit = true;
            selectTouxiangDialog = null;
        }
    }

    /**
     * Sends every profile row as its displayed text, keyed by field name, plus the user id and
     * imageUrl; the sex row sends its label text, not the 0/1 index used with the editor.
     */
    private void submitBasicInfo() {
        RequestParams params = new RequestParams();
        params.put("userid", DataManager.getInstance().getMemberInfo().getUserid());
        params.put("nickname", tv_nickname.getText().toString());
        params.put("birthday", tv_birthday.getText().toString());
        params.put("sex", tv_sex.getText().toString());
        params.put("workunit", tv_workunit.getText().toString());
        params.put("familyaddress", tv_familyaddress.getText().toString());
        params.put("ssjw", tv_ssjw.getText().toString());
        params.put("attendpartydate", tv_attendpartydate.getText().toString());
        params.put("workposition", tv_workposition.getText().toString());
        params.put("memtype", tv_memtype.getText().toString());
        params.put("mobile", tv_mobile.getText().toString());
        params.put("picture", imageUrl);

        EHAsyncHttpClient.getInstance().post(Constants.url_submit_user_info, params, new EHResponseHandler() {

            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, Object responseBean, JSONArray array, JSONObject response) {
                Logger.d("response: " + response.toString());
                showLongToast("信息已提交");
                finish();
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_member_info, FLAG_TITLE_LINEARLAYOUT);
    }

    /**
     * Binds views, wires the tab switch and row taps, and shows the cached avatar and email; it
     * needs DataManager to already hold member info.
     */
    @Override
    public void init() {
        // Submit stays hidden until something is edited.
        getTitlebarView().setTitle("个人信息").hideRight();

        rl_email_pwd = findViewById(R.id.rl_email_pwd);
        view_basic = (ViewGroup) findViewById(R.id.view_basic);

        info_switch = (InfoSwitchView) findViewById(R.id.info_switch);
        ll_data = findViewById(R.id.ll_data);

        tv_msg = (TextView) findViewById(R.id.tv_msg);
        pb = (ProgressBar) findViewById(R.id.pb);

        // The loading dialog can't be dismissed by the user while a request runs.
        getLoadingDialog().setCancelable(false);
        info_switch.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(InfoSwitchView view, int position) {
                // Tab 0 restores the submit button only if profile edits are pending; tab 1 always
                // shows it, because the password form is checked when it is tapped.
                if (position == 0) {
                    rl_email_pwd.setVisibility(View.GONE);
                    view_basic.setVisibility(View.VISIBLE);
                    if (infoCanSubmit) {
                        getTitlebarView().setRightText("提交").setRightClickListener(submitListener);
                    } else {
                        getTitlebarView().hideRight();
                    }
                } else if (position == 1) {
                    rl_email_pwd.setVisibility(View.VISIBLE);
                    view_basic.setVisibility(View.GONE);
                    getTitlebarView().showRight().setRightText("提交").setRightClickListener(submitListener);
                }
                // Qualified to reach the field, since the parameter shadows it.
                MemberInfoActivity.this.position = position;
            }
        });
        ViewGroup ll_info_container = (ViewGroup) findViewById(R.id.ll_info_container);

        // Rows are numbered in layout order, counting only ViewGroup children;
        // onBasicInfoItemClick branches on these numbers (0 avatar, 3 phone-style text, 4
        // birthday, 5 sex, 9 party date), so reordering the layout changes which editor a row
        // opens.
        for (int i = 0; i < ll_info_container.getChildCount(); i++) {
            final View child = ll_info_container.getChildAt(i);
            child.setClickable(true);
            if (child instanceof ViewGroup) {
                // Copied into a final local so each listener keeps its own index.
                final int position = idx++;
                child.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBasicInfoItemClick((ViewGroup) child, position);
                    }
                });
            }
        }
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_workunit = (TextView) findViewById(R.id.tv_workunit);
        tv_familyaddress = (TextView) findViewById(R.id.tv_familyaddress);
        tv_ssjw = (TextView) findViewById(R.id.tv_ssjw);
        tv_attendpartydate = (TextView) findViewById(R.id.tv_attendpartydate);
        tv_workposition = (TextView) findViewById(R.id.tv_workposition);
        tv_memtype = (TextView) findViewById(R.id.tv_memtype);

        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        tv_email = (TextView) findViewById(R.id.tv_email);

        tv_old_pwd = (TextView) findViewById(R.id.tv_old_pwd);
        tv_new_pwd = (TextView) findViewById(R.id.tv_new_pwd);
        tv_repeat_pwd = (TextView) findViewById(R.id.tv_repeat_pwd);

        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        iv_icon = (RoundImageView) findViewById(R.id.iv_icon);
        // Shows the avatar named in DataManager's cached member info, from the member upload
        // folder; loadData updates imageUrl but does not reload this image.
        imageLoader.displayImage(IApplication.getInstance().getHttpPrefix() + "/uploadfile/member/" + DataManager.getInstance().getMemberInfo().getThumb(),
            iv_icon);

        // Email comes from the cached member info, not from loadData's response.
        tv_email.setText(DataManager.getInstance().getMemberInfo().getEmail());
    }

    /**
     * Fetches the profile by user id, showing the progress bar and hiding the content meanwhile.
     * On error or failure it shows a message and turns the right button into a refresh that calls
     * loadData again.
     */
    @Override
    public void loadData() {
        pb.setVisibility(View.VISIBLE);
        ll_data.setVisibility(View.INVISIBLE);
        tv_msg.setText("");

        RequestParams params = new RequestParams();
        params.put("userid", DataManager.getInstance().getMemberInfo().getUserid());

        EHAsyncHttpClient.getInstance().get(Constants.url_get_user_info, params, new EHResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, Object responseBean, JSONArray array, JSONObject response) {
                ll_data.setVisibility(View.VISIBLE);
                // Also hides a refresh button left by an earlier failed attempt.
                getTitlebarView().hideRight();
                tv_mobile.setText(response.optString("mobile"));
                tv_nickname.setText(response.optString("nickname"));
                tv_birthday.setText(response.optString("birthday"));
                tv_sex.setText(response.optString("sex"));
                tv_workunit.setText(response.optString("workunit"));
                tv_familyaddress.setText(response.optString("familyaddress"));
                tv_ssjw.setText(response.optString("ssjw"));
                tv_attendpartydate.setText(response.optString("attendpartydate"));
                tv_workposition.setText(response.optString("workposition"));
                tv_memtype.setText(response.optString("memtype"));
                imageUrl = response.optString("thumb");
            }

            @Override
            public void onError(int statusCode, Header[] headers, ResponseError error) {
                super.onError(statusCode, headers, error);
                tv_msg.setText(error.getMessage());
                getTitlebarView().showRight().setRightClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                }).setRightText("刷新");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                tv_msg.setText(R.string.exception);
                getTitlebarView().showRight().setRightClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                }).setRightText("刷新");
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
                pb.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Opens the editor that matches the row index assigned in init, then records the row so
     * onActivityResult can write the result back.
     */
    private void onBasicInfoItemClick(final ViewGroup parent, int position) {
        // Row 0 reuses one avatar dialog until onResume drops it.
        if (position == 0) {
            if (selectTouxiangDialog == null) {
                selectTouxiangDialog = new SelectTouxiangDialog(this, iv_icon);
            }
            selectTouxiangDialog.show();
        } else if (position == 4) {
            // Both date pickers open on today's date, not on the row's current value. Picking a
            // date writes it straight into the row and enables submit.
            Calendar newCalendar = Calendar.getInstance();
            DatePickerDialog birthdayDialog = new DatePickerDialog(this, new OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    tv_birthday.setText(dateFormatter.format(newDate.getTime()));
                    getTitlebarView().showRight().setRightText("提交").setRightClickListener(submitListener);
                    infoCanSubmit = true;
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            birthdayDialog.show();
        } else if (position == 9) {
            Calendar newCalendar = Calendar.getInstance();
            DatePickerDialog partyDateDialog = new DatePickerDialog(this, new OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    tv_attendpartydate.setText(dateFormatter.format(newDate.getTime()));
                    getTitlebarView().showRight().setRightText("提交").setRightClickListener(submitListener);
                    infoCanSubmit = true;
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            partyDateDialog.show();
        } else if (position == 5) {
            TextView label = (TextView) parent.getChildAt(0);
            TextView content = (TextView) parent.getChildAt(1);
            Intent intent = new Intent(this, CommonChangeInfoActivity.class);
            intent.putExtra("type", R.id.ll_sex_container);
            intent.putExtra("label", label.getText().toString());
            intent.putExtra("phone", true);
            int sex = content.getText().toString().trim().equals("男") ? 0 : 1;
            Logger.d("sex: " + sex);
            intent.putExtra("sex", sex);
            ArrayList<String> strArray = new ArrayList<String>();
            strArray.add("男");
            strArray.add("女");
            intent.putStringArrayListExtra("strArray", strArray);
            // The row index doubles as the request code.
            startActivityForResult(intent, position);
        } else {
            TextView label = (TextView) parent.getChildAt(0);
            TextView content = (TextView) parent.getChildAt(1);
            Intent intent = new Intent(this, CommonChangeInfoActivity.class);
            intent.putExtra("type", R.id.ll_text_container);
            intent.putExtra("label", label.getText().toString());
            if (position == 3) {
                intent.putExtra("phone", true);
            }
            intent.putExtra("content", content.getText().toString());
            startActivityForResult(intent, position);
        }

        // Recorded for every row, including the avatar and date rows, whose changes arrive by
        // other paths.
        lastClickItem = parent;
        lastClickPosition = position;

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // While the avatar dialog exists, the results of its camera, gallery and crop screens are
        // forwarded to it; the result of a row tapped later goes to the row. onResume clears it
        // once an avatar has been chosen.
        if (selectTouxiangDialog != null && requestCode != lastClickPosition) {
            selectTouxiangDialog.onActivityResult(requestCode, resultCode, data);
        } else {
            // A row result is used only when it has the matching request code, RESULT_OK and
            // non-null data.
            if (lastClickItem != null && requestCode == lastClickPosition && resultCode == Activity.RESULT_OK && data != null) {
                // The sex editor returns an int extra: 0 sets 男, 1 sets 女, and a missing extra
                // (-1) changes nothing. The submit button is shown only when the value actually
                // flips.
                if (lastClickPosition == 5) {
                    TextView content = (TextView) lastClickItem.getChildAt(1);
                    int sex = data.getIntExtra("sex", -1);
                    if (sex != -1) {
                        if (sex == 0) {
                            if (content.getText().toString().equals("女")) {
                                getTitlebarView().showRight().setRightText("提交").setRightClickListener(submitListener);
                                infoCanSubmit = true;
                            }
                            content.setText("男");
                        }
                        if (sex == 1) {
                            if (content.getText().toString().equals("男")) {
                                getTitlebarView().showRight().setRightText("提交").setRightClickListener(submitListener);
                            }
                            content.setText("女");
                            infoCanSubmit = true;
                        }
                    }
                } else if (lastClickPosition != 0) {
                    TextView content = (TextView) lastClickItem.getChildAt(1);
                    String value = data.getStringExtra("data");
                    if (!content.getText().toString().equals(value)) {
                        getTitlebarView().showRight().setRightText("提交").setRightClickListener(submitListener);
                        infoCanSubmit = true;
                    }
                    if (!TextUtils.isEmpty(value)) {
                        content.setText(value);
                    }
                }
            }
        }
    }

}
