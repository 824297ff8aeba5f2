/*
 * Shows the 其它公益 list from Constants.url_other_project and opens OtherDetailsActivity for a tapped
 * row. loadData resets the screen, sends the request and, when the response has items, shows the
 * container and passes the array to a ProjectBenefitAdapter. Tapping a row writes the item, its
 * index and the adapter's array into OtherDetailsActivity's static fields and sends the id as an
 * extra.
 */
package cn.gov.dalsaza.volunteer.activity.index;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.adapter.ProjectBenefitAdapter;
import cn.gov.dalsaza.volunteer.app.BaseActivity;
import cn.gov.dalsaza.volunteer.app.Constants;
import cn.gov.dalsaza.volunteer.app.http.EHAsyncHttpClient;
import cn.gov.dalsaza.volunteer.app.http.EHResponseHandler;
import cn.gov.dalsaza.volunteer.app.http.ResponseError;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 其它公益主界面
 *
 */
public class OtherProjectActivity extends BaseActivity {

    /**
     * Carries the empty, error or failure text; blanked before every request.
     */
    private TextView tv_msg;
    private ProgressBar pb;
    private ListView lv;
    /**
     * Wraps the list; hidden during a request and shown only when items arrive.
     */
    private View ll_data;
    private ProjectBenefitAdapter adapter;


    @Override
    public void setLayout() {
        setContentView(R.layout.activity_project_benefit, FLAG_TITLE_LINEARLAYOUT);
    }

    @Override
    public void init() {

        // The refresh button reruns loadData; a successful response replaces the adapter's rows.
        getTitlebarView().setTitle("其它公益").setRightText("刷新").setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        ll_data = findViewById(R.id.ll_data);
        lv = (ListView) findViewById(R.id.lv);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        pb = (ProgressBar) findViewById(R.id.pb);

        adapter = new ProjectBenefitAdapter(this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject obj = adapter.getItem(position);
                Intent intent = new Intent(getContext(),OtherDetailsActivity.class);
                // Statics are written before startActivity so the details screen reads the current
                // item, index and array; position indexes into that array.
                OtherDetailsActivity.obj  = obj;
                OtherDetailsActivity.position = position;
                OtherDetailsActivity.array = adapter.getData();
                intent.putExtra(OtherDetailsActivity.KEY_ID,obj.optString("id"));
                startActivity(intent);
            }
        });

    }

    @Override
    public void loadData() {
        // Reset the screen before the request so neither old rows nor an old message show while it
        // waits.
        pb.setVisibility(View.VISIBLE);
        ll_data.setVisibility(View.INVISIBLE);
        tv_msg.setText("");

        EHAsyncHttpClient.getInstance().get(Constants.url_other_project, new EHResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, Object obj, JSONArray array, JSONObject response) {
                // A null or empty array sets the message and keeps the container hidden; the
                // adapter's data is left as it was.
                if (array == null || array.length() == 0) {
                    tv_msg.setText("暂没有其它公益信息");
                } else {
                    ll_data.setVisibility(View.VISIBLE);
                    adapter.setData(array);
                }
            }

            @Override
            public void onError(int statusCode, Header[] headers, ResponseError error) {
                super.onError(statusCode, headers, error);
                // The base handling runs first, then the error's message is shown.
                tv_msg.setText(error.getMessage());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Failures show a fixed string resource, not the response body.
                tv_msg.setText(R.string.exception);
            }

            @Override
            public void onFinish() {
                // Both loading indicators are cleared here, in one place, rather than in each
                // outcome callback.
                dismissLoadingDialog();
                pb.setVisibility(View.INVISIBLE);
            }
        });
    }
}
