/*
 * Shows the user's lvbi balance loaded from the server and opens the withdrawal screen once the
 * balance reaches the threshold. initdata runs in onCreate and again whenever the withdrawal
 * screen returns with request code 1, so the shown balance is refreshed after each visit there.
 * lvbi keeps the last fetched balance as a string and is the value the withdraw button checks.
 */
package work.maya.wcg.meiliao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.Dialogutil;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

/*
* 正常用户收入界面
* */
public class Activity_shouru extends AppCompatActivity implements View.OnClickListener {
    private ImageView img_back;
    private TextView tx_mylvbi;
    private Button btn_tixian;

    private Sharedpreferenceutil sharedPreferenceUtil;
    private User user;

    private Intent withdrawIntent;

    /**
     * Starts as "0", so a tap on the withdraw button before the first fetch finishes parses a
     * valid number and does nothing.
     */
    private String lvbi = "0";
    @Override
    public void onResume() {
        super.onResume();     //统计时长
        MobclickAgent.onResume(this);

    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    private Dialogutil util = new Dialogutil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shouru);

        sharedPreferenceUtil = new Sharedpreferenceutil(this);
        user = sharedPreferenceUtil.getuser();

        initview();
        setlistener();
        initdata();

    }

    private void initdata() {
        util.showRoundProcessDialog(this);
        // Posts uid as a key and value pair, passing "get" to NetConnection, and closes the
        // progress dialog in both callbacks.
        new NetConnection(Contacts.urlgetshouru, "get", new NetConnection.SuccessCallback() {
            @Override
            public void onSuccess(String result) throws JSONException {
                JSONObject json = new JSONObject(result);
                if (json.getString("status").equals("1")) {
                    // The balance is read from a nested object, for example
                    // {"status":"1","lvbi":{"lvbi":"12000"}} shows 我的绿币:12000 and stores "12000".
                    tx_mylvbi.setText("我的绿币:" + json.getJSONObject("lvbi").getString("lvbi") + "");
                    lvbi = json.getJSONObject("lvbi").getString("lvbi");
                } else {
                    Toast.makeText(Activity_shouru.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                }
                try {
                    util.cancleRoundProcessDialog();
                } catch (Exception e) {

                }
            }
        }, new NetConnection.FailCallback() {
            @Override
            public void onFail() {
                Toast.makeText(Activity_shouru.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                try {
                    util.cancleRoundProcessDialog();
                } catch (Exception e) {

                }
            }
        }, "uid", user.getUid());
    }

    private void initview() {
        img_back = (ImageView) findViewById(R.id.aty_shouru_img_back);
        tx_mylvbi = (TextView) findViewById(R.id.aty_shouru_tx_mylvbi);
        btn_tixian = (Button) findViewById(R.id.aty_shouru_btn_tixian);
    }

    private void setlistener() {
        img_back.setOnClickListener(this);
        btn_tixian.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aty_shouru_img_back:
                finish();
                break;
            case R.id.aty_shouru_btn_tixian:
                Log.i("aty_shouru", Integer.valueOf(lvbi) + "");
                // 绿币达到10000才可提现
                if (Integer.valueOf(lvbi) >= 10000) {
                    withdrawIntent = new Intent(Activity_shouru.this, Activity_tixian.class);
                    // The current balance string goes along as the "lvbi" extra, and request code
                    // 1 ties the result to onActivityResult.
                    withdrawIntent.putExtra("lvbi", lvbi);
                    startActivityForResult(withdrawIntent, 1);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The balance is fetched again whatever resultCode the withdrawal screen returns.
        if (requestCode == 1) {
            initdata();
        }
    }
}
