/*
 * Lets the user set a voice price in steps of 10 and save it. When the "type" extra is "1", the
 * "yuyinjiage" extra fills in both the label and the counter; otherwise both start at 0. Plus and
 * minus change the counter and copy it to the label. Save posts to urlzhuboguanli with name
 * "voicep", the label text as voiceprice, and the user's uid, but only when the counter is above
 * 0; a successful save shows a toast and closes the screen.
 */
package work.maya.wcg.meiliao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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

public class Activity_yuyinjiage extends AppCompatActivity implements View.OnClickListener{

    private ImageView img_jia, img_jian, img_back;
    private TextView tx_baocun, tx_price;
    /**
     * Working value of the price; every change to it is copied to tx_price, so the two stay equal.
     */
    private int price = 0;
    private Intent intent;
    private User user;
    private Sharedpreferenceutil prefUtil;
    private Dialogutil util = new Dialogutil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuyinjiage);

        initview();
        setlistener();

        prefUtil = new Sharedpreferenceutil(this);
        // Loaded here so Save can send the uid.
        user = prefUtil.getuser();
        intent = getIntent();
        if (intent.getStringExtra("type").equals("1")) {
            tx_price.setText(intent.getStringExtra("yuyinjiage"));
            // A "yuyinjiage" value that is not a plain integer makes Integer.valueOf throw during
            // onCreate.
            price = Integer.valueOf(intent.getStringExtra("yuyinjiage"));
        }
    }

    private void initview() {
        img_back = (ImageView)findViewById(R.id.aty_yuyinjiage_img_back);
        img_jia = (ImageView)findViewById(R.id.aty_yuyinjiage_img_add);
        img_jian = (ImageView)findViewById(R.id.aty_yuyinjiage_img_minus);
        tx_baocun = (TextView)findViewById(R.id.aty_yuyinjiage_tx_baocun);
        tx_price = (TextView)findViewById(R.id.aty_yuyinjiage_tx_price);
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

    private void setlistener() {
        img_back.setOnClickListener(this);
        img_jian.setOnClickListener(this);
        img_jia.setOnClickListener(this);
        tx_baocun.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aty_yuyinjiage_img_back:
                finish();
                break;
            case R.id.aty_yuyinjiage_tx_baocun:
                // Zero and negative values are refused. For example, starting at 0 and pressing
                // minus twice gives -20, which is not saved; pressing plus three times from there
                // gives 10, which is saved.
                if (price > 0) {
                    util.showRoundProcessDialog(Activity_yuyinjiage.this);
                    new NetConnection(Contacts.urlzhuboguanli, new NetConnection.SuccessCallback() {
                        @Override
                        public void onSuccess(String result) throws JSONException {
                            JSONObject json = new JSONObject(result);
                            if (json.getString("status").equals("1")) {
                                Toast.makeText(Activity_yuyinjiage.this, "保存成功", Toast.LENGTH_SHORT).show();
                                // The screen closes only when the save succeeds; on a refusal it
                                // stays open so the user can try again.
                                finish();
                            } else {
                                Toast.makeText(Activity_yuyinjiage.this, "保存失败" + json.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            try {
                                util.cancleRoundProcessDialog();
                            } catch (Exception e) {
                            }
                        }
                    }, new NetConnection.FailCallback() {
                        @Override
                        public void onFail() {
                            Toast.makeText(Activity_yuyinjiage.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                            try {
                                util.cancleRoundProcessDialog();
                            } catch (Exception e) {
                            }
                        }
                    }, "name", "voicep", "voiceprice", tx_price.getText().toString(), "uid", user.getUid());
                } else {
                    Toast.makeText(this, "语音价格不能低于0哦", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.aty_yuyinjiage_img_minus:
                // There is no lower bound here; the price > 0 check on Save is the only guard.
                price -= 10;
                tx_price.setText(String.valueOf(price));
                break;
            case R.id.aty_yuyinjiage_img_add:
                price += 10;
                tx_price.setText(String.valueOf(price));
                break;
        }
    }
}
