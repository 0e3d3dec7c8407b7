/*
 * Shows a grid of tags fetched from the server and lets the user pick exactly one. onCreate reads
 * the launch intent: a "type" of "1" turns on management mode and takes the current "tag_id", then
 * initdata loads the tag list and builds the grid adapter. Pressing save collects the checked
 * boxes among the grid's visible children. In management mode the choice is posted to the server;
 * otherwise it is returned to the caller as the "biaoqians" extra with result code 1. A round
 * progress dialog from Dialogutil is shown before each request and dismissed in both the success
 * and failure callbacks.
 */
package work.maya.wcg.meiliao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import work.maya.wcg.meiliao.adapter.Aty_biaoqian_gv_adapter;
import work.maya.wcg.meiliao.bean.Biaoqian;
import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.Dialogutil;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

public class Activity_biaoqian extends AppCompatActivity implements View.OnClickListener{

    private ImageView img_back;
    private TextView tx_baocun;
    private GridView gv;
    private User user;
    private Intent intent,launchIntent;
    private Sharedpreferenceutil prefs;
    private Aty_biaoqian_gv_adapter adapter;

    /**
     * Full tag list parsed from the server; it backs the grid adapter.
     */
    private ArrayList<Biaoqian> listbiaoqian;
    /**
     * Rebuilt on every save press from the checked boxes, so it holds only the current selection.
     */
    private ArrayList<Biaoqian> listbiaoqiansend;
    /**
     * True only when launched with type "1"; save then updates the server instead of returning a
     * result.
     */
    private Boolean guanli = false;
    private String tag_id;
    private int which;

    private Dialogutil util = new Dialogutil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biaoqian);
        prefs= new Sharedpreferenceutil(this);
        user =prefs.getuser();
        launchIntent = getIntent();
        // The launch intent must carry a "type" string extra, because equals is called on it
        // directly.
        if (launchIntent.getStringExtra("type").equals("1")){
            guanli = true;
            // In management mode tag_id must be numeric text: Integer.valueOf parses it and throws
            // NumberFormatException otherwise.
            tag_id = launchIntent.getExtras().getString("tag_id");
            which = Integer.valueOf(tag_id);
        }
        initview();
        setlistener();
        try {
            initdata();
        }catch (Exception e){
            Toast.makeText(this, "数据初始化失败", Toast.LENGTH_SHORT).show();
        }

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
        img_back = (ImageView)findViewById(R.id.aty_biaoqian_img_back);
        gv=(GridView)findViewById(R.id.aty_biaoqian_gv);
        tx_baocun = (TextView)findViewById(R.id.aty_biaoqian_tx_baocun);
    }
    private void setlistener() {
        img_back.setOnClickListener(this);
        tx_baocun.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.aty_biaoqian_img_back:
                finish();
                break;
            case R.id.aty_biaoqian_tx_baocun:
                listbiaoqiansend = new ArrayList<Biaoqian>();
                // 只有屏幕上显示的格子是子视图,滚出屏幕的格子由适配器重建且不带勾选
                for (int i = 0;i < gv.getChildCount();i++){
                    CheckBox cb = (CheckBox)gv.getChildAt(i);
                    if (cb.isChecked()){
                        Biaoqian biao = new Biaoqian();
                        biao.setName(cb.getText().toString());
                        biao.setId(String.valueOf("i"));
                        listbiaoqiansend.add(biao);
                    }
                }
                // Exactly one checked tag is accepted; zero and more than one each show their own
                // message and send nothing.
                if (listbiaoqiansend.size() >1){
                    Toast.makeText(this, "标签最多只能选择一个", Toast.LENGTH_SHORT).show();
                }else if (listbiaoqiansend.size() == 0){
                    Toast.makeText(this, "请选择一个标签", Toast.LENGTH_SHORT).show();
                }else {
                    if (guanli){
                        util.showRoundProcessDialog(Activity_biaoqian.this);
                        // Posts the uid, "name" set to "tag", and the chosen tag name as "tag";
                        // the activity closes only when the reply status is "1".
                        new NetConnection(Contacts.urlzhuboguanli, new NetConnection.SuccessCallback() {
                            @Override
                            public void onSuccess(String result) throws JSONException {
                                JSONObject json = new JSONObject(result);
                                if (json.getString("status").equals("1")){
                                    Toast.makeText(Activity_biaoqian.this, "修改成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                }else {
                                    Toast.makeText(Activity_biaoqian.this, "请求失败"+json.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                                // Dismissal is wrapped so any exception from cancelling the dialog
                                // is swallowed, including after finish() has already run on
                                // success.
                                try{
                                    util.cancleRoundProcessDialog();
                                }catch (Exception e){}
                            }
                        }, new NetConnection.FailCallback() {
                            @Override
                            public void onFail() {
                                Toast.makeText(Activity_biaoqian.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                                try{
                                    util.cancleRoundProcessDialog();
                                }catch (Exception e){}
                            }
                        }, "uid",user.getUid(),"name","tag","tag",listbiaoqiansend.get(0).getName());
                    }else {
                        launchIntent = new Intent();
                        launchIntent.putExtra("biaoqians",listbiaoqiansend.get(0).getName());
                        // The result code is 1, not RESULT_OK, so the caller must test for 1 to
                        // read the "biaoqians" extra.
                        setResult(1,launchIntent);
                        finish();
                    }
                }
                break;
        }
    }
    /**
     * Requests the tag list and, on status "1", builds Biaoqian items and installs the adapter;
     * until then the grid has no adapter and save finds no children.
     */
    private void initdata() {
        util.showRoundProcessDialog(Activity_biaoqian.this);
        new NetConnection(Contacts.urlgetbiaoqian, new NetConnection.SuccessCallback() {
            @Override
            public void onSuccess(String result) throws JSONException {
                JSONObject json = new JSONObject(result);
                if (json.getString("status").equals("1")){
                    listbiaoqian = new ArrayList<Biaoqian>();
                    // Each entry must have tag_id, ifhot, name and used_count; a missing key
                    // throws JSONException out of onSuccess.
                    JSONArray tags = json.getJSONArray("tag");
                    for (int i = 0;i< tags.length();i++){
                        Biaoqian bq = new Biaoqian();
                        bq.setId(tags.getJSONObject(i).getString("tag_id"));
                        bq.setIfhot(tags.getJSONObject(i).getString("ifhot"));
                        bq.setName(tags.getJSONObject(i).getString("name"));
                        bq.setUsercount(tags.getJSONObject(i).getString("used_count"));
                        listbiaoqian.add(bq);
                    }
                    // Same test as guanli: in management mode the current tag_id is handed to the
                    // adapter along with the list.
                    if (launchIntent.getStringExtra("type").equals("1")){
                        adapter = new Aty_biaoqian_gv_adapter(Activity_biaoqian.this, listbiaoqian, tag_id);
                    }else {
                        adapter = new Aty_biaoqian_gv_adapter(Activity_biaoqian.this, listbiaoqian);
                    }
                    gv.setAdapter(adapter);
                }else {
                    Toast.makeText(Activity_biaoqian.this, "数据请求失败"+json.getString("msg"), Toast.LENGTH_SHORT).show();
                }
                try{
                    util.cancleRoundProcessDialog();
                }catch (Exception e){}
            }
        }, new NetConnection.FailCallback() {
            @Override
            public void onFail() {
                Toast.makeText(Activity_biaoqian.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                try{
                    util.cancleRoundProcessDialog();
                }catch (Exception e){}
            }
        });

    }
}
