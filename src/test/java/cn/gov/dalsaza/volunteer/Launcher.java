/*
 * Runs the app from the splash screen into HomeActivity and records each screen as a PNG and a
 * text dump. Robolectric's native graphics mode makes the drawing produce real pixels. launch
 * waits for the splash's loading dialog, taps the join button and builds HomeActivity from the
 * Intent it started. show then lays out the window at a fixed 480x800, draws it into a bitmap and
 * writes the visible texts found by a depth-first walk of the view tree.
 */
package cn.gov.dalsaza.volunteer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import cn.gov.dalsaza.volunteer.activity.HomeActivity;
import cn.gov.dalsaza.volunteer.activity.SplashActivity;

/**
 * The app's start on its host here, Robolectric (not part of the test run):
 * mvn test -Dtest=Launcher [-Dvolunteer.server=http://127.0.0.1:PORT/sqgyx]
 * Without volunteer.server it starts stubs/VolunteerServer.java. It starts SplashActivity, taps 加入
 * into HomeActivity and writes each screen's visible texts and a PNG of it under target/launch/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void launch() throws Exception {
		// start() returns the server's base URL, which is printed so the run shows which server
		// was used.
		System.out.println("server: " + StubServer.start());
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		StubServer.waitFor(() -> !splash.getLoadingDialog().isShowing());
		show(splash, "1-splash");
		splash.findViewById(R.id.btn_join).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		// The fixed sleep gives the home screen's network loads time to finish before the capture;
		// the waitFor after it lets any pending work run.
		Thread.sleep(1500);
		StubServer.waitFor(() -> true);
		show(home, "2-home");
	}

	private static void show(Activity activity, String name) throws Exception {
		File dir = new File("target/launch");
		dir.mkdirs();
		View root = activity.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly 480x800 before drawing, so that every
		// capture has the same size and draw has bounds to work in.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The text file opens with the activity's class name, followed by one line per visible
		// non-empty text.
		try (PrintWriter out = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
			out.println(activity.getClass().getSimpleName());
			texts(root, out);
		}
		System.out.println("wrote " + new File(dir, name).getAbsolutePath() + ".png/.txt");
	}

	private static void texts(View view, PrintWriter out) {
		// isShown is false when the view or any of its ancestors is not visible, so a hidden
		// subtree is skipped entirely.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			// Children are visited in index order, so texts come out depth-first in layout order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
