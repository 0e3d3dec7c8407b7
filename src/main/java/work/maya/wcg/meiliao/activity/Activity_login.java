/*
 * Logs the user in with three steps chained through mHandler. The button posts username and
 * password to Contacts.urllogin. On status "1" it replaces the stored user with the returned uid,
 * anchor flag and head URL, and sends the returned "key" as message 1. Message 1 logs in to
 * EMClient with the trimmed username and that key. EMClient success posts message 2, which opens
 * Activity_main for a result, and EMClient errors post message 0. A result code of 1 from
 * Activity_main is passed up and closes this screen. The screen is locked to portrait and also
 * links to Activity_zhaohuimima.
 */
package work.maya.wcg.meiliao.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.Dialogutil;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

/**登录界面*/
public class Activity_login extends AppCompatActivity implements View.OnClickListener {
    private Button btn_login;
    private EditText et_name,et_psd;
    private TextView tx_zhaohuimima;
    private Intent intent;
    private Sharedpreferenceutil sharedpreferenceutil;
    private Dialogutil util=new Dialogutil();
    /*统计部分**/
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
    /*统计部分**/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initview();
        setlistener();
        // Locks the screen to portrait after the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void initview() {
        et_name=(EditText)findViewById(R.id.aty_login_et_username);
        et_psd=(EditText)findViewById(R.id.aty_login_et_password);
        btn_login=(Button)findViewById(R.id.aty_login_btn_login);
        tx_zhaohuimima=(TextView)findViewById(R.id.aty_login_tx_zhaohuimima);
    }

    private void setlistener() {
        btn_login.setOnClickListener(this);
        tx_zhaohuimima.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.aty_login_tx_zhaohuimima:
                intent=new Intent(this,Activity_zhaohuimima.class);
                startActivity(intent);
                break;
            case R.id.aty_login_btn_login:
                // An existing EMClient session is logged out first; the logout is asynchronous
                // with empty callbacks, and the HTTP login starts right after without waiting for
                // it.
                if(EMClient.getInstance().isLoggedInBefore())
                {
                    //已经登录需要先登出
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
                }
                try{
                    // The button text changes to "logging in"; every success and fail path sets it
                    // back to "登录".
                    btn_login.setText("登录中,请稍后");
                    Log.i("aty_login", "0");
                    util.showRoundProcessDialog(this);
                    Log.i("aty_login", "1");
                    // The trimmed username and the untrimmed password are sent as the final
                    // name/value pairs.
                    new NetConnection(Contacts.urllogin, new NetConnection.SuccessCallback() {
                        @Override
                        public void onSuccess(String result) throws JSONException {
                            JSONObject json=new JSONObject(result);
                            Log.i("aty_login", "2.1");
                            if(json.getString("status").equals("1")){
                                Log.i("aty_login","3");
                                btn_login.setText("登录");
                                // The "Userdetail" preferences are cleared and committed before
                                // the new User is saved, so the clear finishes before the save.
                                SharedPreferences mSharedPreferences = getSharedPreferences("Userdetail", MODE_PRIVATE);
                                SharedPreferences.Editor editor = mSharedPreferences.edit();
                                editor.clear();
                                editor.commit();
                                sharedpreferenceutil=new Sharedpreferenceutil(Activity_login.this);
                                User user=new User();
                                user.setUsername(et_name.getText().toString().trim());
                                user.setPassword(et_psd.getText().toString());
                                user.setUid(json.getString("uid"));
                                user.setIsanchor(json.getString("anchor"));
                                // The head URL is Contacts.urlroot followed by the first element
                                // of the "head" array.
                                user.setHead(Contacts.urlroot+json.getJSONArray("head").getString(0));
                                sharedpreferenceutil.save(Activity_login.this,user);
                                Message msg=Message.obtain();
                                msg.what=1;
                                // The server's "key" is carried to message 1, where it is used as
                                // the EMClient password.
                                msg.obj=json.getString("key");
                                Log.i("aty_login","4");
                                mHandler.sendMessage(msg);
                            }else {
                                btn_login.setText("登录");
                                // A non-"1" status keeps the user here and shows the server's msg
                                // after the failure text.
                                Toast.makeText(Activity_login.this,"登录失败"+json.getString("msg"),Toast.LENGTH_SHORT).show();
                            }
                            // Reached in both branches so the progress dialog never stays open
                            // after a response; dismissal errors are ignored.
                            try{util.cancleRoundProcessDialog();}catch (Exception e){}
                        }
                    }, new NetConnection.FailCallback() {
                        @Override
                        public void onFail() {
                            Log.i("aty_login", "2.0");
                            btn_login.setText("登录");
                            Toast.makeText(Activity_login.this,"网络连接失败",Toast.LENGTH_SHORT).show();
                            try{util.cancleRoundProcessDialog();}catch (Exception e){}
                        }
                    },"username",et_name.getText().toString().trim(),"password",et_psd.getText().toString());
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;

        }
    }
    /**
     * Message codes: 0 is an EMClient login error with its text in obj, 1 is a successful server
     * login with the key in obj, and 2 is a successful EMClient login.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    Toast.makeText(Activity_login.this,"登录失败"+msg.obj,Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Log.i("aty_login","5");
                    try{
                    Log.i("aty_login","6");
                    // The username is read again from the edit text here, trimmed as it was for
                    // the server request.
                    EMClient.getInstance().login(et_name.getText().toString().trim(),msg.obj.toString(),new EMCallBack() {//回调

                        @Override
                        public void onSuccess() {
                            // Groups and conversations are loaded before success is signalled, so
                            // they are ready when Activity_main opens.
                            EMClient.getInstance().groupManager().loadAllGroups();
                            EMClient.getInstance().chatManager().loadAllConversations();
                            Log.i("aty_login","7.1");
                            // The toast and the activity start are done by posting to mHandler
                            // rather than inside the EMClient callback.
                            Message msg=Message.obtain();
                            msg.what=2;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onProgress(int progress, String status) {

                        }

                        @Override
                        public void onError(int code, String message) {
                            // The code and message are logged, and the message is shown after the
                            // failure text by case 0.
                            Log.i("aty_login","7.2"+code+message);
                            Message msg=Message.obtain();
                            msg.what=0;
                            msg.obj=message;
                            mHandler.sendMessage(msg);
                        }
                    });}catch (Exception e){
                        e.printStackTrace();
                    };
                    break;
                case 2:
                    Toast.makeText(Activity_login.this, "登录成功", Toast.LENGTH_SHORT).show();
                    intent=new Intent(Activity_login.this,Activity_main.class);
                    // Started with request code 0; only the result code is checked in
                    // onActivityResult.
                    startActivityForResult(intent,0);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from Activity_main is passed on to this screen's caller and this screen
        // closes; any other code leaves the login form showing.
        if(resultCode==1){
            this.setResult(1);
            finish();
        }
    }
}
