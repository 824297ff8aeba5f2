/*
 * Shows one 公告栏 item and steps to the previous or next one, using static fields that
 * NoticeBoardActivity fills before starting it: array with every item, position as the current
 * index and obj as the item shown. loadData reads the entry at position into the title, date and
 * WebView, and the two buttons change position by one and reload. The share button turns obj's
 * HTML content into a short plain-text summary.
 */
package cn.gov.dalsaza.volunteer.activity.index;

import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.app.BaseActivity;
import cn.gov.dalsaza.volunteer.utils.Share;

import com.dratania.ofa.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公告栏详情
 *
 */
public class NoticeDetailsActivity extends BaseActivity{

    /**
     * Intent extra key for the item id; the list screen writes it and init reads it into ID.
     */
    public static final String KEY_ID = "ID";
    private String ID;
    private TextView tv_title;
    private TextView tv_date;
    private TextView tv_content;
    private TextView tv_msg;
    private View ll_data;
    private WebView webview;
    private ProgressBar pb;
    private Button btn_pre;
    private Button btn_next;
    /**
     * Static so the list screen can hand over data without an Intent; cleared in onDestroy.
     */
    public static JSONArray array;
    public static JSONObject obj;
    public static int position;

    @Override
    protected void onDestroy() {
        // Drop the static array and item when this screen is closed for good.
        super.onDestroy();
        // isFinishing is false for a destroy followed by recreation, such as a rotation, so the
        // data is kept for the new instance.
        if (isFinishing()) {
            obj = null;
            array = null;
        }
    }

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_notice_details, FLAG_TITLE_LINEARLAYOUT);
    }

    @Override
    public void init() {

        getTitlebarView().setTitle("公告栏").setRightText("分享").setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (obj == null) {
                    return;
                }
                // The markup is stripped for a plain-text summary: 50 characters become 30, 25
                // become 20, and 20 or fewer stay whole.
                String desc = Html.fromHtml(obj.optString("content")).toString();
                if (desc.length() > 32) {
                    desc = desc.substring(0, 30);
                } else if (desc.length() > 20) {
                    desc = desc.substring(0, 20);
                }
                Logger.d("图片: " + obj.optString("thumb"));
                Share share = new Share(obj.optString("title"),desc,obj.optString("thumb"),obj.optString("url"),getActivity());
                share.share();
            }
        });


        webview = (WebView) findViewById(R.id.webview);
        ll_data = findViewById(R.id.ll_data);
        tv_msg = (TextView)findViewById(R.id.tv_msg);
        pb = (ProgressBar)findViewById(R.id.pb);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_date = (TextView)findViewById(R.id.tv_date);
        tv_content = (TextView)findViewById(R.id.tv_content);

        ID = getIntent().getStringExtra(KEY_ID);
        Logger.d("公告栏id: " + ID);

        btn_pre = (Button) findViewById(R.id.btn_pre);
        btn_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadData turns this button off at index 0, so position does not go below it
                // through the button.
                position--;
                loadData();
            }
        });

        btn_next = (Button) findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadData turns this button off at the last index.
                position++;
                loadData();
            }
        });
    }

    @Override
    public void loadData() {

        // Nothing to show if the list screen did not set array.
        if (array == null) {
            return;
        }

        Logger.d("size: " + array.length() + " position: " + position);

        // With 3 items, position 0 disables previous and position 2 disables next; these flags are
        // set even when the range check below then returns.
        btn_pre.setEnabled(position == 0 ? false : true);
        btn_next.setEnabled(position == (array.length() - 1) ? false : true);

        // An out-of-range index leaves the current content on screen.
        if (position < 0 || position > array.length() - 1) {
            return;
        }

        // Entries that are not JSON objects give null, and the method stops before touching the
        // views.
        obj = array.optJSONObject(position);

        if (obj == null) {
            return;
        }

        tv_title.setText(obj.optString("title"));
        tv_date.setText(obj.optString("updatetime"));

        WebSettings settings = webview.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");

        // The HTML body goes into the WebView with no base URL and utf-8 encoding, matching the
        // default encoding set just above.
        webview.loadDataWithBaseURL(null, obj.optString("content"),
                "text/html", "utf-8", null);
        changeModeByFlag(0x80000002);

    }
}
