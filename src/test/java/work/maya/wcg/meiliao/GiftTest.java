/*
 * Drives the gift dialog from the anchor page and from the chat screen under Robolectric, after
 * start has called server(), then checks diamond balances and received gifts through Testkit's
 * server calls. Each test opens a screen with Intent extras, waits for it to load, and taps
 * through dialogs that the dialog helper finds. pick selects a gift by grid position and checks
 * its label. rechargeonfailure is shared by the two no-diamond tests and must be called while the
 * gift dialog is open. Balances trace as follows: paid "1" gives 66, and recharge package 2 gives
 * 110.
 */
package work.maya.wcg.meiliao;

import static org.junit.Assert.*;
import static work.maya.wcg.meiliao.Testkit.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.hyphenate.chat.EMPeer;
import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.User;
import com.iapppay.sdk.main.IAppPay;


import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import work.maya.wcg.meiliao.activity.Activity_chat;
import work.maya.wcg.meiliao.activity.Activity_zhuboziliao;

@RunWith(RobolectricTestRunner.class)
public class GiftTest {

	@Before
	public void start() {
		server();
	}

	@After
	public void reset() throws Exception {
		Testkit.answered();
		EMPeer.reset();
	}

	/** A gift from the anchor's page: not following opens the follow dialog; then the picked gift is sent and paid for. */
	@Test
	public void sendsgiftfromanchorpage() throws Exception {
		String anchor = newanchor(newphone());
		User user = signin(newphone(), "123456");
		paid(user.getUid(), "1"); // 60+6 钻石
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_zhuboziliao.class).putExtra("zhuboid", anchor);
		Activity_zhuboziliao page = Robolectric.buildActivity(Activity_zhuboziliao.class, intent).setup().get();
		TextView online = page.findViewById(R.id.aty_zhuboziliao_tx_isonline);
		// Waiting for the online label to fill means the page's profile load has answered before
		// the gift button is tapped.
		waitfor(() -> online.getText().length() > 0);
		page.findViewById(R.id.aty_zhuboziliao_ll_liwu).performClick();
		Dialog gifts = dialog(R.id.dialog_liwu_tx_send);
		// Position 2 on the first page must be 香吻, or pick fails.
		pick(gifts, 2, "香吻");
		((EditText) gifts.findViewById(R.id.dialog_liwu_et_shuliang)).setText("2");
		// The user does not follow the anchor yet, so this first send opens the follow dialog
		// instead of sending.
		gifts.findViewById(R.id.dialog_liwu_tx_send).performClick();
		dialog(R.id.dialog_guanzhu_btn_guanzhu).findViewById(R.id.dialog_guanzhu_btn_guanzhu).performClick();
		waitfor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// The anchor is new, so one follow gives a count of 1.
		assertEquals("1", ((TextView) page.findViewById(R.id.aty_zhuboziliao_tx_shoucangnum)).getText().toString());
		// Now that the user follows the anchor, the same send goes through.
		gifts.findViewById(R.id.dialog_liwu_tx_send).performClick();
		waitfor(() -> "礼物赠送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The balance is 66 before and 46 after, so the two 香吻 cost 20 in all.
		assertEquals(46, diamonds(user.getUid()));
		// The anchor's received list holds the one kind of gift sent, with its count of 2.
		JSONArray got = post(Contacts.urlliwu, "uid", anchor).getJSONArray("goods");
		assertEquals("香吻", got.getJSONObject(0).getString("gname"));
		assertEquals(2, got.getJSONObject(0).getInt("num"));
	}

	/** A gift from the chat screen: without diamonds the send fails with the server's reason and the recharge dialog opens; paid, the gift goes. */
	@Test
	public void chatgiftwithoutdiamondsopensrecharge() throws Exception {
		String phone = newphone(), anchor = newanchor(phone);
		User user = signin(newphone(), "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_chat.class).putExtra("userId", phone)
				.putExtra("chatType", 1).putExtra("toid", anchor).putExtra("toanchor", "1");
		Activity_chat chat = Robolectric.buildActivity(Activity_chat.class, intent).setup().get();
		chat.findViewById(R.id.aty_chat_img_gift).performClick();
		// The first tap opened the gift dialog, which rechargeonfailure needs open.
		rechargeonfailure(user.getUid());
		// The failed send closed the gift dialog, so it is opened again.
		chat.findViewById(R.id.aty_chat_img_gift).performClick();
		Dialog gifts = dialog(R.id.dialog_liwu_tx_send);
		pick(gifts, 0, "玫瑰");
		gifts.findViewById(R.id.dialog_liwu_tx_send).performClick();
		waitfor(() -> "礼物赠送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The balance is 110 after the recharge and 109 after one 玫瑰.
		assertEquals(109, diamonds(user.getUid()));
		assertEquals(1, post(Contacts.urlliwu, "uid", anchor).getJSONArray("goods").getJSONObject(0).getInt("num"));
	}

	/** The anchor's page, already followed, takes the same failure path to its own recharge dialog. */
	@Test
	public void pagegiftwithoutdiamondsopensrecharge() throws Exception {
		String anchor = newanchor(newphone());
		User user = signin(newphone(), "123456");
		// Following up front keeps the follow dialog from opening, so the send goes straight to
		// the failure.
		post(Contacts.urlshoucang0, "uid", user.getUid(), "touid", anchor);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_zhuboziliao.class).putExtra("zhuboid", anchor);
		Activity_zhuboziliao page = Robolectric.buildActivity(Activity_zhuboziliao.class, intent).setup().get();
		TextView online = page.findViewById(R.id.aty_zhuboziliao_tx_isonline);
		waitfor(() -> online.getText().length() > 0);
		page.findViewById(R.id.aty_zhuboziliao_ll_liwu).performClick();
		rechargeonfailure(user.getUid());
	}

	/** In the open gift dialog with no diamonds: send fails, the dialog gives way to recharge, whose package 2 the platform reports paid. */
	private void rechargeonfailure(String uid) throws Exception {
		Dialog gifts = dialog(R.id.dialog_liwu_tx_send);
		pick(gifts, 0, "玫瑰");
		gifts.findViewById(R.id.dialog_liwu_tx_send).performClick();
		// The toast is the fixed failure text with the server's reason appended.
		waitfor(() -> "礼物赠送失败钻石余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(gifts.isShowing());
		// Arms the payment stub to report paid for the next payment only.
		IAppPay.answerPaidOnceForTest();
		dialog(R.id.dialog_buy_btn_buy).findViewById(R.id.dialog_buy_btn_buy).performClick();
		platform(uid, "2");
		// Package 2 is 100 diamonds plus the 10-diamond first-recharge bonus the shop shows, so
		// the balance goes from 0 to 110.
		assertEquals(110, diamonds(uid));
	}

	/** The newest dialog once it holds the view. */
	private Dialog dialog(int id) throws Exception {
		// Waiting for the view, not just for any dialog, skips an older dialog that is still the
		// latest.
		waitfor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the gift at this place on the first page of the gift dialog. */
	private void pick(Dialog gifts, int place, String name) throws Exception {
		GridView grid = gifts.findViewById(R.id.dialog_liwus_vp_item_gv);
		// The grid fills its children asynchronously, and clicking a position that does not exist
		// yet would hit a null child.
		waitfor(() -> grid.getChildCount() > place);
		// Each page of the dialog holds eight gifts.
		assertEquals(8, grid.getAdapter().getCount());
		grid.getChildAt(place).performClick();
		assertEquals(name, ((TextView) gifts.findViewById(R.id.dialog_liwu_tx_liwuleibie)).getText().toString());
	}
}
