/*
 * Lets the user pick a province and a city from two linked wheels built from the angel2.json
 * asset, then saves the combined text. The asset is an array of provinces, each with its name
 * under "n" and its cities under "d". initprovince fills the province wheel, and initshi rebuilds
 * the city wheel from whichever province is current, so initshi must run after the province wheel
 * has a current item. tx_sheng and tx_shi mirror the chosen items and are what gets saved. With
 * extra type "1", saving posts the address to the server for the current user; otherwise the text
 * goes back to the caller with result code 2.
 */
package work.maya.wcg.meiliao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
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

public class Activity_suozaichengshi extends AppCompatActivity implements View.OnClickListener {
    private User user;
    private Sharedpreferenceutil sharedPrefs;
    private ImageView img_back;//返回
    private TextView tx_baocun;//保存信息
    /**
     * Set in onCreate from the "type" extra and read only when saving.
     */
    private Boolean guanli = false;//由主播管理进入的话，保存时直接提交到服务器


    //省市联动
    private WheelView wv_sheng;//省
    private WheelView wv_shi;//市
    private TextView tx_sheng;//省
    private TextView tx_shi;//市
    private AddressTextAdapter shengadapter;
    private AddressTextAdapter shiadapter;
    /**
     * Whole parsed asset array; initshi reads the "d" array of the current province from it.
     */
    private JSONArray jsondiyu;
    /**
     * Cities of the currently selected province, replaced on every initshi call.
     */
    private JSONArray jsonshi;
    private ArrayList<String> arrsheng;
    private ArrayList<String> arrshi;

    private Intent intent;
    private Dialogutil util = new Dialogutil();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suozaichengshi);
        sharedPrefs = new Sharedpreferenceutil(this);
        this.user = sharedPrefs.getuser();
        initview();
        setlistener();
        intent = getIntent();
        // Only the value "1" switches to a direct server save; any other value keeps the
        // return-to-caller mode.
        if (intent.getStringExtra("type").equals("1")) {
            //由主播信息设置所在城市进入的界面，保存时直接提交到服务器
            guanli = true;
        }
        // Runs after initview because building the wheels needs wv_sheng, wv_shi and the two text
        // views.
        inidiyudata();
    }

    public void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onResume(this);
    }

    public void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPause(this);
    }

    private void setlistener() {
        img_back.setOnClickListener(this);
        tx_baocun.setOnClickListener(this);

    }

    private void initview() {
        img_back = (ImageView) findViewById(R.id.aty_suozaichengshi_img_back);
        tx_baocun = (TextView) findViewById(R.id.aty_suozaichengshi_tx_baocun);
        wv_sheng = (WheelView) findViewById(R.id.aty_suozaichengshi_wv_province);
        wv_shi = (WheelView) findViewById(R.id.aty_suozaichengshi_wv_shi);
        tx_sheng = (TextView) findViewById(R.id.aty_suozaichengshi_tx_sheng);
        tx_shi = (TextView) findViewById(R.id.aty_suozaichengshi_tx_shi);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aty_suozaichengshi_img_back:
                finish();
                break;
            case R.id.aty_suozaichengshi_tx_baocun:
                if (guanli) {
                    // Requires a non-empty province text and a city text of at most 8 characters;
                    // otherwise only the toast below is shown.
                    if (tx_sheng.getText().toString().length() != 0 && tx_shi.getText().toString().length() <= 8) {
                        util.showRoundProcessDialog(Activity_suozaichengshi.this);
                        // Parameters are key/value pairs: name is "address", address is the
                        // province text joined to the city text (e.g. "A" + "B" gives "AB"), and
                        // uid is the stored user's id.
                        NetConnection connection = new NetConnection(Contacts.urlzhuboguanli, new NetConnection.SuccessCallback() {

                            @Override
                            public void onSuccess(String result) throws JSONException {
                                JSONObject json = new JSONObject(result);
                                if (json.getString("status").equals("1")) {
                                    // Finishes only on status "1"; on failure the screen stays
                                    // open so the user can try again.
                                    Toast.makeText(Activity_suozaichengshi.this, "保存成功" + json.getString("msg"), Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(Activity_suozaichengshi.this, "保存失败" + json.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                                // Cancels the dialog for both statuses; any exception from
                                // cancelling is ignored.
                                try {
                                    util.cancleRoundProcessDialog();

                                } catch (Exception e) {

                                }



                            }
                        }, new NetConnection.FailCallback() {

                            @Override
                            public void onFail() {
                                Toast.makeText(Activity_suozaichengshi.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                                try {
                                    util.cancleRoundProcessDialog();

                                } catch (Exception e) {

                                }

                            }
                        }, "name", "address", "address", tx_sheng.getText().toString().trim() + tx_shi.getText().toString().trim(), "uid", user.getUid());

                    } else {
                        Toast.makeText(this, "所在城市长度请在1-8个字符", Toast.LENGTH_SHORT).show();
                    }


                } else {
                    intent = new Intent();
                    // The caller must read the extra key "suozaichenghsi" exactly as it is spelled
                    // here, together with result code 2.
                    intent.putExtra("suozaichenghsi", tx_sheng.getText().toString().trim() + tx_shi.getText().toString().trim());
                    setResult(2, intent);
                    finish();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Walks the item views the adapter has created and colours the one whose text equals the
     * current item, leaving the rest black; all of them stay at size 14. Matching is by text, so
     * repeated names are all highlighted.
     */
    public void setTextviewSize(String curriteItemText, AddressTextAdapter adapter) {
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            currentText = textvew.getText().toString();
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(14);
                textvew.setTextColor(Color.parseColor("#FFCC00"));
            } else {
                textvew.setTextSize(14);
                textvew.setTextColor(Color.parseColor("#000000"));
            }
        }
    }

    private void inidiyudata() {
        try {
            StringBuffer sb = new StringBuffer();
            // Reads the whole asset line by line into one string; the line breaks are dropped, and
            // JSON parsing does not need them.
            InputStream is = getAssets().open("angel2.json");
            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            String str = null;
            while ((str = br.readLine()) != null) {
                sb.append(str);
            }
            is.close();
            // If reading or parsing fails, the exception is only printed and both wheels stay
            // empty.
            jsondiyu = new JSONArray(sb.toString());
            initprovince();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void initprovince() {
        try {
            arrsheng = new ArrayList<String>();
            for (int i = 0; i < jsondiyu.length(); i++) {
                arrsheng.add(jsondiyu.getJSONObject(i).getString("n"));

            }
            // The adapter is built with current item 2 and with 14 as both the maximum and minimum
            // text size.
            shengadapter = new AddressTextAdapter(this, arrsheng, 2, 14, 14);
            wv_sheng.setVisibleItems(5);
            wv_sheng.setViewAdapter(shengadapter);
            // Preselects index 2, the third province.
            wv_sheng.setCurrentItem(2);
            // Must follow setCurrentItem, because initshi picks the cities from
            // wv_sheng.getCurrentItem().
            initshi();
            // 不转动滚轮时保存的就是预选的省市
            tx_sheng.setText(shengadapter.getItemText(wv_sheng.getCurrentItem()));
            tx_shi.setText(shiadapter.getItemText(wv_shi.getCurrentItem()));
            // When the province changes, the city wheel is rebuilt and tx_shi is reset to its
            // preselected city; tx_sheng itself updates only when scrolling finishes.
            wv_sheng.addChangingListener(new OnWheelChangedListener() {

                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    String currentText = (String) shengadapter.getItemText(wheel.getCurrentItem());
                    setTextviewSize(currentText, shengadapter);
                    initshi();
                    tx_shi.setText(shiadapter.getItemText(wv_shi.getCurrentItem()));
                }
            });
            wv_sheng.addScrollingListener(new OnWheelScrollListener() {

                @Override
                public void onScrollingStarted(WheelView wheel) {


                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    String currentText = (String) shengadapter.getItemText(wheel.getCurrentItem());
                    setTextviewSize(currentText, shengadapter);
                    tx_sheng.setText(currentText);

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initshi() {
        arrshi = new ArrayList<String>();
        try {
            // Cities of the current province, taken from its "d" array.
            jsonshi = jsondiyu.getJSONObject(wv_sheng.getCurrentItem()).getJSONArray("d");


            for (int i = 0; i < jsonshi.length(); i++) {

                arrshi.add(jsonshi.getJSONObject(i).getString("n"));
            }
            shiadapter = new AddressTextAdapter(this, arrshi, 2, 14, 14);
            wv_shi.setVisibleItems(5);
            wv_shi.setViewAdapter(shiadapter);
            // Preselects index 2 of the new city list, which is the city tx_shi shows until the
            // user scrolls.
            wv_shi.setCurrentItem(2);

            wv_shi.addChangingListener(new OnWheelChangedListener() {

                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    String currentText = (String) shiadapter.getItemText(wheel.getCurrentItem());
                    setTextviewSize(currentText, shiadapter);
                    // City text follows every change straight away, unlike the province text.
                    tx_shi.setText(currentText);
                }
            });
            wv_shi.addScrollingListener(new OnWheelScrollListener() {

                @Override
                public void onScrollingStarted(WheelView wheel) {


                }

                @Override
                public void onScrollingFinished(WheelView wheel) {
                    String currentText = (String) shiadapter.getItemText(wheel.getCurrentItem());
                    setTextviewSize(currentText, shiadapter);

                }

            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //设置适配器
    private class AddressTextAdapter extends AbstractWheelTextAdapter {
        ArrayList<String> list;

        protected AddressTextAdapter(Context context, ArrayList<String> list, int currentItem,
                                     int maxsize, int minsize) {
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
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Concatenating with "" turns the list entry into a CharSequence.
            return "" + list.get(index);
        }
    }
}
