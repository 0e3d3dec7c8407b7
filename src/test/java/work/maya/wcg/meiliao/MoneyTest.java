/*
 * Covers buying diamonds from the shop and from recharge dialogs, and an anchor's green-coin
 * income and withdrawal, after start has called server(). Payments go through the IAppPay stub:
 * answerPaidOnceForTest arms one paid answer, and platform is called with the user and the package
 * before the balance is read. income builds an anchor with a chosen green-coin balance and opens
 * its income screen from "me". dialog returns the newest dialog that holds a given view.
 */
package work.maya.wcg.meiliao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static work.maya.wcg.meiliao.Testkit.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.hyphenate.chat.EMPeer;
import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;
import com.hyphenate.easeui.mybean.User;
import com.iapppay.sdk.main.IAppPay;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import work.maya.wcg.meiliao.activity.Activity_main;
import work.maya.wcg.meiliao.activity.Activity_shangcheng;
import work.maya.wcg.meiliao.activity.Activity_shouru;
import work.maya.wcg.meiliao.activity.Activity_tixian;

/** Recharge, income and withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

	@Before
	public void start() {
		server();
	}

	@After
	public void reset() throws Exception {
		Testkit.answered();
		EMPeer.reset();
	}

	/** The shop from "me" shows balance and packages; an unpaid answer leaves the balance, a paid one the platform notifies raises it. */
	@Test
	public void rechargesfromshop() throws Exception {
		User user = signin(newphone(), "123456");
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		Testkit.answered();
		main.findViewById(R.id.radiobtn5).performClick();
		main.findViewById(R.id.fragment_wo_ll_shangcheng).performClick();
		Activity_shangcheng shop = Robolectric.buildActivity(Activity_shangcheng.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Waiting on the balance label means the shop's load has answered.
		waitfor(() -> "余额:0".equals(text(shop, R.id.aty_shangcheng_tx_yue)));
		// Package 2 is 100 diamonds for ￥10 with a 10-diamond first-recharge bonus, which is why a
		// paid package 2 yields 110.
		assertEquals("100钻石", text(shop, R.id.aty_shangcheng_tx_good2));
		assertEquals("￥10", text(shop, R.id.aty_shangcheng_btn_good2));
		assertEquals("首充赠送10钻石", text(shop, R.id.aty_shangcheng_tx_song2));
		assertEquals("5000钻石", text(shop, R.id.aty_shangcheng_tx_good7));
		// No paid answer is armed, so this payment does not go through and the balance stays 0.
		shop.findViewById(R.id.aty_shangcheng_btn_good3).performClick();
		Testkit.answered();
		assertEquals(0, diamonds(user.getUid()));
		IAppPay.answerPaidOnceForTest();
		shop.findViewById(R.id.aty_shangcheng_btn_good2).performClick();
		platform(user.getUid(), "2");
		waitfor(() -> "余额:110".equals(text(shop, R.id.aty_shangcheng_tx_yue)));
	}

	/** The recharge dialog of the talk list and the first-login dialog each record an order for package 2 and start the payment. */
	@Test
	public void rechargedialogsonmainpay() throws Exception {
		User user = signin(newphone(), "123456");
		String anchor = newanchor(newphone());
		// A talk with the anchor gives the talk list a row with a video-chat button.
		post(Contacts.urladdtalk, "uid", user.getUid(), "touid", anchor);
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		Testkit.answered();
		// The first-login dialog is taken before the recharge dialog opens over it, and it is used
		// last.
		Dialog first = dialog(R.id.dialog_first_btn_commit);
		main.findViewById(R.id.radiobtn2).performClick();
		RecyclerView rv = main.findViewById(R.id.fragment_sixin_rv);
		waitfor(() -> {
			// Each pass measures and lays out the list at 480 by 800 until rows appear.
			rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			rv.layout(0, 0, 480, 800);
			return rv.getChildCount() > 0;
		});
		// With no diamonds, the video-chat button opens the recharge dialog.
		rv.getChildAt(0).findViewById(R.id.fragment_sixin_item_img_startvideochat).performClick();
		IAppPay.answerPaidOnceForTest();
		dialog(R.id.dialog_buy_btn_buy).findViewById(R.id.dialog_buy_btn_buy).performClick();
		platform(user.getUid(), "2");
		assertEquals(110, diamonds(user.getUid()));
		IAppPay.answerPaidOnceForTest();
		first.findViewById(R.id.dialog_first_btn_commit).performClick();
		platform(user.getUid(), "2");
		// 110 + 100 = 210, because the second package 2 brings no bonus; only the first recharge
		// does.
		assertEquals(210, diamonds(user.getUid()));
	}

	/** An anchor with 10000 green coins sees them, withdraws them all, and the income reloads on return. */
	@Test
	public void withdrawsincome() throws Exception {
		String phone = newphone();
		Activity_shouru shouru = income(phone, 10000);
		shouru.findViewById(R.id.aty_shouru_btn_tixian).performClick();
		Intent open = shadowOf(shouru).getNextStartedActivity();
		// The income screen hands its whole balance to the withdrawal screen as a string extra.
		assertEquals("10000", open.getStringExtra("lvbi"));
		Activity_tixian tixian = Robolectric.buildActivity(Activity_tixian.class, open).setup().get();
		((Spinner) tixian.findViewById(R.id.aty_tixian_sp_way)).setSelection(1);
		((EditText) tixian.findViewById(R.id.aty_tixian_et_count)).setText("zfb@example.com");
		((EditText) tixian.findViewById(R.id.aty_tixian_et_name)).setText("张三");
		tixian.findViewById(R.id.aty_tixian_btn_commit).performClick();
		waitfor(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
		// Returning from withdrawal makes the income screen reload, and the server balance is 0
		// after all 10000 were withdrawn.
		shadowOf(shouru).receiveResult(open, Activity.RESULT_CANCELED, null);
		waitfor(() -> "我的绿币:0".equals(text(shouru, R.id.aty_shouru_tx_mylvbi)));
	}

	/** Under 10000 green coins the withdraw button does nothing. */
	@Test
	public void withdrawneeds10000() throws Exception {
		// One below the 10000 threshold.
		Activity_shouru shouru = income(newphone(), 9999);
		shouru.findViewById(R.id.aty_shouru_btn_tixian).performClick();
		// No started activity means the button did nothing.
		assertNull(shadowOf(shouru).getNextStartedActivity());
	}

	/** An anchor whose fan sent gifts worth this many green coins, signed in, on the income screen opened from "me". */
	private Activity_shouru income(String phone, int lvbi) throws Exception {
		String anchor = newanchor(phone);
		String fan = newuser(newphone(), "123456").getString("uid");
		// Two orders for the fan, each confirmed when paynotice answers SUCCESS, fund the gift
		// below.
		for (int i = 0; i < 2; i++) {
			post(Contacts.urlpaycord, "pointpay", "1006", "parmessend0", fan + "+7", "parmessend1", "1", "type", "爱贝");
			assertEquals("SUCCESS", paynotice(fan, "7"));
		}
		// A gift of lvbi units to the anchor gives the green-coin balance the income screen shows.
		assertEquals("1", post(Contacts.urlsendpresend, "useruid", fan, "anchoruid", anchor, "num", "" + lvbi, "goods", "1").getString("status"));
		User me = new User(); // signed in as Activity_login stores the user
		me.setUsername(phone);
		me.setUid(anchor);
		me.setIsanchor("1");
		// Saved before Activity_main is built, so main opens as this anchor; isanchor "1" is what
		// shows the income row.
		new Sharedpreferenceutil(RuntimeEnvironment.getApplication()).save(RuntimeEnvironment.getApplication(), me);
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		Testkit.answered();
		main.findViewById(R.id.radiobtn5).performClick();
		main.findViewById(R.id.fragment_wo_ll_shouru).performClick();
		Activity_shouru shouru = Robolectric.buildActivity(Activity_shouru.class, shadowOf(main).getNextStartedActivity()).setup().get();
		waitfor(() -> ("我的绿币:" + lvbi).equals(text(shouru, R.id.aty_shouru_tx_mylvbi)));
		return shouru;
	}

	/** The newest dialog once it holds the view. */
	private static Dialog dialog(int id) throws Exception {
		// Waiting for the view, not just for any dialog, skips an older dialog that is still the
		// latest.
		waitfor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}
}
