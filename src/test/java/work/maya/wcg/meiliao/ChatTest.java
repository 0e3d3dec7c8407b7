/*
 * Robolectric tests of the private-message tab, the chat screen and the new-message notification,
 * run against the Testkit server with EMPeer playing the other user. The tests sign in and add
 * talk rows through the server API, send messages from the peer, then read the main screen's talk
 * list and its red tab mark. They also open chats through the intents that rows, anchor pages and
 * notifications start. The helpers row(), buydialog(), marked() and notification() are polled
 * inside Testkit.waitfor, because the list, dialog, tab icon and notification all appear
 * asynchronously. row() and buydialog() are also used by CallTest.
 */
package work.maya.wcg.meiliao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMPeer;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.User;

import work.maya.wcg.meiliao.activity.Activity_chat;
import work.maya.wcg.meiliao.activity.Activity_main;
import work.maya.wcg.meiliao.activity.Activity_zhuboziliao;

/** The talk list, private chat and the new-message notification. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * Runs after every test, so pending answers are in and the next test begins from
	 * EMPeer.reset().
	 */
	@After
	public void reset() throws Exception {
		Testkit.answered();
		EMPeer.reset();
	}

	@Test
	public void talklistShowsUnreadAndLastMessageAndLongPressDeletes() throws Exception {
		Testkit.server();
		String me = Testkit.newphone(), anchor = Testkit.newphone();
		User user = Testkit.signin(me, "123456");
		Testkit.post(Contacts.urladdtalk, "uid", user.getUid(), "touid", Testkit.newanchor(anchor));
		// Sent before the main screen exists, so the message is already waiting when the talk list
		// loads and counts as unread.
		EMPeer.sendText(anchor, me, "你好呀");
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		Testkit.answered();
		main.findViewById(R.id.radiobtn2).performClick();
		Testkit.answered(); // the tab loads its list twice (created, then shown): both answers are in before using the row
		View row = row(main);
		assertEquals("你好呀", ((TextView) row.findViewById(R.id.fragment_sixin_item_tx_content)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.fragment_sixin_item_img_unreadpoint).getVisibility());
		// The tab mark appears asynchronously, so it is awaited before the long press removes the
		// only unread row.
		Testkit.waitfor(() -> marked(main));
		row.findViewById(R.id.fragment_sixin_item_ll_item).performLongClick();
		Testkit.waitfor(() -> "会话删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// The delete empties both the local adapter and, per the following server query, the
		// server's talk list (num 0).
		assertEquals(0, ((RecyclerView) main.findViewById(R.id.fragment_sixin_rv)).getAdapter().getItemCount());
		assertEquals(0, Testkit.post(Contacts.urlsixin, "uid", user.getUid(), "page", "1").getInt("num"));
	}

	@Test
	public void chatFromTalkRowSendsTextToPeer() throws Exception {
		Testkit.server();
		String me = Testkit.newphone(), anchor = Testkit.newphone();
		User user = Testkit.signin(me, "123456");
		Testkit.paid(user.getUid(), "2");
		Testkit.post(Contacts.urladdtalk, "uid", user.getUid(), "touid", Testkit.newanchor(anchor));
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		Testkit.answered();
		main.findViewById(R.id.radiobtn2).performClick();
		row(main).findViewById(R.id.fragment_sixin_item_ll_startchat).performClick();
		// The row's chat button starts Activity_chat; the intent it queued is used to build that
		// screen.
		Activity_chat chat = Robolectric.buildActivity(Activity_chat.class, shadowOf(main).getNextStartedActivity()).setup().get();
		send(chat, "晚上好");
		Testkit.waitfor(() -> EMPeer.getConversation(anchor, me) != null);
		EMConversation got = EMPeer.getConversation(anchor, me);
		assertEquals("晚上好", ((EMTextMessageBody) got.getLastMessage().getBody()).getMessage());
		// Each sent message carries a tousername attribute equal to the sender's own phone number.
		assertEquals(me, got.getLastMessage().getStringAttribute("tousername"));
	}

	@Test
	public void anchorPageAndCustomerServiceOpenTheirChats() throws Exception {
		Testkit.server();
		String me = Testkit.newphone(), anchor = Testkit.newphone();
		User user = Testkit.signin(me, "123456");
		Activity_zhuboziliao page = Robolectric.buildActivity(Activity_zhuboziliao.class,
				new Intent().putExtra("zhuboid", Testkit.newanchor(anchor))).setup().get();
		Testkit.waitfor(() -> ((TextView) page.findViewById(R.id.aty_zhuboziliao_tx_name)).length() > 0);
		page.findViewById(R.id.aty_zhuboziliao_ll_sixin).performClick();
		Testkit.waitfor(() -> shadowOf(page).peekNextStartedActivity() != null);
		assertEquals(anchor, shadowOf(page).getNextStartedActivity().getStringExtra("userId"));
		// Opening a chat from the anchor page also adds a talk row on the server: one row now.
		assertEquals(1, Testkit.post(Contacts.urlsixin, "uid", user.getUid(), "page", "1").getInt("num"));
		// A message from "admin" is shown in the customer-service area above the list, not as a
		// list row.
		EMPeer.sendText("admin", me, "欢迎来到媚聊");
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		Testkit.answered();
		main.findViewById(R.id.radiobtn2).performClick();
		assertEquals("欢迎来到媚聊", ((TextView) main.findViewById(R.id.fragment_sixin_tx_kefucontent)).getText().toString());
		main.findViewById(R.id.fragment_sixin_btn_kefu).performClick();
		assertEquals("admin", shadowOf(main).getNextStartedActivity().getStringExtra("userId"));
	}

	@Test
	public void textToAnchorWithoutDiamondsOpensRechargeAndIsNotSent() throws Exception {
		Testkit.server();
		String me = Testkit.newphone(), anchor = Testkit.newphone();
		User user = Testkit.signin(me, "123456");
		// chatType 1 and a toid make this a one-to-one chat with an anchor, which needs diamonds
		// to send; none were bought.
		Intent i = new Intent().putExtra("userId", anchor).putExtra("chatType", 1).putExtra("toid", Testkit.newanchor(anchor));
		Activity_chat chat = Robolectric.buildActivity(Activity_chat.class, i).setup().get();
		send(chat, "在吗");
		Testkit.waitfor(() -> buydialog() != null);
		// The blocked message never reaches the anchor: no conversation exists on its side.
		assertNull(EMPeer.getConversation(anchor, me));
	}

	@Test
	public void newMessageNotifiesAndMarksTheTab() throws Exception {
		Testkit.server();
		String me = Testkit.newphone(), peer = Testkit.newphone();
		Testkit.signin(me, "123456");
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		// The tab must first be unmarked, so the mark checked at the end is caused by the new
		// message alone.
		Testkit.waitfor(() -> !marked(main));
		// The attributes after the text are key-value pairs: the nickname and head picture travel
		// with the message into the notification's intent.
		EMPeer.sendText(peer, me, "在吗", "tousernickname", "小美", "tohead", "h.png", "tousername", peer);
		Testkit.waitfor(() -> notification(main) != null);
		Intent open = shadowOf(notification(main).contentIntent).getSavedIntent();
		assertEquals(Activity_chat.class.getName(), open.getComponent().getClassName());
		assertEquals(peer, open.getStringExtra("userId"));
		assertEquals("小美", open.getStringExtra("tousernickname"));
		assertTrue(marked(main));
	}

	/** A chat opened from the notification of a message with an empty nickname shows the name, or the nickname the talk list gave. */
	@Test
	public void chatFromNotificationHasATitleAndKeepsAKnownNickname() throws Exception {
		// A chat opened from a notification without a nickname falls back to the user name until
		// the talk list has given a nickname.
		Testkit.server();
		String me = Testkit.newphone(), anchor = Testkit.newphone();
		User user = Testkit.signin(me, "123456");
		Testkit.post(Contacts.urladdtalk, "uid", user.getUid(), "touid", Testkit.newanchor(anchor));
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		Testkit.answered();
		// Before the talk tab is shown, no nickname is known, so the title is the anchor's user
		// name.
		assertEquals(anchor, notifiedchattitle(main, anchor, me));
		main.findViewById(R.id.radiobtn2).performClick();
		String nickname = ((TextView) row(main).findViewById(R.id.fragment_sixin_item_tx_nickname)).getText().toString();
		row(main).findViewById(R.id.fragment_sixin_item_ll_startchat).performClick();
		ActivityController<Activity_chat> chat = Robolectric.buildActivity(Activity_chat.class,
				shadowOf(main).getNextStartedActivity()).setup();
		assertEquals(nickname, Testkit.text(chat.get(), R.id.ease_chat_tx_title));
		chat.pause().stop().destroy();
		// Once the talk list has given a nickname, the nickname is kept for the next notification
		// even though that message's own nickname is empty.
		assertEquals(nickname, notifiedchattitle(main, anchor, me));
	}

	/** The peer sends a text as the app does when no nickname is stored; the title of the chat its notification opens. */
	private static String notifiedchattitle(Activity_main main, String peer, String me) throws Exception {
		((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		EMPeer.sendText(peer, me, "在吗", "tousernickname", "", "tohead", "", "tousername", peer);
		Testkit.waitfor(() -> notification(main) != null);
		ActivityController<Activity_chat> chat = Robolectric.buildActivity(Activity_chat.class,
				shadowOf(notification(main).contentIntent).getSavedIntent()).setup();
		String title = Testkit.text(chat.get(), R.id.ease_chat_tx_title);
		chat.pause().stop().destroy();
		return title;
	}

	/** Also after signing out and in again: the main screen closed then shows no notification. */
	@Test
	public void noNotificationWhileAChatIsOpenAndAgainAfterItCloses() throws Exception {
		Testkit.server();
		String me = Testkit.newphone(), peer = Testkit.newphone();
		Testkit.signin(me, "123456");
		// A main screen is created and destroyed, then the user signs in again, so the
		// notifications checked below come from the second main screen.
		Robolectric.buildActivity(Activity_main.class).setup().pause().stop().destroy();
		Testkit.signin(me, "123456");
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		// With this chat open, messages from the peer mark the tab but post no notification.
		ActivityController<Activity_chat> chat = Robolectric.buildActivity(Activity_chat.class,
				new Intent().putExtra("userId", peer).putExtra("chatType", 1)).setup();
		EMPeer.sendText(peer, me, "一");
		// Waiting for the tab mark shows the message arrived, so the missing notification is not
		// just a matter of timing.
		Testkit.waitfor(() -> marked(main));
		assertNull(notification(main));
		chat.pause().stop().destroy();
		// After the chat is destroyed, the next message from the same peer is notified again.
		EMPeer.sendText(peer, me, "二");
		Testkit.waitfor(() -> notification(main) != null);
	}

	/** The first row of the talk list once the server's answer is bound. */
	static View row(Activity_main main) throws Exception {
		// Robolectric does not lay out views on its own, so each poll measures and lays out the
		// list at a fixed 480 by 800 size; without that, RecyclerView creates no child rows to
		// read.
		RecyclerView rv = main.findViewById(R.id.fragment_sixin_rv);
		Testkit.waitfor(() -> {
			rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			rv.layout(0, 0, 480, 800);
			return rv.getChildCount() > 0;
		});
		return rv.getChildAt(0);
	}

	/**
	 * Returns the buy button of the latest dialog, or null when there is none or it is not
	 * showing, so callers can wait on a non-null result.
	 */
	static View buydialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null || !d.isShowing() ? null : d.findViewById(R.id.dialog_buy_btn_buy);
	}

	private static void send(Activity_chat chat, String text) {
		((EditText) chat.findViewById(R.id.ease_chat_et_content)).setText(text);
		chat.findViewById(R.id.ease_chat_btn_send).performClick();
	}

	/**
	 * Reads the app's notification posted under id 123 through the shadow NotificationManager, or
	 * null when none is posted.
	 */
	private static Notification notification(Activity_main main) {
		return shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(123);
	}

	/** The private-message tab shows its red unread icon. */
	private static boolean marked(Activity_main main) {
		// The second compound drawable is the top icon of the tab button; the tab counts as marked
		// only when that icon's fill is this exact colour.
		GradientDrawable icon = (GradientDrawable) ((RadioButton) main.findViewById(R.id.radiobtn2)).getCompoundDrawablesRelative()[1];
		return icon != null && icon.getColor().getDefaultColor() == 0xFFF44336;
	}
}
