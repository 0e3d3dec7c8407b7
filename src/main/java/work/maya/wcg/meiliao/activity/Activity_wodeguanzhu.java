/*
 * Shows a paged list of entries fetched from urltongxunlu for the stored user's uid, in a
 * RecyclerView with a vertical linear layout. initdata() loads the first page behind a progress
 * dialog and sets the adapter only when that load succeeds. addscrolllistener() asks for the next
 * page when scrolling stops with the last row visible after a downward move. The fields page,
 * loading and allitems, shared by the scroll listener and the request callbacks, decide whether
 * another request may start. A failed page request steps page back, so the same page is asked for
 * again; the back button closes the screen.
 */
package work.maya.wcg.meiliao.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import work.maya.wcg.meiliao.adapter.Fragment_tongxunlu_rc_adapter;
import com.hyphenate.easeui.mybean.Contacts;
import work.maya.wcg.meiliao.bean.Tongxunluitem;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.Dialogutil;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

public class Activity_wodeguanzhu extends AppCompatActivity implements View.OnClickListener{

    private View rootView;
    private RecyclerView rc;                              //用于显示通讯录列表
    private Fragment_tongxunlu_rc_adapter adapter;        //适配器
    private ArrayList<Tongxunluitem> listdata;            //适配器所需数据
    private ArrayList<Tongxunluitem> listdataadd;         //添加的数据
    private LinearLayoutManager manager;                  //布局管理
    private Sharedpreferenceutil prefUtil;                //本地数据工具类
    private User user;                                    //用户本地数据类
    /**
     * movey holds the vertical delta of the latest onScrolled call; a value above zero means the
     * list last moved toward its end.
     */
    private int movex, movey;
    private Dialogutil util = new Dialogutil();
    private ImageView img_back;
    /**
     * allitems is the total count from "num". page is the last page loaded or being loaded,
     * starting at 1 for the initial load.
     */
    private int allitems;
    private int page = 1;
    //下一页请求未返回时不再请求
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tongxunlu);

        // The RecyclerView and layout manager must exist before the scroll listener is added and
        // before a first-load reply can set the adapter.
        initview();
        initdata();
        setlistener();
        addscrolllistener();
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
        rc = (RecyclerView)findViewById(R.id.fragment_tongxunlu_rc);
        manager = new LinearLayoutManager(this);
        rc.setLayoutManager(manager);
        img_back = (ImageView)findViewById(R.id.aty_wodeguanzhu_img_back);
    }

    private void setlistener() {
        img_back.setOnClickListener(this);
    }

    private void initdata() {
        //获取用户信息
        prefUtil = new Sharedpreferenceutil(this);
        user = prefUtil.getuser();
        //请求数据
        util.showRoundProcessDialog(this);
        // The first request sends only uid with no page parameter, and page stays at 1.
        new NetConnection(Contacts.urltongxunlu, new NetConnection.SuccessCallback() {
            @Override
            public void onSuccess(String result) throws JSONException {
                JSONObject json = new JSONObject(result);
                if (json.getString("status").equals("1")) {
                    listdata = new ArrayList<Tongxunluitem>();
                    // A "num" value that is not a plain integer makes Integer.valueOf throw out of
                    // onSuccess before any row is built.
                    allitems = Integer.valueOf(json.getString("num"));
                    // Each object in the "anchor" array becomes one Tongxunluitem, in server
                    // order.
                    for (int i=0; i<json.getJSONArray("anchor").length(); i++) {
                        Tongxunluitem tongxunluitem = new Tongxunluitem();
                        // The avatar address is the first entry of the item's "head" array
                        // appended to Contacts.urlroot.
                        tongxunluitem.setHead(Contacts.urlroot+json.getJSONArray("anchor").getJSONObject(i).getJSONArray("head").getString(0));
                        tongxunluitem.setUid(json.getJSONArray("anchor").getJSONObject(i).getString("uid"));
                        tongxunluitem.setName(json.getJSONArray("anchor").getJSONObject(i).getString("nickname"));
                        tongxunluitem.setSex(json.getJSONArray("anchor").getJSONObject(i).getString("gender"));
                        tongxunluitem.setAge(json.getJSONArray("anchor").getJSONObject(i).getString("age"));
                        tongxunluitem.setStar(json.getJSONArray("anchor").getJSONObject(i).getString("star"));
                        tongxunluitem.setMeili(json.getJSONArray("anchor").getJSONObject(i).getString("meili"));
                        tongxunluitem.setFans(json.getJSONArray("anchor").getJSONObject(i).getString("fans"));
                        tongxunluitem.setAngel(json.getJSONArray("anchor").getJSONObject(i).getString("angel"));
                        listdata.add(tongxunluitem);
                    }
                    // The adapter is only set after a successful first load. Until then
                    // the scroll listener loads nothing.
                    adapter = new Fragment_tongxunlu_rc_adapter(Activity_wodeguanzhu.this, listdata);
                    rc.setAdapter(adapter);
                } else {
                    Toast.makeText(Activity_wodeguanzhu.this, "数据获取失败"+json.getString("msg"), Toast.LENGTH_SHORT).show();
                }
                try {
                    util.cancleRoundProcessDialog();
                }catch (Exception e){}
            }
        }, new NetConnection.FailCallback() {
            @Override
            public void onFail() {
                Toast.makeText(Activity_wodeguanzhu.this, "网络连失败", Toast.LENGTH_SHORT).show();
                try {
                    util.cancleRoundProcessDialog();
                }catch (Exception e){}
            }
        }, "uid", user.getUid());
    }

    //滚动加载更多============================================================================================
    private void addscrolllistener() {
        rc.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                movex = dx;
                movey = dy;
            }

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acts only when scrolling stops and only after the first load has set an adapter;
                // the AbsListView idle constant has the same value, 0, as the RecyclerView one.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && adapter != null) {
                    int count = recyclerView.getAdapter().getItemCount();
                    int lastposition = manager.findLastVisibleItemPosition();
                    // Assumes 15 rows per page. With allitems 40: at page 1, 15 < 40 asks for page
                    // 2; at page 2, 30 < 40 asks for page 3; at page 3, 45 is not below 40, so
                    // loading stops.
                    if (lastposition == (count - 1) && page*15<allitems && movey>0 && !loading) {
                        loading = true;
                        // The ++page in the arguments raises page before the request is sent, so
                        // page names the page now in flight.
                        new NetConnection(Contacts.urltongxunlu, new NetConnection.SuccessCallback() {
                            @Override
                            public void onSuccess(String result) throws JSONException {
                                // Cleared before parsing, so an exception while reading the reply
                                // does not block later loads.
                                loading = false;
                                JSONObject json = new JSONObject(result);
                                if (json.getString("status").equals("1")) {
                                    listdataadd = new ArrayList<Tongxunluitem>();
                                    for (int i=0; i<json.getJSONArray("anchor").length(); i++) {
                                        Tongxunluitem tongxunluitem = new Tongxunluitem();
                                        tongxunluitem.setHead(Contacts.urlroot+json.getJSONArray("anchor").getJSONObject(i).getJSONArray("head").getString(0));
                                        tongxunluitem.setUid(json.getJSONArray("anchor").getJSONObject(i).getString("uid"));
                                        tongxunluitem.setName(json.getJSONArray("anchor").getJSONObject(i).getString("nickname"));
                                        tongxunluitem.setSex(json.getJSONArray("anchor").getJSONObject(i).getString("gender"));
                                        tongxunluitem.setAge(json.getJSONArray("anchor").getJSONObject(i).getString("age"));
                                        tongxunluitem.setStar(json.getJSONArray("anchor").getJSONObject(i).getString("star"));
                                        tongxunluitem.setMeili(json.getJSONArray("anchor").getJSONObject(i).getString("meili"));
                                        tongxunluitem.setFans(json.getJSONArray("anchor").getJSONObject(i).getString("fans"));
                                        tongxunluitem.setAngel(json.getJSONArray("anchor").getJSONObject(i).getString("angel"));
                                        listdata.add(tongxunluitem);
                                    }
                                    listdata.addAll(listdata.size(),listdataadd);
                                    // Redraws the whole list rather than only the new rows.
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(Activity_wodeguanzhu.this, "获取数据失败"+json.getString("msg"), Toast.LENGTH_SHORT).show();
                                    //这一页没取到,下次还请求这一页
                                    page--;
                                }
                            }
                        }, new NetConnection.FailCallback() {
                            @Override
                            public void onFail() {
                                loading = false;
                                // Undoes the ++page made when the request was sent, so the next
                                // idle scroll asks for the same page.
                                page--;
                                Toast.makeText(Activity_wodeguanzhu.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                            }
                        }, "uid", user.getUid(), "page", String.valueOf(++page));
                    }
                }
            }
        });
    }
    //加载更多结束=========================================================================================

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.aty_wodeguanzhu_img_back:
                // The back arrow closes the screen.
                finish();
                break;
        }
    }
}
