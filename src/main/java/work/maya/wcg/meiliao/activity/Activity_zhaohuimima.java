/*
 * Runs a screen where a user sets a new password using an SMS code. The user first asks for a code
 * for a phone number, then sends the phone number, new password and code together. A code request
 * must pass the canpress gate and matchPhone before it goes out through NetConnection. Its XML
 * answer is scanned for a message element, and "ok" starts a java.util.Timer whose task posts a
 * what=1 message each second to mHandler, which counts down on btn_getcode and re-enables requests
 * at zero. The submit request does not depend on the countdown; it reads a JSON status and keeps a
 * Dialogutil progress dialog up until either callback runs.
 */
package work.maya.wcg.meiliao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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
import work.maya.wcg.meiliao.utils.Dialogutil;
import work.maya.wcg.meiliao.utils.NetConnection;

public class Activity_zhaohuimima extends AppCompatActivity implements View.OnClickListener {
    private EditText et_name,et_psd,et_code;
    private Button btn_commit,btn_getcode;
    /**
     * Seconds left in the countdown shown on btn_getcode; it goes back to 60 at zero so the next
     * countdown starts full.
     */
    private int time=60;
    /**
     * Blocks repeat code requests. It is set back to true by an invalid phone number, a refusal,
     * a failed request, an answer that cannot be read, and the end of the countdown.
     */
    private Boolean canpress=true;
    /**
     * Made fresh for each accepted code request and cancelled together with task when the
     * countdown ends or the screen is destroyed.
     */
    private Timer timer;
    private Dialogutil util=new Dialogutil();
    private TimerTask task;
    private Intent intent;
    /**
     * Created while the activity is built, so it is bound to the main thread's looper and
     * handleMessage runs there; this is how the timer thread gets button text changed on the UI
     * thread.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    // Each tick lowers time before it is shown: the first tick after an "ok" shows
                    // 59, and the sixtieth reaches 0, which the block below replaces with the
                    // retry label.
                    time--;
                    btn_getcode.setText(String.valueOf(time));
                    if(time==0){
                        canpress=true;
                        time=60;
                        // Both are cancelled, since a cancelled Timer cannot schedule again; the
                        // next successful request builds a new timer and task.
                        task.cancel();
                        timer.cancel();
                        btn_getcode.setText("再次获取");
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhaohuimima);
        initview();
        setlistener();
    }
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
    protected void onDestroy() {
        super.onDestroy();
        // A running countdown must not keep ticking into the closed screen.
        if(timer!=null){
            timer.cancel();
        }
    }

    private void initview(){
        et_name=(EditText)findViewById(R.id.aty_zhaohuimima_et_username);
        et_psd=(EditText)findViewById(R.id.aty_zhaohuimima_et_password);
        btn_commit=(Button)findViewById(R.id.aty_zhaohuimima_btn_commit);
        btn_getcode=(Button)findViewById(R.id.aty_zhaohuimima_btn_getcode);
        et_code=(EditText)findViewById(R.id.aty_zhaohuimima_et_code);
    }
    private void setlistener(){
        btn_commit.setOnClickListener(this);
        btn_getcode.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.aty_zhaohuimima_btn_getcode:
                if(canpress){
                    // Cleared before the phone check so a second tap cannot start a second
                    // request. The invalid-phone branch, a refusal, a failed request and an unreadable
                    // answer set it back.
                    canpress=false;
                    // The phone is trimmed before validation, and the same trimmed text is what
                    // gets sent.
                    if(matchPhone(et_name.getText().toString().trim())){
                        new NetConnection(Contacts.urlgetcode, new NetConnection.SuccessCallback() {
                            @Override
                            public void onSuccess(String result) throws JSONException {
                                try {
                                    // The answer string is turned back into UTF-8 bytes so the
                                    // pull parser can read it as a stream with a stated encoding.
                                    InputStream xmlresultstream = new ByteArrayInputStream(result.getBytes("UTF-8"));
                                    XmlPullParser parser= Xml.newPullParser();
                                    parser.setInput(xmlresultstream,"UTF-8");
                                    int eventtype=parser.getEventType();
                                    // Every parser event is visited until the end of the document;
                                    // only start tags named "message" are acted on, so other
                                    // elements are skipped.
                                    while (eventtype != XmlPullParser.END_DOCUMENT) {
                                        switch (eventtype){
                                            case XmlPullParser.START_TAG:
                                                String tag=parser.getName();
                                                String msg;
                                                if("message".equals(tag)){
                                                     // nextText reads the text inside the message
                                                     // element; the exact text "ok" means the code was
                                                     // sent, and any other text is shown to the user as
                                                     // the reason.
                                                     msg=parser.nextText();
                                                    if("ok".equals(msg)){
                                                        canpress=false;
                                                        task=new TimerTask() {
                                                            @Override
                                                            public void run() {
                                                                Message message=new Message();
                                                                message.what=1;
                                                                mHandler.sendMessage(message);
                                                            }
                                                        };
                                                        // Timer(true) runs on a daemon thread;
                                                        // schedule(task,1000,1000) fires the first tick
                                                        // after one second and then one every second.
                                                        timer=new Timer(true);
                                                        timer.schedule(task,1000,1000);
                                                        Toast.makeText(Activity_zhaohuimima.this,"短信发送成功",Toast.LENGTH_SHORT).show();
                                                    }else{
                                                        Toast.makeText(Activity_zhaohuimima.this,msg,Toast.LENGTH_SHORT).show();
                                                        canpress=true;

                                                    }
                                                }

                                                break;
                                        }
                                        eventtype = parser.next();
                                    }
                                }catch (Exception e){
                                    // Any parse or encoding error ends up here and re-enables
                                    // requests, so a broken answer does not leave the button
                                    // locked.
                                    e.printStackTrace();
                                    canpress=true;
                                }
                            }
                        }, new NetConnection.FailCallback() {
                            @Override
                            public void onFail() {
                                Toast.makeText(Activity_zhaohuimima.this,"网络连接失败",Toast.LENGTH_SHORT).show();
                                canpress=true;
                            }
                        },"username",et_name.getText().toString().trim(),"type","1");
                    }else{
                        Toast.makeText(this,"手机号输入不正确",Toast.LENGTH_SHORT).show();
                        canpress=true;
                    }

                }
                break;
            case R.id.aty_zhaohuimima_btn_commit:
                // The dialog stays up until one of the two callbacks below closes it.
                util.showRoundProcessDialog(this);
                new NetConnection(Contacts.urlxiugaimima, new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {
                        // getString throws JSONException if "status" or, on failure, "msg" is
                        // missing from the answer.
                        JSONObject json=new JSONObject(result);
                        if(json.getString("status").equals("1")){
                            Toast.makeText(Activity_zhaohuimima.this,"修改成功",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(Activity_zhaohuimima.this,"修改失败"+json.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                        try{
                            // Any exception from closing the dialog is swallowed, so a dialog that
                            // is already gone cannot break the callback.
                            util.cancleRoundProcessDialog();
                        }catch(Exception e){

                        }
                    }
                }, new NetConnection.FailCallback() {
                    @Override
                    public void onFail() {
                        Toast.makeText(Activity_zhaohuimima.this,"网络连接失败",Toast.LENGTH_SHORT).show();
                        try{
                            util.cancleRoundProcessDialog();
                        }catch(Exception e){

                        }
                    }
                },"username",et_name.getText().toString().trim(),"password",et_psd.getText().toString(),"vcode",et_code.getText().toString().trim(),"type","1");
                break;
        }
    }
    /**
     * Accepts exactly 11 digits starting with 13x, 15x, 18x, 145, 147, 170, 173, 176, 177 or 178. For
     * example "14512345678" passes, "14612345678" fails, and the empty string fails.
     */
    private boolean matchPhone(String phone) {
        // The three alternatives fix the first three digits and \d{8} adds eight more, making 11;
        // matches() requires the whole string to fit, so "1381234567" (10 digits) or a trailing
        // space fails.
        String phoneRegex = "^((1[358][0-9])|(14[57])|(17[03678]))\\d{8}$";
        Pattern pattern = Pattern.compile(phoneRegex);
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }
}
