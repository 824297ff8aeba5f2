/*
 * Base for the app's screens; it supplies a TitleView as the title bar and adds small navigation
 * helpers.
 */
package cn.gov.dalsaza.volunteer.app;

import android.app.Activity;
import android.content.Intent;

import cn.gov.dalsaza.volunteer.view.TitleView;

import com.dratania.ofa.activity.BocopActivity;

/**
 * 所有界面的基类，标题栏为TitleView
 */
public abstract class BaseActivity extends BocopActivity {

	@Override
	protected TitleView obtainTitlebarView() {
		return new TitleView(this);
	}

	@Override
	public TitleView getTitlebarView() {
		return (TitleView) super.getTitlebarView();
	}

	public Activity getActivity() {
		return this;
	}

	/**
	 * 无切换动画地打开界面
	 */
	public void startActivityNoAnim(Intent intent) {
		startActivity(intent);
		// Passing 0 and 0 straight after startActivity suppresses the enter and exit animations of
		// this transition.
		overridePendingTransition(0, 0);
	}

	/**
	 * 关闭界面，子类覆盖finish时由此结束
	 */
	public void commonFinish() {
		// Calls the superclass finish directly, so a subclass whose own finish calls this method
		// does not loop back into itself.
		super.finish();
	}
}
