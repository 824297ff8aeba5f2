/*
 * Home tab with a grid of menu buttons that each open an activity, plus a slide view filled from a
 * server request. init puts a click listener on every child of every row of the menu container,
 * passing its row and column. dealMenuClick turns that pair into an activity class. loadData
 * fetches the slide list and hands the JSON array to the slide view while a loading dialog is
 * shown.
 */
package cn.gov.dalsaza.volunteer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.activity.index.ConvenientlyActivity;
import cn.gov.dalsaza.volunteer.activity.index.NoticeBoardActivity;
import cn.gov.dalsaza.volunteer.activity.index.OtherProjectActivity;
import cn.gov.dalsaza.volunteer.activity.index.ProjectBenefitActivity;
import cn.gov.dalsaza.volunteer.activity.index.ProposalActivity;
import cn.gov.dalsaza.volunteer.activity.index.ServiceShareActivity;
import cn.gov.dalsaza.volunteer.app.Constants;
import cn.gov.dalsaza.volunteer.app.TabFragment;
import cn.gov.dalsaza.volunteer.app.http.EHAsyncHttpClient;
import cn.gov.dalsaza.volunteer.app.http.EHResponseHandler;
import cn.gov.dalsaza.volunteer.view.SlideView;

import com.dratania.ofa.activity.BocopActivity;
import com.dratania.ofa.log.Logger;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class IndexFragment extends TabFragment {

    private SlideView slide_view;
    private JSONArray mData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return obtainContentView(R.layout.fragment_index, container, BocopActivity.FLAG_TITLE_LINEARLAYOUT);
    }

    @Override
    public void init() {
        getTitlebarView().hideLeft().setTitle("殷行党员社区公益行");
        // 点击菜单
        final ViewGroup ll_menu_container = (ViewGroup) findViewById(R.id.ll_menu_container);
        // Each child of the container is a row, and its children are the buttons. row and column
        // are copied into final locals so each listener keeps its own pair.
        for (int i = 0; i < ll_menu_container.getChildCount(); i++) {
            final int row = i;
            Logger.d("row: " + row);
            final ViewGroup ll_container = (ViewGroup) ll_menu_container.getChildAt(i);
            for (int j = 0; j < ll_container.getChildCount(); j++) {
                final int column = j;
                ll_container.getChildAt(j).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dealMenuClick(row, column);
                    }
                });
            }
        }

        // 幻灯
        slide_view = (SlideView) findViewById(R.id.slide_view);
    }

    @Override
    public void loadData() {
        EHAsyncHttpClient.getInstance().get(Constants.url_slide,
                new EHResponseHandler() {
                    @Override
                    public void onStart() {
                        showLoadingDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          Object responseBean, JSONArray responseArray,
                                          JSONObject response) {
                        // responseArray is null when the data field is not an array, and that null
                        // is passed to the slide view as well.
                        mData = responseArray;
                        slide_view.setData(responseArray);
                    }

                    @Override
                    public void onFinish() {
                        dismissLoadingDialog();
                    }
                });
    }

    private void dealMenuClick(int row, int column) {
        // Assumes three buttons per row: row 1, column 2 gives 1 * 3 + 2 = 5, which is
        // ServiceShareActivity; row 0, column 0 gives 0, which is ProposalActivity.
        int i = row * 3 + column;
        Class clazz = null;
        switch (i) {
            case 0:
                clazz = ProposalActivity.class;
                break;
            case 1:
                //公告板
                clazz = NoticeBoardActivity.class;
                break;
            case 2:
                //项目公益
                clazz = ProjectBenefitActivity.class;
                break;
            case 3:
                //召集便民
                clazz = ConvenientlyActivity.class;
                break;
            case 4:
                //其它项目
                clazz = OtherProjectActivity.class;
                break;
            case 5:
                //服务共享
                clazz = ServiceShareActivity.class;
                break;

        }
        Logger.d("click: " + clazz);
        startActivity(new Intent(getActivity(), clazz));
    }
}
