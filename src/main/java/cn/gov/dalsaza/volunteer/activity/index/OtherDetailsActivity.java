/*
 * Shows one 其它公益 item and pages through its list, using static fields that OtherProjectActivity
 * fills before starting it: array holds all items, position the index and obj the item on screen.
 * loadData fills the title, date and WebView from the entry at position, then switches to the view
 * paired with the data flag. The previous and next buttons shift position by one and reload, and
 * the share button builds a short summary from obj.
 */
package cn.gov.dalsaza.volunteer.activity.index;

import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.app.BaseActivity;
import cn.gov.dalsaza.volunteer.utils.Share;

import com.dratania.ofa.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 其它公益详情
 *
 */
public class OtherDetailsActivity extends BaseActivity {

    public static final String KEY_ID = "ID";
    /**
     * Static so the list screen can set it directly; loadData replaces it with the entry at
     * position.
     */
    public static JSONObject obj;
    public static int position;
    private String ID;
    private TextView tv_title;
    private TextView tv_date;
    private TextView tv_content;
    private TextView tv_msg;
    private View rl_loading;
    private View ll_data;
    private View rl_fail;
    private WebView webview;
    private Button btn_next;
    private Button btn_pre;
    public static JSONArray array;

    @Override
    protected void onDestroy() {
        // Release the static item and array once the screen is closed for good.
        super.onDestroy();
        // isFinishing is false when the activity is only being recreated, as on rotation, so the
        // shared data stays for the next instance.
        if (isFinishing()) {
            obj = null;
            array = null;
        }
    }

    @Override
    public void setLayout() {
        // Uses the notice-details layout, so every id looked up in init must exist in that layout.
        setContentView(R.layout.activity_notice_details, FLAG_TITLE_LINEARLAYOUT);
    }

    @Override
    public void init() {

        getTitlebarView().setTitle("其它公益").setRightText("分享").setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (obj == null) {
                    return;
                }
                // HTML is stripped to plain text; a 45-character text is cut to 30, a 22-character
                // one to 20, and one of 20 or fewer is kept.
                String desc = Html.fromHtml(obj.optString("content")).toString();
                if (desc.length() > 32) {
                    desc = desc.substring(0, 30);
                } else if (desc.length() > 20) {
                    desc = desc.substring(0, 20);
                }
                Logger.d("图片: " + obj.optString("thumb"));
                Share share = new Share(obj.optString("title"), desc, obj.optString("thumb"), obj.optString("url"), getActivity());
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

        // Pairs each flag with one view; loadData later passes the flag paired here with ll_data
        // to changeModeByFlag.
        pushVisibleView(0x80000002, ll_data);
        pushVisibleView(0x80000001, rl_loading);
        pushVisibleView(0x80000003, rl_fail);

        btn_pre = (Button) findViewById(R.id.btn_pre);
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on loadData disabling this button at index 0.
                position--;
                loadData();
            }
        });

        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on loadData disabling this button at the last index.
                position++;
                loadData();
            }
        });

        // loadData uses webview, so this lookup must run before the first loadData call.
        webview = (WebView) findViewById(R.id.webview);
    }

    @Override
    public void onModeChange(int oldMode, int newMode, Object obj) {
        // Only the flag paired with rl_loading bypasses BaseActivity's handling; all other modes
        // reach it.
        if (newMode == 0x80000001) {
            // the loading mode is ignored
        } else {
            super.onModeChange(oldMode, newMode, obj);
        }
    }


    @Override
    public void loadData() {

        // Returns early when the list screen never set array.
        if (array == null) {
            return;
        }

        Logger.d("size: " + array.length() + " position: " + position);

        // With 4 items, position 0 disables previous and position 3 disables next; both buttons
        // are set before the range check.
        btn_pre.setEnabled(position == 0 ? false : true);
        btn_next.setEnabled(position == (array.length() - 1) ? false : true);

        // An index outside 0 to length-1 changes nothing on screen.
        if (position < 0 || position > array.length() - 1) {
            return;
        }

        // Null for a non-object entry; obj then stays null, so share returns early.
        obj = array.optJSONObject(position);

        if (obj == null) {
            return;
        }

        tv_title.setText(obj.optString("title"));
        tv_date.setText(obj.optString("updatetime"));

        WebSettings settings = webview.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");

        // The content is rendered as HTML with no base URL in utf-8, the same encoding set as the
        // default above.
        webview.loadDataWithBaseURL(null, obj.optString("content"),
                "text/html", "utf-8", null);
        changeModeByFlag(0x80000002);

    }
}
