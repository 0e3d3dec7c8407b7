/*
 * Startup screen that checks the server for a newer app version and, when none is found, logs in
 * automatically with the stored credentials. onCreate reads the installed versionName into
 * appVersion before initdata sends the version request, because the success callback compares the
 * two segment by segment. A newer server version opens an update dialog whose button views the
 * download href. Otherwise, if a password is stored, the app-server login returns a key that goes
 * through mHandler: message 1 logs into EMClient with it, and message 2 opens Activity_main.
 * Result code 1 from any child screen closes this one as well.
 */
package work.maya.wcg.meiliao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.iapppay.sdk.main.IAppPay;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.Dialogutil;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

public class Activity_start extends AppCompatActivity implements View.OnClickListener {
    private Button btn_register;//注册按钮
    private Button btn_login;//登录按钮
    private Intent intent;
    /**
     * Shows the round progress dialog while a request runs; both version callbacks cancel it.
     */
    private Dialogutil util = new Dialogutil();
    private User user;
    private Sharedpreferenceutil sharedPrefs;
    /**
     * Installed versionName, for example "1.2.3", which initdata's callback splits on dots and
     * compares with the server version.
     */
    private String appVersion;
    private Dialog dialog;
    /**
     * Download link taken from the version response's "href"; it is set before initdialog so the
     * update button has it to open.
     */
    private String updatapath;

    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        initview();
        setlistener();
        //获取版本号
        appVersion = new String();

        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            appVersion = info.versionName; // 版本名
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after appVersion is filled, because the version callback reads it.
        initdata();
        initpay();
    }

    private void initpay() {
        try {
            //获取包管理器
            PackageManager pm = getPackageManager();
            //获取应用信息
            ApplicationInfo info = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Initialises the payment SDK once, at startup, with mode 1 and the app id from
            // Contacts.
            IAppPay.init(this, 1, Contacts.apayappid);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void initdata() {
        sharedPrefs = new Sharedpreferenceutil(this);
        // Stored user; its username and password feed the auto-login below, and its username also
        // feeds the chat login in mHandler.
        this.user = sharedPrefs.getuser();
        //查询是否需要更新
        util.showRoundProcessDialog(this);
        NetConnection connection1 = new NetConnection(Contacts.urlgetversion, new NetConnection.SuccessCallback() {

            @Override
            public void onSuccess(String result) throws JSONException {
                JSONObject json = new JSONObject(result);
                if (json.getString("status").equals("1")) {
                    String serverversion = json.getJSONObject("version").getString("version");
                    // The backslash makes split treat the dot literally rather than as the regex
                    // wildcard.
                    String[] sv = serverversion.split("\\."), av = appVersion.split("\\.");
                    // Compares major, then minor when major is equal, then patch when both are
                    // equal; e.g. server "1.3.0" against installed "1.2.5" fails the first test (1
                    // > 1), passes the second (3 > 2), and shows the update dialog.
                    if (versionpart(sv, 0) > versionpart(av, 0)) {
                        Log.i("aty_start", "version1");

                        updatapath = json.getJSONObject("version").getString("href");
                        initdialog();
                        //跳转网页下载
                    } else if (versionpart(sv, 0) == versionpart(av, 0) && versionpart(sv, 1) > versionpart(av, 1)) {
                        Log.i("aty_start", "version2");

                        updatapath = json.getJSONObject("version").getString("href");
                        initdialog();
                        //跳转网页下载
                    } else if (versionpart(sv, 0) == versionpart(av, 0) && versionpart(sv, 1) == versionpart(av, 1) && versionpart(sv, 2) > versionpart(av, 2)) {
                        Log.i("aty_start", "version3");

                        updatapath = json.getJSONObject("version").getString("href");

                        initdialog();
                        //跳转网页下载
                    } else {
                        //版本不更新
                        //判断本地是否有数据
                        if (!TextUtils.isEmpty(user.getPassword())) {
                            // Posts the stored username and password; on status "1" the returned
                            // key is handed to mHandler instead of being used here.
                            NetConnection connection = new NetConnection(Contacts.urllogin, new NetConnection.SuccessCallback() {

                                @Override
                                public void onSuccess(String result) throws JSONException {
                                    JSONObject json = new JSONObject(result);
                                    if (json.getString("status").equals("1")) {
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        // The key becomes the chat-login password in mHandler case
                                        // 1.
                                        msg.obj = json.getString("key");
                                        mHandler.sendMessage(msg);
                                        //调用内部登录程序
                                    } else {
                                        Toast.makeText(Activity_start.this, "登录失败" + json.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new NetConnection.FailCallback() {

                                @Override
                                public void onFail() {
                                    btn_login.setText("登录");
                                    Toast.makeText(Activity_start.this, "网络连接失败", Toast.LENGTH_SHORT).show();


                                }
                            }, "username", user.getUsername(), "password", user.getPassword());
                        }


                    }


                }
                // Cancels the progress dialog for every status and before the nested login
                // answers, so the dialog does not cover the auto-login; any exception from
                // cancelling is ignored.
                try {
                    util.cancleRoundProcessDialog();

                } catch (Exception e) {

                }


            }
        }, new NetConnection.FailCallback() {

            @Override
            public void onFail() {

                Toast.makeText(Activity_start.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                try {
                    util.cancleRoundProcessDialog();

                } catch (Exception e) {

                }


            }
        });


    }

    //版本号按"."分段取第i段的数值,没有这一段时为0
    private int versionpart(String[] version, int i) {
        // A missing segment counts as 0, so "1.2" compares like "1.2.0": with ["1","2"], i = 2
        // gives 0; trim lets " 3" parse as 3.
        return i < version.length ? Integer.parseInt(version[i].trim()) : 0;
    }

    private void initview() {
        btn_login = (Button) findViewById(R.id.aty_start_login);
        btn_register = (Button) findViewById(R.id.aty_start_register);

    }

    private void setlistener() {
        btn_register.setOnClickListener(this);
        btn_login.setOnClickListener(this);

    }

    private void initdialog() {


        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_updata);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        // 获取屏幕宽、高用
        WindowManager m = this.getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值

        // Sizes the dialog from the screen; a 1080x1920 display gives 648 x 384 pixels.
        p.width = (int) (d.getWidth() * 0.6); // 宽度为屏幕的0.6
        p.height = (int) (d.getHeight() * 0.2); // 高度为屏幕的0.2
        dialogWindow.setAttributes(p);



        // Passes the changed attributes to the dialog so the new size takes effect.
        dialog.onWindowAttributesChanged(p);
        dialogWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.whitebutton));



        // Click handlers must be attached before show, since the views come from the dialog's own
        // layout.
        initdialogupdataviews();

        dialog.show();

    }

    private void initdialogupdataviews() {
        TextView tx_stil = (TextView) dialog.findViewById(R.id.dialog_updata_tx_stil);
        TextView tx_updata = (TextView) dialog.findViewById(R.id.dialog_updata_tx_updata);
        tx_stil.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancelling leaves the user on this screen, and no auto-login follows, because
                // that runs only in the no-update branch.
                dialog.cancel();
            }
        });
        tx_updata.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Opens updatapath in whatever activity handles ACTION_VIEW for that URI.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(updatapath));
                startActivity(intent);
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aty_start_register:
                intent = new Intent(Activity_start.this, Activity_register.class);
                // Request codes 1 and 0 are not checked later; onActivityResult only reads the
                // result code.
                startActivityForResult(intent, 1);

                break;
            case R.id.aty_start_login:
                intent = new Intent(Activity_start.this, Activity_login.class);
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes result code 1 on to whoever started this screen and then finishes, so a completed
        // register or login also closes the start screen.
        if (resultCode == 1) {
            setResult(1);
            finish();
        }

    }

    /**
     * Created as a field on the UI thread, so the login callbacks post their results back here,
     * and the Toast and startActivity calls below run on that thread. Code 1 starts the chat login
     * and code 2 opens the main screen.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    break;
                case 1:
                    //登录环信

                    try {
                        // Uses the stored username with the server key as the password.
                        EMClient.getInstance().login(user.getUsername(), (String) msg.obj, new EMCallBack() {

                            @Override
                            public void onSuccess() {
                                // Loads the local groups and conversations before posting code 2,
                                // so the main screen opens with them in memory.
                                EMClient.getInstance().groupManager().loadAllGroups();
                                EMClient.getInstance().chatManager().loadAllConversations();
                                Message msg = Message.obtain();
                                msg.what = 2;
                                mHandler.sendMessage(msg);

                            }

                            @Override
                            public void onProgress(int progress, String status) {

                            }

                            @Override
                            public void onError(int code, String message) {
                                Message msg = Message.obtain();
                                msg.what = 0;
                                msg.obj = message;
                                mHandler.sendMessage(msg);

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();

                    }


                    break;
                case 2:
                    Toast.makeText(Activity_start.this, "登录成功", Toast.LENGTH_SHORT).show();

                    intent = new Intent(Activity_start.this, Activity_main.class);
                    // Result code 1 from the main screen also closes this screen through
                    // onActivityResult.
                    startActivityForResult(intent, 0);
                    break;

            }

        }


    };


}
