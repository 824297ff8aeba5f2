/*
 * Shows one 随手公益 item and pages through the list it came from, using static fields the list screen
 * fills before starting it: array holds every item, position the current index and obj the item on
 * screen. loadData reads the entry at position, sets the title, date and HTML body, then switches
 * to the data view. The previous and next buttons move position by one and call loadData again,
 * and the share button builds a short plain-text summary from obj.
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
 * 随手公益详情
 *
 */
public class ConvenientlyDetailsActivity extends BaseActivity {

    public static final String KEY_ID = "ID";
    /**
     * Static so the list screen can set them without an Intent; they live on past this instance
     * until onDestroy clears obj and array.
     */
    public static JSONObject obj;
    public static int position;
    private String ID;
    private TextView tv_title;
    private TextView tv_date;
    private TextView tv_content;
    private TextView tv_msg;
    private View ll_data;
    private View rl_loading;
    private View rl_fail;
    private WebView webview;
    private Button btn_next;
    private Button btn_pre;
    public static JSONArray array;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false when the activity is destroyed only to be recreated, as on
        // rotation, so the shared data survives for the new instance.
        if (isFinishing()) {
            obj = null;
            array = null;
        }
    }

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_conveniently_details, FLAG_TITLE_LINEARLAYOUT);
    }

    @Override
    public void init() {

        getTitlebarView().setTitle("随手公益").setRightText("分享").setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (obj == null) {
                    return;
                }
                // Html.fromHtml strips the markup so the summary is plain text; 40 characters are
                // cut to 30, 25 characters to 20, and 20 or fewer are kept whole.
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

        webview = (WebView) findViewById(R.id.webview);

        ID = getIntent().getStringExtra(KEY_ID);
        ll_data = findViewById(R.id.ll_data);
        rl_loading = findViewById(R.id.rl_loading);
        rl_fail = findViewById(R.id.rl_fail);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_content = (TextView) findViewById(R.id.tv_content);

        // Each flag is paired with one view; loadData later calls changeModeByFlag with the flag
        // paired here with ll_data.
        pushVisibleView(0x80000002, ll_data);
        pushVisibleView(0x80000001, rl_loading);
        pushVisibleView(0x80000003, rl_fail);

        btn_pre = (Button) findViewById(R.id.btn_pre);
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on loadData having disabled this button at index 0.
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

    @Override
    public void onModeChange(int oldMode, int newMode, Object obj) {
        // Only the flag paired with rl_loading bypasses the base class; every other mode change
        // goes to BaseActivity.
        if (newMode == 0x80000001) {
            // the loading mode is ignored
        } else {
            super.onModeChange(oldMode, newMode, obj);
        }
    }

    @Override
    public void loadData() {

        // Nothing is shown if the list screen never set array.
        if (array == null) {
            return;
        }

        Logger.d("size: " + array.length() + " position: " + position);

        // Buttons are set before the range check: with 5 items, position 0 disables previous and
        // position 4 disables next, and with 1 item both are disabled.
        btn_pre.setEnabled(position == 0 ? false : true);
        btn_next.setEnabled(position == (array.length() - 1) ? false : true);

        // An index outside 0 to length-1 leaves the screen unchanged.
        if (position < 0 || position > array.length() - 1) {
            return;
        }

        // optJSONObject gives null for an entry that is not a JSON object; obj then stays null, so
        // the share button does nothing.
        obj = array.optJSONObject(position);

        if (obj == null) {
            return;
        }

        tv_title.setText(obj.optString("title"));
        tv_date.setText(obj.optString("updatetime"));

        WebSettings settings = webview.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");

        // The content string is loaded as HTML with no base URL, in the utf-8 encoding also set as
        // the default above.
        webview.loadDataWithBaseURL(null, obj.optString("content"),
                "text/html", "utf-8", null);
        changeModeByFlag(0x80000002);

    }
}
