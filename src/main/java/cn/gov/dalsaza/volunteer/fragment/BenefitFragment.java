/*
 * Tab that shows either a login view or a personal view from one layout, switching their
 * visibility and the title bar text as login state changes. In init both views get a reference to
 * this fragment. onLoginSuccess and onLogoutSuccess are the public switches between the two
 * states.
 */
package cn.gov.dalsaza.volunteer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.app.TabFragment;
import cn.gov.dalsaza.volunteer.view.LoginView;
import cn.gov.dalsaza.volunteer.view.MyselfView;

import com.dratania.ofa.activity.BocopActivity;

public class BenefitFragment extends TabFragment {

    private LoginView login_view;
    private MyselfView myself_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return obtainContentView(R.layout.fragment_benefit, container, BocopActivity.FLAG_TITLE_LINEARLAYOUT);
    }

    @Override
    public void init() {
        getTitlebarView().hideLeft().setTitle("登录");
        login_view = (LoginView) findViewById(R.id.login_view);
        login_view.setBenefitFragment(this);

        myself_view = (MyselfView) findViewById(R.id.myself_view);
        myself_view.setBenefitFragment(this);

        // Called last, once both views are wired to this fragment.
        login_view.handleAutoLogin();
    }

    public void onLoginSuccess() {
        // Hides one view and shows the other before the shown view's own login hook runs.
        login_view.setVisibility(View.GONE);
        myself_view.setVisibility(View.VISIBLE);
        myself_view.onLogin();
        getTitlebarView().setTitle("我的公益");
    }

    public void onLogoutSuccess() {
        login_view.setVisibility(View.VISIBLE);
        myself_view.setVisibility(View.GONE);
        login_view.onLogout();
        getTitlebarView().setTitle("登录");
    }
}
