/*
 * Robolectric tests that drive the profile screens against a local backend started in each test.
 * Each test signs in a fresh phone number through Testkit. It builds each next activity from the
 * intent the previous screen started, clicks views, and pumps the main looper until the background
 * answers land. Private helpers open the birthday dialog, drag its wheels, and feed the photo
 * picker and crop flow with JPEG files written to the cache dir. They also fetch the saved head
 * back by asking the backend for the user's info.
 */
package work.maya.wcg.meiliao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.User;

import work.maya.wcg.meiliao.activity.Activity_edituser;
import work.maya.wcg.meiliao.activity.Activity_main;
import work.maya.wcg.meiliao.activity.Activity_uphead;
import work.maya.wcg.meiliao.activity.Activity_zhuanshi;
import work.maya.wcg.meiliao.bean.WheelView;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Runs after every test, failed ones too, so threads and AsyncTasks this test started finish
	 * and run their answers before the next test starts.
	 */
	@After
	public void answered() throws Exception {
		Testkit.answered();
	}

	/** From "Me", edit the profile, pick 4-24 on the wheels (金牛), submit; "Me" shows the change. */
	@Test
	public void editProfileWithBirthdayShowsInMe() throws Exception {
		Testkit.server();
		Testkit.signin(Testkit.newphone(), "123456");
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		// Settles the requests Activity_main starts while being set up, so their late answers
		// cannot land in the middle of the steps below.
		Testkit.answered();
		main.findViewById(R.id.fragment_wo_ll_edituser).performClick();
		// The editor is built from the exact intent main started, so receiveResult further down
		// can match it as that request's result.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity_edituser edit = Robolectric.buildActivity(Activity_edituser.class, request).setup().get();
		EditText nickname = edit.findViewById(R.id.aty_edituser_et_nickname);
		// The nickname is filled in by the server's answer; clearing it only after it arrives
		// makes the commit hit the empty-nickname refusal rather than a half-loaded form.
		Testkit.waitfor(() -> nickname.length() > 0);
		nickname.setText("");
		edit.findViewById(R.id.aty_edituser_btn_commit).performClick();
		assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
		nickname.setText("小美");
		Dialog dialog = birthday(edit);
		// From the month and day the wheels show first (3 and 3, as the second test also expects),
		// one row up gives month 4 and 21 rows give day 24, which the screen maps to 金牛.
		scroll(dialog.findViewById(R.id.dialog_xuanzediyu_diyu_wv_month), 1);
		scroll(dialog.findViewById(R.id.dialog_xuanzediyu_diyu_wv_day), 21);
		// The constellation spinner follows the wheels as they move, before the dialog's own
		// commit is clicked.
		assertEquals("金牛", ((Spinner) edit.findViewById(R.id.aty_edituser_sp_constellation)).getSelectedItem());
		dialog.findViewById(R.id.dialog_xuanzediyu_btn_commit).performClick();
		edit.findViewById(R.id.aty_edituser_btn_commit).performClick();
		// The editor finishes only once the submit answer has come back, so this waits for that
		// answer.
		Testkit.waitfor(edit::isFinishing);
		assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
		// Robolectric does not hand results back by itself; passing the editor's result code with
		// the original request lets main react. The star text then arrives later, hence the
		// polling below.
		shadowOf(main).receiveResult(request, shadowOf(edit).getResultCode(), null);
		TextView star = main.findViewById(R.id.fragment_wo_tx_constellation);
		Testkit.waitfor(() -> star.getText().toString().equals("金牛座"));
		assertEquals("小美", ((TextView) main.findViewById(R.id.fragment_wo_tx_name)).getText().toString());
		// The year wheel is never touched, so the expected age is this year minus 2001, the year
		// the test expects it to hold.
		assertEquals((LocalDate.now().getYear() - 2001) + "岁", ((TextView) main.findViewById(R.id.fragment_wo_tx_age)).getText().toString());
	}

	/** Without a birthday on the server, picking only the day takes the month the wheel shows (3-23: 白羊). */
	@Test
	public void dayAloneUsesShownMonthForStar() throws Exception {
		Testkit.server();
		Testkit.signin(Testkit.newphone(), "123456");
		// Built with no intent, for a user just registered who has no birthday stored on the
		// server.
		Activity_edituser edit = Robolectric.buildActivity(Activity_edituser.class).setup().get();
		Testkit.waitfor(() -> ((EditText) edit.findViewById(R.id.aty_edituser_et_nickname)).length() > 0);
		scroll(birthday(edit).findViewById(R.id.dialog_xuanzediyu_diyu_wv_day), 20);
		assertEquals("白羊", ((Spinner) edit.findViewById(R.id.aty_edituser_sp_constellation)).getSelectedItem());
	}

	/** From the profile editor, upload nothing (refused), then a bundled head; the server serves it back. */
	@Test
	public void bundledHeadIsServedBack() throws Exception {
		Testkit.server();
		User me = Testkit.signin(Testkit.newphone(), "123456");
		Activity_edituser edit = Robolectric.buildActivity(Activity_edituser.class).setup().get();
		edit.findViewById(R.id.aty_edituser_ll_morehead).performClick();
		Activity_uphead up = Robolectric.buildActivity(Activity_uphead.class,
				shadowOf(edit).getNextStartedActivityForResult().intent).setup().get();
		// Saving before any head is chosen must be refused.
		up.findViewById(R.id.aty_uphead_btn_baocun).performClick();
		Testkit.waitfor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		up.findViewById(R.id.aty_uphead_img_default3).performClick();
		// Decodes the same drawable the tap chose; only its width and height are compared with
		// what the server returns.
		Bitmap shown = BitmapFactory.decodeResource(up.getResources(), R.drawable.default_head3);
		up.findViewById(R.id.aty_uphead_btn_baocun).performClick();
		Testkit.waitfor(up::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		Bitmap served = head(me);
		assertEquals(shown.getWidth(), served.getWidth());
		assertEquals(shown.getHeight(), served.getHeight());
	}

	/** A head from a picked photo: a cancelled pick and a crop that writes nothing are refused, a cropped photo becomes the head. */
	@Test
	public void croppedPhotoIsServedBack() throws Exception {
		Testkit.server();
		User me = Testkit.signin(Testkit.newphone(), "123456");
		Activity_uphead up = Robolectric.buildActivity(Activity_uphead.class).setup().get();
		up.findViewById(R.id.aty_uphead_img_real).performClick();
		// A cancelled gallery pick must not go on to start a crop, which the next line checks.
		shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(up).getNextStartedActivityForResult());
		// A crop that is cancelled without writing its output file must end in the error toast.
		shadowOf(up).receiveResult(crop(up).intent, Activity.RESULT_CANCELED, null);
		assertEquals("图片选择出现异常", ShadowToast.getTextOfLatestToast());
		ShadowActivity.IntentForResult crop = crop(up);
		assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
		// Writes a 48x36 JPEG at the crop's output Uri, as a crop app would, so the OK result
		// finds a file. The final width check of 48 tells it apart from the 60x60 picked photo.
		jpeg(new File(((Uri) crop.intent.getParcelableExtra("output")).getPath()), 48, 36);
		shadowOf(up).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// A condition that is already true just runs the main looper once.
		Testkit.waitfor(() -> true);
		up.findViewById(R.id.aty_uphead_btn_baocun).performClick();
		Testkit.waitfor(up::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals(48, head(me).getWidth());
	}

	/** The hidden "钻石" row of "Me" opens Activity_zhuanshi. */
	@Test
	public void hiddenDiamondRowOpensZhuanshi() throws Exception {
		Testkit.server();
		Testkit.signin(Testkit.newphone(), "123456");
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		Testkit.answered();
		main.findViewById(R.id.fragment_wo_ll_zhuanshi).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Activity_zhuanshi.class.getName(), next.getComponent().getClassName());
		// The opened screen must stay up after setup, not finish at once.
		assertFalse(Robolectric.buildActivity(Activity_zhuanshi.class, next).setup().get().isFinishing());
	}

	/** Taps the preview, answers the gallery with a photo: the crop request the screen starts. */
	private static ShadowActivity.IntentForResult crop(Activity_uphead up) throws Exception {
		up.findViewById(R.id.aty_uphead_img_real).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(up).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The nanoTime suffix gives each call its own file; this test calls crop twice.
		File img = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + System.nanoTime() + ".jpg");
		jpeg(img, 60, 60);
		shadowOf(up).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
		ShadowActivity.IntentForResult crop = shadowOf(up).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		return crop;
	}

	/**
	 * Writes a blank w by h JPEG. The parent dir is created first, since the crop output path may
	 * point into a dir that does not exist yet.
	 */
	private static void jpeg(File f, int w, int h) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** The head the server names for the user, fetched from the server. */
	private static Bitmap head(User me) throws Exception {
		// Asks urledituser for the user's info and takes the first head entry, a path relative to
		// urlroot.
		String path = Testkit.post(Contacts.urledituser, "uid", me.getUid()).getJSONObject("userinfo").getJSONArray("head").getString(0);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = new URL(Contacts.urlroot + path).openStream()) {
			in.transferTo(body);
		}
		return BitmapFactory.decodeByteArray(body.toByteArray(), 0, body.size());
	}

	private static Dialog birthday(Activity_edituser edit) {
		edit.findViewById(R.id.aty_edituser_ll_birthday).performClick();
		// The dialog is shown through the main looper, so it must be idled before the latest
		// dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Drags the wheel up by the given number of rows, slowly (no fling), and lets it settle. */
	private static void scroll(WheelView wv, int rows) {
		// The target is the centre minus rows times the first child's height, which takes every
		// row to be that tall. With rows 21, a height of 50 and a centre of 150, to is -900.
		float x = wv.getWidth() / 2f, y = wv.getHeight() / 2f, to = y - rows * wv.getChildAt(0).getHeight();
		long t = SystemClock.uptimeMillis();
		wv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Reaching the target at 100 ms and then holding it until 1000 ms leaves no speed at
		// ACTION_UP, so the wheel stops by row instead of flinging.
		wv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, to, 0));
		wv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, to, 0));
		wv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, to, 0));
		// One second of looper time lets the wheel snap to a row and report the selection.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
