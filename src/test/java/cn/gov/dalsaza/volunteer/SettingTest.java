/*
 * Drives the settings screens in Robolectric: a login on the home screen leads to settings, and
 * rows are tapped by their visible text. Each screen the app asks for is built by hand from the
 * intent Robolectric recorded. Network steps go to the server that StubServer runs, and
 * StubServer.waitFor idles the main looper until a condition holds. Tests that stop the server
 * restart it in a finally block, so later tests find it running.
 */
package cn.gov.dalsaza.volunteer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.activity.HomeActivity;
import cn.gov.dalsaza.volunteer.activity.benefit.AboutUsActivity;
import cn.gov.dalsaza.volunteer.activity.benefit.FeedbackActivity;
import cn.gov.dalsaza.volunteer.activity.benefit.SettingActivity;
import cn.gov.dalsaza.volunteer.app.DataManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	private Application app;

	@Before
	public void setUp() {
		// Returns at once when the server from an earlier test is still alive; after a stop it is
		// launched again on the same port.
		StubServer.start();
		app = RuntimeEnvironment.getApplication();
		// DataManager is reached through getInstance rather than through an activity, so its
		// member info is reset here before each test; openSettings fills it again by a real login.
		DataManager.getInstance().setMemberInfo(null);
	}

	/** Logs in as zhangwei on the 我的公益 tab and taps 设置; returns the settings screen. */
	private SettingActivity openSettings() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.switchTab(3);
		final View tab = home.getFragmentByIndex(3).getView();
		((EditText) tab.findViewById(R.id.et_username)).setText("zhangwei");
		((EditText) tab.findViewById(R.id.et_password)).setText("123456");
		tab.findViewById(R.id.btn_login).performClick();
		// The login answer arrives through the main looper, so this waits, for ten seconds at
		// most, until the tab shows myself_view, the page whose rl_setting row is tapped next.
		StubServer.waitFor(() -> tab.findViewById(R.id.myself_view).getVisibility() == View.VISIBLE);
		tab.findViewById(R.id.rl_setting).performClick();
		// Robolectric only records the intent from the tap; the settings activity is created here
		// from that intent, after next() checks its target.
		return Robolectric.buildActivity(SettingActivity.class, next(SettingActivity.class)).setup().get();
	}

	/**
	 * Takes the oldest recorded start, asserts that it names that class, and returns it to build
	 * the activity from.
	 */
	private Intent next(Class<?> type) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Taps the row of the settings list that shows this text. */
	private static void tapRow(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains this text, ignoring case. The
		// first match's parent is clicked as the row, and an absent text makes found.get(0) throw
		// IndexOutOfBoundsException.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
	}

	@Test
	public void settingsFromMyPageOpenEachScreenAndSendFeedback() throws Exception {
		SettingActivity setting = openSettings();
		assertEquals("1.0", ((TextView) setting.findViewById(R.id.tv_version)).getText().toString());

		tapRow(setting, "给我评分");
		// An implicit intent has no component, so it is read here and not through next(), which
		// calls getComponent().
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=cn.gov.dalsaza.volunteer", market.getDataString());

		tapRow(setting, "关于我们");
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, next(AboutUsActivity.class)).setup().get();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		about.findViewById(R.id.tv_phone).performClick();
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:021-55501234", dial.getDataString());

		tapRow(setting, "意见反馈");
		final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, next(FeedbackActivity.class)).setup().get();
		((EditText) feedback.findViewById(R.id.et)).setText("活动组织得很好，希望多办");
		// The counter shows the characters left of 100: the text has 12 characters, so 100 - 12 =
		// 88.
		assertEquals("88", ((TextView) feedback.findViewById(R.id.tv_count)).getText().toString());
		feedback.findViewById(R.id.btn_submit).performClick();
		StubServer.waitFor(() -> feedback.isFinishing());
		assertEquals("信息已提交,感谢你的反馈", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackCountsDownCutsLongTextAndNeedsFiveCharacters() throws Exception {
		SettingActivity setting = openSettings();
		tapRow(setting, "意见反馈");
		final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, next(FeedbackActivity.class)).setup().get();
		EditText et = (EditText) feedback.findViewById(R.id.et);
		TextView count = (TextView) feedback.findViewById(R.id.tv_count);
		View submit = feedback.findViewById(R.id.btn_submit);
		assertEquals("100", count.getText().toString());
		assertFalse(submit.isEnabled());

		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 12; i++) {
			longText.append("一二三四五六七八九十");
		}
		// Twelve copies of ten characters make 120. The field keeps the first 100, the counter
		// reaches 0, a toast warns, and a full field can be submitted.
		et.setText(longText);
		assertEquals(100, et.length());
		assertEquals("0", count.getText().toString());
		assertEquals("已达到最大长度", ShadowToast.getTextOfLatestToast());
		assertTrue(submit.isEnabled());

		et.setText("  好的  ");
		// Two spaces on each side plus two characters make six, so 100 - 6 = 94; those six are
		// still refused as fewer than five characters.
		assertEquals("94", count.getText().toString());
		submit.performClick();
		assertEquals("请最少输入5个字", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		// The server is down: the failure is told and the text stays for another try.
		et.setText("志愿服务很有意义");
		// stop() waits until the server process has exited, so the click below meets a network
		// failure.
		StubServer.stop();
		try {
			submit.performClick();
			// The loading dialog closing marks that the failure was handled; the finally restarts
			// the server even when this wait times out.
			StubServer.waitFor(() -> !feedback.getLoadingDialog().isShowing());
		} finally {
			StubServer.start();
		}
		assertEquals(app.getString(R.string.exception), ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		assertEquals("志愿服务很有意义", et.getText().toString());
	}

	@Test
	public void updateWithNewerVersionDownloadsTheApkAndStartsTheInstaller() throws Exception {
		final SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		tapRow(setting, "检测更新");
		// The installed versionCode is left as Robolectric reports it, which this test expects to
		// be below the server's newest code, so the offer dialog appears.
		StubServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertFalse(setting.getLoadingDialog().isShowing());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// peek leaves the intent queued, so the getNextStartedActivity below still gets it.
		StubServer.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The apk is saved in the app's files directory and must match, byte for byte, the copy in
		// stubs, read relative to the working directory.
		assertEquals(app.getFilesDir(), new File(install.getData().getPath()).getParentFile());
		assertArrayEquals(Files.readAllBytes(new File("stubs/volunteer-2.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void updateWithSameVersionSaysUpToDateAndFailureIsTold() throws Exception {
		// This is raised to 2 before the activity is built, so the check below finds nothing newer
		// and only a toast appears.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		final SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		tapRow(setting, "检测更新");
		StubServer.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		// Robolectric resets its shadows between tests, so any dialog here would have come from
		// this check.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(setting.getLoadingDialog().isShowing());

		StubServer.stop();
		try {
			tapRow(setting, "检测更新");
			StubServer.waitFor(() -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			StubServer.start();
		}
		assertFalse(setting.getLoadingDialog().isShowing());
	}
}
