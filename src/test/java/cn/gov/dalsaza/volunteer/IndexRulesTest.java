/*
 * Covers rules shared by the index-tab detail screens and by the network reply handler. Each
 * detail type is opened by setting its static array and position. Sharing must use the item title
 * as subject and a cut of the content, then a newline and the url. A single item disables both
 * previous and next. Recreated screens keep their date, and sharing does nothing once the statics
 * are cleared. EHResponseHandler must route each reply shape to success, error or failure, and a
 * stopped server must show the network error message.
 */
package cn.gov.dalsaza.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.gov.dalsaza.volunteer.activity.NewShareDetailsActivity;
import cn.gov.dalsaza.volunteer.activity.index.ConvenientlyDetailsActivity;
import cn.gov.dalsaza.volunteer.activity.index.NoticeBoardActivity;
import cn.gov.dalsaza.volunteer.activity.index.NoticeDetailsActivity;
import cn.gov.dalsaza.volunteer.activity.index.OtherDetailsActivity;
import cn.gov.dalsaza.volunteer.activity.index.ProjectBenefitDetailsActivity;
import cn.gov.dalsaza.volunteer.activity.index.ServiceShareDetailsActivity;
import cn.gov.dalsaza.volunteer.app.BaseActivity;
import cn.gov.dalsaza.volunteer.app.http.EHResponseHandler;
import cn.gov.dalsaza.volunteer.app.http.ResponseError;

/**
 * The rules under the index tab's screens: the share text cut, the previous/next bounds, the details
 * (the share tab's too) when turned or left without an item, the reply envelope.
 */
@RunWith(RobolectricTestRunner.class)
public class IndexRulesTest {

	/**
	 * The five detail screens that share the same static fields and view ids; the share tab's
	 * details are added only in the second test.
	 */
	private static final Class<?>[] DETAILS = {NoticeDetailsActivity.class, ProjectBenefitDetailsActivity.class,
			ConvenientlyDetailsActivity.class, OtherDetailsActivity.class, ServiceShareDetailsActivity.class};

	@Before
	public void setUp() {
		StubServer.start();
	}

	@Test
	public void detailsShareTextIsCutAt20Or30CharactersAndOneItemDisablesBothButtons() throws Exception {
		// 40 digits, so each content is a prefix and its cut length can be read from the shared
		// text.
		String digits = "0123456789012345678901234567890123456789";
		// Paired by index: contents of 20, 21 and 32 characters share 20, and one of 33 shares 30.
		int[] lengths = {20, 21, 32, 33};
		int[] shared = {20, 20, 20, 30};
		JSONArray items = new JSONArray();
		for (int length : lengths) {
			items.put(new JSONObject().put("title", "t" + length).put("content", digits.substring(0, length)).put("url", "u"));
		}
		for (Class<?> type : DETAILS) {
			BaseActivity details = open(type, items);
			// Items are walked in order with next, so the j-th share reads item j; the title bar's
			// right view is the share button.
			for (int j = 0; j < lengths.length; j++) {
				details.getTitlebarView().getRightView().performClick();
				Intent send = IndexTabTest.sent(details);
				assertEquals("t" + lengths[j], send.getStringExtra(Intent.EXTRA_SUBJECT));
				assertEquals(digits.substring(0, shared[j]) + "\nu", send.getStringExtra(Intent.EXTRA_TEXT));
				details.findViewById(R.id.btn_next).performClick();
			}

			// With one item at position 0 there is no previous and no next.
			details = open(type, new JSONArray().put(items.get(0)));
			assertEquals("t20", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
			assertFalse(details.findViewById(R.id.btn_pre).isEnabled());
			assertFalse(details.findViewById(R.id.btn_next).isEnabled());
		}
	}

	/**
	 * Sets the type's own public static list and position by reflection, then builds the activity
	 * and brings it up with setup.
	 */
	private static BaseActivity open(Class<?> type, JSONArray items) throws Exception {
		type.getField("array").set(null, items);
		type.getField("position").set(null, 0);
		@SuppressWarnings("unchecked")
		Class<BaseActivity> activity = (Class<BaseActivity>) type;
		return Robolectric.buildActivity(activity).setup().get();
	}

	@Test
	public void turnedDetailsKeepTheirItemAndShareNeedsOne() throws Exception {
		// Both date keys carry the same value, so every type can show it in tv_date whichever key
		// it reads.
		JSONArray items = new JSONArray().put(new JSONObject().put("updatetime", "2026-05-01").put("sharetime", "2026-05-01"));
		List<Class<?>> types = new ArrayList<Class<?>>(Arrays.asList(DETAILS));
		types.add(NewShareDetailsActivity.class);
		for (Class<?> type : types) {
			open(type, items);
			@SuppressWarnings("unchecked")
			ActivityController<BaseActivity> controller = Robolectric.buildActivity((Class<BaseActivity>) type).setup();
			// recreate runs the save-and-restore path; the date surviving shows the item was
			// carried across.
			controller.recreate();
			BaseActivity details = controller.get();
			assertEquals(type.getName(), "2026-05-01", ((TextView) details.findViewById(R.id.tv_date)).getText().toString());

			// the process was started again: the list and its item are gone
			type.getField("array").set(null, null);
			type.getField("obj").set(null, null);
			// With array and obj cleared, the share click must start nothing.
			details.getTitlebarView().getRightView().performClick();
			assertNull(shadowOf(details).getNextStartedActivity());
			// Destroyed before the next type is opened.
			controller.destroy();
		}
	}

	@Test
	public void replyEnvelopeReachesSuccessErrorOrFailure() {
		final List<String> calls = new ArrayList<String>();
		// Records each callback in calls; the overrides call super so the base handler's toasts
		// still appear.
		EHResponseHandler handler = new EHResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, Object bean, JSONArray array, JSONObject object) {
				calls.add(array != null ? "array " + array.length() : "object " + object);
			}

			@Override
			public void onError(int statusCode, Header[] headers, ResponseError error) {
				super.onError(statusCode, headers, error);
				calls.add("error " + error.getMessage());
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				calls.add("failure");
			}
		};
		// retcode "0" goes to onError with the reply's message, and that message is toasted.
		handler.onSuccess(200, null, "{\"retcode\":\"0\",\"message\":\"原密码错误\"}");
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		// "-401" reaches none of the three overrides, so calls gets no entry for it.
		handler.onSuccess(200, null, "{\"retcode\":\"-401\",\"message\":\"会话失效\"}");
		// retcode "1" with an array under data reaches onSuccess with array set, recorded as
		// "array 2".
		handler.onSuccess(200, null, "{\"retcode\":\"1\",\"data\":[{},{}]}");
		// The doubled comma still parses here, and the object prints back as {"a":1,"b":2}.
		handler.onSuccess(200, null, "{\"retcode\":\"1\",\"data\":{\"a\":1,,\"b\":2}}");
		// retcode "1" without data ends in onFailure and the network-error toast.
		handler.onSuccess(200, null, "{\"retcode\":\"1\"}");
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		// A body that isn't JSON also ends in onFailure.
		handler.onSuccess(200, null, "<html>");
		assertEquals("[error 原密码错误, array 2, object {\"a\":1,\"b\":2}, failure, failure]", calls.toString());
	}

	@Test
	public void columnWithServerDownShowsNetworkError() throws Exception {
		// Stopped so the list's request fails; the finally block restarts it for later tests.
		StubServer.stop();
		try {
			final BaseActivity list = Robolectric.buildActivity(NoticeBoardActivity.class).setup().get();
			// Waits until the progress bar pb is no longer visible.
			StubServer.waitFor(() -> list.findViewById(R.id.pb).getVisibility() != View.VISIBLE);
			assertEquals("网络异常，请稍后重试", ((TextView) list.findViewById(R.id.tv_msg)).getText().toString());
			assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
			// On failure the data area is INVISIBLE, not GONE.
			assertEquals(View.INVISIBLE, list.findViewById(R.id.ll_data).getVisibility());
		} finally {
			StubServer.start();
		}
	}
}
