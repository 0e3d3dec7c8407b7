package work.maya.wcg.meiliao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.URI;
import java.util.concurrent.Callable;

import com.hyphenate.easeui.mybean.Contacts;

/** Test helpers: the stand-in backend on the port that urlroot names, and waiting for answers on the main thread. */
public class Testkit {

	public static void server() {
		backend.BackendServer.start(URI.create(Contacts.urlroot).getPort());
	}

	/** Runs the main looper until the condition holds (answers come from background threads). */
	public static void waitfor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(10);
		}
	}
}
