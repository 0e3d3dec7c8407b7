/*
 * Robolectric tests that seed the backend directly over HTTP and then check that the app's list,
 * page, detail, gift, ranking and guide screens show what the server holds. Each test starts the
 * backend and creates anchors, users, posts and gifts through Testkit posts and weibo. It then
 * signs in a viewer, builds the activity under test with Robolectric and waits on its asynchronous
 * loads before asserting texts, adapter counts and started intents. page, end and drag are
 * package-visible so other tests can reuse them. ranked and text read rows that Testkit.row
 * returns.
 */
package work.maya.wcg.meiliao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.hyphenate.chat.EMPeer;
import com.hyphenate.easeui.mybean.Contacts;

import work.maya.wcg.meiliao.activity.Activity_liwu;
import work.maya.wcg.meiliao.activity.Activity_main;
import work.maya.wcg.meiliao.activity.Activity_paihangbang;
import work.maya.wcg.meiliao.activity.Activity_videocall;
import work.maya.wcg.meiliao.activity.Activity_zhubodetail;
import work.maya.wcg.meiliao.activity.Activity_zhuboziliao;
import work.maya.wcg.meiliao.activity.H5_Activity;
import work.maya.wcg.meiliao.adapter.Aty_paihangbang_adapter;
import work.maya.wcg.meiliao.bean.Paihangitem;

/** Anchors on the home tab, an anchor's page and profile, gifts received, rankings, the guide page. */
@RunWith(RobolectricTestRunner.class)
public class AnchorsTest {

	/**
	 * Runs after every test, so the Testkit answers and EMPeer state are reset even when a test
	 * fails.
	 */
	@After
	public void reset() throws Exception {
		Testkit.answered();
		EMPeer.reset();
	}

	@Test
	public void homeListsAnchorsTwoToARowPagesOnScrollAndOpensTheAnchor() throws Exception {
		Testkit.server();
		List<String> mine = new ArrayList<>();
		// Seventeen anchors, one more than page one holds, so a second page has exactly one anchor
		// to add (mine.get(0), the oldest).
		for (int i = 0; i < 17; i++) {
			mine.add(Testkit.newanchor(Testkit.newphone()));
		}
		Testkit.signin(Testkit.newphone(), "123456");
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		RecyclerView rc = main.findViewById(R.id.fragment_zhubo_rc);
		Testkit.answered(); // the tab asks twice (created and shown): both answers are in
		Testkit.waitfor(() -> rc.getAdapter() != null && rc.getChildCount() > 1);
		// page 1: the banner row (the three newest anchors and the recharge banner), then 16 anchors two to a row
		assertEquals(9, rc.getAdapter().getItemCount());
		ViewPager banner = rc.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_fragment_zhubo_rc_banner_vp);
		assertEquals(4, banner.getAdapter().getCount());
		((FragmentStatePagerAdapter) banner.getAdapter()).getItem(0).getView().performClick();
		// The newest anchor, mine.get(16), is the first banner page and also opens first in the
		// list.
		assertEquals(mine.get(16), shadowOf(main).getNextStartedActivity().getStringExtra("zhuboid"));
		View row = rc.findViewHolderForAdapterPosition(1).itemView;
		assertEquals("用户" + mine.get(16), text(row, R.id.item_fragment_zhubo_rc_item_tx_namea));
		assertEquals("用户" + mine.get(15), text(row, R.id.item_fragment_zhubo_rc_item_tx_nameb));
		row.findViewById(R.id.item_fragment_zhubo_rc_item_ll_b).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Activity_zhuboziliao.class.getName(), open.getComponent().getClassName());
		assertEquals(mine.get(15), open.getStringExtra("zhuboid"));

		rc.smoothScrollBy(0, 100000);
		// Up to 100 rounds of 100 ms looper time plus a 10 ms real sleep give the page-two
		// response time to arrive while scrolling proceeds.
		for (int i = 0; i < 100 && rc.getAdapter().getItemCount() == 9; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertTrue(rc.getAdapter().getItemCount() > 9);
		// Position 9 is the first row of page two, and its left cell holds the oldest anchor.
		assertEquals("用户" + mine.get(0), text(Testkit.row(rc, 9), R.id.item_fragment_zhubo_rc_item_tx_namea));
	}

	@Test
	public void anchorPageShowsProfilePostsAndFans() throws Exception {
		Testkit.server();
		String anchor = Testkit.newanchor(Testkit.newphone());
		// Ten posts plus the one with a photo make 11. The newest one, posted last, comes first,
		// and paging is expected to reach all 11.
		PostsTest.weibos(anchor, 10);
		weibo(anchor, "今天天气好");
		String fan = Testkit.newuser(Testkit.newphone(), "123456").getString("uid");
		Testkit.paid(fan, "1");
		Testkit.post(Contacts.urlsendpresend, "useruid", fan, "anchoruid", anchor, "goods", "1", "num", "3");
		Testkit.signin(Testkit.newphone(), "123456");
		Activity_zhuboziliao a = page(anchor);
		// No one has followed this anchor, so the count is 0. Both fan data and gifts were sent by
		// a different account than the viewer.
		assertEquals("0", Testkit.text(a, R.id.aty_zhuboziliao_tx_shoucangnum));
		assertEquals("10钻石/分钟", Testkit.text(a, R.id.aty_zhuboziliao_tx_price));
		assertEquals("(在线)", Testkit.text(a, R.id.aty_zhuboziliao_tx_isonline));
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_online_btn_commit));
		assertEquals(1, ((ViewPager) a.findViewById(R.id.aty_zhuboziliao_vp)).getAdapter().getCount());
		RecyclerView rc = a.findViewById(R.id.aty_zhuboziliao_rc);
		assertEquals("今天天气好", text(Testkit.row(rc, 0), R.id.item_aty_dongtai_rc_item_tx_content));
		// on the default screen the list has room: a post row is laid out, and the end of the list loads page two
		PostsTest.settle(() -> rc.findViewHolderForAdapterPosition(0) != null);
		assertTrue(rc.getHeight() > 0 && rc.findViewHolderForAdapterPosition(0).itemView.getHeight() > 0);
		PostsTest.scrollend(rc, () -> rc.getAdapter().getItemCount() == 11);

		a.findViewById(R.id.aty_zhuboziliao_tx_fensi).performClick();
		Testkit.waitfor(() -> rc.getAdapter().getItemCount() == 1);
		assertEquals("用户" + fan, text(Testkit.row(rc, 0), R.id.aty_paihangbang_rc_item_tx_name));
		// The fan sent 3 gifts, and the fans tab shows that as an intimacy of 3.
		assertEquals("亲密度:3", text(Testkit.row(rc, 0), R.id.aty_paihangbang_rc_item_tx_money));
	}

	@Test
	public void profileShowsTheDetailsAndItsArrowTheGiftsReceived() throws Exception {
		Testkit.server();
		String anchor = Testkit.newanchor(Testkit.newphone());
		weibo(anchor, "一张照片");
		String fan = Testkit.signin(Testkit.newphone(), "123456").getUid();
		Testkit.paid(fan, "1");
		Testkit.post(Contacts.urlsendpresend, "useruid", fan, "anchoruid", anchor, "goods", "2", "num", "4");
		// One follow from the fan, which the detail screen counts as 1.
		Testkit.post(Contacts.urlshoucang0, "uid", fan, "touid", anchor);
		Activity_zhuboziliao a = page(anchor);
		a.findViewById(R.id.aty_zhuboziliao_img_head).performClick();
		Activity_zhubodetail d = Robolectric.buildActivity(Activity_zhubodetail.class, shadowOf(a).getNextStartedActivity()).setup().get();
		Testkit.waitfor(() -> Testkit.text(d, R.id.aty_zhubodetail_tx_name).equals("用户" + anchor));
		assertEquals("1", Testkit.text(d, R.id.aty_zhubodetail_tx_shoucang));
		// 20 is the charm the backend counts for the four gifts of goods 2 that were sent above.
		assertEquals("20", Testkit.text(d, R.id.aty_zhubodetail_meili));
		assertEquals("温柔", Testkit.text(d, R.id.aty_zhubodetail_tx_biaoqian));
		assertEquals("广东省 广州市", Testkit.text(d, R.id.aty_zhubodetail_tx_diqu));
		assertEquals(anchor, Testkit.text(d, R.id.aty_zhubodetail_tx_id));
		ImageView thumb = d.findViewById(R.id.aty_zhubodetail_img_dongtai1);
		Testkit.waitfor(() -> thumb.getDrawable() != null);

		d.findViewById(R.id.aty_zhubodetail_img_arrowliwu).performClick();
		Activity_liwu l = Robolectric.buildActivity(Activity_liwu.class, shadowOf(d).getNextStartedActivity()).setup().get();
		RecyclerView rc = l.findViewById(R.id.aty_liwu_rc);
		Testkit.waitfor(() -> rc.getAdapter() != null);
		assertEquals(1, rc.getAdapter().getItemCount());
		assertEquals("棒棒糖", text(Testkit.row(rc, 0), R.id.item_aty_liwu_rcitem_tx_name));
		assertEquals("数量4", text(Testkit.row(rc, 0), R.id.item_aty_liwu_rcitem_tx_num));
	}

	@Test
	public void rankingsComeFromWhatWasSentAndReceived() throws Exception {
		Testkit.server();
		String anchor = Testkit.newanchor(Testkit.newphone());
		String fan = Testkit.signin(Testkit.newphone(), "123456").getUid();
		// The numbers agree as 66 less 20. The two gifts count 20 toward the sender's 风流值 and the
		// anchor's 魅力值, and 46 is what remains of the 66.
		Testkit.paid(fan, "1"); // 60 diamonds and 6 for the first recharge
		Testkit.post(Contacts.urlsendpresend, "useruid", fan, "anchoruid", anchor, "goods", "3", "num", "2");
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		Testkit.answered();
		main.findViewById(R.id.fragment_faxian_ll_paihangbang).performClick();
		Activity_paihangbang p = Robolectric.buildActivity(Activity_paihangbang.class, shadowOf(main).getNextStartedActivity()).setup().get();
		RecyclerView rc = p.findViewById(R.id.aty_paihangbang_rc);
		Testkit.waitfor(() -> rc.getAdapter() != null);
		assertEquals("财富值:46", text(ranked(rc, "用户" + fan), R.id.aty_paihangbang_rc_item_tx_money));
		p.findViewById(R.id.aty_paihangbang_btn_fengliu).performClick();
		// Switching tab reloads the list, so both the row and its value are polled until the new
		// data is in.
		Testkit.waitfor(() -> ranked(rc, "用户" + fan) != null
				&& text(ranked(rc, "用户" + fan), R.id.aty_paihangbang_rc_item_tx_money).equals("风流值:20"));
		p.findViewById(R.id.aty_paihangbang_btn_meili).performClick();
		Testkit.waitfor(() -> ranked(rc, "用户" + anchor) != null);
		View row = ranked(rc, "用户" + anchor);
		assertEquals("魅力值:20", text(row, R.id.aty_paihangbang_rc_item_tx_money));
		row.findViewById(R.id.aty_paihangbang_rc_item_img_head).performClick();
		assertEquals(anchor, shadowOf(p).getNextStartedActivity().getStringExtra("zhuboid"));
	}

	@Test
	public void guideRowOpensTheServersPage() throws Exception {
		Testkit.server();
		Testkit.signin(Testkit.newphone(), "123456");
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		Testkit.answered();
		main.findViewById(R.id.fragment_faxian_ll_shouhushen).performClick();
		Intent[] open = new Intent[1];
		// The intent is stored from inside the lambda and polled, because the activity is started
		// only after an asynchronous step.
		Testkit.waitfor(() -> (open[0] = shadowOf(main).getNextStartedActivity()) != null);
		H5_Activity h = Robolectric.buildActivity(H5_Activity.class, open[0]).setup().get();
		assertEquals("撩妹指南", Testkit.text(h, R.id.aty_h5_title));
		String url = shadowOf((android.webkit.WebView) h.findViewById(R.id.aty_h5_web)).getLastLoadedUrl();
		assertEquals(Contacts.urlroot + "/html/guide.html", url);
	}

	@Test
	public void pagesOfSomeoneWithoutGiftsOrNotAnAnchorSaySo() throws Exception {
		Testkit.server();
		String plain = Testkit.signin(Testkit.newphone(), "123456").getUid();
		// Built with no extras, the gift screen finds no gifts, shows its empty label and a toast.
		Activity_liwu l = Robolectric.buildActivity(Activity_liwu.class).setup().get();
		Testkit.waitfor(() -> l.findViewById(R.id.aty_liwu_tx_nogift).getVisibility() == View.VISIBLE);
		assertEquals("暂无礼物", ShadowToast.getTextOfLatestToast());

		Activity_zhuboziliao z = Robolectric.buildActivity(Activity_zhuboziliao.class, new Intent().putExtra("zhuboid", plain)).setup().get();
		Testkit.waitfor(() -> "数据请求失败该用户不是主播".equals(ShadowToast.getTextOfLatestToast()));
		// with no profile it is not known whether the user follows: the heart does nothing, the gift goes to the server
		z.findViewById(R.id.aty_zhuboziliao_img_shoucang).performClick();
		z.findViewById(R.id.aty_zhuboziliao_ll_liwu).performClick();
		Testkit.waitfor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_liwu_tx_send) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_liwu_tx_send).performClick();
		Testkit.waitfor(() -> "礼物赠送失败请选择礼物".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** With diamonds enough, the page's call button rings the anchor and opens no recharge dialog. */
	@Test
	public void callFromTheAnchorPageOpensNoRecharge() throws Exception {
		Testkit.server();
		String anchor = Testkit.newanchor(Testkit.newphone());
		// Diamonds are paid in first, so a call can start without a recharge prompt.
		Testkit.paid(Testkit.signin(Testkit.newphone(), "123456").getUid(), "1");
		Activity_zhuboziliao a = page(anchor);
		a.findViewById(R.id.aty_zhuboziliao_rl_tonghua).performClick();
		Intent[] open = new Intent[1];
		Testkit.waitfor(() -> (open[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(Activity_videocall.class.getName(), open[0].getComponent().getClassName());
		assertNull(ChatTest.buydialog());
	}

	/** Play tapped before the voice signature is downloaded does nothing, and plays once it is; the page survives being recreated. */
	@Test
	public void voicePlaysOnceDownloadedAndThePageIsRecreated() throws Exception {
		Testkit.server();
		String anchor = Testkit.newanchor(Testkit.newphone());
		Testkit.signin(Testkit.newphone(), "123456");
		CountDownLatch held = new CountDownLatch(1);
		// AsyncTask.execute runs tasks one at a time by default, so the page's download waits
		// until this task returns. The finally block releases it even if an assertion fails,
		// keeping the queue unblocked for later tests.
		new AsyncTask<Void, Void, Void>() { // the page's download waits behind this task
			protected Void doInBackground(Void... v) {
				try {
					held.await();
				} catch (InterruptedException e) {
				}
				return null;
			}
		}.execute();
		ActivityController<Activity_zhuboziliao> c;
		ImageView play;
		try {
			c = Robolectric.buildActivity(Activity_zhuboziliao.class, new Intent().putExtra("zhuboid", anchor)).setup();
			Testkit.waitfor(() -> Testkit.text(c.get(), R.id.aty_zhuboziliao_tx_name).equals("用户" + anchor));
			play = c.get().findViewById(R.id.aty_zhuboziliao_img_play);
			// The first click happens while the download is blocked and is expected to do nothing.
			play.performClick();
		} finally {
			held.countDown();
		}
		Testkit.answered();
		// Once the download has run, the player reports a 300 ms duration, so the second click
		// starts playback and sets the animation drawable.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		play.performClick();
		assertEquals(R.drawable.playanim, shadowOf(play.getDrawable()).getCreatedFromResId());

		// Recreating the page reloads it. The name and the single photo page must come back.
		c.recreate();
		Testkit.waitfor(() -> Testkit.text(c.get(), R.id.aty_zhuboziliao_tx_name).equals("用户" + anchor));
		assertEquals(1, ((ViewPager) c.get().findViewById(R.id.aty_zhuboziliao_vp)).getAdapter().getCount());
	}

	/** Page two of a ranking is added once however often the list is dragged at its end; a tab still loading is not paged. */
	@Test
	public void rankingPagesOnceAndNotWhileATabLoads() throws Exception {
		Testkit.server();
		String fan = Testkit.signin(Testkit.newphone(), "123456").getUid();
		Testkit.paid(fan, "1");
		// Twenty-one recipients are more than one ranking page, so dragging at the end must add
		// page two.
		for (int i = 0; i < 21; i++) { // a rose each: charm 1, below the other tests' anchors
			String to = Testkit.newuser(Testkit.newphone(), "123456").getString("uid");
			Testkit.post(Contacts.urlsendpresend, "useruid", fan, "anchoruid", to, "goods", "1", "num", "1");
		}
		Activity_paihangbang p = Robolectric.buildActivity(Activity_paihangbang.class).setup().get();
		RecyclerView rc = p.findViewById(R.id.aty_paihangbang_rc);
		Testkit.waitfor(() -> rc.getAdapter() != null);
		RecyclerView.Adapter<?> caifu = rc.getAdapter();
		p.findViewById(R.id.aty_paihangbang_btn_meili).performClick();
		// The charm tab installs a new adapter. Waiting for it to differ from the wealth adapter
		// ensures the paging below acts on the charm list.
		Testkit.waitfor(() -> rc.getAdapter() != caifu);
		end(rc);
		// Two drags at the end must still add page two only once, so every id in the list is
		// distinct.
		drag(rc);
		drag(rc);
		Testkit.answered();
		List<Paihangitem> rows = ((Aty_paihangbang_adapter) rc.getAdapter()).getlist();
		assertTrue(rows.size() > 20);
		assertEquals(rows.size(), rows.stream().map(Paihangitem::getId).distinct().count());

		end(rc);
		p.findViewById(R.id.aty_paihangbang_btn_fengliu).performClick();
		// The drag comes right after the tab switch, while that tab is still loading. Its first
		// row must still carry the 风流值 prefix and not a stale page.
		drag(rc);
		Testkit.answered();
		assertTrue(text(Testkit.row(rc, 0), R.id.aty_paihangbang_rc_item_tx_money).startsWith("风流值:"));
	}

	/** The list laid out and scrolled down to its last row. */
	static void end(RecyclerView rc) throws Exception {
		PostsTest.settle(() -> rc.getChildCount() > 0);
		// Scrolls far past any list length, so the list stops at its end. The last row's holder is
		// then awaited to confirm it is laid out.
		rc.scrollBy(0, 100000);
		PostsTest.settle(() -> rc.findViewHolderForAdapterPosition(rc.getAdapter().getItemCount() - 1) != null);
	}

	/** A finger dragging the list up and letting go, slowly enough not to fling. */
	static void drag(RecyclerView rc) {
		long t = SystemClock.uptimeMillis();
		// Drags 200 px up over 500 ms, then holds still until release at 1000 ms, so the release
		// velocity is near zero and the list does not fling.
		rc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		rc.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, 100, 0));
		rc.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 100, 0));
	}

	/** The anchor's page as the app opens it, once its first answer is in. */
	static Activity_zhuboziliao page(String anchor) throws Exception {
		Activity_zhuboziliao a = Robolectric.buildActivity(Activity_zhuboziliao.class, new Intent().putExtra("zhuboid", anchor)).setup().get();
		// The name appears only when the page's first request answers, so callers can assert on
		// loaded data.
		Testkit.waitfor(() -> Testkit.text(a, R.id.aty_zhuboziliao_tx_name).equals("用户" + anchor));
		return a;
	}

	private static View ranked(RecyclerView rc, String name) {
		// Scans every adapter position and returns null when no row has that name, which is why
		// the callers poll it.
		for (int i = 0; i < rc.getAdapter().getItemCount(); i++) {
			if (text(Testkit.row(rc, i), R.id.aty_paihangbang_rc_item_tx_name).equals(name)) {
				return Testkit.row(rc, i);
			}
		}
		return null;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A post with a photo (the backend's own default head, a real PNG). */
	private static void weibo(String uid, String content) throws Exception {
		byte[] png;
		// The backend's own head.png, so the post carries an image the backend accepts.
		try (InputStream in = new URL(Contacts.urlroot + "/Upload/head.png").openStream()) {
			png = in.readAllBytes();
		}
		PostMethod post = new PostMethod(Contacts.urlpushdongtai);
		// The content part names UTF-8 explicitly. Without it, a StringPart is sent as US-ASCII
		// and the Chinese text would be mangled.
		Part[] parts = { new StringPart("uid", uid), new StringPart("content", content, "UTF-8"),
				new FilePart("img[0]", new ByteArrayPartSource("p.png", png)) };
		post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
		new HttpClient().executeMethod(post);
	}
}
