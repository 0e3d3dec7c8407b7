/*
 * Shows the profile of the person whose id arrives in the "zhuboid" extra. onCreate sets up
 * ImageLoader and two display styles, binds views and listeners, then initdata requests the
 * details from the server behind a progress dialog. A status "1" answer fills the header fields
 * from "userinfo" and "anchor" and fills up to four post slots from the "weibo" array; any other
 * status shows the server's msg. Tapping the back image finishes the screen, and tapping the gift
 * arrow opens Activity_liwu for the same id.
 */
package work.maya.wcg.meiliao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.Dialogutil;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

public class Activity_zhubodetail extends AppCompatActivity implements View.OnClickListener {
    private Intent intent;
    private Sharedpreferenceutil sharedPrefs;
    private Dialogutil util=new Dialogutil();
    /**
     * The four dongtai image and text pairs are slots for the first four entries of the answer's
     * "weibo" array.
     */
    private ImageView img_back,img_head,img_dongtai1,img_dongtai2,img_dongtai3,img_dongtai4,img_arrowliwu;
    private TextView tx_sex,tx_name,tx_age,tx_constellation,tx_level,tx_zuanshi,tx_fengliu;
    private TextView tx_dongtai1,tx_dongtai2,tx_dongtai3,tx_dongtai4,tx_meili,tx_qianming,tx_id,tx_diqu,tx_shoucang,tx_biaoqian;
    private User user;
    /**
     * options draws images as circles and is used for the head picture; options1 draws them as
     * they are and is used for post images; both cache in memory and on disk.
     */
    private DisplayImageOptions options,options1;
    /**
     * Built on each tap of the gift arrow, so it always carries the current "zhuboid".
     */
    private Intent liwuIntent;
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
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhubodetail);
        sharedPrefs=new Sharedpreferenceutil(this);
        user=sharedPrefs.getuser();
        intent=getIntent();
        // A default configuration is built from this activity's context.
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
        // Initialize ImageLoader with configuration.
        if(ImageLoader.getInstance().isInited()){
            // ImageLoader is a process-wide singleton whose init does not replace an existing
            // setup, so an existing instance is destroyed first to make this configuration take
            // effect.
            ImageLoader.getInstance().destroy();

        }
        ImageLoader.getInstance().init(configuration);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
        options1 = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        initview();
        setlistener();
        // initdata runs after initview because its callbacks write into the bound views.
        initdata();
    }

    private void initview(){
        img_back=(ImageView)findViewById(R.id.aty_zhubodetail_img_back);
        img_head=(ImageView)findViewById(R.id.aty_zhubodetail_img_head);
        tx_sex=(TextView)findViewById(R.id.aty_zhubodetail_tx_sex);
        tx_name=(TextView)findViewById(R.id.aty_zhubodetail_tx_name);
        tx_age=(TextView)findViewById(R.id.aty_zhubodetail_tx_age);
        tx_constellation=(TextView)findViewById(R.id.aty_zhubodetail_tx_constellation);
        tx_level=(TextView)findViewById(R.id.aty_zhubodetail_tx_level);
        tx_zuanshi=(TextView)findViewById(R.id.aty_zhubodetail_zuanshi);
        tx_fengliu=(TextView)findViewById(R.id.aty_zhubodetail_fengliu);
        tx_meili=(TextView)findViewById(R.id.aty_zhubodetail_meili);
        tx_qianming=(TextView)findViewById(R.id.aty_zhubodetail_tx_qianming);
        tx_id=(TextView)findViewById(R.id.aty_zhubodetail_tx_id);
        tx_diqu=(TextView)findViewById(R.id.aty_zhubodetail_tx_diqu);
        tx_shoucang=(TextView)findViewById(R.id.aty_zhubodetail_tx_shoucang);
        img_dongtai1=(ImageView)findViewById(R.id.aty_zhubodetail_img_dongtai1);
        img_dongtai2=(ImageView)findViewById(R.id.aty_zhubodetail_img_dongtai2);
        img_dongtai3=(ImageView)findViewById(R.id.aty_zhubodetail_img_dongtai3);
        img_dongtai4=(ImageView)findViewById(R.id.aty_zhubodetail_img_dongtai4);
        tx_dongtai1=(TextView)findViewById(R.id.aty_zhubodetail_tx_dongtai1);
        tx_dongtai2=(TextView)findViewById(R.id.aty_zhubodetail_tx_dongtai2);
        tx_dongtai3=(TextView)findViewById(R.id.aty_zhubodetail_tx_dongtai3);
        tx_dongtai4=(TextView)findViewById(R.id.aty_zhubodetail_tx_dongtai4);
        tx_biaoqian=(TextView)findViewById(R.id.aty_zhubodetail_tx_biaoqian);
        img_arrowliwu=(ImageView)findViewById(R.id.aty_zhubodetail_img_arrowliwu);
    }
    private void setlistener(){
        img_back.setOnClickListener(this);
        img_arrowliwu.setOnClickListener(this);
    }

    private void initdata(){
        // The dialog shown here is closed at the end of either callback.
        util.showRoundProcessDialog(this);
        new NetConnection(Contacts.urlzhubodetail, new NetConnection.SuccessCallback() {
            @Override
            public void onSuccess(String result) throws JSONException {
                // getString and getJSONObject throw JSONException on a missing key, so every key
                // read below must be in the answer for the fields to fill.
                JSONObject json=new JSONObject(result);
                if(json.getString("status").equals("1")){
                    JSONObject jsonuser=json.getJSONObject("userinfo");
                    // The head picture URL is urlroot followed by the first entry of userinfo's
                    // "head" array.
                    ImageLoader.getInstance().displayImage(Contacts.urlroot+json.getJSONObject("userinfo").getJSONArray("head").getString(0),img_head,options);
                    // Gender "0" and "1" set the two labels; any other value leaves tx_sex
                    // unchanged.
                    if(jsonuser.getString("gender").equals("0")){
                        tx_sex.setText("男");
                    }else if(jsonuser.getString("gender").equals("1")){
                        tx_sex.setText("女");

                    }

                    tx_name.setText(jsonuser.getString("nickname"));
                    tx_age.setText(jsonuser.getString("age")+"岁");
                    tx_constellation.setText(jsonuser.getString("star"));
                    tx_level.setText(jsonuser.getString("lv"));
                    tx_zuanshi.setText(jsonuser.getString("zuanshi"));
                    tx_fengliu.setText(jsonuser.getString("fengliu"));
                    tx_meili.setText(jsonuser.getString("meili"));
                    tx_qianming.setText(jsonuser.getString("bbs_sign"));
                    // The shown id comes from the intent extra, not from the answer.
                    tx_id.setText(intent.getStringExtra("zhuboid"));
                    tx_diqu.setText(json.getJSONObject("anchor").getString("address"));
                    tx_shoucang.setText(json.getString("attention"));
                    tx_biaoqian.setText(json.getJSONObject("anchor").getString("tag"));
                    JSONArray arrayweibo=json.getJSONArray("weibo");
                    // Only indices 0 to 3 have a case, so a "weibo" array longer than four fills
                    // four slots and leaves the rest unused; a shorter one leaves the later slots
                    // untouched.
                    for(int i=0;i<arrayweibo.length();i++){
                        switch (i){
                            case 0:
                                // An entry with an empty "img" array fills nothing, neither image
                                // nor text.
                                if(arrayweibo.getJSONObject(0).getJSONArray("img").length()>0){
                                    // A first image path longer than 4 characters is loaded as
                                    // urlroot plus that path into the image slot; otherwise the
                                    // entry's "content" text goes into the text slot. For example,
                                    // img ["abc"] (length 3) shows the text.
                                    if(arrayweibo.getJSONObject(0).getJSONArray("img").getString(0).length()>4){
                                        ImageLoader.getInstance().displayImage(Contacts.urlroot+arrayweibo.getJSONObject(0).getJSONArray("img").getString(0),img_dongtai1,options1);

                                    }else{
                                        tx_dongtai1.setText(arrayweibo.getJSONObject(0).getString("content"));
                                    }
                                }
                                break;
                            case 1:
                                if(arrayweibo.getJSONObject(1).getJSONArray("img").length()>0){
                                    if(arrayweibo.getJSONObject(1).getJSONArray("img").getString(0).length()>4){
                                        ImageLoader.getInstance().displayImage(Contacts.urlroot+arrayweibo.getJSONObject(1).getJSONArray("img").getString(0),img_dongtai2,options1);

                                    }else{
                                        tx_dongtai2.setText(arrayweibo.getJSONObject(1).getString("content"));
                                    }
                                }
                                break;
                            case 2:
                                if(arrayweibo.getJSONObject(2).getJSONArray("img").length()>0){
                                    if(arrayweibo.getJSONObject(2).getJSONArray("img").getString(0).length()>4){
                                        ImageLoader.getInstance().displayImage(Contacts.urlroot+arrayweibo.getJSONObject(2).getJSONArray("img").getString(0),img_dongtai3,options1);

                                    }else{
                                        tx_dongtai3.setText(arrayweibo.getJSONObject(2).getString("content"));
                                    }
                                }
                                break;
                            case 3:
                                if(arrayweibo.getJSONObject(3).getJSONArray("img").length()>0){
                                    if(arrayweibo.getJSONObject(3).getJSONArray("img").getString(0).length()>4){
                                        ImageLoader.getInstance().displayImage(Contacts.urlroot+arrayweibo.getJSONObject(3).getJSONArray("img").getString(0),img_dongtai4,options1);
                                    }else{
                                        tx_dongtai4.setText(arrayweibo.getJSONObject(3).getString("content"));
                                    }
                                }
                                break;
                        }
                        json.getJSONObject("goods");
                    }


                }else{
                    // A non-"1" status shows the server's msg, and none of the fields are filled.
                    Toast.makeText(Activity_zhubodetail.this,"数据请求失败"+json.getString("msg"),Toast.LENGTH_SHORT).show();
                }
                try{
                    // Any exception from closing the dialog is ignored, so the callback always
                    // finishes.
                    util.cancleRoundProcessDialog();
                }catch(Exception e){
                }

            }
        }, new NetConnection.FailCallback() {
            @Override
            public void onFail() {
                Toast.makeText(Activity_zhubodetail.this,"网络连接失败",Toast.LENGTH_SHORT).show();
                try{
                    util.cancleRoundProcessDialog();
                }catch(Exception e){
                }
            }
        },"anchoruid",intent.getStringExtra("zhuboid"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.aty_zhubodetail_img_back:
                finish();
                break;
            case R.id.aty_zhubodetail_img_arrowliwu:
                liwuIntent=new Intent(this,Activity_liwu.class);
                // Activity_liwu gets the viewed id as "requestid".
                liwuIntent.putExtra("requestid",intent.getStringExtra("zhuboid"));
                startActivity(liwuIntent);
                break;
        }
    }
}
