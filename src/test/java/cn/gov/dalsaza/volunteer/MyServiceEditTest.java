/*
 * Drives the service-record screens end to end against the stub server, which setUp starts before
 * each test. The first test goes from the list to a record's details and checks sharing. It then
 * edits the record and passes each screen's result back up the chain, so the list reloads from the
 * server. The second test uploads a picture through the edit screen and then deletes it, checking
 * the server's copy after each step by logging in again. The third opens the edit screen with the
 * server stopped and checks that 刷新 reloads it.
 */
package cn.gov.dalsaza.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.gov.dalsaza.volunteer.activity.benefit.MyServiceActivity;
import cn.gov.dalsaza.volunteer.activity.benefit.MyServiceDetails;
import cn.gov.dalsaza.volunteer.activity.benefit.MyServiceEditActivity;
import cn.gov.dalsaza.volunteer.adapter.MyServiceAdapter;
import cn.gov.dalsaza.volunteer.app.DataManager;
import cn.gov.dalsaza.volunteer.bean.MemberInfo;
import cn.gov.dalsaza.volunteer.bean.ServiceInfo;

/** A record's details, its 分享 and 编辑: the edit screen loads it, changes it, deletes its picture, reloads. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceEditTest {

	@Before
	public void setUp() {
		StubServer.start();
	}

	/**
	 * Reads a TextView's current text; throws ClassCastException if the id names another kind of
	 * view.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Linear scan comparing ids with equals; returns the first match, or null when no record has
	 * that id.
	 */
	static ServiceInfo find(List<ServiceInfo> list, String id) {
		for (ServiceInfo info : list) {
			if (info.getId().equals(id)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Starts the edit screen with the record as its "info" extra and returns only once the data
	 * container is visible, that is after the screen's load has finished.
	 */
	static MyServiceEditActivity edit(ServiceInfo info) throws Exception {
		Intent intent = new Intent().putExtra("info", info);
		final MyServiceEditActivity edit = Robolectric.buildActivity(MyServiceEditActivity.class, intent).setup().get();
		StubServer.waitFor(() -> edit.findViewById(R.id.ll_data).getVisibility() == View.VISIBLE);
		return edit;
	}

	@Test
	public void detailsShareAndEditSavesTheChange() throws Exception {
		MyServiceActivity list = MyServiceListTest.open();
		ListView lv = (ListView) list.findViewById(R.id.lv);
		int position = 0;
		ServiceInfo item;
		// Skips rows until one is public and has a non-empty thumb, so the details screen shows 是
		// and has a picture to load.
		while (!(item = (ServiceInfo) lv.getAdapter().getItem(position)).getIsopen() || item.getThumb().isEmpty()) {
			position++;
		}
		ServiceInfo info = (ServiceInfo) lv.getAdapter().getItem(position);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		// The list starts details for a result; this same intent later carries the details
		// screen's result back to the list.
		Intent toDetails = shadowOf(list).getNextStartedActivityForResult().intent;
		final MyServiceDetails details = Robolectric.buildActivity(MyServiceDetails.class, toDetails).setup().get();
		assertEquals(info.getTitle(), text(details, R.id.tv_title));
		assertEquals("是否公开:是", text(details, R.id.tv_is_open));
		assertEquals(info.getServicedate(), text(details, R.id.tv_date));
		assertEquals("服务心得:" + info.getServicename(), text(details, R.id.tv_xinde));
		assertEquals("服务时长:" + info.getServicehour() + "小时" + info.getServicemin() + "分钟", text(details, R.id.tv_service_dt));
		// The picture loads asynchronously; a BitmapDrawable in the ImageView marks its arrival.
		StubServer.waitFor(() -> ((ImageView) details.findViewById(R.id.iv)).getDrawable() instanceof BitmapDrawable);

		details.findViewById(R.id.btn_share).performClick();
		// Sharing goes through a chooser that wraps an ACTION_SEND intent whose text begins with
		// the record's service text.
		Intent chooser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(info.getServicename()));

		MyServiceListTest.tapTitleRight(details);
		Intent toEdit = shadowOf(details).getNextStartedActivityForResult().intent;
		// The record reaches the edit screen as a serializable extra taken from the details
		// screen's outgoing intent.
		MyServiceEditActivity edit = edit((ServiceInfo) toEdit.getSerializableExtra("info"));
		assertEquals(info.getServicename(), text(edit, R.id.et_servicename));
		assertEquals(info.getServicedate(), text(edit, R.id.tv_service_date));
		assertEquals(info.getServicehour() + "小时" + info.getServicemin() + "分钟", text(edit, R.id.tv_service_time));
		assertEquals("是", text(edit, R.id.tv_is_open));
		// The nanoTime suffix makes the text differ from any value saved by earlier runs, so the
		// later title check passes only if this save reached the server.
		String changed = "修改后的服务心得" + System.nanoTime();
		((EditText) edit.findViewById(R.id.et_servicename)).setText(changed);
		List<View> rows = MyServiceAddTest.rows(edit, R.id.ll_data);
		// Month is zero-based as in DatePicker: 2015, 6, 1 is stored as 2015-07-01, which the
		// reload check expects.
		MyServiceAddTest.pickDate(rows, 2015, 6, 1);
		MyServiceAddTest.pickOpen(edit, rows, false);
		// Row index 5 opens a picker; pickItems then chooses two of its entries.
		rows.get(5).performClick();
		MyServiceAddTest.pickItems(2);
		MyServiceAddTest.pickColumnAndCategory(rows, 1, 4, 0);
		MyServiceAddTest.pickTime(rows);
		MyServiceListTest.tapTitleRight(edit);
		// Submitting is asynchronous; the edit screen finishing marks the server's acceptance, and
		// the toast confirms it.
		StubServer.waitFor(() -> edit.isFinishing());
		assertEquals("信息已提交", ShadowToast.getTextOfLatestToast());
		// Hands the edit screen's result code to details through the intent that started the edit;
		// on that result the details screen finishes.
		shadowOf(details).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
		assertTrue(details.isFinishing());

		// the details screen's result reloads the list
		final MemberInfo old = DataManager.getInstance().getMemberInfo();
		// The details result makes the list reload, which puts a new member object into
		// DataManager; the wait compares references to detect it.
		shadowOf(list).receiveResult(toDetails, shadowOf(details).getResultCode(), null);
		StubServer.waitFor(() -> DataManager.getInstance().getMemberInfo() != old);
		ServiceInfo after = find(DataManager.getInstance().getMemberInfo().getService(), info.getId());
		// The adapter must hold a record equal, by equals, to the reloaded member's copy.
		assertEquals(after, find(((MyServiceAdapter) lv.getAdapter()).getData(), info.getId()));
		// The edited service text comes back as the record's title.
		assertEquals(changed, after.getTitle());
		assertEquals("2015-07-01", after.getServicedate());
		assertTrue(!after.getIsopen());
		// Reopening with the reloaded record shows the column, category, time and mood picked
		// above as the server stored them.
		MyServiceEditActivity saved = edit(after);
		assertEquals("扶贫帮困类 随手一捐 2小时1分钟 愤怒", text(saved, R.id.tv_column) + " " + text(saved, R.id.tv_category) + " "
				+ text(saved, R.id.tv_service_time) + " " + text(saved, R.id.tv_service_mood));
	}

	/**
	 * Native graphics mode so the picked photo is really decoded and encoded as a bitmap.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void newPictureIsUploadedAndDeletingItClearsItOnTheServer() throws Exception {
		ServiceInfo info = null;
		// Keeps the last non-public record of the fixed test member; each login fetches the
		// member's records from the server.
		for (ServiceInfo each : MyServiceListTest.login("wangjianguo", "888888").getService()) {
			if (!each.getIsopen()) {
				info = each;
			}
		}
		final MyServiceEditActivity edit = edit(info);
		MyServiceAddTest.pickPhoto(edit, R.id.plv, true);
		MyServiceListTest.tapTitleRight(edit);
		StubServer.waitFor(() -> edit.isFinishing());
		// A fresh login reads the server's copy, whose thumb name must now start with up.
		String picture = find(MyServiceListTest.login("wangjianguo", "888888").getService(), info.getId()).getThumb();
		assertTrue(picture.startsWith("up"));

		// the picture from the server shows with its delete button, which deletes it on the server
		MyServiceEditActivity again = edit(info);
		final View slot = again.findViewById(R.id.rl_container);
		assertEquals(View.VISIBLE, slot.getVisibility());
		View del = again.findViewById(R.id.ib_del);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除吗?", shadowOf(dialog).getMessage().toString());
		// In this dialog the negative button confirms the delete; the wait ends when the slot
		// hides after the server call.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StubServer.waitFor(() -> slot.getVisibility() == View.GONE);
		// Another login shows that the server now stores an empty thumb for the record.
		assertEquals("", find(MyServiceListTest.login("wangjianguo", "888888").getService(), info.getId()).getThumb());
	}

	@Test
	public void refreshReloadsAfterTheServerWasDown() throws Exception {
		ServiceInfo info = MyServiceListTest.login("wangjianguo", "888888").getService().get(0);
		final MyServiceEditActivity edit;
		try {
			// Stopping the server makes the screen's first load fail; finally restarts it even if
			// the build or wait throws.
			StubServer.stop();
			edit = Robolectric.buildActivity(MyServiceEditActivity.class, new Intent().putExtra("info", info)).setup().get();
			// A non-empty message marks that the failure has been handled.
			StubServer.waitFor(() -> text(edit, R.id.tv_msg).length() > 0);
		} finally {
			StubServer.start();
		}
		assertEquals(edit.getString(R.string.exception), text(edit, R.id.tv_msg));
		// After a failed load the right title button reads 刷新; after a successful reload it reads
		// 提交 again.
		assertEquals("刷新", MyServiceAddTest.titleRight(edit));
		MyServiceListTest.tapTitleRight(edit);
		StubServer.waitFor(() -> edit.findViewById(R.id.ll_data).getVisibility() == View.VISIBLE);
		assertEquals(info.getServicename(), text(edit, R.id.et_servicename));
		assertEquals("提交", MyServiceAddTest.titleRight(edit));
	}
}
