/*
 * Checks the welcome sentence that SplashActivity shows on first launch: with the server up it
 * must carry the step 1 figures, and with the server down it must keep zeros and show the network
 * error toast.
 */
package cn.gov.dalsaza.volunteer;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.gov.dalsaza.volunteer.activity.SplashActivity;

/** The welcome page on first launch: the figures of step 1, or zeros and a toast when the server is down. */
@RunWith(RobolectricTestRunner.class)
public class IndexWelcomeTest {

	@Before
	public void setUp() {
		StubServer.start();
	}

	@Test
	public void welcomeShowsMemberCountAndAverageTimeOfStepOne() throws Exception {
		// The expected figures are fetched straight from the stub server, so the test follows
		// whatever data the stub serves.
		InputStream in = new URL(StubServer.start() + "/api.php?step=1").openStream();
		JSONObject stats = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
		in.close();
		assertEquals(welcome(stats.getString("totalnum"), stats.getString("avhour"), stats.getString("avmin")), openWelcome());
		// A successful load must not leave any toast behind.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverDownKeepsZerosAndShowsNetworkError() throws Exception {
		// With the server stopped the request fails; the finally block starts it again so that
		// later tests still find it.
		StubServer.stop();
		try {
			assertEquals(welcome("0", "0", "0"), openWelcome());
			assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		} finally {
			StubServer.start();
		}
	}

	private static String openWelcome() throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The loading dialog closes whether the request succeeds or fails, so its closing marks
		// the point where the text is final.
		StubServer.waitFor(() -> !splash.getLoadingDialog().isShowing());
		return ((TextView) splash.findViewById(R.id.tv_content)).getText().toString();
	}

	private static String welcome(String members, String hours, String minutes) {
		// Rebuilds the exact sentence the screen shows, with the three figures placed in order.
		return "有" + members + "位党员志愿者与你一起成长、每位注册党员平均服务" + hours + "小时" + minutes + "分钟";
	}
}
