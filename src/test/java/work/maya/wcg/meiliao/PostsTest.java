package work.maya.wcg.meiliao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.User;

import work.maya.wcg.meiliao.activity.Activity_fabudongtai;
import work.maya.wcg.meiliao.activity.Activity_main;
import work.maya.wcg.meiliao.adapter.Aty_guangchang_rc_adapter;

@RunWith(RobolectricTestRunner.class)
public class PostsTest {

	/** J17: from the square, pick a photo, publish; the server and the square show the post. */
	@Test
	public void postWithPhotoShowsInSquare() throws Exception {
		Testkit.server();
		User me = Testkit.signin(Testkit.newphone(), "123456");
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		main.findViewById(R.id.radiobtn4).performClick();
		main.findViewById(R.id.aty_guangchang_tx_fabu).performClick();
		ActivityController<Activity_fabudongtai> c = Robolectric.buildActivity(Activity_fabudongtai.class,
				shadowOf(main).getNextStartedActivity()).setup();
		Activity_fabudongtai fabu = c.get();
		EditText et = fabu.findViewById(R.id.aty_fabudongtai_et_content);
		et.setText("短文字");
		fabu.findViewById(R.id.aty_fabudongtai_tx_fabu).performClick();
		assertEquals("您输入的文字不足10个", ShadowToast.getTextOfLatestToast());
		pick(fabu);
		et.setText("今天天气很好,出来走走看看风景");
		fabu.findViewById(R.id.aty_fabudongtai_tx_fabu).performClick();
		Testkit.waitfor(() -> fabu.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONArray mine = Testkit.post(Contacts.urlpushdongtai, "uid", me.getUid(), "page", "1").getJSONArray("weibo");
		assertEquals(1, mine.getJSONObject(0).getJSONArray("img").length());
		String id = mine.getJSONObject(0).getString("weibo_id");
		c.pause().stop().destroy();
		RecyclerView rc = main.findViewById(R.id.aty_guangchang_rc);
		Testkit.waitfor(() -> rc.getAdapter() != null
				&& ((Aty_guangchang_rc_adapter) rc.getAdapter()).getlist().stream().anyMatch(d -> d.getDongtaiid().equals(id)));
	}

	/** J18: the square's hot and following tabs, pull to refresh, and paging at the end of the list. */
	@Test
	public void squareHotFollowingRefreshPaging() throws Exception {
		Testkit.server();
		String poster = Testkit.newuser(Testkit.newphone(), "123456").getString("uid");
		for (int i = 1; i <= 12; i++) {
			Testkit.post(Contacts.urlpushdongtai, "uid", poster, "content", "第" + i + "条动态,欢迎大家来看看");
		}
		User me = Testkit.signin(Testkit.newphone(), "123456");
		Testkit.post(Contacts.urlshoucang0, "uid", me.getUid(), "touid", poster);
		Activity_main main = Robolectric.buildActivity(Activity_main.class).setup().get();
		main.findViewById(R.id.radiobtn4).performClick();
		RecyclerView rc = main.findViewById(R.id.aty_guangchang_rc);
		Testkit.waitfor(() -> rc.getAdapter() != null);
		RecyclerView.Adapter<?> hot = rc.getAdapter();
		main.findViewById(R.id.aty_guangchang_btn_guanzhu).performClick();
		Testkit.waitfor(() -> rc.getAdapter() != hot);
		RecyclerView.Adapter<?> following = rc.getAdapter();
		rc.smoothScrollToPosition(9);
		for (int i = 0; i < 50 && following.getItemCount() == 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		System.out.println("COUNT " + following.getItemCount() + " child " + rc.getChildCount() + " h " + rc.getHeight()
				+ " last " + ((android.support.v7.widget.LinearLayoutManager) rc.getLayoutManager()).findLastVisibleItemPosition()
				+ " state " + rc.getScrollState() + " movey " + field(main, "movey") + " allitem2 " + field(main, "allitem2") + " page2 " + field(main, "page2") + " type " + field(main, "type") + " ch0 " + rc.getChildAt(0).getHeight());
		assertEquals(12, following.getItemCount());
		rc.scrollToPosition(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		System.out.println("PRE canup " + rc.canScrollVertically(-1) + " first " + ((android.support.v7.widget.LinearLayoutManager) rc.getLayoutManager()).findFirstVisibleItemPosition());
		org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
		pull(main.findViewById(R.id.aty_guangchang_swap));
		System.out.println("POST refreshing " + ((android.support.v4.widget.SwipeRefreshLayout) main.findViewById(R.id.aty_guangchang_swap)).isRefreshing()+ " w " + main.findViewById(R.id.aty_guangchang_swap).getWidth());
		android.graphics.Canvas cv = new android.graphics.Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 50 && rc.getAdapter() == following; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			main.getWindow().getDecorView().draw(cv);
			Thread.sleep(20);
		}
		assertEquals(10, rc.getAdapter().getItemCount());
	}

	static Object field(Activity_main main, String n) throws Exception {
		java.lang.reflect.Field f = work.maya.wcg.meiliao.fragments.Fragment_guangchang.class.getDeclaredField(n);
		f.setAccessible(true);
		java.lang.reflect.Field g = Activity_main.class.getDeclaredField("fragmentGuangchang");
		g.setAccessible(true);
		return f.get(g.get(main));
	}

	/** Drags down from the top of the view and lets go, as a pull to refresh. */
	private static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 30; y <= 400; y += 30) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x, 400, 0));
	}

	/** Taps the add cell and answers the photo picker with a small image the test writes. */
	private static void pick(Activity_fabudongtai fabu) throws Exception {
		GridView gv = fabu.findViewById(R.id.aty_fabuxiangmu_gv);
		int before = gv.getAdapter().getCount();
		View cell = gv.getAdapter().getView(before - 1, null, gv);
		cell.findViewById(R.id.aty_fabuxiangmu_gv_item_img).performClick();
		ShadowActivity.IntentForResult pickIntent = shadowOf(fabu).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pickIntent.intent.getAction());
		File img = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick" + System.nanoTime() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(img)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(fabu).receiveResult(pickIntent.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
		Testkit.waitfor(() -> gv.getAdapter().getCount() == before + 1);
	}
}
