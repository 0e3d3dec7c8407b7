/*
 * Robolectric tests that drive the screen for applying as an anchor and the screen for managing an
 * anchor through their editor activities, against a running backend, and check both the toasts and
 * what the server stores. Each test starts the backend, signs in, builds activities with
 * Robolectric and chains editor screens through edit. edit clicks a row, builds the activity that
 * row started for a result, runs a step on it, waits for it to finish and delivers its result back
 * to the calling screen. The Recorder shadow is registered for the whole class, so every
 * MediaRecorder the app creates leaves a file, and its static nomic flag can make start fail. The
 * other helpers send touches, taps, wheel drags and gallery answers that the app's listeners react
 * to.
 */
package work.maya.wcg.meiliao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.User;

import backend.BackendServer;
import work.maya.wcg.meiliao.activity.Activity_biaoqian;
import work.maya.wcg.meiliao.activity.Activity_controll;
import work.maya.wcg.meiliao.activity.Activity_main;
import work.maya.wcg.meiliao.activity.Activity_qq;
import work.maya.wcg.meiliao.activity.Activity_shenghuozhao;
import work.maya.wcg.meiliao.activity.Activity_shipinjiage;
import work.maya.wcg.meiliao.activity.Activity_suozaichengshi;
import work.maya.wcg.meiliao.activity.Activity_yuyinjiage;
import work.maya.wcg.meiliao.activity.Activity_zhenshixingming;
import work.maya.wcg.meiliao.activity.Activity_zhuborenzheng;
import work.maya.wcg.meiliao.bean.WheelView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnchorFeaturesTest.Recorder.class)
public class AnchorFeaturesTest {

	/**
	 * Runs after every test, pass or fail, making the same Testkit.answered call the tests make
	 * after building Activity_main.
	 */
	@After
	public void answered() throws Exception {
		Testkit.answered();
	}

	/**
	 * The recorder shadow writes no file: this one leaves a few bytes where the app told it to record. With no
	 * microphone (refused), start throws, as a device's does after its prepare failed.
	 */
	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {
		/**
		 * Static, so it is shared by every recorder the app creates. Tests set it only around the
		 * ACTION_DOWN that starts a recording and clear it at once, so later recordings and later
		 * tests start normally.
		 */
		static boolean nomic;

		@Implementation
		@Override
		protected void start() {
			// Throwing before super.start leaves the shadow never started, so the app's catch path
			// is the only thing that runs.
			if (nomic) {
				throw new IllegalStateException("not prepared");
			}
			super.start();
		}

		@Implementation
		@Override
		protected void stop() {
			super.stop();
			// getOutputPath is the path the app passed to setOutputFile. Four bytes written after
			// stop mean the app finds a non-empty file to upload. Checked exceptions are wrapped
			// because stop cannot declare them.
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write(new byte[] { 1, 2, 3, 4 });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Unlike Consumer, this lets the lambdas passed to edit throw checked exceptions, such as the
	 * ones Testkit.waitfor and the helpers declare.
	 */
	interface Step<T> {
		void run(T a) throws Exception;
	}

	/** From "Me", apply as anchor; each missing field is named in the code's order; the server holds it. */
	@Test
	public void applyForAnchorFillsEveryField() throws Exception {
		Testkit.server();
		User me = Testkit.signin(Testkit.newphone(), "123456");
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		Testkit.answered();
		View row = main.findViewById(R.id.fragment_wo_ll_zhuborenzheng);
		// The click is held back until the main screen has hidden the management row, so it
		// happens after the screen has applied the signed-in user's state.
		Testkit.waitfor(() -> main.findViewById(R.id.fragment_wo_ll_controll).getVisibility() == View.GONE);
		row.performClick();
		Activity_zhuborenzheng a = Robolectric.buildActivity(Activity_zhuborenzheng.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Each commit asserts the toast for the first field still missing. The edits below fill
		// the fields in the same order the screen checks them, so reordering them changes which
		// toast each commit sees.
		commit(a, "没有语音签名噢");
		View record = a.findViewById(R.id.aty_zhuborenzheng_tx_record);
		// A press followed by a release on the record view makes one recording, and the Recorder
		// shadow's stop writes its file.
		touch(record, MotionEvent.ACTION_DOWN);
		touch(record, MotionEvent.ACTION_UP);
		commit(a, "标签无法识别");
		edit(a, R.id.aty_zhuborenzheng_img_biaoqianarrow, Activity_biaoqian.class, b -> tag(b, 1));
		commit(a, "生活照无法识别");
		// A one-element array, because the lambda can only write into an effectively final holder.
		// It carries the picked file out for the rename below.
		File[] picked = new File[1];
		edit(a, R.id.aty_zhuborenzheng_img_shenghuozhaoarrow, Activity_shenghuozhao.class, s -> {
			photo(s);
			// The editor returns the chosen photos as a serializable ArrayList under listimgs.
			// Index 0 is the single photo just added.
			picked[0] = ((ArrayList<File>) shadowOf(s).getResultIntent().getSerializableExtra("listimgs")).get(0);
		});
		commit(a, "请重新输入所在城市");
		edit(a, R.id.aty_zhuborenzheng_img_suozaichengshiarrow, Activity_suozaichengshi.class, AnchorFeaturesTest::city);
		commit(a, "请重新输入姓名");
		edit(a, R.id.aty_zhuborenzheng_img_zhenshixingmingarrow, Activity_zhenshixingming.class,
				n -> save(n, R.id.aty_zhenshixingming_et_xingming, "王小丫", R.id.aty_zhenshixingming_tx_baocun));
		commit(a, "请重新输入您的QQ");
		edit(a, R.id.aty_zhuborenzheng_img_QQarrow, Activity_qq.class,
				q -> save(q, R.id.aty_QQ_et_QQ, "778899", R.id.aty_QQ_tx_baocun));
		// the photo is gone when submitting: the upload fails, and says so
		File moved = new File(picked[0] + ".moved");
		// Moving the photo away makes the upload fail. It is moved back straight after the failure
		// toast, so the later successful commit finds it again.
		assertTrue(picked[0].renameTo(moved));
		a.findViewById(R.id.aty_zhuborenzheng_btn_commit).performClick();
		Testkit.waitfor(() -> ShadowToast.getTextOfLatestToast().startsWith("网络连接失败"));
		assertTrue(moved.renameTo(picked[0]));
		// one tap plays the recording once
		int[] players = { 0 };
		// Every data source gets a default MediaInfo, so the shadow player can prepare. The create
		// listener counts MediaPlayer instances: a down, move and up on the record view must
		// create exactly one.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
		tap(record);
		assertEquals(1, players[0]);
		// recording again with the microphone refused shows a message
		a.findViewById(R.id.aty_zhuborenzheng_tx_clean).performClick();
		// The flag covers only the press, whose start throws inside the Recorder shadow. Clearing
		// it before the release keeps later recordings working.
		Recorder.nomic = true;
		touch(record, MotionEvent.ACTION_DOWN);
		Recorder.nomic = false;
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
		touch(record, MotionEvent.ACTION_UP);
		a.findViewById(R.id.aty_zhuborenzheng_btn_commit).performClick();
		// The activity finishes only once the upload has succeeded, so waiting for isFinishing
		// also waits for the server's answer.
		Testkit.waitfor(a::isFinishing);
		assertEquals("认证请求发送成功!", ShadowToast.getTextOfLatestToast());
		// Approval makes the application visible through urlzhuboguanli. The six values are joined
		// with "|" so a single comparison checks the tag, city, name, QQ, and the counts of voice
		// files (1) and photos (1).
		assertTrue(BackendServer.approveanchor(me.getUid()));
		JSONObject an = Testkit.post(Contacts.urlzhuboguanli, "uid", me.getUid()).getJSONObject("anchor");
		assertEquals("御姐|广东省珠海市|王小丫|778899|1|1", an.getString("tag") + "|" + an.getString("address") + "|"
				+ an.getString("realname") + "|" + an.getString("qq") + "|" + an.getJSONArray("voice").length() + "|"
				+ an.getJSONArray("img").length());
	}

	/** From "Me", an anchor's data loads; each editor saves its field and the screen reloads it. */
	@Test
	public void manageAnchorSavesEveryField() throws Exception {
		Testkit.server();
		String phone = Testkit.newphone();
		String uid = Testkit.newanchor(phone);
		Testkit.signin(phone, "123456");
		// The voice entry the new anchor starts with, compared at the end to show that
		// re-recording replaced it.
		String voice = anchor(uid).getJSONArray("voice").getString(0);
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		Testkit.answered();
		View row = main.findViewById(R.id.fragment_wo_ll_controll);
		// The management row only becomes visible once the screen knows the user is an anchor, so
		// it is waited for before the click.
		Testkit.waitfor(() -> row.getVisibility() == View.VISIBLE);
		row.performClick();
		Activity_controll c = Robolectric.buildActivity(Activity_controll.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TextView qq = c.findViewById(R.id.aty_zhuboguanli_tx_qq);
		// The QQ of a freshly created anchor shows once the anchor's data has loaded, and the
		// editors below depend on that loaded data.
		Testkit.waitfor(() -> qq.getText().toString().equals("12345"));
		edit(c, R.id.aty_zhuboguanli_img_shenghuozhaoarrow, Activity_shenghuozhao.class, s -> {
			GridView gv = s.findViewById(R.id.aty_shenghuozhao_gv);
			// Two cells are one stored photo plus the trailing add cell that photo clicks. Adding
			// one photo makes three cells, and the server then holds 2 photos.
			Testkit.waitfor(() -> gv.getAdapter().getCount() == 2);
			photo(s);
		});
		assertEquals("生活照修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, anchor(uid).getJSONArray("img").length());
		edit(c, R.id.aty_zhuboguanli_img_biaoqianarrow, Activity_biaoqian.class, b -> tag(b, 2));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		shown(c, R.id.aty_zhuboguanli_tx_biaoqian, "女神");
		edit(c, R.id.aty_zhuboguanli_img_suozaichengshiarrow, Activity_suozaichengshi.class, AnchorFeaturesTest::city);
		shown(c, R.id.aty_zhuboguanli_tx_suozaichengshi, "广东省珠海市");
		edit(c, R.id.aty_zhuboguanli_img_zhenshixingmingarrow, Activity_zhenshixingming.class,
				n -> save(n, R.id.aty_zhenshixingming_et_xingming, "李四", R.id.aty_zhenshixingming_tx_baocun));
		shown(c, R.id.aty_zhuboguanli_tx_xingming, "李四");
		edit(c, R.id.aty_zhuboguanli_img_QQarrow, Activity_qq.class, q -> save(q, R.id.aty_QQ_et_QQ, "67890", R.id.aty_QQ_tx_baocun));
		shown(c, R.id.aty_zhuboguanli_tx_qq, "67890");
		// One press of add on the loaded voice price, then save. The screen then shows the
		// one-step-higher price, 20.
		edit(c, R.id.aty_zhuboguanli_img_yuyinjiagearrow, Activity_yuyinjiage.class, y -> {
			y.findViewById(R.id.aty_yuyinjiage_img_add).performClick();
			y.findViewById(R.id.aty_yuyinjiage_tx_baocun).performClick();
		});
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		shown(c, R.id.aty_zhuboguanli_tx_yuyinjiage, "20钻石/分钟");
		// Presses play before re-recording. The new recording is uploaded on release, and the test
		// waits for its toast because the upload is asynchronous.
		touch(c.findViewById(R.id.aty_zhuboguanli_img_play), MotionEvent.ACTION_DOWN);
		View record = c.findViewById(R.id.aty_zhuboguanli_tx_record);
		touch(record, MotionEvent.ACTION_DOWN);
		touch(record, MotionEvent.ACTION_UP);
		Testkit.waitfor(() -> "语音签名更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotEquals(voice, anchor(uid).getJSONArray("voice").getString(0));
	}

	/** The video-price row of the anchor's screen opens the editor with the loaded price; it saves. */
	@Test
	public void videoPriceIsEditedFromControll() throws Exception {
		Testkit.server();
		String phone = Testkit.newphone();
		String uid = Testkit.newanchor(phone);
		Testkit.signin(phone, "123456");
		Activity_controll c = Robolectric.buildActivity(Activity_controll.class).setup().get();
		// A non-empty QQ means the anchor's data has arrived, so the price editor opens with the
		// loaded price instead of an empty one.
		Testkit.waitfor(() -> ((TextView) c.findViewById(R.id.aty_zhuboguanli_tx_qq)).length() > 0);
		edit(c, R.id.aty_zhuboguanli_img_shipinjiagearrow, Activity_shipinjiage.class, v -> {
			TextView price = v.findViewById(R.id.aty_shipinjiage_tx_price);
			assertEquals("10", price.getText().toString());
			// Worked trace: 10 minus one step is 0, which save refuses. Three presses of add then
			// go 10, 20, 30, and the server stores 30.
			v.findViewById(R.id.aty_shipinjiage_img_minus).performClick();
			v.findViewById(R.id.aty_shipinjiage_tx_baocun).performClick();
			assertEquals("视频价格不能低于0哦", ShadowToast.getTextOfLatestToast());
			v.findViewById(R.id.aty_shipinjiage_img_add).performClick();
			v.findViewById(R.id.aty_shipinjiage_img_add).performClick();
			v.findViewById(R.id.aty_shipinjiage_img_add).performClick();
			v.findViewById(R.id.aty_shipinjiage_tx_baocun).performClick();
		});
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("30", anchor(uid).getString("videoprice"));
	}

	/** An anchor whose voice signature the backend lost: the screen loads (photos too) without a failure; play does nothing. */
	@Test
	public void controllLoadsWithoutVoice() throws Exception {
		Testkit.server();
		String phone = Testkit.newphone();
		BackendServer.dropvoice(Testkit.newanchor(phone));
		Testkit.signin(phone, "123456");
		Activity_controll c = Robolectric.buildActivity(Activity_controll.class).setup().get();
		shown(c, R.id.aty_zhuboguanli_tx_qq, "12345");
		// Null means the screen showed no toast at all while loading an anchor whose voice was
		// dropped.
		assertNull(ShadowToast.getTextOfLatestToast());
		// The tap is made with no voice loaded and has no assertion: the test only requires that
		// nothing throws.
		tap(c.findViewById(R.id.aty_zhuboguanli_tx_record));
		edit(c, R.id.aty_zhuboguanli_img_shenghuozhaoarrow, Activity_shenghuozhao.class, s -> {
			GridView gv = s.findViewById(R.id.aty_shenghuozhao_gv);
			Testkit.waitfor(() -> gv.getAdapter().getCount() == 2);
			s.findViewById(R.id.aty_shenghuozhao_img_back).performClick();
		});
	}

	/** On a short screen: saving no tag asks for one; a ticked tag is returned. Wheels left alone give their city. */
	@Test
	@Config(qualifiers = "w320dp-h160dp")
	public void pickersTakeWhatTheyShow() throws Exception {
		Testkit.server();
		Testkit.signin(Testkit.newphone(), "123456");
		Intent pick = new Intent().putExtra("type", "0");
		Activity_biaoqian b = Robolectric.buildActivity(Activity_biaoqian.class, pick).setup().get();
		GridView gv = b.findViewById(R.id.aty_biaoqian_gv);
		// On the 320x160 dp screen at least two tag cells are laid out but fewer than eight fit,
		// so the check and the tick work on a partly visible grid.
		Testkit.waitfor(() -> gv.getChildCount() > 1);
		assertTrue(gv.getChildCount() < 8);
		b.findViewById(R.id.aty_biaoqian_tx_baocun).performClick();
		assertEquals("请选择一个标签", ShadowToast.getTextOfLatestToast());
		((CheckBox) gv.getChildAt(1)).setChecked(true);
		b.findViewById(R.id.aty_biaoqian_tx_baocun).performClick();
		assertEquals("御姐", shadowOf(b).getResultIntent().getStringExtra("biaoqians"));
		// The same intent is reused. The wheels are never touched, so save returns what they show
		// by default, under the extra key as the app spells it.
		Activity_suozaichengshi s = Robolectric.buildActivity(Activity_suozaichengshi.class, pick).setup().get();
		s.findViewById(R.id.aty_suozaichengshi_tx_baocun).performClick();
		assertEquals("江苏省无锡市", shadowOf(s).getResultIntent().getStringExtra("suozaichenghsi"));
	}

	/** The pickers' own checks: two tags, no photo, a 9-character name, a 15-digit QQ, a voice price of 0. */
	@Test
	public void editorsRefuseBadValues() throws Exception {
		Testkit.server();
		Testkit.signin(Testkit.newphone(), "123456");
		Intent pick = new Intent().putExtra("type", "0");
		Activity_biaoqian b = Robolectric.buildActivity(Activity_biaoqian.class, pick).setup().get();
		// Ticks indexes 0 and 3. A second tag is refused with a toast, whatever the grid shows.
		tag(b, 0, 3);
		assertEquals("标签最多只能选择一个", ShadowToast.getTextOfLatestToast());
		Robolectric.buildActivity(Activity_shenghuozhao.class, pick).setup().get().findViewById(R.id.aty_shenghuozhao_tx_baocun).performClick();
		assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());
		// Nine characters, one past the accepted 1 to 8.
		save(Robolectric.buildActivity(Activity_zhenshixingming.class, pick).setup().get(), R.id.aty_zhenshixingming_et_xingming,
				"一二三四五六七八九", R.id.aty_zhenshixingming_tx_baocun);
		assertEquals("请输入1-8个字符", ShadowToast.getTextOfLatestToast());
		// Fifteen digits, which the QQ editor rejects as a format error.
		save(Robolectric.buildActivity(Activity_qq.class, pick).setup().get(), R.id.aty_QQ_et_QQ, "123456789012345", R.id.aty_QQ_tx_baocun);
		assertEquals("请输入正确格式的QQ号码", ShadowToast.getTextOfLatestToast());
		// Opened with type 1 and a price of 10, one press of minus reaches 0, which save refuses.
		Activity_yuyinjiage y = Robolectric.buildActivity(Activity_yuyinjiage.class,
				new Intent().putExtra("type", "1").putExtra("yuyinjiage", "10")).setup().get();
		y.findViewById(R.id.aty_yuyinjiage_img_minus).performClick();
		y.findViewById(R.id.aty_yuyinjiage_tx_baocun).performClick();
		assertEquals("语音价格不能低于0哦", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * ShadowToast keeps only the latest toast, so a click that showed no new toast would be
	 * compared with the previous one.
	 */
	private static void commit(Activity_zhuborenzheng a, String toast) {
		a.findViewById(R.id.aty_zhuborenzheng_btn_commit).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Taps the row, runs the editor it opens, and hands the editor's result back. */
	private static <T extends Activity> void edit(Activity from, int row, Class<T> cls, Step<T> step) throws Exception {
		from.findViewById(row).performClick();
		// The row must start its editor with startActivityForResult, or this returns null.
		// r.intent is also what receiveResult uses to match the pending request.
		ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		T a = Robolectric.buildActivity(cls, r.intent).setup().get();
		step.run(a);
		// Waiting for isFinishing makes sure the editor has called setResult before its code and
		// intent are read.
		Testkit.waitfor(a::isFinishing);
		shadowOf(from).receiveResult(r.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
	}

	/** Ticks the tags at the indexes and saves. */
	private static void tag(Activity_biaoqian b, int... tags) throws Exception {
		GridView gv = b.findViewById(R.id.aty_biaoqian_gv);
		// More than three children must be laid out, because tags index up to 3 and each child is
		// cast to CheckBox.
		Testkit.waitfor(() -> gv.getChildCount() > 3);
		for (int i : tags) {
			((CheckBox) gv.getChildAt(i)).setChecked(true);
		}
		b.findViewById(R.id.aty_biaoqian_tx_baocun).performClick();
	}

	/** Taps the add cell, answers the gallery with a photo, and saves. */
	private static void photo(Activity_shenghuozhao s) throws Exception {
		GridView gv = s.findViewById(R.id.aty_shenghuozhao_gv);
		int before = gv.getAdapter().getCount();
		// The last adapter position is the add cell. Its image view starts the gallery for a
		// result.
		gv.getAdapter().getView(before - 1, null, gv).findViewById(R.id.aty_fabuxiangmu_gv_item_img).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
		// A real 40x30 JPEG at quality 90 in the cache directory. nanoTime keeps the names
		// distinct when photo runs several times in one test.
		File img = new File(RuntimeEnvironment.getApplication().getCacheDir(), "life" + System.nanoTime() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(img)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(s).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
		// The grid grows by one cell once the picked photo is decoded, and save is clicked only
		// after that.
		Testkit.waitfor(() -> gv.getAdapter().getCount() == before + 1);
		s.findViewById(R.id.aty_shenghuozhao_tx_baocun).performClick();
	}

	/** Turns the province wheel from 江苏省 up to 广东省 (the city wheel then shows 珠海市) and saves. */
	private static void city(Activity_suozaichengshi s) {
		WheelView wv = s.findViewById(R.id.aty_suozaichengshi_wv_province);
		// The drag starts at the wheel's centre and moves down by two child heights, which turns
		// the province wheel two items.
		float x = wv.getWidth() / 2f, y = wv.getHeight() / 2f, to = y + 2 * wv.getChildAt(0).getHeight();
		long t = SystemClock.uptimeMillis();
		wv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Both moves end at the same point, 900 ms apart, so the velocity at release is near zero
		// and the wheel does not fling past the target.
		wv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, to, 0));
		wv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x, to, 0));
		wv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, to, 0));
		// Lets the wheel settle on its item and the city wheel follow before save reads them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		s.findViewById(R.id.aty_suozaichengshi_tx_baocun).performClick();
	}

	private static void save(Activity a, int field, String text, int button) {
		((EditText) a.findViewById(field)).setText(text);
		a.findViewById(button).performClick();
	}

	/**
	 * A move at the same point is not a drag, so the record view's listener sees a plain tap.
	 */
	private static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN);
		touch(v, MotionEvent.ACTION_MOVE);
		touch(v, MotionEvent.ACTION_UP);
	}

	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// Each event is a fresh gesture at local point (1,1), with the current uptime as both its
		// down time and its event time.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
	}

	private static void shown(Activity a, int id, String text) throws Exception {
		Testkit.waitfor(() -> ((TextView) a.findViewById(id)).getText().toString().equals(text));
	}

	private static JSONObject anchor(String uid) throws Exception {
		// Reads the anchor record through the same urlzhuboguanli post the management screen loads
		// from.
		return Testkit.post(Contacts.urlzhuboguanli, "uid", uid).getJSONObject("anchor");
	}
}
