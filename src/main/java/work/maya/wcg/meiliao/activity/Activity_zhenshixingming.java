/*
 * Edits a real name in one of two modes chosen by the "type" extra of the starting intent. With
 * "1", the field is prefilled from the "name" extra and saving posts the text to the server under
 * the stored user's uid, finishing only when the server reports status "1". In any other mode the
 * name is checked locally for 1 to 8 characters and returned to the caller as the "xingming" extra
 * with result code 3. In both modes the back image just finishes the screen.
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

public class Activity_zhenshixingming extends AppCompatActivity implements View.OnClickListener{
    private ImageView img_back;
    private TextView tx_baocun;
    private EditText et_xingming;
    private Intent intent;
    /**
     * True only when the starting intent's "type" extra is "1"; it picks server save over
     * returning a result.
     */
    private Boolean guanli=false;
    private Dialogutil util=new Dialogutil();
    private Sharedpreferenceutil sharedPrefs;
    private User user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhenshixingming);
        initview();
        setlistener();
        intent=getIntent();
        // The caller must supply a "type" extra, because equals is called on it directly.
        if(intent.getStringExtra("type").equals("1")){
            guanli=true;
            et_xingming.setText(intent.getStringExtra("name"));
        }
        // The stored user is read once here and is needed only for its uid when saving in server
        // mode.
        sharedPrefs=new Sharedpreferenceutil(this);
        user=sharedPrefs.getuser();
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
    private void setlistener(){
        img_back.setOnClickListener(this);
        tx_baocun.setOnClickListener(this);
    }
    private void initview(){
        img_back=(ImageView)findViewById(R.id.aty_zhenshixingming_img_back);
        tx_baocun=(TextView)findViewById(R.id.aty_zhenshixingming_tx_baocun);
        et_xingming=(EditText)findViewById(R.id.aty_zhenshixingming_et_xingming);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.aty_zhenshixingming_img_back:
                finish();
                break;
            case R.id.aty_zhenshixingming_tx_baocun:
                if(guanli){
                    util.showRoundProcessDialog(this);
                    // The progress dialog shown above is closed in both callbacks, after the
                    // toast.
                    new NetConnection(Contacts.urlzhuboguanli, new NetConnection.SuccessCallback() {
                        @Override
                        public void onSuccess(String result) throws JSONException {
                            JSONObject json=new JSONObject(result);

                            if(json.getString("status").equals("1")){
                                // On success the server's msg is added to the toast, and the
                                // screen closes.
                                Toast.makeText(Activity_zhenshixingming.this,"保存成功"+json.getString("msg"),Toast.LENGTH_SHORT).show();
                                Activity_zhenshixingming.this.finish();
                            }else{
                                Toast.makeText(Activity_zhenshixingming.this,"保存失败"+json.getString("msg"),Toast.LENGTH_SHORT).show();
                            }
                            try{
                                util.cancleRoundProcessDialog();
                            }catch(Exception e){

                            }
                        }
                    }, new NetConnection.FailCallback() {
                        @Override
                        public void onFail() {
                            Toast.makeText(Activity_zhenshixingming.this,"网络连接失败",Toast.LENGTH_SHORT).show();
                            try{
                                util.cancleRoundProcessDialog();
                            }catch(Exception e){
                            }
                        }
                    },"name","realname","realname",et_xingming.getText().toString(),"uid",user.getUid());
                }else{
                    // Length counts characters, so "张三" (2) passes, while an empty field or a
                    // 9-character name fails and shows the 1-8 hint.
                    if(et_xingming.getText().toString().length()!=0&&et_xingming.getText().toString().length()<=8){
                        intent=new Intent();
                        intent.putExtra("xingming",et_xingming.getText().toString());
                        // Result code 3 with the "xingming" extra is what the calling screen
                        // receives; the name is not sent to any server in this mode.
                        setResult(3,intent);
                        finish();
                    }else {
                        Toast.makeText(this,"请输入1-8个字符",Toast.LENGTH_SHORT).show();
                    }

                }
                break;
        }
    }
}
