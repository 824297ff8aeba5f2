/*
 * Checks the ranking tab of the home screen against the stub server, which setUp starts.
 * openRankingTab builds the home activity, switches to the tab and keeps the fragment, its list
 * and its message view in fields, so each test must call it first. One test checks the rank
 * numbers and the descending order of service times. The other stops the server to see the error
 * text, then restarts it and taps the title button to reload.
 */
package cn.gov.dalsaza.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.gov.dalsaza.volunteer.activity.HomeActivity;
import cn.gov.dalsaza.volunteer.app.TabFragment;

/** Tab 1, 排行榜: the members by total service time, and the network-error text with the server down. */
@RunWith(RobolectricTestRunner.class)
public class RankingTabTest {

	private TabFragment ranking;
	private ListView lv;
	private TextView msg;

	@Before
	public void setUp() {
		StubServer.start();
	}

	private void openRankingTab() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The ll_notice tab selects the fragment at index 1.
		home.getTabGroupView().findViewById(R.id.ll_notice).performClick();
		ranking = home.getFragmentByIndex(1);
		lv = (ListView) ranking.findViewById(R.id.lv);
		msg = (TextView) ranking.findViewById(R.id.tv_msg);
	}

	@Test
	public void rankingListsEveryMemberByTotalTimeMostFirst() throws Exception {
		openRankingTab();
		StubServer.waitFor(() -> lv.getAdapter().getCount() > 0);
		assertTrue(ranking.isVisible());
		assertEquals(View.VISIBLE, lv.getVisibility());
		List<String> names = new ArrayList<>();
		// Starts at the largest int so the first row always passes the order check.
		int last = Integer.MAX_VALUE;
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(String.valueOf(i + 1), text(row, R.id.tv_ranking));
			names.add(text(row, R.id.tv_name));
			Matcher time = Pattern.compile("(\\d+)小时(\\d+)分钟").matcher(text(row, R.id.tv_time));
			assertTrue(time.matches());
			// Converts to minutes for ordering: 3小时15分钟 gives 3*60+15 = 195, which must not exceed
			// the row above it.
			int minutes = Integer.parseInt(time.group(1)) * 60 + Integer.parseInt(time.group(2));
			assertTrue(Integer.parseInt(time.group(2)) < 60 && minutes <= last);
			last = minutes;
		}
		// Exactly four members are expected, each of the four names below.
		assertEquals(4, names.size());
		assertTrue(names.containsAll(Arrays.asList("张伟", "李芳", "王建国", "陈晓燕")));
	}

	@Test
	public void serverDownShowsNetworkErrorAndRefreshBringsTheListBack() throws Exception {
		// Stopped before opening, so the tab's first load fails; finally restarts the server even
		// if a check throws.
		StubServer.stop();
		try {
			openRankingTab();
			StubServer.waitFor(() -> msg.getText().length() > 0);
			assertEquals("网络异常，请稍后重试", msg.getText().toString());
			assertEquals(0, lv.getAdapter().getCount());
		} finally {
			StubServer.start();
		}
		ranking.getTitlebarView().getRightView().performClick();
		// The reload must clear the message and fill all four rows again.
		StubServer.waitFor(() -> lv.getAdapter().getCount() == 4);
		assertEquals("", msg.getText().toString());
		assertEquals(View.VISIBLE, lv.getVisibility());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
