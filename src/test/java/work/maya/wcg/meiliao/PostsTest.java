/*
 * Exercises publishing, the square's hot and following tabs, a user's post list, likes, and the
 * detail screen with comments, checking the server through Testkit.post. Tests build data directly
 * on the server with poster, weibos and follows through urlshoucang0, then open the square with
 * square and reach lists with following and myposts. Rows come from row, which scrolls and runs
 * the main looper through settle until the holder exists. scrollend triggers paging, and pull
 * triggers a pull-to-refresh. like compares counts before and after a tap, so its index must match
 * the post's place in posts, which lists newest first.
 */
package work.maya.wcg.meiliao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.hyphenate.chat.EMPeer;
import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.User;

import work.maya.wcg.meiliao.activity.Activity_dongtai;
import work.maya.wcg.meiliao.activity.Activity_dongtaidetail;
import work.maya.wcg.meiliao.activity.Activity_fabudongtai;
import work.maya.wcg.meiliao.activity.Activity_main;
import work.maya.wcg.meiliao.activity.Activity_zhuboziliao;
import work.maya.wcg.meiliao.adapter.Aty_guangchang_rc_adapter;
import work.maya.wcg.meiliao.bean.Dongtai;

/** Posts: publishing with photos, the square, a user's posts, likes, and the detail screen with comments. */
@RunWith(RobolectricTestRunner.class)
public class PostsTest {

	@After
	public void reset() throws Exception {
		Testkit.answered();
		EMPeer.reset();
	}

	/**
	 * From the square, a short text is refused; two photos are picked, a long press removes the first (and on
	 * the add cell, nothing), and the post is published with the other; the square and my posts show it.
	 */
	@Test
	public void postWithPhotoShowsInSquare() throws Exception {
		User me = Testkit.signin(Testkit.newphone(), "123456");
		Activity_main main = square();
		main.findViewById(R.id.aty_guangchang_tx_fabu).performClick();
		ActivityController<Activity_fabudongtai> c = Robolectric.buildActivity(Activity_fabudongtai.class,
				shadowOf(main).getNextStartedActivity()).setup();
		Activity_fabudongtai fabu = c.get();
		EditText et = fabu.findViewById(R.id.aty_fabudongtai_et_content);
		et.setText("短文字");
		fabu.findViewById(R.id.aty_fabudongtai_tx_fabu).performClick();
		// Six characters is under the ten the screen requires, so nothing is sent.
		assertEquals("您输入的文字不足10个", ShadowToast.getTextOfLatestToast());
		// Two photos, 40 and 60 pixels wide; the grid ends with the add cell, so it now holds 3
		// cells.
		pick(fabu, 40);
		pick(fabu, 60);
		GridView gv = fabu.findViewById(R.id.aty_fabuxiangmu_gv);
		// Position 2 is the add cell, so a long press there removes nothing and the count stays 3.
		cell(gv, 2).performLongClick();
		assertEquals(3, gv.getAdapter().getCount());
		// Position 0 is the 40-wide photo, and removing it leaves the 60-wide photo and the add
		// cell.
		cell(gv, 0).performLongClick();
		assertEquals(2, gv.getAdapter().getCount());
		et.setText("今天天气很好,出来走走看看风景");
		fabu.findViewById(R.id.aty_fabudongtai_tx_fabu).performClick();
		// The screen finishes once the server accepts the post.
		Testkit.waitfor(() -> fabu.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject post = posts(me.getUid()).getJSONObject(0);
		assertEquals("今天天气很好,出来走走看看风景", post.getString("content"));
		assertEquals(1, post.getJSONArray("img").length());
		try (InputStream in = new URL(Contacts.urlroot + post.getJSONArray("img").getString(0)).openStream()) {
			// A width of 60 proves the photo sent is the second one picked.
			assertEquals(60, BitmapFactory.decodeStream(in).getWidth());
		}
		// The publish screen is closed before the square is checked for the new post's id.
		c.pause().stop().destroy();
		RecyclerView rc = main.findViewById(R.id.aty_guangchang_rc);
		Testkit.waitfor(() -> ids(rc).contains(post.getString("weibo_id")));
		assertEquals(post.getString("content"), text(row(myposts(main).findViewById(R.id.aty_dongtai_rc), 0),
				R.id.item_aty_dongtai_rc_item_tx_content));
	}

	/** Hot shows the server's hot page; following shows the followed user's posts, pages at the end, refreshes. */
	@Test
	public void squareHotFollowingRefreshPaging() throws Exception {
		// Twelve posts make one full page of 10 and a second page of 2.
		String poster = poster(12);
		User me = Testkit.signin(Testkit.newphone(), "123456");
		Testkit.post(Contacts.urlshoucang0, "uid", me.getUid(), "touid", poster);
		Activity_main main = square();
		RecyclerView rc = main.findViewById(R.id.aty_guangchang_rc);
		Testkit.waitfor(() -> rc.getAdapter() != null);
		// The hot tab's adapter is kept to show that switching back reuses it.
		RecyclerView.Adapter<?> hot = rc.getAdapter();
		JSONArray hotpage = Testkit.post(Contacts.urlguangchang, "uid", me.getUid(), "mode", "hot", "page", "1")
				.getJSONArray("weibo");
		assertEquals(hotpage.length(), hot.getItemCount());
		assertEquals(hotpage.getJSONObject(0).getString("weibo_id"), ids(rc).get(0));
		main.findViewById(R.id.aty_guangchang_btn_guanzhu).performClick();
		// Switching tabs installs a different adapter.
		Testkit.waitfor(() -> rc.getAdapter() != hot);
		RecyclerView.Adapter<?> following = rc.getAdapter();
		assertEquals(10, following.getItemCount());
		// The followed user's newest post comes first.
		assertEquals(posts(poster).getJSONObject(0).getString("weibo_id"), ids(rc).get(0));
		// Reaching the end fetches page 2, so 10 + 2 = 12.
		scrollend(rc, () -> following.getItemCount() == 12);
		rc.scrollToPosition(0);
		// The refresh layout only starts a pull when the list is at its top.
		settle(() -> !rc.canScrollVertically(-1));
		pull(main.findViewById(R.id.aty_guangchang_swap));
		settle(() -> rc.getAdapter() != following);
		// A refresh reloads page 1 alone, 10 rows, in a new adapter.
		assertEquals(10, rc.getAdapter().getItemCount());
		main.findViewById(R.id.aty_guangchang_btn_hot).performClick();
		// The hot adapter survived the other tab's paging and refresh.
		assertSame(hot, rc.getAdapter());
	}

	/** My posts from the "me" tab (type self); another user's posts from a head in the square (type show). */
	@Test
	public void myPostsAndAnotherUsersPosts() throws Exception {
		String other = poster(1);
		User me = Testkit.signin(Testkit.newphone(), "123456");
		// Published directly on the server, not through the screen.
		Testkit.post(Contacts.urlpushdongtai, "uid", me.getUid(), "content", "我的第一条动态,大家好");
		Testkit.post(Contacts.urlshoucang0, "uid", me.getUid(), "touid", other);
		Activity_main main = square();
		Activity_dongtai mine = myposts(main);
		assertEquals("我的第一条动态,大家好", text(row(mine.findViewById(R.id.aty_dongtai_rc), 0), R.id.item_aty_dongtai_rc_item_tx_content));
		RecyclerView rc = following(main);
		// Tapping a row's head in the square opens the poster's posts.
		row(rc, 0).findViewById(R.id.item_aty_dongtai_rc_item_img_head).performClick();
		Intent show = shadowOf(main).getNextStartedActivity();
		assertEquals("show", show.getStringExtra("type"));
		Activity_dongtai theirs = Robolectric.buildActivity(Activity_dongtai.class, show).setup().get();
		RecyclerView list = theirs.findViewById(R.id.aty_dongtai_rc);
		Testkit.waitfor(() -> list.getAdapter() != null);
		assertEquals(posts(other).getJSONObject(0).getString("content"), text(row(list, 0), R.id.item_aty_dongtai_rc_item_tx_content));
	}

	/** A like from a square row, an anchor's page, the detail screen and my posts raises the count on screen and server. */
	@Test
	public void likeFromSquareAnchorPageDetailAndMyPosts() throws Exception {
		String anchor = Testkit.newanchor(Testkit.newphone());
		// Three posts; posts(anchor) lists them newest first, and the index given to like follows
		// that order.
		weibos(anchor, 3);
		User me = Testkit.signin(Testkit.newphone(), "123456");
		Testkit.post(Contacts.urlpushdongtai, "uid", me.getUid(), "content", "我的一条动态,求点赞");
		Testkit.post(Contacts.urlshoucang0, "uid", me.getUid(), "touid", anchor);
		JSONArray ap = posts(anchor);
		Activity_main main = square();
		View srow = row(following(main), 0);
		// Row 0 of following is the anchor's newest post, index 0.
		like(srow.findViewById(R.id.item_aty_dongtai_rc_item_ll_dianzan), srow, R.id.item_aty_dongtai_rc_item_tx_dianzan, anchor, 0);
		srow.findViewById(R.id.item_aty_dongtai_rc_item_img_head).performClick();
		Activity_zhuboziliao page = Robolectric.buildActivity(Activity_zhuboziliao.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		RecyclerView prc = page.findViewById(R.id.aty_zhuboziliao_rc);
		Testkit.waitfor(() -> prc.getAdapter() != null);
		// Row 1 of the anchor page is the post at index 1 of the server list, as its content
		// shows.
		View prow = row(prc, 1);
		assertEquals(ap.getJSONObject(1).getString("content"), text(prow, R.id.item_aty_dongtai_rc_item_tx_content));
		like(prow.findViewById(R.id.item_aty_dongtai_rc_item_img_dianzan), prow, R.id.item_aty_dongtai_rc_item_tx_dianzan, anchor, 1);
		// Tapping the content opens the detail screen for index 2.
		row(prc, 2).findViewById(R.id.item_aty_dongtai_rc_item_tx_content).performClick();
		Activity_dongtaidetail detail = detail(shadowOf(page).getNextStartedActivity());
		like(detail.findViewById(R.id.aty_dongtaidetail_img_dianzan), detail.getWindow().getDecorView(),
				R.id.aty_dongtaidetail_tx_dianzan, anchor, 2);
		// My own post, reached from "me", is liked and checked on my uid.
		View mrow = row(myposts(main).findViewById(R.id.aty_dongtai_rc), 0);
		like(mrow.findViewById(R.id.item_aty_dongtai_rc_item_img_dianzan), mrow, R.id.item_aty_dongtai_rc_item_tx_dianzan, me.getUid(), 0);
	}

	/** My post's detail shows its comments; a comment is added; the author deletes the post. */
	@Test
	public void detailCommentsAddAndAuthorDeletes() throws Exception {
		String other = poster(0);
		User me = Testkit.signin(Testkit.newphone(), "123456");
		Testkit.post(Contacts.urlpushdongtai, "uid", me.getUid(), "content", "周末去爬山,有人一起吗");
		// It is the only post, so index 0 holds its id.
		String id = posts(me.getUid()).getJSONObject(0).getString("weibo_id");
		// A comment by the other user, so the detail opens with one comment.
		Testkit.post(Contacts.urlsendpinglun, "weibo_id", id, "content", "我也想去爬山", "created_userid", other);
		Activity_dongtai mine = myposts(square());
		row(mine.findViewById(R.id.aty_dongtai_rc), 0).findViewById(R.id.item_aty_dongtai_rc_item_tx_content).performClick();
		// My posts opens the detail for a result, so the Intent comes from the for-result record.
		Activity_dongtaidetail detail = detail(shadowOf(mine).getNextStartedActivityForResult().intent);
		RecyclerView rc = detail.findViewById(R.id.aty_dongtaidetail_rc);
		assertEquals("我也想去爬山", text(row(rc, 0), R.id.aty_dongtaidetail_rc_item_tx_content));
		assertEquals("1", text(detail.getWindow().getDecorView(), R.id.aty_dongtaidetail_tx_pinglun));
		((EditText) detail.findViewById(R.id.aty_dongtaidetail_et_pinglun)).setText("算我一个,几点出发");
		RecyclerView.Adapter<?> before = rc.getAdapter();
		detail.findViewById(R.id.aty_dongtaidetail_btn_send).performClick();
		// A successful comment replaces the list's adapter, which is what this waits on.
		Testkit.waitfor(() -> rc.getAdapter() != before);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(2, rc.getAdapter().getItemCount());
		assertEquals("2", text(detail.getWindow().getDecorView(), R.id.aty_dongtaidetail_tx_pinglun));
		// The server now counts both comments.
		assertEquals(2, posts(me.getUid()).getJSONObject(0).getInt("comments"));
		// The author sees the delete button, and deleting finishes the screen.
		detail.findViewById(R.id.aty_dongtaidetail_tx_delete).performClick();
		Testkit.waitfor(() -> detail.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, posts(me.getUid()).length());
	}

	/** A post the server refuses (text only spaces) can be corrected and sent again from the same screen. */
	@Test
	public void refusedPostCanBeSentAgain() throws Exception {
		User me = Testkit.signin(Testkit.newphone(), "123456");
		Activity_dongtai mine = myposts(square());
		mine.findViewById(R.id.aty_dongtai_tx_fabu).performClick();
		Activity_fabudongtai fabu = Robolectric.buildActivity(Activity_fabudongtai.class,
				shadowOf(mine).getNextStartedActivityForResult().intent).setup().get();
		EditText et = fabu.findViewById(R.id.aty_fabudongtai_et_content);
		// Twelve spaces pass the screen's ten-character check, but the server refuses them.
		et.setText("            ");
		fabu.findViewById(R.id.aty_fabudongtai_tx_fabu).performClick();
		Testkit.waitfor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("提交失败"));
		// The toast is the fixed failure text followed by the server's reason.
		assertEquals("提交失败内容不能为空", ShadowToast.getTextOfLatestToast());
		// The screen stays open after the refusal, so the same screen sends the corrected text.
		et.setText("改好了,这次写满十个字");
		fabu.findViewById(R.id.aty_fabudongtai_tx_fabu).performClick();
		Testkit.waitfor(() -> fabu.isFinishing());
		assertEquals(1, posts(me.getUid()).length());
	}

	/** On someone else's post: no delete, a comment under 4 characters is not sent, a second like is refused. */
	@Test
	public void detailRefusesShortCommentAndSecondLike() throws Exception {
		String other = poster(1);
		User me = Testkit.signin(Testkit.newphone(), "123456");
		Testkit.post(Contacts.urlshoucang0, "uid", me.getUid(), "touid", other);
		Activity_main main = square();
		row(following(main), 0).performClick();
		Activity_dongtaidetail detail = detail(shadowOf(main).getNextStartedActivity());
		// The delete button is hidden on someone else's post.
		assertEquals(View.GONE, detail.findViewById(R.id.aty_dongtaidetail_tx_delete).getVisibility());
		((EditText) detail.findViewById(R.id.aty_dongtaidetail_et_pinglun)).setText("好看");
		detail.findViewById(R.id.aty_dongtaidetail_btn_send).performClick();
		assertEquals("评论不能低于4个字", ShadowToast.getTextOfLatestToast());
		View like = detail.findViewById(R.id.aty_dongtaidetail_img_dianzan);
		// The first like succeeds and takes the count from 0 to 1.
		like(like, detail.getWindow().getDecorView(), R.id.aty_dongtaidetail_tx_dianzan, other, 0);
		like.performClick();
		Testkit.waitfor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
		// The refused second like leaves the count at 1 on screen and on the server.
		assertEquals("1", text(detail.getWindow().getDecorView(), R.id.aty_dongtaidetail_tx_dianzan));
		// The refused comment never reached the server.
		assertEquals(0, posts(other).getJSONObject(0).getInt("comments"));
		assertEquals(1, posts(other).getJSONObject(0).getInt("like_count"));
	}

	/** After the square reloads (a detail screen closed), reaching the end of a tab adds its next page once. */
	@Test
	public void squarePagesOnceAfterReload() throws Exception {
		String poster = poster(12);
		User me = Testkit.signin(Testkit.newphone(), "123456");
		Testkit.post(Contacts.urlshoucang0, "uid", me.getUid(), "touid", poster);
		Activity_main main = square();
		RecyclerView rc = following(main);
		RecyclerView.Adapter<?> following = rc.getAdapter();
		row(rc, 0).performClick();
		// Opening and closing a detail screen makes the square reload, which swaps in a new
		// adapter.
		Robolectric.buildActivity(Activity_dongtaidetail.class, shadowOf(main).getNextStartedActivity()).setup()
				.pause().stop().destroy();
		Testkit.waitfor(() -> rc.getAdapter() != following);
		main.findViewById(R.id.aty_guangchang_btn_guanzhu).performClick();
		// Going back to following reuses the adapter held from before the reload.
		assertSame(following, rc.getAdapter());
		scrollend(rc, () -> following.getItemCount() > 10);
		// The condition is always false, so the looper runs the full 5 s; a second load of page 2
		// would land within that time.
		settle(() -> false);
		// The count is 12, not 14, so page 2 was added only once.
		assertEquals(12, following.getItemCount());
	}

	/**
	 * Rows of my posts' second page show the author's name and VIP badge (a paid user) like the first page's rows;
	 * after a post is published from there, the list shows the first page again, the new post on top.
	 */
	@Test
	public void myPostsSecondPageShowsAuthor() throws Exception {
		User me = Testkit.signin(Testkit.newphone(), "123456");
		// A paid user, which is what shows the VIP badge.
		Testkit.paid(me.getUid(), "1");
		// Eleven posts: a first page of 10, and the eleventh on page 2 at position 10.
		weibos(me.getUid(), 11);
		Activity_dongtai mine = myposts(square());
		RecyclerView rc = mine.findViewById(R.id.aty_dongtai_rc);
		String name = text(row(rc, 0), R.id.item_aty_dongtai_rc_item_tx_name);
		assertFalse(name.isEmpty());
		scrollend(rc, () -> rc.getAdapter().getItemCount() == 11);
		assertEquals(name, text(row(rc, 10), R.id.item_aty_dongtai_rc_item_tx_name));
		assertEquals(View.VISIBLE, Testkit.row(rc, 0).findViewById(R.id.item_aty_dongtai_rc_item_img_vip).getVisibility());
		assertEquals(View.VISIBLE, Testkit.row(rc, 10).findViewById(R.id.item_aty_dongtai_rc_item_img_vip).getVisibility());
		mine.findViewById(R.id.aty_dongtai_tx_fabu).performClick();
		ShadowActivity.IntentForResult publish = shadowOf(mine).getNextStartedActivityForResult();
		ActivityController<Activity_fabudongtai> c = Robolectric.buildActivity(Activity_fabudongtai.class, publish.intent).setup();
		((EditText) c.get().findViewById(R.id.aty_fabudongtai_et_content)).setText("第十二条动态,刚刚发布的");
		c.get().findViewById(R.id.aty_fabudongtai_tx_fabu).performClick();
		Testkit.waitfor(() -> c.get().isFinishing());
		c.pause().stop().destroy();
		RecyclerView.Adapter<?> before = rc.getAdapter();
		// A cancelled result still makes my posts reload from page 1.
		shadowOf(mine).receiveResult(publish.intent, Activity.RESULT_CANCELED, null);
		Testkit.waitfor(() -> rc.getAdapter() != before);
		// Page 1 again: 10 rows of the 12 posts, with the new one first.
		assertEquals(10, rc.getAdapter().getItemCount());
		assertEquals("第十二条动态,刚刚发布的", text(row(rc, 0), R.id.item_aty_dongtai_rc_item_tx_content));
	}

	/** A refresh of the hot tab that answers after the user has switched to following fills hot, not following. */
	@Test
	public void lateHotAnswerStaysInHotTab() throws Exception {
		String poster = poster(1);
		User me = Testkit.signin(Testkit.newphone(), "123456");
		Testkit.post(Contacts.urlshoucang0, "uid", me.getUid(), "touid", poster);
		Activity_main main = square();
		RecyclerView rc = following(main);
		RecyclerView.Adapter<?> following = rc.getAdapter();
		main.findViewById(R.id.aty_guangchang_btn_hot).performClick();
		RecyclerView.Adapter<?> hot = rc.getAdapter();
		// The list is at its top, so the pull can start.
		settle(() -> !rc.canScrollVertically(-1));
		pull(main.findViewById(R.id.aty_guangchang_swap));
		// The tab switches before the hot refresh answers, so that answer comes in while following
		// is shown.
		main.findViewById(R.id.aty_guangchang_btn_guanzhu).performClick();
		Testkit.answered();
		// The late hot answer did not touch following.
		assertSame(following, rc.getAdapter());
		assertEquals(posts(poster).getJSONObject(0).getString("weibo_id"), ids(rc).get(0));
		main.findViewById(R.id.aty_guangchang_btn_hot).performClick();
		// Back on hot, the adapter is the one the late answer built, neither the old hot adapter
		// nor following's.
		assertNotSame(hot, rc.getAdapter());
		assertNotSame(following, rc.getAdapter());
	}

	// ---------------------------------------------------------------- helpers

	/** A new user with n posts on the backend: its uid. */
	private static String poster(int n) throws Exception {
		String uid = Testkit.newuser(Testkit.newphone(), "123456").getString("uid");
		weibos(uid, n);
		return uid;
	}

	/** n text posts by the user, oldest first. */
	static void weibos(String uid, int n) throws Exception {
		// Numbered from 1, so the last one posted, with the highest number, is the newest.
		for (int i = 1; i <= n; i++) {
			Testkit.post(Contacts.urlpushdongtai, "uid", uid, "content", "第" + i + "条动态,欢迎大家来看看");
		}
	}

	/** A user's posts on the server, newest first. */
	private static JSONArray posts(String uid) throws Exception {
		// The publish address with a page parameter returns the list; only page 1 is read.
		return Testkit.post(Contacts.urlpushdongtai, "uid", uid, "page", "1").getJSONArray("weibo");
	}

	/** The main screen on its square tab. */
	private static Activity_main square() throws Exception {
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		// Lets main's startup requests answer before the square tab is chosen.
		Testkit.answered();
		main.findViewById(R.id.radiobtn4).performClick();
		return main;
	}

	/** The square's following tab, loaded. */
	private static RecyclerView following(Activity_main main) throws Exception {
		RecyclerView rc = main.findViewById(R.id.aty_guangchang_rc);
		Testkit.waitfor(() -> rc.getAdapter() != null);
		// The hot adapter arrives first, and following counts as loaded once a different adapter
		// replaces it.
		RecyclerView.Adapter<?> hot = rc.getAdapter();
		main.findViewById(R.id.aty_guangchang_btn_guanzhu).performClick();
		Testkit.waitfor(() -> rc.getAdapter() != hot);
		return rc;
	}

	/** My posts, opened from the "me" tab and loaded. */
	private static Activity_dongtai myposts(Activity_main main) throws Exception {
		main.findViewById(R.id.radiobtn5).performClick();
		main.findViewById(R.id.fragment_wo_ll_dongtai).performClick();
		// Built from the Intent that the "me" row started.
		Activity_dongtai a = Robolectric.buildActivity(Activity_dongtai.class, shadowOf(main).getNextStartedActivity()).setup().get();
		RecyclerView rc = a.findViewById(R.id.aty_dongtai_rc);
		Testkit.waitfor(() -> rc.getAdapter() != null);
		return a;
	}

	private static Activity_dongtaidetail detail(Intent intent) throws Exception {
		Activity_dongtaidetail d = Robolectric.buildActivity(Activity_dongtaidetail.class, intent).setup().get();
		RecyclerView rc = d.findViewById(R.id.aty_dongtaidetail_rc);
		Testkit.waitfor(() -> rc.getAdapter() != null);
		return d;
	}

	/** Taps a like and checks the toast and the count on screen and on the server (the poster's post at index). */
	private static void like(View button, View shown, int count, String poster, int index) throws Exception {
		// The server count is read before the tap, so the check holds whatever likes came before.
		int before = posts(poster).getJSONObject(index).getInt("like_count");
		String text = text(shown, count);
		button.performClick();
		// Waits for the on-screen count to change, then expects exactly one more than before.
		Testkit.waitfor(() -> !text.equals(text(shown, count)));
		assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
		assertEquals(String.valueOf(Integer.parseInt(text) + 1), text(shown, count));
		assertEquals(before + 1, posts(poster).getJSONObject(index).getInt("like_count"));
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	/** The laid-out row view at an adapter position. */
	private static View row(RecyclerView rc, int position) throws Exception {
		rc.scrollToPosition(position);
		// The holder exists only after the scroll is laid out, which settle's looper runs bring
		// about.
		settle(() -> rc.findViewHolderForAdapterPosition(position) != null);
		return rc.findViewHolderForAdapterPosition(position).itemView;
	}

	/** The post ids the square's list holds. */
	private static List<String> ids(RecyclerView rc) {
		List<String> ids = new ArrayList<>();
		if (rc.getAdapter() != null) {
			// The cast assumes the square's own adapter type; any other list would throw.
			for (Dongtai d : ((Aty_guangchang_rc_adapter) rc.getAdapter()).getlist()) {
				ids.add(d.getDongtaiid());
			}
		}
		return ids;
	}

	/** Runs the main looper with its clock moving (layout, scrolling) until the condition holds, for at most 5 s. */
	static void settle(Callable<Boolean> done) throws Exception {
		// At most 50 runs of 100 ms each, so 5 s of looper time; the real 20 ms sleep gives
		// background request threads time to answer.
		for (int i = 0; i < 50 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Scrolls the list to its last row, as a finger would, until the condition holds. */
	static void scrollend(RecyclerView rc, Callable<Boolean> done) throws Exception {
		// A smooth scroll, as a finger would do it, rather than a jump.
		rc.smoothScrollToPosition(rc.getAdapter().getItemCount() - 1);
		settle(done);
		// Fails if the condition did not hold within settle's 5 s.
		assertTrue(done.call());
	}

	/**
	 * Drags the SwipeRefreshLayout down from the top and lets go; Robolectric draws no frames, so the end of the
	 * spinner's animation, where the layout tells its refresh listener, is delivered to the spinner view here.
	 */
	private static void pull(ViewGroup v) throws Exception {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		// Down at y 10, moves in 30 px steps up to y 390, then up at 400, all within 500 ms.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 30; y <= 400; y += 30) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 400, 0));
		// onAnimationEnd is protected on View, so it is looked up there and opened by reflection;
		// invoking it on the child runs that child's override.
		Method end = View.class.getDeclaredMethod("onAnimationEnd");
		end.setAccessible(true);
		for (int i = 0; i < v.getChildCount(); i++) {
			// The spinner child is matched by its simple class name.
			if (v.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
				end.invoke(v.getChildAt(i));
			}
		}
	}

	/** The image view of a cell of the photo grid. */
	private static View cell(GridView gv, int position) {
		// Builds the cell anew with no convertView, so it does not depend on the grid having laid
		// out its children.
		return gv.getAdapter().getView(position, null, gv).findViewById(R.id.aty_fabuxiangmu_gv_item_img);
	}

	/** Taps the add cell and answers the photo picker with a small image, width by 30, that the test writes. */
	private static void pick(Activity_fabudongtai fabu, int width) throws Exception {
		GridView gv = fabu.findViewById(R.id.aty_fabuxiangmu_gv);
		int before = gv.getAdapter().getCount();
		// The add cell is always the last one.
		cell(gv, before - 1).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(fabu).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		// Each call gets a unique file name, so two picks never share a file.
		File img = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + System.nanoTime() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(img)) {
			Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Answers the picker as a gallery would, with the file's Uri.
		shadowOf(fabu).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
		// Done once the grid shows one more cell.
		Testkit.waitfor(() -> gv.getAdapter().getCount() == before + 1);
	}
}
