/*
 * Drives the index tab of a freshly built HomeActivity under Robolectric against the stub server
 * that setUp starts. It checks the slide pager, the proposal screen and the five article columns.
 * Loads are asynchronous, so each check first waits with StubServer.waitFor. Screens opened from
 * the tab are followed with next, which rebuilds the activity from the last Intent its parent
 * started. Share actions are read back through sent, and row and text let a details screen be
 * compared with the list row it came from.
 */
package cn.gov.dalsaza.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.gov.dalsaza.volunteer.activity.HomeActivity;
import cn.gov.dalsaza.volunteer.activity.SlideDetailsActivity;
import cn.gov.dalsaza.volunteer.app.BaseActivity;
import cn.gov.dalsaza.volunteer.app.DataManager;
import cn.gov.dalsaza.volunteer.fragment.IndexFragment;
import cn.gov.dalsaza.volunteer.view.PagerMarkerView;

/** The index tab: its slides, the proposal (menu 0) and the five article columns (menu 1 to 5). */
@RunWith(RobolectricTestRunner.class)
public class IndexTabTest {

	/**
	 * Both are rebuilt before each test; openMenu clicks through index and reads the started
	 * activity back from home.
	 */
	private HomeActivity home;
	private IndexFragment index;

	@Before
	public void setUp() {
		StubServer.start();
		// DataManager is reached through getInstance and outlives a single test, so this flag is
		// reset here and state from an earlier test does not carry over.
		DataManager.getInstance().setCysZan(false);
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Fragment index 0 is the index tab that holds the slides and the menu.
		index = (IndexFragment) home.getFragmentByIndex(0);
	}

	@Test
	public void slidesPageWithDotsAndCaptionAndOpenDetails() throws Exception {
		final ViewPager pager = (ViewPager) index.findViewById(R.id.view_pager);
		// The adapter is only set once the slide request has answered, so reading its count
		// earlier would throw.
		StubServer.waitFor(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		PagerMarkerView dots = (PagerMarkerView) index.findViewById(R.id.pmv);
		assertEquals("o--", drawnDots(dots));
		assertEquals("党员志愿者服务月启动仪式", ((TextView) index.findViewById(R.id.tv_msg)).getText().toString());

		pager.setCurrentItem(1, true);
		// An always-true condition is used here only to let the smooth scroll to page 1 settle
		// before the dots and caption are read again.
		StubServer.waitFor(() -> true);
		assertEquals("-o-", drawnDots(dots));
		assertEquals("“闪扫闪宣”清洁家园行动", ((TextView) index.findViewById(R.id.tv_msg)).getText().toString());

		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP at the same point, 50 ms apart, make a tap rather than a swipe, and the
		// tap opens the current slide's details.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		SlideDetailsActivity details = (SlideDetailsActivity) next(home);
		assertEquals("“闪扫闪宣”清洁家园行动", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
		final ImageView iv = (ImageView) details.findViewById(R.id.iv);
		// The details image loads after the screen opens; the 320 below is the width of the bitmap
		// served for this slide.
		StubServer.waitFor(() -> iv.getDrawable() instanceof BitmapDrawable);
		assertEquals(320, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
	}

	/** The slide dots as drawn: o for the focused one, - for the others. */
	private static String drawnDots(final View dots) {
		final int focus = dots.getResources().getColor(R.color.page_marker_checked);
		final StringBuilder drawn = new StringBuilder();
		// The view is given a 300x30 frame first, so that draw has bounds to place its circles in.
		dots.layout(0, 0, 300, 30);
		// The overridden drawCircle does not call super, so nothing is painted; each circle only
		// appends a mark in draw order, and position i of the string is dot i (page 1 of 3 gives
		// "-o-").
		dots.draw(new Canvas(Bitmap.createBitmap(300, 30, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				drawn.append(paint.getColor() == focus ? "o" : "-");
			}
		});
		return drawn.toString();
	}

	@Test
	public void proposalLoadsLikesOnceAndShares() throws Exception {
		BaseActivity proposal = openMenu(0);
		final TextView count = (TextView) proposal.findViewById(R.id.tv_count);
		// The count view stays empty until the like total arrives, so a non-empty text marks the
		// end of the load.
		StubServer.waitFor(() -> count.length() > 0);
		final int likes = Integer.parseInt(count.getText().toString());
		String content = ((TextView) proposal.findViewById(R.id.tv_content)).getText().toString();
		assertTrue(content.startsWith("全体党员同志们："));

		// The first tap must raise the total by exactly one; the second tap must be refused with a
		// toast and no request.
		proposal.findViewById(R.id.btn_zan).performClick();
		StubServer.waitFor(() -> count.getText().toString().equals("" + (likes + 1)));
		proposal.findViewById(R.id.btn_zan).performClick();
		assertEquals("你已经赞过了", ShadowToast.getTextOfLatestToast());

		proposal.getTitlebarView().getRightView().performClick();
		Intent send = sent(proposal);
		assertEquals("殷行党员社区公益行倡议书", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text is the first 30 characters of the content, a newline, then the server
		// base URL that StubServer.start() returns followed by the page path.
		assertEquals(content.substring(0, 30) + "\n" + StubServer.start() + "/show.php?id=1", send.getStringExtra(Intent.EXTRA_TEXT));

		// Reopening reloads the total from the server, so seeing likes + 1 here shows that the
		// like was stored there and not only drawn on screen.
		final TextView again = (TextView) openMenu(0).findViewById(R.id.tv_count);
		StubServer.waitFor(() -> again.length() > 0);
		assertEquals("" + (likes + 1), again.getText().toString());
	}

	@Test
	public void columnsListArticlesAndPageThroughDetails() throws Exception {
		// These are the expected first titles of menus 1 to 5; null marks the column that has no
		// articles, which must show the empty message and keep its data area invisible.
		String[] first = {"关于开展五月党员志愿服务活动的通知", "“大手牵小手”爱心教学招募志愿者", "召集：为独居老人上门维修家电", null,
				"王建国：退休不褪色，服务在身边"};
		for (int i = 1; i <= 5; i++) {
			BaseActivity list = openMenu(i);
			waitLoaded(list);
			ListView lv = (ListView) list.findViewById(R.id.lv);
			String msg = ((TextView) list.findViewById(R.id.tv_msg)).getText().toString();
			if (first[i - 1] == null) {
				assertEquals("暂没有其它公益信息", msg);
				assertEquals(View.INVISIBLE, list.findViewById(R.id.ll_data).getVisibility());
				continue;
			}
			assertEquals("", msg);
			int n = lv.getAdapter().getCount();
			// At least two rows are needed because the walk below opens row 1 and ends on row n -
			// 2.
			assertTrue(n >= 2);
			assertEquals(first[i - 1], text(row(lv, 0), R.id.tv_title));

			// The title bar's right view reloads the list: the progress bar shows at once, and the
			// same number of rows comes back.
			list.getTitlebarView().getRightView().performClick();
			assertEquals(View.VISIBLE, list.findViewById(R.id.pb).getVisibility());
			waitLoaded(list);
			assertEquals(View.VISIBLE, list.findViewById(R.id.ll_data).getVisibility());
			assertEquals(n, lv.getAdapter().getCount());

			lv.performItemClick(row(lv, 1), 1, 1);
			BaseActivity details = next(list);
			assertEquals(text(row(lv, 1), R.id.tv_title), text(details, R.id.tv_title));
			View pre = details.findViewById(R.id.btn_pre);
			View next = details.findViewById(R.id.btn_next);
			// Opened on row 1, one tap on pre lands on row 0, so the loop can walk every article
			// from the first.
			pre.performClick();
			// Each step checks title, date and WebView content against row j. For n = 3: j = 0 has
			// pre off and next on, j = 1 has both on, and j = 2 has pre on and next off, with no
			// tap on next after it.
			for (int j = 0; j < n; j++) {
				View row = row(lv, j);
				assertEquals(text(row, R.id.tv_title), text(details, R.id.tv_title));
				assertEquals(text(row, R.id.tv_date), text(details, R.id.tv_date));
				assertTrue(text(row, R.id.tv_date).startsWith("2015-"));
				assertEquals(((JSONObject) lv.getAdapter().getItem(j)).optString("content"),
						shadowOf((WebView) details.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
				assertEquals(j > 0, pre.isEnabled());
				assertEquals(j < n - 1, next.isEnabled());
				if (j < n - 1) {
					next.performClick();
				}
			}
			// From the last article, pre goes back to row n - 2, and that article's title is then
			// what the share carries as its subject.
			pre.performClick();
			assertEquals(text(row(lv, n - 2), R.id.tv_title), text(details, R.id.tv_title));
			details.getTitlebarView().getRightView().performClick();
			assertEquals(text(row(lv, n - 2), R.id.tv_title), sent(details).getStringExtra(Intent.EXTRA_SUBJECT));
		}
	}

	private BaseActivity openMenu(int i) throws Exception {
		// The menu container holds rows of three entries, so i / 3 picks the row and i % 3 the
		// entry within it; for example, i = 4 is row 1, entry 1.
		ViewGroup menu = (ViewGroup) index.findViewById(R.id.ll_menu_container);
		((ViewGroup) menu.getChildAt(i / 3)).getChildAt(i % 3).performClick();
		return next(home);
	}

	/** Builds the activity that the given one started last, with its Intent. */
	@SuppressWarnings("unchecked")
	private static BaseActivity next(Activity from) throws Exception {
		// Robolectric's getNextStartedActivity removes the Intent it returns, so each call sees
		// the next started activity, not the same one again.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity((Class<BaseActivity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	private static void waitLoaded(final Activity list) throws Exception {
		// The progress bar being hidden is taken as the end of the list load.
		StubServer.waitFor(() -> list.findViewById(R.id.pb).getVisibility() != View.VISIBLE);
	}

	private static View row(ListView lv, int position) {
		// A fresh row view is built from the adapter with no recycled view, so this does not
		// depend on which rows the ListView has laid out.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String text(Object parent, int id) {
		// Accepts either an Activity or a View as the parent, so list rows and details screens are
		// read the same way.
		View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** The ACTION_SEND that the system share sheet the activity opened carries. */
	static Intent sent(Activity activity) {
		// The share action wraps its ACTION_SEND in a chooser; both assertions fail the test if
		// either layer is missing.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send;
	}
}
