package work.maya.wcg.meiliao.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.sdk.main.IAppPayOrderUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import work.maya.wcg.meiliao.activity.Activity_chat;
import work.maya.wcg.meiliao.adapter.Fragment_sixin_rc_adapter;
import com.hyphenate.easeui.mybean.Contacts;
import work.maya.wcg.meiliao.bean.Talker;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

@SuppressLint("ValidFragment")
public class Fragment_sixin extends Fragment {

    private View v;
    private Context context;
    private Sharedpreferenceutil s;
    private User user;
    private RecyclerView rv;
    private int page = 1;
    private LinearLayoutManager manager;
    private Fragment_sixin_rc_adapter adapter;
    private ArrayList<Talker> listtalk;
    private ArrayList<Talker> listtalkadd;
    private int allitem;
    private int movex;
    private int movey;
    private Dialog dialog1;
    private TextView tx_kefucontent;
    private Button btn_kefu;
    private Intent i;
    private SinxinCallback callback;

    public Fragment_sixin(){
        manager=new LinearLayoutManager(context);
    }

    @SuppressLint("ValidFragment")
    public Fragment_sixin(Context context, SinxinCallback callback){
        manager=new LinearLayoutManager(this.context);
        this.context=context;
        this.callback=callback;
    }

    //系统重建时用无参构造,context在依附时取
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }




    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        v=inflater.inflate(R.layout.fragment_sixin,container,false);

        s=new Sharedpreferenceutil(context);
        user=s.getuser();

        initview();

        initdata();

        addscrolllistener();

        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //视图创建之前不加载,onCreateView会加载
        if (isVisibleToUser&&v!=null){
            initdata();
        }
    }

    private void initview() {
        rv= (RecyclerView) v.findViewById(R.id.fragment_sixin_rv);
        tx_kefucontent= (TextView) v.findViewById(R.id.fragment_sixin_tx_kefucontent);
        btn_kefu= (Button) v.findViewById(R.id.fragment_sixin_btn_kefu);

        btn_kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(context,Activity_chat.class);
                i.putExtra("userId","admin");
                i.putExtra("chatType", 1);
                i.putExtra("tousernickname","客服");
                i.putExtra("tohead",Contacts.urlroot+"/Upload/d2d026e1cddfea2ef1d0f59d00eeb4f9.jpg");
                i.putExtra("toid","asdasd");
                context.startActivity(i);
            }
        });
    }


    private void initdialog1() {
        dialog1=new Dialog(context);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog1.setContentView(R.layout.dialog_buy);
        Window dialogWindow = dialog1.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); // 获取屏幕宽、高用
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.7); // 宽度设置为屏幕宽度的0.7
        p.height = (int) (d.getHeight() * 0.25);
        dialogWindow.setAttributes(p);
        dialog1.onWindowAttributesChanged(p);
        dialogWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.whitebutton));
        initdialog1view();
        dialog1.show();
    }

    private void initdialog1view() {
        Button btn_buy= (Button) dialog1.findViewById(R.id.dialog_buy_btn_buy);
        Button btn_cancle= (Button) dialog1.findViewById(R.id.dialog_buy_btn_cancle);

        btn_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new NetConnection(Contacts.urlpaycord, new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {

                    }
                }, new NetConnection.FailCallback() {
                    @Override
                    public void onFail() {

                    }
                },"pointpay",
                        "1001",
                        "parmessend0",
                        user.getUid()+"+"+2,
                        "parmessend1",
                        System.currentTimeMillis()+""
                        );
                IAppPayOrderUtils apporder=new IAppPayOrderUtils();
                apporder.setAppid(Contacts.apayappid);
                apporder.setWaresid(2);
                apporder.setCporderid(String.valueOf(System.currentTimeMillis()));
                apporder.setAppuserid(user.getUid());
                apporder.setPrice(10f);
                apporder.setNotifyurl(Contacts.apaybackurl);
                String transjosn=apporder.getTransdata(Contacts.apayprivatekey);
                IAppPay.startPay((Activity) context, transjosn,new IPayResultCallback(){
                    @Override
                    public void onPayResult(int resultCode, String signvalue, String resultInfo) {
                        Log.i("aty_main", resultCode + signvalue + resultInfo);
                    }
                });
            }
        });

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.cancel();
            }
        });
    }


    private void initdata() {

        //系统重建的页面没有回调
        if (callback!=null){
            callback.nopointcallback();
        }

        try {
            //获取最新的消息
            EMConversation kefu= EMClient.getInstance().chatManager().getConversation("admin");
            String kefucontent=kefu.getLastMessage().getBody().toString();
            tx_kefucontent.setText(kefucontent.substring(5,kefucontent.length()-1));
        }catch (Exception e){

        }

        page=1;
        rv= (RecyclerView) v.findViewById(R.id.fragment_sixin_rv);
        rv.setLayoutManager(manager);
        new NetConnection(Contacts.urlsixin, new NetConnection.SuccessCallback() {
            @Override
            public void onSuccess(String result) throws JSONException {
                JSONObject json=new JSONObject(result);
                if (json.getString("status").equals("1")){
                    JSONArray arruser=json.getJSONArray("user");
                    listtalk=new ArrayList<Talker>();
                    for (int i=0;i<arruser.length();i++){
                        Talker talker=new Talker();
                        talker.setUid(arruser.getJSONObject(i).getString("uid"));
                        talker.setHead(Contacts.urlroot+arruser.getJSONObject(i).getJSONArray("head").getString(0));
                        talker.setName(arruser.getJSONObject(i).getString("username"));
                        talker.setNickname(arruser.getJSONObject(i).getString("nickname"));
                        talker.setIszhubo(arruser.getJSONObject(i).getString("anchor"));
                        try {
                            EMConversation weidu= EMClient.getInstance().chatManager().getConversation(arruser.getJSONObject(i).getString("username"));

                            if (weidu.getUnreadMsgCount() != 0) {
                                callback.pointcallback();
                            }
                        }catch (Exception e){

                        }
                        if (arruser.getJSONObject(i).getString("anchor").equals("1")){
                            talker.setPrice(arruser.getJSONObject(i).getString("voiceprice"));
                        }
                        listtalk.add(talker);
                    }
                    allitem=Integer.valueOf(json.getString("num"));
                    adapter=new Fragment_sixin_rc_adapter(Fragment_sixin.this,context, listtalk, new Fragment_sixin_rc_adapter.Mycallback() {
                        @Override
                        public void Callback(String type,final int position,String uid) {
                            if (type.equals("delete")){
                                new NetConnection(Contacts.urldeletetalk, new NetConnection.SuccessCallback() {
                                    @Override
                                    public void onSuccess(String result) throws JSONException {
                                        JSONObject json=new JSONObject(result);
                                        if (json.getString("status").equals("1")){
                                            Toast.makeText(context,"会话删除成功",Toast.LENGTH_SHORT).show();
                                            listtalk.remove(position);
                                            adapter.notifyDataSetChanged();
                                        }else {
                                            Toast.makeText(context,"删除失败"+json.getString("msg"),Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, new NetConnection.FailCallback() {
                                    @Override
                                    public void onFail() {
                                        Toast.makeText(context,"网络连接失败",Toast.LENGTH_SHORT).show();
                                    }
                                },"uid",user.getUid(),"touid",uid);
                            }
                        }

                        @Override
                        public void reflashcallback() {

                            initdata();
                        }

                        @Override
                        public void paycallback() {

                            initdialog1();

                        }
                    });
                    rv.setAdapter(adapter);
                }else {
                    Toast.makeText(context,"数据请求失败"+json.getString("msg"),Toast.LENGTH_SHORT).show();
                }
            }
        }, new NetConnection.FailCallback() {
            @Override
            public void onFail() {
                Toast.makeText(context,"网络连接失败",Toast.LENGTH_SHORT).show();
            }
        },"uid",user.getUid(),"page",String.valueOf(page));
    }



    private void addscrolllistener() {
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                movex=dx;
                movey=dy;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //列表还没取到(请求未返回或失败)时没有adapter
                if (newState==RecyclerView.SCROLL_STATE_IDLE&&recyclerView.getAdapter()!=null){
                    int count = recyclerView.getAdapter().getItemCount();
                    int lastposition=manager.findLastVisibleItemPosition();
                    // load the next page when scrolled down to the last item and more items remain
                    if (lastposition == count - 1&&page * 10 < allitem &&movey>0) {
                        new NetConnection(Contacts.urlsixin, new NetConnection.SuccessCallback() {
                            @Override
                            public void onSuccess(String result) throws JSONException {
                                JSONObject json=new JSONObject(result);
                                if (json.getString("status").equals("1")){
                                    JSONArray arruser=json.getJSONArray("user");
                                    listtalkadd=new ArrayList<Talker>();
                                    for (int i=0;i<arruser.length();i++){
                                        Talker talker=new Talker();
                                        talker.setHead(Contacts.urlroot+arruser.getJSONObject(i).getJSONArray("head").getString(0));
                                        talker.setName(arruser.getJSONObject(i).getString("username"));
                                        talker.setNickname(arruser.getJSONObject(i).getString("nickname"));
                                        talker.setUid(arruser.getJSONObject(i).getString("uid"));
                                        talker.setIszhubo(arruser.getJSONObject(i).getString("anchor"));
                                        if (arruser.getJSONObject(i).getString("anchor").equals("1")){
                                            talker.setPrice(arruser.getJSONObject(i).getString("voiceprice"));
                                        }
                                        listtalkadd.add(talker);
                                    }
                                    listtalk.addAll(listtalk.size(),listtalkadd);
                                    adapter.notifyDataSetChanged();
                                }else {
                                    Toast.makeText(context,"数据请求失败"+json.getString("msg"),Toast.LENGTH_SHORT).show();
                                    //这一页没取到,下次还请求这一页
                                    page--;
                                }
                            }
                        }, new NetConnection.FailCallback() {
                            @Override
                            public void onFail() {
                                page--;
                                Toast.makeText(context,"网络连接失败",Toast.LENGTH_SHORT).show();
                            }
                        },"uid",user.getUid(),"page",String.valueOf(++page));
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        initdata();
    }

    public interface SinxinCallback{
        void pointcallback();
        void nopointcallback();
    }
}
