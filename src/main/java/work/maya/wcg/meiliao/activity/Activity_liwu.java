/*
 * Shows the gift list of a user in a vertical RecyclerView. requestid starts as the logged-in
 * user's uid and is replaced by the intent extra "requestid" when that is longer than 3
 * characters. initdata shows a progress dialog and sends a GET request with "uid". On status "1"
 * it builds Gift objects from the "goods" array and sets a new adapter. Any other status shows the
 * server's msg and the no-gift label. Both callbacks close the dialog.
 */
package work.maya.wcg.meiliao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import work.maya.wcg.meiliao.adapter.Aty_liwu_rc_adapter;
import com.hyphenate.easeui.mybean.Contacts;
import work.maya.wcg.meiliao.bean.Gift;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.Dialogutil;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

public class Activity_liwu extends AppCompatActivity implements View.OnClickListener {
    private ImageView img_back;
    private Aty_liwu_rc_adapter adapter;
    /**
     * Built fresh on each successful response and stays null until then.
     */
    private ArrayList<Gift> listdata;
    private TextView tx_nogift;
    private RecyclerView rcgift;
    private LinearLayoutManager manager;
    private Dialogutil util=new Dialogutil();
    private User user;
    private Sharedpreferenceutil sharedPreferenceUtil;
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
    private String requestid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liwu);
        sharedPreferenceUtil=new Sharedpreferenceutil(this);
        user=sharedPreferenceUtil.getuser();
        requestid=user.getUid();
        // When the extra is missing, getStringExtra returns null and length() throws; the catch
        // keeps the user's own uid.
        try {
            Intent intent=getIntent();
            // Only values longer than 3 characters replace the default, e.g. "1234" is used while
            // "123" falls back to the own uid.
            if(intent.getStringExtra("requestid").length()>3){
                requestid=intent.getStringExtra("requestid");
            }
        }catch (Exception e){

        }
        initview();
        setlistener();
        initdata();
    }

    private void initdata() {
        // Shown before the request; both the success and the fail callback cancel it.
        util.showRoundProcessDialog(this);
        new NetConnection(Contacts.urlliwu, "get",
                new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {
                        JSONObject json=new JSONObject(result);
                        // Status is compared as the string "1"; any other value, or a non-string
                        // one, takes the else branch.
                        if(json.getString("status").equals("1")){
                            JSONArray arrgift=json.getJSONArray("goods");
                            listdata=new ArrayList<Gift>();
                            for(int i=0;i<arrgift.length();i++){
                                Gift gift=new Gift();
                                gift.setName(arrgift.getJSONObject(i).getString("gname"));
                                // Only the first entry of each gift's "jpg" array is kept as its
                                // image.
                                gift.setImgurl(arrgift.getJSONObject(i).getJSONArray("jpg").getString(0));
                                gift.setNum(arrgift.getJSONObject(i).getString("num"));
                                listdata.add(gift);
                            }
                            // A new adapter is created on every load instead of updating an
                            // existing one.
                            adapter=new Aty_liwu_rc_adapter(Activity_liwu.this,listdata);
                            rcgift.setAdapter(adapter);
                        }else {
                            Toast.makeText(Activity_liwu.this,json.getString("msg"),Toast.LENGTH_SHORT).show();
                            // The no-gift label, hidden in initview, appears only here when the
                            // server reports a non-"1" status.
                            tx_nogift.setVisibility(View.VISIBLE);
                        }
                        // Dismissal errors are swallowed so a dialog that is already closed does
                        // not break the callback.
                        try{util.cancleRoundProcessDialog();}catch (Exception e){}
                    }
                }, new NetConnection.FailCallback() {
            @Override
            public void onFail() {
                Toast.makeText(Activity_liwu.this,"网络连接失败",Toast.LENGTH_SHORT).show();
                try{util.cancleRoundProcessDialog();}catch (Exception e){}
            }
        },"uid",requestid);
    }

    private void initview() {
        img_back=(ImageView)findViewById(R.id.aty_liwu_img_back);
        tx_nogift=(TextView)findViewById(R.id.aty_liwu_tx_nogift);
        tx_nogift.setVisibility(View.GONE);
        rcgift=(RecyclerView)findViewById(R.id.aty_liwu_rc);
        // A LinearLayoutManager with default settings gives a vertical, top-to-bottom list.
        manager=new LinearLayoutManager(this);
        rcgift.setLayoutManager(manager);
    }

    private void setlistener() {
        img_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.aty_liwu_img_back:
                finish();
                break;
        }
    }
}
