/*
 * Exercises the profile screen reached from the member row of my page, against the stub server,
 * with a fixed member freshly logged in by setUp. Dates are edited through a DatePickerDialog.
 * Text and sex go through CommonChangeInfoActivity, whose result the test hands back by hand. The
 * avatar comes from the camera or the gallery followed by a crop. The title's right button
 * submits, and the tests confirm what the server kept by reopening the profile or logging in
 * again. Another tab changes the password, and the last test covers the 刷新 path after a failed
 * load.
 */
package cn.gov.dalsaza.volunteer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import cn.gov.dalsaza.volunteer.activity.CommonChangeInfoActivity;
import cn.gov.dalsaza.volunteer.activity.MemberInfoActivity;
import cn.gov.dalsaza.volunteer.app.DataManager;
import cn.gov.dalsaza.volunteer.fragment.BenefitFragment;

/** 个人信息 from my page: profile edits, the avatar upload and the password change (member lifang). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * My-page fragment, opened and logged in by setUp; tests start the profile from it and log out
	 * through it.
	 */
	private BenefitFragment tab;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// Clears the stored member and the logout flag, so each test's login starts from a
		// logged-out state.
		DataManager.getInstance().setMemberInfo(null);
		DataManager.getInstance().setLogout(false);
		tab = LoginTest.openBenefitTab();
		LoginTest.login(tab, "lifang", "abc123");
	}

	/** Taps the member row of my page and opens the screen it starts, once its data has loaded. */
	private ActivityController<MemberInfoActivity> openProfile() throws Exception {
		// The member row starts the profile screen; it is built from that intent, and the wait for
		// the visible data container means its load has finished.
		tab.findViewById(R.id.rl_myself).performClick();
		Intent intent = shadowOf(tab.getActivity()).getNextStartedActivity();
		final ActivityController<MemberInfoActivity> controller = Robolectric.buildActivity(MemberInfoActivity.class, intent).setup();
		StubServer.waitFor(() -> controller.get().findViewById(R.id.ll_data).getVisibility() == View.VISIBLE);
		return controller;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the row holding that view; returns the editor it starts, as the app receives it. */
	private static Intent tapRow(Activity info, int id) {
		((View) info.findViewById(id).getParent()).performClick();
		// The row is the tapped view's parent; the returned intent is also used to deliver the
		// editor's result.
		return shadowOf(info).getNextStartedActivity();
	}

	/** Opens the editor with that intent, types the text (null: sex editor, taps 男) and taps 保存. */
	private static CommonChangeInfoActivity edit(Intent intent, String value) {
		// A null value taps the sex editor's 男 row instead of typing; either way the right title
		// button then saves.
		CommonChangeInfoActivity editor = Robolectric.buildActivity(CommonChangeInfoActivity.class, intent).setup().get();
		if (value == null) {
			editor.findViewById(R.id.rl_boy).performClick();
		} else {
			((EditText) editor.findViewById(R.id.et_content)).setText(value);
		}
		editor.getTitlebarView().getRightView().performClick();
		return editor;
	}

	private static void pickDate(int year, int month, int day) {
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the date callback and any posted view updates run before the
		// next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void profileEditsAreSubmittedAndKept() throws Exception {
		MemberInfoActivity info = openProfile().get();
		assertEquals("李芳", text(info, R.id.tv_nickname));
		assertEquals("女", text(info, R.id.tv_sex));
		// the 个性签名 row, which nothing loads or submits, is hidden
		assertEquals(View.GONE, ((ViewGroup) info.findViewById(R.id.ll_info_container)).getChildAt(2).getVisibility());
		assertEquals("第二小学", text(info, R.id.tv_workunit));
		// The submit button stays invisible until something has been edited.
		assertEquals(View.INVISIBLE, info.getTitlebarView().getRightView().getVisibility());

		tapRow(info, R.id.tv_birthday);
		// Month is zero-based: 1976, 0, 2 shows as 1976-01-02, and 2002, 6, 1 as 2002-07-01.
		pickDate(1976, 0, 2);
		tapRow(info, R.id.tv_attendpartydate);
		pickDate(2002, 6, 1);
		assertEquals("1976-01-02", text(info, R.id.tv_birthday));
		// the password tab and back: the edits can still be submitted
		info.findViewById(R.id.btn_02).performClick();
		info.findViewById(R.id.btn_01).performClick();
		assertEquals(View.VISIBLE, info.getTitlebarView().getRightView().getVisibility());

		// a look at the avatar sheet, closed again, must not swallow the next row edit
		((View) info.findViewById(R.id.iv_icon).getParent()).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();

		Intent intent = tapRow(info, R.id.tv_nickname);
		// An empty nickname is refused with a toast and the editor stays open; the same intent is
		// reused for the second attempt.
		CommonChangeInfoActivity editor = edit(intent, "");
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		editor = edit(intent, "李芳芳");
		// The editor's result code and intent carry the new value back to the profile screen.
		shadowOf(info).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals("李芳芳", text(info, R.id.tv_nickname));
		assertEquals(View.VISIBLE, info.getTitlebarView().getRightView().getVisibility());

		intent = tapRow(info, R.id.tv_sex);
		editor = edit(intent, null);
		shadowOf(info).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		assertEquals("男", text(info, R.id.tv_sex));

		info.getTitlebarView().getRightView().performClick();
		// The screen finishes once the server accepts the submit.
		StubServer.waitFor(() -> info.isFinishing());
		assertEquals("信息已提交", ShadowToast.getTextOfLatestToast());

		// A second profile screen loads from the server, so these checks show what was stored,
		// including the untouched work unit.
		MemberInfoActivity again = openProfile().get();
		assertEquals("李芳芳", text(again, R.id.tv_nickname));
		assertEquals("男", text(again, R.id.tv_sex));
		assertEquals("1976-01-02", text(again, R.id.tv_birthday));
		assertEquals("2002-07-01", text(again, R.id.tv_attendpartydate));
		assertEquals("第二小学", text(again, R.id.tv_workunit));
	}

	@Test
	public void photoAndGalleryAreCroppedIntoTheAvatarAndUploaded() throws Exception {
		// External storage is reported as mounted before the camera and crop paths run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<MemberInfoActivity> controller = openProfile();
		MemberInfoActivity info = controller.get();
		// Kept to show that the upload replaced the avatar name.
		String oldThumb = DataManager.getInstance().getMemberInfo().getThumb();

		// gallery: the picked picture goes to the crop
		((View) info.findViewById(R.id.iv_icon).getParent()).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_xiangce).performClick();
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked Uri must reach the crop unchanged as its data.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		// Cancelling the crop leaves the avatar unchanged before the camera path runs.
		shadowOf(info).receiveResult(crop, Activity.RESULT_CANCELED, null);

		// camera: the photo file goes to the crop, whose output becomes the avatar
		((View) info.findViewById(R.id.iv_icon).getParent()).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_paizhao).performClick();
		Intent camera = shadowOf(info).getNextStartedActivity();
		// The camera is given its target file in the output extra; the test writes a 40-pixel PNG
		// there, as the camera would.
		Uri output = camera.getParcelableExtra("output");
		File photo = new File(output.getPath());
		writeImage(photo, 40);
		// Pausing and resuming around each result delivers it the way the app gets it when
		// returning from another screen.
		controller.pause();
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		controller.resume();
		crop = shadowOf(info).getNextStartedActivity();
		assertEquals(output, crop.getData());
		// The crop reads from and writes to the same file as the camera.
		assertEquals(output, crop.getParcelableExtra("output"));
		// The crop overwrites the file with a 20-pixel image; the final byte comparison proves
		// this cropped version is the one uploaded.
		writeImage(photo, 20);
		controller.pause();
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);
		controller.resume();
		// With a new avatar pending, the right button reads 提交.
		assertEquals("提交", ((TextView) info.findViewById(R.id.tv_right)).getText().toString());

		info.getTitlebarView().getRightView().performClick();
		StubServer.waitFor(() -> info.isFinishing());
		assertEquals("信息已提交", ShadowToast.getTextOfLatestToast());

		// Logging out and in again reads the member from the server, so the thumb shows what the
		// server stored.
		tab.findViewById(R.id.btn_logout).performClick();
		LoginTest.login(tab, "lifang", "abc123");
		String thumb = DataManager.getInstance().getMemberInfo().getThumb();
		assertNotEquals(oldThumb, thumb);
		assertTrue(thumb, thumb.endsWith(".png"));
		// StubServer.start() yields the server's base URL here; the served file must match the
		// cropped file byte for byte.
		try (InputStream served = new URL(StubServer.start() + "/uploadfile/member/" + thumb).openStream()) {
			assertArrayEquals(Files.readAllBytes(photo.toPath()), served.readAllBytes());
		}
	}

	@Test
	public void passwordChangeRefusesBadInputAndNewPasswordLogsIn() throws Exception {
		// Whatever the outcome, finally stops and restarts the stub server after this test has
		// changed the password.
		try {
			final MemberInfoActivity info = openProfile().get();
			info.findViewById(R.id.btn_02).performClick();
			View submit = info.getTitlebarView().getRightView();
			// Each row holds the old, new and repeat passwords and the toast expected. A blank
			// field is reported in field order. The last row has a matching new pair but a wrong
			// old password.
			String[][] steps = {{"", "", "", "请输入原密码"}, {"abc123", "", "", "请输入新密码"},
					{"abc123", "lf-2015", "", "请输入重复密码"}, {"abc123", "lf-2015", "lf2016", "两次输入不一致"},
					{"abc999", "lf-2015", "lf-2015", "原密码错误"}};
			for (String[] step : steps) {
				((EditText) info.findViewById(R.id.tv_old_pwd)).setText(step[0]);
				((EditText) info.findViewById(R.id.tv_new_pwd)).setText(step[1]);
				((EditText) info.findViewById(R.id.tv_repeat_pwd)).setText(step[2]);
				// Counting toasts before the click lets the wait cover refusals shown at once as
				// well as one shown after a server reply.
				final int shown = ShadowToast.shownToastCount();
				submit.performClick();
				StubServer.waitFor(() -> ShadowToast.shownToastCount() > shown);
				assertEquals(step[3], ShadowToast.getTextOfLatestToast());
			}
			assertFalse(info.isFinishing());
			((EditText) info.findViewById(R.id.tv_old_pwd)).setText("abc123");
			submit.performClick();
			StubServer.waitFor(() -> info.isFinishing());
			assertEquals("密码已修改", ShadowToast.getTextOfLatestToast());

			tab.findViewById(R.id.btn_logout).performClick();
			LoginTest.login(tab, "lifang", "abc123");
			// After the change the old password is refused, and the new one brings up the member
			// view.
			assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
			LoginTest.login(tab, "lifang", "lf-2015");
			assertEquals(View.VISIBLE, tab.findViewById(R.id.myself_view).getVisibility());
		} finally {
			StubServer.stop();
			StubServer.start();
		}
	}

	@Test
	public void profileThatFailsToLoadOffersRefresh() throws Exception {
		ActivityController<MemberInfoActivity> controller;
		try {
			// Stopped before the profile opens, so its first load fails; finally restarts the
			// server even if a check throws.
			StubServer.stop();
			tab.findViewById(R.id.rl_myself).performClick();
			controller = Robolectric.buildActivity(MemberInfoActivity.class, shadowOf(tab.getActivity()).getNextStartedActivity()).setup();
			final MemberInfoActivity info = controller.get();
			StubServer.waitFor(() -> text(info, R.id.tv_msg).length() > 0);
			assertEquals(info.getString(R.string.exception), text(info, R.id.tv_msg));
		} finally {
			StubServer.start();
		}
		// Tapping 刷新 reloads from the restarted server, and the right button hides again once the
		// data shows.
		final MemberInfoActivity info = controller.get();
		assertEquals("刷新", text(info, R.id.tv_right));
		info.getTitlebarView().getRightView().performClick();
		StubServer.waitFor(() -> info.findViewById(R.id.ll_data).getVisibility() == View.VISIBLE);
		assertEquals("李芳", text(info, R.id.tv_nickname));
		assertEquals(View.INVISIBLE, info.getTitlebarView().getRightView().getVisibility());
	}

	/** What the camera or the crop screen writes into the file the app named. */
	private static void writeImage(File file, int size) throws Exception {
		// Creates the parent folders first; ImageIO then writes a blank RGB square of that side
		// length as PNG.
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", file);
	}
}
