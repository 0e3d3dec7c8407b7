/*
 * Drives the backend started at urlroot's port and waits for the app's asynchronous work. newuser
 * registers with the SMS code read back from BackendServer and logs in. signin then stores that
 * user and signs in to the chat SDK. waitfor polls one condition while running the main looper.
 * answered drains the app's own request threads and AsyncTasks; the tests call it after each test
 * and after setting up a screen. The anchor and payment helpers post straight to the backend URLs
 * in Contacts, so tests can set up state the screens under test do not create.
 */
package work.maya.wcg.meiliao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;
import com.hyphenate.easeui.mybean.User;

import backend.BackendServer;

/**
 * Test helpers: the stand-in backend on the port that urlroot names, waiting for answers on the main thread,
 * and setting up users on the backend for the screens under test.
 */
public class Testkit {
	/**
	 * Seeded from nanoTime below ten million, so separate runs start at different numbers;
	 * newphone increments it.
	 */
	private static int phones = (int) (System.nanoTime() % 10000000);

	public static void server() {
		BackendServer.start(URI.create(Contacts.urlroot).getPort());
	}

	/** Runs the main looper until the condition holds (answers come from background threads). */
	public static void waitfor(Callable<Boolean> condition) throws Exception {
		// The condition is checked only after an idle, so even one that is already true costs one
		// pass of the main looper.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(10);
		}
	}

	/**
	 * Waits until the app's requests in flight (NetConnection and the upload threads, the AsyncTask uploads) have
	 * finished, and runs their answers on the main looper, until they start no more: no answer reaches a later test.
	 */
	public static void answered() throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			// Read before idling: only if nothing was in flight beforehand can this idle have run
			// every answer. The check is repeated afterwards because answers can start new
			// requests.
			boolean posted = requests().isEmpty() && !uploading(); // every answer is on the main looper
			shadowOf(Looper.getMainLooper()).idle();
			List<Thread> requests = requests();
			if (posted && requests.isEmpty() && !uploading()) {
				return;
			}
			for (Thread t : requests) {
				// Joins with the time left, never less than 1 ms, since join(0) would wait
				// forever.
				t.join(Math.max(1, end - System.currentTimeMillis()));
			}
			while (uploading() && System.currentTimeMillis() < end) {
				Thread.sleep(10);
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("requests still in flight");
			}
		}
	}

	/** The app's own request threads still running (NetConnection's and Fileutils' are subclasses of Thread). */
	private static List<Thread> requests() {
		List<Thread> threads = new ArrayList<>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// The app's request threads are subclasses in this package, so the class name picks
			// them out from the library's and Robolectric's threads.
			if (t.getClass().getName().startsWith("work.maya.wcg.meiliao.")) {
				threads.add(t);
			}
		}
		return threads;
	}

	/** An AsyncTask queued or running: execute() hands them one at a time to the serial executor's mActive. */
	private static boolean uploading() throws Exception {
		Object serial = AsyncTask.SERIAL_EXECUTOR;
		// Reads the private mActive field by reflection. The read holds the executor's own lock,
		// as its synchronized methods do, so it sees the latest value.
		Field active = serial.getClass().getDeclaredField("mActive");
		active.setAccessible(true);
		synchronized (serial) {
			return active.get(serial) != null;
		}
	}

	/** A phone number no test has used yet. */
	public static String newphone() {
		// With 1234567 stored, the next number is 13801234568; the modulo keeps the suffix at
		// eight digits after a wrap.
		return String.format("138%08d", ++phones % 100000000);
	}

	/** A form POST to the backend, synchronously (set-up and checks only). */
	public static JSONObject post(String url, String... kv) throws Exception {
		return new JSONObject(send(url, kv));
	}

	private static String send(String url, String... kv) throws Exception {
		StringBuilder params = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			// Arguments come in key, value pairs, so an odd count throws. Only the values are
			// URL-encoded.
			params.append(i == 0 ? "" : "&").append(kv[i]).append("=").append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(params.toString().getBytes("UTF-8"));
		out.close();
		// HttpURLConnection throws here on an error status, so a failing backend fails the test.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		return body.toString("UTF-8");
	}

	/** Registers a user (unless the phone is taken) with the SMS code the backend sent, and logs in: the login answer. */
	public static JSONObject newuser(String phone, String password) throws Exception {
		server();
		send(Contacts.urlgetcode, "username", phone, "type", "0");
		// A null code means none was sent, and registration is skipped; the login below still
		// works for an existing user.
		String code = BackendServer.lastcode(phone);
		if (code != null) {
			post(Contacts.urlregister, "username", phone, "password", password, "vcode", code);
		}
		return post(Contacts.urllogin, "username", phone, "password", password);
	}

	/** Stores the user as Activity_login does and signs in to the chat SDK, so screens run as that user. */
	public static User signin(String phone, String password) throws Exception {
		JSONObject login = newuser(phone, password);
		User user = new User();
		user.setUsername(phone);
		user.setPassword(password);
		user.setUid(login.getString("uid"));
		user.setIsanchor(login.getString("anchor"));
		// The login answer gives a relative head path; the stored user keeps it as a full URL, as
		// the screens read it.
		user.setHead(Contacts.urlroot + login.getJSONArray("head").getString(0));
		new Sharedpreferenceutil(RuntimeEnvironment.getApplication()).save(RuntimeEnvironment.getApplication(), user);
		// The callbacks do nothing: success is found by polling isLoggedInBefore, within waitfor's
		// ten seconds.
		EMClient.getInstance().login(phone, login.getString("key"), new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String error) {
			}

			public void onProgress(int progress, String status) {
			}
		});
		waitfor(() -> EMClient.getInstance().isLoggedInBefore());
		return user;
	}

	/** A new user whose anchor application (voice signature, a photo, tag, city) the backend has approved: its uid. */
	public static String newanchor(String phone) throws Exception {
		String uid = newuser(phone, "123456").getString("uid");
		PostMethod post = new PostMethod(Contacts.urlzhuborenzheng);
		// Text parts with Chinese values carry a UTF-8 charset. The voice and photo files are a
		// few bytes only.
		Part[] parts = { new StringPart("uid", uid), new StringPart("tag", "温柔", "UTF-8"),
				new StringPart("address", "广东省 广州市", "UTF-8"), new StringPart("realname", "张三", "UTF-8"),
				new StringPart("qq", "12345"),
				new FilePart("voice[0]", new ByteArrayPartSource("v.amr", new byte[] { 1, 2, 3 })),
				new FilePart("img[0]", new ByteArrayPartSource("p.jpg", new byte[] { 4, 5, 6 })) };
		post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
		new HttpClient().executeMethod(post);
		// The response body is put in the failure so a refused application shows the backend's
		// reason.
		if (!BackendServer.approveanchor(uid)) {
			throw new AssertionError(post.getResponseBodyAsString());
		}
		return uid;
	}

	/** The payment platform's notice to the backend that the user's order of package gid is paid: the backend's answer. */
	public static String paynotice(String uid, String gid) throws Exception {
		// The JSON is built by hand: waresid is unquoted, so gid must be numeric text, and
		// cporderid comes from nanoTime so each notice has its own order id.
		String notice = "{\"appuserid\":\"" + uid + "\",\"waresid\":" + gid + ",\"cporderid\":\"" + System.nanoTime() + "\",\"result\":0}";
		return send(Contacts.apaybackurl, "transdata", notice);
	}

	/**
	 * Acts as the payment platform: notifies until the backend holds the app's order for the package (its retry),
	 * before the app's own paid callback runs on the main thread.
	 */
	public static void platform(String uid, String gid) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// Resends the notice every 20 ms until the backend answers SUCCESS, for at most ten
		// seconds.
		while (!"SUCCESS".equals(paynotice(uid, gid))) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no order for the paid package");
			}
			Thread.sleep(20);
		}
	}

	/** Diamonds bought outside the screens under test: the order recorded, then paid through the platform's notice. */
	public static void paid(String uid, String gid) throws Exception {
		// Records the order first, so the notice that platform sends next finds it.
		post(Contacts.urlpaycord, "pointpay", "1001", "parmessend0", uid + "+" + gid, "parmessend1", "1", "type", "爱贝");
		platform(uid, gid);
	}

	public static int diamonds(String uid) throws Exception {
		// The diamond count sits under info.zuanshi in the shop answer.
		return post(Contacts.urlshangcheng, "uid", uid).getJSONObject("info").getInt("zuanshi");
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Row i of a list, drawn by its own adapter. */
	public static View row(RecyclerView rc, int i) {
		// Builds a fresh holder and binds it each call, outside the RecyclerView's own layout, so
		// the returned view is not attached to the list.
		RecyclerView.ViewHolder h = rc.getAdapter().createViewHolder(rc, rc.getAdapter().getItemViewType(i));
		rc.getAdapter().bindViewHolder(h, i);
		return h.itemView;
	}
}
