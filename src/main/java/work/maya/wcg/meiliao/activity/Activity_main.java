/*
 * Hosts the five-tab main screen and the app's background chat and call handling. initview fills a
 * ViewPager with five fragments whose order matches the radio-button ids handled in onClick, and
 * the private-chat fragment reports unread state back through a callback that swaps that tab's
 * icon. initdata registers a chat message listener that builds a chat Intent and passes it to
 * mHandler, which notifies unless istalk is set, plays a short sound and marks the tab. Two
 * receivers registered in onCreate and removed in onDestroy toggle istalk and handle incoming
 * calls, both writing the shared chatIntent field. onCreate also shows a first-run payment dialog
 * while a stored flag still holds its default.
 */
package work.maya.wcg.meiliao.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.sdk.main.IAppPayOrderUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import work.maya.wcg.meiliao.adapter.Fragment_main_adapter;
import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.fragments.Fragment_faxian;
import work.maya.wcg.meiliao.fragments.Fragment_guangchang;
import work.maya.wcg.meiliao.fragments.Fragment_sixin;
import work.maya.wcg.meiliao.fragments.Fragment_wo;
import work.maya.wcg.meiliao.fragments.Fragment_zhubo;
import work.maya.wcg.meiliao.utils.Dialogutil;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

/**
 * Implements View.OnClickListener so that one onClick serves all five tab buttons, and every page
 * switch goes through it.
 */
public class Activity_main extends AppCompatActivity implements View.OnClickListener {
    // 滑动的ViewPager
    private ViewPager viewPager;
    //主播
    private Fragment fragmentZhubo;
    //私信
    private Fragment fragmentSixin;
    //发现
    private Fragment fragmentFaxian;
    //广场
    private Fragment fragmentGuangchang;
    //我
    private Fragment fragmentWo;


    /**
     * Tab buttons for pages 0 to 4 in order; btn_tongxunlu selects page 3, and btn_sixin's top
     * drawable doubles as the unread-message marker.
     */
    private RadioButton btn_zhubo;
    private RadioButton btn_sixin;
    private RadioButton btn_faxian;
    private RadioButton btn_tongxunlu;
    private RadioButton btn_wo;
    private RadioGroup rdgup;
    //使用一个ArrayList集合来存放5个fragment
    private ArrayList<Fragment> listfragment;
    //ViewPager适配器
    private Fragment_main_adapter fragmentadapter;
    /**
     * Read once in onCreate before initisfirst runs; the first-run dialog's button reads
     * user.getUid(), so user must be non-null by the time it is clicked.
     */
    private Sharedpreferenceutil sharedPreferenceUtil;
    private User user;
    //返回键要用到的标志
    private Boolean couldfinish = false;
    //接受私聊消息相关的变量声明开始
    private Mainreceiver mainreceiver;
    //为true时不弹出新消息通知
    private Boolean istalk = false;
    /**
     * Shared by the message listener and CallReceiver; each rebuilds it before use, so it holds
     * only the most recent chat or call Intent.
     */
    private Intent chatIntent;
    private BroadcastReceiver Mycallreciver;
    //私聊消息监听,页面销毁时移除
    private EMMessageListener msgListener;
    //加载对话框工具
    private Dialogutil util = new Dialogutil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initview();
        setlistener();
        //注册私聊消息接受者
        mainreceiver = new Mainreceiver();
        IntentFilter filter = new IntentFilter();
        // Mainreceiver flips istalk on every broadcast with this action, so senders have to
        // broadcast once on entering a chat and once on leaving it to keep the flag in step.
        filter.addAction("istalk");
        registerReceiver(mainreceiver, filter);

        initdata();
        //接收来电相关
        Mycallreciver = new CallReceiver();
        //创建filter并进行Action添加，其中`getIncomingCallBroadcastAction`是SDK提供的方法，用于获取来电的BroadcastAction，用于过滤收到的消息
        IntentFilter callFilter = new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction());
        //动态注册广播接收者
        registerReceiver(Mycallreciver, callFilter);
        // Created after the listener and receivers are set up but before initisfirst, whose
        // payment button depends on user.
        sharedPreferenceUtil = new Sharedpreferenceutil(this);
        user = sharedPreferenceUtil.getuser();
        //首次登录时弹出对话框
        initisfirst();
        // clear() is followed by save() of the same user object, so the getuser() read above must
        // stay before this call or the user would not be written back.
        sharedPreferenceUtil.clear();
        sharedPreferenceUtil.save(this, user);

    }

    private void initview() {
        rdgup = (RadioGroup) findViewById(R.id.rdgp);
        btn_zhubo = (RadioButton) findViewById(R.id.radiobtn1);
        btn_sixin = (RadioButton) findViewById(R.id.radiobtn2);
        btn_faxian = (RadioButton) findViewById(R.id.radiobtn3);
        btn_tongxunlu = (RadioButton) findViewById(R.id.radiobtn4);
        btn_wo = (RadioButton) findViewById(R.id.radiobtn5);
        viewPager = (ViewPager) findViewById(R.id.atymain_vp);
        //创建Fragment集合
        listfragment = new ArrayList<Fragment>();
        // Each insertion index equals the page number used in onClick, so reordering fragments
        // here needs the same change there.
        fragmentZhubo = new Fragment_zhubo(this);
        listfragment.add(0, fragmentZhubo);
        //传递回调
        fragmentSixin = new Fragment_sixin(this, new Fragment_sixin.SinxinCallback() {
            //显示小红点
            @Override
            public void pointcallback() {
                // Any failure while swapping the drawable is swallowed, leaving the icon unchanged
                // instead of crashing inside the fragment's callback.
                try {
                    btn_sixin.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_sixin1), null, null);
                }catch (Exception e){

                }
            }
            //隐藏小红点
            @Override
            public void nopointcallback() {
                try {

                    btn_sixin.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_sixin), null, null);
                }catch (Exception e){

                }
            }
        });
        listfragment.add(1, fragmentSixin);
        fragmentFaxian = new Fragment_faxian(this);
        listfragment.add(2, fragmentFaxian);
        fragmentGuangchang = new Fragment_guangchang(this);
        listfragment.add(3, fragmentGuangchang);
        fragmentWo = new Fragment_wo(this);
        listfragment.add(4, fragmentWo);
        //创建ViewPager的适配器
        fragmentadapter = new Fragment_main_adapter(getSupportFragmentManager(), listfragment);
        //设置ViewPager缓存为5
        viewPager.setOffscreenPageLimit(5);
        //将选项卡ViewPager与适配器fragmentadapter绑定
        viewPager.setAdapter(fragmentadapter);
    }



    private void setlistener() {
        //将五个按钮与监听器绑定
        btn_zhubo.setOnClickListener(this);
        btn_sixin.setOnClickListener(this);
        btn_faxian.setOnClickListener(this);
        btn_tongxunlu.setOnClickListener(this);
        btn_wo.setOnClickListener(this);
    }

    private void initdata() {
        msgListener = new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                // Message.obtain takes a pooled Message; what = 1 is the only case mHandler acts
                // on.
                Message msg = Message.obtain();
                msg.what = 1;
                chatIntent = new Intent(Activity_main.this, Activity_chat.class);
                try {
                    // Only the last message of the batch is used: its sender and its
                    // tousernickname, tohead and tousername attributes become extras for
                    // Activity_chat, so a batch from three senders opens a chat with the third.
                    chatIntent.putExtra("userId", messages.get(messages.size() - 1).getFrom());
                    chatIntent.putExtra("chatType", 1);
                    chatIntent.putExtra("tousernickname", messages.get(messages.size() - 1).getStringAttribute("tousernickname"));
                    chatIntent.putExtra("tohead", messages.get(messages.size() - 1).getStringAttribute("tohead"));
                    chatIntent.putExtra("tousername", messages.get(messages.size() - 1).getStringAttribute("tousername"));
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                msg.obj = chatIntent;
                // Hands the work to mHandler so the notification, sound and icon change run on the
                // thread that created the handler.
                mHandler.sendMessage(msg);
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {

            }

            @Override
            public void onMessageReadAckReceived(List<EMMessage> messages) {

            }

            @Override
            public void onMessageDeliveryAckReceived(List<EMMessage> message) {

            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {

            }
        };

        //注册一个消息监听
        EMClient.getInstance().chatManager().addMessageListener(msgListener);

    }
    private MediaPlayer mPlayer = null;
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * may touch views in handleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    //判断当前状态，不在聊天时弹出通知，然后播放提示音
                    if (istalk) {
                    } else {
                        //调用开启通知
                        shownotifation((Intent) msg.obj);

                    }
                    try {
                        //上一条消息的播放器先释放
                        if (mPlayer != null) {
                            mPlayer.release();
                        }
                        mPlayer = new MediaPlayer();
                        //提示音资源
                        AssetFileDescriptor fileDescriptor = getAssets().openFd("on.mp3");
                        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mPlayer.setLooping(false);
                        mPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                                fileDescriptor.getStartOffset(), fileDescriptor
                                .getLength());
                        // MediaPlayer lets the caller close the descriptor once setDataSource
                        // returns, so the asset handle is not held during playback.
                        fileDescriptor.close();
                        //准备播放音乐
                        mPlayer.prepare();
                        //开始播放音乐
                        mPlayer.start();
                    } catch (Exception e) {
                        // Any failure to open, prepare or play is only logged, so the tab marker
                        // below is still set.
                        Log.i("main", e + ":");
                    }
                    btn_sixin.setCompoundDrawablesRelativeWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.main_sixin1), null, null);
                    break;
            }
        }

        ;
    };
    /**
     * Builds one notification whose tap opens the chat Intent built for the latest message.
     */
    private void shownotifation(Intent targetIntent) {
        NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        /**设置通知标题*/
        mBuilder.setContentTitle("\u5a9a\u804a")
                .setContentText("\u4f60\u6536\u5230\u6765\u81ea\u5a9a\u804a\u793e\u533a\u7684\u65b0\u6d88\u606f")//消息内容
                /**点击通知消息执行的一个意图*/
                .setContentIntent(PendingIntent.getActivity(this, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setTicker("\u4f60\u6536\u5230\u6765\u81ea\u5a9a\u804a\u793e\u533a\u7684\u65b0\u6d88\u606f")//第一次提示消息的时候显示在通知栏上
                /**当前通知时间*/
                .setWhen(System.currentTimeMillis())//当前通知的时间
                .setPriority(Notification.PRIORITY_DEFAULT)//设置该通知优先级
                .setAutoCancel(true)//设置这个标志当用户单击面板就可以让通知自动取消
                .setOngoing(false)//不是一个正在进行的通知
                .setDefaults(Notification.DEFAULT_VIBRATE)//使用默认振动效果
                .setSmallIcon(R.mipmap.icon);//设置通知小ICON

        // A fixed id means each new message replaces the earlier notification rather than adding
        // another.
        mNotificationManager.notify(123, mBuilder.build());

    }

    @Override
    public void onClick(View v) {
        // Passing false switches pages without the scroll animation; ids not listed do nothing.
        switch (v.getId()) {
            case R.id.radiobtn1:
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.radiobtn2:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.radiobtn3:
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.radiobtn4:
                viewPager.setCurrentItem(3, false);
                break;
            case R.id.radiobtn5:
                viewPager.setCurrentItem(4, false);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        //退出登录
        EMClient.getInstance().logout(true, new EMCallBack() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {

            }
        });
        // Undoes each registration made in onCreate and initdata, then releases the player if a
        // sound was ever played.
        unregisterReceiver(Mycallreciver);
        unregisterReceiver(mainreceiver);
        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
        if (mPlayer != null) {
            mPlayer.release();
        }
        super.onDestroy();
    }

    //    友盟统计功能也要在四大组件生命周期中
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
    //第一次按返回键时提示，之后按返回键回到桌面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key super.onKeyDown is never called and false is returned, so the default
        // back handling does not finish this activity.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press only shows a toast and sets couldfinish; once it is true, every
            // later back press goes to the home screen.
            if (couldfinish) {
                //回到桌面
                this.setResult(1);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            } else {
                Toast.makeText(this, "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f", Toast.LENGTH_SHORT).show();
                couldfinish = true;
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    /**
     * Toggles istalk rather than setting it from the Intent, so the flag depends entirely on
     * broadcasts arriving in pairs.
     */
    public class Mainreceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (istalk) {
                istalk = false;
            } else {
                istalk = true;
            }
        }
    }
    private Dialog dialog;
    /**
     * getString's default of "0" makes a missing "first" key count as a first run, so the dialog
     * shows until something stores another value.
     */
    private void initisfirst(){
        SharedPreferences pref = getSharedPreferences("Userdetail", MODE_PRIVATE);
        String isfirst = pref.getString("first", "0");
        if(isfirst.equals("0")){
            initdialogfirst();
        }
    }
    private void initdialogfirst() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_first);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);// 居中显示
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Sizes come from the default display, so a 1080x1920 screen gives a dialog 864 wide by
        // 960 high.
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        p.height = (int) (d.getHeight() * 0.5); // 高度设置为屏幕的0.5

        dialogWindow.setAttributes(p);
        // 动态更改Dialog大小
        dialog.onWindowAttributesChanged(p);
        dialogWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.whitebutton));
        // Must follow setContentView, because the commit button is looked up inside the dialog's
        // layout.
        initdialogfirstview();
        dialog.show();
    }

    private void initdialogfirstview() {
        // Clicking first reports the payment to the server, then starts the IAppPay checkout; the
        // two steps do not wait on each other.
        Button btn_commit = (Button) dialog.findViewById(R.id.dialog_first_btn_commit);
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //通知后台有人充钱
                new NetConnection(Contacts.urlpaycord
                        , new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {
                    }
                }, new NetConnection.FailCallback() {
                    @Override
                    public void onFail() {
                    }
                }, "pointpay", "1001", "parmessend0", user.getUid() + "+" + 2, "parmessend1", System.currentTimeMillis() + ""
                        , "type", "\u7231\u8d1d");
                IAppPayOrderUtils orderUtils = new IAppPayOrderUtils();
                //配置订单参数
                orderUtils.setAppid(Contacts.apayappid);
                orderUtils.setWaresid(2);
                //订单号 时间戳
                orderUtils.setCporderid(System.currentTimeMillis()+"");
                orderUtils.setAppuserid(user.getUid());
                orderUtils.setNotifyurl(Contacts.apaybackurl);
                // getTransdata signs the order with Contacts.apayprivatekey; the result callback
                // only logs, so neither success nor failure changes this activity and the dialog
                // stays open.
                IAppPay.startPay(Activity_main.this, orderUtils.getTransdata(Contacts.apayprivatekey), new IPayResultCallback() {
                    @Override
                    public void onPayResult(int resultCode, String signvalue, String resultInfo) {
                        Log.i("aty_main", resultCode + ":" + signvalue + ":" + resultInfo);
                    }
                });
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes 1 and 2 from a child are passed on to this activity's caller and this
        // activity finishes; 3 only shows a short toast, and any other code is ignored.
        if (resultCode == 2) {
            this.setResult(2);
            this.finish();
        }
        if (resultCode == 1) {
            this.setResult(1);
            this.finish();
        }
        if (resultCode == 3) {
            Toast.makeText(this,"\u60a8\u7684\u94bb\u77f3\u4f59\u989d\u4e0d\u8db3",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Receives the chat client's incoming-call broadcast, looks up the caller by username, then
     * opens the voice or video call screen for them.
     */
    private class CallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String from = intent.getStringExtra("from");
            String type = intent.getStringExtra("type");
            // The progress dialog is cancelled in both callbacks; the try blocks stop a failed
            // dismissal from propagating.
            util.showRoundProcessDialog(Activity_main.this);
            new NetConnection(Contacts.urlgetfrom
                , "get", new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {
                        JSONObject json = new JSONObject(result);
                        // Only status "1" opens a call screen; any other status shows the server's
                        // msg text.
                        if(json.getString("status").equals("1")){
                            // "voice" selects Activity_voicecall and any other type, including
                            // null, selects Activity_videocall; calling equals on the literal
                            // avoids a null dereference.
                            chatIntent = new Intent(Activity_main.this, "voice".equals(type) ? Activity_voicecall.class : Activity_videocall.class);
                            chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            chatIntent.putExtra("type", "recall");
                            chatIntent.putExtra("from", from);
                            // The head URL is Contacts.urlroot plus the first entry of res.head,
                            // so res.head must be a non-empty array or getString(0) throws.
                            chatIntent.putExtra("fraomhead", Contacts.urlroot+json.getJSONObject("res").getJSONArray("head").getString(0));
                            chatIntent.putExtra("fromnick", json.getJSONObject("res").getString("nickname"));
                            startActivity(chatIntent);
                        }
                        else {
                            Toast.makeText(Activity_main.this,json.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                        try{
                            util.cancleRoundProcessDialog();
                        }catch (Exception e){

                        }
                    }
                }, new NetConnection.FailCallback() {
                    @Override
                    public void onFail() {
                        Toast.makeText(Activity_main.this,"\u7f51\u7edc\u8fde\u63a5\u5931\u8d25",Toast.LENGTH_SHORT).show();
                        try{
                            util.cancleRoundProcessDialog();
                        }catch (Exception e){

                        }
                    }
                }, "username", from);
        }
    }

}
