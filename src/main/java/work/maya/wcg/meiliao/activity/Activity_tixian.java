/*
 * Withdrawal request screen: the user picks a payout method, enters an account and a name, and
 * submits them with the lvbi value passed in by the caller. On submit, the spinner position is
 * mapped to a method label, a progress dialog is shown, and one request to urltixian carries the
 * uid, lvbi, method, account and name. The outcome is only shown as a toast and the screen stays
 * open.
 */
package work.maya.wcg.meiliao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.Dialogutil;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

public class Activity_tixian extends AppCompatActivity implements View.OnClickListener {
    /**
     * Read from the "lvbi" extra in onCreate and sent unchanged with every request.
     */
    private String lvbi;//提现收入绿币
    private Sharedpreferenceutil sharedPrefs;
    private User user;
    private Intent intent;

    private Spinner sp_way;//提现方式
    private EditText et_count;//提现账号
    private EditText et_name;//提现姓名
    private Button btn_commit;
    private Dialogutil util = new Dialogutil();
    /**
     * Set from the spinner position on each submit, just before the request is built.
     */
    private String pay_way;
    private ImageView img_back;//返回按钮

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
        setContentView(R.layout.activity_tixian);
        intent = getIntent();
        lvbi = intent.getStringExtra("lvbi");
        sharedPrefs = new Sharedpreferenceutil(this);
        this.user = sharedPrefs.getuser();

        initview();
        setlistener();
        initdata();
    }

    private void initview() {
        sp_way = (Spinner) findViewById(R.id.aty_tixian_sp_way);
        et_count = (EditText) findViewById(R.id.aty_tixian_et_count);
        et_name = (EditText) findViewById(R.id.aty_tixian_et_name);
        btn_commit = (Button) findViewById(R.id.aty_tixian_btn_commit);
        img_back = (ImageView) findViewById(R.id.aty_tixian_img_back);
    }

    private void setlistener() {
        btn_commit.setOnClickListener(this);
        img_back.setOnClickListener(this);
    }

    private void initdata() {
        // The list order must match the position switch in onClick: 0 is WeChat, 1 is Alipay, 2 is
        // bank card.
        ArrayList<String> listway = new ArrayList<String>();
        listway.add("微信");
        listway.add("支付宝");
        listway.add("银行卡");
        ArrayAdapter<String> adapterway = new ArrayAdapter<String>(this,
                R.layout.support_simple_spinner_dropdown_item, listway);

        sp_way.setAdapter(adapterway);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aty_tixian_img_back:
                finish();
                break;
            case R.id.aty_tixian_btn_commit:
                // Maps the position to the label that is sent; position 2 sends "银行" rather than
                // the displayed "银行卡".
                int p = sp_way.getSelectedItemPosition();
                switch (p) {
                    case 0:
                        pay_way = "微信";
                        break;
                    case 1:
                        pay_way = "支付宝";
                        break;
                    case 2:
                        pay_way = "银行";
                        break;
                    default:
                        break;
                }
                util.showRoundProcessDialog(this);
                // Parameters are key/value pairs; the account and name are sent exactly as typed,
                // with no check for empty fields.
                NetConnection connection = new NetConnection(Contacts.urltixian, new NetConnection.SuccessCallback() {

                    @Override
                    public void onSuccess(String result) throws JSONException {
                        JSONObject json = new JSONObject(result);
                        // On success it only shows a toast and does not finish, so the form stays
                        // filled in.
                        if (json.getString("status").equals("1")) {
                            Toast.makeText(Activity_tixian.this, "申请成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(Activity_tixian.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                        // Cancels the dialog for both statuses; any exception from cancelling is
                        // ignored.
                        try {
                            util.cancleRoundProcessDialog();

                        } catch (Exception e) {

                        }


                    }

                }, new NetConnection.FailCallback() {

                    @Override
                    public void onFail() {
                        Toast.makeText(Activity_tixian.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                        try {
                            util.cancleRoundProcessDialog();

                        } catch (Exception e) {

                        }


                    }
                }, "uid", user.getUid(), "lvbi", lvbi, "bank_name", pay_way, "account_bank", et_count.getText().toString(), "account_name", et_name.getText().toString());
                break;
            default:
                break;
        }


    }
}
