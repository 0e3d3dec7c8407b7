/*
 * Shows and edits the signed-in user's profile. On creation it reads the stored user from shared
 * preferences, binds the form views and fills the star-sign spinner. It then fetches the profile
 * from the server by uid and fills the form from the reply. A bottom dialog with three wheels
 * picks the birthday: the year wheel rebuilds the month wheel, the month wheel rebuilds the day
 * wheel, and the end of a day scroll also picks the star sign. The year, month and day strings are
 * shared between the server load, the dialog and the submit button, which posts every form field
 * back to the same URL.
 */
package work.maya.wcg.meiliao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import work.maya.wcg.meiliao.adapter.AbstractWheelTextAdapter;
import work.maya.wcg.meiliao.adapter.OnWheelChangedListener;
import work.maya.wcg.meiliao.adapter.OnWheelScrollListener;
import com.hyphenate.easeui.mybean.Contacts;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.bean.WheelView;
import work.maya.wcg.meiliao.utils.Dialogutil;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

/**
 * Clicks on the back icon, head row, birthday row and submit button all come here and are handled
 * by one switch on view id.
 */
public class Activity_edituser extends AppCompatActivity implements View.OnClickListener{
    private EditText et_nickname;
    private EditText et_hight;
    private EditText et_qianming;
    private RadioButton rb_man;
    private RadioButton rb_wuman;
    private Button btn_commit;
    private Spinner sp_constellation;
    private LinearLayout ll_morehead;

    private ImageView img_head;


    /**
     * Locally stored profile of the signed-in user; only its uid is used, as the key for the
     * profile request.
     */
    private User user;


    //缓存
    private DisplayImageOptions options;

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edituser);



        // This fresh User is thrown away when the stored one is read two lines down.
        user=new User();
        Sharedpreferenceutil sharedpreferenceutil=new Sharedpreferenceutil(this);
        user=sharedpreferenceutil.getuser();
        // Views must be bound first, because setlistener and initdata both use the fields that
        // initview fills.
        initview();
        setlistener();
        initdata();
        ImageLoaderConfiguration configuration= ImageLoaderConfiguration.createDefault(this);
        // A loader already set up elsewhere is destroyed first, so init runs on a fresh loader
        // with this context's default configuration.
        if(ImageLoader.getInstance().isInited()){
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(configuration);
        // Head pictures are cached in memory and on disk and drawn as circles.
        options=new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).build();
    }
    private ImageView img_back;
    private void initview(){
        img_back= (ImageView) findViewById(R.id.aty_edituser_img_back);
        et_nickname= (EditText) findViewById(R.id.aty_edituser_et_nickname);
        et_hight= (EditText) findViewById(R.id.aty_edituser_et_hight);
        et_qianming= (EditText) findViewById(R.id.aty_edituser_et_qianming);
        rb_man= (RadioButton) findViewById(R.id.aty_edituser_rb_man);
        rb_wuman= (RadioButton) findViewById(R.id.aty_edituser_rb_wuman);
        btn_commit= (Button) findViewById(R.id.aty_edituser_btn_commit);
        ll_morehead= (LinearLayout) findViewById(R.id.aty_edituser_ll_morehead);
        img_head= (ImageView) findViewById(R.id.aty_edituser_img_head);
        ll_birthday= (LinearLayout) findViewById(R.id.aty_edituser_ll_birthday);
        tx_day= (TextView) findViewById(R.id.aty_edituser_tx_day);
        tx_month= (TextView) findViewById(R.id.aty_edituser_tx_month);
        tx_year= (TextView) findViewById(R.id.aty_edituser_tx_year);
        sp_constellation= (Spinner) findViewById(R.id.aty_edituser_sp_constellation);
    }
    private LinearLayout ll_birthday;
    private void setlistener(){
        img_back.setOnClickListener(this);
        ll_morehead.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
        ll_birthday.setOnClickListener(this);
    }
    private void initdata(){
        // Spinner positions 0 to 11 follow this order, and the star-sign switch in initday selects
        // by these indexes, so reordering the list changes which sign each date picks.
        ArrayList<String> listconstellation=new ArrayList<String>();
        listconstellation.add("水瓶");
        listconstellation.add("双鱼");
        listconstellation.add("白羊");
        listconstellation.add("金牛");
        listconstellation.add("双子");
        listconstellation.add("巨蟹");
        listconstellation.add("狮子");
        listconstellation.add("处女");
        listconstellation.add("天秤");
        listconstellation.add("天蝎");
        listconstellation.add("射手");
        listconstellation.add("摩羯");
        sp_constellation.setAdapter(new ArrayAdapter<String>(this,R.layout.item_aty_useredit_spinner_bitthday_item,listconstellation));
        initnetdata();
    }
    /**
     * Fetches the profile for the stored uid and fills the form; it runs on create and again after
     * the head-picture screen returns. It also sets the year, month and day fields, so a submit
     * without opening the dialog sends the server's birthday back unchanged.
     */
    private void initnetdata(){
        new NetConnection(Contacts.urledituser, "get", new NetConnection.SuccessCallback() {
            @Override
            public void onSuccess(String result) throws JSONException {

                JSONObject json=new JSONObject(result);
                // Status "1" marks success; any other value shows a failure toast and leaves the
                // form as it was.
                if(json.getString("status").equals("1")){
                    JSONObject jsonuser=json.getJSONObject("userinfo");
                    et_nickname.setText(jsonuser.getString("nickname"));
                    et_hight.setText(jsonuser.getString("height"));
                    et_qianming.setText(jsonuser.getString("bbs_sign"));
                    // Gender "0" checks the man button and "1" the woman button; any other value
                    // leaves both buttons as they were.
                    if(jsonuser.getString("gender").equals("0")){
                        rb_man.setChecked(true);
                        rb_wuman.setChecked(false);
                    }else if(jsonuser.getString("gender").equals("1")){
                        rb_man.setChecked(false);
                        rb_wuman.setChecked(true);
                    }

                    // Year and month are shown with a trailing dash, so the three text views read
                    // as one date, e.g. 1990-5-12.
                    year=jsonuser.getString("byear");
                    tx_year.setText(jsonuser.getString("byear")+"-");
                    month=jsonuser.getString("bmonth");
                    tx_month.setText(jsonuser.getString("bmonth")+"-");
                    day=jsonuser.getString("bday");
                    tx_day.setText(jsonuser.getString("bday"));


                    // The head value is first read as a string only to test its length. When it is
                    // longer than five characters it is read as an array, and its first entry is
                    // appended to the root URL for loading.
                    if (jsonuser.getString("head").length()>5){
                        ImageLoader.getInstance().displayImage(Contacts.urlroot+jsonuser.getJSONArray("head").getString(0),img_head,options);
                    }


                }else {
                    Toast.makeText(Activity_edituser.this,"数据查询失败!",Toast.LENGTH_SHORT).show();
                }
                // Any exception from cancelling the progress dialog is ignored, so the response
                // handling still finishes.
                try{
                    util.cancleRoundProcessDialog();
                }catch (Exception e){
                    //NoThing
                }

            }
        }, new NetConnection.FailCallback() {
            @Override
            public void onFail() {
                Toast.makeText(Activity_edituser.this,"网络连接失败!",Toast.LENGTH_SHORT).show();
                try{
                    util.cancleRoundProcessDialog();
                }catch (Exception e){
                    //NoThing
                }
            }
        },"uid",user.getUid());
    }
    /**
     * Birthday picker dialog, built again on each tap of the birthday row.
     */
    private Dialog dialog;
    /**
     * Shows the round progress dialog during submit; both response paths cancel it.
     */
    private Dialogutil util=new Dialogutil();
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.aty_edituser_img_back:
                finish();
                break;
            case R.id.aty_edituser_ll_morehead:
                // Request code 1 is what onActivityResult checks to reload the profile after this
                // screen closes.
                Intent i=new Intent(this,Activity_uphead.class);
                startActivityForResult(i,1);
                break;
            case R.id.aty_edituser_ll_birthday:
                initdialogriqi();
                break;
            case R.id.aty_edituser_btn_commit:

                // Reads the stored user again into a local that shadows the field; only its uid is
                // used.
                User user=new User();
                Sharedpreferenceutil sharedpreferenceutil=new Sharedpreferenceutil(this);
                user=sharedpreferenceutil.getuser();
                String sex=new String();
                // Any state other than the man button being checked is sent as "1", including when
                // neither button is checked.
                if(rb_man.isChecked()){
                    sex="0";
                }else{
                    sex="1";
                }
                // An empty nickname stops here with a toast, before the progress dialog shows or
                // any request starts.
                if(et_nickname.getText().toString().equals("")){
                    Toast.makeText(this,"昵称不能为空",Toast.LENGTH_SHORT).show();
                    break;
                }
                util.showRoundProcessDialog(Activity_edituser.this);
                // Parameters are passed as alternating name and value strings. Year, month and day
                // come from the fields shared with the server load and the dialog. The star text
                // gets 座 appended to the spinner item, e.g. 双鱼 becomes 双鱼座.
                new NetConnection(Contacts.urledituser, new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {
                        JSONObject json=new JSONObject(result);
                        // On success the screen returns result code 0 and closes. On failure the
                        // server's msg is appended to the toast and the screen stays open.
                        if(json.getString("status").equals("1")){
                            Toast.makeText(Activity_edituser.this,"提交成功!",Toast.LENGTH_SHORT).show();
                            Activity_edituser.this.setResult(0);
                            Activity_edituser.this.finish();

                        }else{
                            Toast.makeText(Activity_edituser.this,"提交失败!"+json.getString("msg"),Toast.LENGTH_SHORT).show();
                        }

                        try{
                            util.cancleRoundProcessDialog();
                        }catch (Exception e){
                            //NoThing
                        }
                    }
                }, new NetConnection.FailCallback() {
                    @Override
                    public void onFail() {
                        Toast.makeText(Activity_edituser.this,"网络连接失败!",Toast.LENGTH_SHORT).show();
                        try{
                            util.cancleRoundProcessDialog();
                        }catch (Exception e){
                            //NoThing
                        }
                    }
                },"nickname",et_nickname.getText().toString(),
                        "uid",user.getUid(),
                        "gender",sex,
                        "byear",year,
                        "bmonth",month,
                        "bday",day,
                        "star",sp_constellation.getSelectedItem().toString()+"座",
                        "height",et_hight.getText().toString(),
                        "bbs_sign",et_qianming.getText().toString());

                break;

        }
    }
    private TextView tx_year;
    private TextView tx_day;
    private TextView tx_month;
    /**
     * Builds a bottom-left dialog, sizes it from the display, binds its wheels, fills them and
     * shows it. initdialogshijianviews must run before initshijiandata, because filling uses the
     * wheel fields it sets.
     */
    private void initdialogriqi(){
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_xuanzeshijian); // 设置布局
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Width is 1.1 times the display width and height 0.3 times its height; a 1080 by 1920
        // display gives 1188 by 576 pixels.
        p.width = (int) (d.getWidth() * 1.1);
        p.height = (int) (d.getHeight() * 0.3);
        dialogWindow.setAttributes(p);
        dialog.onWindowAttributesChanged(p);

        dialogWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.wcg_blank));

        initdialogshijianviews();
        initshijiandata();

        dialog.show();
    }

    /**
     * Filling the year wheel cascades into the month and day wheels.
     */
    private void initshijiandata(){

        inityear();
    }

    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;


    private ArrayList<String> arryear;
    private ArrayList<String> arrmonth;
    private ArrayList<String> arrday;
    private void inityear(){
        arryear=new ArrayList<String>();
        try{
            // The loop adds i+1, so the years run from 1951 to 2017, 67 entries in all; index 50,
            // selected below, is 2001.
            for(int i=1950;i<2017;i++){
                arryear.add(String.valueOf(i+1));
            }
            yearadapter=new AddressTextAdapter(this,arryear,2,14,14);
            wv_year.setVisibleItems(3);
            wv_year.setViewAdapter(yearadapter);
            wv_year.setCurrentItem(50);
            // Months are built only after the year wheel has its adapter and current item, because
            // initday reads the year from them.
            initmonth();
            wv_year.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    String currentText = (String) yearadapter.getItemText(wheel.getCurrentItem());
                    setTextviewSize(currentText, yearadapter);
                    // Every year change rebuilds the month list, sets the month wheel back to its
                    // third item and rebuilds the day wheel, so February's length follows leap
                    // years.
                    initmonth();
                }
            });

            wv_year.addScrollingListener(new OnWheelScrollListener() {

                @Override
                public void onScrollingStarted(WheelView wheel) {

                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    String currentText = (String) yearadapter.getItemText(wheel.getCurrentItem());
                    setTextviewSize(currentText, yearadapter);
                    try{
                        // The year field is set only when a scroll ends; the dialog's commit
                        // button falls back to the wheel text only while the field is still empty.
                        year=(String)yearadapter.getItemText(wheel.getCurrentItem());
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                }
            });
        }catch (Exception e){

        }

    }
    /**
     * Birthday parts are kept as strings; an empty string means not yet chosen, and the dialog's
     * commit button then takes the wheel's current text.
     */
    private String month="";
    private String year="";
    private String day="";
    /**
     * Months are stored as 1 to 12 while the wheel index runs 0 to 11; the third item, 3, is
     * selected at first.
     */
    private void initmonth(){
        arrmonth=new ArrayList<String>();
        try{
            for(int i=0;i<12;i++){
                arrmonth.add(String.valueOf(i+1));
            }
            monthadapter=new AddressTextAdapter(this,arrmonth,2,14,14);
            wv_month.setVisibleItems(3);
            wv_month.setViewAdapter(monthadapter);
            wv_month.setCurrentItem(2);
            initday();
            wv_month.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    String currentText = (String) monthadapter.getItemText(wheel.getCurrentItem());
                    setTextviewSize(currentText, monthadapter);
                    initday();
                }
            });
            wv_month.addScrollingListener(new OnWheelScrollListener() {

                @Override
                public void onScrollingStarted(WheelView wheel) {

                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    String currentText = (String) monthadapter.getItemText(wheel.getCurrentItem());
                    setTextviewSize(currentText, monthadapter);
                    try{
                        month=(String)monthadapter.getItemText(wheel.getCurrentItem());
                    }catch (Exception e){
                        e.printStackTrace();
                    }


                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void initday(){
        arrday=new ArrayList<String>();
        try{
            // The day wheel holds the days of the month and year the wheels show, 1 to 28-31.
            int days=new GregorianCalendar(Integer.valueOf(yearadapter.getItemText(wv_year.getCurrentItem()).toString()),
                    wv_month.getCurrentItem(),1).getActualMaximum(Calendar.DAY_OF_MONTH);
            // The wheel's month index goes straight to GregorianCalendar, whose months start at 0.
            // Index 1 with year 2000 gives February 2000 and 29 entries; with 2001 it gives only
            // 28.
            for(int i=0;i<days;i++){
                arrday.add(String.valueOf(i+1));

            }
            dayadapter=new AddressTextAdapter(this,arrday,2,14,14);
            wv_day.setVisibleItems(3);
            wv_day.setViewAdapter(dayadapter);
            // The day wheel starts at its third item, day 3.
            wv_day.setCurrentItem(2);

            wv_day.addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    String currentText = (String) dayadapter.getItemText(wheel.getCurrentItem());
                    setTextviewSize(currentText, dayadapter);

                }
            });
            wv_day.addScrollingListener(new OnWheelScrollListener() {

                @Override
                public void onScrollingStarted(WheelView wheel) {

                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    String currentText = (String) dayadapter.getItemText(wheel.getCurrentItem());
                    setTextviewSize(currentText, dayadapter);
                    // The day is stored when scrolling ends. The month then comes from the stored
                    // field or, if that is empty, from the month wheel's current text.
                    day= (String) dayadapter.getItemText(wheel.getCurrentItem());

                    // 根据月、日选择星座
                    switch (Integer.valueOf(month.equals("")?monthadapter.getItemText(wv_month.getCurrentItem()).toString():month)){
                        // Each month splits at a cut-off day: later days select that month's list
                        // index and earlier days the index before it. For example, month 3 day 25
                        // selects index 2 and day 15 index 1. January wraps, so day 19 or earlier
                        // selects index 11.
                        case 1:if(Integer.valueOf(day)>19){
                            sp_constellation.setSelection(0);
                        }else{
                            sp_constellation.setSelection(11);
                        };break;
                        case 2:if(Integer.valueOf(day)>18){
                            sp_constellation.setSelection(1);
                        }else {
                            sp_constellation.setSelection(0);
                        };break;
                        case 3:if(Integer.valueOf(day)>20){
                            sp_constellation.setSelection(2);
                        }else{
                            sp_constellation.setSelection(1);
                        };break;
                        case 4:if(Integer.valueOf(day)>20){
                            sp_constellation.setSelection(3);
                        }else{
                            sp_constellation.setSelection(2);
                        };break;
                        case 5:if(Integer.valueOf(day)>20){
                            sp_constellation.setSelection(4);
                        }else{
                            sp_constellation.setSelection(3);
                        };break;
                        case 6:if(Integer.valueOf(day)>21){
                            sp_constellation.setSelection(5);
                        }else{
                            sp_constellation.setSelection(4);
                        };break;
                        case 7:if(Integer.valueOf(day)>22){
                            sp_constellation.setSelection(6);
                        }else{
                            sp_constellation.setSelection(5);
                        };break;
                        case 8:if(Integer.valueOf(day)>22){
                            sp_constellation.setSelection(7);
                        }else{
                            sp_constellation.setSelection(6);
                        };break;
                        case 9:if(Integer.valueOf(day)>22){
                            sp_constellation.setSelection(8);
                        }else{
                            sp_constellation.setSelection(7);
                        };break;
                        case 10:if(Integer.valueOf(day)>22){
                            sp_constellation.setSelection(9);
                        }else{
                            sp_constellation.setSelection(8);
                        };break;
                        case 11:if(Integer.valueOf(day)>21){
                            sp_constellation.setSelection(10);
                        }else{
                            sp_constellation.setSelection(9);
                        };break;
                        case 12:if(Integer.valueOf(day)>21){
                            sp_constellation.setSelection(11);
                        }else{
                            sp_constellation.setSelection(10);
                        };break;
                        // A month outside 1 to 12 leaves the spinner selection unchanged.
                        default:break;
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }


    }
    private void initdialogshijianviews(){
        //初始化按钮
        Button btn_diyucommit=(Button)dialog.findViewById(R.id.dialog_xuanzediyu_btn_commit);
        btn_diyucommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each part that is still empty takes its wheel's current text. Parts already set
                // by the server load or an earlier scroll are kept, even when the wheel shows
                // another value.
                if(year.equals("")){
                    year=yearadapter.getItemText(wv_year.getCurrentItem()).toString();
                }

                if(month.equals("")){
                    month=monthadapter.getItemText(wv_month.getCurrentItem()).toString();
                }
                if(day.equals("")){
                    day=dayadapter.getItemText(wv_day.getCurrentItem()).toString();
                }
                tx_year.setText(year+"-");
                tx_month.setText(month+"-");
                tx_day.setText(day);
                // The text views are updated before the dialog closes; the shared fields then feed
                // the next submit.
                dialog.cancel();
            }
        });
        Button btn_diyucancle=(Button)dialog.findViewById(R.id.dialog_xuanzediyu_btn_cancle);
        btn_diyucancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        wv_year=(WheelView)dialog.findViewById(R.id.dialog_xuanzediyu_diyu_wv_year);
        wv_month=(WheelView)dialog.findViewById(R.id.dialog_xuanzediyu_diyu_wv_month);
        wv_day=(WheelView)dialog.findViewById(R.id.dialog_xuanzediyu_diyu_wv_day);



    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return with request code 1 reloads the profile, whatever the result code.
        if(requestCode==1){
            initnetdata();
        }
    }

    private Boolean isrunyear=false;
    private AddressTextAdapter yearadapter;
    private AddressTextAdapter monthadapter;
    private AddressTextAdapter dayadapter;
    /**
     * Highlights the wheel item whose text matches the current one
     */
    public void setTextviewSize(String curriteItemText, AddressTextAdapter adapter) {
        // Walks the adapter's text views and colors the one whose text equals the given item
        // yellow and the rest black. Size stays 14 in both branches, so only the color marks the
        // match.
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            String currentText = textvew.getText().toString();

            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(14);
                textvew.setTextColor(Color.parseColor("#FFCC00"));
            } else {
                textvew.setTextSize(14);
                textvew.setTextColor(Color.parseColor("#000000"));

            }
        }
    }
    /**
     * Adapter for the birthday wheels
     */
    private class AddressTextAdapter extends AbstractWheelTextAdapter {
        ArrayList<String> list;

        protected AddressTextAdapter(Context context, ArrayList<String> list, int currentItem, int maxsize, int minsize) {
            // Every wheel row uses the same item layout, with its text in the tempValue view.
            super(context, R.layout.item_birth_year, 0, currentItem, maxsize, minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }

        @Override
        public int getItemsCount() {
            // The item count follows the list, so the day wheel shows 28 to 31 rows depending on
            // the month.
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Concatenating with an empty string makes the result a String, which the (String)
            // casts in the wheel listeners rely on.
            return ""+list.get(index);
        }
    }
}
