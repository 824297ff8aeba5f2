package cn.gov.dalsaza.volunteer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Test helper: starts stubs/VolunteerServer.java once per test run (port 0) and points the app at it
 * through the volunteer.server setting; waits for the app's callbacks on the paused main looper.
 */
public final class StubServer {

	private StubServer() {
	}

	/**
	 * The server's prefix, ending in /sqgyx. The server is started on the first call, and started
	 * again on the same port (with its data as loaded from its file) after {@link #stop()}.
	 */
	public static synchronized String start() {
		String prefix = System.getProperty("volunteer.server");
		String pid = System.getProperty("volunteer.stub.pid");
		// A running process is reused; with no pid, a prefix set from outside is used as is.
		if (prefix != null && (pid == null || ProcessHandle.of(Long.parseLong(pid)).isPresent())) {
			return prefix;
		}
		try {
			String port = prefix == null ? "0" : prefix.replaceAll(".*:(\\d+)/.*", "$1");
			File java = new File(System.getProperty("java.home"), "bin/java");
			ProcessBuilder builder = new ProcessBuilder(java.getPath(), "VolunteerServer.java", port);
			builder.directory(new File("stubs"));
			builder.redirectErrorStream(true);
			final Process process = builder.start();
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					process.destroy();
				}
			});
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
			String line;
			// Output before the port line is echoed; the first line ending in a number carries the
			// port.
			while ((line = reader.readLine()) != null && !line.matches("\\D*\\d+\\s*")) {
				System.out.println(line);
			}
			if (line == null) {
				throw new IllegalStateException("stub server did not start");
			}
			prefix = "http://127.0.0.1:" + line.replaceAll("\\D", "") + "/sqgyx";
			System.setProperty("volunteer.server", prefix);
			System.setProperty("volunteer.stub.pid", String.valueOf(process.pid()));
			return prefix;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stops the server that {@link #start()} started: the app then meets a network failure. */
	public static synchronized void stop() throws Exception {
		ProcessHandle process = ProcessHandle.of(Long.parseLong(System.getProperty("volunteer.stub.pid"))).get();
		process.destroy();
		// Waits for the exit so the port is closed before the test goes on.
		process.onExit().get();
	}

	/** Runs the main looper until the condition holds, for ten seconds at the most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs posted callbacks; the sleep lets background threads progress.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
