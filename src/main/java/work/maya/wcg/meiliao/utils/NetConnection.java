/*
 * Starts the request from the constructor. A background thread URL-encodes the key-value pairs and
 * sends them either as a GET query or as a form POST body, then reads the whole reply as UTF-8.
 * The outcome is posted to the main thread: no body means failCallback, otherwise successCallback.
 * A JSONException thrown by successCallback also ends in failCallback.
 */
package work.maya.wcg.meiliao.utils;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 网络请求:默认以表单 POST 提交,传入 "get" 时以 GET 查询;在后台线程请求,回调在主线程执行
 */
public class NetConnection {

	public NetConnection(String url, SuccessCallback successCallback, FailCallback failCallback, String... kvs) {
		this(url, "post", successCallback, failCallback, kvs);
	}

	public NetConnection(final String url, final String method, final SuccessCallback successCallback,
			final FailCallback failCallback, final String... kvs) {
		// Bound to the main looper, so callbacks run on the UI thread whichever thread builds the
		// connection.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				String result = null;
				try {
					StringBuilder params = new StringBuilder();
					// Values are encoded but keys are not, and a trailing key without a value is
					// dropped; ("a", "x y", "b", null) gives a=x+y&b=.
					for (int i = 0; i + 1 < kvs.length; i += 2) {
						if (params.length() > 0) {
							params.append("&");
						}
						params.append(kvs[i]).append("=")
								.append(URLEncoder.encode(kvs[i + 1] == null ? "" : kvs[i + 1], "UTF-8"));
					}
					// Only the exact lower-case "get" sends a GET; any other method string posts.
					boolean get = "get".equals(method);
					// A GET with no parameters uses the URL as given, without a trailing question
					// mark.
					HttpURLConnection conn = (HttpURLConnection) new URL(
							get && params.length() > 0 ? url + "?" + params : url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					if (!get) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(params.toString().getBytes("UTF-8"));
						out.close();
					}
					// An error status makes getInputStream throw, so it reaches failCallback
					// through a null result.
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) != -1;) {
						bytes.write(buf, 0, n);
					}
					in.close();
					result = bytes.toString("UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				final String body = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null body means some step above threw; an empty body still goes to
						// successCallback.
						if (body == null) {
							if (failCallback != null) {
								failCallback.onFail();
							}
							return;
						}
						try {
							if (successCallback != null) {
								successCallback.onSuccess(body);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							if (failCallback != null) {
								failCallback.onFail();
							}
						}
					}
				});
			}
		}.start();
	}

	public interface SuccessCallback {
		void onSuccess(String result) throws JSONException;
	}

	public interface FailCallback {
		void onFail();
	}
}
