/*
 * Robolectric tests of the video and voice call screens, run against the Testkit server and the
 * simulated peer EMPeer. Each test signs in fresh phone numbers and sometimes buys diamonds. It
 * then opens a call screen in one of three ways: from the talk row, from an incoming call, or
 * straight from a dial intent. Next it makes the peer accept, refuse or hang up, and checks
 * toasts, the diamond balance and the chat messages left behind. Robolectric never starts
 * activities itself, so started() takes the intent the app launched and builds the next screen
 * from it. endtone() runs the main looper until the closing tone finishes the screen.
 */
package work.maya.wcg.meiliao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.List;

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

/** Video calls to an anchor, incoming video and voice calls. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

	/**
	 * Runs before every test, so each MediaPlayer the call screens create reports a 300 ms length
	 * and can play to its end.
	 */
	@Before
	public void media() {
		// Robolectric plays a media file only when it knows its length: the ring and end tones last 300 ms
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	/**
	 * Runs after every test, also a failed one, so the next test begins from EMPeer.reset().
	 */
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
		// Buying package "2" gives 110 diamonds, as the uncharged test shows; this test expects
		// the connected call to take that down to 100.
		Testkit.paid(user.getUid(), "2");
		Testkit.post(Contacts.urladdtalk, "uid", user.getUid(), "touid", Testkit.newanchor(anchor));
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		Testkit.answered();
		main.findViewById(R.id.radiobtn2).performClick();
		// The video icon on the first talk row does not open the screen directly: the intent it
		// starts is taken by started() and set up as the call activity.
		ChatTest.row(main).findViewById(R.id.fragment_sixin_item_img_startvideochat).performClick();
		ActivityController<Activity_videocall> call = Robolectric.buildActivity(Activity_videocall.class, started(main)).setup();
		// The dial reaches the peer only after the server allowed the call, so waiting on the call
		// peer also proves that check passed.
		Testkit.waitfor(() -> anchor.equals(EMPeer.getCallPeer()));
		EMPeer.accept();
		// A call is charged once it is accepted: 110 minus 10 gives the 100 awaited here.
		Testkit.waitfor(() -> Testkit.diamonds(user.getUid()) == 100);
		EMPeer.hangUp();
		// Hanging up plays the 300 ms end tone; the screen finishes only when the tone completes.
		endtone(call.get());
		// After the call, the anchor's side of the conversation must hold a text message starting
		// with the call-length prefix.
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
		// Dials the anchor directly with a call intent instead of going through the talk row.
		Intent i = new Intent().putExtra("type", "call").putExtra("username", anchor).putExtra("toid", Testkit.newanchor(anchor));
		ActivityController<Activity_videocall> call = Robolectric.buildActivity(Activity_videocall.class, i).setup();
		Testkit.waitfor(() -> anchor.equals(EMPeer.getCallPeer()));
		// The peer refuses, so no call is ever accepted and no charge should follow.
		EMPeer.refuse();
		endtone(call.get());
		// The note is read from the caller's own chat manager; the next assert shows it never
		// reached the anchor.
		EMMessage note = EMClient.getInstance().chatManager().getConversation(anchor).getLastMessage();
		assertEquals("对方未接听", ((EMTextMessageBody) note.getBody()).getMessage());
		assertNull(EMPeer.getConversation(anchor, me));
		// Still the full 110 from package "2": an unanswered call costs nothing.
		assertEquals(110, Testkit.diamonds(user.getUid()));
		call.destroy();
	}

	@Test
	public void refusedPrechatOpensRechargeOnTheRowAndShowsTheServersMessageOnTheCallScreen() throws Exception {
		Testkit.server();
		String me = Testkit.newphone(), anchor = Testkit.newphone();
		// No diamonds are bought in this test, so the server refuses the pre-chat check.
		User user = Testkit.signin(me, "123456");
		String anchoruid = Testkit.newanchor(anchor);
		Testkit.post(Contacts.urladdtalk, "uid", user.getUid(), "touid", anchoruid);
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		Testkit.answered();
		main.findViewById(R.id.radiobtn2).performClick();
		ChatTest.row(main).findViewById(R.id.fragment_sixin_item_img_startvideochat).performClick();
		// Without diamonds the row click opens the buy dialog rather than a call screen, which the
		// next assert confirms.
		Testkit.waitfor(() -> ChatTest.buydialog() != null);
		assertNull(shadowOf(main).getNextStartedActivity());
		Intent i = new Intent().putExtra("type", "call").putExtra("username", anchor).putExtra("toid", anchoruid);
		Robolectric.buildActivity(Activity_videocall.class, i).setup();
		// A call screen opened directly shows the server's refusal text as a toast, and no call
		// reaches the peer.
		Testkit.waitfor(() -> "钻石余额不足,请充值".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(EMPeer.getCallPeer());
	}

	/** Also: an unstable network is told on the screen; the speaker, call audio mode and lock screen are given back after the call. */
	@Test
	public void incomingVideoCallOpensTheCallScreenToAnswerAndHangUp() throws Exception {
		// The incoming call already started the screen with type "recall"; answering happens
		// through its own OK button.
		ActivityController<Activity_videocall> screen = incoming("video", Activity_videocall.class);
		Activity_videocall call = screen.get();
		call.findViewById(R.id.aty_videocall_img_ok).performClick();
		// Waits both for the peer to see the answer and for the OK button to hide, so the screen
		// has switched to its in-call layout.
		Testkit.waitfor(() -> EMPeer.isCallAccepted() && call.findViewById(R.id.aty_videocall_img_ok).getVisibility() == View.GONE);
		EMPeer.networkUnstable();
		Testkit.waitfor(() -> "网络不稳定".equals(ShadowToast.getTextOfLatestToast()));
		call.findViewById(R.id.aty_videocall_img_mianti).performClick();
		AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(audio.isSpeakerphoneOn());
		call.findViewById(R.id.aty_videocall_img_gg).performClick();
		assertTrue(call.isFinishing());
		assertNull(EMPeer.getCallPeer());
		// Restoring audio and the lock screen happens in the later lifecycle steps, so the screen
		// is driven through pause, stop and destroy before the checks.
		screen.pause().stop().destroy();
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		assertFalse(audio.isSpeakerphoneOn());
		assertTrue(shadowOf(((KeyguardManager) call.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("")).isEnabled());
	}

	/** A call screen the server refused, closed by hanging up, is neither charged nor told of the next call. */
	@Test
	public void refusedCallScreenTakesNoPartInTheNextCall() throws Exception {
		Testkit.server();
		String me = Testkit.newphone(), anchor = Testkit.newphone(), other = Testkit.newphone();
		User user = Testkit.signin(me, "123456");
		Robolectric.buildActivity(Activity_main.class).setup();
		// No diamonds have been bought yet, so this first screen is refused by the server.
		ActivityController<Activity_videocall> refused = Robolectric.buildActivity(Activity_videocall.class, call(anchor, Testkit.newanchor(anchor))).setup();
		Testkit.waitfor(() -> "钻石余额不足,请充值".equals(ShadowToast.getTextOfLatestToast()));
		refused.get().findViewById(R.id.aty_videocall_img_gg).performClick();
		refused.pause().stop().destroy();
		// The diamonds arrive only after the refused screen is gone, so any charge or end note
		// from that screen would show up in the checks below.
		Testkit.paid(user.getUid(), "2");
		ActivityController<Activity_videocall> call = Robolectric.buildActivity(Activity_videocall.class, call(other, Testkit.newanchor(other))).setup();
		Testkit.waitfor(() -> other.equals(EMPeer.getCallPeer()));
		EMPeer.accept();
		// Uses <= rather than == so a double charge (90) would also end the wait; the exact 100 is
		// asserted after the pending answers are in.
		Testkit.waitfor(() -> Testkit.diamonds(user.getUid()) <= 100);
		EMPeer.hangUp();
		endtone(call.get());
		Testkit.answered();
		assertEquals(100, Testkit.diamonds(user.getUid()));
		// The refused anchor has no conversation: the closed screen recorded nothing from the
		// second call.
		assertNull(EMPeer.getConversation(anchor, me));
		call.destroy();
	}

	/** Placing a call fails while another call rings: the voice and video call screens say so and close. */
	@Test
	public void failedDialClosesTheCallScreen() throws Exception {
		Testkit.server();
		String me = Testkit.newphone(), anchor = Testkit.newphone();
		User user = Testkit.signin(me, "123456");
		Testkit.paid(user.getUid(), "2");
		// A voice call is already ringing before the dial, and that is what makes placing the call
		// fail.
		EMPeer.callIn(Testkit.newphone(), "voice");
		Robolectric.buildActivity(Activity_main.class).setup();
		Intent dial = call(anchor, Testkit.newanchor(anchor));
		// The same dial intent is tried on both screen classes in turn; each must finish on its
		// own and show the failure toast.
		for (Class<? extends Activity> screen : List.of(Activity_voicecall.class, Activity_videocall.class)) {
			Activity a = Robolectric.buildActivity(screen, dial).setup().get();
			Testkit.waitfor(() -> a.isFinishing());
			assertEquals("拨打失败", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void incomingVoiceCallOpensTheVoiceScreenToAnswerAndHangUp() throws Exception {
		Activity_voicecall call = incoming("voice", Activity_voicecall.class).get();
		call.findViewById(R.id.aty_voicecall_img_ok).performClick();
		// On the voice screen, the hands-free button becoming visible marks the switch to the
		// in-call layout.
		Testkit.waitfor(() -> EMPeer.isCallAccepted() && call.findViewById(R.id.aty_voicecall_img_mianti).getVisibility() == View.VISIBLE);
		call.findViewById(R.id.aty_voicecall_img_gg).performClick();
		Testkit.waitfor(() -> call.isFinishing());
		assertNull(EMPeer.getCallPeer());
	}

	/** A user on the main screen gets a call of this type from a new user: the call screen that opens. */
	private static <A extends Activity> ActivityController<A> incoming(String type, Class<A> screen) throws Exception {
		// Each incoming test gets its own server, caller and callee; only the callee signs in, so
		// the main screen belongs to it.
		Testkit.server();
		String me = Testkit.newphone(), caller = Testkit.newphone();
		Testkit.newuser(caller, "123456");
		Testkit.signin(me, "123456");
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		EMPeer.callIn(caller, type);
		Intent open = started(main);
		// The app picks the screen class from the call type, "video" or "voice", and marks the
		// intent as "recall" for answering.
		assertEquals(screen.getName(), open.getComponent().getClassName());
		assertEquals("recall", open.getStringExtra("type"));
		return Robolectric.buildActivity(screen, open).setup();
	}

	/** The intent that opens a call screen to dial an anchor. */
	private static Intent call(String anchor, String anchoruid) {
		return new Intent().putExtra("type", "call").putExtra("username", anchor).putExtra("toid", anchoruid);
	}

	/** Plays the end tone to its end: the screen then finishes. */
	private static void endtone(Activity call) throws Exception {
		// Each poll advances the main looper by 100 ms, so the 300 ms end tone from media()
		// completes after about three polls and the screen finishes.
		Testkit.waitfor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return call.isFinishing();
		});
	}

	/**
	 * Waits until the activity has started another, then removes that intent from the queue so the
	 * next call to this method sees a later one.
	 */
	private static Intent started(Activity from) throws Exception {
		Testkit.waitfor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}
}
