/*
 * Shows the signed-in user's own profile page. It fetches the user's record from the server using
 * the uid saved in shared preferences, then fills the name, counters, avatar, gender icon, age,
 * star sign and VIP badge from the reply. The reply's anchor flag decides which menu rows are
 * visible. Every menu row goes through one click handler, which either opens another activity or
 * builds a dialog. The profile is fetched again whenever the page is reported visible, and when an
 * activity started for result returns result code 0.
 */
package work.maya.wcg.meiliao.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import work.maya.wcg.meiliao.activity.Activity_controll;
import work.maya.wcg.meiliao.activity.Activity_dongtai;
import work.maya.wcg.meiliao.activity.Activity_edituser;
import work.maya.wcg.meiliao.activity.Activity_liwu;
import work.maya.wcg.meiliao.activity.Activity_shangcheng;
import work.maya.wcg.meiliao.activity.Activity_shouru;
import work.maya.wcg.meiliao.activity.Activity_zhuanshi;
import work.maya.wcg.meiliao.activity.Activity_zhuborenzheng;
import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

/**
 * Lint requires fragments to have only a public no-arg constructor, and this annotation silences
 * that check. The Context passed to the second constructor, or the host activity that onAttach
 * gives a fragment the system recreated through the no-arg one, is what every load and click
 * below uses.
 */
@SuppressLint("ValidFragment")
public class Fragment_wo extends Fragment implements View.OnClickListener{
    /**
     * Set by the second constructor and overwritten in onAttach. It is used for preferences,
     * toasts, drawables and most activity launches.
     */
    private Context context;
    /**
     * Root view inflated in onCreateView, and initview looks up every child inside it. The onClick
     * parameter of the same name hides this field within that method.
     */
    private View v;
    private LinearLayout ll_dongtai;
    private LinearLayout ll_zhuborenzheng;
    private LinearLayout ll_liwu;
    private LinearLayout ll_shangcheng;
    private LinearLayout ll_shouru;
    private LinearLayout ll_zhuanshi;
    private LinearLayout ll_qiehuanzhanghao;
    private LinearLayout ll_edituser;
    private LinearLayout ll_controll;
    private LinearLayout ll_xiugaimima;
    private TextView tx_name;
    private TextView tx_zuanshi;
    private TextView tx_meili;
    private TextView tx_level;
    private TextView tx_fengliu;
    private TextView tx_fans;
    private ImageView img_head;
    private ImageView img_sex;
    private TextView tx_age;
    private TextView tx_constellation;
    /**
     * Reused for whichever activity the latest click opens, so it keeps nothing that matters
     * between clicks.
     */
    private Intent intent;
    /**
     * Replaced on every initdata call. The password dialog saves through the latest instance.
     */
    private Sharedpreferenceutil sharedPreferenceUtil;
    /**
     * Reloaded from preferences on every initdata call. Its uid goes into both server requests,
     * and its password is overwritten after a successful change.
     */
    private User user;
    /**
     * Memory and disk caching with a circular displayer. It is built before the first initdata
     * call, so the avatar load receives it.
     */
    private DisplayImageOptions options;
    private ImageView img_vip;
    /**
     * Holds whichever dialog was built last; the password and exit dialogs both store themselves
     * here. Their button listeners act on this field, not on a local variable.
     */
    private Dialog dialog;


    /**
     * No-arg form the system uses when it recreates the fragment; context is then supplied by
     * onAttach.
     */
    public Fragment_wo(){}
    /**
     * Stores the given context so it is available before attachment.
     */
    public Fragment_wo(Context context){this.context=context;}
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.fragment_wo,container,false);
        // initview must run before setlistener, because setlistener uses the rows that initview
        // finds.
        initview();
        setlistener();
        //imageloader
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(context);
        // The shared loader ignores a second init while it is already initialised. Destroying it
        // first makes each new view creation reinitialise it with this fragment's context.
        if (ImageLoader.getInstance().isInited())
        {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(configuration);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
        // Runs last, because the reply writes into the views found above and loads the avatar with
        // the options just built.
        initdata();
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        // Each time this page is reported visible, the profile is fetched again, so values changed
        // elsewhere show up here.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            initdata();
        }
    }
    /**
     * Looks up rows and fields inside v, so it needs the inflated layout first.
     */
    private void initview(){
        ll_dongtai = (LinearLayout)v.findViewById(R.id.fragment_wo_ll_dongtai);
        ll_zhuborenzheng = (LinearLayout)v.findViewById(R.id.fragment_wo_ll_zhuborenzheng);
        ll_liwu = (LinearLayout)v.findViewById(R.id.fragment_wo_ll_liwu);
        ll_shangcheng = (LinearLayout)v.findViewById(R.id.fragment_wo_ll_shangcheng);
        ll_shouru = (LinearLayout)v.findViewById(R.id.fragment_wo_ll_shouru);
        ll_zhuanshi = (LinearLayout)v.findViewById(R.id.fragment_wo_ll_zhuanshi);
        // Hidden from the start, and no code in this class makes it visible again.
        ll_zhuanshi.setVisibility(View.GONE);
        ll_qiehuanzhanghao = (LinearLayout)v.findViewById(R.id.fragment_wo_ll_qiehuanzhanghao);
        ll_edituser = (LinearLayout)v.findViewById(R.id.fragment_wo_ll_edituser);
        ll_controll = (LinearLayout)v.findViewById(R.id.fragment_wo_ll_controll);
        ll_xiugaimima = (LinearLayout)v.findViewById(R.id.fragment_wo_ll_xiugaimima);



        tx_name = (TextView)v.findViewById(R.id.fragment_wo_tx_name);
        tx_zuanshi = (TextView)v.findViewById(R.id.fragment_wo_tx_zuanshi);
        tx_meili = (TextView)v.findViewById(R.id.fragment_wo_tx_meili);
        tx_level = (TextView)v.findViewById(R.id.fragment_wo_tx_level);
        tx_fengliu = (TextView)v.findViewById(R.id.fragment_wo_tx_fengliu);
        tx_fans = (TextView)v.findViewById(R.id.fragment_wo_tx_fans);
        img_head = (ImageView)v.findViewById(R.id.fragment_wo_img_head);
        img_sex = (ImageView)v.findViewById(R.id.fragment_wo_img_sex);
        tx_age = (TextView)v.findViewById(R.id.fragment_wo_tx_age);
        tx_constellation = (TextView)v.findViewById(R.id.fragment_wo_tx_constellation);
        img_vip=(ImageView)v.findViewById(R.id.fragment_wo_img_vip);
    }
    /**
     * Sends every row to this fragment's onClick, which tells them apart by view id.
     */
    private void setlistener(){
        ll_dongtai.setOnClickListener(this);
        ll_zhuborenzheng.setOnClickListener(this);
        ll_liwu.setOnClickListener(this);
        ll_shangcheng.setOnClickListener(this);
        ll_shouru.setOnClickListener(this);
        ll_zhuanshi.setOnClickListener(this);
        ll_qiehuanzhanghao.setOnClickListener(this);
        ll_edituser.setOnClickListener(this);
        ll_controll.setOnClickListener(this);
        ll_xiugaimima.setOnClickListener(this);
    }
    /**
     * Reads the saved user and requests its record with method get. The callbacks write into the
     * views from initview, so those views must exist when a reply arrives.
     */
    private void initdata(){
        sharedPreferenceUtil = new Sharedpreferenceutil(context);
        user = sharedPreferenceUtil.getuser();
        Log.i("fragment_wo","0");
        // The trailing arguments are key/value pairs; here there is a single pair, uid with the
        // saved user's uid.
        new NetConnection(Contacts.urledituser, "get", new NetConnection.SuccessCallback() {
            @Override
            public void onSuccess(String result) throws JSONException {
                JSONObject json = new JSONObject(result);
                // Only a status of "1" counts as success; any other status shows the server's msg
                // in a toast.
                if(json.getString("status").equals("1")){
                    Log.i("fragment_wo","1");
                    // A missing key makes getString throw JSONException, which onSuccess passes
                    // on. Fields already set stay set, and the later ones keep their old text.
                    JSONObject jsonuser = json.getJSONObject("userinfo");
                    tx_name.setText(jsonuser.getString("nickname"));
                    tx_zuanshi.setText("钻石:"+jsonuser.getString("zuanshi"));
                    tx_meili.setText("魅力:"+jsonuser.getString("meili"));
                    tx_level.setText(jsonuser.getString("lv"));
                    tx_fengliu.setText("风流值:"+jsonuser.getString("fengliu"));
                    tx_fans.setText("粉丝:"+jsonuser.getString("fans"));
                    Log.i("fragmentwo",Contacts.urlroot+jsonuser.getJSONArray("head").getString(0));
                    // The avatar path is the first entry of the head array, appended to urlroot.
                    // For example, a head of ["a.jpg"] loads urlroot + "a.jpg", drawn as a circle
                    // through options.
                    ImageLoader.getInstance().displayImage(Contacts.urlroot+jsonuser.getJSONArray("head").getString(0),img_head,options);
                    // A gender of "1" selects the nv drawable; every other value, including
                    // unexpected ones, selects nan.
                    if(jsonuser.getString("gender").equals("1")){
                        img_sex.setImageDrawable(context.getResources().getDrawable(R.drawable.wcg_wo_xingbie_nv));
                    }else{
                        img_sex.setImageDrawable(context.getResources().getDrawable(R.drawable.wcg_wo_xingbie_nan));
                    }
                    tx_constellation.setText(jsonuser.getString("star"));
                    tx_age.setText(jsonuser.getString("age")+"岁");
                    // A vip of "0" hides the badge; any other value shows it.
                    if(json.getJSONObject("userinfo").getString("vip").equals("0")){
                        img_vip.setVisibility(View.GONE);
                    }else{
                        img_vip.setVisibility(View.VISIBLE);
                    }

                    // anchor is read from the top level of the reply, not from userinfo. At "0",
                    // only zhuborenzheng is shown among these rows. Otherwise shouru and controll
                    // are shown and zhuborenzheng is hidden, while liwu keeps whatever visibility
                    // it already had.
                    if(json.getString("anchor").equals("0")){
                        ll_zhuborenzheng.setVisibility(View.VISIBLE);
                        ll_controll.setVisibility(View.GONE);
                        ll_shouru.setVisibility(View.GONE);
                        ll_liwu.setVisibility(View.GONE);
                    }else{
                        ll_shouru.setVisibility(View.VISIBLE);
                        ll_zhuborenzheng.setVisibility(View.GONE);
                        ll_controll.setVisibility(View.VISIBLE);
                    }
                }else{
                    Toast.makeText(context,"数据查询失败!"+json.getString("msg"),Toast.LENGTH_SHORT).show();
                }
            }
        }, new NetConnection.FailCallback() {
            @Override
            public void onFail() {
                Log.i("fragment_wo","2");
                Toast.makeText(context,"网络连接失败!",Toast.LENGTH_SHORT).show();
            }
        },"uid",user.getUid());
    }
    @Override
    public void onClick(View v) {
        // edituser and shangcheng start through the fragment's startActivityForResult with request
        // code 0, so their return reaches onActivityResult. The other rows start through context
        // and report nothing back.
        switch (v.getId()){
            case R.id.fragment_wo_ll_edituser:
                intent = new Intent(context,Activity_edituser.class);
                startActivityForResult(intent,0);
                break;
            case R.id.fragment_wo_ll_dongtai:
                intent = new Intent(context,Activity_dongtai.class);
                // Sends "self" under the key type to the opened activity.
                intent.putExtra("type","self");
                context.startActivity(intent);
                break;
            case R.id.fragment_wo_ll_zhuborenzheng:
                intent = new Intent(context,Activity_zhuborenzheng.class);
                context.startActivity(intent);
                break;
            case R.id.fragment_wo_ll_liwu:
                intent = new Intent(context,Activity_liwu.class);
                context.startActivity(intent);
                break;
            case R.id.fragment_wo_ll_shangcheng:
                intent= new Intent(context,Activity_shangcheng.class);
                startActivityForResult(intent,0);
                break;
            case R.id.fragment_wo_ll_shouru:
                intent = new Intent(context,Activity_shouru.class);
                context.startActivity(intent);
                break;
            case R.id.fragment_wo_ll_zhuanshi:
                intent = new Intent(context,Activity_zhuanshi.class);
                context.startActivity(intent);
                break;
            case R.id.fragment_wo_ll_controll:
                intent = new Intent(context,Activity_controll.class);
                context.startActivity(intent);
                break;
            case R.id.fragment_wo_ll_xiugaimima:
                initdialogxiugaimima();
                break;
            case R.id.fragment_wo_ll_qiehuanzhanghao:
                initdialog();
                break;
        }
    }

    /**
     * Builds a title-less dialog, centred, at 80 percent of the screen width. For example, a
     * 1080-pixel display gives (int)(1080 * 0.8) = 864 pixels.
     */
    private void initdialogxiugaimima() {
        dialog = new Dialog(getActivity());
        // Must come before setContentView, since Android rejects feature requests once content is
        // added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_xiugaimima);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager windowManager = getActivity().getWindowManager();
        Display display = windowManager.getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); //获取对话框当前的参数值
        p.width = (int) (display.getWidth() * 0.8); //宽度设置为屏幕0.8
        // Applies the new width to the window; onWindowAttributesChanged then passes the same
        // parameters to the dialog.
        dialogWindow.setAttributes(p);
        dialog.onWindowAttributesChanged(p);
        dialogWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.whitebutton));
        // Runs after setContentView, because the lookups search the dialog's content.
        initdialogxiugaimimaviews();
        dialog.show();
    }

    /**
     * The three fields are final so the commit listener can read them when it is clicked.
     */
    private void initdialogxiugaimimaviews() {
        final EditText et_oldpass = (EditText)dialog.findViewById(R.id.dialog_xiugaimima_et_oldpass);
        final EditText et_newpass = (EditText)dialog.findViewById(R.id.dialog_xiugaimima_et_newpass);
        final EditText et_renewpass = (EditText)dialog.findViewById(R.id.dialog_xiugaimima_et_renewpass);
        TextView tx_cancle = (TextView)dialog.findViewById(R.id.dialog_xiugaimima_tx_cancle);
        TextView tx_commit = (TextView)dialog.findViewById(R.id.dialog_xiugaimima_tx_commit);
        tx_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        tx_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new password must be 6 to 16 characters inclusive. For example, 5 characters
                // fail here and 16 pass. The old password is not checked locally and is sent
                // exactly as typed.
                if(et_newpass.getText().toString().length()>=6&&et_newpass.getText().toString().length()<=16){
                    // The repeat must match exactly. On a mismatch, or a bad length, a toast
                    // appears and the dialog stays open for another try.
                    if(et_newpass.getText().toString().equals(et_renewpass.getText().toString())){
                        // The dialog closes before the request is sent, so any later outcome
                        // appears only as a toast.
                        dialog.cancel();
                        // This request passes no method argument, unlike the profile fetch. Its
                        // pairs are uid, old_password, new_password and confirm_password.
                        new NetConnection(Contacts.urlxiugaimima1, new NetConnection.SuccessCallback() {
                            @Override
                            public void onSuccess(String result) throws JSONException {
                                JSONObject json = new JSONObject(result);
                                if(json.getString("status").equals("1")){
                                    Toast.makeText(getActivity(),"密码修改成功",Toast.LENGTH_SHORT).show();
                                    // Only when the status is "1" is the new password copied into
                                    // user and saved. The stored copy therefore changes only after
                                    // the server accepts the change.
                                    user.setPassword(et_newpass.getText().toString());
                                    sharedPreferenceUtil.save(context,user);
                                }else{
                                    Toast.makeText(getActivity(),"密码修改失败"+json.getString("msg"),Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new NetConnection.FailCallback() {
                            @Override
                            public void onFail() {
                                Toast.makeText(getActivity(),"网络连接失败",Toast.LENGTH_SHORT).show();
                            }
                        },"uid",user.getUid(),"old_password",et_oldpass.getText().toString(),"new_password",et_newpass.getText().toString(),"confirm_password",et_renewpass.getText().toString());
                    }else{
                        Toast.makeText(getActivity(),"两次新密码输入要相同",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(),"新密码长度为6到16位",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the title-less two-button dialog; its views are wired after setContentView and before
     * show.
     */
    private void initdialog() {
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_exit);
        initdialogexitviews();
        dialog.show();
    }

    private void initdialogexitviews() {
        TextView tx_exit = (TextView)dialog.findViewById(R.id.dialog_exit_tx_exit);
        TextView tx_logout = (TextView)dialog.findViewById(R.id.dialog_exit_tx_logout);
        tx_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Finishes the host with result code 1. Whatever started the host activity decides
                // what that code means.
                getActivity().setResult(1);
                getActivity().finish();
            }
        });
        tx_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Same as the other button, but with result code 2.
                getActivity().setResult(2);
                getActivity().finish();
            }
        });
    }

    /**
     * Fetches again only for request code 0 with result code 0. Zero equals
     * Activity.RESULT_CANCELED, which is also what an activity returns when it finishes without
     * setting a result, for example after the back key. RESULT_OK (-1) leaves the view as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==0&&resultCode==0){
            initdata();
        }
    }
}
