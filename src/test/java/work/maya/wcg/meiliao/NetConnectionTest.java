/*
 * Checks that NetConnection delivers a success answer on the main looper and calls its failure
 * callback when the host cannot be reached. The first half fetches the version endpoint after
 * Testkit.server and reads the status and a digit.digit.digit version. The second half points at
 * port 1 on loopback. Single-element arrays carry results out of the callbacks, because lambdas
 * and inner classes can only capture effectively final locals.
 */
package work.maya.wcg.meiliao;

import static org.junit.Assert.*;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.hyphenate.easeui.mybean.Contacts;

import work.maya.wcg.meiliao.utils.NetConnection;

@RunWith(RobolectricTestRunner.class)
public class NetConnectionTest {

	@After
	public void answered() throws Exception {
		Testkit.answered();
	}

	@Test
	public void answersOnTheMainThreadAndFailsWhenUnreachable() throws Exception {
		Testkit.server();
		final String[] got = new String[1];
		final boolean[] main = new boolean[1];
		new NetConnection(Contacts.urlgetversion, "get", new NetConnection.SuccessCallback() {
			@Override
			public void onSuccess(String result) {
				got[0] = result;
				// Recorded inside the callback, since the calling thread is only known there.
				main[0] = Looper.myLooper() == Looper.getMainLooper();
			}
		}, null);
		Testkit.waitfor(() -> got[0] != null);
		assertTrue(main[0]);
		assertEquals("1", new JSONObject(got[0]).getString("status"));
		// Each part must be a single digit, so 1.2.3 passes and 1.10.0 fails.
		assertTrue(new JSONObject(got[0]).getJSONObject("version").getString("version").matches("\\d\\.\\d\\.\\d"));

		final boolean[] failed = new boolean[1];
		// Nothing listens on port 1 of loopback, so the connection fails and the failure callback
		// sets the flag.
		new NetConnection("http://127.0.0.1:1/cx/home/user/version", null, () -> failed[0] = true, "a", null);
		Testkit.waitfor(() -> failed[0]);
	}
}
