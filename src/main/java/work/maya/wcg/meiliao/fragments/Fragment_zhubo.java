/*
 * Shows a scrolling list fetched from Contacts.urlindex: a banner row at the top, then rows that
 * each hold two anchors, with more rows appended when the user scrolls to the bottom. onCreateView
 * inflates the layout, finds the RecyclerView, requests page 1 and installs the scroll listener.
 * setUserVisibleHint requests page 1 again whenever the fragment becomes visible, which replaces
 * the list and the adapter. The fields page, loading, allitems, listdata, layoutManager and
 * adapter are shared between the first-page callback and the scroll listener, so appending relies
 * on a first page having loaded.
 */
package work.maya.wcg.meiliao.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import work.maya.wcg.meiliao.adapter.Fragment_zhubo_rc_adapter;
import com.hyphenate.easeui.mybean.Contacts;
import work.maya.wcg.meiliao.bean.Fragment_zhubo_rcitem;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

/**
 * Lint's ValidFragment check flags the constructor that takes a Context; the annotation silences
 * it, and the empty constructor stays available for the system to recreate the fragment.
 */
@SuppressLint("ValidFragment")
public class Fragment_zhubo extends Fragment {

    private Context context;
    private View v;
    private RecyclerView fragment_zhubo_rc;
    private LinearLayoutManager layoutManager;
    private Fragment_zhubo_rc_adapter adapter;
    /**
     * Rows currently shown; index 0 is always the banner row built by initdata.
     */
    private ArrayList<Fragment_zhubo_rcitem> listdata;
    /**
     * Scratch holder reused for whichever row is being built; each row gets a fresh instance
     * before it is filled.
     */
    private Fragment_zhubo_rcitem item;
    /**
     * Last page requested. initdata resets it to 1, the listener raises it before each next-page
     * request, and it is lowered again when that request does not succeed.
     */
    private int page = 1;
    /**
     * Rows parsed from the latest next-page response before they are appended to listdata.
     */
    private ArrayList<Fragment_zhubo_rcitem> listdataadd;
    /**
     * Deltas from the most recent onScrolled call; only movey is read, and a positive value means
     * the last scroll step moved toward the end of the list.
     */
    private int movex;
    private int movey;
    private User user;
    private Sharedpreferenceutil s;
    /**
     * Total count the server reports in "num", compared with page*8*2-2 to decide whether another
     * page is requested.
     */
    private int allitems;
    //下一页请求未返回时不再请求
    private boolean loading;

    /**
     * With this constructor context stays null until onAttach fills it in.
     */
    public Fragment_zhubo() {}
    /**
     * The context used by initdata for Sharedpreferenceutil and for the toasts is set by this
     * constructor, and by onAttach for a fragment the system recreates through the empty one.
     */
    public Fragment_zhubo(Context context) {
        this.context = context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces whatever context the other constructor stored with the one the fragment is
        // attached to.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        v = inflater.inflate(R.layout.fragment_zhubo,container,false);

        // initview must run first: both the first-page callback and addscrollistener use
        // fragment_zhubo_rc.
        initview();

        initdata();

        addscrollistener();

        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser){
            // Each time the fragment becomes visible the first page is fetched again, so rows
            // appended by scrolling are dropped once the response arrives.
            initdata();
        }
    }

    private void initview() {
        fragment_zhubo_rc = (RecyclerView) v.findViewById(R.id.fragment_zhubo_rc);
    }

    private void initdata(){
        // String.valueOf(page) in the request arguments is evaluated when the request is built, so
        // this reset makes the request ask for page 1.
        page = 1;
        s = new Sharedpreferenceutil(context);
        // The user is read from shared preferences on every call, and its uid is sent with the
        // request.
        user = s.getuser();

        new NetConnection(Contacts.urlindex, new NetConnection.SuccessCallback() {
            @Override
            public void onSuccess(String result) throws JSONException {
                //页面已离开界面时不再处理返回的数据
                if (!isAdded()){
                    return;
                }
                JSONObject json = new JSONObject(result);
                if(json.getString("status").equals("1")){
                    // Integer.valueOf parses the "num" string; text that is not an integer throws
                    // NumberFormatException rather than JSONException.
                    allitems = Integer.valueOf(json.getString("num"));
                    listdata = new ArrayList<Fragment_zhubo_rcitem>();

                    // first row holds the banners
                    item = new Fragment_zhubo_rcitem();
                    // The three lists are filled from the same "banner" array in the same order,
                    // so index i in banners, itemtypes and zhuboids describes the same banner; an
                    // empty array still produces the banner row with empty lists.
                    ArrayList<String> banners = new ArrayList<String>();
                    for (int i = 0; i < json.getJSONArray("banner").length(); i++) {
                        banners.add(Contacts.urlroot + json.getJSONArray("banner").getJSONObject(i).getString("img"));
                    }
                    item.setBanners(banners);
                    ArrayList<String> itemtypes = new ArrayList<String>();
                    for (int i = 0; i < json.getJSONArray("banner").length(); i++) {
                        itemtypes.add(json.getJSONArray("banner").getJSONObject(i).getString("type"));
                    }
                    item.setItemtypes(itemtypes);
                    ArrayList<String> zhuboids = new ArrayList<String>();
                    for (int i = 0; i < json.getJSONArray("banner").length(); i++) {
                        zhuboids.add(json.getJSONArray("banner").getJSONObject(i).getString("href"));
                    }
                    item.setZhuboids(zhuboids);
                    listdata.add(item);

                    // two anchors per row, a trailing odd one gets a row of its own
                    for (int i = 0; i < json.getJSONArray("anchor").length() / 2; i++) {
                        item = new Fragment_zhubo_rcitem();
                        item.setNamea(json.getJSONArray("anchor").getJSONObject(i * 2).getString("nickname"));
                        item.setSexa(json.getJSONArray("anchor").getJSONObject(i * 2).getString("gender"));
                        item.setConstellationa(json.getJSONArray("anchor").getJSONObject(i * 2).getString("star"));
                        // Only the first entry of each anchor's "img" array is used, prefixed with
                        // Contacts.urlroot; getString(0) throws JSONException when that array is
                        // empty.
                        item.setImga(Contacts.urlroot + json.getJSONArray("anchor").getJSONObject(i * 2).getJSONArray("img").getString(0));
                        item.setAgea(json.getJSONArray("anchor").getJSONObject(i * 2).getString("age"));
                        item.setZhuboida(json.getJSONArray("anchor").getJSONObject(i * 2).getString("uid"));
                        item.setNameb(json.getJSONArray("anchor").getJSONObject(i * 2 + 1).getString("nickname"));
                        item.setSexb(json.getJSONArray("anchor").getJSONObject(i * 2 + 1).getString("gender"));
                        item.setConstellationb(json.getJSONArray("anchor").getJSONObject(i * 2 + 1).getString("star"));
                        item.setImgb(Contacts.urlroot + json.getJSONArray("anchor").getJSONObject(i * 2 + 1).getJSONArray("img").getString(0));
                        item.setAgeb(json.getJSONArray("anchor").getJSONObject(i * 2 + 1).getString("age"));
                        item.setZhuboidb(json.getJSONArray("anchor").getJSONObject(i * 2 + 1).getString("uid"));
                        listdata.add(item);
                    }
                    if (json.getJSONArray("anchor").length() % 2 == 1) {
                        // Only the a-side setters run for this row, so its b-side fields are left
                        // unset.
                        item = new Fragment_zhubo_rcitem();
                        item.setNamea(json.getJSONArray("anchor").getJSONObject(json.getJSONArray("anchor").length() - 1).getString("nickname"));
                        item.setSexa(json.getJSONArray("anchor").getJSONObject(json.getJSONArray("anchor").length() - 1).getString("gender"));
                        item.setConstellationa(json.getJSONArray("anchor").getJSONObject(json.getJSONArray("anchor").length() - 1).getString("star"));
                        item.setImga(Contacts.urlroot + json.getJSONArray("anchor").getJSONObject(json.getJSONArray("anchor").length() - 1).getJSONArray("img").getString(0));
                        item.setAgea(json.getJSONArray("anchor").getJSONObject(json.getJSONArray("anchor").length() - 1).getString("age"));
                        item.setZhuboida(json.getJSONArray("anchor").getJSONObject(json.getJSONArray("anchor").length() - 1).getString("uid"));
                        listdata.add(item);
                    }

                    // A new adapter and layout manager are made on each successful load; the
                    // scroll listener calls findLastVisibleItemPosition on the layoutManager
                    // field, so it must stay the one attached to the RecyclerView.
                    adapter = new Fragment_zhubo_rc_adapter(getChildFragmentManager(), context, listdata);

                    layoutManager = new LinearLayoutManager(context);
                    fragment_zhubo_rc.setLayoutManager(layoutManager);
                    fragment_zhubo_rc.setAdapter(adapter);
                }else {
                    // Any status other than "1" leaves the previous list, adapter and allitems as
                    // they were.
                    Toast.makeText(context,"数据请求失败",Toast.LENGTH_SHORT).show();
                }
            }
        }, new NetConnection.FailCallback() {
            @Override
            public void onFail() {
                Toast.makeText(context,"网络连接失败",Toast.LENGTH_SHORT).show();
            }
        }, "uid",user.getUid(),"page",String.valueOf(page));
    }

    private void addscrollistener(){
        fragment_zhubo_rc.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checking only when scrolling settles gives one check per gesture instead of one
                // per frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    int count = recyclerView.getAdapter().getItemCount();
                    int lastposition = layoutManager.findLastVisibleItemPosition();
                    // The last visible position equals the last adapter index only when the final
                    // row is on screen.
                    if (lastposition == count - 1){
                        //到底部了
                        if((page*8*2-2) < allitems){
                            // movey > 0 requires the last scroll step to have moved toward the
                            // end, so settling at the bottom after scrolling back up does not
                            // fetch; loading blocks a second request while one is pending.
                            if(movey > 0 && !loading){
                                // page is incremented before it is sent, so this asks for page+1.
                                // It goes back if the request fails or returns another status.
                                loading = true;
                                new NetConnection(Contacts.urlindex, new NetConnection.SuccessCallback() {
                                    @Override
                                    public void onSuccess(String result) throws JSONException {
                                        // loading is cleared before parsing, so a response with
                                        // another status, or one that throws while parsing, still
                                        // lets the next bottom reach send a request.
                                        loading = false;
                                        JSONObject json = new JSONObject(result);
                                        if(json.getString("status").equals("1")){
                                            listdataadd = new ArrayList<Fragment_zhubo_rcitem>();
                                            // Same pairing as the first page, but no banner row is
                                            // built for later pages.
                                            for (int i = 0; i < json.getJSONArray("anchor").length()/2; i++) {
                                                item = new Fragment_zhubo_rcitem();
                                                item.setNamea(json.getJSONArray("anchor").getJSONObject(i*2).getString("nickname"));
                                                item.setSexa(json.getJSONArray("anchor").getJSONObject(i*2).getString("gender"));
                                                item.setConstellationa(json.getJSONArray("anchor").getJSONObject(i*2).getString("star"));
                                                item.setImga(Contacts.urlroot + json.getJSONArray("anchor").getJSONObject(i*2).getJSONArray("img").getString(0));
                                                item.setAgea(json.getJSONArray("anchor").getJSONObject(i*2).getString("age"));
                                                item.setZhuboida(json.getJSONArray("anchor").getJSONObject(i*2).getString("uid"));
                                                item.setNameb(json.getJSONArray("anchor").getJSONObject(i*2+1).getString("nickname"));
                                                item.setSexb(json.getJSONArray("anchor").getJSONObject(i*2+1).getString("gender"));
                                                item.setConstellationb(json.getJSONArray("anchor").getJSONObject(i*2+1).getString("star"));
                                                item.setImgb(Contacts.urlroot + json.getJSONArray("anchor").getJSONObject(i*2+1).getJSONArray("img").getString(0));
                                                item.setAgeb(json.getJSONArray("anchor").getJSONObject(i*2+1).getString("age"));
                                                item.setZhuboidb(json.getJSONArray("anchor").getJSONObject(i*2+1).getString("uid"));
                                                listdataadd.add(item);
                                            }
                                            if(json.getJSONArray("anchor").length()%2 == 1){
                                                item = new Fragment_zhubo_rcitem();
                                                item.setNamea(json.getJSONArray("anchor").getJSONObject(json.getJSONArray("anchor").length()-1).getString("nickname"));
                                                item.setSexa(json.getJSONArray("anchor").getJSONObject(json.getJSONArray("anchor").length()-1).getString("gender"));
                                                item.setConstellationa(json.getJSONArray("anchor").getJSONObject(json.getJSONArray("anchor").length()-1).getString("star"));
                                                item.setImga(Contacts.urlroot + json.getJSONArray("anchor").getJSONObject(json.getJSONArray("anchor").length()-1).getJSONArray("img").getString(0));
                                                item.setAgea(json.getJSONArray("anchor").getJSONObject(json.getJSONArray("anchor").length()-1).getString("age"));
                                                item.setZhuboida(json.getJSONArray("anchor").getJSONObject(json.getJSONArray("anchor").length()-1).getString("uid"));
                                                listdataadd.add(item);
                                            }
                                            // New rows go after the existing ones, and
                                            // notifyDataSetChanged then redraws the whole list
                                            // rather than only the inserted range.
                                            listdata.addAll(listdata.size(),listdataadd);

                                            Log.i("fragment_zhubo", "" + listdata.size());

                                            adapter.notifyDataSetChanged();
                                        }else {
                                            // The toast shows the server's "msg" field after the
                                            // fixed failure text.
                                            Toast.makeText(context,"获取数据失败" + json.getString("msg"),Toast.LENGTH_SHORT).show();
                                            page--;
                                        }
                                    }
                                }, new NetConnection.FailCallback() {
                                    @Override
                                    public void onFail() {
                                        loading = false;
                                        page--;
                                        Toast.makeText(context,"网络连接失败",Toast.LENGTH_SHORT).show();
                                    }
                                }, "uid",user.getUid(),"page",String.valueOf(++page));
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the latest step is kept, overwriting the previous one, so the listener sees
                // the direction of the final movement before scrolling stopped.
                movex = dx;
                movey = dy;
            }
        });
    }

}
