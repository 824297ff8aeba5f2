/*
 * Checks the member's service-record list against the stub server, which is started before each
 * test. The rows must match the logged-in member's records. A long press followed by confirmation
 * deletes a record on the server, and 刷新 reloads the list from a fresh login. The static helpers
 * here are also used by the other service tests to log in, open the list, collect ids and tap the
 * title bar's right button.
 */
package cn.gov.dalsaza.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import cn.gov.dalsaza.volunteer.activity.benefit.MyServiceActivity;
import cn.gov.dalsaza.volunteer.adapter.MyServiceAdapter;
import cn.gov.dalsaza.volunteer.app.DataManager;
import cn.gov.dalsaza.volunteer.app.http.EHResponseHandler;
import cn.gov.dalsaza.volunteer.bean.MemberInfo;
import cn.gov.dalsaza.volunteer.bean.ServiceInfo;
import cn.gov.dalsaza.volunteer.network.MemberNet;

/** 我的服务, tab 1: the member's records, 刷新, and deleting one by a long press. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceListTest {

	@Before
	public void setUp() {
		StubServer.start();
	}

	/** Logs in as LoginView does: MemberNet.login, then the member with its name and password in DataManager. */
	static MemberInfo login(final String username, final String pwd) throws Exception {
		// One-element arrays serve as mutable holders that the anonymous handler can write to.
		final MemberInfo[] member = new MemberInfo[1];
		final boolean[] done = new boolean[1];
		MemberNet.login(username, pwd, new EHResponseHandler<MemberInfo>(MemberInfo.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, MemberInfo bean, JSONArray array, JSONObject response) {
				// The credentials are set on the bean before it goes into DataManager, where later
				// screens read the member.
				bean.setUsername(username);
				bean.setPwd(pwd);
				DataManager.getInstance().setMemberInfo(bean);
				member[0] = bean;
			}

			@Override
			public void onFinish() {
				// Set in onFinish, so the wait also ends on failure, and the method then returns
				// null.
				done[0] = true;
			}
		});
		StubServer.waitFor(() -> done[0]);
		return member[0];
	}

	/** 我的服务 opened from 我的 as MyselfView opens it, with wangjianguo logged in. */
	static MyServiceActivity open() throws Exception {
		login("wangjianguo", "888888");
		// Built only after login has finished, so the member is already in DataManager when the
		// screen reads it.
		return Robolectric.buildActivity(MyServiceActivity.class).setup().get();
	}

	static List<String> ids(List<ServiceInfo> list) {
		List<String> ids = new ArrayList<>();
		for (ServiceInfo info : list) {
			ids.add(info.getId());
		}
		return ids;
	}

	/**
	 * Casts to BaseActivity, so this works only for screens that extend it.
	 */
	static void tapTitleRight(android.app.Activity activity) {
		((cn.gov.dalsaza.volunteer.app.BaseActivity) activity).getTitlebarView().getRightView().performClick();
	}

	@Test
	public void listShowsRecordsAndLongPressDeletesOnServer() throws Exception {
		MyServiceActivity activity = open();
		ListView lv = (ListView) activity.findViewById(R.id.lv);
		// The member needs at least one record, or the delete below has nothing to act on.
		int count = DataManager.getInstance().getMemberInfo().getService().size();
		assertTrue(count > 0);
		assertEquals(count, lv.getAdapter().getCount());
		ServiceInfo first = (ServiceInfo) lv.getAdapter().getItem(0);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(first.getTitle(), ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(first.getServicedate(), ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
		assertEquals(first.getServicehour() + "小时" + first.getServicemin() + "分钟",
				((TextView) row.findViewById(R.id.tv_service_dt)).getText().toString());

		// Calls the long-click listener directly, as a long press on row 0 would.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除吗?", shadowOf(dialog).getMessage().toString());
		final ListView list = lv;
		final int before = count;
		// The negative button is the one that deletes here; the adapter shrinking by one marks the
		// server's reply.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StubServer.waitFor(() -> list.getAdapter().getCount() == before - 1);
		assertFalse(ids(((MyServiceAdapter) lv.getAdapter()).getData()).contains(first.getId()));

		// 刷新 logs in again: the list is the server's, without the deleted record
		final MemberInfo old = DataManager.getInstance().getMemberInfo();
		tapTitleRight(activity);
		// 刷新 puts a new member object into DataManager, so reference inequality signals that the
		// reload is done.
		StubServer.waitFor(() -> DataManager.getInstance().getMemberInfo() != old);
		List<ServiceInfo> shown = ((MyServiceAdapter) lv.getAdapter()).getData();
		assertEquals(before - 1, lv.getAdapter().getCount());
		// The shown order must equal the server's order exactly, not just hold the same set.
		assertEquals(ids(DataManager.getInstance().getMemberInfo().getService()), ids(shown));
		assertFalse(ids(shown).contains(first.getId()));
	}
}
