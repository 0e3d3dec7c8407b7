/*
 * Lets the user pick a new profile picture, either from sixteen built-in drawables or from a
 * gallery photo cropped to a square, and uploads it. The chosen image is saved as a timestamped
 * JPEG under the external storage directory, in a folder named after the package. The field
 * currentfile is the state the steps share: the default-head taps and onActivityResult set it, and
 * the save button's AsyncTask reads it as a multipart POST along with the stored user's uid. A
 * gallery photo goes through request code 1 (pick), then request code 2 (crop), before save is
 * tapped. Results return to the UI through mHandler's message codes.
 */
package work.maya.wcg.meiliao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.Dialogutil;
import work.maya.wcg.meiliao.utils.ImageUtils;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

public class Activity_uphead extends AppCompatActivity implements View.OnClickListener {
	private ImageView img_back;
	private ImageView img_default1;
	private ImageView img_default2;
	private ImageView img_default3;
	private ImageView img_default4;
	private ImageView img_default5;
	private ImageView img_default6;
	private ImageView img_default7;
	private ImageView img_default8;
	private ImageView img_default9;
	private ImageView img_default10;
	private ImageView img_default11;
	private ImageView img_default12;
	private ImageView img_default13;
	private ImageView img_default14;
	private ImageView img_default15;
	private ImageView img_default16;
	private ImageView img_show;
	private TextView btn_baocun;
	/**
	 * The image that save will upload. Each selection replaces it with a new file whose name is
	 * System.currentTimeMillis() plus ".jpg", so earlier files stay on disk. It is null until the
	 * first selection.
	 */
	private File currentfile;
	private Intent cropIntent;
	private Sharedpreferenceutil spUtil;
	private User user;
	/**
	 * Shows the progress dialog just before the upload starts and hides it once the upload ends.
	 */
	private Dialogutil util = new Dialogutil();
	/**
	 * Holds the last decoded default drawable; only the default-head cases write it.
	 */
	private Bitmap bmp;
	/**
	 * Built with the no-argument constructor on the thread that creates the activity, so it is
	 * bound to the main looper. handleMessage therefore runs on the UI thread, where the toasts
	 * and finish() are allowed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 3 comes from onActivityResult after a crop. msg.obj is currentfile's own path,
			// so the cropped file is decoded and then handed back to compressBmpToFile with the
			// same file as target.
			case 3:
				Bitmap bitmap = BitmapFactory.decodeFile((String) msg.obj);
				ImageUtils.compressBmpToFile(bitmap, currentfile);
				break;
			// Code 0 means the server answered status "1" ("upload succeeded"); finish() then
			// leaves the screen.
			case 0:
				Toast.makeText(Activity_uphead.this, "上传成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			// Code 1 ("upload failed") covers both a non-"1" status and any exception in the
			// background task.
			case 1:
				Toast.makeText(Activity_uphead.this, "上传失败", Toast.LENGTH_SHORT).show();
				break;
			// Code 2 ("network connection failed") is sent only when the HTTP status is not 200.
			case 2:
				Toast.makeText(Activity_uphead.this, "网络连接失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;

			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so the analytics library can time how long this
		// screen is shown.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uphead);
		spUtil = new Sharedpreferenceutil(this);
		user = new User();
		// The stored user supplies the uid sent with every upload.
		user = spUtil.getuser();

		// initview must run before setlistener; otherwise every view field is still null and
		// setOnClickListener throws.
		initview();
		setlistener();
	}

	private void setlistener() {
		img_back.setOnClickListener(this);
		img_default1.setOnClickListener(this);
		img_default2.setOnClickListener(this);
		img_default3.setOnClickListener(this);
		img_default4.setOnClickListener(this);
		img_default5.setOnClickListener(this);
		img_default6.setOnClickListener(this);
		img_default7.setOnClickListener(this);
		img_default8.setOnClickListener(this);
		img_default9.setOnClickListener(this);
		img_default10.setOnClickListener(this);
		img_default11.setOnClickListener(this);
		img_default12.setOnClickListener(this);
		img_default13.setOnClickListener(this);
		img_default14.setOnClickListener(this);
		img_default15.setOnClickListener(this);
		img_default16.setOnClickListener(this);
		// Tapping the large preview opens the photo picker, as handled in onClick.
		img_show.setOnClickListener(this);
		btn_baocun.setOnClickListener(this);

	}

	private void initview() {
		img_back = (ImageView) findViewById(R.id.aty_uphead_img_back);
		img_default1 = (ImageView) findViewById(R.id.aty_uphead_img_default1);
		img_default2 = (ImageView) findViewById(R.id.aty_uphead_img_default2);
		img_default3 = (ImageView) findViewById(R.id.aty_uphead_img_default3);
		img_default4 = (ImageView) findViewById(R.id.aty_uphead_img_default4);
		img_default5 = (ImageView) findViewById(R.id.aty_uphead_img_default5);
		img_default6 = (ImageView) findViewById(R.id.aty_uphead_img_default6);
		img_default7 = (ImageView) findViewById(R.id.aty_uphead_img_default7);
		img_default8 = (ImageView) findViewById(R.id.aty_uphead_img_default8);
		img_default9 = (ImageView) findViewById(R.id.aty_uphead_img_default9);
		img_default10 = (ImageView) findViewById(R.id.aty_uphead_img_default10);
		img_default11 = (ImageView) findViewById(R.id.aty_uphead_img_default11);
		img_default12 = (ImageView) findViewById(R.id.aty_uphead_img_default12);
		img_default13 = (ImageView) findViewById(R.id.aty_uphead_img_default13);
		img_default14 = (ImageView) findViewById(R.id.aty_uphead_img_default14);
		img_default15 = (ImageView) findViewById(R.id.aty_uphead_img_default15);
		img_default16 = (ImageView) findViewById(R.id.aty_uphead_img_default16);
		img_show = (ImageView) findViewById(R.id.aty_uphead_img_real);
		btn_baocun = (TextView) findViewById(R.id.aty_uphead_btn_baocun);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aty_uphead_img_back:
			finish();
			break;
		case R.id.aty_uphead_img_real:
			// Request code 1 is the one the first branch of onActivityResult waits for.
			ImageUtils.pickPhoto(this, 1);
			break;
		case R.id.aty_uphead_btn_baocun:

			// Obtained on the UI thread, filled in doInBackground and sent from onPostExecute. It
			// is final so the anonymous task can capture it. A new Message is taken on each tap,
			// so repeated saves do not share one.
			final Message msg = Message.obtain();
			AsyncTask<Void, Void, Void> uptask = new AsyncTask<Void, Void, Void>() {

				protected void onPreExecute() {
					super.onPreExecute();
					// onPreExecute runs on the UI thread, so the dialog is up before the network
					// work begins.
					util.showRoundProcessDialog(Activity_uphead.this);
				}

				@Override
				protected Void doInBackground(Void... params) {

					// 客户端请求
					PostMethod filePost;
					// 产生post请求对象
					filePost = new PostMethod(Contacts.urluphead);
					// Exactly two parts: the image file under the field name "image" and the uid
					// as a string.
					Part[] parts = new Part[2];
					try {
						// currentfile is null until a default head or a cropped photo has been
						// chosen. The part is then sent empty, which the server refuses: code 1.
						parts[0] = new FilePart("image", currentfile);
						parts[1] = new StringPart("uid", user.getUid());
						filePost.setRequestEntity(new MultipartRequestEntity(
								parts, filePost.getParams()));
						HttpClient client = new HttpClient();

						// 设置连接超时
						client.getHttpConnectionManager().getParams()
								.setConnectionTimeout(10000);

						// executeMethod blocks until the response arrives, which is why this work
						// runs in doInBackground and not on the UI thread.
						int iGetResultCode = client.executeMethod(filePost);
						if (iGetResultCode == HttpStatus.SC_OK) {
							// response在这里

							JSONObject resultobj = new JSONObject(
									filePost.getResponseBodyAsString());
							// The body must be a JSON object with a "status" key, or getString
							// throws and the catch below reports code 1. Example: {"status":"1"}
							// gives code 0, while {"status":"0"} gives code 1.
							String resultback = resultobj.getString("status");

							if (resultback.equals("1")) {
								msg.what = 0;

							} else
								msg.what = 1;

						} else {

							// A reply such as HTTP 500 lands here, and the body is never parsed.
							msg.what = 2;

						}
					} catch (Exception e) {
						e.printStackTrace();
						// Exceptions include a connection timeout, so a timeout shows "upload
						// failed" rather than the network message.
						msg.what = 1;

					} finally {
						// 关闭请求
						filePost.releaseConnection();
					}
					return null;
				}

				protected void onPostExecute(Void result) {

					// onPostExecute runs on the UI thread. The dialog is dismissed before the
					// handler shows its toast or finishes the activity.
					util.cancleRoundProcessDialog();
					mHandler.sendMessage(msg);

					super.onPostExecute(result);
				}
			};
			// Each tap on save starts a separate task; nothing stops two uploads from running at
			// once.
			uptask.execute();
			break;
		// All sixteen default cases follow the same steps with a different drawable: show it,
		// decode it, and write it to a new file. Example: tapping the third default at time t sets
		// currentfile to <external storage>/<package>/t.jpg and writes the decoded default_head3
		// there.
		case R.id.aty_uphead_img_default1:
			img_show.setImageResource(R.drawable.default_head1);
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_head1);
			currentfile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + this.getPackageName(),
					System.currentTimeMillis() + ".jpg");
			ImageUtils.compressBmpToFile(bmp, currentfile);
			break;
		case R.id.aty_uphead_img_default2:
			img_show.setImageResource(R.drawable.default_head2);
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_head2);
			currentfile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + this.getPackageName(),
					System.currentTimeMillis() + ".jpg");
			ImageUtils.compressBmpToFile(bmp, currentfile);
			break;
		case R.id.aty_uphead_img_default3:
			img_show.setImageResource(R.drawable.default_head3);
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_head3);
			currentfile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + this.getPackageName(),
					System.currentTimeMillis() + ".jpg");
			ImageUtils.compressBmpToFile(bmp, currentfile);
			break;
		case R.id.aty_uphead_img_default4:
			img_show.setImageResource(R.drawable.default_head4);
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_head4);
			currentfile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + this.getPackageName(),
					System.currentTimeMillis() + ".jpg");
			ImageUtils.compressBmpToFile(bmp, currentfile);
			break;
		case R.id.aty_uphead_img_default5:
			img_show.setImageResource(R.drawable.default_head5);
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_head5);
			currentfile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + this.getPackageName(),
					System.currentTimeMillis() + ".jpg");
			ImageUtils.compressBmpToFile(bmp, currentfile);
			break;
		case R.id.aty_uphead_img_default6:
			img_show.setImageResource(R.drawable.default_head6);
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_head6);
			currentfile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + this.getPackageName(),
					System.currentTimeMillis() + ".jpg");
			ImageUtils.compressBmpToFile(bmp, currentfile);
			break;
		case R.id.aty_uphead_img_default7:
			img_show.setImageResource(R.drawable.default_head7);
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_head7);
			currentfile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + this.getPackageName(),
					System.currentTimeMillis() + ".jpg");
			ImageUtils.compressBmpToFile(bmp, currentfile);
			break;
		case R.id.aty_uphead_img_default8:
			img_show.setImageResource(R.drawable.default_head8);
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_head8);
			currentfile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + this.getPackageName(),
					System.currentTimeMillis() + ".jpg");
			ImageUtils.compressBmpToFile(bmp, currentfile);
			break;
		case R.id.aty_uphead_img_default9:
			img_show.setImageResource(R.drawable.default_head9);
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_head9);
			currentfile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + this.getPackageName(),
					System.currentTimeMillis() + ".jpg");
			ImageUtils.compressBmpToFile(bmp, currentfile);
			break;
		case R.id.aty_uphead_img_default10:
			img_show.setImageResource(R.drawable.default_head10);
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_head10);
			currentfile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + this.getPackageName(),
					System.currentTimeMillis() + ".jpg");
			ImageUtils.compressBmpToFile(bmp, currentfile);
			break;
		case R.id.aty_uphead_img_default11:
			img_show.setImageResource(R.drawable.default_head11);
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_head11);
			currentfile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + this.getPackageName(),
					System.currentTimeMillis() + ".jpg");
			ImageUtils.compressBmpToFile(bmp, currentfile);
			break;
		case R.id.aty_uphead_img_default12:
			img_show.setImageResource(R.drawable.default_head12);
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_head12);
			currentfile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + this.getPackageName(),
					System.currentTimeMillis() + ".jpg");
			ImageUtils.compressBmpToFile(bmp, currentfile);
			break;
		case R.id.aty_uphead_img_default13:
			img_show.setImageResource(R.drawable.default_head13);
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_head13);
			currentfile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + this.getPackageName(),
					System.currentTimeMillis() + ".jpg");
			ImageUtils.compressBmpToFile(bmp, currentfile);
			break;
		case R.id.aty_uphead_img_default14:
			img_show.setImageResource(R.drawable.default_head14);
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_head14);
			currentfile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + this.getPackageName(),
					System.currentTimeMillis() + ".jpg");
			ImageUtils.compressBmpToFile(bmp, currentfile);
			break;
		case R.id.aty_uphead_img_default15:
			img_show.setImageResource(R.drawable.default_head15);
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_head15);
			currentfile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + this.getPackageName(),
					System.currentTimeMillis() + ".jpg");
			ImageUtils.compressBmpToFile(bmp, currentfile);
			break;
		case R.id.aty_uphead_img_default16:
			img_show.setImageResource(R.drawable.default_head16);
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_head16);
			currentfile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + this.getPackageName(),
					System.currentTimeMillis() + ".jpg");
			ImageUtils.compressBmpToFile(bmp, currentfile);
			break;
		default:
			break;
		}
	}

	/**
	 * Handles two returns: request 1 from the photo picker starts a crop, and request 2 from the
	 * cropper loads the result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 选择本地照片返回后,启动裁剪;取消选择则什么都不做
		if (requestCode == 1 && resultCode == RESULT_OK) {

			// Sent as an implicit intent, so any installed app that handles this crop action can
			// answer it.
			cropIntent = new Intent("com.android.camera.action.CROP");
			// 设置为裁剪方式

			cropIntent.putExtra("aspectX", 1);
			cropIntent.putExtra("aspectY", 1);
			// ImageUtils turns the picker's result into a Uri, whose path is wrapped in a File
			// below.
			Uri photopath = ImageUtils.getPhotoPath(this, data);
			// currentfile briefly points at the picked photo, only to build the crop input Uri on
			// the next line.
			currentfile = new File(photopath.getPath());

			cropIntent.setDataAndType(Uri.fromFile(currentfile), "image/*");
			Log.i("wcg", photopath.toString());

			// Replaced with a fresh timestamped file before the crop starts. That way, when
			// request 2 returns, currentfile names the crop output and not the original photo.
			currentfile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + this.getPackageName(),
					System.currentTimeMillis() + ".jpg");
			// The "output" extra tells the cropper where to write its result, which is the file
			// the request 2 branch reads.
			cropIntent.putExtra("output", Uri.fromFile(currentfile));

			startActivityForResult(cropIntent, 2);

		} else if (requestCode == 2) {
			try {
				File filereal = new File(currentfile.getPath());

				// decodeFile returns null when the file cannot be decoded, and
				// setImageBitmap(null) then clears the preview.
				Bitmap bitmap = BitmapFactory.decodeFile(filereal.getPath());

				img_show.setImageBitmap(bitmap);
				// Only a non-empty crop output is sent on as code 3 for recompression; an empty
				// one shows "something went wrong choosing the picture".
				if (filereal.length() > 0) {
					Message msg = Message.obtain();
					msg.what = 3;
					msg.obj = filereal.getPath();
					mHandler.sendMessage(msg);
				} else {
					Toast.makeText(Activity_uphead.this, "图片选择出现异常",
							Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				// Any exception while loading the crop result shows the same message as an empty
				// file.
				Toast.makeText(Activity_uphead.this, "图片选择出现异常",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
