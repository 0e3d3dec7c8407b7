/*
 * Loads the signed-in user's anchor profile from the server, shows it, opens a separate editor for
 * each field, and records, uploads and plays a voice signature. onCreate reads the stored user,
 * binds the views and wires the listeners, then initdata fetches the profile; selistener ends in
 * play(), so the voice row starts in playback mode. The voice row switches between play() and
 * record(), and each one replaces tx_record's touch listener. currentfile is shared by recording,
 * download and playback. Upload results reach the UI through mHandler, and every return from an
 * editor reloads the profile.
 */
package work.maya.wcg.meiliao.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.Dialogutil;
import work.maya.wcg.meiliao.utils.Fileutils;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

/**
 * Screen where the user edits their own profile: name, city, QQ, voice and video price, tags, photos and a
 * voice signature. The voice signature can be played back or re-recorded and uploaded.
 */
public class Activity_controll extends AppCompatActivity implements View.OnClickListener {
    private ImageView img_back;
    private TextView tx_name, tx_chengshi, tx_qq, tx_voiceprice, img_play;
    private ImageView img_biaoqian, img_shenghuozhao, img_chenghsi, img_name, img_qq, img_yuyin, img_shipin;
    private Intent intent;
    private Bundle bundle;
    /**
     * Full image URLs built by initdata and handed to the photo editor; each successful load
     * replaces the list.
     */
    private ArrayList<String> listpath = new ArrayList<>();
    /**
     * The clip that tapping plays. A press in record mode sets it to a new recording, and the
     * background download in initdata can set it to the server's copy.
     */
    private File currentfile;
    private MediaPlayer mPlayer = null;
    private MediaRecorder mRecorder = null;
    private User user;
    private Sharedpreferenceutil sharedPreferenceUtil;
    private Dialogutil util = new Dialogutil();
    private TextView tx_xieyi, tx_record, tx_biaoqian;
    /**
     * Full URL of the first server voice clip, or null when the profile has none; set only on a
     * successful load.
     */
    private String voicepath;
    /**
     * Prices kept as the raw strings the server sent, passed unchanged to the price editors.
     */
    private String shipinjiage, yuyinjiage;
    /**
     * Passed to the tag editor; it stays null until the first successful load.
     */
    private String tag_id;

    /**
     * Built during construction on the main thread, so the no-argument Handler uses that thread's
     * looper and its toasts are shown on the UI thread. Only the upload task posts here: 0 means
     * the server accepted, 1 means it refused with its "msg" text in obj, and 2 means a non-200
     * HTTP status. An exception during upload posts nothing.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 上传声音成功
                    Toast.makeText(Activity_controll.this, "语音签名更新成功", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 1:
                    Toast.makeText(
                            Activity_controll.this,
                            "语音签名更新失败" + msg.obj,
                            Toast.LENGTH_SHORT).show();

                    break;
                case 2:
                    Toast.makeText(
                            Activity_controll.this,
                            "网络连接失败", Toast.LENGTH_SHORT).show();

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the user must be read before initdata, which sends its uid. The views
        // must be found before selistener attaches listeners to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controll);
        sharedPreferenceUtil = new Sharedpreferenceutil(this);
        user = sharedPreferenceUtil.getuser();
        initview();

        selistener();
        initdata();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Analytics session tracking; every onResume here is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initview() {
        img_back = (ImageView) findViewById(R.id.aty_controll_img_back);
        tx_name = (TextView) findViewById(R.id.aty_zhuboguanli_tx_xingming);
        tx_chengshi = (TextView) findViewById(R.id.aty_zhuboguanli_tx_suozaichengshi);
        tx_qq = (TextView) findViewById(R.id.aty_zhuboguanli_tx_qq);
        tx_voiceprice = (TextView) findViewById(R.id.aty_zhuboguanli_tx_yuyinjiage);
        // img_play is cast to TextView to match its field type, even though the other arrows are
        // ImageViews.
        img_play = (TextView) findViewById(R.id.aty_zhuboguanli_img_play);

        img_biaoqian = (ImageView) findViewById(R.id.aty_zhuboguanli_img_biaoqianarrow);
        img_shenghuozhao = (ImageView) findViewById(R.id.aty_zhuboguanli_img_shenghuozhaoarrow);
        img_chenghsi = (ImageView) findViewById(R.id.aty_zhuboguanli_img_suozaichengshiarrow);
        img_name = (ImageView) findViewById(R.id.aty_zhuboguanli_img_zhenshixingmingarrow);
        img_qq = (ImageView) findViewById(R.id.aty_zhuboguanli_img_QQarrow);
        img_yuyin = (ImageView) findViewById(R.id.aty_zhuboguanli_img_yuyinjiagearrow);
        img_shipin = (ImageView) findViewById(R.id.aty_zhuboguanli_img_shipinjiagearrow);
        tx_record = (TextView) findViewById(R.id.aty_zhuboguanli_tx_record);
        tx_biaoqian = (TextView) findViewById(R.id.aty_zhuboguanli_tx_biaoqian);
        tx_xieyi = (TextView) findViewById(R.id.aty_controll_tx_xieyi);

    }

    /**
     * 点击播放，点击图标切换到录音
     *
     */
    private void play() {
        // Playback mode: the icon is shown and the text invites a tap.
        img_play.setVisibility(View.VISIBLE);
        tx_record.setText("点击播放");
        // Any touch on the icon, not just a completed tap, switches to record mode. Returning true
        // consumes the event, so the OnClickListener that selistener also puts on img_play never
        // fires.
        img_play.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 切换到录音
                img_play.setVisibility(View.GONE);
                record();
                return true;
            }
        });
        // Returning true consumes the touch. Only the lift of a tap plays. Any playback still
        // running is stopped before a new MediaPlayer is created, so two clips never play together.
        tx_record.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return true;
                if (mPlayer != null)
                    if (mPlayer.isPlaying()) {
                        mPlayer.stop();
                    }
                img_play.setVisibility(View.VISIBLE);

                // 播放
                mPlayer = new MediaPlayer();
                try {
                    // currentfile is the latest recording, else the downloaded voice from
                    // initdata. Before either exists it is null, and the failure is only logged.
                    mPlayer.setDataSource(currentfile.getAbsolutePath());
                    mPlayer.prepare();
                    mPlayer.start();
                } catch (Exception e) {
                    Log.e("aty_zhuborenzheng", "播放失败");
                }

                return true;
            }
        });
    }

    /**
     * 长按开始录音
     *
     */
    private void record() {
        // Record mode: tx_record's listener is replaced, so holding the text records and lifting
        // it stops, uploads and goes back to playback mode.
        tx_record.setText("长按录音");
        tx_record.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // 按下开始录音
                            currentfile = new File(Environment
                                    .getExternalStorageDirectory()
                                    .getAbsolutePath()
                                    + "/" + getPackageName(), System.currentTimeMillis() + ".mp3");

                            mRecorder = new MediaRecorder();
                            // MediaRecorder needs this order: audio source, then output format,
                            // then output file and encoder, all before prepare().
                            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                            mRecorder.setOutputFile(currentfile.getPath());
                            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                            // A failed prepare() is only logged. start() on an unprepared recorder
                            // then throws, and the outer catch shows the "操作失败" toast.
                            try {
                                mRecorder.prepare();
                            } catch (IOException e) {
                                Log.e("zhuborenzheng", "prepare() failed");
                            }

                            mRecorder.start();
                            break;
                        case MotionEvent.ACTION_UP:
                            // 抬起停止录音
                            mRecorder.stop();
                            mRecorder.release();
                            mRecorder = null;
                            // 上传语音文件
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    PostMethod filePost = new PostMethod(
                                            Contacts.urlzhuboguanli);
                                    // Three parts: the audio file under "voice[0]", the field
                                    // being updated ("name" = "voice"), and the user's uid.
                                    Part[] parts = new Part[3];
                                    try {
                                        parts[0] = new FilePart("voice[0]",
                                                currentfile);
                                        parts[1] = new StringPart("name",
                                                "voice");
                                        parts[2] = new StringPart("uid",
                                                user.getUid());

                                        filePost.setRequestEntity(new MultipartRequestEntity(
                                                parts, filePost.getParams()));
                                        HttpClient client = new HttpClient();
                                        // Only the connection timeout of 10 seconds is set here;
                                        // nothing in this code sets a read timeout.
                                        client.getHttpConnectionManager()
                                                .getParams()
                                                .setConnectionTimeout(10000);
                                        int status = client
                                                .executeMethod(filePost);
                                        Log.i("aty_zhuboguanli",
                                                filePost.getResponseBodyAsString());

                                        // An HTTP 200 is read as JSON, and its "status" of "1"
                                        // decides between message 0 and message 1. Any other HTTP
                                        // status gives message 2.
                                        if (status == 200) {
                                            JSONObject object = new JSONObject(
                                                    filePost.getResponseBodyAsString());
                                            if (object.getString("status")
                                                    .equals("1")) {
                                                // 语音签名更新成功
                                                Message message = Message
                                                        .obtain();
                                                message.what = 0;
                                                mHandler.sendMessage(message);

                                            } else {

                                                Message message = Message
                                                        .obtain();
                                                message.what = 1;
                                                message.obj = object
                                                        .getString("msg");
                                                mHandler.sendMessage(message);
                                            }

                                        } else {
                                            Message message = Message.obtain();
                                            message.what = 2;
                                            mHandler.sendMessage(message);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }

                            }.execute();
                            // play() runs right after the upload starts, without waiting for it.
                            // The next tap plays the file just recorded even while the upload is
                            // still in progress.
                            img_play.setVisibility(View.GONE);
                            play();
                            break;
                    }
                } catch (Exception e) {
                    Toast.makeText(Activity_controll.this, "操作失败", Toast.LENGTH_SHORT)
                            .show();

                }
                return true;
            }
        });

    }

    /**
     * Every editor arrow, the back button and the agreement link share onClick. The final play()
     * puts the voice row in playback mode before any data has loaded.
     */
    private void selistener() {
        img_back.setOnClickListener(this);

        img_play.setOnClickListener(this);
        img_biaoqian.setOnClickListener(this);
        img_shenghuozhao.setOnClickListener(this);
        img_chenghsi.setOnClickListener(this);
        img_name.setOnClickListener(this);
        img_qq.setOnClickListener(this);
        img_yuyin.setOnClickListener(this);
        img_shipin.setOnClickListener(this);
        tx_xieyi.setOnClickListener(this);
        play();
    }

    /**
     * 获取数据信息
     */
    private void initdata() {

        // The progress dialog opened here is closed on both the success path and the failure path
        // below.
        util.showRoundProcessDialog(this);
        // 请求成功的回调和失败的回调在后面,下面接收返回的数据和超时错误处理
        new NetConnection(Contacts.urlzhuboguanli, "get",
                new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {
                        JSONObject object = new JSONObject(result);
                        // A "status" of "1" means the request succeeded and an "anchor" object
                        // follows; any other value shows the server's "msg".
                        if (object.getString("status").equals("1")) {

                            // 请求成功
                            JSONObject jsonzhubo = object
                                    .getJSONObject("anchor");
                            tx_name.setText(jsonzhubo.getString("realname"));
                            tx_chengshi.setText(jsonzhubo.getString("address"));
                            tx_qq.setText(jsonzhubo.getString("qq"));
                            yuyinjiage = jsonzhubo.getString("voiceprice");
                            // The price is shown with a per-minute diamond suffix, so a voiceprice
                            // of "20" shows as "20钻石/分钟", while the bare "20" is kept for the
                            // editor.
                            tx_voiceprice.setText(jsonzhubo
                                    .getString("voiceprice") + "钻石/分钟");

                            shipinjiage = jsonzhubo.getString("videoprice");

                            tx_biaoqian.setText(jsonzhubo.getString("tag"));

                            // The first entry of the "voice" array is used. An empty array
                            // leaves voicepath null and nothing is downloaded.
                            voicepath = jsonzhubo.getJSONArray("voice").length() == 0 ? null
                                    : Contacts.urlroot + jsonzhubo.getJSONArray("voice")
                                    .getString(0);
                            // The file in use before the download starts, so the task can tell
                            // whether a recording replaced it in the meantime.
                            final File before = currentfile;

                            new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected Void doInBackground(Void... params) {
                                    // The download assigns currentfile from a background thread,
                                    // so playback before it finishes uses the previous value. A
                                    // recording made meanwhile is kept.
                                    File down = voicepath == null ? null : Fileutils
                                            .downfile(voicepath);
                                    if (down != null && currentfile == before)
                                        currentfile = down;
                                    return null;
                                }
                            }.execute();

                            // Each path in the server's "img" array is turned into a full URL by
                            // prefixing Contacts.urlroot, for example "a.jpg" becomes urlroot +
                            // "a.jpg".
                            listpath = new ArrayList<String>();
                            for (int i = 0; i < jsonzhubo.getJSONArray("img")
                                    .length(); i++) {
                                listpath.add(Contacts.urlroot
                                        + jsonzhubo.getJSONArray("img")
                                        .getString(i));
                            }

                            tag_id = jsonzhubo.getString("tag_id");
                        } else {
                            Toast.makeText(
                                    Activity_controll.this,
                                    "数据请求失败" + object.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Reached only if the parsing above did not throw. Errors while dismissing
                        // the dialog are ignored, for example when the activity is already going
                        // away.
                        try {
                            util.cancleRoundProcessDialog();
                        } catch (Exception e) {

                        }
                    }
                }, new NetConnection.FailCallback() {
            @Override
            public void onFail() {
                Toast.makeText(Activity_controll.this, "网络连接失败",
                        Toast.LENGTH_SHORT).show();
                try {
                    util.cancleRoundProcessDialog();
                } catch (Exception e) {

                }
            }
        }, "uid", user.getUid());
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.aty_controll_img_back:

                finish();
                break;

            case R.id.aty_zhuboguanli_img_biaoqianarrow:

                // The tag editor gets tag_id, which is still null if the profile has not loaded
                // yet.
                intent = new Intent(Activity_controll.this,
                        Activity_biaoqian.class);
                intent.putExtra("type", "1");
                bundle = new Bundle();
                bundle.putString("tag_id", tag_id);
                intent.putExtras(bundle);

                startActivityForResult(intent, 1);
                break;

            case R.id.aty_zhuboguanli_img_shenghuozhaoarrow:

                intent = new Intent(Activity_controll.this,
                        Activity_shenghuozhao.class);
                intent.putExtra("type", "1");
                bundle = new Bundle();
                // The list is added as a Serializable, which ArrayList implements.
                bundle.putSerializable("imgs", listpath);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
                break;
            case R.id.aty_zhuboguanli_img_suozaichengshiarrow:
                intent = new Intent(Activity_controll.this,
                        Activity_suozaichengshi.class);
                // The city, name and QQ editors start from what is currently on screen, not from
                // the stored server values.
                intent.putExtra("chengshi", tx_chengshi.getText().toString());
                intent.putExtra("type", "1");
                startActivityForResult(intent, 2);
                break;
            case R.id.aty_zhuboguanli_img_zhenshixingmingarrow:

                intent = new Intent(Activity_controll.this,
                        Activity_zhenshixingming.class);
                intent.putExtra("name", tx_name.getText().toString());
                intent.putExtra("type", "1");
                startActivityForResult(intent, 3);
                break;

            case R.id.aty_zhuboguanli_img_QQarrow:
                intent = new Intent(Activity_controll.this, Activity_qq.class);
                intent.putExtra("type", "1");
                intent.putExtra("qq", tx_qq.getText().toString());
                startActivityForResult(intent, 4);
                break;

            case R.id.aty_zhuboguanli_img_yuyinjiagearrow:
                intent = new Intent(Activity_controll.this,
                        Activity_yuyinjiage.class);
                intent.putExtra("type", "1");
                // The price editors get the raw price strings from the last load, or null before
                // the first one.
                intent.putExtra("yuyinjiage", yuyinjiage);
                startActivityForResult(intent, 5);
                break;
            case R.id.aty_zhuboguanli_img_shipinjiagearrow:
                intent = new Intent(Activity_controll.this, Activity_shipinjiage.class);
                intent.putExtra("type", "1");
                intent.putExtra("shipinjiage", shipinjiage);
                startActivityForResult(intent, 6);
                break;
            // Fetches the list of pages and opens the href of the entry at index 1 of "res" in the
            // in-app web page, under the agreement title.
            case R.id.aty_controll_tx_xieyi:

                // 请求网络数据获取界面
                new NetConnection(Contacts.urlgethtml, new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("status").equals("1")) {

                            intent = new Intent(Activity_controll.this,
                                    H5_Activity.class);
                            intent.putExtra("url",
                                    jsonObject.getJSONArray("res")
                                            .getJSONObject(1).getString("href"));
                            intent.putExtra("title", "主播管理协议");
                            startActivity(intent);

                        } else {
                            Toast.makeText(Activity_controll.this,
                                    jsonObject.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new NetConnection.FailCallback() {
                    @Override
                    public void onFail() {
                        Toast.makeText(Activity_controll.this, "网络连接失败",
                                Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            default:
                break;

        }

    }

    /**
     * Every return reloads the whole profile from the server, whatever the request code, the
     * result code or the returned data, and a cancelled editor is no exception.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 页面返回重新请求数据。
        initdata();
    }

    /**
     * Does nothing beyond the framework's own teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
