/*
 * Shows a scrolling list of posts for one user id and loads more posts as the list is scrolled to
 * its end. onCreate picks the uid from the intent, binds the views and listeners, loads page 1
 * through initdata, then attaches the scroll listener. initdata and the scroll listener both send
 * uid and page to the same endpoint and parse the JSON into Dongtai beans. initdata builds a new
 * adapter, while the scroll listener appends to listdongtai. The fields page, allitems and movey
 * are shared between the two to decide when a further page is requested, and returning from the
 * publish screen reloads from page 1.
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
import work.maya.wcg.meiliao.adapter.Aty_dongtai_rc_adapter;
import com.hyphenate.easeui.mybean.Contacts;
import work.maya.wcg.meiliao.bean.Dongtai;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.Dialogutil;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

/**
 * The activity is the click listener for its own back and publish views, so onClick dispatches on
 * the view id.
 */
public class Activity_dongtai extends AppCompatActivity implements View.OnClickListener {

    private ImageView img_back;
    private TextView tx_fabu;
    private Intent incomingIntent;
    private Intent publishIntent;
    private RecyclerView rc;
    /**
     * One layout manager serves both the RecyclerView and the scroll listener, which asks it for
     * the last visible position.
     */
    private LinearLayoutManager manager = new LinearLayoutManager(this);
    /**
     * Holds every loaded post. It is built afresh on each successful initdata, handed to the
     * adapter, then grown by appended pages.
     */
    private ArrayList<Dongtai> listdongtai;
    /**
     * Posts parsed from one extra page before they are appended to listdongtai.
     */
    private ArrayList<Dongtai> listdongtaiadd;
    private Aty_dongtai_rc_adapter adapter;
    private Sharedpreferenceutil sharedPrefUtil;
    private User user;
    /**
     * Number of the last page requested. page * 10 is taken as the count of posts asked for so
     * far.
     */
    private int page = 1;
    private Dialogutil util = new Dialogutil();
    private String uid;
    /**
     * Total post count from the server's num field, compared against page * 10 to stop paging.
     */
    private int allitems;
    private int movex;
    /**
     * Vertical delta of the latest onScrolled call. It is positive while the list moves toward its
     * end.
     */
    private int movey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dongtai);
        sharedPrefUtil = new Sharedpreferenceutil(this);
        user = sharedPrefUtil.getuser();
        incomingIntent = getIntent();
        // The type extra chooses whose posts to show: self uses the stored user's uid, and show
        // uses the zhuboid extra. Any other value leaves uid null.
        if (incomingIntent.getStringExtra("type").equals("self")) {
            uid = user.getUid();
        } else if (incomingIntent.getStringExtra("type").equals("show")) {
            uid = incomingIntent.getStringExtra("zhuboid");
        }
        // Views must be bound first, because the listener setup, the loader and the scroll
        // listener all use tx_fabu or rc.
        initview();
        setlistener();
        initdata();
        addscrolllistener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so the analytics session for this screen is opened and
        // closed with its visibility.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initdata() {
        // A reload starts again from page 1, so the scroll listener pages on from there.
        page = 1;
        // The progress dialog shown here is dismissed by both the success and the fail callback.
        util.showRoundProcessDialog(Activity_dongtai.this);
        new NetConnection(Contacts.urlpushdongtai, "get",
                new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {
                        JSONObject json = new JSONObject(result);
                        // Status 1 means success. Any other value shows the server's msg and keeps
                        // the current list and adapter unchanged.
                        if (json.getString("status").equals("1")) {
                            JSONArray arraydongtai = json.getJSONArray("weibo");
                            listdongtai = new ArrayList<>();
                            for (int i = 0; i < arraydongtai.length(); i++) {
                                Dongtai dongtai = new Dongtai();
                                dongtai.setDongtaiid(arraydongtai.getJSONObject(i).getString("weibo_id"));
                                dongtai.setContent(arraydongtai.getJSONObject(i).getString("content"));
                                dongtai.setDianzan(arraydongtai.getJSONObject(i).getString("like_count"));
                                dongtai.setPinglun(arraydongtai.getJSONObject(i).getString("comments"));
                                // Author fields (head, gender, lv, meili, nickname, viplevel) come
                                // from the single top-level userinfo object, so every post in one
                                // response carries the same author data. The other fields come
                                // from each post entry itself.
                                dongtai.setHead(Contacts.urlroot + json.getJSONObject("userinfo").getJSONArray("head").getString(0));
                                dongtai.setTime(arraydongtai.getJSONObject(i).getString("created_time"));
                                dongtai.setSex(json.getJSONObject("userinfo").getString("gender"));
                                dongtai.setLv(json.getJSONObject("userinfo").getString("lv"));
                                dongtai.setOffical(arraydongtai.getJSONObject(i).getString("is_official"));
                                dongtai.setHot(arraydongtai.getJSONObject(i).getString("is_hot"));
                                dongtai.setRecommend(arraydongtai.getJSONObject(i).getString("is_recommend"));
                                dongtai.setTop(arraydongtai.getJSONObject(i).getString("is_top"));
                                dongtai.setMeili(json.getJSONObject("userinfo").getString("meili"));
                                dongtai.setName(json.getJSONObject("userinfo").getString("nickname"));
                                dongtai.setUid(arraydongtai.getJSONObject(i).getString("created_userid"));
                                // Only the exact string VIP0 counts as non-VIP; any other level
                                // string is stored as 1.
                                if (json.getJSONObject("userinfo").getString("viplevel").equals("VIP0")) {
                                    dongtai.setIsvip("0");
                                } else {
                                    dongtai.setIsvip("1");
                                }

                                // This is set inside the loop, so allitems changes only when the
                                // page holds at least one post. An empty first page leaves the
                                // previous total in place.
                                allitems = Integer.valueOf(json.getString("num"));
                                ArrayList<String> listimgurls = new ArrayList<>();
                                for (int j = 0; j < arraydongtai.getJSONObject(i).getJSONArray("img").length(); j++) {
                                    // Each image path is made absolute by prefixing
                                    // Contacts.urlroot, the same root used for the head image.
                                    listimgurls.add(Contacts.urlroot+arraydongtai.getJSONObject(i).getJSONArray("img").getString(j));
                                }
                                dongtai.setListimgshow(listimgurls);
                                listdongtai.add(dongtai);
                            }
                            // A fresh adapter replaces any earlier one, which is how a reload
                            // after publishing drops the pages appended before it.
                            adapter = new Aty_dongtai_rc_adapter(Activity_dongtai.this, listdongtai);
                            rc.setAdapter(adapter);
                        } else {
                            Toast.makeText(Activity_dongtai.this, "获取数据失败" + json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                        // Exceptions from dismissing the dialog are caught and ignored, so they do
                        // not escape the callback.
                        try {
                            util.cancleRoundProcessDialog();
                        } catch (Exception e) {
                        }
                    }
                }, new NetConnection.FailCallback() {
            @Override
            public void onFail() {
                // On failure the list stays as it was, and only the dialog is dismissed.
                Toast.makeText(Activity_dongtai.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                try {
                    util.cancleRoundProcessDialog();
                } catch (Exception e) {
                }
            }
        }, "uid", uid, "page", String.valueOf(page));
    }

    private void setlistener() {
        tx_fabu.setOnClickListener(this);
        img_back.setOnClickListener(this);
    }

    private void initview() {
        tx_fabu = (TextView) findViewById(R.id.aty_dongtai_tx_fabu);
        img_back = (ImageView) findViewById(R.id.aty_dongtai_img_back);
        rc = (RecyclerView) findViewById(R.id.aty_dongtai_rc);
        rc.setLayoutManager(manager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aty_dongtai_img_back:
                finish();
                break;
            case R.id.aty_dongtai_tx_fabu:
                publishIntent=new Intent(Activity_dongtai.this, Activity_fabudongtai.class);
                // Request code 1 is the value onActivityResult checks to trigger a reload.
                startActivityForResult(publishIntent,1);
                break;
            default:
                break;
        }
    }

    private void addscrolllistener() {
        rc.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checks run only when scrolling stops, so a further page is considered once per
                // stop rather than on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int count = recyclerView.getAdapter().getItemCount();
                    int lastposition = manager.findLastVisibleItemPosition();
                    //只有滑到底且要向上的时候才去加载
                    if (lastposition == count - 1 && page * 10 < allitems && movey > 0) {
                        // page is pre-incremented in the request arguments, so the request asks
                        // for the next page and page already counts it while in flight. Example
                        // with num 25: after page 1, 10 < 25, so page 2 is fetched. After page 2,
                        // 20 < 25, so page 3 is fetched. After page 3, 30 is not below 25 and
                        // paging stops.
                        new NetConnection(Contacts.urlpushdongtai, "get",
                                new NetConnection.SuccessCallback() {
                                    @Override
                                    public void onSuccess(String result) throws JSONException {
                                        JSONObject json = new JSONObject(result);
                                        // On a non-1 status, page stays advanced, so this page is
                                        // not requested again.
                                        if (json.getString("status").equals("1")) {
                                            JSONArray arraydongtai = json.getJSONArray("weibo");
                                            listdongtaiadd = new ArrayList<>();
                                            for (int i = 0; i < arraydongtai.length(); i++) {
                                                Dongtai dongtai = new Dongtai();
                                                dongtai.setDongtaiid(arraydongtai.getJSONObject(i).getString("weibo_id"));
                                                dongtai.setContent(arraydongtai.getJSONObject(i).getString("content"));
                                                dongtai.setDianzan(arraydongtai.getJSONObject(i).getString("like_count"));
                                                dongtai.setPinglun(arraydongtai.getJSONObject(i).getString("comments"));
                                                dongtai.setHead(Contacts.urlroot + json.getJSONObject("userinfo").getJSONArray("head").getString(0));
                                                dongtai.setTime(arraydongtai.getJSONObject(i).getString("created_time"));
                                                dongtai.setSex(json.getJSONObject("userinfo").getString("gender"));
                                                dongtai.setOffical(arraydongtai.getJSONObject(i).getString("is_official"));
                                                dongtai.setHot(arraydongtai.getJSONObject(i).getString("is_hot"));
                                                dongtai.setRecommend(arraydongtai.getJSONObject(i).getString("is_recommend"));
                                                dongtai.setTop(arraydongtai.getJSONObject(i).getString("is_top"));
                                                dongtai.setMeili(json.getJSONObject("userinfo").getString("meili"));
                                                dongtai.setName(json.getJSONObject("userinfo").getString("nickname"));
                                                dongtai.setLv(json.getJSONObject("userinfo").getString("lv"));
                                                dongtai.setUid(arraydongtai.getJSONObject(i).getString("created_userid"));
                                                if (json.getJSONObject("userinfo").getString("viplevel").equals("VIP0")) {
                                                    dongtai.setIsvip("0");
                                                } else {
                                                    dongtai.setIsvip("1");
                                                }
                                                ArrayList<String> listimgurls = new ArrayList<>();
                                                for (int j = 0; j < arraydongtai.getJSONObject(i).getJSONArray("img").length(); j++) {
                                                    listimgurls.add(Contacts.urlroot+arraydongtai.getJSONObject(i).getJSONArray("img").getString(j));
                                                }
                                                dongtai.setListimgshow(listimgurls);
                                                listdongtaiadd.add(dongtai);
                                            }
                                            // Appends to the same list the adapter was created
                                            // with, then notifies the adapter so the new rows
                                            // appear below the old ones. Page loads here show no
                                            // progress dialog and do not update allitems.
                                            listdongtai.addAll(listdongtai.size(), listdongtaiadd);
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            Toast.makeText(Activity_dongtai.this,
                                                    "获取数据失败" + json.getString("msg"),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, new NetConnection.FailCallback() {
                            @Override
                            public void onFail() {
                                Toast.makeText(Activity_dongtai.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                                // The page was not loaded, so the next scroll asks for it again.
                                page--;
                            }
                        }, "uid", uid, "page", String.valueOf(++page));
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the latest delta is kept. The idle handler reads movey to tell a scroll
                // toward the end from one back toward the top.
                movex = dx;
                movey = dy;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any return from the publish screen reloads, whatever its
        // result.
        if(requestCode==1){
          //从发布页返回后刷新
            initdata();
        }
    }
}
