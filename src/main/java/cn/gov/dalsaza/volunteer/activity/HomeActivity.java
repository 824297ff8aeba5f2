/*
 * Hosts four tab fragments in one container and switches between them by hiding and showing,
 * driven by a tab bar. init wires the tab bar listener, adds or reclaims the fragments, then
 * selects tab 0. After that, tab bar taps and the public switchTab calls all end in the private
 * switchTab, which records the visible tab in currentTab. Back sends the user to the home screen
 * rather than closing this activity.
 */
package cn.gov.dalsaza.volunteer.activity;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import cn.gov.dalsaza.volunteer.R;
import cn.gov.dalsaza.volunteer.app.BaseActivity;
import cn.gov.dalsaza.volunteer.app.TabFragment;
import cn.gov.dalsaza.volunteer.fragment.BenefitFragment;
import cn.gov.dalsaza.volunteer.fragment.IndexFragment;
import cn.gov.dalsaza.volunteer.fragment.RankingFragment;
import cn.gov.dalsaza.volunteer.fragment.ShareFragment;
import cn.gov.dalsaza.volunteer.view.TabGroupView;

/**
 * @Title: HomeActivity
 * @Description: 主界面
 */
public class HomeActivity extends BaseActivity implements
        TabGroupView.OnCheckedChangeListener {

    private TabGroupView tabbarView;

    /**
     * The array position is the tab index used by the tab bar and by the tags tab0 to tab3;
     * addFragments may replace entries with restored instances.
     */
    private TabFragment[] mFragments = new TabFragment[]{
        new IndexFragment(), new RankingFragment(),new ShareFragment(), new BenefitFragment()
        };
    private int currentTab = 0;

    private long mExitTime;

    @Override
    public void setLayout() {
        setContentView(R.layout.activity_home);
    }

    @Override
    public void init() {
        tabbarView = (TabGroupView) findViewById(R.id.tabbar_view);
        tabbarView.setOnCheckedChangeListener(this);
        addFragments();
        // Tab 0 is already the only visible tab, so this call mainly checks item 0 on the tab bar
        // and sets currentTab.
        switchTab(0);
    }

    private void addFragments() {
        // Added in reverse with one commit each; every tab except index 0 is hidden at once, so
        // only the first tab shows at start. A tab restored with a recreated activity is taken
        // over instead of added again.
        for (int i = mFragments.length - 1; i >= 0; i--) {
            TabFragment restored = (TabFragment) getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (restored != null) {
                mFragments[i] = restored;
            }
            TabFragment fragment = mFragments[i];
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (restored == null) {
                ft.add(R.id.fl_content, fragment, "tab" + i);
            }
            if (i != 0) {
                ft.hide(fragment);
            }
            ft.commit();
        }
    }

    @Override
    public void onCheckedChanged(int index) {
        // The tap has already checked the item, so fromUser is true and only the fragments change.
        switchTab(index, true, null);
    }

    public void switchTab(int idx) {
        switchTab(idx, false, null);
    }
    public void switchTab(int idx, Intent intent) {
        switchTab(idx, false, intent);
    }

    private void switchTab(int idx, boolean fromUser, Intent intent) {
        // Calls from code sync the tab bar first, so its checked item matches the shown fragment.
        if (!fromUser) {
            tabbarView.setCheckedItem(idx);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        TabFragment hideFragment = getFragmentByIndex(currentTab);
        ft.hide(hideFragment);
        TabFragment fragment = getFragmentByIndex(idx);
        ft.show(fragment);
        // Allowing state loss stops a switch made after the state is saved from throwing, at the
        // cost that such a switch may not survive a restore.
        ft.commitAllowingStateLoss();
        currentTab = idx;
    }

    /**
     * There is no bounds check: an index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    public TabFragment getFragmentByIndex(int idx) {
        return mFragments[idx];
    }
    public TabFragment getCurrentFragment() {
        return mFragments[currentTab];
    }

    public int getCurrentTabIndex() {
        return currentTab;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back launches the home screen instead of finishing, so the activity and its tabs stay
        // alive; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);

            result = true;

        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }
    @Override
    public void finish() {
        // Closing goes through the base class's commonFinish rather than the default finish.
        commonFinish();
    }

    public TabGroupView getTabGroupView() {
        return tabbarView;
    }
}
