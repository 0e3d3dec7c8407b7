/*
 * A smoke test that opens every activity declared in the app's manifest with one shared Intent,
 * then inflates every layout whose resource name has one of four prefixes. The Intent carries
 * string extras for the keys the screens read, plus a one-element Dongtai list. A new anchor and a
 * signed-in user give those extras live ids. Each activity must end up with a content view, and
 * each inflated layout must be non-null; the failing class or layout name appears in the
 * assertion.
 */
package work.maya.wcg.meiliao;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.hyphenate.easeui.mybean.Contacts;

import work.maya.wcg.meiliao.bean.Dongtai;

@RunWith(RobolectricTestRunner.class)
public class InflateTest {

	@After
	public void answered() throws Exception {
		Testkit.answered();
	}

	/** Every activity the manifest declares opens, and every layout of the app (screens, dialogs, rows) inflates. */
	@Test
	public void everyScreenAndDialogInflates() throws Exception {
		String phone = Testkit.newphone();
		String anchor = Testkit.newanchor(phone);
		Testkit.signin(Testkit.newphone(), "123456");
		Intent intent = new Intent();
		// Keys and values alternate, so the loop below reads pairs and needs an even length.
		String[] extras = { "type", "0", "zhuboid", anchor, "username", phone, "toid", anchor, "toname", phone, "userId", phone,
				"tohead", "", "from", phone, "yuyinjiage", "10", "shipinjiage", "10", "qq", "12345", "xingming", "张三",
				"name", "张三", "url", Contacts.urlroot + "/html/guide.html", "title", "指南", "lvbi", "0",
				"suozaichenghsi", "广东省 广州市", "biaoqians", "温柔" };
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		// Every field of the post is set, for the screens that read the "dongtai" extra.
		Dongtai post = new Dongtai();
		post.setDongtaiid("1");
		post.setUid(anchor);
		post.setName(phone);
		post.setContent("今天天气很好");
		post.setDianzan("0");
		post.setHead("");
		post.setTime("0");
		post.setSex("0");
		post.setLv("Lv1");
		post.setMeili("0");
		post.setListimgshow(new ArrayList<String>());
		intent.putExtra("dongtai", new ArrayList<Dongtai>(Arrays.asList(post)));
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("work.maya.wcg.meiliao", PackageManager.GET_ACTIVITIES).activities;
		// A floor on the count, so a manifest that lost its activities fails here instead of
		// passing with an empty loop.
		assertTrue(activities.length >= 32);
		for (ActivityInfo info : activities) {
			Class<? extends Activity> c = Class.forName(info.name).asSubclass(Activity.class);
			// The same Intent is retargeted to each activity in turn, and its extras stay on it.
			Activity a = Robolectric.buildActivity(c, intent.setClassName(info.packageName, info.name)).setup().get();
			assertNotNull(info.name, a.getWindow().getDecorView().findViewById(android.R.id.content));
		}
		// Layouts are inflated against an AppCompatActivity's context, not the application's.
		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).create().get();
		// Reads the generated R.layout constants by reflection; f.getInt(null) works because they
		// are static.
		for (Field f : R.layout.class.getFields()) {
			if (f.getName().startsWith("dialog_") || f.getName().startsWith("item_") || f.getName().startsWith("fragment_")
					|| f.getName().startsWith("ease_")) {
				assertNotNull(f.getName(), LayoutInflater.from(host).inflate(f.getInt(null), null));
			}
		}
	}
}
