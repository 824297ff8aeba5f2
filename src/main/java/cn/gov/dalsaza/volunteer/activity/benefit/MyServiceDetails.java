/*
 * Shows one service record received in the "info" extra: its title, date, visibility, notes,
 * duration and image. It also offers share and edit actions. Edit opens MyServiceEditActivity with
 * request code 1. When that returns RESULT_OK, this screen passes RESULT_OK back and closes, which
 * makes MyServiceActivity refresh its list.
 */
package cn.gov.dalsaza.volunteer.activity.benefit;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.app.BaseActivity;
import cn.gov.dalsaza.volunteer.app.IApplication;
import cn.gov.dalsaza.volunteer.bean.ServiceInfo;
import cn.gov.dalsaza.volunteer.utils.Share;

import com.dratania.ofa.ui.BocopImageView;

public class MyServiceDetails extends BaseActivity {
    private BocopImageView iv;
    private View ll_bottom;
    private TextView tv_date;
    private TextView tv_is_open;
    private TextView tv_service_dt;
    private TextView tv_title;
    private TextView tv_xinde;
    /**
     * Static, so other code can read the record shown; it is set in init and cleared in onDestroy.
     */
    public static ServiceInfo info;

    public void init() {
        getTitlebarView().setTitle("服务详情").setRightText("编辑").setRightClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(MyServiceDetails.this, MyServiceEditActivity.class);
                intent.putExtra("info", info);
                startActivityForResult(intent, 1);
            }
        });
        // Assigned after the edit listener is created but before any click can happen, so the
        // listener always sees the loaded record.
        info = (ServiceInfo) getIntent().getSerializableExtra("info");
        ll_bottom = findViewById(R.id.ll_bottom);
        iv = (BocopImageView) findViewById(R.id.iv);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_is_open = (TextView) findViewById(R.id.tv_is_open);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_xinde = (TextView) findViewById(R.id.tv_xinde);
        tv_service_dt = (TextView) findViewById(R.id.tv_service_dt);
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String title = info.getTitle();
                String serviceName = info.getServicename();
                // Shares the title and service name together with a fixed link.
                Share share = new Share(title, serviceName, null, "http://fir.im/mwuy", getActivity());
                share.share();
            }
        });
        tv_title.setText(info.getTitle());
        tv_date.setText(info.getServicedate());
        // The bottom bar is shown only for public records.
        if (info.getIsopen()) {
            tv_is_open.setText("是否公开:是");
            ll_bottom.setVisibility(View.VISIBLE);
        } else {
            tv_is_open.setText("是否公开:否");
            ll_bottom.setVisibility(View.GONE);
        }
        tv_xinde.setText("服务心得:" + info.getServicename());
        tv_service_dt.setText("服务时长:" + info.getServicehour() + "小时" + info.getServicemin() + "分钟");
        // The image path is the server prefix plus "/uploadfile/member/" plus the record's thumb
        // name.
        iv.setImageUrl(IApplication.getInstance().getHttpPrefix() + "/uploadfile/member/" + info.getThumb());
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Passes the edit result up the chain so the list screen reloads.
            setResult(RESULT_OK);
            finish();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        info = null;
    }

    public void setLayout() {
        setContentView(R.layout.activity_service_details, FLAG_TITLE_LINEARLAYOUT);
    }
}
