/*
 * Robolectric tests of following an anchor, the follows list opened from the discover tab, and
 * reporting an anchor, all against the Testkit server. Follows are made either with the heart on
 * the anchor page or directly through the server API, and the resulting state is read back through
 * Contacts.urltongxunlu. The paging test points that static URL at a closed port to make the
 * list's loads fail, and restores it in a finally block so later tests do not inherit the dead
 * address. The list is built from the intent the discover tab starts, because Robolectric does not
 * launch it.
 */
package work.maya.wcg.meiliao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.hyphenate.chat.EMPeer;
import com.hyphenate.easeui.mybean.Contacts;

import work.maya.wcg.meiliao.activity.Activity_main;
import work.maya.wcg.meiliao.activity.Activity_wodeguanzhu;
import work.maya.wcg.meiliao.activity.Activity_zhuboziliao;

/** Following an anchor (heart and the "follow first" dialog), the follows list, reporting an anchor. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

	@After
	public void reset() throws Exception {
		Testkit.answered();
		EMPeer.reset();
	}

	@Test
	public void followAndUnfollowChangeIconCountAndTheServersList() throws Exception {
		Testkit.server();
		String anchor = Testkit.newanchor(Testkit.newphone());
		String me = Testkit.signin(Testkit.newphone(), "123456").getUid();
		Activity_zhuboziliao a = AnchorsTest.page(anchor);
		ImageView heart = a.findViewById(R.id.aty_zhuboziliao_img_shoucang);
		// Before any follow, the heart shows the empty drawable; the test reads which resource
		// created it.
		assertEquals(R.drawable.shoucang0, shadowOf(heart.getDrawable()).getCreatedFromResId());

		heart.performClick();
		// The first click follows: the icon, follower count and server list change together.
		Testkit.waitfor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.shoucang1, shadowOf(heart.getDrawable()).getCreatedFromResId());
		assertEquals("1", Testkit.text(a, R.id.aty_zhuboziliao_tx_shoucangnum));
		JSONObject follows = Testkit.post(Contacts.urltongxunlu, "uid", me);
		assertEquals(anchor, follows.getJSONArray("anchor").getJSONObject(0).getString("uid"));

		// The second click on the same heart unfollows, bringing the count and the server's num
		// back to zero.
		heart.performClick();
		Testkit.waitfor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.shoucang0, shadowOf(heart.getDrawable()).getCreatedFromResId());
		assertEquals("0", Testkit.text(a, R.id.aty_zhuboziliao_tx_shoucangnum));
		assertEquals("0", Testkit.post(Contacts.urltongxunlu, "uid", me).getString("num"));
	}

	@Test
	public void followsListShowsTheFollowedAnchorsAndOpensThem() throws Exception {
		Testkit.server();
		String anchor = Testkit.newanchor(Testkit.newphone());
		String me = Testkit.signin(Testkit.newphone(), "123456").getUid();
		// Following is done through the server API, not the heart, so the list's rows come only
		// from the server's answer.
		Testkit.post(Contacts.urlshoucang0, "uid", me, "touid", anchor);
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		Testkit.answered();
		main.findViewById(R.id.fragment_faxian_ll_wodeguanzhu).performClick();
		Activity_wodeguanzhu w = Robolectric.buildActivity(Activity_wodeguanzhu.class, shadowOf(main).getNextStartedActivity()).setup().get();
		RecyclerView rc = w.findViewById(R.id.fragment_tongxunlu_rc);
		Testkit.waitfor(() -> rc.getAdapter() != null);
		assertEquals(1, rc.getAdapter().getItemCount());
		View row = Testkit.row(rc, 0);
		assertEquals("用户" + anchor, ((TextView) row.findViewById(R.id.item_fragment_rc_item_tx_name)).getText().toString());
		// The fans count is 1 because this user is the anchor's only follower.
		assertEquals("粉:1", ((TextView) row.findViewById(R.id.item_fragment_rc_item_tx_fans)).getText().toString());
		row.findViewById(R.id.item_fragment_rc_item_img_head).performClick();
		Intent open = shadowOf(w).getNextStartedActivity();
		assertEquals(Activity_zhuboziliao.class.getName(), open.getComponent().getClassName());
		assertEquals(anchor, open.getStringExtra("zhuboid"));
	}

	/** Dragged with its first page failed, the follows list stays; later it adds page two once, also after that page failed once. */
	@Test
	public void followsListPagesOnceAndAgainAfterAFailure() throws Exception {
		Testkit.server();
		String me = Testkit.signin(Testkit.newphone(), "123456").getUid();
		// 16 follows are one more than a page of 15, so the list needs exactly one further page.
		for (int i = 0; i < 16; i++) {
			Testkit.post(Contacts.urlshoucang0, "uid", me, "touid", Testkit.newanchor(Testkit.newphone()));
		}
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		Testkit.answered();
		String url = Contacts.urltongxunlu, down = "http://127.0.0.1:1/cx/home/app/anchorlist"; // nothing listens on port 1
		try {
			Contacts.urltongxunlu = down;
			// The first page's load fails, and the screen shows a failure toast; dragging that
			// list must leave it in place.
			RecyclerView failed = follows(main);
			Testkit.waitfor(() -> "网络连失败".equals(ShadowToast.getTextOfLatestToast()));
			AnchorsTest.drag(failed);

			Contacts.urltongxunlu = url;
			RecyclerView rc = follows(main);
			Testkit.waitfor(() -> rc.getAdapter() != null);
			assertEquals(15, rc.getAdapter().getItemCount());
			// Brought to the end of the 15 rows, the list is then dragged while the URL is down,
			// so the page-two load fails with its own toast.
			AnchorsTest.end(rc);
			Contacts.urltongxunlu = down;
			AnchorsTest.drag(rc);
			Testkit.waitfor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
			Contacts.urltongxunlu = url;
			// After the URL is restored, two drags in a row must add page two only once: 15 + 1
			// gives 16.
			AnchorsTest.drag(rc);
			AnchorsTest.drag(rc);
			Testkit.answered();
			assertEquals(16, rc.getAdapter().getItemCount());
		} finally {
			Contacts.urltongxunlu = url;
		}
	}

	/** The follows list opened from the discover tab. */
	private static RecyclerView follows(Activity_main main) {
		// Each call queues a new start of the follows screen and builds a fresh
		// Activity_wodeguanzhu from it.
		main.findViewById(R.id.fragment_faxian_ll_wodeguanzhu).performClick();
		Activity_wodeguanzhu w = Robolectric.buildActivity(Activity_wodeguanzhu.class, shadowOf(main).getNextStartedActivity()).setup().get();
		return w.findViewById(R.id.fragment_tongxunlu_rc);
	}

	@Test
	public void reportNeedsOneReasonAndTakesOnlyOne() throws Exception {
		Testkit.server();
		String anchor = Testkit.newanchor(Testkit.newphone());
		Testkit.signin(Testkit.newphone(), "123456");
		Activity_zhuboziliao a = AnchorsTest.page(anchor);
		a.findViewById(R.id.aty_zhuboziliao_img_report).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		CheckBox first = d.findViewById(R.id.dialog_report_cb_guanggao), other = d.findViewById(R.id.dialog_report_cb_weifa);
		// The first reason is checked when the dialog opens; checking another unchecks it, so only
		// one reason is ever selected.
		assertTrue(first.isChecked());
		other.setChecked(true);
		assertFalse(first.isChecked());
		other.setChecked(false);
		d.findViewById(R.id.dialog_report_tx_commit).performClick();
		// The empty-selection toast is checked without waiting, so it must appear at once, before
		// any request to the server.
		assertEquals("请至少选择一项", ShadowToast.getTextOfLatestToast());

		first.setChecked(true);
		d.findViewById(R.id.dialog_report_tx_commit).performClick();
		Testkit.waitfor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
	}
}
