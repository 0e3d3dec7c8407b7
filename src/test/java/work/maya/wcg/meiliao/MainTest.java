/*
 * Checks Activity_main's five-tab pager, its survival after recreation, the once-only first-login
 * dialog, and the profile rows on the "me" tab, using users made through Testkit. Each test signs
 * in or logs in first, builds the main screen, and calls Testkit.answered before clicking tab
 * radio buttons and reading views. firstdialogs counts the first-login dialogs still showing among
 * every dialog Robolectric has recorded. text reads a TextView of the main screen.
 */
package work.maya.wcg.meiliao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.hyphenate.chat.EMPeer;
import com.hyphenate.easeui.mybean.Contacts;

import work.maya.wcg.meiliao.activity.Activity_login;
import work.maya.wcg.meiliao.activity.Activity_main;
import work.maya.wcg.meiliao.activity.Activity_paihangbang;
import work.maya.wcg.meiliao.fragments.Fragment_faxian;
import work.maya.wcg.meiliao.fragments.Fragment_guangchang;
import work.maya.wcg.meiliao.fragments.Fragment_sixin;
import work.maya.wcg.meiliao.fragments.Fragment_wo;
import work.maya.wcg.meiliao.fragments.Fragment_zhubo;

/** The main screen: its five tabs, the first-login dialog, and the profile summary on "me". */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@After
	public void reset() throws Exception {
		Testkit.answered();
		EMPeer.reset();
	}

	/** Each tab button shows its own page; "me" of a plain user offers the anchor application, not the anchor rows. */
	@Test
	public void eachTabShowsItsPage() throws Exception {
		Testkit.signin(Testkit.newphone(), "123456");
		Activity_main m = Robolectric.buildActivity(Activity_main.class).setup().get();
		Testkit.answered();
		ViewPager pager = m.findViewById(R.id.atymain_vp);
		int[] tabs = { R.id.radiobtn1, R.id.radiobtn2, R.id.radiobtn3, R.id.radiobtn4, R.id.radiobtn5 };
		Class<?>[] pages = { Fragment_zhubo.class, Fragment_sixin.class, Fragment_faxian.class, Fragment_guangchang.class,
				Fragment_wo.class };
		// Walks the tabs from last to first, so each click moves the pager away from the page it
		// was on.
		for (int i = tabs.length - 1; i >= 0; i--) {
			m.findViewById(tabs[i]).performClick();
			// The condition is already true, so this is only a single pass of waitfor before the
			// pager index is read.
			Testkit.waitfor(() -> true);
			assertEquals(i, pager.getCurrentItem());
			for (int j = 0; j < tabs.length; j++) {
				// getItem must hand back the live fragments, because a newly made one is never
				// resumed and the check below would fail.
				Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(j);
				assertEquals(pages[j], f.getClass());
				// All five pages stay resumed and shown; only the user-visible hint marks the
				// current one.
				assertTrue(f.isResumed() && f.getView().isShown());
				assertEquals(i == j, f.getUserVisibleHint());
			}
		}
		m.findViewById(R.id.radiobtn5).performClick();
		// A plain user sees the anchor application row, and waiting on it lets the "me" page's
		// load answer first.
		Testkit.waitfor(() -> m.findViewById(R.id.fragment_wo_ll_zhuborenzheng).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, m.findViewById(R.id.fragment_wo_ll_shouru).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.fragment_wo_ll_controll).getVisibility());
	}

	/** A main screen the system recreates (rotation) rebuilds its pages through their empty constructors and works on. */
	@Test
	public void recreatedMainKeepsEveryTabWorking() throws Exception {
		Testkit.signin(Testkit.newphone(), "123456");
		ActivityController<Activity_main> c = Robolectric.buildActivity(Activity_main.class).setup();
		Testkit.answered();
		// After recreation, c.get() returns the new instance, so the activity is read only
		// afterwards.
		c.recreate();
		Testkit.answered();
		Activity_main m = c.get();
		// The tab order is mixed so each page is opened from a different one.
		for (int tab : new int[] { R.id.radiobtn2, R.id.radiobtn4, R.id.radiobtn5, R.id.radiobtn1, R.id.radiobtn3 }) {
			m.findViewById(tab).performClick();
			Testkit.answered();
		}
		// A view on the discover page still answers clicks after recreation and starts the ranking
		// screen.
		m.findViewById(R.id.fragment_faxian_ll_paihangbang).performClick();
		assertEquals(Activity_paihangbang.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}

	/** The first-login dialog shows while "first" is not yet stored, and not on the next opening. */
	@Test
	public void firstLoginDialogShowsOnce() throws Exception {
		Testkit.signin(Testkit.newphone(), "123456");
		Robolectric.buildActivity(Activity_main.class).setup();
		// The second main screen adds no dialog: the count stays at 1, the first dialog still
		// showing.
		assertEquals(1, firstdialogs());
		Robolectric.buildActivity(Activity_main.class).setup();
		assertEquals(1, firstdialogs());
	}

	/** "me" shows what the server holds; an anchor gets the income and anchor rows instead of the application. */
	@Test
	public void meShowsProfileSummary() throws Exception {
		String phone = Testkit.newphone();
		String uid = Testkit.newanchor(phone);
		// Sets the server profile to gender 1, born 2000, with a star sign, which the rows below
		// must show.
		Testkit.post(Contacts.urledituser, "uid", uid, "nickname", "小美", "gender", "1", "byear", "2000", "star", "天秤座");
		String fan = Testkit.newuser(Testkit.newphone(), "123456").getString("uid");
		// One follower, hence the fans count of 1.
		Testkit.post(Contacts.urlshoucang0, "uid", fan, "touid", uid);
		// Logging in through the login screen stores the user as the server returns it, anchor
		// status included, instead of a hand-built user.
		Activity_login l = Robolectric.buildActivity(Activity_login.class).setup().get();
		((TextView) l.findViewById(R.id.aty_login_et_username)).setText(phone);
		((TextView) l.findViewById(R.id.aty_login_et_password)).setText("123456");
		l.findViewById(R.id.aty_login_btn_login).performClick();
		Testkit.waitfor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
		// Main is started with the Intent the login screen fired.
		Activity_main m = Robolectric.buildActivity(Activity_main.class, shadowOf(l).getNextStartedActivity()).setup().get();
		Testkit.answered();
		m.findViewById(R.id.radiobtn5).performClick();
		Testkit.waitfor(() -> "小美".equals(text(m, R.id.fragment_wo_tx_name)));
		assertEquals("钻石:0", text(m, R.id.fragment_wo_tx_zuanshi));
		assertEquals("魅力:0", text(m, R.id.fragment_wo_tx_meili));
		assertEquals("Lv1", text(m, R.id.fragment_wo_tx_level));
		assertEquals("粉丝:1", text(m, R.id.fragment_wo_tx_fans));
		assertEquals("天秤座", text(m, R.id.fragment_wo_tx_constellation));
		// The age is the current year minus the birth year 2000, followed by 岁.
		assertEquals((LocalDate.now().getYear() - 2000) + "岁", text(m, R.id.fragment_wo_tx_age));
		ImageView sex = m.findViewById(R.id.fragment_wo_img_sex);
		// Gender 1 shows the female icon.
		assertEquals(R.drawable.wcg_wo_xingbie_nv, shadowOf(sex.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, m.findViewById(R.id.fragment_wo_ll_shouru).getVisibility());
		assertEquals(View.VISIBLE, m.findViewById(R.id.fragment_wo_ll_controll).getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.fragment_wo_ll_zhuborenzheng).getVisibility());
	}

	private int firstdialogs() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Counts only dialogs that are still showing and contain the first-login commit
			// button.
			n += d.isShowing() && d.findViewById(R.id.dialog_first_btn_commit) != null ? 1 : 0;
		}
		return n;
	}

	private String text(Activity_main m, int id) {
		return ((TextView) m.findViewById(id)).getText().toString();
	}
}
