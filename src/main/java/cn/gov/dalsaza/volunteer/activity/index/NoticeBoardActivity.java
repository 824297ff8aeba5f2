/*
 * Shows the 公告栏 list from Constants.url_notice_board_list and opens NoticeDetailsActivity for a
 * tapped row. loadData hides the old list, sends the request and, on a non-empty array, shows the
 * container and hands the array to the adapter. The tap handler passes the tapped item, the
 * adapter's whole array and the index through NoticeDetailsActivity's static fields, plus the id
 * as an Intent extra.
 */
package cn.gov.dalsaza.volunteer.activity.index;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.adapter.NoticeBoardAdapter;
import cn.gov.dalsaza.volunteer.app.BaseActivity;
import cn.gov.dalsaza.volunteer.app.Constants;
import cn.gov.dalsaza.volunteer.app.http.EHAsyncHttpClient;
import cn.gov.dalsaza.volunteer.app.http.EHResponseHandler;
import cn.gov.dalsaza.volunteer.app.http.ResponseError;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公告栏主界面
 */
public class NoticeBoardActivity extends BaseActivity {

    /**
     * Shows the empty, error or failure message; emptied before each request.
     */
    private TextView tv_msg;
    private ProgressBar pb;
    private ListView lv;
    /**
     * List container, made invisible before each request and visible again only when items arrive.
     */
    private View ll_data;
    private NoticeBoardAdapter adapter;


    @Override
    public void setLayout() {
        setContentView(R.layout.activity_notice_board, FLAG_TITLE_LINEARLAYOUT);
    }

    @Override
    public void init() {

        // Refresh simply reruns loadData; a successful response replaces the adapter's data.
        getTitlebarView().setTitle("公告栏").setRightText("刷新").setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        ll_data = findViewById(R.id.ll_data);
        lv = (ListView) findViewById(R.id.lv);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        pb = (ProgressBar) findViewById(R.id.pb);

        adapter = new NoticeBoardAdapter(this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject obj = adapter.getItem(position);
                Intent intent = new Intent(getContext(),NoticeDetailsActivity.class);
                // These statics must be set before startActivity so the details screen finds them
                // when it loads; position indexes into the array handed over.
                NoticeDetailsActivity.obj = obj;
                NoticeDetailsActivity.array = adapter.getData();
                NoticeDetailsActivity.position = position;
                intent.putExtra(NoticeDetailsActivity.KEY_ID,obj.optString("id"));
                startActivity(intent);
            }
        });
    }


    @Override
    public void loadData() {
        // Reset the screen before the request so a refresh does not show stale rows or an old
        // message.
        pb.setVisibility(View.VISIBLE);
        ll_data.setVisibility(View.INVISIBLE);
        tv_msg.setText("");

        EHAsyncHttpClient.getInstance().get(Constants.url_notice_board_list, new EHResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, Object obj, JSONArray array, JSONObject response) {
                // A null or empty array shows the message and leaves the container hidden; the
                // adapter's data is left as it was.
                if (array == null || array.length() == 0) {
                    tv_msg.setText("暂没有公告栏信息");
                } else {
                    ll_data.setVisibility(View.VISIBLE);
                    adapter.setData(array);
                }
            }

            @Override
            public void onError(int statusCode, Header[] headers, ResponseError error) {
                super.onError(statusCode, headers, error);
                // After the base handling, the error's message is shown in place of the list.
                tv_msg.setText(error.getMessage());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A transport failure shows a fixed string resource instead of the response text.
                tv_msg.setText(R.string.exception);
            }

            @Override
            public void onFinish() {
                // Both loading indicators are cleared in this one place, not in the outcome
                // callbacks.
                dismissLoadingDialog();
                pb.setVisibility(View.INVISIBLE);
            }
        });
    }
}
