/*
 * Extends BaseActivity with empty setLayout and init hooks, so it sets no content view.
 */
package cn.gov.dalsaza.volunteer.activity;

import cn.gov.dalsaza.volunteer.app.BaseActivity;

public class ForgetPwdActivity extends BaseActivity {
    @Override
    public void setLayout() {

    }

    @Override
    public void init() {
    }
}
