/*
 * Exercises the 我的公益 tab's login against the stub server: the input checks, a successful login
 * that shows the member page, auto-login on the next launch, logout, and the help links. A second
 * test checks Verification.verifyPwd, MemberInfo.getServiceTime and how the auto-login checkbox
 * writes UserDefaults. setUp clears the member and logout flag in the shared DataManager, so that
 * no logged-in state leaks from one test into the next. openBenefitTab, login and text wrap the
 * steps a user takes, and each waits until the asynchronous work has finished.
 */
package cn.gov.dalsaza.volunteer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.gov.dalsaza.volunteer.activity.HomeActivity;
import cn.gov.dalsaza.volunteer.app.DataManager;
import cn.gov.dalsaza.volunteer.app.UserDefaults;
import cn.gov.dalsaza.volunteer.app.http.JsonUtils;
import cn.gov.dalsaza.volunteer.bean.MemberInfo;
import cn.gov.dalsaza.volunteer.fragment.BenefitFragment;
import cn.gov.dalsaza.volunteer.utils.Verification;

/** 我的公益 tab: login rules, my page, auto-login and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		StubServer.start();
		DataManager.getInstance().setMemberInfo(null);
		DataManager.getInstance().setLogout(false);
	}

	/** Opens the app on the 我的公益 tab, as a user taps it. */
	static BenefitFragment openBenefitTab() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// the index tab's slide request shares the loading dialog: let it finish before a login waits on it
		final ViewPager slides = (ViewPager) home.getFragmentByIndex(0).getView().findViewById(R.id.view_pager);
		// Both conditions are needed: the adapter marks the slides as loaded, and the dialog being
		// hidden marks that no request still holds it.
		StubServer.waitFor(() -> slides.getAdapter() != null && !home.getLoadingDialog().isShowing());
		home.getTabGroupView().findViewById(R.id.ll_myself).performClick();
		StubServer.waitFor(() -> true);
		// Fragment index 3 is the 我的公益 tab that the ll_myself tap selects.
		return (BenefitFragment) home.getFragmentByIndex(3);
	}

	/** Types the name and password and taps 登录; waits while the request runs. */
	static void login(BenefitFragment tab, String name, String pwd) throws Exception {
		((EditText) tab.findViewById(R.id.et_username)).setText(name);
		((EditText) tab.findViewById(R.id.et_password)).setText(pwd);
		tab.findViewById(R.id.btn_login).performClick();
		// When the form is refused before any request, no dialog shows and this wait returns at
		// once.
		StubServer.waitFor(() -> !tab.getLoadingDialog().isShowing());
	}

	static String text(BenefitFragment tab, int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	@Test
	public void loginShowsMyPageAutoLoginUntilLogout() throws Exception {
		BenefitFragment tab = openBenefitTab();
		assertEquals("登录", tab.getTitlebarView().getTitleTextView().getText().toString());
		// Each bad input is refused with its own toast, checked in order: empty name, empty
		// password, a 5-character password that fails the length rule, then a well-formed but
		// wrong password that the server rejects.
		login(tab, "", "");
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		login(tab, "zhangwei", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		login(tab, "zhangwei", "12345");
		assertEquals("请输入正确的密码", ShadowToast.getTextOfLatestToast());
		login(tab, "zhangwei", "654321");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, tab.findViewById(R.id.myself_view).getVisibility());

		final ImageView avatar = (ImageView) tab.findViewById(R.id.iv_icon);
		final Drawable placeholder = avatar.getDrawable();
		// Auto-login is ticked before the successful login, so the credentials are saved together
		// with the flag for the next launch.
		tab.findViewById(R.id.cb_auto_login).performClick();
		login(tab, "zhangwei", "123456");
		// The avatar is replaced only after its image load ends, which can be later than the login
		// dialog closing.
		StubServer.waitFor(() -> avatar.getDrawable() != placeholder);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.myself_view).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.login_view).getVisibility());
		assertEquals("我的公益", tab.getTitlebarView().getTitleTextView().getText().toString());
		assertEquals("zhangwei", text(tab, R.id.tv_name));
		assertEquals("张伟", text(tab, R.id.tv_nickname));
		// 2:30 + 3:00 + 0:40 + 1:15
		assertEquals("7", text(tab, R.id.tv_hour));
		assertEquals("25", text(tab, R.id.tv_minute));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(tab, R.id.tv_time));

		// next launch logs in by itself
		DataManager.getInstance().setMemberInfo(null);
		// Clearing the member stands for a new launch; opening the tab again must log in with the
		// saved name, password and flag, without any typing.
		final BenefitFragment again = openBenefitTab();
		StubServer.waitFor(() -> again.findViewById(R.id.myself_view).getVisibility() == View.VISIBLE);
		assertEquals("7", text(again, R.id.tv_hour));

		again.findViewById(R.id.btn_logout).performClick();
		assertEquals(View.VISIBLE, again.findViewById(R.id.login_view).getVisibility());
		assertEquals("登录", again.getTitlebarView().getTitleTextView().getText().toString());
		// After logout a new launch must stay on the login form, but with the last name filled in.
		BenefitFragment third = openBenefitTab();
		// The sleep gives a possible auto-login time to run, so that the member page staying
		// hidden is meaningful.
		Thread.sleep(500);
		StubServer.waitFor(() -> true);
		assertEquals(View.GONE, third.findViewById(R.id.myself_view).getVisibility());
		assertEquals("zhangwei", text(third, R.id.et_username));

		third.findViewById(R.id.tv_forget_pwd).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("找回密码"));
		third.findViewById(R.id.tv_join_us).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("加入我们"));
	}

	@Test
	public void passwordRuleServiceTimeAndAutoLoginFlag() throws Exception {
		// The cases give the bounds: 6 and 16 characters pass, 5 and 17 fail, a space fails, and
		// underscore and hyphen are both allowed.
		assertTrue(Verification.verifyPwd("abc_12"));
		assertTrue(Verification.verifyPwd("abcdefgh12345678"));
		assertFalse(Verification.verifyPwd("abc12"));
		assertFalse(Verification.verifyPwd("abcdefgh123456789"));
		assertFalse(Verification.verifyPwd("abc 123"));
		assertTrue(Verification.verifyPwd("ly-2026"));

		// The totals are traced as hours 1 + 0 + 2 = 3 and minutes 50 + 50 + 20 = 120, which carry
		// 2 hours, giving {5, 0}; an empty service list gives {0, 0}.
		MemberInfo member = JsonUtils.jsonToObject("{service:[{servicehour:'1',servicemin:'50'},"
				+ "{servicehour:'0',servicemin:'50'},{servicehour:'2',servicemin:'20'}]}", MemberInfo.class);
		assertArrayEquals(new int[]{5, 0}, member.getServiceTime());
		assertArrayEquals(new int[]{0, 0}, JsonUtils.jsonToObject("{service:[]}", MemberInfo.class).getServiceTime());

		// saved name and password without 自动登录: filled in, not logged in
		assertFalse(UserDefaults.getAutoLogin());
		UserDefaults.saveLastLoginId("zhangwei");
		UserDefaults.saveLastLoginPwd("123456");
		BenefitFragment tab = openBenefitTab();
		Thread.sleep(500);
		StubServer.waitFor(() -> true);
		assertEquals(View.GONE, tab.findViewById(R.id.myself_view).getVisibility());
		assertEquals("zhangwei", text(tab, R.id.et_username));
		assertEquals("123456", text(tab, R.id.et_password));
		CheckBox auto = (CheckBox) tab.findViewById(R.id.cb_auto_login);
		assertFalse(auto.isChecked());
		// Each tap on the checkbox writes the flag at once, without a login.
		auto.performClick();
		assertTrue(UserDefaults.getAutoLogin());
		auto.performClick();
		assertFalse(UserDefaults.getAutoLogin());
	}
}
