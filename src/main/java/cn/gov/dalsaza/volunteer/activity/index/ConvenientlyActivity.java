/*
 * Shows the 随手公益 list from the server and opens the details screen for a tapped row. init wires
 * the refresh button and the list, and loadData requests Constants.url_conveniently and hands the
 * returned JSON array to the adapter. Before it starts ConvenientlyDetailsActivity, the tap
 * handler writes the tapped item, its index and the adapter's whole array into that class's static
 * fields, which the details screen reads to page through the items.
 */
package cn.gov.dalsaza.volunteer.activity.index;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.adapter.ConvenientlyAdapter;
import cn.gov.dalsaza.volunteer.app.BaseActivity;
import cn.gov.dalsaza.volunteer.app.Constants;
import cn.gov.dalsaza.volunteer.app.http.EHAsyncHttpClient;
import cn.gov.dalsaza.volunteer.app.http.EHResponseHandler;
import cn.gov.dalsaza.volunteer.app.http.ResponseError;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 随手公益主界面
 *
 */
public class ConvenientlyActivity extends BaseActivity {

    /**
     * Message line for the empty, error and failure cases; loadData clears it at the start of each
     * request.
     */
    private TextView tv_msg;
    private ProgressBar pb;
    private ListView lv;
    /**
     * Container around the list; it stays invisible until a response brings at least one item.
     */
    private View ll_data;
    private ConvenientlyAdapter adapter;


    @Override
    public void setLayout() {
        setContentView(R.layout.activity_conveniently, FLAG_TITLE_LINEARLAYOUT);
    }

    @Override
    public void init() {

        // The right-hand title button reruns the same request, so a successful refresh replaces
        // the adapter's data.
        getTitlebarView().setTitle("随手公益").setRightText("刷新").setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        ll_data = findViewById(R.id.ll_data);
        lv = (ListView) findViewById(R.id.lv);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        pb = (ProgressBar) findViewById(R.id.pb);

        adapter = new ConvenientlyAdapter(this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject obj = adapter.getItem(position);

                // The static fields are filled before startActivity so they are in place when the
                // details screen reads them; position is given as the index into the array handed
                // over with it.
                Intent intent = new Intent(getContext(),ConvenientlyDetailsActivity.class);
                ConvenientlyDetailsActivity.obj = obj;
                ConvenientlyDetailsActivity.position = position;
                ConvenientlyDetailsActivity.array = adapter.getData();
                // The id also travels as an Intent extra under KEY_ID, where the details screen
                // stores it.
                intent.putExtra(ConvenientlyDetailsActivity.KEY_ID,obj.optString("id"));
                startActivity(intent);
            }
        });
    }

    @Override
    public void loadData() {
        // Show the progress bar, hide the old list and clear the old message before the request,
        // so a refresh never shows stale results while it waits.
        pb.setVisibility(View.VISIBLE);
        ll_data.setVisibility(View.INVISIBLE);
        tv_msg.setText("");

        EHAsyncHttpClient.getInstance().get(Constants.url_conveniently, new EHResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, Object obj, JSONArray array, JSONObject response) {
                // A null or empty array leaves the container hidden and only sets the message; the
                // adapter keeps whatever data it already had.
                if (array == null || array.length() == 0) {
                    tv_msg.setText("暂没有随手公益信息");
                } else {
                    ll_data.setVisibility(View.VISIBLE);
                    adapter.setData(array);
                }
            }

            @Override
            public void onError(int statusCode, Header[] headers, ResponseError error) {
                super.onError(statusCode, headers, error);
                // The base handling runs first, then the error's own message fills the message
                // line.
                tv_msg.setText(error.getMessage());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                tv_msg.setText(R.string.exception);
            }

            @Override
            public void onFinish() {
                // The dialog and the progress bar are both cleared here, not in each outcome
                // callback.
                dismissLoadingDialog();
                pb.setVisibility(View.INVISIBLE);
            }
        });
    }
}
