/*
 * Checks the share tab against the local server's data. Each test starts the server, builds the
 * home screen and selects the tab. column() then taps a column button, waits for the progress bar
 * to hide, and reads the rows as "name date text" strings. Screens the app asks for are built by
 * hand from the intents Robolectric records. The last test logs in and adds two records before
 * reading the list again.
 */
package cn.gov.dalsaza.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.gov.dalsaza.volunteer.activity.CommonChangeInfoActivity;
import cn.gov.dalsaza.volunteer.activity.HomeActivity;
import cn.gov.dalsaza.volunteer.activity.NewShareDetailsActivity;
import cn.gov.dalsaza.volunteer.activity.benefit.MyServiceActivity;
import cn.gov.dalsaza.volunteer.app.DataManager;
import cn.gov.dalsaza.volunteer.app.TabFragment;

/** Tab 2, 分享: the public records by column, the details screen, and a record made public in 我的服务. */
@RunWith(RobolectricTestRunner.class)
public class ShareTabTest {

	private HomeActivity home;
	private TabFragment share;
	private ListView lv;

	@Before
	public void setUp() {
		StubServer.start();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Tapping ll_query in the tab bar shows the fragment at index 2, whose list view every
		// test reads.
		home.getTabGroupView().findViewById(R.id.ll_query).performClick();
		share = home.getFragmentByIndex(2);
		lv = (ListView) share.findViewById(R.id.lv);
	}

	@Test
	public void eachColumnListsItsPublicRecordsAndSwitchingReloads() throws Exception {
		List<String> rows = column(0);
		assertTrue(share.isVisible());
		assertTrue(rows.contains("张伟 2015-04-12 健康义诊：为社区老人测量血压"));
		assertTrue(rows.contains("李芳 2015-03-21 “大手牵小手”周末作业辅导"));
		// A row can be left out for being private or for belonging to another column; the server's
		// share step filters on both.
		assertFalse(rows.contains("李芳 2015-04-25 夜夜保平安：参加夜间巡逻"));

		rows = column(1);
		assertTrue(rows.contains("李芳 2015-04-03 随手一扶：搀扶老人过马路"));
		assertFalse(rows.contains("张伟 2015-05-02 随手一捡：小区绿地捡拾垃圾"));
		// A column 0 record that is missing here shows that switching replaces the list and does
		// not add to it.
		assertFalse(rows.contains("张伟 2015-04-12 健康义诊：为社区老人测量血压"));

		rows = column(2);
		assertTrue(rows.contains("王建国 2015-05-16 参加社区党员议事会"));
		assertFalse(rows.contains("李芳 2015-04-03 随手一扶：搀扶老人过马路"));
	}

	@Test
	public void tapOpensDetailsThatPageThroughTheColumnAndShare() throws Exception {
		List<String> rows = column(1);
		// Tapping row 0 queues the details intent on the home activity, and the details screen is
		// then built from it.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(NewShareDetailsActivity.class.getName(), next.getComponent().getClassName());
		NewShareDetailsActivity details = Robolectric.buildActivity(NewShareDetailsActivity.class, next).setup().get();
		assertEquals("随手公益", text(details, R.id.tv_title));
		View pre = details.findViewById(R.id.btn_pre);
		View nextPage = details.findViewById(R.id.btn_next);
		// Each pass compares the shown record with row i. The back button is off on the first row
		// and the forward button is off on the last; forward is tapped until the last row is
		// shown.
		for (int i = 0; i < rows.size(); i++) {
			assertEquals(rows.get(i), text(details, R.id.tv_name) + " " + text(details, R.id.tv_date) + " " + text(details, R.id.tv_content));
			assertEquals(i > 0, pre.isEnabled());
			assertEquals(i < rows.size() - 1, nextPage.isEnabled());
			if (i < rows.size() - 1) {
				nextPage.performClick();
			}
		}
		// Going back from the last row must show the row before it, so the column needs at least
		// two rows; with three rows this shows row 1.
		pre.performClick();
		assertTrue(rows.get(rows.size() - 2).endsWith(text(details, R.id.tv_content)));

		// The title bar's right view shares through a chooser that wraps an ACTION_SEND, whose
		// subject is the column title.
		details.getTitlebarView().getRightView().performClick();
		Intent chooser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("随手公益", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void recordMadePublicInMyServiceIsSharedAndPrivateOneIsNot() throws Exception {
		home.getTabGroupView().findViewById(R.id.ll_myself).performClick();
		TabFragment benefit = home.getFragmentByIndex(3);
		((EditText) benefit.findViewById(R.id.et_username)).setText("chenxiaoyan");
		((EditText) benefit.findViewById(R.id.et_password)).setText("666666");
		benefit.findViewById(R.id.btn_login).performClick();
		final View myself = benefit.findViewById(R.id.myself_view);
		StubServer.waitFor(() -> myself.getVisibility() == View.VISIBLE);
		assertEquals("chenxiaoyan", DataManager.getInstance().getMemberInfo().getUsername());

		// The time makes the names new on each run, since a server left running keeps added
		// records in memory and StubServer reuses it.
		String name = "分享测试" + System.currentTimeMillis();
		addRecord(name + "公开", true);
		addRecord(name + "私有", false);

		home.getTabGroupView().findViewById(R.id.ll_query).performClick();
		List<String> rows = column(2);
		// The row shows the name 陈晓燕 although the login was chenxiaoyan, and the date picked in
		// addRecord, which is today.
		assertTrue(rows.contains("陈晓燕 " + today() + " " + name + "公开"));
		// The private name is matched against the whole joined list, so it is caught in any field
		// of any row.
		assertFalse(rows.toString().contains(name + "私有"));
	}

	/** Adds a 其它公益 record through 我的服务's add tab, its rows filled through their own pickers. */
	private void addRecord(String servicename, boolean open) throws Exception {
		// The row on tab 3 only records an intent; MyServiceActivity is built from it, and btn_02
		// shows the form for a new record.
		home.getFragmentByIndex(3).findViewById(R.id.rl_my_service).performClick();
		final MyServiceActivity service = Robolectric.buildActivity(MyServiceActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		service.findViewById(R.id.btn_02).performClick();
		((EditText) service.findViewById(R.id.et_servicename)).setText(servicename);
		row(service, R.id.tv_column).performClick();
		// Item 2 picks the column that column(2) reads at the end of the test.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		row(service, R.id.tv_service_date).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		row(service, R.id.tv_service_time).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		row(service, R.id.tv_is_open).performClick();
		// The yes/no choice is an activity started for result. It is built from that intent,
		// rl_boy or rl_girl is tapped, and its title bar confirms. receiveResult then hands the
		// result back, since Robolectric does not pass results between activities built this way.
		ShadowActivity.IntentForResult pick = shadowOf(service).getNextStartedActivityForResult();
		Activity yesNo = Robolectric.buildActivity(CommonChangeInfoActivity.class, pick.intent).setup().get();
		yesNo.findViewById(open ? R.id.rl_boy : R.id.rl_girl).performClick();
		((CommonChangeInfoActivity) yesNo).getTitlebarView().getRightView().performClick();
		shadowOf(service).receiveResult(pick.intent, shadowOf(yesNo).getResultCode(), shadowOf(yesNo).getResultIntent());
		assertEquals(open ? "是" : "否", text(service, R.id.tv_is_open));
		row(service, R.id.tv_service_mood).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((CheckBox) service.findViewById(R.id.cb)).setChecked(open);
		service.getTitlebarView().getRightView().performClick();
		StubServer.waitFor(() -> service.isFinishing());
		assertEquals("信息已提交", ShadowToast.getTextOfLatestToast());
	}

	/** Taps the column's button in the ShareSwitchView and returns its rows as "name date text". */
	private List<String> column(int position) throws Exception {
		int[] buttons = {R.id.btn_01, R.id.btn_02, R.id.btn_03};
		final View pb = share.findViewById(R.id.pb);
		share.findViewById(buttons[position]).performClick();
		// The bar is visible while the column loads; once it hides, the list must be shown.
		StubServer.waitFor(() -> pb.getVisibility() != View.VISIBLE);
		assertEquals(View.VISIBLE, lv.getVisibility());
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each index is asked of the adapter rather than read from the list's children, so
			// rows out of sight are read too.
			View row = lv.getAdapter().getView(i, null, lv);
			rows.add(text(row, R.id.tv_name) + " " + text(row, R.id.tv_date) + " " + text(row, R.id.tv_content));
		}
		return rows;
	}

	private static View row(Activity activity, int valueId) {
		return (View) activity.findViewById(valueId).getParent();
	}

	private static String today() {
		// This gives the same yyyy-MM-dd form as the list dates, such as 2015-04-12.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	private static String text(Object parent, int id) {
		// Accepts an activity or a view, since both have findViewById but share no type; anything
		// else fails the cast.
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}
}
