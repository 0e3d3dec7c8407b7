/*
 * Registers an account by phone number and then logs the new user straight in. Tapping get-code
 * sends the number to the code endpoint and reads an XML reply. An "ok" reply starts a one-second
 * Timer whose ticks reach mHandler as message 5, which drives a 60-step countdown on the button.
 * Tapping register posts the number, password, code and channel code. A status of 1 sends message
 * 1, which logs in over HTTP and saves a User to shared preferences, then message 2 logs in to the
 * chat service with the returned key, and message 3 opens the main screen. All background results
 * return through mHandler, so widgets change only on its thread.
 */
package work.maya.wcg.meiliao.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import work.maya.wcg.meiliao.R;
import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.Dialogutil;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

/**
 * 描述：注册activity
 */

public class Activity_register extends AppCompatActivity implements View.OnClickListener{
    /**
     * A new task and timer are created for each "ok" code reply; both are cancelled when the
     * countdown reaches zero, and the timer is also cancelled in onDestroy.
     */
    private TimerTask task;
    private Timer timer;
    private EditText et_name,et_psd,et_code;
    private Button btn_register,btn_getcode;
    private Intent intent;
    private String code;
    private Message msg,msg1;
    /**
     * Seconds left in the countdown. Message 5 decrements it and resets it to 60 on reaching zero.
     */
    private int time=60;
    /**
     * Gates the get-code button. It is false from an "ok" reply until the countdown ends, so no
     * second timer can start meanwhile.
     */
    private Boolean canpress=true;
    /**
     * Shows and hides the round progress dialog around each network request.
     */
    private Dialogutil util=new Dialogutil();
    /**
     * Assigned only when the automatic login after registration succeeds.
     */
    private Sharedpreferenceutil sharedPreference;
    /**
     * 处理注册后自动登录及验证码倒计时
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(Activity_register.this,"注册成功,自动登录中",Toast.LENGTH_SHORT).show();
                    //登录
                    EMClient.getInstance().logout(true, new EMCallBack() {
                        @Override
                        public void onSuccess() {}
                        @Override
                        public void onProgress(int progress, String status) {}
                        @Override
                        public void onError(int code, String message) {}
                    });
                    util.showRoundProcessDialog(Activity_register.this);
                    // Logs in over HTTP with the username and password just registered, read again
                    // from the input fields.
                    new NetConnection(Contacts.urllogin, new NetConnection.SuccessCallback() {
                        @Override
                        public void onSuccess(String result) throws JSONException {
                            JSONObject json=new JSONObject(result);
                            // A status of "1" means success. Stored preferences are cleared first,
                            // then the new User is saved.
                            if(json.getString("status").equals("1")){
                                sharedPreference=new Sharedpreferenceutil(Activity_register.this);
                                sharedPreference.clear();
                                User user=new User();
                                user.setUsername(et_name.getText().toString().trim());
                                user.setPassword(et_psd.getText().toString());
                                user.setUid(json.getString("uid"));
                                user.setIsanchor(json.getString("anchor"));
                                // The head field is an array of paths; only the first entry is
                                // kept, prefixed with urlroot.
                                user.setHead(Contacts.urlroot + json.getJSONArray("head").getString(0));
                                sharedPreference.save(Activity_register.this,user);
                                Message msg = Message.obtain();
                                msg.what =2;
                                // The login reply's key becomes the chat password used in message
                                // 2.
                                msg.obj = json.getString("key");
                                mHandler.sendMessage(msg);
                            }else{
                                Toast.makeText(Activity_register.this,"登录失败"+json.getString("msg"),Toast.LENGTH_SHORT).show();
                            }
                            // The dialog is dismissed on both outcomes, and any exception thrown
                            // while dismissing is ignored.
                            try {
                                util.cancleRoundProcessDialog();
                            }catch (Exception e){}

                        }

                    }, new NetConnection.FailCallback() {
                        @Override
                        public void onFail() {
                            Toast.makeText(Activity_register.this,"网络连接失败",Toast.LENGTH_SHORT).show();
                            try {
                                util.cancleRoundProcessDialog();
                            }catch (Exception e){}
                        }
                    },"username",et_name.getText().toString().trim(),"password",et_psd.getText().toString());
                    break;
                case 2:
                    // On success, groups and conversations are loaded before message 3 is posted.
                    // On error, the SDK's message text is forwarded as message 4 to be shown.
                    try {
                        EMClient.getInstance().login(et_name.getText().toString().trim(), msg.obj.toString(), new EMCallBack() {//回调
                            @Override
                            public void onSuccess() {
                                EMClient.getInstance().groupManager().loadAllGroups();
                                EMClient.getInstance().chatManager().loadAllConversations();
                                Message msg=Message.obtain();
                                msg.what=3;
                                mHandler.sendMessage(msg);
                            }
                            @Override
                            public void onProgress(int progress, String status) {}
                            @Override
                            public void onError(int code, String message) {
                                Message msg=Message.obtain();
                                msg.what=4;
                                msg.obj=message;
                                mHandler.sendMessage(msg);
                            }
                        });
                    } catch (Exception e) { e.printStackTrace(); }
                    break;
                case 3:
                    Toast.makeText(Activity_register.this,"登录成功",Toast.LENGTH_SHORT).show();
                    // Started for a result so that onActivityResult can close this screen when the
                    // main screen returns 1.
                    intent=new Intent(Activity_register.this,work.maya.wcg.meiliao.activity.Activity_main.class);
                    startActivityForResult(intent, 0);
                    break;
                case 4:
                    Toast.makeText(Activity_register.this, msg.obj+"", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    // One tick per second. Starting at 60, the button shows 59, 58 and so on;
                    // after 60 ticks it reaches 0, the timer stops, time goes back to 60 and the
                    // button is relabelled for another request.
                    time--;
                    btn_getcode.setText(String.valueOf(time));
                    if(time==0){
                        canpress=true;
                        time=60;
                        task.cancel();
                        timer.cancel();
                        btn_getcode.setText("再次获取");
                    }

                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Views must be found before listeners are attached, because setlistener dereferences both
        // buttons.
        initview();
        setlistener();
    }

    /**
     * 设置监听器
     */
    private void setlistener() {
        btn_register.setOnClickListener(this);
        btn_getcode.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initview() {

        et_name=(EditText)findViewById(R.id.aty_register_et_username);
        et_psd=(EditText)findViewById(R.id.aty_register_et_password);
        btn_register=(Button) findViewById(R.id.aty_register_btn_register);
        btn_getcode=(Button) findViewById(R.id.aty_register_btn_getcode);
        et_code=(EditText)findViewById(R.id.aty_register_et_code);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.aty_register_btn_getcode://获取验证码
                // Taps are ignored while a countdown is running.
                if (canpress==true){
                    if(this.matchPhone(et_name.getText().toString().trim())){
                        util.showRoundProcessDialog(this);
                        // Requests an SMS code for the number with type "0". The reply is parsed
                        // as XML rather than JSON.
                        new NetConnection(Contacts.urlgetcode, new NetConnection.SuccessCallback() {
                            @Override
                            public void onSuccess(String result) throws JSONException {
                                try {
                                    InputStream xmlresultstream = new ByteArrayInputStream(result.getBytes("UTF-8")); //得到一个输入流;
                                    XmlPullParser parser=Xml.newPullParser();
                                    parser.setInput(xmlresultstream, "UTF-8");
                                    int eventType = parser.getEventType();
                                    // Walks the XML events, where only the text of a message
                                    // element matters. "ok" starts the countdown; any other text
                                    // is shown to the user as it is.
                                    while (eventType != XmlPullParser.END_DOCUMENT) {
                                        switch (eventType) {
                                            case XmlPullParser.START_TAG:
                                                String tag = parser.getName();
                                                if("message".equals(tag)){
                                                    String msg=parser.nextText();
                                                    if("ok".equals(msg)){
                                                        canpress=false;
                                                        // Runs on the Timer's own thread, so it only posts
                                                        // message 5 and leaves the button to mHandler.
                                                        task = new TimerTask() {
                                                            @Override
                                                            public void run() {
                                                                Message message = new Message();
                                                                message.what = 5;
                                                                mHandler.sendMessage(message); }
                                                        };
                                                        // A daemon timer: the first tick comes after one
                                                        // second, then one every second.
                                                        timer=new Timer(true);
                                                        timer.schedule(task,1000,1000);
                                                        Toast.makeText(Activity_register.this,"短信发送成功",Toast.LENGTH_SHORT).show();
                                                    }else{
                                                        Toast.makeText(Activity_register.this,msg,Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                                break;
                                            case XmlPullParser.END_TAG:
                                                String endtag = parser.getName();
                                                if("person".equals(endtag)){
                                                    parser =null;
                                                }
                                                break;
                                        }
                                        eventType = parser.next();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Runs after parsing whether it completed or threw, so the dialog
                                // never stays up after a reply.
                                try {
                                    util.cancleRoundProcessDialog();
                                }catch (Exception e){}

                            }
                        }, new NetConnection.FailCallback() {
                            @Override
                            public void onFail() {
                                Toast.makeText(Activity_register.this,"网络连接失败",Toast.LENGTH_SHORT).show();
                                try {
                                    util.cancleRoundProcessDialog();
                                }catch (Exception e){}
                            }
                        },"username",et_name.getText().toString().trim(),"type","0");
                    }else{
                        canpress=true;
                        Toast.makeText(this,"手机号输入不正确",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.aty_register_btn_register://注册
                // Registration needs a valid number and a password of at least six characters
                // after trimming; "abc12", for example, is refused before any request is sent.
                if(this.matchPhone(et_name.getText().toString().trim())){
                    if(et_psd.getText().toString().trim().length()>=6){//验证手机号和密码
                        util.showRoundProcessDialog(this);
                        // Sends the number, password, SMS code and channel code. A status of "1"
                        // posts message 1 to begin the automatic login.
                        new NetConnection(Contacts.urlregister, new NetConnection.SuccessCallback() {
                            @Override
                            public void onSuccess(String result) throws JSONException {
                                JSONObject json=new JSONObject(result);
                                if(json.getString("status").equals("1")){
                                    Toast.makeText(Activity_register.this,"注册成功",Toast.LENGTH_SHORT).show();
                                    Message msg=Message.obtain();
                                    msg.what=1;
                                    mHandler.sendMessage(msg);
                                }else{
                                    Toast.makeText(Activity_register.this,"注册失败"+json.getString("msg"),Toast.LENGTH_SHORT).show();
                                }
                                try {
                                    util.cancleRoundProcessDialog();
                                }catch (Exception e){}
                            }

                        }, new NetConnection.FailCallback() {
                            @Override
                            public void onFail() {
                                Toast.makeText(Activity_register.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                                try {
                                    util.cancleRoundProcessDialog();
                                }catch (Exception e){}
                            }
                        },"username",et_name.getText().toString().trim(),"password",et_psd.getText().toString() ,"vcode",et_code.getText().toString().trim() ,"qudao",getChannelCode(this));
                    }else{
                        Toast.makeText(this,"密码最低6位",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(this,"手机号输入不正确",Toast.LENGTH_SHORT).show();
                    try {
                        util.cancleRoundProcessDialog();
                    }catch (Exception e){}
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //离开界面时停止验证码倒计时
        if(timer!=null){
            timer.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of 1 from the main screen is passed on to this screen's caller, and this screen
        // closes.
        if (resultCode == 1) {
            setResult(1);
            finish();
        }
    }
    /**
     * Reads an application-level manifest meta-data value by key. An absent key returns null, and
     * so does any exception, including the one raised when the app has no meta-data bundle.
     */
    private static String getMetaData(Context context, String metaKey) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object value = appInfo.metaData.get(metaKey);
            if (value != null) {
                return value.toString();
            }
        } catch (Exception e) {
        }
        return null;
    }
    /**
     * Reads the CHANNEL value sent with registration and falls back to "C_000" when it is missing.
     */
    public static String getChannelCode(Context context) {
        String channelCode = getMetaData(context, "CHANNEL");
        if (channelCode == null) {
            channelCode = "C_000";
        }
        return channelCode;
    }
    /**
     * 手机号验证
     *
     * @param  str
     * @return 验证通过返回true
     */
    private boolean matchPhone(String str) {
        // Accepts exactly 11 digits: 13x, 15x, 18x, 145, 147, 170, 173, 176, 177 or 178, followed
        // by 8 digits. For example, "13812345678" passes, while "14612345678" and any 10-digit
        // number fail. Callers trim the input first.
        Pattern p = Pattern.compile("^((1[358][0-9])|(14[57])|(17[03678]))\\d{8}$");
        Matcher m = p.matcher(str);
        return m.matches();
    }
}
