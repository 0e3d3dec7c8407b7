/*
 * Shows one anchor's profile page and lets the signed-in user follow, message, call, gift or
 * report that anchor. onCreate builds the views and click wiring, then initdta sends one GET
 * request whose response fills the header, the banner pager, the voice clip, the follow state and
 * either the post list or the fan ranking, depending on the shared field type. A background thread
 * pages the banner through mHandler, and a RecyclerView scroll listener fetches further pages with
 * the page1/page2 counters. Every click is routed to onClick, which starts the network calls and
 * the dialogs. The dialogs share the gift lists, the selected gift id and the follow flag. All
 * requests depend on the user loaded from preferences and the "zhuboid" intent extra.
 */
package work.maya.wcg.meiliao.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.sdk.main.IAppPayOrderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import work.maya.wcg.meiliao.adapter.Aty_zhuboziliao_rc_adapterdongtai;
import work.maya.wcg.meiliao.adapter.Aty_zhuboziliao_rc_fensi_adapter;
import work.maya.wcg.meiliao.adapter.Aty_zhuboziliao_vp_adapter;
import work.maya.wcg.meiliao.adapter.Dialog_liwu_vp_adapter;
import work.maya.wcg.meiliao.adapter.Dialog_liwu_vp_gvadapter;
import com.hyphenate.easeui.mybean.Contacts;
import work.maya.wcg.meiliao.bean.Dongtai;
import work.maya.wcg.meiliao.bean.Gift;
import work.maya.wcg.meiliao.bean.Paihangitem;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.fragments.Fragment_vp_item;
import work.maya.wcg.meiliao.utils.Dialogutil;
import work.maya.wcg.meiliao.utils.Fileutils;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

/**
 * The activity is the one View.OnClickListener for its own views and for the gift dialog's send
 * button, so every click lands in the single switch in onClick.
 */
public class Activity_zhuboziliao extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared by two adapters: onClick and initdta swap adapter1 (posts) and adapter2 (fans) onto
     * this same RecyclerView.
     */
    private RecyclerView rc;
    /**
     * Banner pager whose page index is driven by the background loop through mHandler.
     */
    private ViewPager vp;
    /**
     * Play/pause toggle for the downloaded voice clip; its drawable switches between a still icon
     * and an animation-list.
     */
    private ImageView img_play;
    private ImageView img_back;
    /**
     * Follow toggle; its icon is set from the follow flag after each load and after each
     * successful follow or unfollow.
     */
    private ImageView img_shoucang;
    private TextView tx_dongtai;
    /**
     * Tab that switches the shared list to the fan ranking.
     */
    private TextView tx_fensi;
    private TextView tx_tonghua;
    private TextView tx_sixin;
    private TextView tx_liwu;
    /**
     * tx_leibie is not in the activity layout; it is found in the gift dialog and receives the
     * name of the selected gift.
     */
    private TextView tx_name,tx_shoucang,tx_leibie,tx_price;
    /**
     * Round avatar, loaded with options (CircleBitmapDisplayer); clicking it opens the detail
     * activity.
     */
    private ImageView img_head;
    /**
     * Hidden when userinfo.viplevel is "VIP0" and shown otherwise; it has a click listener but no
     * case in onClick.
     */
    private ImageView img_vip;
    private LinearLayout ll_sixin;
    private LinearLayout ll_liwu;
    /**
     * Call button container; it is also triggered programmatically from the online dialog through
     * callOnClick.
     */
    private RelativeLayout rl_tonghua;
    /**
     * Shows "(在线)" or "(离线)" from the isonline field of the profile response.
     */
    private TextView tx_online;
    /**
     * A TextView despite its layout id; clicks open the report dialog.
     */
    private TextView tx_report;
    //当前的页码
    private int page,page1=1,page2=1;
    /**
     * Assigned only when playback starts, because it is read from img_play after the playanim
     * drawable is set; the pause and completion paths depend on that earlier start.
     */
    private AnimationDrawable animationDrawable;
    //获取上一个页面传到这里的数据
    private Intent intent,targetIntent;
    //动态适配器
    private Aty_zhuboziliao_rc_adapterdongtai adapter1;
    //粉丝适配器
    private Aty_zhuboziliao_rc_fensi_adapter adapter2;
    //vp适配器
    private Aty_zhuboziliao_vp_adapter adapter;
    /**
     * dialog is the gift picker, dialog1 the top-up prompt, dialog2 the follow prompt, dialog3 the
     * report sheet and dialog4 the online notice; each is rebuilt from scratch every time it is
     * opened.
     */
    private Dialog dialog,dialog1,dialog2,dialog3,dialog4;
    /**
     * The three inflated gift pages, holding gifts 0–7, 8–15 and 16 onward.
     */
    private View v1,v2,v3;
    /**
     * Pager inside the gift dialog that shows v1, v2 and v3.
     */
    private ViewPager vpgift;
    /**
     * Button in the follow prompt; a tap sends the same follow request as the header icon.
     */
    private Button btn_guanzhu;
    /**
     * Gift quantity; its raw text is sent as the "num" parameter, with no parsing or range check
     * here.
     */
    private EditText et_shuliang;
    /**
     * Send button inside the gift dialog, registered to this activity's onClick.
     */
    private TextView tx_send;
    //动态列表
    private ArrayList<Dongtai> listdongtai;
    //动态加上上拉加载的数据
    private ArrayList<Dongtai> listdongtaiadd;
    //礼物的实体
    private ArrayList<Gift> listgift0,listgift1,listgift2;
    //礼物Vp的页面
    private ArrayList<View> listviews;
    //粉丝排行
    private ArrayList<Paihangitem> listfans,listfansadd;
    //头像路径使用
    private  String headpath;
    //个人信息的实体
    private User user;
    //当前的类型(动态还是粉丝)
    private String type="weibo";
    //判断是否关注
    private String follow,tousername;
    //录音播放器播放器
    private MediaPlayer mPlayer=null;
    //当前活动下载音频文件
     private File currentfile;
    //轮播图数据
    private ArrayList<String> listbannerpath;
    //当前撩拨图的迭代
    private int currientpager;
    //是否开启轮播
    private Boolean isstart=false;
    //本地存储工具
    private Sharedpreferenceutil preferenceUtil;
    //图片选项
    private  DisplayImageOptions options;
    //滚动监测用
    private int movex,movey;
    //下一页请求未返回时不再请求
    private boolean loading;
    //总共的条目
    private int allitem,allitem1,allitem2;
    //竖排的布局管理器
    private LinearLayoutManager manager=new LinearLayoutManager(this);
    //对方的头像
    private String headurl;
    /**
     * Id of the last gift chosen in any grid, sent as "goods"; it stays null until a gift is
     * selected.
     */
    private String persent;
    /**
     * Shows the round progress dialog while the first profile request is pending.
     */
    private Dialogutil util=new Dialogutil();

    //友盟统计
    @Override
    public void onResume() {
        // The Umeng session is resumed here and paused in onPause, so analytics time covers only
        // the visible periods.
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        // Paired with the onResume call so each session segment is closed.
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the user and intent are read before initview, initview before
        // setlistener, and both before initdta, because the request parameters and callbacks use
        // these fields.
        super.onCreate(savedInstanceState);
        // All findViewById calls in initview depend on this layout having been set first.
        setContentView(R.layout.activity_zhuboziliao);

        //得到SharedPreferences
        preferenceUtil=new Sharedpreferenceutil(this);
        //获取个人信息的实体
        user=preferenceUtil.getuser();

        //获取上个页面传过来的数据
        intent=getIntent();

        //初始化图片管理器，并设置配置
        ImageLoaderConfiguration configuration=ImageLoaderConfiguration.createDefault(this);
        // ImageLoader is a process-wide singleton; destroying it first lets init below apply this
        // configuration even when another screen has already initialised it.
        if (ImageLoader.getInstance().isInited()){
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(configuration);
        // These options (memory and disk cache, circle crop) are passed only to the avatar display
        // call.
        options=new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();

        //初始化界面控件
        initview();

        //添加监听
        setlistener();

        //初始化数据
        try {
            // Only exceptions thrown while the request and the listener are being set up reach
            // this catch; if initdta throws, addscrolllistener is skipped and paging never starts.
            initdta();
            addscrolllistener();
        }catch (Exception e){
            Toast.makeText(Activity_zhuboziliao.this,"操作过于频繁，数据初始化失败",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Binds the views once per activity; the dialog views are looked up later, each time their
     * dialog is built.
     */
    private void initview(){
        //头部选项卡
        tx_dongtai= (TextView) findViewById(R.id.aty_zhuboziliao_tx_dongtai);
        tx_fensi= (TextView) findViewById(R.id.aty_zhuboziliao_tx_fensi);
        //头像和名字
        tx_name= (TextView) findViewById(R.id.aty_zhuboziliao_tx_name);
        //收藏人数
        tx_shoucang= (TextView) findViewById(R.id.aty_zhuboziliao_tx_shoucangnum);
        img_head= (ImageView) findViewById(R.id.aty_zhuboziliao_img_head);
        //轮播图
        vp= (ViewPager) findViewById(R.id.aty_zhuboziliao_vp);
        //音频图片
        img_play= (ImageView) findViewById(R.id.aty_zhuboziliao_img_play);
        //头部功能图标
        img_shoucang= (ImageView) findViewById(R.id.aty_zhuboziliao_img_shoucang);
        //动态列表
        rc= (RecyclerView) findViewById(R.id.aty_zhuboziliao_rc);
        // The scroll listener calls findLastVisibleItemPosition and findFirstVisibleItemPosition
        // on this same manager, so it must stay the one attached to rc.
        rc.setLayoutManager(manager);
        //返回
        img_back= (ImageView) findViewById(R.id.aty_zhuboziliao_img_back);
        // Message entry; the chat opens only after the urladdtalk request succeeds.
        ll_sixin= (LinearLayout) findViewById(R.id.aty_zhuboziliao_ll_sixin);
        // Gift entry; the gift catalogue is fetched on every tap before the dialog is shown.
        ll_liwu= (LinearLayout) findViewById(R.id.aty_zhuboziliao_ll_liwu);
        rl_tonghua= (RelativeLayout) findViewById(R.id.aty_zhuboziliao_rl_tonghua);

        //下部按钮
        tx_tonghua= (TextView) findViewById(R.id.aty_zhuboziliao_tx_tonghua);
        // Filled with anchor.voiceprice plus the "钻石/分钟" suffix.
        tx_price= (TextView) findViewById(R.id.aty_zhuboziliao_tx_price);
        tx_online= (TextView) findViewById(R.id.aty_zhuboziliao_tx_isonline);
        tx_report= (TextView) findViewById(R.id.aty_zhuboziliao_img_report);
        // Visibility is decided from viplevel in the weibo branch of initdta.
        img_vip= (ImageView) findViewById(R.id.aty_zhuboziliao_img_vip);
    }

    /**
     * tx_send is not registered here because it lives in the gift dialog; initdialogliwuview
     * registers it each time that dialog is built.
     */
    private void setlistener(){
        tx_dongtai.setOnClickListener(this);
        tx_fensi.setOnClickListener(this);
        img_play.setOnClickListener(this);
        img_back.setOnClickListener(this);
        img_shoucang.setOnClickListener(this);
        img_head.setOnClickListener(this);
        ll_sixin.setOnClickListener(this);
        ll_liwu.setOnClickListener(this);
        rl_tonghua.setOnClickListener(this);
        tx_report.setOnClickListener(this);
        img_vip.setOnClickListener(this);
    }

    /**
     * Sends page 1 for the current type and parses the reply: the weibo branch fills the whole
     * header, the banner, the voice clip, the follow state and the posts, while the fans branch
     * fills only the ranking. onClick calls it again when a tab's adapter is still null.
     */
    private void initdta() {
        //网络请求菊花
        util.showRoundProcessDialog(this);
        //初始化动态列表
        new NetConnection(Contacts.urlzhubodongtai, "get", new NetConnection.SuccessCallback() {
            @Override
            public void onSuccess(final String result) throws JSONException {
                final  JSONObject json=new JSONObject(result);
                //判断是否在线
                if (json.getString("isonline").equals("online")){
                    tx_online.setText("(在线)");
                    //弹框提示对方在线
                    initdialogonline();
                }else {
                    tx_online.setText("(离线)");
                }

                // A status other than "1" shows the server's msg and leaves the views unchanged.
                if (json.getString("status").equals("1")){
                    // type is read when the reply arrives, so the branch follows the tab selected
                    // at that moment.
                    if (type.equals("weibo")){
                        //动态数据
                        allitem1=Integer.valueOf(json.getString("num"));
                        tx_shoucang.setText(json.getString("att_num"));
                        tx_name.setText(json.getJSONObject("userinfo").getString("nickname"));
                        // Any viplevel other than exactly "VIP0" shows the badge.
                        if (json.getJSONObject("userinfo").getString("viplevel").equals("VIP0")){
                            img_vip.setVisibility(View.GONE);
                        }else {
                            img_vip.setVisibility(View.VISIBLE);
                        }
                        //设置头像
                        ImageLoader.getInstance().displayImage(Contacts.urlroot +json.getJSONObject("userinfo").getJSONArray("head").getString(0),img_head,options);
                        // headpath and headurl hold the same URL; headpath goes to the chat screen
                        // and headurl to the video call.
                        headpath=Contacts.urlroot +json.getJSONObject("userinfo").getJSONArray("head").getString(0);
                        headurl=Contacts.urlroot +json.getJSONObject("userinfo").getJSONArray("head").getString(0);
                        //轮播图数据
                        listbannerpath=new ArrayList<String>();
                        for (int i=0;i<json.getJSONObject("anchor").getJSONArray("img").length();i++){
                            listbannerpath.add(Contacts.urlroot+json.getJSONObject("anchor").getJSONArray("img").getString(i));
                        }
                        // For example, a voiceprice of "10" shows as "10钻石/分钟".
                        tx_price.setText(json.getJSONObject("anchor").getString("voiceprice") +"钻石/分钟");
                        //轮播图的adapter_viewpager
                        final ArrayList<Fragment> listfragment=new ArrayList<>();
                        for (int i = 0; i < listbannerpath.size(); i++) {
                            // One fragment per banner URL; the list is captured final so the loop
                            // thread can read its size.
                            Fragment_vp_item f=new Fragment_vp_item(Activity_zhuboziliao.this,listbannerpath.get(i));
                            listfragment.add(f);
                        }
                        // Uses the support fragment manager, so the banner fragments follow this
                        // activity's lifecycle.
                        adapter=new Aty_zhuboziliao_vp_adapter(getSupportFragmentManager(),listfragment);
                        vp.setAdapter(adapter);
                        //轮播线程
                        isstart=true;
                        // Each load restarts the banner from the first page.
                        currientpager=0;
                        // The loop posts the current index, sleeps 2 s, then advances; with 3
                        // images the pager shows 0, 1, 2, 0, 1 and so on.
                        Thread t=new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while (isstart){
                                    //发送消息到handler
                                    Message message=new Message();
                                    message.what=0;
                                    // The wrap is checked before sending: after index 2 increments
                                    // to 3 and equals the size 3, index 0 is sent next.
                                    if (currientpager==listfragment.size()){
                                        currientpager=0;
                                    }
                                    message.obj=currientpager;
                                    // ViewPager must be driven on the UI thread, so the index
                                    // travels through mHandler instead of calling setCurrentItem
                                    // here.
                                    mHandler.sendMessage(message);
                                    try {
                                        // If the sleep is interrupted the increment is skipped, so
                                        // the same page is posted again on the next pass.
                                        Thread.sleep(2000);
                                        currientpager++;
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                        //多于一张时才开始滚动
                        if (listfragment.size()>1){
                            t.start();
                        }
                        //下载音频文件
                        final String voicepath= Contacts.urlroot+json.getJSONObject("anchor").getJSONArray("voice").getString(0);
                        // The download runs off the UI thread and writes currentfile when done;
                        // until then the play button finds currentfile null and does nothing.
                        new AsyncTask<Void,Void,Void>(){
                            @Override
                            protected Void doInBackground(Void... params) {
                                currentfile= Fileutils.downfile(voicepath);
                                return null;
                            }
                        }.execute();
                        // follow is only "0" or "1" after this point; before the first successful
                        // load it is null, and the follow and gift paths treat null differently.
                        if (json.getString("guanzhu").equals("0")){
                            follow="0";
                            img_shoucang.setImageDrawable(getResources().getDrawable(R.drawable.shoucang0));
                        }else {
                            follow="1";
                            img_shoucang.setImageDrawable(getResources().getDrawable(R.drawable.shoucang1));
                        }
                        //动态列表
                        JSONArray jsondongtai=json.getJSONArray("weibo");
                        listdongtai=new ArrayList<Dongtai>();
                        //数据初始化
                        for (int i=0;i<jsondongtai.length();i++){
                            // Parsed the same way in the scroll listener for later pages, so field
                            // changes must be made in both places.
                            Dongtai dongtai=new Dongtai();
                            dongtai.setName(json.getJSONObject("userinfo").getString("nickname"));
                            dongtai.setDongtaiid(jsondongtai.getJSONObject(i).getString("weibo_id"));
                            dongtai.setContent(jsondongtai.getJSONObject(i).getString("content"));
                            dongtai.setDianzan(jsondongtai.getJSONObject(i).getString("like_count"));
                            dongtai.setPinglun(jsondongtai.getJSONObject(i).getString("comments"));
                            dongtai.setHead(Contacts.urlroot+json.getJSONObject("userinfo").getJSONArray("head").getString(0));
                            dongtai.setTime(jsondongtai.getJSONObject(i).getString("created_time"));
                            dongtai.setSex(json.getJSONObject("userinfo").getString("gender"));
                            dongtai.setOffical(jsondongtai.getJSONObject(i).getString("is_official"));
                            dongtai.setHot(jsondongtai.getJSONObject(i).getString("is_hot"));
                            dongtai.setRecommend(jsondongtai.getJSONObject(i).getString("is_recommend"));
                            dongtai.setTop(jsondongtai.getJSONObject(i).getString("is_top"));
                            dongtai.setMeili(json.getJSONObject("userinfo").getString("meili"));
                            dongtai.setName(json.getJSONObject("userinfo").getString("nickname"));
                            // Reads the same element through json.getJSONArray("weibo"), which is
                            // the same array as jsondongtai.
                            dongtai.setUid(json.getJSONArray("weibo").getJSONObject(i).getString("created_userid"));
                            // Every post shares the author's VIP flag, "0" for VIP0 and "1"
                            // otherwise.
                            if (json.getJSONObject("userinfo").getString("viplevel").equals("VIP0")){
                                dongtai.setIsvip("0");
                            }else {
                                dongtai.setIsvip("1");
                            }
                            //图片
                            ArrayList<String> listimgurls=new ArrayList<String>();
                            for (int j=0;j<jsondongtai.getJSONObject(i).getJSONArray("img").length();j++){
                                listimgurls.add(Contacts.urlroot+ jsondongtai.getJSONObject(i).getJSONArray("img").getString(j));
                            }
                            dongtai.setListimgshow(listimgurls);

                            listdongtai.add(dongtai);
                        }
                        //动态
                        adapter1=new Aty_zhuboziliao_rc_adapterdongtai(Activity_zhuboziliao.this,listdongtai);
                        rc.setAdapter(adapter1);
                        // The anchor's account name; it is the chat userId, the call target and
                        // the key of the online check, and it stays null until this line runs.
                        tousername=json.getJSONObject("username").getString("username");

                    }else if (type.equals("fans")){
                        //粉丝条目
                        allitem2=Integer.valueOf(json.getString("num"));
                        listfans=new ArrayList<Paihangitem>();
                        JSONArray arrayfans=json.getJSONArray("fans");
                        //初始化
                        for (int i=0;i<arrayfans.length();i++){
                            Paihangitem fans=new Paihangitem();
                            // Fan avatars use the first head entry, prefixed with urlroot like the
                            // others.
                            fans.setImgpath(Contacts.urlroot+arrayfans.getJSONObject(i).getJSONArray("head").getString(0));
                            fans.setNickname(arrayfans.getJSONObject(i).getString("nickname"));
                            fans.setMoney(arrayfans.getJSONObject(i).getString("intimacy"));
                            // place is stored as given and not recomputed from the list order.
                            fans.setPosition(arrayfans.getJSONObject(i).getString("place"));
                            listfans.add(fans);
                        }
                        // Kept so that returning to the fans tab only swaps the adapter.
                        adapter2=new Aty_zhuboziliao_rc_fensi_adapter(Activity_zhuboziliao.this,listfans);
                        rc.setAdapter(adapter2);
                    }

                }else {
                    // The server's msg is appended to the toast text.
                    Toast.makeText(Activity_zhuboziliao.this,"数据请求失败"+json.getString("msg"),Toast.LENGTH_SHORT).show();
                }
                // The try discards any error from dismissing, for example when the progress dialog
                // is already gone.
                try {
                    util.cancleRoundProcessDialog();
                }catch (Exception e){
                }
            }
        }, new NetConnection.FailCallback() {
            @Override
            public void onFail() {
                // The failure toast also dismisses the progress dialog below, so the screen is
                // left empty but usable.
                Toast.makeText(Activity_zhuboziliao.this,"网络连失败",Toast.LENGTH_SHORT).show();
                try {
                    util.cancleRoundProcessDialog();
                }catch (Exception e){
                }
            }
        },"useruid",user.getUid(),"page","1","type",type,"anchoruid",intent.getStringExtra("zhuboid"));

    }


    /*
    实现点击实现监听
     */
    @Override
    public void onClick(View v) {

        // Handles the activity's own views and the gift dialog's send button; unknown ids fall
        // through to default.
        switch (v.getId()){
            case R.id.aty_zhuboziliao_tx_dongtai:
                // The tab choice is stored first, because initdta and the scroll listener read
                // type to choose what they request and parse.
                type="weibo";
                // adapter1 exists only after a successful weibo load; otherwise the whole profile
                // request is sent again.
                if (adapter1!=null){
                    rc.setAdapter(adapter1);
                }else {
                    initdta();
                }
                break;

            case R.id.aty_zhuboziliao_tx_fensi:
                type="fans";
                // The first tap on the fans tab always goes through initdta, since adapter2 is
                // created only there.
                if (adapter2!=null){
                    rc.setAdapter(adapter2);
                }else {
                    initdta();
                }
                break;

            //点击音频文件播放
            case R.id.aty_zhuboziliao_img_play:
                // A non-null player is either playing or paused/completed; start() resumes or
                // replays it and swaps in the animated icon.
                if (mPlayer!=null){
                    if (mPlayer.isPlaying()){
                        mPlayer.pause();
                        // This relies on animationDrawable from the earlier start, since isPlaying
                        // is true only after some start call.
                        animationDrawable.stop();
                        img_play.setImageDrawable(getResources().getDrawable(R.drawable.play2));
                    }else {
                        try {
                            mPlayer.start();
                            // The cast needs playanim to be an animation-list drawable; a failure
                            // here is caught and reported as a load error.
                            img_play.setImageDrawable(getResources().getDrawable(R.drawable.playanim));
                            animationDrawable= (AnimationDrawable) img_play.getDrawable();
                            animationDrawable.start();
                        }catch (Exception e){
                            Toast.makeText(this,"资源加载失败",Toast.LENGTH_SHORT).show();
                        }
                    }
                }else {
                    // The player is created before the file check and released right away if the
                    // file is not ready, keeping mPlayer null so the next tap retries.
                    mPlayer=new MediaPlayer();
                    //音频还没下载完或下载失败时不建播放器,下次点击再试
                    if(currentfile!=null&&currentfile.exists()){
                        try {
                            mPlayer.setDataSource(currentfile.getAbsolutePath());
                            // prepare() is synchronous, which is acceptable for a file that is
                            // already stored locally.
                            mPlayer.prepare();
                            mPlayer.start();
                            img_play.setImageDrawable(getResources().getDrawable(R.drawable.playanim));
                            animationDrawable= (AnimationDrawable) img_play.getDrawable();
                            animationDrawable.start();

                            // On completion only the animation stops; mPlayer stays set, so the
                            // next tap calls start() and replays from the beginning.
                            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    try {
                                        animationDrawable.stop();
                                    }catch (Exception e){

                                    }
                                }
                            });
                        } catch (IOException e) {
                            // A source or prepare failure releases the player so the next tap
                            // builds a new one.
                            Log.e("aty_zhuborenzheng","播放失败");
                            mPlayer.release();
                            mPlayer=null;
                        }
                    }else {
                        mPlayer.release();
                        mPlayer=null;
                    }
                }
                break;
            //返回上一层
            case R.id.aty_zhuboziliao_img_back:
                // Ends the activity; onDestroy then stops the banner loop and the player.
                finish();
                break;
            //点击关注
            case R.id.aty_zhuboziliao_img_shoucang:
                //资料没取到时follow为空,不做操作
                if ("0".equals(follow)){
                    // Follow request; on status "1" it sets the filled icon, follow "1" and adds
                    // one to the shown follower count.
                    new NetConnection(Contacts.urlshoucang0, new NetConnection.SuccessCallback() {
                        @Override
                        public void onSuccess(String result) throws JSONException {
                            JSONObject json=new JSONObject(result);
                            if (json.getString("status").equals("1")){
                                Toast.makeText(Activity_zhuboziliao.this,"关注成功",Toast.LENGTH_SHORT).show();
                                img_shoucang.setImageDrawable(getResources().getDrawable(R.drawable.shoucang1));
                                follow="1";
                                // Parses the count text that initdta set from att_num, so "12"
                                // becomes "13".
                                tx_shoucang.setText(String.valueOf(Integer.valueOf(tx_shoucang.getText().toString())+1));
                            }else {
                                Toast.makeText(Activity_zhuboziliao.this,"操作失败"+json.getString("msg"),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new NetConnection.FailCallback() {
                        @Override
                        public void onFail() {
                            Toast.makeText(Activity_zhuboziliao.this,"网络连接失败",Toast.LENGTH_SHORT).show();
                        }
                    },"uid",user.getUid(),"touid",intent.getStringExtra("zhuboid"));
                }else if ("1".equals(follow)){
                    // Unfollow request, the mirror of the follow branch, with the count going from
                    // "13" back to "12".
                    new NetConnection(Contacts.urlshoucang1, new NetConnection.SuccessCallback() {
                        @Override
                        public void onSuccess(String result) throws JSONException {
                            JSONObject json=new JSONObject(result);
                            if (json.getString("status").equals("1")){
                                Toast.makeText(Activity_zhuboziliao.this,"取消关注成功",Toast.LENGTH_SHORT).show();
                                img_shoucang.setImageDrawable(getResources().getDrawable(R.drawable.shoucang0));
                                follow="0";
                                // The count is taken from the displayed text, not from the server,
                                // so it reflects only this screen's changes.
                                tx_shoucang.setText(String.valueOf(Integer.valueOf(tx_shoucang.getText().toString())-1));
                            }else {
                                Toast.makeText(Activity_zhuboziliao.this,"操作失败"+json.getString("msg"),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new NetConnection.FailCallback() {
                        @Override
                        public void onFail() {
                            Toast.makeText(Activity_zhuboziliao.this,"网络连接失败",Toast.LENGTH_SHORT).show();
                        }
                    },"uid",user.getUid(),"touid",intent.getStringExtra("zhuboid"));
                }

                break;
            //点击跳到对应的个人资料
            case R.id.aty_zhuboziliao_img_head:
                // Opens the detail screen with the same anchor id this screen received.
                targetIntent=new Intent(this,Activity_zhubodetail.class);
                targetIntent.putExtra("zhuboid",intent.getStringExtra("zhuboid"));
                startActivity(targetIntent);
                break;
            //点击私信按钮
            case R.id.aty_zhuboziliao_ll_sixin:

                //点击按钮跳聊天页面
                new NetConnection(Contacts.urladdtalk, new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {
                        targetIntent = new Intent(Activity_zhuboziliao.this, Activity_chat.class);
                        // userId and tousername both carry the account name from the profile
                        // response; before that load finishes they are null.
                        targetIntent.putExtra("userId", tousername);
                        // chatType 1 is passed as the receiving chat screen expects it; its
                        // meaning is defined there.
                        targetIntent.putExtra("chatType", 1);
                        targetIntent.putExtra("tousernickname",tx_name.getText().toString());
                        targetIntent.putExtra("tohead",headpath);
                        targetIntent.putExtra("tousername",tousername);
                        targetIntent.putExtra("toanchor","1");
                        targetIntent.putExtra("toid",intent.getStringExtra("zhuboid"));
                        startActivity(targetIntent);
                    }
                }, new NetConnection.FailCallback() {
                    @Override
                    public void onFail() {
                        Toast.makeText(Activity_zhuboziliao.this,"网络连接失败",Toast.LENGTH_SHORT).show();
                    }
                },"uid",user.getUid(),"touid",intent.getStringExtra("zhuboid"));

                break;
            //点击通话
            case R.id.aty_zhuboziliao_rl_tonghua:
                // The call flow chains four checks: urladdtalk, then urlprechat (status "1"
                // continues, anything else opens the top-up prompt), then urlisonline by username,
                // then the local EMClient connection, and only then opens the video call.
                new NetConnection(Contacts.urladdtalk, new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {
                        new NetConnection(Contacts.urlprechat, new NetConnection.SuccessCallback() {
                            @Override
                            public void onSuccess(String result) throws JSONException {
                                JSONObject json=new JSONObject(result);
                                // A refusal from prechat opens dialog1, which offers a purchase.
                                if (json.getString("status").equals("1")){
                                    //判断是否在线
                                    new NetConnection(Contacts.urlisonline, new NetConnection.SuccessCallback() {
                                        @Override
                                        public void onSuccess(String result) throws JSONException {
                                            JSONObject json=new JSONObject(result);
                                            //在线
                                            if (json.getString("isonline").equals("online")){
                                                //判断环信是否连上
                                                if (!EMClient.getInstance().isConnected()) {
                                                    Toast.makeText(Activity_zhuboziliao.this, R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
                                                }else {
                                                    targetIntent=new Intent(Activity_zhuboziliao.this,Activity_videocall.class);
                                                    // "call" marks an outgoing call for the video
                                                    // screen, which also receives the name, the head URL
                                                    // and the anchor id.
                                                    targetIntent.putExtra("type","call");
                                                    targetIntent.putExtra("username",tousername);
                                                    targetIntent.putExtra("toname",tx_name.getText().toString());
                                                    targetIntent.putExtra("tohead",headurl);
                                                    targetIntent.putExtra("toid",intent.getStringExtra("zhuboid"));
                                                    startActivity(targetIntent);
                                                }
                                            }else {
                                                Toast.makeText(Activity_zhuboziliao.this,"对方不在线，暂时无法接听",Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }, new NetConnection.FailCallback() {
                                        @Override
                                        public void onFail() {
                                            Toast.makeText(Activity_zhuboziliao.this,"网络连接失败",Toast.LENGTH_SHORT).show();
                                        }
                                    },"username",tousername);
                                }else {
                                    initdialog1();
                                }
                            }
                        }, new NetConnection.FailCallback() {
                            @Override
                            public void onFail() {
                                Toast.makeText(Activity_zhuboziliao.this,"网络连接失败",Toast.LENGTH_SHORT).show();
                            }
                        },"uid",user.getUid(),"anchoruid",intent.getStringExtra("zhuboid"));
                    }
                }, new NetConnection.FailCallback() {
                    @Override
                    public void onFail() {
                        Toast.makeText(Activity_zhuboziliao.this,"网络连接失败",Toast.LENGTH_SHORT).show();
                    }
                }, "uid", user.getUid(), "touid", intent.getStringExtra("zhuboid"));

                break;
            //点击跳转到礼物界面
            case R.id.aty_zhuboziliao_ll_liwu:
                // The gift catalogue is fetched on every tap, so the page lists and the selected
                // state start fresh each time.
                new NetConnection(Contacts.urlgetliwu, "get", new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {
                        JSONObject json=new JSONObject(result);
                        if (json.getString("status").equals("1")){
                            JSONArray arrgifts=json.getJSONArray("gift");
                            listgift0=new ArrayList<Gift>();
                            listgift1=new ArrayList<Gift>();
                            listgift2=new ArrayList<Gift>();
                            // Gifts are split by index: 0–7 on page one, 8–15 on page two and the
                            // rest on page three; 20 gifts give pages of 8, 8 and 4.
                            for (int i=0;i<arrgifts.length();i++){
                                Gift gift=new Gift();
                                gift.setName(arrgifts.getJSONObject(i).getString("gname"));
                                gift.setId(arrgifts.getJSONObject(i).getString("gid"));
                                gift.setImgurl(arrgifts.getJSONObject(i).getJSONArray("jpg").getString(0));
                                gift.setPrice(arrgifts.getJSONObject(i).getString("price"));
                                //初始化都为0
                                gift.setIschoosed("0");
                                if (i<8){
                                    listgift0.add(gift);
                                }else if (i<16){
                                    listgift1.add(gift);
                                }else {
                                    listgift2.add(gift);
                                }
                            }
                            // All three pages are always inflated, so with 8 or fewer gifts pages
                            // two and three are empty grids.
                            v1=LayoutInflater.from(Activity_zhuboziliao.this).inflate(R.layout.dialog_liwus_vp_item,null);
                            v2=LayoutInflater.from(Activity_zhuboziliao.this).inflate(R.layout.dialog_liwus_vp_item,null);
                            v3=LayoutInflater.from(Activity_zhuboziliao.this).inflate(R.layout.dialog_liwus_vp_item,null);
                            //初始化子项中的GridView
                            initvpitem();
                            listviews=new ArrayList<>();
                            listviews.add(v1);
                            listviews.add(v2);
                            listviews.add(v3);
                            // Builds and shows the gift dialog with listviews as its pages.
                            initdialogliwu();
                        }else {
                            Toast.makeText(Activity_zhuboziliao.this,"数据初始化失败"+json.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new NetConnection.FailCallback() {
                    @Override
                    public void onFail() {
                        Toast.makeText(Activity_zhuboziliao.this,"网络连接失败",Toast.LENGTH_SHORT).show();
                    }
                });

                break;

            // Send button inside the gift dialog; a user who is not following the anchor is first
            // shown the follow prompt instead of sending.
            case R.id.dialog_liwu_tx_send:
                // A null follow (profile not loaded) is not "0", so the gift is sent without the
                // follow prompt.
                if ("0".equals(follow)){
                    initdialog2();
                }else{
                    // Sends the anchor id, the raw quantity text and persent; if no gift was
                    // tapped, goods is null.
                    new NetConnection(Contacts.urlsendpresend, new NetConnection.SuccessCallback() {
                        @Override
                        public void onSuccess(String result) throws JSONException {
                            JSONObject json = new JSONObject();
                            json = new JSONObject(result);
                            if (json.getString("status").equals("1")) {
                                Toast.makeText(Activity_zhuboziliao.this, "礼物赠送成功",Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(Activity_zhuboziliao.this, "礼物赠送失败"+json.getString("msg"),Toast.LENGTH_SHORT).show();
                                // On a refusal the gift dialog is closed and the top-up prompt is
                                // shown in its place.
                                dialog.cancel();
                                //弹框充值
                                initdialog1();
                            }
                        }
                    }, new NetConnection.FailCallback() {
                        @Override
                        public void onFail() {
                            Toast.makeText(Activity_zhuboziliao.this,"网络连接失败",Toast.LENGTH_SHORT).show();

                        }
                    }, "useruid", user.getUid(), "anchoruid", intent.getStringExtra("zhuboid"), "num", et_shuliang.getText().toString(), "goods", persent);
                }
                break;

            //点击举报
            case R.id.aty_zhuboziliao_img_report:
                // initdialog3 already wires the sheet; the second call re-registers the same
                // listeners and re-checks the first box, with the same end state.
                initdialog3();
                initdialog3view();
                break;
            default:
                break;
        }

    }

    /*
    初始化VP子项目
     */
    private void initvpitem() {
        //找到vp里的Grid
        final GridView gv1= (GridView) v1.findViewById(R.id.dialog_liwus_vp_item_gv);
        // Each grid gets a new adapter over its page list; a selection callback updates the label
        // and persent, replaces that page's list with the one the adapter returns, and rebuilds
        // all three adapters so the selection marks redraw.
        GridView gv2= (GridView) v2.findViewById(R.id.dialog_liwus_vp_item_gv);
        GridView gv3= (GridView) v3.findViewById(R.id.dialog_liwus_vp_item_gv);
        //给Grid控件添加适配器一
        Dialog_liwu_vp_gvadapter adaptergv1=new Dialog_liwu_vp_gvadapter(this, listgift0, new Dialog_liwu_vp_gvadapter.Giftcallback() {
            //当有礼物被选中时候回调
            @Override
            public void onchosed(Gift gift,ArrayList<Gift> listgift) {
                // tx_leibie belongs to the gift dialog, which is already showing when a grid item
                // can be tapped.
                tx_leibie.setText(gift.getName());
                // The last selection on any page wins, since all three callbacks write the same
                // field.
                persent=gift.getId();
                // The adapter's returned list replaces the page list, so the rebuild below uses
                // its selection flags.
                listgift0=listgift;
                // Re-entering initvpitem only reattaches adapters; it does not recurse at once,
                // because the new callbacks fire only on the next tap.
                initvpitem();
            }
        });
        // The first page's grid; the same pattern repeats for pages two and three with their own
        // lists.
        gv1.setAdapter(adaptergv1);
        //给Grid控件添加适配器二
        Dialog_liwu_vp_gvadapter adaptergv2=new Dialog_liwu_vp_gvadapter(this,listgift1, new Dialog_liwu_vp_gvadapter.Giftcallback() {
            @Override
            public void onchosed(Gift gift,ArrayList<Gift> listgift) {
                tx_leibie.setText(gift.getName());
                // The second page's selection also overwrites persent; the selection state of the
                // other pages is kept only in their own lists.
                persent=gift.getId();
                listgift1=listgift;
                initvpitem();
            }
        });
        gv2.setAdapter(adaptergv2);
        //给Grid控件添加适配器三
        Dialog_liwu_vp_gvadapter adaptergv3=new Dialog_liwu_vp_gvadapter(this, listgift2, new Dialog_liwu_vp_gvadapter.Giftcallback() {
            @Override
            public void onchosed(Gift gift, ArrayList<Gift> listgift) {
                tx_leibie.setText(gift.getName());
                persent=gift.getId();
                // The third page holds every gift from index 16 on, so a long catalogue makes this
                // grid longer.
                listgift2=listgift;
                initvpitem();
            }
        });
        gv3.setAdapter(adaptergv3);
    }

    /*
    弹框:点击对方在线提醒
     */
    private void initdialogonline(){
        // Centred notice shown when the profile reply says the anchor is online; it is rebuilt on
        // every load.
        dialog4=new Dialog(this);
        dialog4.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog4.setContentView(R.layout.dialog_online);
        Window dialogWindow = dialog4.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        WindowManager m = this.getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        // On a 1080×1920 display this gives a 756×480 window; getWidth and getHeight are the older
        // Display APIs.
        p.width=(int)(d.getWidth() * 0.7);    //宽度为屏幕的0.7
        p.height=(int)(d.getHeight() * 0.25);  //高度设置为屏幕的0.25
        dialogWindow.setAttributes(p);
        // Notifies the dialog of the new attributes so the size takes effect before show.
        dialog4.onWindowAttributesChanged(p);
        dialogWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.whitebutton));
        //获取控件
        initdialog4view();
        dialog4.show();
    }

    /*
    弹框:对方在线提醒的按钮
     */
    private void initdialog4view(){
        Button btn_onlinecommit= (Button) dialog4.findViewById(R.id.dialog_online_btn_commit);
        btn_onlinecommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same chained call flow as the bottom call button, including the balance
                // and online checks.
                rl_tonghua.callOnClick();
            }
        });

    }


    /*
      弹框:礼物选择
     */
    private void initdialogliwu() {
        // Bottom sheet spanning the full width and 35% of the height; on a 1920-px-tall display
        // that is 672 px.
        dialog =new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_liwus);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        WindowManager m = this.getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        // The factor 1 keeps the full screen width.
        p.width=(int)(d.getWidth() * 1);    //宽度为屏幕宽
        p.height=(int)(d.getHeight() * 0.35);  //高度设置为屏幕的0.35
        dialogWindow.setAttributes(p);
        dialog.onWindowAttributesChanged(p);
        dialogWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.whitebutton));

        //初始化属性控件
        initdialogliwuview();

        // Shown only after initdialogliwuview has bound the pager and the send button.
        dialog.show();
    }



    /*
    弹框:点击礼物的view控件
     */
    private void initdialogliwuview() {
        // The adapter takes the three pre-built page views; their grids were wired by initvpitem
        // beforehand.
        vpgift= (ViewPager) dialog.findViewById(R.id.dialog_liwus_vp);
        vpgift.setAdapter(new Dialog_liwu_vp_adapter(this,listviews));

        tx_leibie= (TextView) dialog.findViewById(R.id.dialog_liwu_tx_liwuleibie);
        // Read only when send is tapped, so the text at that moment is what gets sent.
        et_shuliang= (EditText) dialog.findViewById(R.id.dialog_liwu_et_shuliang);
        tx_leibie= (TextView) dialog.findViewById(R.id.dialog_liwu_tx_liwuleibie);

        tx_send= (TextView) dialog.findViewById(R.id.dialog_liwu_tx_send);
        // Routes the send tap into the activity's onClick, in the dialog_liwu_tx_send case.
        tx_send.setOnClickListener(this);
    }



    /*
    弹框:聊天，视屏时提示余额不足
     */
    private void initdialog1() {
        // Top-up prompt shown when a call is refused or a gift fails; same 70% × 25% sizing as the
        // online notice.
        dialog1 =new Dialog(this);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.dialog_buy);
        Window dialogWindow = dialog1.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        WindowManager m = this.getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        p.width=(int)(d.getWidth() * 0.7);    //宽度为屏幕的0.7
        p.height=(int)(d.getHeight() * 0.25);  //高度设置为屏幕的0.25
        dialogWindow.setAttributes(p);
        dialog1.onWindowAttributesChanged(p);
        dialogWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.whitebutton));

        //初始化属性控件
        initdialog1view();
        // The buttons are wired in initdialog1view before show.
        dialog1.show();
    }

    /*
    弹框:判断余额情况的view控件
     */
    private void initdialog1view() {
        // Both buttons come from the dialog_buy layout, so they must be looked up after
        // setContentView.
        Button btn_buy= (Button) dialog1.findViewById(R.id.dialog_buy_btn_buy);
        Button btn_cancle= (Button) dialog1.findViewById(R.id.dialog_buy_btn_cancle);

        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the order with urlpaycord using fixed parameter values and the current
                // time; both of its callbacks are empty, so its result is not used.
                new NetConnection(Contacts.urlpaycord, new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {

                    }
                }, new NetConnection.FailCallback() {
                    @Override
                    public void onFail() {

                    }
                },"pointpay","1001","parmessend0",user.getUid()+"+2","parmessend1",System.currentTimeMillis()+"","type","爱贝");

                // Builds the payment order: fixed ware id 2, the current millisecond time as the
                // order id, the user id, and the notify URL from Contacts.
                IAppPayOrderUtils orderUtils=new IAppPayOrderUtils();
                orderUtils.setAppid(Contacts.apayappid);
                orderUtils.setWaresid(2);
                orderUtils.setCporderid(String.valueOf(System.currentTimeMillis()));
                orderUtils.setAppuserid(user.getUid());
                orderUtils.setNotifyurl(Contacts.apaybackurl);
                // getTransdata signs the order with the key from Contacts; the result callback
                // only logs, and no balance is refreshed here.
                IAppPay.startPay(Activity_zhuboziliao.this, orderUtils.getTransdata(Contacts.apayprivatekey), new IPayResultCallback() {
                    @Override
                    public void onPayResult(int resultCode, String resultData, String sign) {
                        Log.i("aty_main",resultCode+resultData +sign);
                    }
                });
            }
        });

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the prompt without any request.
                dialog1.cancel();
            }
        });

    }


    /*
      弹框:关注对话框
     */
    private void initdialog2() {
        // Follow prompt shown when a non-follower tries to send a gift; it is 80% wide and 25%
        // tall.
        dialog2=new Dialog(this);
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog2.setContentView(R.layout.dialog_guanzhu);
        Window dialogWindow = dialog2.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        WindowManager m = this.getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        p.width=(int)(d.getWidth() * 0.8);    //宽度为屏幕的0.8
        p.height=(int)(d.getHeight() * 0.25);  //高度设置为屏幕的0.25
        dialogWindow.setAttributes(p);
        dialog2.onWindowAttributesChanged(p);
        dialogWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.whitebutton));

        //初始化关注用空间
        initdialog2view();

        dialog2.show();
    }

    private void initdialog2view(){
        // Looked up after setContentView in initdialog2, which calls this method.
        btn_guanzhu= (Button) dialog2.findViewById(R.id.dialog_guanzhu_btn_guanzhu);

        btn_guanzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same follow request as the header icon; dialog2 is closed on success, on refusal
                // and on network failure.
                new NetConnection(Contacts.urlshoucang0, new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {
                        JSONObject json=new JSONObject(result);
                        if (json.getString("status").equals("1")){
                            Toast.makeText(Activity_zhuboziliao.this,"关注成功",Toast.LENGTH_SHORT).show();
                            img_shoucang.setImageDrawable(getResources().getDrawable(R.drawable.shoucang1));
                            follow="1";
                            // Mirrors the header follow path, so the gift dialog's next send goes
                            // through because follow is now "1".
                            tx_shoucang.setText(String.valueOf(Integer.valueOf(tx_shoucang.getText().toString())+1));
                            //断开对话框
                            dialog2.cancel();
                        }else {
                            Toast.makeText(Activity_zhuboziliao.this,"操作失败"+json.getString("msg"),Toast.LENGTH_SHORT).show();
                            dialog2.cancel();
                        }
                    }
                }, new NetConnection.FailCallback() {
                    @Override
                    public void onFail() {
                        Toast.makeText(Activity_zhuboziliao.this,"网络连接失败",Toast.LENGTH_SHORT).show();
                        dialog2.cancel();
                    }
                },"uid",user.getUid(),"touid",intent.getStringExtra("zhuboid"));
            }
        });
    }

    /*
    弹框:举报功能
     */
    private void initdialog3(){
        // Bottom sheet 90% wide; no height is set, so the layout's own height is used.
        dialog3=new Dialog(this);
        dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog3.setContentView(R.layout.dialog_report);
        Window dialogWindow = dialog3.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager m = this.getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialogWindow.getAttributes();  //获取对话框当前的参数值
        p.width=(int)(d.getWidth() * 0.9);    //宽度为屏幕的0.9
        dialogWindow.setAttributes(p);
        dialog3.onWindowAttributesChanged(p);
        dialogWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.whitebutton));

        // Wires the checkboxes and buttons before the sheet is shown.
        initdialog3view();
        dialog3.show();
    }

    private void initdialog3view(){
        //五个原因的选择
        final CheckBox cb_guanggao= (CheckBox) dialog3.findViewById(R.id.dialog_report_cb_guanggao);
        // The five checkboxes act as a radio group: checking one unchecks the other four, while
        // unchecking leaves the rest alone, so zero boxes may end up checked.
        final CheckBox cb_buyoushan= (CheckBox) dialog3.findViewById(R.id.dialog_report_cb_buyoushan);
        final CheckBox cb_weifa= (CheckBox) dialog3.findViewById(R.id.dialog_report_cb_weifa);
        final CheckBox cb_xuexing= (CheckBox) dialog3.findViewById(R.id.dialog_report_cb_xuexing);
        final CheckBox cb_qita= (CheckBox) dialog3.findViewById(R.id.dialog_report_cb_qita);

        // Cancel only closes the sheet; commit validates and sends the report.
        TextView tx_cancle= (TextView) dialog3.findViewById(R.id.dialog_report_tx_cancle);
        TextView tx_commit= (TextView) dialog3.findViewById(R.id.dialog_report_tx_commit);
        //色情
        cb_guanggao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the others fires their listeners with false, which do nothing, so the
                // changes do not cascade.
                if (isChecked){
                    cb_buyoushan.setChecked(false);
                    cb_weifa.setChecked(false);
                    cb_xuexing.setChecked(false);
                    cb_qita.setChecked(false);
                }
            }
        });
        //欺诈
        cb_buyoushan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pattern as the first box: only a check event clears the other four.
                if (isChecked){
                    cb_weifa.setChecked(false);
                    cb_xuexing.setChecked(false);
                    cb_qita.setChecked(false);
                    cb_guanggao.setChecked(false);
                }
            }
        });
        //广告骚扰
        cb_weifa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Listener for cb_weifa; its report reason is "广告骚扰", as chosen in the commit
                // handler.
                if (isChecked){
                    cb_buyoushan.setChecked(false);
                    cb_xuexing.setChecked(false);
                    cb_qita.setChecked(false);
                    cb_guanggao.setChecked(false);
                }
            }
        });
        //违法
        cb_xuexing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Listener for cb_xuexing; its report reason is "违法".
                if (isChecked){
                    cb_buyoushan.setChecked(false);
                    cb_weifa.setChecked(false);
                    cb_qita.setChecked(false);
                    cb_guanggao.setChecked(false);
                }
            }
        });
        //政治敏感
        cb_qita.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Listener for cb_qita; its report reason is "政治敏感".
                if (isChecked){
                    cb_buyoushan.setChecked(false);
                    cb_weifa.setChecked(false);
                    cb_xuexing.setChecked(false);
                    cb_guanggao.setChecked(false);
                }
            }
        });
        //取消
        tx_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the sheet without sending anything.
                dialog3.cancel();
            }
        });
        //提交
        tx_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first checked box in fixed order gives the reason; since at most one stays
                // checked, that is the only checked box.
                String reason="";
                if (cb_guanggao.isChecked()){
                    reason="色情";
                }else if (cb_buyoushan.isChecked()){
                    reason="欺诈";
                }else if (cb_weifa.isChecked()){
                    reason="广告骚扰";
                }else if (cb_xuexing.isChecked()){
                    reason="违法";
                }else if (cb_qita.isChecked()){
                    reason="政治敏感";
                }

                // A report is sent only when some box is checked; otherwise the "请至少选择一项" toast is
                // shown and nothing is sent.
                if (cb_guanggao.isChecked()||cb_buyoushan.isChecked()|cb_qita.isChecked()||cb_weifa.isChecked()|cb_xuexing.isChecked()){
                    // Sends uid, touid and the reason text; the sheet stays open after both
                    // success and failure.
                    new NetConnection(Contacts.urlreport, new NetConnection.SuccessCallback() {
                        @Override
                        public void onSuccess(String result) throws JSONException {
                            JSONObject json=new JSONObject(result);
                            if (json.getString("status").equals("1")){
                                Toast.makeText(Activity_zhuboziliao.this,"举报成功",Toast.LENGTH_SHORT).show();

                            }else {
                                Toast.makeText(Activity_zhuboziliao.this,json.getString("msg"),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new NetConnection.FailCallback() {
                        @Override
                        public void onFail() {
                            Toast.makeText(Activity_zhuboziliao.this,"网络连接失败",Toast.LENGTH_SHORT).show();
                        }
                    },"uid",user.getUid(),"touid",intent.getStringExtra("zhuboid"),"reason",reason);
                }else {
                    Toast.makeText(Activity_zhuboziliao.this,"请至少选择一项",Toast.LENGTH_SHORT).show();
                }


            }
        });

        // Set after the listeners so they run; the sheet opens with the first reason already
        // selected.
        cb_guanggao.setChecked(true);
    }


    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread where
     * the ViewPager may be changed.
     */
    private  Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //viewpager的页面轮播
                case 0:
                    // obj is the boxed index from the banner loop, always below the fragment count
                    // because of the wrap check.
                    vp.setCurrentItem((Integer)msg.obj);
                    break;
            }

        }

    };

    /**
     * Loads the next page when scrolling stops at the last item, while more items remain and no
     * other page request is in flight.
     */
    private void addscrolllistener(){
        rc.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //滑动分停止和滑动状态
                if (newState==RecyclerView.SCROLL_STATE_IDLE){
                    // Copies the counters of the active tab into the shared page and allitem
                    // fields.
                    if (type.equals("weibo")){
                        allitem=allitem1;
                        page=page1;
                    }else if (type.equals("fans")){
                        allitem=allitem2;
                        page=page2;
                    }
                    //获取总条目
                    int count = recyclerView.getAdapter().getItemCount();
                    // The next test assumes 10 items per page: with allitem 25, pages 1 and 2
                    // trigger loads, and at page 3, 30 is not below 25, so loading stops.
                    int lastposition=manager.findLastVisibleItemPosition();
                    //当滑动到底部
                    if (lastposition==count - 1 && page * 10 <allitem) {
                        //上拉加载数据
                        if (movey>0&&!loading){
                            // Set before the request and cleared in both callbacks, so repeated
                            // idle events at the bottom cannot start a second request.
                            loading=true;
                            // Requests page+1 via ++page, while page1 or page2 is incremented only
                            // on success; for example page1 2 requests page 3, and only success
                            // sets page1 to 3, so a failure retries the same page.
                            new NetConnection(Contacts.urlzhubodongtai, "get", new NetConnection.SuccessCallback() {
                                @Override
                                public void onSuccess(final String result) throws JSONException {
                                    loading=false;
                                    final JSONObject json=new JSONObject(result);
                                    if (json.getString("status").equals("1")){
                                        //动态数据
                                        if (type.equals("weibo")){
                                            JSONArray arraydongtai=json.getJSONArray("weibo");
                                            listdongtaiadd=new ArrayList<Dongtai>();
                                            //数据解析实体
                                            for (int i=0;i<arraydongtai.length();i++){
                                                Dongtai dongtai=new Dongtai();
                                                dongtai.setName(json.getJSONObject("userinfo").getString("nickname"));
                                                dongtai.setDongtaiid(arraydongtai.getJSONObject(i).getString("weibo_id"));
                                                dongtai.setContent(arraydongtai.getJSONObject(i).getString("content"));
                                                dongtai.setDianzan(arraydongtai.getJSONObject(i).getString("like_count"));
                                                dongtai.setPinglun(arraydongtai.getJSONObject(i).getString("comments"));
                                                dongtai.setHead(Contacts.urlroot +json.getJSONObject("userinfo").getJSONArray("head").getString(0));
                                                dongtai.setTime(arraydongtai.getJSONObject(i).getString("created_time"));
                                                dongtai.setSex(json.getJSONObject("userinfo").getString("gender"));
                                                dongtai.setOffical(arraydongtai.getJSONObject(i).getString("is_official"));
                                                dongtai.setHot(arraydongtai.getJSONObject(i).getString("is_hot"));
                                                dongtai.setRecommend(arraydongtai.getJSONObject(i).getString("is_recommend"));
                                                dongtai.setTop(arraydongtai.getJSONObject(i).getString("is_top"));
                                                dongtai.setMeili(json.getJSONObject("userinfo").getString("meili"));
                                                dongtai.setName(json.getJSONObject("userinfo").getString("nickname"));
                                                dongtai.setUid(json.getJSONArray("weibo").getJSONObject(i).getString("created_userid"));
                                                if (json.getJSONObject("userinfo").getString("viplevel").equals("VIP0")){
                                                    dongtai.setIsvip("0");
                                                }else {
                                                    dongtai.setIsvip("1");
                                                }
                                                //图片
                                                ArrayList<String> listimgurls=new ArrayList<String>();
                                                for (int j=0;j<arraydongtai.getJSONObject(i).getJSONArray("img").length();j++){
                                                    listimgurls.add(Contacts.urlroot+ arraydongtai.getJSONObject(i).getJSONArray("img").getString(j));
                                                }
                                                dongtai.setListimgshow(listimgurls);
                                                listdongtaiadd.add(dongtai);
                                            }

                                            //动态
                                            listdongtai.addAll(listdongtai.size(),listdongtaiadd);
                                            adapter1.notifyDataSetChanged();
                                            page1++;
                                        }else if (type.equals("fans")){
                                            //粉丝
                                            listfansadd=new ArrayList<Paihangitem>();
                                            JSONArray arrayfans=json.getJSONArray("fans");
                                            //初始化
                                            for (int i=0;i<arrayfans.length();i++){
                                                Paihangitem fans=new Paihangitem();
                                                fans.setImgpath(Contacts.urlroot+arrayfans.getJSONObject(i).getJSONArray("head").getString(0));
                                                fans.setNickname(arrayfans.getJSONObject(i).getString("nickname"));
                                                fans.setMoney(arrayfans.getJSONObject(i).getString("intimacy"));
                                                fans.setPosition(arrayfans.getJSONObject(i).getString("place"));
                                                listfansadd.add(fans);
                                            }

                                            // The fan rows are appended the same way to the list
                                            // held by adapter2.
                                            listfans.addAll(listfans.size(),listfansadd);
                                            adapter2.notifyDataSetChanged();
                                            page2++;
                                        }
                                    }else {
                                        // On a refused page the counter stays unchanged, so the
                                        // next scroll to the bottom asks for the same page again.
                                        Toast.makeText(Activity_zhuboziliao.this,"获取数据失败"+json.getString("msg"),Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new NetConnection.FailCallback() {
                                @Override
                                public void onFail() {
                                    loading=false;
                                    Toast.makeText(Activity_zhuboziliao.this,"网络连接失败",Toast.LENGTH_SHORT).show();
                                }
                            },"useruid",user.getUid(),"page",String.valueOf(++page),"type",type,"anchoruid",intent.getStringExtra("zhuboid"));

                        }

                    }else if (lastposition==count - 1&&manager.findFirstVisibleItemPosition()!=0){
                        Toast.makeText(Activity_zhuboziliao.this,"已经到底了",Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                movex=dx;
                // Only the last vertical delta is kept; a positive value means the latest movement
                // was toward the end of the list.
                movey=dy;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the result code is checked: 3 shows a low-balance toast, whatever the request code.
        switch (resultCode){
            case 3:
                Toast.makeText(Activity_zhuboziliao.this,"您的钻石余额不足",Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mPlayer is null if the clip was never played; the catch absorbs that case.
        try {
            mPlayer.stop();
            mPlayer=null;
        }catch (Exception e){

        }
        // The banner loop sees this on its next check, so it ends within about one 2 s sleep.
        isstart=false;
    }
}
