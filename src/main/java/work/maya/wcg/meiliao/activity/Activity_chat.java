/*
 * Hosts the EaseChatFragment for one conversation and adds a gift panel and a top-up prompt.
 * onCreate stores the "tohead" extra on the saved user, mounts the fragment with the launch
 * extras, broadcasts "istalk" and registers for "nomoney". Tapping the gift icon fetches the gift
 * list, splits it into three pages of a ViewPager and shows it in a bottom dialog. Choosing a gift
 * records its id in persent, and the send button posts it with the typed quantity. A failed send
 * or a "nomoney" broadcast opens a buy dialog that records an order and starts an IAppPay payment.
 * onDestroy broadcasts "istalk" again and unregisters the receiver.
 */
package work.maya.wcg.meiliao.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.easeui.ui.EaseChatFragment;
import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.sdk.main.IAppPayOrderUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import work.maya.wcg.meiliao.adapter.Dialog_liwu_vp_adapter;
import work.maya.wcg.meiliao.adapter.Dialog_liwu_vp_gvadapter;
import com.hyphenate.easeui.mybean.Contacts;
import work.maya.wcg.meiliao.bean.Gift;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.Dialogutil;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

public class Activity_chat extends AppCompatActivity implements View.OnClickListener {

    private ImageView gift;

    private Dialogutil util = new Dialogutil();
    private Sharedpreferenceutil prefs;
    private User user;
    private Intent intent, launchIntent;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens only while the activity
     * exists.
     */
    private NomoneyReceiver nomoneyReceiver;
    /**
     * dialog is the gift panel and dialog1 the buy prompt; each is recreated every time it is
     * shown.
     */
    private Dialog dialog,dialog1;
    private TextView tx_leibie,tx_send;
    private EditText et_shuliang;
    /**
     * Id of the last gift chosen in any page; it stays null until a grid callback sets it and is
     * sent as "goods".
     */
    private String persent;
    private ViewPager vpgift;
    private View firstPageView,secondPageView,thirdPageView;
    private ArrayList<View> listviews;
    /**
     * One list per ViewPager page: indices 0–7, 8–15, and everything from 16 on.
     */
    private ArrayList<Gift> listgift0,listgift1,listgift2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        prefs = new Sharedpreferenceutil(this);
        user = prefs.getuser();
        launchIntent = getIntent();
        user.setTohead(launchIntent.getStringExtra("tohead"));
        // The user object is saved back through prefs with the "tohead" extra set, so the stored
        // user carries it.
        prefs.save(this,user);
        EaseChatFragment chatFragment = new EaseChatFragment(this);
        // The fragment receives every extra the activity was launched with.
        chatFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.aty_chat_replace, chatFragment).commit();
        intent = new Intent();
        intent.setAction("istalk");
        sendBroadcast(intent);
        nomoneyReceiver = new NomoneyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("nomoney");
        registerReceiver(nomoneyReceiver,filter);
        initview();
        setlistener();
    }
    private void initview() {
        gift = (ImageView)findViewById(R.id.aty_chat_img_gift);
    }
    private void setlistener() {
        gift.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.aty_chat_img_gift:
                // Each tap refetches the gift list and builds a new panel, so the choices and page
                // lists start fresh every time.
                new NetConnection(Contacts.urlgetliwu, "get", new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {
                        JSONObject json = new JSONObject(result);
                        if (json.getString("status").equals("1")){
                            JSONArray arrgifts = json.getJSONArray("gift");
                            listgift0 = new ArrayList<Gift>();
                            listgift1 = new ArrayList<Gift>();
                            listgift2 = new ArrayList<Gift>();
                            for (int i = 0; i< arrgifts.length(); i++){
                                Gift gift = new Gift();
                                gift.setName(arrgifts.getJSONObject(i).getString("gname"));
                                gift.setId(arrgifts.getJSONObject(i).getString("gid"));
                                // Only the first entry of each gift's "jpg" array is used as its
                                // image.
                                gift.setImgurl(arrgifts.getJSONObject(i).getJSONArray("jpg").getString(0));
                                gift.setPrice(arrgifts.getJSONObject(i).getString("price"));
                                // Every gift starts unchosen ("0"); the grid adapter's callback
                                // hands back the updated list.
                                gift.setIschoosed("0");
                                // Gifts split by index: with 20 gifts the pages get 8, 8 and 4;
                                // with 30 the third page gets all 14 beyond index 15.
                                if ( i < 8){
                                    listgift0.add(gift);
                                }else if (i >= 8 && i < 16){
                                    listgift1.add(gift);
                                }else {
                                    listgift2.add(gift);
                                }
                            }
                            firstPageView = LayoutInflater.from(Activity_chat.this)
                                    .inflate(R.layout.dialog_liwus_vp_item, null);
                            secondPageView = LayoutInflater.from(Activity_chat.this)
                                    .inflate(R.layout.dialog_liwus_vp_item, null);
                            thirdPageView = LayoutInflater.from(Activity_chat.this)
                                    .inflate(R.layout.dialog_liwus_vp_item, null);
                            // Must run after the three page views are inflated, since it looks up
                            // a grid inside each.
                            initvpitem();
                            listviews = new ArrayList<View>();
                            listviews.add(firstPageView);
                            listviews.add(secondPageView);
                            listviews.add(thirdPageView);
                            // Builds the dialog only after listviews is filled, because
                            // initdialogliwuview passes that list to the pager adapter.
                            initdialogliwu();

                        }else {
                            Toast.makeText(Activity_chat.this, "数据初始化失败"+json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new NetConnection.FailCallback() {
                    @Override
                    public void onFail() {
                        Toast.makeText(Activity_chat.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            // Reached from the dialog's send text, because initdialogliwuview registers this
            // activity as its click listener.
            case R.id.dialog_liwu_tx_send:
                // Sends useruid, anchoruid from the "toid" extra, num as the raw text of the
                // quantity box, and goods as persent.
                new NetConnection(Contacts.urlsendpresend, new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {
                        JSONObject json = new JSONObject();
                        json = new JSONObject(result);
                        if (json.getString("status").equals("1")){
                            Toast.makeText(Activity_chat.this, "礼物赠送成功", Toast.LENGTH_SHORT).show();
                        }else {
                            // Any status other than "1" closes the gift panel and opens the same
                            // buy prompt that a "nomoney" broadcast shows.
                            Toast.makeText(Activity_chat.this, "礼物赠送失败"+json.getString("msg"), Toast.LENGTH_SHORT).show();
                            dialog.cancel();
                            initdialog1();
                        }
                    }
                }, new NetConnection.FailCallback() {
                    @Override
                    public void onFail() {
                        Toast.makeText(Activity_chat.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                },"useruid",user.getUid(),
                        "anchoruid",launchIntent.getStringExtra("toid"),
                        "num",et_shuliang.getText().toString(),
                        "goods",persent);

                break;
        }
    }
    /**
     * Opens the gift panel at the bottom, full screen width and 35% of the height; on a 1080×1920
     * display that is 1080×672.
     */
    private void initdialogliwu() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_liwus);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参值
        p.width = (int) (d.getWidth() * 1); // 宽度设置为屏幕
        p.height = (int) (d.getHeight() * 0.35);
        dialogWindow.setAttributes(p);
        dialog.onWindowAttributesChanged(p);
        dialogWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.whitebutton));
        initdialogliwuview();
        dialog.show();
    }
    private void initdialogliwuview(){
        vpgift = (ViewPager) dialog.findViewById(R.id.dialog_liwus_vp);
        // The pager shows the three page views built in the gift-list callback.
        vpgift.setAdapter(new Dialog_liwu_vp_adapter(this,listviews));
        tx_leibie = (TextView)dialog.findViewById(R.id.dialog_liwu_tx_liwuleibie);
        et_shuliang = (EditText)dialog.findViewById(R.id.dialog_liwu_et_shuliang);
        tx_leibie = (TextView)dialog.findViewById(R.id.dialog_liwu_tx_liwuleibie);
        tx_send = (TextView)dialog.findViewById(R.id.dialog_liwu_tx_send);
        tx_send.setOnClickListener(this);
    }
    /**
     * Gives each page grid its own adapter. Every callback shows the gift name, stores its id in
     * persent, replaces that page's list with the one the adapter returns and calls initvpitem
     * again, so all three grids are rebuilt from the current lists.
     */
    private void initvpitem() {
        GridView gv1 = (GridView)firstPageView.findViewById(R.id.dialog_liwus_vp_item_gv);
        GridView gv2 = (GridView)secondPageView.findViewById(R.id.dialog_liwus_vp_item_gv);
        GridView gv3 = (GridView)thirdPageView.findViewById(R.id.dialog_liwus_vp_item_gv);
        Dialog_liwu_vp_gvadapter adaptergv1 = new Dialog_liwu_vp_gvadapter(this, listgift0, new Dialog_liwu_vp_gvadapter.Giftcallback() {
            @Override
            public void onchosed(Gift gift, ArrayList<Gift> listgift) {
                tx_leibie.setText(gift.getName());
                persent = gift.getId();
                listgift0 = listgift;
                initvpitem();
            }
        });
        gv1.setAdapter(adaptergv1);
        Dialog_liwu_vp_gvadapter adaptergv2 = new Dialog_liwu_vp_gvadapter(this, listgift1, new Dialog_liwu_vp_gvadapter.Giftcallback() {
            @Override
            public void onchosed(Gift gift, ArrayList<Gift> listgift) {
                tx_leibie.setText(gift.getName());
                persent = gift.getId();
                listgift1 = listgift;
                initvpitem();
            }
        });
        gv2.setAdapter(adaptergv2);
        Dialog_liwu_vp_gvadapter adaptergv3 = new Dialog_liwu_vp_gvadapter(this, listgift2, new Dialog_liwu_vp_gvadapter.Giftcallback() {
            @Override
            public void onchosed(Gift gift, ArrayList<Gift> listgift) {
                tx_leibie.setText(gift.getName());
                persent = gift.getId();
                listgift2 = listgift;
                initvpitem();
            }
        });
        gv3.setAdapter(adaptergv3);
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
    /**
     * Sends the same "istalk" action as onCreate, so one goes out on entering and one on leaving
     * the chat.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        intent = new Intent();
        intent.setAction("istalk");
        sendBroadcast(intent);
        unregisterReceiver(nomoneyReceiver);
    }
    /**
     * Any "nomoney" broadcast received while the activity exists opens the buy prompt.
     */
    private class NomoneyReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            initdialog1();
        }
    }
    /**
     * Centres the buy prompt at 70% of the screen width and 25% of its height; on 1080×1920 that
     * is 756×480.
     */
    private void initdialog1() {
        dialog1 = new Dialog(this);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.dialog_buy);
        Window dialogWindow = dialog1.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参值
        p.width = (int) (d.getWidth() * 0.7); // 宽度设置为屏幕的0.7
        p.height = (int) (d.getHeight() * 0.25);
        dialogWindow.setAttributes(p);
        dialog1.onWindowAttributesChanged(p);
        dialogWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.whitebutton));
        initdialog1view();
        dialog1.show();
    }
    private void initdialog1view(){
        Button btn_buy=(Button)dialog1.findViewById(R.id.dialog_buy_btn_buy);
        Button btn_cancle=(Button)dialog1.findViewById(R.id.dialog_buy_btn_cancle);
        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Records the order on the server before payment starts. The fields are sent as
                // written, including the uid with "+2" appended and a millisecond timestamp, and
                // the reply is ignored in both callbacks.
                new NetConnection(Contacts.urlpaycord, new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {

                    }
                }, new NetConnection.FailCallback() {
                    @Override
                    public void onFail() {

                    }
                },"pointpay","1001","parmessend0",user.getUid()+"+2","parmessend1",System.currentTimeMillis()+"","type","爱贝");

                // Builds the IAppPay order with ware id 2, a fresh order id from a separate
                // currentTimeMillis call, so it can differ slightly from parmessend1, and the
                // user's uid.
                final IAppPayOrderUtils orderUtils = new IAppPayOrderUtils();
                orderUtils.setAppid(Contacts.apayappid);
                orderUtils.setWaresid(2);
                orderUtils.setCporderid(String.valueOf(System.currentTimeMillis()));
                orderUtils.setAppuserid(user.getUid());
                orderUtils.setNotifyurl(Contacts.apaybackurl);
                // Transaction data is produced with the key from Contacts, and the payment result
                // is only logged.
                IAppPay.startPay(Activity_chat.this,orderUtils.getTransdata(Contacts.apayprivatekey), new IPayResultCallback() {
                    @Override
                    public void onPayResult(int resultCode, String signvalue, String resultInfo) {
                        Log.i("aty_main", resultCode + signvalue + resultInfo);
                    }
                });
            }
        });
        // Cancel only closes the prompt; nothing is sent.
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.cancel();
            }
        });
    }

}
