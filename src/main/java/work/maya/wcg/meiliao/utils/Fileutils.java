/*
 * Downloads blocking on the caller's thread into the public downloads folder, and uploads on a new
 * thread. An upload is a multipart POST whose JSON reply is turned into a Message for the given
 * handler.
 */
package work.maya.wcg.meiliao.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 文件上传、下载
 */
public class Fileutils {

	/**
	 * 下载文件到本地(下载目录),阻塞执行,需在子线程调用;下载失败时返回的文件不存在
	 */
	public static File downfile(String url) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// Builds the name from the hex hash of the whole URL, then an underscore, then the text
		// after the last slash. The same URL always maps to the same file, which a new download
		// overwrites, and two URLs ending in the same name stay apart.
		File file = new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.substring(url.lastIndexOf("/") + 1));
		try {
			if (!dir.exists()) {
				dir.mkdirs();
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Removes the partial file, so callers can tell failure from success by whether the
			// returned file exists.
			file.delete();
		}
		return file;
	}

	/**
	 * 多文件上传:文件以 field[0]、field[1]... 提交,kvs 为表单键值对;结果发给 handler:
	 * 0 成功,1 服务器拒绝(obj 为 msg),2 网络连接失败
	 */
	public static void upfile(final String url, final ArrayList<File> files, final String field,
			final Handler handler, final String... kvs) {
		new Thread() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				PostMethod filePost = new PostMethod(url);
				try {
					// One part per file plus one per key-value pair; a trailing key without a
					// value is ignored. For example, 2 files and 4 strings give 4 parts.
					Part[] parts = new Part[files.size() + kvs.length / 2];
					for (int i = 0; i < files.size(); i++) {
						parts[i] = new FilePart(field + "[" + i + "]", files.get(i));
					}
					for (int i = 0; i + 1 < kvs.length; i += 2) {
						// A null value is sent as an empty string; values are sent as UTF-8.
						parts[files.size() + i / 2] = new StringPart(kvs[i], kvs[i + 1] == null ? "" : kvs[i + 1], "UTF-8");
					}
					filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));
					HttpClient client = new HttpClient();
					// 连接超时10秒
					client.getHttpConnectionManager().getParams().setConnectionTimeout(10000);
					int status = client.executeMethod(filePost);
					if (status == 200) {
						JSONObject json = new JSONObject(new String(filePost.getResponseBody(), "UTF-8"));
						// A missing status field throws and is caught below, so it is reported as
						// what 2, the same as a non-200 reply.
						if (json.getString("status").equals("1")) {
							msg.what = 0;
						} else {
							msg.what = 1;
							msg.obj = json.optString("msg");
						}
					} else {
						msg.what = 2;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 2;
				} finally {
					// Always releases the connection, even after a failure; the handler then gets
					// exactly one message.
					filePost.releaseConnection();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
}
