/*
 * Edits a QQ number in one of two modes, chosen by the launching intent's "type" extra. With type
 * "1", the field is prefilled from the "qq" extra, and saving posts the number with the stored
 * user's uid to the server, closing only on status "1". In any other mode, saving hands the number
 * back to the caller under result code 4. Both modes accept only input of 1 to 14 characters.
 */
package work.maya.wcg.meiliao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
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

public class Activity_qq extends AppCompatActivity implements View.OnClickListener{

    private ImageView img_back;
    private TextView tx_baocun;
    private EditText et_QQ;
    private Sharedpreferenceutil sharedpreferenceutil;
    private User user;
    private Intent intent;
    private Dialogutil util = new Dialogutil();
    /**
     * guanli is true only in the server-saving mode and decides the save branch in onClick.
     */
    private Boolean guanli=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actiivty__qq);
        initview();
        setlistener();
        // The user read from shared preferences supplies the uid sent with a server save.
        sharedpreferenceutil = new Sharedpreferenceutil(this);
        user = sharedpreferenceutil.getuser();
        intent = getIntent();
        // The caller must put a "type" extra: getStringExtra returns null when it is absent, and
        // calling equals on null throws.
        if(intent.getStringExtra("type").equals("1")){
            guanli=true;
            et_QQ.setText(intent.getStringExtra("qq"));
        }
    }

    private void setlistener() {
        img_back.setOnClickListener(this);
        tx_baocun.setOnClickListener(this);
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



    private void initview() {
        img_back = (ImageView) findViewById(R.id.aty_QQ_img_back);
        tx_baocun = (TextView) findViewById(R.id.aty_QQ_tx_baocun);
        et_QQ = (EditText) findViewById(R.id.aty_QQ_et_QQ);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aty_QQ_img_back:
                finish();
                break;
            case R.id.aty_QQ_tx_baocun:
                if(guanli){
                    // Only the length is checked: "" and 15 characters are rejected, "123456789"
                    // is accepted, and letters would pass too.
                    if(et_QQ.getText().toString().length()==0||et_QQ.getText().toString().length()>14){
                        Toast.makeText(this, "请输入正确格式的QQ号码", Toast.LENGTH_SHORT).show();
                    }else{
                        util.showRoundProcessDialog(this);
                        // The trailing arguments are name/value pairs: name=qq, qq=the typed
                        // number, and uid=the stored user's uid.
                        new NetConnection(Contacts.urlzhuboguanli, new NetConnection.SuccessCallback() {
                            @Override
                            public void onSuccess(String result) throws JSONException {
                                JSONObject json = new JSONObject(result);
                                if (json.getString("status").equals("1")) {
                                    Toast.makeText(Activity_qq.this, "保存成功"+json.getString("msg"), Toast.LENGTH_SHORT).show();
                                    // The screen closes only on success; on failure it stays open
                                    // with the typed text so the user can retry.
                                    finish();
                                } else {
                                    Toast.makeText(Activity_qq.this, "保存失败"+json.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                                try {
                                    util.cancleRoundProcessDialog();
                                } catch (Exception e) {
                                }

                            }
                        }, new NetConnection.FailCallback() {
                            @Override
                            public void onFail() {
                                Toast.makeText(Activity_qq.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                                try {
                                    util.cancleRoundProcessDialog();
                                } catch (Exception e) {
                                }
                            }
                        },"name","qq","qq",et_QQ.getText().toString(),"uid",user.getUid());
                    }
                }else{
                    if(et_QQ.getText().toString().length()==0||et_QQ.getText().toString().length()>14){
                        Toast.makeText(this, "请输入正确格式的QQ号码", Toast.LENGTH_SHORT).show();
                    }else{
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("qq",et_QQ.getText().toString());
                        // The caller's result handler must match code 4 and read the "qq" extra;
                        // setResult comes before finish so the result is delivered.
                        setResult(4,resultIntent);
                        finish();
                    }
                }
                break;
        }
    }
}
