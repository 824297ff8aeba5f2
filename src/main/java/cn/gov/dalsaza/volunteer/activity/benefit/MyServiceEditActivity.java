/*
 * Edits an existing volunteer service record passed in through the "info" intent extra. init gives
 * each RelativeLayout row in ll_data its own position and routes taps on it to
 * onBasicInfoItemClick. loadData fetches the record with step=15, fills the form and the fields
 * mCatid, mTypeid, mHour, mMins and imageUrl, and only then makes the title button submit.
 * submitInfo validates the form, uploads a newly chosen image with step=20 if there is one, and
 * then submit posts everything to Constants.url_change_jilu and finishes with RESULT_OK. Rows
 * edited in another activity report back through onActivityResult, matched by the row position
 * used as the request code.
 */
package cn.gov.dalsaza.volunteer.activity.benefit;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.activity.CommonChangeInfoActivity;
import cn.gov.dalsaza.volunteer.app.BaseActivity;
import cn.gov.dalsaza.volunteer.app.Constants;
import cn.gov.dalsaza.volunteer.app.DataManager;
import cn.gov.dalsaza.volunteer.app.IApplication;
import cn.gov.dalsaza.volunteer.app.http.EHAsyncHttpClient;
import cn.gov.dalsaza.volunteer.app.http.EHResponseHandler;
import cn.gov.dalsaza.volunteer.app.http.ResponseError;
import cn.gov.dalsaza.volunteer.bean.ServiceInfo;
import cn.gov.dalsaza.volunteer.view.PhotoListView_bak;
import cn.gov.dalsaza.volunteer.view.numberpicker.SelectNumberDialog;
import cn.gov.dalsaza.volunteer.view.selectcattype.SelectCatidDialog;
import cn.gov.dalsaza.volunteer.view.selectcattype.SelectTypeidDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.dratania.ofa.log.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyServiceEditActivity extends BaseActivity {

    /**
     * Record being edited, read in init; loadData and submit both call info.getId() on it, so the
     * launching intent has to supply it.
     */
    private ServiceInfo info;
    private PhotoListView_bak plv;
    private EditText et_servicename;
    private TextView tv_msg;
    private ProgressBar pb;
    private ViewGroup ll_data;

    /**
     * Counter that hands out row positions in init; only RelativeLayout children of ll_data
     * receive a number, so a non-row view between rows does not shift the next row's position.
     */
    private int idx = 0;
    private TextView tv_column;
    private TextView tv_category;
    private TextView tv_service_date;
    /**
     * Gives the yyyy-MM-dd text shown in tv_service_date and sent as servicedate.
     */
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:dd", Locale.CHINA);
    private TextView tv_service_time;
    /**
     * Hours and minutes as decimal strings, filled by loadData or the number dialog; submitInfo
     * refuses an empty mHour, while mMins is sent as it stands.
     */
    private String mHour = "";
    private String mMins = "";
    private TextView tv_is_open;
    private TextView tv_service_mood;
    /**
     * -1 means nothing chosen, and submitInfo will not send while either id is -1; choosing a new
     * column resets mTypeid to -1, so a type from the previous column is not kept.
     */
    private int mCatid = -1;
    private int mTypeid = -1;
    /**
     * Stored picture name as the server returns it, not a full URL: loadData prefixes it with
     * /uploadfile/member/ for display, and submit sends it as "picture".
     */
    private String imageUrl = "";
    private CheckBox cb;

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_my_service_edit, FLAG_TITLE_LINEARLAYOUT);
    }

    @Override
    public void init() {
        // The right button only gets its text here; loadData's callbacks attach its click listener
        // once the record loads or fails.
        getTitlebarView().setTitle("我的服务").setRightText("保存");
        info = (ServiceInfo) getIntent().getSerializableExtra("info");

        // 内容
        cb = (CheckBox) findViewById(R.id.cb);
        plv = (PhotoListView_bak) findViewById(R.id.plv);
        tv_column = (TextView) findViewById(R.id.tv_column);
        tv_category = (TextView) findViewById(R.id.tv_category);
        tv_service_date = (TextView) findViewById(R.id.tv_service_date);
        tv_service_time = (TextView) findViewById(R.id.tv_service_time);
        tv_is_open = (TextView) findViewById(R.id.tv_is_open);
        tv_service_mood = (TextView) findViewById(R.id.tv_service_mood);
        et_servicename = (EditText) findViewById(R.id.et_servicename);

        // 基本信息的界面
        ll_data = (ViewGroup) findViewById(R.id.ll_data);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        pb = (ProgressBar) findViewById(R.id.pb);
        // Positions follow layout order, and onBasicInfoItemClick depends on it: 0 column, 1
        // category, 2 date, 3 duration, 4 open yes/no, 5 mood, and any later row is free text.
        for (int i = 0; i < ll_data.getChildCount(); i++) {

            final View child = ll_data.getChildAt(i);
            if (child instanceof RelativeLayout) {
                child.setClickable(true);
                if (child instanceof ViewGroup) {
                    // Each listener captures its own final copy of the position, so it is
                    // unaffected as idx keeps advancing.
                    final int position = idx++;
                    child.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            onBasicInfoItemClick((ViewGroup) child, position);
                        }
                    });
                }
            }
        }
        plv.setOnChangeListener(new PhotoListView_bak.OnChangeListener() {

            @Override
            public void onDelImage(String url) {
                // Clearing the name makes submit send an empty "picture" unless a new image file
                // is uploaded first.
                imageUrl = "";
            }
        });

    }

    /**
     * Checks the fields in a fixed order and shows a toast for the first problem only, so one tap
     * reports one missing field. The agreement checkbox matters only while the open row reads 是.
     * With a new image file the upload runs first and submit is called from its success callback;
     * otherwise submit runs at once with the current imageUrl.
     */
    private void submitInfo() {
        if (TextUtils.isEmpty(et_servicename.getText().toString())) {
            showLongToast("请输入服务内容");
        } else if (mCatid == -1) {
            showLongToast("请选择栏目");
        } else if (mTypeid == -1) {
            showLongToast("请选择类别");
        } else if (TextUtils.isEmpty(tv_service_date.getText().toString())) {
            showLongToast("请输入服务日期");
        } else if (TextUtils.isEmpty(mHour)) {
            showLongToast("请输入服务时间");
        } else {
            // The trimmed row text is compared with 是; any other text, including 否 or an empty
            // row, counts as 0.
            int isOpen = tv_is_open.getText().toString().trim().equals("是") ? 1 : 0;
            if (isOpen == 1 && !cb.isChecked()) {
                showLongToast("请同意协议");
            } else if (TextUtils.isEmpty(tv_service_mood.getText().toString())) {
                showLongToast("请选择服务心情");
            } else if (plv.getImageFile() != null) {
                RequestParams params = new RequestParams();
                try {
                    // If attaching the file fails, the user is told and nothing is sent.
                    params.put("picture", plv.getImageFile());
                } catch (Exception e) {
                    e.printStackTrace();
                    showLongToast("图片获取失败");
                    return;
                }
                // The upload uses a fresh AsyncHttpClient, while the load and save requests go
                // through the shared EHAsyncHttpClient.
                String url = IApplication.getInstance().getHttpPrefix() + "/api.php?step=20";
                AsyncHttpClient client = new AsyncHttpClient();
                client.post(url, params, new EHResponseHandler() {

                    @Override
                    public void onStart() {
                        showLoadingDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, Object responseBean, JSONArray array, JSONObject response) {
                        Logger.d("res: " + response.toString());
                        // optString yields an empty string when the response has no "picture", so
                        // the form would then be saved without a picture name.
                        imageUrl = response.optString("picture");
                        // The save is reached from the upload only through this success callback,
                        // so it never goes out before the picture name is known.
                        submit();
                    }

                    @Override
                    public void onFinish() {
                        dismissLoadingDialog();
                    }
                });
            } else {
                submit();
            }
        }
    }

    /**
     * Sends every field as form text: the ids as decimal strings, isopen as the row's literal text
     * (是 or 否) rather than the 1 or 0 computed in submitInfo, and hours and minutes separately. On
     * success it hands RESULT_OK back to the caller and closes the screen.
     */
    private void submit() {
        RequestParams params = new RequestParams();
        params.put("id", info.getId());
        params.put("catid", mCatid + "");
        params.put("typeid", mTypeid + "");
        params.put("username", DataManager.getInstance().getMemberInfo().getUsername());
        params.put("servicedate", tv_service_date.getText().toString().trim());
        String isOpen = tv_is_open.getText().toString().trim();
        Logger.d("isOpen: " + isOpen);
        params.put("isopen", isOpen);
        params.put("mood", tv_service_mood.getText().toString().trim());
        params.put("servicename", et_servicename.getText().toString().trim());
        params.put("servicehour", mHour);
        params.put("servicemin", mMins);
        params.put("picture", imageUrl);
        EHAsyncHttpClient.getInstance().post(Constants.url_change_jilu, params, new EHResponseHandler() {

            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, Object responseBean, JSONArray array, JSONObject response) {
                showLongToast("信息已提交");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFinish() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Hides the form and shows the spinner; the form becomes visible again only in onSuccess, so
     * after an error the user sees just tv_msg and a refresh button that calls this method again.
     */
    @Override
    public void loadData() {
        // 信息的加载
        pb.setVisibility(View.VISIBLE);
        ll_data.setVisibility(View.INVISIBLE);
        tv_msg.setText("");

        String url = IApplication.getInstance().getHttpPrefix() + "/api.php?step=15&id=" + info.getId();
        EHAsyncHttpClient.getInstance().get(url, new EHResponseHandler<ServiceInfo>(ServiceInfo.class) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, ServiceInfo responseBean, JSONArray array, JSONObject response) {
                ll_data.setVisibility(View.VISIBLE);
                et_servicename.setText(response.optString("servicename"));
                // Missing ids become -1, which submitInfo then treats as not chosen.
                mCatid = response.optInt("catid", -1);
                mTypeid = response.optInt("typeid", -1);
                // Only a non-empty name sets imageUrl and the preview; otherwise imageUrl keeps
                // its previous value, "" on the first load.
                if (!TextUtils.isEmpty(response.optString("picture"))) {
                    imageUrl = response.optString("picture");
                    plv.setImageUrl(IApplication.getInstance().getHttpPrefix() + "/uploadfile/member/" + response.optString("picture"));
                    plv.setServiceInfo(info);
                }
                tv_column.setText(SelectCatidDialog.getLabel(mCatid));
                // The category label needs both ids because types are looked up within a column.
                tv_category.setText(SelectTypeidDialog.getLabel(mCatid, mTypeid));
                tv_service_date.setText(response.optString("servicedate"));
                mHour = response.optString("servicehour");
                mMins = response.optString("servicemin");
                // For example servicehour "2" and servicemin "30" display as 2小时30分钟, the same
                // format the duration dialog writes.
                String label = mHour + "小时" + mMins + "分钟";
                tv_service_time.setText(label);
                tv_is_open.setText(response.optString("isopen"));
                tv_service_mood.setText(response.optString("mood"));

                // This listener replaces any reload listener set by an earlier failed load.
                getTitlebarView().setRightText("提交").setRightClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        submitInfo();
                    }
                });
            }

            @Override
            public void onError(int statusCode, Header[] headers, ResponseError error) {
                super.onError(statusCode, headers, error);
                tv_msg.setText(error.getMessage());
                // On error the title button turns into a reload.
                getTitlebarView().setRightText("刷新").setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadData();
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                tv_msg.setText(R.string.exception);
                getTitlebarView().setRightText("刷新").setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadData();
                    }
                });
            }

            @Override
            public void onFinish() {
                // Runs after every outcome and hides the spinner; whether the form shows was
                // already decided by onSuccess.
                dismissLoadingDialog();
                pb.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * In each row child 0 is the label and child 1 the value. Dialog rows write their result
     * straight into the value in their callbacks, while row 4 and rows past 5 start
     * CommonChangeInfoActivity with the position as request code and get their value in
     * onActivityResult. The row and position are remembered at the end for that matching, even for
     * dialog rows.
     */
    private void onBasicInfoItemClick(ViewGroup parent, final int position) {

        if (position == 0) {
            final TextView content = (TextView) parent.getChildAt(1);

            SelectCatidDialog dialog = new SelectCatidDialog(this);
            dialog.setOnChoseListener(new SelectCatidDialog.OnChoseListener() {

                @Override
                public void onChose(String name, int catid) {
                    mCatid = catid;
                    content.setText(name);
                    tv_category.setText("");
                    mTypeid = -1;
                    // With catid 14 the type is fixed to 85 and both rows read 其它公益, which is why
                    // a tap on the category row does nothing for this column.
                    if (mCatid == 14) {
                        tv_category.setText("其它公益");
                        tv_column.setText("其它公益");
                        mTypeid = 85;
                    }
                }
            });
            dialog.show();
        } else if (position == 1) {
            if (mCatid == 14) {
                return;
            }
            // Types are listed per column, so a column has to be chosen first.
            if (mCatid == -1) {
                showLongToast("请先选择栏目");
                return;
            }
            final TextView content = (TextView) parent.getChildAt(1);

            SelectTypeidDialog dialog = new SelectTypeidDialog(this, mCatid);
            dialog.setOnChoseListener(new SelectTypeidDialog.OnChoseListener() {

                @Override
                public void onChose(String name, int typeid) {
                    content.setText(name);
                    mTypeid = typeid;
                }
            });
            dialog.show();
        } else if (position == 2) {
            // The picker opens on today's date, not on the date already in the row.
            final Calendar newCalendar = Calendar.getInstance();
            DatePickerDialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // monthOfYear is zero-based like Calendar's month, so it passes through
                    // unchanged; month 0 and day 3 format as a date ending in -01-03.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    tv_service_date.setText(dateFormatter.format(newDate.getTime()));
                }

            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            dateDialog.show();

        } else if (position == 3) {
            final TextView content = (TextView) parent.getChildAt(1);

            SelectNumberDialog dialog = new SelectNumberDialog(this);
            dialog.setOnChoseListener(new SelectNumberDialog.OnChoseListener() {
                @Override
                public void onChose(SelectNumberDialog dialog, int hour, int mins) {
                    // Kept as strings because they are sent as form text; hour 1 and mins 5 give
                    // mHour "1", mMins "5" and the row 1小时5分钟.
                    mHour = hour + "";
                    mMins = mins + "";
                    content.setText(hour + "小时" + mins + "分钟");
                }
            });
            dialog.show();

        } else if (position == 4) {
            TextView label = (TextView) parent.getChildAt(0);
            TextView content = (TextView) parent.getChildAt(1);

            Intent intent = new Intent(this, CommonChangeInfoActivity.class);
            // Reuses the choice screen selected by ll_sex_container; "sex" carries the preselected
            // index, 0 for 是 and 1 for anything else, matching the order of strArray, and the
            // answer comes back under "sex".
            intent.putExtra("type", R.id.ll_sex_container);
            intent.putExtra("label", label.getText().toString());
            intent.putExtra("phone", true);
            int choice = content.getText().toString().trim().equals("是") ? 0 : 1;
            Logger.d("sex: " + choice);
            intent.putExtra("sex", choice);
            ArrayList<String> strArray = new ArrayList<>();
            strArray.add("是");
            strArray.add("否");
            intent.putStringArrayListExtra("strArray", strArray);
            startActivityForResult(intent, position);

        } else if (position == 5) {
            final TextView content = (TextView) parent.getChildAt(1);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("选择心情");
            // The chosen mood text itself is what submit sends as mood.
            final String[] moods = {"开心", "一般", "愤怒"};
            builder.setItems(moods, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    content.setText(moods[which]);
                }
            });
            builder.show();

        } else {
            // Rows past 5 open a free-text editor prefilled with the row's current text; the
            // edited text comes back as "data".
            TextView label = (TextView) parent.getChildAt(0);
            TextView content = (TextView) parent.getChildAt(1);

            Intent intent = new Intent(this, CommonChangeInfoActivity.class);
            intent.putExtra("type", R.id.ll_text_container);
            intent.putExtra("label", label.getText().toString());
            if (position == 3 || position == 2) {
                intent.putExtra("phone", true);
            }
            intent.putExtra("content", content.getText().toString());
            startActivityForResult(intent, position);
        }
        // Stored for every row type, so a later result is applied to this row only when its
        // request code equals this position.
        lastClickItem = parent;
        lastClickPosition = position;
    }

    private ViewGroup lastClickItem;
    private int lastClickPosition;
    private int mPosition;

    /**
     * The photo view is handed every result first; the row handling below then acts only on a
     * RESULT_OK result whose request code equals the last tapped row's position.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        plv.onActivityResult(requestCode, resultCode, data);

        if (lastClickItem != null
                && requestCode == lastClickPosition
                && resultCode == RESULT_OK) {
            if (data != null) {
                if (lastClickPosition == 4) {
                    final TextView content = (TextView) lastClickItem.getChildAt(1);
                    // -1 is the default when no choice was returned; 0 shows 是, 1 shows 否, and any
                    // other value leaves the row unchanged.
                    int choice = data.getIntExtra("sex", -1);
                    if (choice != -1) {
                        if (choice == 0) {
                            content.setText("是");
                        }
                        if (choice == 1) {
                            content.setText("否");
                        }
                    }
                } else {
                    final TextView content = (TextView) lastClickItem.getChildAt(1);
                    String value = data.getStringExtra("data");
                    // An empty result keeps the row's old text.
                    if (!TextUtils.isEmpty(value)) {
                        content.setText(value);
                    }
                }
            }
        }
    }

}
