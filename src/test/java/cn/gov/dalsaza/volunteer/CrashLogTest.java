/*
 * Tests the app's crash log manager in-process. A throwable handed to the default uncaught
 * exception handler must be written as one file under ehsure_crach_info. It must read back with
 * its fields, be broadcast as a CrachInfo extra, and be passed on to the handler installed before
 * the app. The second test removes records by time and all together, and checks that a file it
 * cannot parse is skipped.
 */
package cn.gov.dalsaza.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import cn.gov.dalsaza.volunteer.app.IApplication;

import com.dratania.ofa.clog.core.BocopClogManager;
import com.dratania.ofa.clog.core.BocopClogManagerFactory;
import com.dratania.ofa.clog.core.CrachInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Config swaps in CrashApp, so every test gets an application that ran CrashApp's onCreate.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CrashLogTest.CrashApp.class)
public class CrashLogTest {

	/**
	 * The app started in a process where a handler was already installed; each test is a new
	 * process for the app, so the process-wide log manager starts afresh.
	 */
	public static class CrashApp extends IApplication {
		static final List<Throwable> handed = new ArrayList<Throwable>();

		@Override
		public void onCreate() {
			// handed is static, so it is cleared for each new application.
			handed.clear();
			try {
				// The factory's cached manager is static and would outlive the previous test's
				// app; nulling it by reflection makes getDefaultAppCLogManager build one for this
				// app.
				Field manager = BocopClogManagerFactory.class.getDeclaredField("defaultManager");
				manager.setAccessible(true);
				manager.set(null, null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			// Installed before super.onCreate, so this is the handler the app's crash handling
			// finds and forwards to; assertSame below depends on this order.
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thread, Throwable ex) {
					handed.add(ex);
				}
			});
			super.onCreate();
		}
	}

	private IApplication app;
	private BocopClogManager manager;

	@Before
	public void setUp() {
		app = (IApplication) RuntimeEnvironment.getApplication();
		manager = BocopClogManagerFactory.getDefaultAppCLogManager(app);
	}

	/**
	 * Calls the current default handler directly on this thread, so the test thread keeps running.
	 */
	private static void crash(Throwable ex) {
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), ex);
	}

	@Test
	public void uncaughtExceptionIsWrittenBroadcastAndHandedOn() {
		// Taken before the crash so the stored time can be bounded on both sides.
		long before = System.currentTimeMillis();
		final List<Intent> heard = new ArrayList<Intent>();
		// Registered without any permission; the end of the test expects it to hear nothing.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				heard.add(intent);
			}
		}, new IntentFilter("clog_send_bocop_crach_info"));
		IllegalStateException ex = new IllegalStateException("页面崩溃");
		crash(ex);
		assertSame(ex, CrashApp.handed.get(0));

		File[] files = new File(app.getFilesDir(), "ehsure_crach_info").listFiles();
		// One crash gives exactly one file, and that file's name is the id loadById accepts.
		assertEquals(1, files.length);
		List<CrachInfo> all = manager.loadAll();
		assertEquals(1, all.size());
		CrachInfo info = manager.loadById(files[0].getName());
		assertEquals("java.lang.IllegalStateException", info.getExceptionName());
		assertEquals("页面崩溃", info.getMessage());
		// The stack is captured where the exception was created, so it names this test method.
		assertTrue(info.getStack().contains("uncaughtExceptionIsWrittenBroadcastAndHandedOn"));
		assertEquals("cn.gov.dalsaza.volunteer", info.getPackname());
		assertTrue(info.getTime() >= before && info.getTime() <= System.currentTimeMillis());
		assertEquals(info.getTime(), all.get(0).getTime());

		Intent sent = null;
		// Keeps the last matching intent; the shadow lists every broadcast sent, whoever receives
		// it.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("clog_send_bocop_crach_info".equals(i.getAction())) {
				sent = i;
			}
		}
		assertEquals("页面崩溃", ((CrachInfo) sent.getParcelableExtra("data")).getMessage());
		// only a receiver that holds the app's signature permission hears it
		shadowOf(Looper.getMainLooper()).idle();
		// The main looper was idled just above, so any delivery to heard would already have
		// happened.
		assertEquals(0, heard.size());
	}

	@Test
	public void crashesAreDeletedByTimeAndAll() throws Exception {
		crash(new NullPointerException());
		crash(new IllegalArgumentException("第二次"));
		List<CrachInfo> all = manager.loadAll();
		assertEquals(2, all.size());
		// loadAll's order is not relied on; the earlier time picks out the first crash.
		CrachInfo first = all.get(0).getTime() < all.get(1).getTime() ? all.get(0) : all.get(1);
		// A NullPointerException with no message is stored with its class name as the message.
		assertEquals("java.lang.NullPointerException", first.getMessage());

		// Called with the first record's time and 0, this removes only that record and leaves the
		// second crash.
		manager.deleteByTime(first.getTime(), 0);
		all = manager.loadAll();
		assertEquals(1, all.size());
		assertEquals("第二次", all.get(0).getMessage());

		manager.deleteAll();
		assertEquals(0, manager.loadAll().size());
		File dir = new File(app.getFilesDir(), "ehsure_crach_info");
		assertEquals(0, dir.list().length);
		// Each of the two crashes was passed on once to the earlier handler.
		assertEquals(2, CrashApp.handed.size());

		// a file that holds no record is passed over
		Files.write(new File(dir, "1").toPath(), "{".getBytes());
		// The file just written holds "{", which is not a record; loadAll must skip it, so the
		// only record it returns is this third crash.
		crash(new IllegalStateException("第三次"));
		assertEquals("第三次", manager.loadAll().get(0).getMessage());
		manager.deleteAll();
		assertEquals(0, manager.loadAll().size());
	}
}
