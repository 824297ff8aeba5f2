/*
 * Covers adding a service record on MyServiceActivity's second tab. Each field of the form is
 * filled through its own dialog or result activity, a photo is attached, and 提交 is checked both
 * when it succeeds and when each required field is missing. The static helpers reach the form by
 * row position, as collected by rows: 0 column, 1 category, 2 date, 3 time, 4 public or not, 5
 * mood. Success is confirmed by refreshing a new list screen and finding the record by its unique
 * title. The last test checks that names returned by SelectCatidDialog and SelectTypeidDialog
 * match their getLabel lookups.
 */
package cn.gov.dalsaza.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.gov.dalsaza.volunteer.activity.CommonChangeInfoActivity;
import cn.gov.dalsaza.volunteer.activity.benefit.MyServiceActivity;
import cn.gov.dalsaza.volunteer.adapter.MyServiceAdapter;
import cn.gov.dalsaza.volunteer.app.DataManager;
import cn.gov.dalsaza.volunteer.bean.MemberInfo;
import cn.gov.dalsaza.volunteer.bean.ServiceInfo;
import cn.gov.dalsaza.volunteer.view.selectcattype.SelectCatidDialog;
import cn.gov.dalsaza.volunteer.view.selectcattype.SelectTypeidDialog;

/** 我的服务, tab 2: a new record through every picker, the photo, 提交 and its checks. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceAddTest {

	@Before
	public void setUp() {
		StubServer.start();
	}

	/** The form's rows (the RelativeLayout children of the container), in the order the screen numbers them. */
	static List<View> rows(Activity activity, int container) {
		ViewGroup group = (ViewGroup) activity.findViewById(container);
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++) {
			// Only RelativeLayout children are counted, so other children of the container do not
			// shift the row indices the helpers rely on.
			if (group.getChildAt(i) instanceof RelativeLayout) {
				rows.add(group.getChildAt(i));
			}
		}
		return rows;
	}

	static void pickItems(int... which) {
		for (int w : which) {
			// Each click goes to the latest dialog, so when an item opens a second list, the next
			// index applies to that list; pickItems(0, 2) picks list 0 and then its item 2.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(w);
		}
	}

	static void pickColumnAndCategory(List<View> rows, int list, int column, int category) {
		rows.get(0).performClick();
		// The column is chosen in two levels, a list and then a column within it; the category
		// takes a single pick.
		pickItems(list, column);
		rows.get(1).performClick();
		pickItems(category);
	}

	static void pickDate(List<View> rows, int year, int month, int day) {
		rows.get(2).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so month 5 reads back as 06 on screen.
		dialog.updateDate(year, month, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the posted date callback, so the label is filled before the
		// helper returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The time picker: the hour wheel's + tapped twice, the minutes' once, then 确定 (its BUTTON_NEGATIVE). */
	static void pickTime(List<View> rows) {
		rows.get(3).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The framework's NumberPicker names its + button "increment"; the id is looked up in the
		// android package and then found inside each picker.
		int plus = Resources.getSystem().getIdentifier("increment", "id", "android");
		View hour = dialog.findViewById(R.id.np_hour).findViewById(plus);
		hour.performClick();
		hour.performClick();
		dialog.findViewById(R.id.np_mins).findViewById(plus).performClick();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets the confirm handler update the time label.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 是否公开 opens CommonChangeInfoActivity; the choice comes back as its result. */
	static void pickOpen(Activity activity, List<View> rows, boolean yes) {
		rows.get(4).performClick();
		// The Intent started for a result is rebuilt into a real CommonChangeInfoActivity, so its
		// own screen makes the choice; yes taps rl_boy and no taps rl_girl, as those ids stand.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		CommonChangeInfoActivity choose = Robolectric.buildActivity(CommonChangeInfoActivity.class, intent).setup().get();
		choose.findViewById(yes ? R.id.rl_boy : R.id.rl_girl).performClick();
		MyServiceListTest.tapTitleRight(choose);
		// receiveResult delivers the chosen activity's result code and data back to the form, as
		// onActivityResult would.
		shadowOf(activity).receiveResult(intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
	}

	/** 添加照片: 拍照 returns the camera's thumbnail; 从相册 returns the picked image, then the crop writes its output file. */
	static void pickPhoto(Activity activity, int plv, boolean camera) throws Exception {
		// Storage is reported as mounted before the add-photo button is used, because this flow
		// expects mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity.findViewById(plv).findViewById(R.id.btn_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(camera ? R.id.btn_paizhao : R.id.btn_xiangce).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xffcc3333);
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
			// The camera answer carries the bitmap in the "data" extra, which is how
			// ACTION_IMAGE_CAPTURE returns its thumbnail.
			shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
			return;
		}
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery answers with a content Uri; the activity then starts a crop, and the test
		// writes a PNG to the crop's "output" Uri and returns RESULT_OK with no data.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		try (FileOutputStream stream = new FileOutputStream(((Uri) crop.getParcelableExtra("output")).getPath())) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
	}

	static String titleRight(Activity activity) {
		return ((TextView) ((cn.gov.dalsaza.volunteer.app.BaseActivity) activity).getTitlebarView().findViewById(R.id.tv_right)).getText().toString();
	}

	@Test
	public void addRecordWithPhotoThenRefreshShowsIt() throws Exception {
		MyServiceActivity activity = MyServiceListTest.open();
		// btn_02 switches to the add tab, and the title bar's right text then reads 提交.
		activity.findViewById(R.id.btn_02).performClick();
		assertEquals("提交", titleRight(activity));
		List<View> rows = rows(activity, R.id.ll_my_record);
		// The nanoTime suffix makes the title unique, so the refreshed list finds this record and
		// not one left on the server by an earlier run.
		String name = "为楼组老人代购药品" + System.nanoTime();
		((EditText) activity.findViewById(R.id.et_servicename)).setText(name);
		pickColumnAndCategory(rows, 0, 2, 2);
		assertEquals("便民服务类", MyServiceEditTest.text(activity, R.id.tv_column));
		assertEquals("健康义诊", MyServiceEditTest.text(activity, R.id.tv_category));
		pickDate(rows, 2015, 5, 6);
		assertEquals("2015-06-06", MyServiceEditTest.text(activity, R.id.tv_service_date));
		// pickTime taps the hour + twice and the minute + once, so the time reads 2 hours and 1
		// minute.
		pickTime(rows);
		assertEquals("2小时1分钟", MyServiceEditTest.text(activity, R.id.tv_service_time));
		pickOpen(activity, rows, true);
		assertEquals("是", MyServiceEditTest.text(activity, R.id.tv_is_open));
		((CheckBox) activity.findViewById(R.id.cb)).setChecked(true);
		rows.get(5).performClick();
		pickItems(0);
		assertEquals("开心", MyServiceEditTest.text(activity, R.id.tv_service_mood));

		// a camera photo is shown, then deleted; the gallery photo (cropped) is the one kept
		View slot = activity.findViewById(R.id.rl_container);
		pickPhoto(activity, R.id.plv, true);
		assertEquals(View.VISIBLE, slot.getVisibility());
		// The delete is confirmed with BUTTON_NEGATIVE, and the slot hides asynchronously, so the
		// test waits for GONE.
		activity.findViewById(R.id.ib_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		StubServer.waitFor(() -> slot.getVisibility() == View.GONE);
		pickPhoto(activity, R.id.plv, false);
		assertEquals(View.VISIBLE, slot.getVisibility());
		assertTrue(((ImageView) activity.findViewById(R.id.iv_img)).getDrawable() instanceof BitmapDrawable);

		MyServiceListTest.tapTitleRight(activity);
		// A successful submit finishes the screen with RESULT_OK and a toast.
		StubServer.waitFor(() -> activity.isFinishing());
		assertEquals("信息已提交", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

		MyServiceActivity again = Robolectric.buildActivity(MyServiceActivity.class).setup().get();
		ListView lv = (ListView) again.findViewById(R.id.lv);
		// The refresh replaces the stored MemberInfo object, so a change of identity marks its
		// end.
		final MemberInfo old = DataManager.getInstance().getMemberInfo();
		MyServiceListTest.tapTitleRight(again);
		StubServer.waitFor(() -> DataManager.getInstance().getMemberInfo() != old);
		ServiceInfo added = null;
		for (ServiceInfo info : ((MyServiceAdapter) lv.getAdapter()).getData()) {
			if (name.equals(info.getTitle())) {
				added = info;
			}
		}
		assertEquals("2015-06-06", added.getServicedate());
		assertTrue(added.getIsopen());
		assertEquals(2, added.getServicehour());
		assertEquals(1, added.getServicemin());
		// The thumb path is set, which shows that the photo was stored with the record.
		assertTrue(added.getThumb().startsWith("up"));
	}

	static String submit(Activity activity) {
		// The toast record is reset first, so a submit that shows no toast returns null instead of
		// an older message.
		ShadowToast.reset();
		MyServiceListTest.tapTitleRight(activity);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void submitRefusesEachMissingFieldInOrder() throws Exception {
		MyServiceActivity activity = MyServiceListTest.open();
		activity.findViewById(R.id.btn_02).performClick();
		List<View> rows = rows(activity, R.id.ll_my_record);
		TextView category = (TextView) activity.findViewById(R.id.tv_category);
		// The checks run in a fixed order, and each message only shows once every earlier check
		// passes.
		assertEquals("请输入服务内容", submit(activity));
		((EditText) activity.findViewById(R.id.et_servicename)).setText("帮邻居修自行车");
		assertEquals("请选择栏目", submit(activity));
		rows.get(1).performClick();
		assertEquals("请先选择栏目", ShadowToast.getTextOfLatestToast());

		// 其它公益 fixes the category: its row opens nothing and the category check passes
		rows.get(0).performClick();
		// List 2 holds a single column, and that column fills both the column and the category
		// labels.
		pickItems(2);
		assertEquals("其它公益", category.getText().toString());
		assertEquals("其它公益", ((TextView) activity.findViewById(R.id.tv_column)).getText().toString());
		android.app.Dialog latest = ShadowDialog.getLatestDialog();
		rows.get(1).performClick();
		// The same dialog is still the latest, which shows that the category row opened nothing.
		assertTrue(latest == ShadowDialog.getLatestDialog());
		assertEquals("请输入服务日期", submit(activity));

		// another column clears the category again
		rows.get(0).performClick();
		// List 1, item 0 is a column with its own categories, so the category label is cleared.
		pickItems(1, 0);
		assertEquals("", category.getText().toString());
		assertEquals("请选择类别", submit(activity));
		rows.get(1).performClick();
		pickItems(6);
		assertEquals("文明养狗", category.getText().toString());
		assertEquals("请输入服务日期", submit(activity));
		pickDate(rows, 2015, 4, 20);
		assertEquals("请输入服务时间", submit(activity));
		pickTime(rows);
		// The mood is asked for before the public choice and the agreement, and it is asked for
		// again once both are set, so the order of checks differs from the row order.
		assertEquals("请选择服务心情", submit(activity));
		pickOpen(activity, rows, true);
		assertEquals("请同意协议", submit(activity));
		((CheckBox) activity.findViewById(R.id.cb)).setChecked(true);
		assertEquals("请选择服务心情", submit(activity));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void pickerChoicesReadBackThroughGetLabel() {
		// A plain Activity is enough as the context for both picker dialogs.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final Object[] chosen = new Object[2];
		SelectCatidDialog columns = new SelectCatidDialog(activity);
		columns.setOnChoseListener((name, catid) -> {
			chosen[0] = name;
			chosen[1] = catid;
		});
		SelectTypeidDialog.OnChoseListener onType = (name, typeid) -> {
			chosen[0] = name;
			chosen[1] = typeid;
		};
		// These are the item counts of the three column lists. The third list's single item is
		// chosen by the list click itself, which is why no second pick follows it.
		int[] sizes = {5, 6, 1};
		for (int list = 0; list < 3; list++) {
			for (int item = 0; item < sizes[list]; item++) {
				columns.show();
				pickItems(list);
				if (list < 2) {
					pickItems(item);
				}
				int catid = (Integer) chosen[1];
				assertEquals(chosen[0], SelectCatidDialog.getLabel(catid));
				SelectTypeidDialog types = new SelectTypeidDialog(activity, catid);
				types.setOnChoseListener(onType);
				// catid 14 opens no category list, so the loop is skipped. Otherwise n starts at 1
				// so the dialog opens once, and is then set to the real item count, so every
				// category gets picked.
				for (int type = 0, n = catid == 14 ? 0 : 1; type < n; type++) {
					types.show();
					n = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length;
					pickItems(type);
					assertEquals(chosen[0], SelectTypeidDialog.getLabel(catid, (Integer) chosen[1]));
					// The same typeid under a different catid must give an empty label, so
					// category names depend on the catid as well as the typeid.
					assertEquals("", SelectTypeidDialog.getLabel(catid == 15 ? 16 : 15, (Integer) chosen[1]));
				}
			}
		}
		// These catids give an empty label instead of failing.
		assertEquals("", SelectCatidDialog.getLabel(13));
		assertEquals("", SelectCatidDialog.getLabel(26));
	}
}
