/*
 * Shows a scrolling feed of posts under two tabs, hot and followed, each fetched page by page from
 * one server address with a mode parameter. onCreateView reads the saved user, registers a
 * broadcast receiver, looks up views, wires listeners, loads the hot tab and then adds the scroll
 * listener, in that order because each step uses what the earlier ones set. Each tab keeps its own
 * adapter, page and total (adapter1, page1 and allitem1 for hot; adapter2, page2 and allitem2 for
 * the other), while type, page and allitem hold the values of the tab on show. A pull to refresh
 * reloads page 1 of the current tab, and a downward scroll that stops on the last row appends the
 * next page.
 */
package work.maya.wcg.meiliao.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import work.maya.wcg.meiliao.activity.Activity_fabudongtai;
import work.maya.wcg.meiliao.adapter.Aty_guangchang_rc_adapter;
import com.hyphenate.easeui.mybean.Contacts;
import work.maya.wcg.meiliao.bean.Dongtai;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

@SuppressLint("ValidFragment")
public class Fragment_guangchang extends Fragment implements View.OnClickListener {

    private RecyclerView rc;
    private LinearLayoutManager manager = new LinearLayoutManager(getActivity());
    private User user;
    private ArrayList<Dongtai> listdongtai;
    private ArrayList<Dongtai> listdongtaiadd;
    /**
     * Page of the tab on show; copied from page1 or page2 when a tab is picked or a scroll stops,
     * and raised by one when a further page is requested.
     */
    private int page;
    private int page1 = 1;
    private int page2 = 1;
    private Context context;
    /**
     * Totals from the num field of each tab's first-page answer; with ten posts a page, more pages
     * exist while page * 10 is below this.
     */
    private int allitem1;
    private int allitem2;
    private int allitem;
    private int movex;
    /**
     * Last vertical scroll delta from onScrolled; above zero means the last movement went down the
     * list.
     */
    private int movey;
    private TextView tx_fabu;
    private Button btn_hot;
    private Button btn_guanzhu;
    /**
     * Current tab, "hot" or "guanzhu"; initrv and the scroll listener read it, so initdata sets it
     * before the first load.
     */
    private String type;
    private Aty_guangchang_rc_adapter adapter1;
    private Aty_guangchang_rc_adapter adapter2;
    private Aty_guangchang_rc_adapter adapter;
    private Intent intent;
    private View rootView;
    private SwipeRefreshLayout swip;
    private CallReceiver callreceiver;
    private Sharedpreferenceutil sharedPreferenceUtil;

    public Fragment_guangchang() {

    }

    public Fragment_guangchang(Context context) {
        this.context = context;
    }

    // A fragment the system recreates through the empty constructor takes its context here.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_guangchang, container, false);
        // user must be read before initdata, since every request sends user.getUid().
        sharedPreferenceUtil=new Sharedpreferenceutil(context);
        user=sharedPreferenceUtil.getuser();
        callreceiver=new CallReceiver();
        IntentFilter filter=new IntentFilter();
        filter.addAction("work.wcg.maya.guangchang");
        // Registered on the context here and unregistered in onDestroy; a broadcast with this
        // action reloads the feed from the hot tab.
        context.registerReceiver(callreceiver,filter);
        initview();
        setlistener();
        initdata();
        addscrolllistener();
        return rootView;
    }


    private void init() {
        page = 1;
    }

    private void initview() {

        tx_fabu = (TextView) rootView.findViewById(R.id.aty_guangchang_tx_fabu);
        rc = (RecyclerView) rootView.findViewById(R.id.aty_guangchang_rc);
        btn_hot = (Button) rootView.findViewById(R.id.aty_guangchang_btn_hot);
        btn_guanzhu = (Button) rootView.findViewById(R.id.aty_guangchang_btn_guanzhu);
        manager = new LinearLayoutManager(context);
        rc.setLayoutManager(manager);
        swip = (SwipeRefreshLayout) rootView.findViewById(R.id.aty_guangchang_swap);
    }

    private void setlistener() {
        tx_fabu.setOnClickListener(this);
        btn_hot.setOnClickListener(this);
        btn_guanzhu.setOnClickListener(this);
        swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swip.setRefreshing(true);
                initrv();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aty_guangchang_btn_hot:
                type = "hot";
                // Switching to a tab whose adapter exists shows its cached list without a request
                // and restores that tab's page, so loading by scroll resumes where it stopped; a
                // tab not yet loaded starts from page 1.
                page = page1;
                if (adapter1 != null) {
                    rc.setAdapter(adapter1);
                    // The count is checked after setAdapter so the toast reports the list just
                    // shown, such as a followed tab whose first answer held no posts.
                    if (rc.getAdapter().getItemCount() == 0) {
                        Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    page = 1;
                    initrv();
                }
                break;
            case R.id.aty_guangchang_btn_guanzhu:
                type = "guanzhu";
                page = page2;
                if (adapter2 != null) {
                    rc.setAdapter(adapter2);
                    if (rc.getAdapter().getItemCount() == 0) {
                        Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    page = 1;
                    initrv();
                }
                break;
            case R.id.aty_guangchang_tx_fabu:
                intent=new Intent(context, Activity_fabudongtai.class);
                // Started through the activity with request code 1, so the result goes to the
                // activity; the list reloads on the broadcast that Activity_fabudongtai sends.
                getActivity().startActivityForResult(intent,1);
                break;
            default:
        }
    }


    /**
     * Reloads page 1 of the current tab: its stored page goes back to 1 before the request, and on
     * success a new adapter replaces the tab's old one, dropping any pages that were appended by
     * scrolling.
     */
    private void initrv() {
        if (type.equals("hot")) {
            page1 = 1;
        } else {
            page2 = 1;
        }
        page = 1;
        // The answer belongs to the tab asked for, even if the user has switched tabs meanwhile.
        final String mode = type;
        // Parameters follow as name/value pairs: uid, the current mode, and page, which is 1 here
        // because it was just reset.
        new NetConnection(Contacts.urlguangchang, "get", new NetConnection.SuccessCallback() {
            @Override
            public void onSuccess(String result) throws JSONException {
                JSONObject json = new JSONObject(result);
                if (json.getString("status").equals("1")) {
                    // The spinner is stopped on each outcome: here on success before parsing, in
                    // the else branch for a status other than "1", and in onFail for a network
                    // failure.
                    swip.setRefreshing(false);
                    JSONArray arraydongtai = json.getJSONArray("weibo");
                    listdongtai = new ArrayList<Dongtai>();
                    for (int i = 0; i < arraydongtai.length(); i++) {
                        Dongtai dongtai = new Dongtai();
                        dongtai.setDongtaiid(arraydongtai.getJSONObject(i).getString("weibo_id"));
                        dongtai.setContent(arraydongtai.getJSONObject(i).getString("content"));
                        dongtai.setDianzan(arraydongtai.getJSONObject(i).getString("like_count"));
                        dongtai.setPinglun(arraydongtai.getJSONObject(i).getString("comments"));
                        // Only the first element of head is used, joined to urlroot to form an
                        // address; a missing or empty head array throws JSONException and ends the
                        // parse, so no adapter is built.
                        dongtai.setHead(Contacts.urlroot + arraydongtai.getJSONObject(i).getJSONArray("head").getString(0));
                        dongtai.setTime(arraydongtai.getJSONObject(i).getString("created_time"));
                        dongtai.setSex(arraydongtai.getJSONObject(i).getString("gender"));
                        // Any level string other than "VIP0" counts as VIP, so "VIP1" and "VIP3"
                        // both set isvip to "1".
                        if (arraydongtai.getJSONObject(i).getString("viplevel").equals("VIP0")) {
                            dongtai.setIsvip("0");
                        } else {
                            dongtai.setIsvip("1");
                        }
                        dongtai.setMeili(arraydongtai.getJSONObject(i).getString("meili"));
                        dongtai.setLv(arraydongtai.getJSONObject(i).getString("lv"));
                        dongtai.setName(arraydongtai.getJSONObject(i).getString("nickname"));
                        dongtai.setUid(arraydongtai.getJSONObject(i).getString("created_userid"));
                        dongtai.setIszhubo(arraydongtai.getJSONObject(i).getJSONObject("anchor").getString("anchor"));
                        ArrayList<String> listimgurls = new ArrayList<String>();
                        for (int j = 0; j < arraydongtai.getJSONObject(i).getJSONArray("img").length(); j++) {
                            listimgurls.add(Contacts.urlroot + arraydongtai.getJSONObject(i).getJSONArray("img").getString(j));
                        }
                        dongtai.setListimgshow(listimgurls);
                        listdongtai.add(dongtai);
                    }
                    if (mode.equals("hot")) {
                        adapter1 = new Aty_guangchang_rc_adapter(context, listdongtai);
                        // The new adapter is stored for its tab either way, but put on screen only
                        // if the user is still on the tab that asked.
                        if (type.equals(mode)) {
                            rc.setAdapter(adapter1);
                        }
                        // num is the server's count of posts for the tab; it is parsed as an int,
                        // and a value that is not a whole number throws NumberFormatException.
                        allitem1 = Integer.valueOf(json.getString("num"));
                    } else {
                        adapter2 = new Aty_guangchang_rc_adapter(context, listdongtai);
                        if (type.equals(mode)) {
                            rc.setAdapter(adapter2);
                        }
                        allitem2 = Integer.valueOf(json.getString("num"));
                    }
                } else {
                    swip.setRefreshing(false);
                    Toast.makeText(context, "数据请求失败" + json.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            }
        }, new NetConnection.FailCallback() {
            @Override
            public void onFail() {
                swip.setRefreshing(false);
                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
            }
        }, "uid", user.getUid(), "mode", type, "page", String.valueOf(page));

    }

    /**
     * Sets the hot tab before loading, whichever tab was on show; the broadcast receiver and
     * onActivityResult both reload through here.
     */
    private void initdata() {
        type = "hot";
        initrv();
    }

    private void addscrolllistener() {
        rc.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The check runs when scrolling stops rather than on each frame.
                if (newState == recyclerView.SCROLL_STATE_IDLE) {
                    // count comes from the adapter now attached to the RecyclerView, that is, the
                    // tab on show.
                    int count = recyclerView.getAdapter().getItemCount();
                    int lastposition = manager.findLastVisibleItemPosition();
                    if (type.equals("hot")) {
                        adapter = adapter1;
                        page = page1;
                        allitem = allitem1;
                    } else if (type.equals("guanzhu")) {
                        adapter = adapter2;
                        page = page2;
                        allitem = allitem2;
                    }
                    // Example with ten posts a page: allitem 25 and page 2 gives 20 < 25, so page
                    // 3 is requested; at page 3, 30 < 25 fails and no more pages are asked for.
                    // movey > 0 keeps an upward scroll that stops on the last row from loading.
                    if (lastposition == count - 1 && (page * 10 < allitem) && movey>0) {
                        // ++page is evaluated when the request is built, so after page 2 the
                        // request asks for page 3. page1 or page2 changes only on success, so
                        // after a failure the next idle scroll resets page and asks for the same
                        // page again. mode and nextpage keep the tab and page asked for, in case the
                        // user switches tabs before the answer.
                        final String mode = type;
                        final int nextpage = page + 1;
                        new NetConnection(Contacts.urlguangchang, "get", new NetConnection.SuccessCallback() {
                            @Override
                            public void onSuccess(String result) throws JSONException {
                                JSONObject json = new JSONObject(result);
                                if (json.getString("status").equals("1")) {
                                    JSONArray arraydongtai = json.getJSONArray("weibo");
                                    listdongtaiadd = new ArrayList<Dongtai>();
                                    for (int i = 0; i < arraydongtai.length(); i++) {
                                        Dongtai dongtai = new Dongtai();
                                        dongtai.setDongtaiid(arraydongtai.getJSONObject(i).getString("weibo_id"));
                                        dongtai.setContent(arraydongtai.getJSONObject(i).getString("content"));
                                        dongtai.setDianzan(arraydongtai.getJSONObject(i).getString("like_count"));
                                        dongtai.setPinglun(arraydongtai.getJSONObject(i).getString("comments"));
                                        dongtai.setHead(Contacts.urlroot + arraydongtai.getJSONObject(i).getJSONArray("head").getString(0));
                                        dongtai.setTime(arraydongtai.getJSONObject(i).getString("created_time"));
                                        dongtai.setSex(arraydongtai.getJSONObject(i).getString("gender"));
                                        if (arraydongtai.getJSONObject(i).getString("viplevel").equals("VIP0")) {
                                            dongtai.setIsvip("0");
                                        } else {
                                            dongtai.setIsvip("1");
                                        }
                                        dongtai.setMeili(arraydongtai.getJSONObject(i).getString("meili"));
                                        dongtai.setUid(arraydongtai.getJSONObject(i).getString("created_userid"));
                                        dongtai.setLv(arraydongtai.getJSONObject(i).getString("lv"));
                                        dongtai.setName(arraydongtai.getJSONObject(i).getString("nickname"));
                                        dongtai.setIszhubo(arraydongtai.getJSONObject(i).getJSONObject("anchor").getString("anchor"));
                                        ArrayList<String> listimgurls = new ArrayList<String>();
                                        for (int j = 0; j < arraydongtai.getJSONObject(i).getJSONArray("img").length(); j++) {
                                            listimgurls.add(Contacts.urlroot + arraydongtai.getJSONObject(i).getJSONArray("img").getString(j));
                                        }
                                        dongtai.setListimgshow(listimgurls);
                                        listdongtaiadd.add(dongtai);
                                    }
                                    // The new posts go onto the end of the list held by that tab's
                                    // adapter, so earlier rows keep their positions; the adapter
                                    // is picked by mode, so the posts land in the tab that asked
                                    // even if the user has switched.
                                    if (mode.equals("hot")) {
                                        listdongtai = adapter1.getlist();
                                        listdongtai.addAll(listdongtai.size(), listdongtaiadd);
                                        adapter1.notifyDataSetChanged();
                                        page1 = nextpage;
                                    } else {
                                        page2 = nextpage;
                                        listdongtai = adapter2.getlist();
                                        listdongtai.addAll(listdongtai.size(), listdongtaiadd);
                                        adapter2.notifyDataSetChanged();
                                    }
                                } else {
                                    Toast.makeText(context, "数据请求失败" + json.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new NetConnection.FailCallback() {
                            @Override
                            public void onFail() {
                                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                            }
                        }, "uid", user.getUid(), "mode", type, "page", String.valueOf(++page));
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                movex=dx;
                movey=dy;
            }
        });
    }

    /**
     * onReceive runs on the main thread when the broadcast arrives, so it can reload the feed and
     * touch views directly.
     */
    private class CallReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            initdata();
            Log.i("fragment_guangchang","receiverinitdata");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters, on the same context field, the receiver registered in onCreateView.
        context.unregisterReceiver(callreceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the code used when opening Activity_fabudongtai; when such a result
        // reaches this fragment, the feed reloads from the hot tab.
        if (requestCode==1){
            initdata();
        }
    }
}
