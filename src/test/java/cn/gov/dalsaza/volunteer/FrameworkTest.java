/*
 * Checks the base activity machinery the app's screens share. The title bar must sit above the
 * content in a vertical or a relative layout. Flag-driven modes must show, hide or remove
 * registered views and the loading dialog. The app-wide EventEmitter must follow its delivery and
 * removal rules.
 */
package cn.gov.dalsaza.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gov.dalsaza.volunteer.activity.benefit.FeedbackActivity;
import cn.gov.dalsaza.volunteer.activity.index.ProjectBenefitDetailsActivity;
import cn.gov.dalsaza.volunteer.app.IApplication;

import com.dratania.ofa.activity.BocopActivity;
import com.dratania.ofa.activity.TitleHelper;
import com.dratania.ofa.utils.EventEmitter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

	@Test
	public void detailScreenHasItsTitleBarAboveAndSwitchesModes() throws Exception {
		// The detail screen reads its list and start index from static fields, so both are set
		// before the activity is built.
		ProjectBenefitDetailsActivity.array = new JSONArray()
				.put(new JSONObject().put("title", "敬老院探访").put("updatetime", "2024-03-01").put("content", "<p>探访</p>"))
				.put(new JSONObject().put("title", "社区清洁").put("updatetime", "2024-03-08").put("content", "<p>清洁</p>"));
		ProjectBenefitDetailsActivity.position = 0;
		ProjectBenefitDetailsActivity detail = Robolectric.buildActivity(ProjectBenefitDetailsActivity.class).setup().get();

		View bar = detail.getTitlebarView();
		assertEquals("项目化公益", detail.getTitlebarView().getTitleTextView().getText().toString());
		// The bar is the first child of a vertical LinearLayout, and the second child holds the
		// screen's own layout, which contains ll_data.
		LinearLayout root = (LinearLayout) bar.getParent();
		assertEquals(LinearLayout.VERTICAL, root.getOrientation());
		assertSame(bar, root.getChildAt(0));
		assertSame(detail.findViewById(R.id.ll_data).getParent(), root.getChildAt(1));

		View data = detail.findViewById(R.id.ll_data);
		View fail = detail.findViewById(R.id.rl_fail);
		View loading = detail.findViewById(R.id.rl_loading);
		// With this flag the data view is gone and the fail view is shown.
		detail.changeModeByFlag(0x80000003);
		assertEquals(View.GONE, data.getVisibility());
		assertEquals(View.VISIBLE, fail.getVisibility());
		// Next brings the data back, hides the fail and loading views, shows the second title, and
		// leaves the current flag at 0x80000002.
		detail.findViewById(R.id.btn_next).performClick();
		assertEquals(View.VISIBLE, data.getVisibility());
		assertEquals(View.GONE, fail.getVisibility());
		assertEquals(View.GONE, loading.getVisibility());
		assertEquals("社区清洁", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(0x80000002, detail.getCurrentFlag());
	}

	@Test
	public void modesShowTheirViewsAndLoadingShowsTheDialog() {
		// a, b and c are detached views used only to watch visibility.
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		View a = new View(activity);
		View b = new View(activity);
		View c = new View(activity);
		// push calls chain: a is visible in mode 1 and gone in mode 2, b is invisible in mode 1,
		// and c is visible in mode 2.
		activity.pushVisibleView(1, a).pushInvisibleView(1, b).pushGoneView(2, a).pushVisibleView(2, c);

		// This flag shows the loading dialog and sets the registered views a and c to GONE.
		activity.changeModeByFlag(0x80000001);
		assertTrue(activity.getLoadingDialog().isShowing());
		assertEquals(View.GONE, a.getVisibility());
		assertEquals(View.GONE, c.getVisibility());

		// Mode 1 closes the dialog and applies its own settings; c, registered only for mode 2, is
		// GONE.
		activity.changeModeByFlag(1);
		assertFalse(activity.getLoadingDialog().isShowing());
		assertEquals(View.VISIBLE, a.getVisibility());
		assertEquals(View.INVISIBLE, b.getVisibility());
		assertEquals(View.GONE, c.getVisibility());

		// With an extra argument, mode 2 still applies: b, registered only for mode 1, is now
		// GONE, and the flag reads back as 2.
		activity.changeModeByFlag(2, "extra");
		assertEquals(View.GONE, a.getVisibility());
		assertEquals(View.GONE, b.getVisibility());
		assertEquals(View.VISIBLE, c.getVisibility());
		assertEquals(2, activity.getCurrentFlag());
	}

	@Test
	public void relativeTitleLayoutPutsTheContentBelowTheBar() {
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		View content = new View(activity);
		View bar = new View(activity);
		// addTitleBar wraps content and bar using the relative-layout flag, and setContentView
		// puts the result in the window.
		activity.setContentView(new TitleHelper(activity).addTitleBar(content, bar, BocopActivity.FLAG_TITLE_RELATIVELAYOUT));
		// The bar's height is fixed at 50 px so the expected offsets are exact.
		bar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
		View root = (View) bar.getParent();
		// Measured and laid out by hand at 480x800 so positions can be read without a real window.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		assertTrue(root instanceof RelativeLayout);
		assertEquals(0, bar.getTop());
		// 800 - 50 = 750, so the content sits directly below the bar and fills the rest of the
		// height.
		assertEquals(50, content.getTop());
		assertEquals(750, content.getHeight());
		// The bar is given the id Integer.MAX_VALUE.
		assertSame(bar, activity.findViewById(Integer.MAX_VALUE));
	}

	@Test
	public void eventEmitterStopsAtTheFirstTakerAndForgetsOnRequest() {
		// This is the emitter the application holds, so the removeAllListeners call below also
		// clears it for other code in this process.
		EventEmitter emitter = IApplication.getInstance().getEventEmitter();
		final List<String> heard = new ArrayList<String>();
		EventEmitter.OnEventListener passes = listener(heard, "passes", false);
		EventEmitter.OnEventListener alsoPasses = listener(heard, "alsoPasses", false);
		emitter.on("login", passes);
		emitter.on("login", alsoPasses);
		emitter.on("logout", listener(heard, "logout", false));
		// Listeners that return false let the event go on, so both login listeners hear it and the
		// logout listener does not.
		emitter.emit("login", new Intent("x"));
		assertEquals(2, heard.size());

		heard.clear();
		emitter.on("takers", listener(heard, "taker1", true));
		emitter.on("takers", listener(heard, "taker2", true));
		// A listener that returns true ends delivery, so only the first of the two hears it.
		emitter.emit("takers");
		assertEquals(1, heard.size());
		// After once("takers"), one more emit reaches one more listener, taking heard to 2.
		emitter.once("takers");
		emitter.emit("takers");
		assertEquals(2, heard.size());

		heard.clear();
		// Removing one listener keeps its partner: only alsoPasses hears the next login.
		emitter.removeListener("login", passes);
		emitter.emit("login");
		assertEquals("[alsoPasses]", heard.toString());
		emitter.removeAllListeners("login");
		emitter.emit("login");
		emitter.emit("logout");
		assertEquals("[alsoPasses, logout]", heard.toString());
		// With no name, removeAllListeners drops the listeners of every event, so logout adds
		// nothing.
		emitter.removeAllListeners();
		emitter.emit("logout");
		assertEquals(2, heard.size());

		// on refuses an empty event name and emit refuses a null one, both with
		// IllegalArgumentException.
		try {
			emitter.on("", passes);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			emitter.emit(null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	/**
	 * Builds a listener that records its name in heard and returns take, which decides whether
	 * delivery stops there.
	 */
	private static EventEmitter.OnEventListener listener(final List<String> heard, final String name, final boolean take) {
		return new EventEmitter.OnEventListener() {
			@Override
			public boolean onEvent(String event, Intent data) {
				heard.add(name);
				return take;
			}
		};
	}
}
