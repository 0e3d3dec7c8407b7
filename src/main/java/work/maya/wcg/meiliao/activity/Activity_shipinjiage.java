/*
 * Lets a streamer set a video price in steps of 10 and save it to the server. When the "type"
 * extra is "1", the current price in the "shipinjiage" extra fills both the label and the counter;
 * otherwise both start at 0. Saving posts name "videop", the label's text as "videoprice" and the
 * uid through NetConnection, and shows a progress dialog that both callbacks close.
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

/*
* 主播设置私密视频的界面
* */
public class Activity_shipinjiage extends AppCompatActivity implements View.OnClickListener {

  private ImageView img_back, img_jia, img_jian;

  private TextView tx_price, tx_baocun;

  private Sharedpreferenceutil sharedPreferenceUtil;
  private User user;

  private Intent intent;

  /**
   * Kept in step with tx_price: each plus or minus tap changes it by 10 and rewrites the label, so
   * the label text sent on save equals this value.
   */
  private int price = 0;

  private Dialogutil util = new Dialogutil();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_shipinjiage);
    initview();
    setlistener();
    sharedPreferenceUtil = new Sharedpreferenceutil(this);
    user = sharedPreferenceUtil.getuser();
    intent = getIntent();
    if (intent.getStringExtra("type").equals("1")) {
      tx_price.setText(intent.getStringExtra("shipinjiage"));
      // Integer.valueOf throws NumberFormatException when the extra is not an integer string.
      price = Integer.valueOf(intent.getStringExtra("shipinjiage"));
    }
  }

  @Override
  public void onResume() {
    super.onResume();     //统计时长
    MobclickAgent.onResume(this);

  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  private void initview() {
    img_back = (ImageView) findViewById(R.id.aty_shipinjiage_img_back);
    img_jia = (ImageView) findViewById(R.id.aty_shipinjiage_img_add);
    img_jian = (ImageView) findViewById(R.id.aty_shipinjiage_img_minus);
    tx_baocun = (TextView) findViewById(R.id.aty_shipinjiage_tx_baocun);
    tx_price = (TextView) findViewById(R.id.aty_shipinjiage_tx_price);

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
      case R.id.aty_shipinjiage_img_back:
        finish();
        break;
      case R.id.aty_shipinjiage_img_minus:
        // The counter has no lower or upper bound here; starting from 10, two minus taps give 0
        // and then -10.
        price = price - 10;
        tx_price.setText(String.valueOf(price));
        break;
      case R.id.aty_shipinjiage_img_add:
        price = price + 10;
        tx_price.setText(String.valueOf(price));
        break;
      case R.id.aty_shipinjiage_tx_baocun:
        // Saving needs a price strictly above 0, so 0 and any lower value show the toast instead.
        if (price > 0) {
          util.showRoundProcessDialog(this);
          // The arguments after the two callbacks are key and value pairs: name=videop,
          // videoprice=<label text>, uid=<user id>.
          new NetConnection(Contacts.urlzhuboguanli, new NetConnection.SuccessCallback() {
            @Override
            public void onSuccess(String result) throws JSONException {
              JSONObject json = new JSONObject(result);
              if (json.getString("status").equals("1")) {
                Toast.makeText(Activity_shipinjiage.this, "保存成功", Toast.LENGTH_SHORT).show();
                // A successful save closes the screen; a rejected save keeps it open so the price
                // can be changed and sent again.
                finish();
              } else {
                Toast.makeText(Activity_shipinjiage.this, "保存失败" + json.getString("msg"), Toast.LENGTH_SHORT).show();
              }
              // Any error while closing the dialog is ignored, so it cannot reach the network
              // callback.
              try {
                util.cancleRoundProcessDialog();
              } catch (Exception e) {

              }
            }
          }, new NetConnection.FailCallback() {
            @Override
            public void onFail() {
              Toast.makeText(Activity_shipinjiage.this, "网络连接失败", Toast.LENGTH_SHORT).show();
              try {
                util.cancleRoundProcessDialog();
              } catch (Exception e) {

              }
            }
          }, "name", "videop", "videoprice", tx_price.getText().toString(),
              "uid", user.getUid());
        } else {
          Toast.makeText(this, "视频价格不能低于0哦", Toast.LENGTH_SHORT).show();
        }
    }
  }
}
