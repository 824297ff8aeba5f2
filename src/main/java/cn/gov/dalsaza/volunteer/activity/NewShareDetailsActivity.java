/*
 * Shows one entry of a shared JSON array and lets the user step to its neighbours with previous
 * and next buttons; each step changes the static position and runs loadData again. loadData sets
 * which buttons are enabled, stores the object at position in the static obj, fills in title,
 * time, HTML content and user name, then switches to the data view. The title-bar share button
 * reads obj, so it does nothing until an entry has been shown.
 */
package cn.gov.dalsaza.volunteer.activity;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.app.BaseActivity;
import cn.gov.dalsaza.volunteer.utils.Share;

import com.dratania.ofa.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one shared item taken from the static array at the static position. Callers must fill
 * these before starting the activity; they are cleared when the screen is closed.
 */
public class NewShareDetailsActivity extends BaseActivity {

    /**
     * Intent extra holding the heading shown above every entry.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_ID = "ID";

    public static JSONArray array;
    public static int position;
    /**
     * Entry currently on screen; the share button reads it.
     */
    public static JSONObject obj;

    private Button btn_next;
    private Button btn_pre;
    private String ID;
    private TextView tv_date, tv_title, tv_content, tv_name;
    private View rl_fail;

    private View rl_loading;
    private View ll_data;
    private TextView tv_msg;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a real finish clears the statics; a destroy for a configuration change keeps them,
        // so the recreated screen can show the same entry.
        if (isFinishing()) {
            obj = null;
            array = null;
        }
    }

    String title = "";

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_new_share_details, FLAG_TITLE_LINEARLAYOUT);
    }

    @Override
    public void init() {
        title = getIntent().getStringExtra(KEY_TITLE);
        getTitlebarView().setTitle("分享详情").setRightText("分享").setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (obj == null) {
                    return;
                }
                // The share text is the entry's HTML body reduced to plain text.
                String content = Html.fromHtml(obj.optString("serviceget")).toString();
                String desc = "";


                if (content.length() > 32) {
                    desc = content.substring(0, 30);
                } else if (content.length() > 20) {
                    desc = content.substring(0, 20);
                }


                Logger.d("图片: " + obj.optString("thumb"));
                Share share = new Share(title, "http://fir.im/mwuy", obj.optString("thumb"), "http://fir.im/mwuy", getActivity());
                share.share();
            }
        });
        ID = getIntent().getStringExtra(KEY_ID);
        ll_data = findViewById(R.id.ll_data);
        rl_loading = findViewById(R.id.rl_loading);
        rl_fail = findViewById(R.id.rl_fail);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_name = (TextView) findViewById(R.id.tv_name);

        // Each content view is registered under its own mode flag; loadData switches to the data
        // view's flag once an entry is filled in.
        pushVisibleView(0x80000002, ll_data);
        pushVisibleView(0x80000001, rl_loading);
        pushVisibleView(0x80000003, rl_fail);

        btn_pre = (Button) findViewById(R.id.btn_pre);
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position--;
                loadData();
            }
        });
        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position++;
                loadData();
            }
        });

    }

    /**
     * A change to the loading view's flag is not passed to the base class; every other mode change
     * is.
     */
    @Override
    public void onModeChange(int oldFlag, int newFlag, Object obj) {
        if (newFlag != 0x80000001) {
            super.onModeChange(oldFlag, newFlag, obj);
        }
    }

    @Override
    public void loadData() {
        if (array != null) {
            Logger.d("size: " + array.length() + " position: " + position);
            // With five entries, position 0 disables previous and position 4 disables next.
            btn_pre.setEnabled(position != 0);
            btn_next.setEnabled(position == array.length() - 1 ? false : true);
            // An index outside the array leaves the previous entry and obj unchanged.
            if (position >= 0 && position <= array.length() - 1) {
                obj = array.optJSONObject(position);
                // optJSONObject returns null for an element that is not an object, and such an
                // element is skipped.
                if (obj != null) {
                    tv_title.setText(title);
                    tv_date.setText(obj.optString("sharetime"));
                    tv_content.setText(Html.fromHtml(obj.optString("serviceget")));
                    tv_name.setText(obj.optString("username"));
                    changeModeByFlag(0x80000002);
                }
            }
        }
    }


}
