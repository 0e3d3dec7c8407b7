package work.maya.wcg.meiliao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMPeer;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.User;

import work.maya.wcg.meiliao.activity.Activity_main;
import work.maya.wcg.meiliao.activity.Activity_videocall;
import work.maya.wcg.meiliao.activity.Activity_voicecall;

/** J25-J27: video calls to an anchor, incoming video and voice calls. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

	@Before
	public void media() {
		// Robolectric plays a media file only when it knows its length: the ring and end tones last 300 ms
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	@After
	public void reset() throws Exception {
		Testkit.answered();
		EMPeer.reset();
	}

	@Test
	public void videoCallFromTalkRowIsChargedAndEndsWithItsLengthInTheChat() throws Exception {
		Testkit.server();
		String me = Testkit.newphone(), anchor = Testkit.newphone();
		User user = Testkit.signin(me, "123456");
		Testkit.paid(user.getUid(), "2");
		Testkit.post(Contacts.urladdtalk, "uid", user.getUid(), "touid", Testkit.newanchor(anchor));
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		Testkit.answered();
		main.findViewById(R.id.radiobtn2).performClick();
		ChatTest.row(main).findViewById(R.id.fragment_sixin_item_img_startvideochat).performClick();
		ActivityController<Activity_videocall> call = Robolectric.buildActivity(Activity_videocall.class, started(main)).setup();
		Testkit.waitfor(() -> anchor.equals(EMPeer.getCallPeer()));
		EMPeer.accept();
		Testkit.waitfor(() -> Testkit.diamonds(user.getUid()) == 100);
		EMPeer.hangUp();
		endtone(call.get());
		EMMessage end = EMPeer.getConversation(anchor, me).getLastMessage();
		assertTrue(((EMTextMessageBody) end.getBody()).getMessage().startsWith("通话时长00:"));
		call.destroy();
	}

	@Test
	public void unansweredCallLeavesALocalNoteAndIsNotCharged() throws Exception {
		Testkit.server();
		String me = Testkit.newphone(), anchor = Testkit.newphone();
		User user = Testkit.signin(me, "123456");
		Testkit.paid(user.getUid(), "2");
		Intent i = new Intent().putExtra("type", "call").putExtra("username", anchor).putExtra("toid", Testkit.newanchor(anchor));
		ActivityController<Activity_videocall> call = Robolectric.buildActivity(Activity_videocall.class, i).setup();
		Testkit.waitfor(() -> anchor.equals(EMPeer.getCallPeer()));
		EMPeer.refuse();
		endtone(call.get());
		EMMessage note = EMClient.getInstance().chatManager().getConversation(anchor).getLastMessage();
		assertEquals("对方未接听", ((EMTextMessageBody) note.getBody()).getMessage());
		assertNull(EMPeer.getConversation(anchor, me));
		assertEquals(110, Testkit.diamonds(user.getUid()));
		call.destroy();
	}

	@Test
	public void refusedPrechatOpensRechargeOnTheRowAndShowsTheServersMessageOnTheCallScreen() throws Exception {
		Testkit.server();
		String me = Testkit.newphone(), anchor = Testkit.newphone();
		User user = Testkit.signin(me, "123456");
		String anchoruid = Testkit.newanchor(anchor);
		Testkit.post(Contacts.urladdtalk, "uid", user.getUid(), "touid", anchoruid);
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		Testkit.answered();
		main.findViewById(R.id.radiobtn2).performClick();
		ChatTest.row(main).findViewById(R.id.fragment_sixin_item_img_startvideochat).performClick();
		Testkit.waitfor(() -> ChatTest.buydialog() != null);
		assertNull(shadowOf(main).getNextStartedActivity());
		Intent i = new Intent().putExtra("type", "call").putExtra("username", anchor).putExtra("toid", anchoruid);
		Robolectric.buildActivity(Activity_videocall.class, i).setup();
		Testkit.waitfor(() -> "钻石余额不足,请充值".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(EMPeer.getCallPeer());
	}

	@Test
	public void incomingVideoCallOpensTheCallScreenToAnswerAndHangUp() throws Exception {
		Activity_videocall call = incoming("video", Activity_videocall.class);
		call.findViewById(R.id.aty_videocall_img_ok).performClick();
		Testkit.waitfor(() -> EMPeer.isCallAccepted() && call.findViewById(R.id.aty_videocall_img_ok).getVisibility() == View.GONE);
		call.findViewById(R.id.aty_videocall_img_gg).performClick();
		assertTrue(call.isFinishing());
		assertNull(EMPeer.getCallPeer());
	}

	@Test
	public void incomingVoiceCallOpensTheVoiceScreenToAnswerAndHangUp() throws Exception {
		Activity_voicecall call = incoming("voice", Activity_voicecall.class);
		call.findViewById(R.id.aty_voicecall_img_ok).performClick();
		Testkit.waitfor(() -> EMPeer.isCallAccepted() && call.findViewById(R.id.aty_voicecall_img_mianti).getVisibility() == View.VISIBLE);
		call.findViewById(R.id.aty_voicecall_img_gg).performClick();
		Testkit.waitfor(() -> call.isFinishing());
		assertNull(EMPeer.getCallPeer());
	}

	/** A user on the main screen gets a call of this type from a new user: the call screen that opens. */
	private static <A extends Activity> A incoming(String type, Class<A> screen) throws Exception {
		Testkit.server();
		String me = Testkit.newphone(), caller = Testkit.newphone();
		Testkit.newuser(caller, "123456");
		Testkit.signin(me, "123456");
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		EMPeer.callIn(caller, type);
		Intent open = started(main);
		assertEquals(screen.getName(), open.getComponent().getClassName());
		assertEquals("recall", open.getStringExtra("type"));
		return Robolectric.buildActivity(screen, open).setup().get();
	}

	/** Plays the end tone to its end: the screen then finishes. */
	private static void endtone(Activity call) throws Exception {
		Testkit.waitfor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return call.isFinishing();
		});
	}

	private static Intent started(Activity from) throws Exception {
		Testkit.waitfor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}
}
