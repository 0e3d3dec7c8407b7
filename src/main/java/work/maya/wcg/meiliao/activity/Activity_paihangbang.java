/*
 * Shows a leaderboard with three tabs, keyed by type "c", "m" and "f", that share one
 * RecyclerView. Each tab keeps its own list, adapter, page number and server total in numbered
 * fields. The unnumbered fields type, page, listdata, adapter and allitems hold the active tab's
 * copies while a request is built or a response is merged. Pressing a tab reattaches its cached
 * adapter or, the first time, fetches its first page through initrv. A scroll listener then
 * fetches further pages of 20 when the list rests on its last row, appends them and writes the
 * advanced page back to that tab's fields.
 */
package work.maya.wcg.meiliao.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import work.maya.wcg.meiliao.adapter.Aty_paihangbang_adapter;
import com.hyphenate.easeui.mybean.Contacts;
import work.maya.wcg.meiliao.bean.Paihangitem;
import work.maya.wcg.meiliao.utils.Dialogutil;
import work.maya.wcg.meiliao.utils.NetConnection;

public class Activity_paihangbang extends AppCompatActivity implements View.OnClickListener {

    private ImageView img_back;
    private Button btn_caifu, btn_meili, btn_fengliu;
    /**
     * movey holds the dy of the most recent onScrolled call; paging requires it to be positive, so
     * a load only starts after a downward scroll.
     */
    private int movey,movex;
    private RecyclerView rc;
    private LinearLayoutManager manager;
    private Dialogutil util = new Dialogutil();
    /**
     * listdata1 to listdata3 belong to the three tabs; listdata is a working reference that points
     * at one of them, and listdataadd holds one fetched page before it is appended.
     */
    private ArrayList<Paihangitem> listdata,listdataadd,listdata1,listdata2,listdata3;
    /**
     * allitems1 to allitems3 hold each tab's "num" total as a string, taken from its first-page
     * response; each stays null until that response held at least one row.
     */
    private String type,allitems,allitems1,allitems2,allitems3;
    /**
     * page1 to page3 start at 1 because a tab's first request asks for page 1; page is the active
     * tab's copy.
     */
    private int page;
    private int page1=1, page2=1, page3=1;
    //下一页请求未返回时不再请求
    private boolean loading;
    /**
     * A tab's adapter stays null until its first page loads, and onClick uses that null to decide
     * whether to fetch.
     */
    private Aty_paihangbang_adapter adapter,adapter1,adapter2,adapter3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paihangbang);
        // Views must be bound before listeners are set, and before initdata, which clicks a button
        // and attaches the scroll listener to rc.
        initview();
        setlistener();
        initdata();
    }

    private void initview() {
        img_back = (ImageView) findViewById(R.id.aty_paihangbang_img_back);
        btn_caifu = (Button) findViewById(R.id.aty_paihangbang_btn_caifu);
        btn_fengliu = (Button) findViewById(R.id.aty_paihangbang_btn_fengliu);
        btn_meili = (Button) findViewById(R.id.aty_paihangbang_btn_meili);
        manager = new LinearLayoutManager(this);
        rc = (RecyclerView) findViewById(R.id.aty_paihangbang_rc);
        rc.setLayoutManager(manager);
    }

    private void setlistener() {
        img_back.setOnClickListener(this);
        btn_caifu.setOnClickListener(this);
        btn_fengliu.setOnClickListener(this);
        btn_meili.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aty_paihangbang_img_back:
                finish();
                break;
            case R.id.aty_paihangbang_btn_caifu:
                // type must be set before initrv runs, since the request sends it and the response
                // handler reads it to pick the score field; page takes this tab's own counter.
                type = "c";
                page=page1;
                if (adapter1 != null) {
                    rc.setAdapter(adapter1);
                    // A cached adapter is reused without a new request; if it is empty, only a "no
                    // data" toast is shown and nothing is refetched.
                    if(rc.getAdapter().getItemCount()==0){
                        Toast.makeText(this,"没有数据",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    initrv();
                }
                break;
            case R.id.aty_paihangbang_btn_meili:
                type = "m";
                page=page2;
                if (adapter2 != null) {
                    rc.setAdapter(adapter2);
                    if(rc.getAdapter().getItemCount()==0){
                        Toast.makeText(this,"没有数据",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    initrv();
                }
                break;
            case R.id.aty_paihangbang_btn_fengliu:
                type = "f";
                page=page3;
                if (adapter3 != null) {
                    rc.setAdapter(adapter3);
                    if(rc.getAdapter().getItemCount()==0){
                        Toast.makeText(this,"没有数据",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    initrv();
                }
                break;
        }
    }

    private void initdata() {
        // callOnClick runs onClick as if the first tab were pressed, so the "c" tab loads as soon
        // as the screen opens.
        btn_caifu.callOnClick();

        addscrolllistener();
    }

    private void initrv() {
        util.showRoundProcessDialog(this);
        // The arguments after the two callbacks are name/value pairs: the tab type under "name"
        // and the page number under "page".
        new NetConnection(Contacts.urlpaihangbang,"get", new NetConnection.SuccessCallback() {
            @Override
            public void onSuccess(String result) throws JSONException {
                JSONObject json = new JSONObject(result);
                if (json.getString("status").equals("1")) {
                    listdata = new ArrayList<Paihangitem>();
                    // Each row takes the first entry of "head", prefixed with urlroot, as its
                    // image, along with nickname, anchor, uid and place.
                    for (int i = 0; i < json.getJSONArray("result").length(); i++) {
                        Paihangitem item = new Paihangitem();
                        item.setImgpath(Contacts.urlroot + json.getJSONArray("result").getJSONObject(i).getJSONArray("head").getString(0));
                        item.setNickname(json.getJSONArray("result").getJSONObject(i).getString("nickname"));
                        item.setIszhubo(json.getJSONArray("result").getJSONObject(i).getString("anchor"));
                        item.setId(json.getJSONArray("result").getJSONObject(i).getString("uid"));
                        // The score column differs by tab: zuanshi for "c", meili for "m", fengliu
                        // for "f". The same "num" total is written once per row, so an empty
                        // result never records a total.
                        if(type.equals("c")){
                            allitems1=json.getString("num");
                            item.setMoney(json.getJSONArray("result").getJSONObject(i).getString("zuanshi"));
                        }else if(type.equals("m")){
                            allitems2=json.getString("num");
                            item.setMoney(json.getJSONArray("result").getJSONObject(i).getString("meili"));
                        }else if(type.equals("f")){
                            allitems3=json.getString("num");
                            item.setMoney(json.getJSONArray("result").getJSONObject(i).getString("fengliu"));
                        }
                        item.setPosition(json.getJSONArray("result").getJSONObject(i).getString("place"));
                        listdata.add(item);
                    }
                    // Storing the list and adapter in the tab's own fields lets a later click
                    // reuse them and lets the scroll listener find them.
                    if(type.equals("c")){
                        listdata1 = listdata;
                        adapter1 = new Aty_paihangbang_adapter(Activity_paihangbang.this, listdata, "c");
                        adapter = adapter1;
                    }else if(type.equals("m")){
                        listdata2 = listdata;
                        adapter2 = new Aty_paihangbang_adapter(Activity_paihangbang.this, listdata, "m");
                        adapter = adapter2;
                    }else if(type.equals("f")){
                        listdata3 = listdata;
                        adapter3 = new Aty_paihangbang_adapter(Activity_paihangbang.this, listdata, "f");
                        adapter = adapter3;
                    }
                    rc.setAdapter(adapter);

                } else {
                    // On any status other than "1", no adapter is created, so the tab's adapter
                    // stays null and the next click on that tab fetches again.
                    Toast.makeText(Activity_paihangbang.this, "数据请求失败"+json.getString("msg"), Toast.LENGTH_SHORT).show();
                }
                // Any exception from dismissing the dialog is swallowed, so the callback always
                // finishes.
                try {
                    util.cancleRoundProcessDialog();
                } catch (Exception e) {
                }
            }
        }, new NetConnection.FailCallback() {
            @Override
            public void onFail() {
                Toast.makeText(Activity_paihangbang.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                try {
                    util.cancleRoundProcessDialog();
                } catch (Exception e) {
                }
            }
        }, "name", type,"page",String.valueOf(page));
    }

    private void addscrolllistener() {
        rc.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Until a tab has loaded there is no adapter, and its total stays null.
                if(newState==RecyclerView.SCROLL_STATE_IDLE&&recyclerView.getAdapter()!=null){
                    int count = recyclerView.getAdapter().getItemCount();
                    int lastposition = manager.findLastVisibleItemPosition();
                    // The active tab's state is copied into the shared fields, so the check and
                    // request below work on that tab alone.
                    if(type.equals("c")){
                        listdata = listdata1;
                        adapter = adapter1;
                        page=page1;
                        allitems=allitems1;
                    }else if(type.equals("m")){
                        listdata = listdata2;
                        adapter = adapter2;
                        page=page2;
                        allitems=allitems2;
                    }else if(type.equals("f")){
                        listdata = listdata3;
                        adapter = adapter3;
                        page=page3;
                        allitems=allitems3;
                    }
                    // load the next page (20 items each) when scrolled down to the last item and more remain
                    if(lastposition == count-1&&allitems!=null&&page*20<Integer.valueOf(allitems)&&movey>0&&!loading){
                        // loading is set before the request and cleared in both callbacks, so idle
                        // events while a page is in flight do not send the same page again.
                        loading=true;
                        new NetConnection(Contacts.urlpaihangbang,"get",new NetConnection.SuccessCallback() {
                            @Override
                            public void onSuccess(String result) throws JSONException {
                                loading=false;
                                JSONObject json = new JSONObject(result);
                                if (json.getString("status").equals("1")) {
                                    listdataadd = new ArrayList<Paihangitem>();
                                    for (int i = 0; i < json.getJSONArray("result").length(); i++) {
                                        Paihangitem item = new Paihangitem();
                                        item.setImgpath(Contacts.urlroot + json.getJSONArray("result").getJSONObject(i).getJSONArray("head").getString(0));
                                        item.setNickname(json.getJSONArray("result").getJSONObject(i).getString("nickname"));
                                        item.setIszhubo(json.getJSONArray("result").getJSONObject(i).getString("anchor"));
                                        item.setId(json.getJSONArray("result").getJSONObject(i).getString("uid"));
                                        if(type.equals("c")){
                                            item.setMoney(json.getJSONArray("result").getJSONObject(i).getString("zuanshi"));
                                        }else if(type.equals("m")){
                                            item.setMoney(json.getJSONArray("result").getJSONObject(i).getString("meili"));
                                        }else if(type.equals("f")){
                                            item.setMoney(json.getJSONArray("result").getJSONObject(i).getString("fengliu"));
                                        }
                                        item.setPosition(json.getJSONArray("result").getJSONObject(i).getString("place"));
                                        listdataadd.add(item);
                                    }
                                    // New rows go onto the end of the list the tab's adapter was
                                    // created with, and notifyDataSetChanged redraws it.
                                    listdata.addAll(listdata.size(), listdataadd);
                                    adapter.notifyDataSetChanged();
                                    // Writing the advanced page back to the tab's counter makes
                                    // the next threshold check and request start from it.
                                    if(type.equals("c")){
                                        adapter1 = adapter;
                                        page1=page;
                                    }else if(type.equals("m")){
                                        adapter2 = adapter;
                                        page2=page;
                                    }else if(type.equals("f")){
                                        adapter3 = adapter;
                                        page3=page;
                                    }
                                }else{
                                    // Any status other than "1" on a later page is reported as the
                                    // last page.
                                    Toast.makeText(Activity_paihangbang.this,"已经是最后一页",Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new NetConnection.FailCallback() {
                            @Override
                            public void onFail() {
                                loading=false;
                                Toast.makeText(Activity_paihangbang.this,"网络连接失败",Toast.LENGTH_SHORT).show();
                            }
                        }, "name", type,"page",String.valueOf(++page));
                    }
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the latest deltas are kept; the scroll-state handler reads movey when the
                // list comes to rest.
                movex=dx;
                movey=dy;
            }
        });
    }

        @Override
    public void onResume() {
        super.onResume();
        // Reports the screen's resume to Umeng analytics; it is paired with the onPause call
        // below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
