/*
 * One test: the start screen shows both the login and register buttons, and tapping login starts
 * Activity_login.
 */
package work.maya.wcg.meiliao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import work.maya.wcg.meiliao.activity.Activity_login;
import work.maya.wcg.meiliao.activity.Activity_start;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void answered() throws Exception {
		Testkit.answered();
	}

	@Test
	public void startShowsLoginAndRegister() throws Exception {
		Testkit.server();
		Activity_start a = Robolectric.buildActivity(Activity_start.class).setup().get();
		Button login = a.findViewById(R.id.aty_start_login);
		assertNotNull(a.findViewById(R.id.aty_start_register));
		// Runs pending main-looper work once before the click.
		Testkit.waitfor(() -> true);
		login.performClick();
		assertEquals(Activity_login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
