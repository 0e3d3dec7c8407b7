/*
 * Robolectric tests that drive the account screens against BackendServer through Testkit helpers.
 * Each test builds real activities, types into their fields and clicks their buttons. It then
 * waits for the expected toast, checks the chat login through EMClient and the stored user through
 * Sharedpreferenceutil, and reads the next started activity from the shadow. Tests that change the
 * server version restore it to 1.0.0 in finally, so later tests start from the same baseline.
 */
package work.maya.wcg.meiliao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMPeer;
import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

import backend.BackendServer;
import work.maya.wcg.meiliao.activity.Activity_login;
import work.maya.wcg.meiliao.activity.Activity_main;
import work.maya.wcg.meiliao.activity.Activity_register;
import work.maya.wcg.meiliao.activity.Activity_start;
import work.maya.wcg.meiliao.activity.Activity_zhaohuimima;

/** Start, register, log in, reset and change the password, log out or exit, the double back press. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Runs after every test, even a failing one, so chat login state does not leak into the next
	 * test.
	 */
	@After
	public void reset() throws Exception {
		Testkit.answered();
		EMPeer.reset();
	}

	/** With a stored password and no newer version, the start screen logs in by itself and opens the main screen. */
	@Test
	public void startLogsInWithStoredPassword() throws Exception {
		String phone = Testkit.newphone();
		Testkit.signin(phone, "123456");
		// Placed between signing in and the start screen, so the current-user check below depends
		// on the start screen logging in.
		EMPeer.reset();
		Activity_start a = Robolectric.buildActivity(Activity_start.class).setup().get();
		toast("登录成功");
		assertEquals(phone, EMClient.getInstance().getCurrentUser());
		assertEquals(Activity_main.class.getName(), next(a).getComponent().getClassName());
	}

	/** A newer version on the server opens the update dialog instead of logging in; "update" closes it and opens the download page. */
	@Test
	public void newerServerVersionOpensUpdateDialog() throws Exception {
		Testkit.signin(Testkit.newphone(), "123456");
		EMPeer.reset();
		BackendServer.setversion("1.0.1");
		try {
			Activity_start a = Robolectric.buildActivity(Activity_start.class).setup().get();
			// waitfor polls until the latest dialog has the update button.
			Testkit.waitfor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_updata_tx_updata) != null);
			Dialog d = ShadowDialog.getLatestDialog();
			d.findViewById(R.id.dialog_updata_tx_updata).performClick();
			Intent view = next(a);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			// Only the path suffix is checked, so the test does not depend on the server address.
			assertTrue(view.getDataString().endsWith("/html/download.html"));
			assertFalse(EMClient.getInstance().isLoggedInBefore());
			assertFalse(d.isShowing());
			// Clicking update opens no further dialog.
			assertSame(d, ShadowDialog.getLatestDialog());
		} finally {
			BackendServer.setversion("1.0.0");
		}
	}

	/** Versions compare part by part with the app's 1.0.0: 0.9.5 is older and logs in; 10.0.0 is newer. */
	@Test
	public void serverVersionComparedPartByPart() throws Exception {
		Testkit.signin(Testkit.newphone(), "123456");
		EMPeer.reset();
		try {
			BackendServer.setversion("0.9.5");
			Activity_start a = Robolectric.buildActivity(Activity_start.class).setup().get();
			toast("登录成功");
			assertEquals(Activity_main.class.getName(), next(a).getComponent().getClassName());
			// Resets between the two starts, so the second start begins without a chat login.
			Testkit.answered();
			EMPeer.reset();
			BackendServer.setversion("10.0.0");
			Robolectric.buildActivity(Activity_start.class).setup();
			Testkit.waitfor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_updata_tx_updata) != null);
			assertFalse(EMClient.getInstance().isLoggedInBefore());
		} finally {
			BackendServer.setversion("1.0.0");
		}
	}

	/** Code by SMS, register, automatic login, main screen; the password goes to the server as typed, for both; the phone is stored trimmed. */
	@Test
	public void registerLogsInAndOpensMain() throws Exception {
		Testkit.server();
		Activity_register a = Robolectric.buildActivity(Activity_register.class).setup().get();
		String phone = Testkit.newphone();
		// The trailing space is deliberate; the stored username must come out trimmed.
		type(a, R.id.aty_register_et_username, phone + " ");
		a.findViewById(R.id.aty_register_btn_getcode).performClick();
		toast("短信发送成功");
		type(a, R.id.aty_register_et_code, BackendServer.lastcode(phone));
		// Seven characters including the space; login later succeeds only if the server got it
		// exactly as typed.
		type(a, R.id.aty_register_et_password, "abc123 ");
		a.findViewById(R.id.aty_register_btn_register).performClick();
		toast("登录成功");
		assertEquals(phone, new Sharedpreferenceutil(a).getuser().getUsername()); // as the next start logs in with it
		assertEquals(phone, EMClient.getInstance().getCurrentUser());
		assertEquals(Activity_main.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void registerChecksPhoneAndPassword() throws Exception {
		Testkit.server();
		Activity_register a = Robolectric.buildActivity(Activity_register.class).setup().get();
		// Eleven digits, yet refused by the screen's own check before any code is sent.
		type(a, R.id.aty_register_et_username, "12345678901");
		click(a.findViewById(R.id.aty_register_btn_getcode), "手机号输入不正确");
		type(a, R.id.aty_register_et_username, Testkit.newphone());
		// Six characters counting the trailing space, still refused, so the length check leaves
		// that space out even though a registered password keeps it.
		type(a, R.id.aty_register_et_password, "12345 ");
		click(a.findViewById(R.id.aty_register_btn_register), "密码最低6位");
	}

	/** A wrong password gets the server's message; the right one stores the user (phone trimmed) and opens the main screen. */
	@Test
	public void loginStoresUserAndOpensMain() throws Exception {
		String phone = Testkit.newphone();
		// newuser returns the server's JSON reply, whose uid the stored user must match.
		String uid = Testkit.newuser(phone, "123456").getString("uid");
		Activity_login a = Robolectric.buildActivity(Activity_login.class).setup().get();
		type(a, R.id.aty_login_et_username, phone);
		// The same activity is used for both attempts, so a failed login must leave it usable.
		type(a, R.id.aty_login_et_password, "654321");
		a.findViewById(R.id.aty_login_btn_login).performClick();
		toast("登录失败密码错误");
		type(a, R.id.aty_login_et_username, phone + " ");
		type(a, R.id.aty_login_et_password, "123456");
		a.findViewById(R.id.aty_login_btn_login).performClick();
		toast("登录成功");
		assertEquals(uid, new Sharedpreferenceutil(a).getuser().getUid());
		assertEquals(phone, new Sharedpreferenceutil(a).getuser().getUsername()); // as the next start logs in with it
		assertEquals("123456", new Sharedpreferenceutil(a).getuser().getPassword());
		assertEquals(phone, EMClient.getInstance().getCurrentUser());
		assertEquals(Activity_main.class.getName(), next(a).getComponent().getClassName());
	}

	/** From the login screen, a code by SMS resets the password (a 173 number, which register takes too). */
	@Test
	public void forgottenPasswordIsResetBySms() throws Exception {
		// Swaps the first three digits of a fresh number for 173.
		String phone = "173" + Testkit.newphone().substring(3);
		Testkit.newuser(phone, "123456");
		Activity_login l = Robolectric.buildActivity(Activity_login.class).setup().get();
		l.findViewById(R.id.aty_login_tx_zhaohuimima).performClick();
		// Starts the reset screen from the intent the login screen fired.
		Activity_zhaohuimima a = Robolectric.buildActivity(Activity_zhaohuimima.class, next(l)).setup().get();
		type(a, R.id.aty_zhaohuimima_et_username, phone);
		a.findViewById(R.id.aty_zhaohuimima_btn_getcode).performClick();
		toast("短信发送成功");
		type(a, R.id.aty_zhaohuimima_et_code, BackendServer.lastcode(phone));
		type(a, R.id.aty_zhaohuimima_et_password, "654321");
		a.findViewById(R.id.aty_zhaohuimima_btn_commit).performClick();
		toast("修改成功");
		// A direct login post with the new password proves the server changed it.
		assertEquals("1", Testkit.post(Contacts.urllogin, "username", phone, "password", "654321").getString("status"));
	}

	/** After the server refuses a number, the code button works again for the next one. */
	@Test
	public void codeCanBeAskedAgainAfterRefusal() throws Exception {
		String phone = Testkit.newphone();
		Testkit.newuser(phone, "123456");
		Activity_zhaohuimima a = Robolectric.buildActivity(Activity_zhaohuimima.class).setup().get();
		// A second fresh number that was never registered, so the server refuses it.
		type(a, R.id.aty_zhaohuimima_et_username, Testkit.newphone());
		a.findViewById(R.id.aty_zhaohuimima_btn_getcode).performClick();
		toast("该手机号未注册");
		type(a, R.id.aty_zhaohuimima_et_username, phone);
		a.findViewById(R.id.aty_zhaohuimima_btn_getcode).performClick();
		toast("短信发送成功");
	}

	/** The password changed on "me" is stored, so the next start still logs in by itself. */
	@Test
	public void changedPasswordKeepsAutoLogin() throws Exception {
		Activity_main m = main(Testkit.newphone());
		Dialog d = passworddialog(m);
		// Old password, new password, then the confirmation.
		type(d, "123456", "654321", "654321");
		d.findViewById(R.id.dialog_xiugaimima_tx_commit).performClick();
		toast("密码修改成功");
		assertFalse(d.isShowing());
		EMPeer.reset();
		// The automatic login only succeeds if the stored password was updated to the new one.
		Robolectric.buildActivity(Activity_start.class).setup();
		toast("登录成功");
	}

	/** A new password takes 6 to 16 characters, and the confirmation must match; the dialog stays open and nothing changes. */
	@Test
	public void changePasswordChecksLengthAndConfirmation() throws Exception {
		String phone = Testkit.newphone();
		Dialog d = passworddialog(main(phone));
		View commit = d.findViewById(R.id.dialog_xiugaimima_tx_commit);
		type(d, "123456", "12345", "12345");
		click(commit, "新密码长度为6到16位");
		// Seventeen characters, one over the limit.
		type(d, "123456", "12345678901234567", "12345678901234567");
		click(commit, "新密码长度为6到16位");
		type(d, "123456", "654321", "654320");
		click(commit, "两次新密码输入要相同");
		assertTrue(d.isShowing());
		// The old password still logs in, so nothing reached the server.
		assertEquals("1", Testkit.post(Contacts.urllogin, "username", phone, "password", "123456").getString("status"));
	}

	/** "log out" returns to the login screen, "exit" closes it too; leaving the main screen signs out of chat. */
	@Test
	public void logoutAndExitFromMe() throws Exception {
		String phone = Testkit.newphone();
		Testkit.newuser(phone, "123456");
		Activity_login l = Robolectric.buildActivity(Activity_login.class).setup().get();
		type(l, R.id.aty_login_et_username, phone);
		type(l, R.id.aty_login_et_password, "123456");
		// The first pass logs out and the second exits; the main screen's result codes are 2 and
		// then 1, as 2 - i.
		for (int i = 0; i < 2; i++) {
			l.findViewById(R.id.aty_login_btn_login).performClick();
			toast("登录成功");
			Intent intent = next(l);
			ActivityController<Activity_main> c = Robolectric.buildActivity(Activity_main.class, intent).setup();
			Testkit.answered(); // the home tab's answers are in, as a user sees the list before tapping on
			c.get().findViewById(R.id.radiobtn5).performClick();
			c.get().findViewById(R.id.fragment_wo_ll_qiehuanzhanghao).performClick();
			int tx = i == 0 ? R.id.dialog_exit_tx_logout : R.id.dialog_exit_tx_exit;
			ShadowDialog.getLatestDialog().findViewById(tx).performClick();
			assertTrue(c.get().isFinishing());
			assertEquals(2 - i, shadowOf(c.get()).getResultCode());
			// Destroying the main screen is what signs out of chat, so the check below comes after
			// the destroy.
			c.pause().stop().destroy();
			Testkit.waitfor(() -> true);
			assertFalse(EMClient.getInstance().isLoggedInBefore());
			// Passes the result back to the login screen: 2 keeps it open, 1 finishes it.
			shadowOf(l).receiveResult(intent, 2 - i, null);
			assertEquals(i == 1, l.isFinishing());
			// Clears toasts so that an old success toast cannot satisfy the next pass's wait.
			ShadowToast.reset();
		}
	}

	/** The first back press only warns; the second goes to the home screen and leaves the main screen open. */
	@Test
	public void doubleBackGoesHome() throws Exception {
		Activity_main m = main(Testkit.newphone());
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// The first press starts no activity.
		assertNull(next(m));
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(next(m).hasCategory(Intent.CATEGORY_HOME));
		// The result code is set even though the activity keeps running.
		assertEquals(1, shadowOf(m).getResultCode());
		assertFalse(m.isFinishing());
	}

	/**
	 * Signs in, opens the main screen, then calls Testkit.answered before any tab is used.
	 */
	private Activity_main main(String phone) throws Exception {
		Testkit.signin(phone, "123456");
		Activity_main m = Robolectric.buildActivity(Activity_main.class).setup().get();
		Testkit.answered();
		return m;
	}

	private Dialog passworddialog(Activity_main m) {
		m.findViewById(R.id.radiobtn5).performClick();
		m.findViewById(R.id.fragment_wo_ll_xiugaimima).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private void type(Dialog d, String old, String pass, String again) {
		((TextView) d.findViewById(R.id.dialog_xiugaimima_et_oldpass)).setText(old);
		((TextView) d.findViewById(R.id.dialog_xiugaimima_et_newpass)).setText(pass);
		((TextView) d.findViewById(R.id.dialog_xiugaimima_et_renewpass)).setText(again);
	}

	private void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Clears toasts first, then checks right after the click rather than waiting, so this suits
	 * checks made on the screen itself.
	 */
	private void click(View v, String toast) {
		ShadowToast.reset();
		v.performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Each call consumes one started intent and returns null when none is left.
	 */
	private Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Waits until the latest toast matches, since server answers arrive later.
	 */
	private void toast(String text) throws Exception {
		Testkit.waitfor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
