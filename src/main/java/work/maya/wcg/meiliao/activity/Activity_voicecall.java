/*
 * Runs one voice call screen, either dialing out or ringing for an incoming call, as chosen by the
 * "type" extra. onCreate loads the stored user, builds circular avatar options and finds the
 * views; init() then registers the call-state listener, starts a looping ring from a bundled asset
 * and, for an outgoing call, places it. When the user's getIsanchor() is "0", a server check must
 * pass before the call is placed. The listener posts message 4 to the handler on ACCEPTED to
 * switch to the in-call buttons and stop the ring, and on DISCONNECTED it unregisters itself and
 * closes the screen. onDestroy releases the player and removes the listener again, so a screen
 * closed early does not stay registered.
 */
package work.maya.wcg.meiliao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

public class Activity_voicecall extends AppCompatActivity implements View.OnClickListener{

    private ImageView img_gg, img_ok, img_tohead, img_jingyin, img_mianti;
    private TextView tx_toname;
    private DisplayImageOptions options;
    private Sharedpreferenceutil prefUtil;
    private User user;
    private AudioManager audioManager;
    /**
     * Created lazily by init() and released, then set to null, either on ACCEPTED or in onDestroy,
     * whichever comes first; setting it to null lets the other path skip it.
     */
    private MediaPlayer mPlayer = null; //声音播放器
    /**
     * Turns true only after start() has returned; both release blocks run only while it is true,
     * and each resets it to false.
     */
    private Boolean isplay = false;
    private Intent intent;
    /**
     * Built in a field initializer while the activity is constructed, so the handler is bound to
     * the main looper; the call listener posts here instead of changing views itself.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 4 is the only one handled and is sent only on ACCEPTED: it shows mute,
                // speaker and hang up, and hides answer, which gives the in-call layout.
                case 4:
                    img_mianti.setVisibility(View.VISIBLE);
                    img_jingyin.setVisibility(View.VISIBLE);
                    img_gg.setVisibility(View.VISIBLE);
                    img_ok.setVisibility(View.GONE);
                    break;
            }
        }
    };
    //通话状态监听器
    private EMCallStateChangeListener emCallStateChangeListener = new EMCallStateChangeListener() {
        @Override
        public void onCallStateChanged(CallState callState, CallError error) {
            // CONNECTING, CONNECTED and the two network states only log; only ACCEPTED and
            // DISCONNECTED change the screen.
            switch (callState) {
                case CONNECTING: // 正在连接对方
                    Log.i("atyvideo", "正在连接对方");
                    break;
                case CONNECTED: // 双方已经建立连接
                    Log.i("atyvideo", "双方已经建立连接");
                    break;
                case ACCEPTED: // 电话接通成功
                    Log.i("atyvideo", "电话接通成功");
                    // obtain() takes a message from the shared pool instead of allocating a new
                    // one.
                    Message msg = Message.obtain();
                    msg.what = 4;
                    mHandler.sendMessage(msg);
                    // Once the call is answered the ring stops. stop() is only called while it is
                    // still playing, then the player is released and nulled so onDestroy finds
                    // nothing to free.
                    if (isplay) {
                        if (mPlayer != null) {
                            if (mPlayer.isPlaying()) {
                                mPlayer.stop();
                            }
                            mPlayer.release();
                            mPlayer = null;
                        }
                        isplay = false;
                    }
                    break;
                case DISCONNECTED: // 电话断了
                    Log.i("atyvideo", "电话断了");
                    // The listener removes itself before finish(), so later state changes do not
                    // reach a closing screen; onDestroy then removes the same listener a second
                    // time.
                    EMClient.getInstance().callManager().removeCallStateChangeListener(emCallStateChangeListener);
                    finish();
                    break;
                case NETWORK_UNSTABLE: // 网络不稳定
                    Log.i("atyvideo", "网络不稳定");
                    if (error == EMCallStateChangeListener.CallError.ERROR_NO_DATA) {
                        //无通话数据
                    }
                    break;
                case NETWORK_NORMAL: // 网络恢复正常
                    Log.i("atyvideo", "网络恢复正常");
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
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
        setContentView(R.layout.activity_voicecall);

        prefUtil = new Sharedpreferenceutil(this);
        // Read before init() because both call branches use the user's getIsanchor() and uid.
        user = prefUtil.getuser();

        // Avatars are cached in memory and on disk and drawn cropped to a circle.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
        //初始化音频管理器
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Views must be found first because init() sets their visibility and setlistener()
        // attaches the clicks.
        initview();
        init();
        setlistener();
    }

    private void initview() {
        img_gg = (ImageView) findViewById(R.id.aty_voicecall_img_gg);          //挂断按钮
        img_ok = (ImageView) findViewById(R.id.aty_voicecall_img_ok);          //接听按钮
        tx_toname = (TextView) findViewById(R.id.aty_voicecall_tx_toname);     //对方姓名
        img_tohead = (ImageView) findViewById(R.id.aty_voicecall_img_tohead);  //对方头像
        img_jingyin = (ImageView) findViewById(R.id.aty_voicecall_img_jingyin);//静音
        img_mianti = (ImageView) findViewById(R.id.aty_voicecall_img_mianti);  //免提

    }

    /**
     * The "type" extra picks the path: "call" dials out, "recall" rings for an incoming call. Any
     * other value leaves only the listener registered, with no ring and no call.
     */
    private void init() {
        //添加电话状态监听
        EMClient.getInstance().callManager().addCallStateChangeListener(emCallStateChangeListener);

        //获取intent
        intent = getIntent();

        //如果是主动拨出
        if (intent.getStringExtra("type").equals("call")) {
            // While an outgoing call is pending, hang up is the only visible button.
            img_mianti.setVisibility(View.GONE);
            img_jingyin.setVisibility(View.GONE);
            img_gg.setVisibility(View.VISIBLE);
            img_ok.setVisibility(View.GONE);
            // For "0" a request goes to urlprechat with the caller's uid and the "toid" extra. The
            // name, avatar, ring and dial happen only when it returns status "1"; any other status
            // only shows the server's msg.
            if (user.getIsanchor().equals("0")) {
                //如果是用户拨出，先验证是否可以拨出
                new NetConnection(Contacts.urlprechat, new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {
                        JSONObject json = new JSONObject(result);
                        if (json.getString("status").equals("1")) {
                            img_ok.setVisibility(View.GONE);
                            //显示个人信息
                            tx_toname.setText(intent.getStringExtra("toname"));
                            ImageLoader.getInstance().displayImage(intent.getStringExtra("tohead"), img_tohead, options);
                            //播放拨打声音
                            if (mPlayer == null) {
                                mPlayer = new MediaPlayer();
                            }
                            try {
                                // The asset is opened as a descriptor into the package file, so
                                // the start offset and length are passed on to pick out just this
                                // file's bytes.
                                AssetFileDescriptor fileDescriptor = getAssets().openFd("callcome.mp3");
                                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                // Looping keeps the ring going until ACCEPTED or onDestroy stops
                                // it.
                                mPlayer.setLooping(true);
                                mPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                                        fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                                // The player keeps its own reference once setDataSource has
                                // returned, so the descriptor can be closed before prepare().
                                fileDescriptor.close();
                                mPlayer.prepare();
                                mPlayer.start();
                                isplay = true;
                            } catch (Exception e) {
                            }
                            //拨打电话
                            try {
                                // A dial error is logged and shown, and the screen closes, which
                                // stops the ring.
                                EMClient.getInstance().callManager().makeVoiceCall(intent.getStringExtra("username"));
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(Activity_voicecall.this, "拨打失败", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } else {
                            // The pre-check was refused: only the server's message is shown, with
                            // no ring or dial.
                            Toast.makeText(Activity_voicecall.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new NetConnection.FailCallback() {
                    @Override
                    public void onFail() {
                        Toast.makeText(Activity_voicecall.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                }, "uid", user.getUid(), "anchoruid", intent.getStringExtra("toid"));
            } else {
                //显示个人信息
                tx_toname.setText(intent.getStringExtra("toname"));
                // When getIsanchor() is not "0", the name, avatar, ring and dial happen at once,
                // without the server check.
                ImageLoader.getInstance().displayImage(intent.getStringExtra("tohead"), img_tohead, options);
                //播放拨打声音
                if (mPlayer == null) {
                    mPlayer = new MediaPlayer();
                }
                // Any failure while loading or starting the ring is swallowed and leaves isplay
                // false; dialing still goes ahead.
                try {
                    AssetFileDescriptor fileDescriptor = getAssets().openFd("callcome.mp3");
                    mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mPlayer.setLooping(true);
                    mPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                            fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                    fileDescriptor.close();
                    mPlayer.prepare();
                    mPlayer.start();
                    isplay = true;
                } catch (Exception e) {
                }
                //开始拨打电话
                try {
                    // The call targets the "username" extra, while the pre-check sends the "toid"
                    // extra.
                    EMClient.getInstance().callManager().makeVoiceCall(intent.getStringExtra("username"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Activity_voicecall.this, "拨打失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
        //如果是接入
        else if (intent.getStringExtra("type").equals("recall")) {
            // An incoming call shows both answer and hang up and only rings; no call is placed
            // from this screen.
            img_mianti.setVisibility(View.GONE);
            img_jingyin.setVisibility(View.GONE);
            img_gg.setVisibility(View.VISIBLE);
            img_ok.setVisibility(View.VISIBLE);
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
            }
            try {
                AssetFileDescriptor fileDescriptor = getAssets().openFd("callcome.mp3");
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setLooping(true);
                mPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                        fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                fileDescriptor.close();
                mPlayer.prepare();
                mPlayer.start();
                isplay = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void setlistener() {
        // Only answer and hang up have a case in onClick; taps on the other two fall to the
        // default case.
        img_ok.setOnClickListener(this);
        img_gg.setOnClickListener(this);
        img_jingyin.setOnClickListener(this);
        img_mianti.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aty_voicecall_img_gg:
                try {
                    // The screen does not close here; it closes when the resulting DISCONNECTED
                    // state reaches the listener.
                    EMClient.getInstance().callManager().endCall();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.aty_voicecall_img_ok:
                try {
                    // Answering leads to ACCEPTED, which switches the buttons and stops the ring.
                    EMClient.getInstance().callManager().answerCall();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the ring if ACCEPTED never came; once ACCEPTED has released it, isplay is false
        // and this is skipped.
        if (isplay) {
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    mPlayer.stop();
                }
                mPlayer.release();
                mPlayer = null;
            }
            isplay = false;
        }
        // Closed before DISCONNECTED came: the listener is removed here so the shared call
        // manager no longer holds this screen.
        EMClient.getInstance().callManager().removeCallStateChangeListener(emCallStateChangeListener);
    }
}
