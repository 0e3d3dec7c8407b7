/*
 * Runs one video call screen, either for an outgoing call (intent extra type "call") or an
 * incoming one ("recall"), and loops a ring tone until the call is answered or ended. onCreate
 * wakes and unlocks the screen, builds the views, then has initdata register a call state listener
 * with the EMClient call manager; for outgoing calls, initdata also checks with the server before
 * dialing. The listener and the Timer tasks run off the main thread, so they post numbered
 * messages to mHandler, which changes the views, the chronometer and the MediaPlayer on the main
 * thread. While an outgoing call is connected, the server is polled every 60 seconds, and a
 * refusal schedules a hang-up 60 seconds later. onDestroy ends the call, stops the timer and
 * restores the lock screen and audio settings.
 */
package work.maya.wcg.meiliao.activity;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.media.EMLocalSurfaceView;
import com.hyphenate.media.EMOppositeSurfaceView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

public class Activity_videocall extends AppCompatActivity implements View.OnClickListener {
    /**
     * One field serves both the looped ring tone and, later, a new instance for the end tone.
     * After release the field still holds the released instance, so every later stop or release of
     * it runs inside a try block that swallows exceptions.
     */
    private MediaPlayer mPlayer = null;
    private Boolean sounded = true;
    /**
     * Set true whenever a tone starts. onDestroy releases the player only when this is true.
     */
    private Boolean isplay = false;
    /**
     * Kept in a field so that case 5 and onDestroy can unregister the same instance they
     * registered.
     */
    private EMCallStateChangeListener Emcallstatechangelistener;
    private AudioManager audioManager;
    private KeyguardManager.KeyguardLock keyguardLock;
    /**
     * Holds the starting intent. Outgoing calls read the extras type, username, toname, tohead and
     * toid; incoming calls read from, fromnick and fraomhead.
     */
    private Intent callIntent;
    private LinearLayout ll_videocall;
    private Chronometer timershow;
    private ImageView img_gg;
    private ImageView img_ok;
    private ImageView img_tohead;
    private ImageView img_mianti;
    private ImageView img_jingyin;
    private DisplayImageOptions options;
    private TextView tx_toname;
    private Sharedpreferenceutil preferenceUtil;
    private User user;
    private EMLocalSurfaceView localSurfaceView;
    private EMOppositeSurfaceView oppositeSurfaceView;
    /**
     * Created only on ACCEPTED for an outgoing call, so it stays null for incoming or unanswered
     * calls, which is why onDestroy checks it.
     */
    private Timer timer;
    private TimerTask timeoutTask;
    private TimerTask pollTask;
    /**
     * True from ACCEPTED until the first DISCONNECTED that uploads the call time, so the time is
     * uploaded once per answered call.
     */
    private Boolean isconnected = false;
    /**
     * Never reset once set. It picks which end message is written after the end tone finishes.
     */
    private Boolean hasconnected = false;
    /**
     * A Handler built without a looper binds to the thread that constructs the activity, which is
     * the main thread, so handleMessage can touch views. Codes 2, 3, 4 and 5 come from the poll
     * result, the timeout task, ACCEPTED and DISCONNECTED respectively.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2://余额不足，停止计费请求，60秒后挂断
                    // A cancelled Timer cannot schedule new tasks, so a fresh Timer is made for
                    // the timeout. Cancelling the old timer also ends the 60-second polling, which
                    // means no further billing requests are sent.
                    timer.cancel();
                    timer = new Timer();
                    pollTask.cancel();
                    timeoutTask = new TimerTask() {
                        public void run() {
                            Message msg = Message.obtain();
                            msg.what = 3;
                            mHandler.sendMessage(msg);
                        }
                    };
                    // For example, a refusal at minute 3 of the call posts code 3 at minute 4,
                    // unless the call ends first.
                    timer.schedule(timeoutTask, 60000);
                    break;
                case 3://挂断

                    Toast.makeText(Activity_videocall.this, "钻石不够", Toast.LENGTH_SHORT).show();
                    timeoutTask.cancel();
                    // Result code 3 marks this ending for the activity that started the screen.
                    // finish leads to onDestroy, which calls endCall.
                    setResult(3);
                    finish();

                    break;
                case 4://通话开始
                    // Once the call is answered, the ring tone stops and the chronometer restarts
                    // from zero, so it measures talk time only.
                    timershow.stop();

                    try {
                        if (mPlayer != null) {
                            if (mPlayer.isPlaying()) {
                                mPlayer.stop();
                            }
                            mPlayer.release();
                        }
                    } catch (Exception e) {

                    }


                    // Shows the speaker and hang-up buttons and hides the accept button, because
                    // the call is now in progress.
                    img_mianti.setVisibility(View.VISIBLE);
                    img_gg.setVisibility(View.VISIBLE);
                    img_ok.setVisibility(View.GONE);

                    timershow.setBase(SystemClock.elapsedRealtime());
                    // This runs right after setBase, so the difference is about 0 ms, hour is 0
                    // and the format becomes "00:%s". The chronometer fills %s with MM:SS, so a
                    // call of 5 min 3 s shows "00:05:03". That text is what gets sent and uploaded
                    // as the call length.
                    int hour = (int) ((SystemClock.elapsedRealtime() - timershow.getBase()) / 1000 / 60);
                    timershow.setFormat("0" + String.valueOf(hour) + ":%s");
                    timershow.setFormat("0" + String.valueOf(hour) + ":%s");
                    timershow.start();

                    break;
                case 5://通话结束

                    // Freezes the chronometer first, so the duration text read later in the
                    // completion listener stays fixed.
                    timershow.stop();

                    try {
                        if (mPlayer != null) {
                            if (mPlayer.isPlaying()) {
                                mPlayer.stop();
                            }
                            mPlayer.release();
                        }
                    } catch (Exception e) {

                    }

                    // The earlier player was released above, so the end tone needs a new instance.
                    // It plays once, with looping off.
                    mPlayer = new MediaPlayer();
                    try {
                        AssetFileDescriptor afd = getAssets().openFd("callend.mp3");
                        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mPlayer.setLooping(false);
                        mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        mPlayer.prepare();
                        // The history message and finish wait for the end tone to finish playing,
                        // so the screen stays open while the tone plays.
                        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Only an answered outgoing call sends a real message with the
                                // duration to the callee. An unanswered outgoing call inserts a
                                // local-only message into the conversation with username, and an
                                // unanswered incoming call inserts one into the conversation with
                                // from. An answered incoming call writes nothing.
                                if (hasconnected) {
                                    if (callIntent.getStringExtra("type").equals("call")) {
                                        EMMessage showend = EMMessage.createTxtSendMessage("通话时长" + timershow.getText().toString(), callIntent.getStringExtra("username"));
                                        sendMessageendshow(showend);
                                    }
                                } else {
                                    if (callIntent.getStringExtra("type").equals("call")) {
                                        EMMessage showend = EMMessage.createTxtSendMessage("对方未接听", callIntent.getStringExtra("username"));
                                        // Passing true to getConversation creates the conversation
                                        // if it is missing, so insertMessage has a target even for
                                        // a first contact.
                                        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(callIntent.getStringExtra("username"), EMConversation.EMConversationType.Chat, true);
                                        Log.i("aty_videocall", showend.toString() + "a.getusername:" + callIntent.getStringExtra("username"));
                                        conversation.insertMessage(showend);

                                    } else {
                                        EMMessage showend = EMMessage.createTxtSendMessage("已拒绝", callIntent.getStringExtra("from"));
                                        Log.i("aty_videocall", showend.toString());
                                        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(callIntent.getStringExtra("from"), EMConversation.EMConversationType.Chat, true);
                                        conversation.insertMessage(showend);
                                    }
                                }
                                finish();
                            }
                        });
                        mPlayer.start();
                        isplay = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Unregistered after DISCONNECTED, so no later state change reaches the
                    // handler.
                    EMClient.getInstance().callManager().removeCallStateChangeListener(Emcallstatechangelistener);

                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the window switch the screen on and draw over the lock screen, so an
        // incoming call can show on a locked device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_videocall);
        //点亮屏幕
        KeyguardManager keyguardManager =(KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        // The keyguard is disabled here and re-enabled in onDestroy, and both calls use this same
        // lock object.
        keyguardLock = keyguardManager.newKeyguardLock("");
        //禁用显示键盘的锁定
        keyguardLock.disableKeyguard();
        preferenceUtil = new Sharedpreferenceutil(this);
        user = preferenceUtil.getuser();
        // Avatars are cached in memory and on disk and drawn as circles.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).build();
        audioManager = (AudioManager) getSystemService(this.AUDIO_SERVICE);
        // Views must be found before initdata sets their text and visibility, and before
        // setlistener attaches click handlers.
        initview();
        initdata();
        setlistener();
    }

    private void setlistener() {
        img_ok.setOnClickListener(this);
        img_gg.setOnClickListener(this);
        img_mianti.setOnClickListener(this);
    }

    private void initview() {
        img_gg = (ImageView) findViewById(R.id.aty_videocall_img_gg);
        img_ok = (ImageView) findViewById(R.id.aty_videocall_img_ok);
        ll_videocall = (LinearLayout) findViewById(R.id.aty_videocall_ll_recall);
        tx_toname = (TextView) findViewById(R.id.aty_videocall_tx_toname);
        img_tohead = (ImageView) findViewById(R.id.aty_videocall_img_tohead);
        img_mianti = (ImageView) findViewById(R.id.aty_videocall_img_mianti);
        timershow = (Chronometer) findViewById(R.id.aty_videocall_Chronometer_timer);
    }

    private void initdata() {

        Emcallstatechangelistener = new EMCallStateChangeListener() {
            @Override
            public void onCallStateChanged(CallState callState, CallError error) {
                switch (callState) {

                    case CONNECTING:
                        break;
                    case CONNECTED:
                        break;
                    case ACCEPTED: // 电话接通成功
                        // hasconnected records that the call was answered at all. isconnected
                        // gates the single time upload on DISCONNECTED.
                        hasconnected = true;
                        isconnected = true;
                        Message msg = Message.obtain();
                        msg.what = 4;
                        mHandler.sendMessage(msg);

                        // Only the caller is billed. With delay 0 and period 60000, the first poll
                        // runs as soon as the call is answered and then every 60 s, for example at
                        // 0, 60 and 120 s.
                        if (callIntent.getStringExtra("type").equals("call")) {
                            timer = new Timer();
                            pollTask = new TimerTask() {
                                public void run() {
                                    new NetConnection(Contacts.urlchat, new NetConnection.SuccessCallback() {
                                        @Override
                                        public void onSuccess(String result) throws JSONException {
                                            JSONObject json = new JSONObject(result);
                                            // A status of "1" lets the call continue. Any other
                                            // status posts code 2, which starts the 60-second
                                            // hang-up countdown.
                                            if (json.getString("status").equals("1")) {


                                            } else {
                                                Message msg = Message.obtain();
                                                msg.what = 2;
                                                mHandler.sendMessage(msg);
                                            }
                                        }
                                    }, new NetConnection.FailCallback() {
                                        @Override
                                        public void onFail() {
                                            Toast.makeText(Activity_videocall.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                                        }
                                    },
                                            "uid", user.getUid(),
                                            "anchoruid", callIntent.getStringExtra("toid")
                                    );

                                }
                            };
                            timer.schedule(pollTask, 0, 60000);
                        }

                        break;
                    case DISCONNECTED: // 通话已中断

                        // The end tone and history message are started through the handler,
                        // whatever the outcome of the upload below.
                        Message msg1 = Message.obtain();
                        msg1.what = 5;
                        mHandler.sendMessage(msg1);


                        // Uploads the chronometer text, for example "00:05:03", only for an
                        // outgoing call that was answered. Clearing isconnected first keeps a
                        // repeated DISCONNECTED from uploading twice.
                        if (callIntent.getStringExtra("type").equals("call")&&isconnected) {
                            isconnected = false;
                            new NetConnection(Contacts.urluptime, new NetConnection.SuccessCallback() {
                                @Override
                                public void onSuccess(String result) throws JSONException {

                                }
                            }, new NetConnection.FailCallback() {
                                @Override
                                public void onFail() {

                                }
                            },
                                    "uid", user.getUid(),
                                    "touid", callIntent.getStringExtra("toid"),
                                    "time", timershow.getText().toString());
                        }


                        break;
                    case NETWORK_UNSTABLE:
                        // The SDK reports states on its own thread, where no Toast can be made.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Activity_videocall.this, "网络不稳定", Toast.LENGTH_SHORT).show();
                            }
                        });
                        if (error == CallError.ERROR_NO_DATA) {
                        } else {
                        }
                        break;
                    case NETWORK_NORMAL:
                        break;
                }
            }
        };
        // The listener is registered before any dialing or answering, so the first state change
        // cannot be missed.
        EMClient.getInstance().callManager().addCallStateChangeListener(Emcallstatechangelistener);


        callIntent = getIntent();
        // The intent must carry the type extra. Without it, getStringExtra returns null and equals
        // throws.
        if (callIntent.getStringExtra("type").equals("call")) {
            tx_toname.setText(callIntent.getStringExtra("toname"));
            ImageLoader.getInstance().displayImage(callIntent.getStringExtra("tohead"), img_tohead, options);
            // The speaker button stays hidden until the call is answered, and the accept button is
            // hidden because the caller cannot answer.
            img_mianti.setVisibility(View.GONE);
            img_gg.setVisibility(View.VISIBLE);
            img_ok.setVisibility(View.GONE);


            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
            }
            try {
                AssetFileDescriptor afd = getAssets().openFd("callcome.mp3");
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Loops until ACCEPTED, a hang-up or onDestroy stops it.
                mPlayer.setLooping(true);
                mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                mPlayer.prepare();
                mPlayer.start();
                isplay = true;
            } catch (Exception e) {
            }

            // The server is asked with uid and anchoruid before dialing. Only status "1" places
            // the call; any other status shows the server's msg text and no call is made.
            new NetConnection(Contacts.urlprechat, new NetConnection.SuccessCallback() {
                @Override
                public void onSuccess(String result) throws JSONException {
                    JSONObject json = new JSONObject(result);
                    if (json.getString("status").equals("1")) {
                        img_ok.setVisibility(View.GONE);
                        tx_toname.setText(callIntent.getStringExtra("toname"));
                        ImageLoader.getInstance().displayImage(callIntent.getStringExtra("tohead"), img_tohead, options);
                        try {
                            // If makeVideoCall throws, the screen shows a toast and closes.
                            // onDestroy then runs its own cleanup.
                            EMClient.getInstance().callManager().makeVideoCall(callIntent.getStringExtra("username"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(Activity_videocall.this, "拨打失败", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        Toast.makeText(Activity_videocall.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                    }


                }

            }, new NetConnection.FailCallback() {
                @Override
                public void onFail() {
                    Toast.makeText(Activity_videocall.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                }
            }, "uid", user.getUid(),
                    "anchoruid", callIntent.getStringExtra("toid"));


        } else if (callIntent.getStringExtra("type").equals("recall")) {
            // For an incoming call, the name and avatar come from the caller's extras, and the
            // accept button is shown alongside the hang-up button.
            tx_toname.setText(callIntent.getStringExtra("fromnick"));
            ImageLoader.getInstance().displayImage(callIntent.getStringExtra("fraomhead"), img_tohead, options);
            img_mianti.setVisibility(View.GONE);
            img_gg.setVisibility(View.VISIBLE);
            img_ok.setVisibility(View.VISIBLE);

            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
            }
            try {
                AssetFileDescriptor afd = getAssets().openFd("callcome.mp3");
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setLooping(true);
                mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                mPlayer.prepare();
                mPlayer.start();
                isplay = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {


        super.onDestroy();
        // Release happens only if a tone was started. Exceptions from an already released player
        // are swallowed.
        if (isplay) {
            try {
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        mPlayer.stop();
                    }
                    mPlayer.release();
                }
            } catch (Exception e) {

            }
            isplay = false;
        }
        try {
            // Every way of leaving the screen hangs up. When no call is active the exception is
            // logged, and the listener is removed, as no DISCONNECTED will come to remove it.
            EMClient.getInstance().callManager().endCall();
        } catch (Exception e) {
            e.printStackTrace();
            EMClient.getInstance().callManager().removeCallStateChangeListener(Emcallstatechangelistener);
        }
        try {
            // The timer exists only after an outgoing call was answered, so it is null in the
            // other cases.
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The lock screen, call audio mode and speaker the screen changed are given back.
        keyguardLock.reenableKeyguard();
        // Resets the MODE_IN_CALL mode and the speakerphone setting that the speaker button may
        // have changed.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hang-up stops the tone and ends the call. An active call then reports DISCONNECTED
            // to the listener; finish leads to onDestroy, which calls endCall again inside its own
            // try block.
            case R.id.aty_videocall_img_gg:
                try {
                    if (mPlayer != null) {
                        if (mPlayer.isPlaying()) {
                            mPlayer.stop();
                        }
                        mPlayer.release();
                    }
                } catch (Exception e) {

                }
                try {
                    EMClient.getInstance().callManager().endCall();
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
                finish();

                break;
            // Accept stops the ring tone and answers the call. The SDK then reports ACCEPTED, and
            // code 4 switches the buttons and starts the chronometer.
            case R.id.aty_videocall_img_ok:
                try {
                    if (mPlayer != null) {
                        if (mPlayer.isPlaying()) {
                            mPlayer.stop();
                        }
                        mPlayer.release();
                    }
                } catch (Exception e) {

                }
                try {

                    EMClient.getInstance().callManager().answerCall();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            // Each tap puts audio into call mode, then toggles the speakerphone.
            case R.id.aty_videocall_img_mianti:
                //切换到通话模式
                audioManager.setMode(AudioManager.MODE_IN_CALL);

                // The volume is read again on every tap, after the mode change above and before the
                // speaker change below.
                final int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

                //判断扬声器是否在使用
                if (!audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(true); //使用扬声器播放
                    // Turning the speaker on raises the call stream to its maximum volume. Turning
                    // it off writes back the volume that was read on that same tap.
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);
                    img_mianti.setImageResource(R.drawable.videocall_img_mianti1);

                } else if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false); //关闭扬声器
                    audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currVolume, 0);
                    img_mianti.setImageResource(R.drawable.videocall_img_mianti0);

                }
                break;
        }
    }


    @Override
    //Activity页面
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause, so the analytics agent sees when the screen is active.
        MobclickAgent.onResume(this);
    }

    @Override
    //Activity页面
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * A null message is ignored. The callee's username, nickname and head URL from the intent are
     * set as attributes, then read back with empty-string defaults to fill an EaseUser. The head
     * URL is set on the user loaded from preferences, and then the message is sent.
     */
    protected void sendMessageendshow(EMMessage message) {
        if (message != null) {

            message.setAttribute("em_force_notification", true);
            message.setAttribute("tousername", callIntent.getStringExtra("username"));
            message.setAttribute("nickname", callIntent.getStringExtra("toname"));
            message.setAttribute("headurl", callIntent.getStringExtra("tohead"));
            String usernameshow = message.getStringAttribute("tousername", "");
            String nicknameshow = message.getStringAttribute("nickname", "");
            String headshow = message.getStringAttribute("headurl", "");
            EaseUser easeUser = new EaseUser(usernameshow);
            easeUser.setAvatar(headshow);
            easeUser.setNick(nicknameshow);


            // The user is loaded again from preferences, and tohead is set on that fresh copy.
            preferenceUtil = new Sharedpreferenceutil(this);
            user = preferenceUtil.getuser();
            user.setTohead(headshow);


            EMClient.getInstance().chatManager().sendMessage(message);

        }
    }
}
