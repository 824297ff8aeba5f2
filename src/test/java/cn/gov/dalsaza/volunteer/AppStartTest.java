/*
 * Runs the first start from end to end against StubServer. The welcome page loads, and its join
 * button opens HomeActivity and finishes itself. Each of the four tabs is then selected in reverse
 * order. HomeActivity is recreated to check that restored fragments are not added twice. Finally
 * SplashActivity is launched again to check that it goes straight to home.
 */
package cn.gov.dalsaza.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.gov.dalsaza.volunteer.activity.HomeActivity;
import cn.gov.dalsaza.volunteer.activity.SplashActivity;
import cn.gov.dalsaza.volunteer.fragment.BenefitFragment;
import cn.gov.dalsaza.volunteer.fragment.IndexFragment;
import cn.gov.dalsaza.volunteer.fragment.RankingFragment;
import cn.gov.dalsaza.volunteer.fragment.ShareFragment;

/** The start: welcome page, 加入 into HomeActivity with its four tabs, and the second launch. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() {
		// Each test starts the stub server before any activity sends a request.
		StubServer.start();
	}

	@Test
	public void joinOpensHomeWithFourTabsAndSecondLaunchSkipsWelcome() throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Waits until the splash's loading dialog has closed before reading the welcome text.
		StubServer.waitFor(() -> !splash.getLoadingDialog().isShowing());
		assertTrue(((TextView) splash.findViewById(R.id.tv_content)).getText().toString().startsWith("有4位党员志愿者"));

		splash.findViewById(R.id.btn_join).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// isFinishing shows that the splash called finish after starting home.
		assertTrue(splash.isFinishing());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		// tabs[i] is expected behind the tab-bar row rows[i] and in getFragmentByIndex slot i.
		Class<?>[] tabs = {IndexFragment.class, RankingFragment.class, ShareFragment.class, BenefitFragment.class};
		int[] rows = {R.id.ll_index, R.id.ll_notice, R.id.ll_query, R.id.ll_myself};
		assertShown(home, 0, tabs);
		// Walks 3, 2, 1, 0, so every click moves to a different tab and the walk ends back on the
		// first.
		for (int i = tabs.length - 1; i >= 0; i--) {
			home.getTabGroupView().findViewById(rows[i]).performClick();
			StubServer.waitFor(() -> true);
			assertShown(home, i, tabs);
		}

		// turned: the restored tabs are taken over, none is added twice
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, next).setup();
		// A fresh controller, separate from home above, is recreated so the save-and-restore path
		// runs.
		controller.recreate();
		home = controller.get();
		// Exactly four children in fl_content; a count above four would mean a tab was added again
		// on restore.
		assertEquals(tabs.length, ((ViewGroup) home.findViewById(R.id.fl_content)).getChildCount());
		assertShown(home, 0, tabs);
		// Text set on the tab group shows up in the tv_new_num badge.
		home.getTabGroupView().setText("3");
		assertEquals("3", ((TextView) home.findViewById(R.id.tv_new_num)).getText().toString());

		// Launched again after joining, the splash forwards straight to HomeActivity and finishes.
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	/**
	 * Checks the current index, that each slot holds its expected fragment class, that only the
	 * selected fragment is visible, and that it isn't hidden.
	 */
	private static void assertShown(HomeActivity home, int index, Class<?>[] tabs) {
		assertEquals(index, home.getCurrentTabIndex());
		for (int i = 0; i < tabs.length; i++) {
			assertTrue(tabs[i].isInstance(home.getFragmentByIndex(i)));
			assertEquals(i == index, home.getFragmentByIndex(i).isVisible());
		}
		assertFalse(home.getFragmentByIndex(index).isHidden());
	}
}
