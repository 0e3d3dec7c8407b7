/*
 * Shows one post chosen from a serialized list passed in the launching intent, with its author
 * details, image grid and comment list. It lets the user like the post, comment on it, collapse
 * its body, and delete it when they are its author. onCreate runs init, initview, setlistener and
 * initdata in that order: init fills listdata, position and user, and initdata reads them to fill
 * the header and request the comments. Each request goes through NetConnection with success and
 * fail callbacks; a JSON reply whose "status" is "1" counts as success, and otherwise its "msg" is
 * shown. A successful comment reruns initdata, and onDestroy broadcasts "work.wcg.maya.guangchang"
 * on every exit.
 */
package work.maya.wcg.meiliao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import work.maya.wcg.meiliao.adapter.Aty_dongtai_gvshowadapter;
import work.maya.wcg.meiliao.adapter.Aty_dongtaidetail_adapter;
import work.maya.wcg.meiliao.bean.Comments;
import com.hyphenate.easeui.mybean.Contacts;
import work.maya.wcg.meiliao.bean.Dongtai;
import work.maya.wcg.meiliao.bean.NoScrollGridView;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.Dialogutil;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;
import work.maya.wcg.meiliao.utils.Timeutils;

public class Activity_dongtaidetail extends AppCompatActivity implements View.OnClickListener {
    private ImageView img_head, img_back, img_sex, img_spread, img_dianzan;
    private TextView tx_meili, tx_name, tx_lv, tx_time, tx_content, tx_dianzan, tx_pinglun, tx_delete;
    private NoScrollGridView gv;
    private RecyclerView rc;
    private Aty_dongtaidetail_adapter adapter;
    private Aty_dongtai_gvshowadapter adapter1;
    private Bundle bundle;
    private Button btn_send;
    /**
     * Built in a field initializer with this activity as context, before onCreate; initview
     * attaches it to the comment RecyclerView.
     */
    private LinearLayoutManager manager = new LinearLayoutManager(this);

    private DisplayImageOptions options, optionshead;
    private ArrayList<Dongtai> listdata;
    private String createuserid;
    private User user;
    private Sharedpreferenceutil sharedPreferenceUtil;
    /**
     * Index into listdata of the post being shown; every header field, the image grid and every
     * request read listdata at this index.
     */
    private int position;
    private ArrayList<Comments> listdatacomments;
    /**
     * Starts true because the content and grid start visible; the arrow click flips it together
     * with their visibility and the arrow drawable.
     */
    private Boolean isspread = true;//是否是展开状态
    private EditText et_pinglun;
    /**
     * One dialog helper shared by the comment load and the delete request, so each cancel closes
     * whichever round dialog is currently showing.
     */
    private Dialogutil util = new Dialogutil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dongtaidetail);
        init();
        initview();
        setlistener();
        initdata();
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
     * Destroys the ImageLoader singleton if it is already set up and re-initialises it with the
     * default configuration each time this activity is created, then builds display options;
     * optionshead crops the avatar to a circle.
     */
    private void init() {
        //初始化图片加载设置
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(configuration);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        optionshead = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .build();
        //从缓存中拿取最新的用户信息
        sharedPreferenceUtil = new Sharedpreferenceutil(this);
        user = sharedPreferenceUtil.getuser();
        //接收传过来的数据
        bundle = getIntent().getExtras();
        // The launching intent must carry extras holding a serializable list under "dongtai";
        // getExtras returns null when there are none, and the next call would then fail.
        listdata = (ArrayList<Dongtai>) bundle.getSerializable("dongtai");
        // Falls back to 0 when the intent has no "position" extra, which shows the list's first
        // post.
        position = getIntent().getIntExtra("position", 0);
    }

    /**
     * Binds the views. The delete text starts hidden and the arrow starts with arrow_unspread, as the
     * content starts shown.
     */
    private void initview() {
        img_head = (ImageView) findViewById(R.id.aty_dongtaidetail_img_head);
        gv = (NoScrollGridView) findViewById(R.id.item_aty_dongtaidetail_rc_item_gv_imgs);
        img_back = (ImageView) findViewById(R.id.aty_dongtaidetail_img_back);
        img_sex = (ImageView) findViewById(R.id.aty_dongtaidetail_img_sex);
        tx_content = (TextView) findViewById(R.id.aty_dongtaidetail_tx_content);
        img_spread = (ImageView) findViewById(R.id.aty_dongtaidetail_img_arrow_spread);
        img_spread.setImageDrawable(getResources().getDrawable(R.drawable.arrow_unspread));
        tx_meili = (TextView) findViewById(R.id.aty_dongtaidetail_tx_meili);
        tx_name = (TextView) findViewById(R.id.aty_dongtaidetail_tx_name);
        tx_time = (TextView) findViewById(R.id.aty_dongtaidetail_tx_time);
        tx_dianzan = (TextView) findViewById(R.id.aty_dongtaidetail_tx_dianzan);
        tx_pinglun = (TextView) findViewById(R.id.aty_dongtaidetail_tx_pinglun);
        tx_lv = (TextView) findViewById(R.id.aty_dongtaidetail_tx_lv);
        img_dianzan = (ImageView) findViewById(R.id.aty_dongtaidetail_img_dianzan);
        rc = (RecyclerView) findViewById(R.id.aty_dongtaidetail_rc);
        rc.setLayoutManager(manager);
        tx_delete = (TextView) findViewById(R.id.aty_dongtaidetail_tx_delete);
        tx_delete.setVisibility(View.GONE);
        btn_send = (Button) findViewById(R.id.aty_dongtaidetail_btn_send);
        et_pinglun = (EditText) findViewById(R.id.aty_dongtaidetail_et_pinglun);
    }

    /**
     * The delete text gets its listener in initdata, and only when the post belongs to the stored
     * user.
     */
    private void setlistener() {
        img_back.setOnClickListener(this);
        img_dianzan.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        img_spread.setOnClickListener(this);
    }

    /**
     * Rebuilds the image grid adapter and re-requests the whole comment list each time it runs;
     * the send-comment success path calls it again to show the new comment.
     */
    private void initdata() {
        sharedPreferenceUtil = new Sharedpreferenceutil(this);
        user = sharedPreferenceUtil.getuser();
        adapter1 = new Aty_dongtai_gvshowadapter(this, listdata.get(position).getListimgshow());
        gv.setAdapter(adapter1);
        util.showRoundProcessDialog(this);
        // Loads the comments with the "get" method from the same endpoint the send button posts
        // to, passing the post id as "weibo_id".
        new NetConnection(Contacts.urlsendpinglun, "get", new NetConnection.SuccessCallback() {
            @Override
            public void onSuccess(String result) throws JSONException {
                JSONObject json = new JSONObject(result);
                if (json.getString("status").equals("1")) {
                    JSONArray array = json.getJSONArray("comment");
                    listdatacomments = new ArrayList<Comments>();
                    // Each comment's avatar URL is urlroot plus the first entry of its "head"
                    // array. The count text is rewritten per item and ends at the array length, so
                    // three comments leave "3"; an empty array leaves the old count text
                    // unchanged.
                    for (int i = 0; i < array.length(); i++) {
                        Comments comment = new Comments();
                        comment.setContent(array.getJSONObject(i).getString("content"));
                        comment.setNickname(array.getJSONObject(i).getString("nickname"));
                        comment.setTime(array.getJSONObject(i).getString("created_time"));
                        comment.setHeadurl(Contacts.urlroot + array.getJSONObject(i).getJSONArray("head").getString(0));
                        listdatacomments.add(comment);
                        tx_pinglun.setText("" + listdatacomments.size());
                    }
                    // A new adapter is built for every load instead of refreshing the old one, so
                    // a reload replaces the whole list.
                    adapter = new Aty_dongtaidetail_adapter(Activity_dongtaidetail.this, listdatacomments);
                    rc.setAdapter(adapter);
                } else {
                    Toast.makeText(Activity_dongtaidetail.this, "数据请求失败" + json.getString("msg"), Toast.LENGTH_SHORT).show();
                }
                // Any exception while dismissing the dialog is swallowed, so the callback still
                // completes.
                try {
                    util.cancleRoundProcessDialog();
                } catch (Exception e) {
                }
            }
        }, new NetConnection.FailCallback() {
            @Override
            public void onFail() {
                Toast.makeText(Activity_dongtaidetail.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                try {
                    util.cancleRoundProcessDialog();
                } catch (Exception e) {
                }
            }
        }, "weibo_id", listdata.get(position).getDongtaiid());
        // The avatar uses the circular optionshead set built in init.
        ImageLoader.getInstance().displayImage(listdata.get(position).getHead(), img_head, optionshead);
        // Only the sex value "0" selects the first drawable; any other string, including an empty
        // one, selects the second.
        if (listdata.get(position).getSex().equals("0")) {
            img_sex.setImageDrawable(getResources().getDrawable(R.drawable.wcg_wo_xingbie_nan));
        } else {
            img_sex.setImageDrawable(getResources().getDrawable(R.drawable.wcg_wo_xingbie_nv));
        }
        tx_content.setText(listdata.get(position).getContent());
        tx_time.setText(Timeutils.stringtotime(listdata.get(position).getTime()));
        tx_dianzan.setText(listdata.get(position).getDianzan());
        tx_meili.setText("魅力:" + listdata.get(position).getMeili());
        tx_name.setText(listdata.get(position).getName());
        tx_lv.setText(listdata.get(position).getLv());
        // Compared with the stored user's uid to decide ownership; a stored user must exist here,
        // since getUid is called on it.
        createuserid = listdata.get(position).getUid();
        //如果是自己发布的动态,显示删除按钮
        if (createuserid.equals(user.getUid())) {
            tx_delete.setVisibility(View.VISIBLE);
            // Registered only inside the ownership branch, so for other users the delete text
            // stays hidden as initview left it and has no listener.
            tx_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    util.showRoundProcessDialog(Activity_dongtaidetail.this);
                    // Sends the post id under the key "weiboid" with a progress dialog shown until
                    // either callback runs.
                    new NetConnection(Contacts.urldeletedongtai, new NetConnection.SuccessCallback() {
                        @Override
                        public void onSuccess(String result) throws JSONException {
                            JSONObject json = new JSONObject(result);
                            if (json.getString("status").equals("1")) {
                                Toast.makeText(Activity_dongtaidetail.this, "删除成功", Toast.LENGTH_SHORT).show();
                                // Closing here runs onDestroy, which sends the exit broadcast.
                                finish();
                            } else {
                                Toast.makeText(Activity_dongtaidetail.this, "删除失败" + json.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                            try {
                                util.cancleRoundProcessDialog();
                            } catch (Exception e) {
                            }
                        }
                    }, new NetConnection.FailCallback() {
                        @Override
                        public void onFail() {
                            Toast.makeText(Activity_dongtaidetail.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                            try {
                                util.cancleRoundProcessDialog();
                            } catch (Exception e) {
                            }
                        }
                    }, "weiboid", listdata.get(position).getDongtaiid());
                }
            });
        }
        tx_time.setText(Timeutils.stringtotime(listdata.get(position).getTime()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aty_dongtaidetail_img_back://点击返回按钮
                finish();
                break;
            case R.id.aty_dongtaidetail_img_arrow_spread://展开或者收起动态内容和图标


                // Hides both the text and the image grid together and swaps the arrow drawable;
                // the next click restores all three.
                if (isspread) {
                    isspread = false;
                    tx_content.setVisibility(View.GONE);
                    gv.setVisibility(View.GONE);
                    img_spread.setImageDrawable(getResources().getDrawable(R.drawable.arrow_spread));
                } else {
                    isspread = true;
                    tx_content.setVisibility(View.VISIBLE);
                    gv.setVisibility(View.VISIBLE);
                    img_spread.setImageDrawable(getResources().getDrawable(R.drawable.arrow_unspread));
                }


                break;
            case R.id.aty_dongtaidetail_img_dianzan://点赞
                //发送点赞接口
                new NetConnection(Contacts.urldianzan, new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {
                        JSONObject json = new JSONObject(result);
                        if (json.getString("status").equals("1")) {
                            Toast.makeText(Activity_dongtaidetail.this, "点赞成功", Toast.LENGTH_SHORT).show();
                            // Increments the shown count locally by parsing the current text, so
                            // "12" becomes "13"; this needs the text to be a plain integer, as set
                            // from getDianzan in initdata.
                            tx_dianzan.setText(String.valueOf(Integer.parseInt(tx_dianzan.getText().toString()) + 1));
                        } else {
                            Toast.makeText(Activity_dongtaidetail.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new NetConnection.FailCallback() {
                    @Override
                    public void onFail() {
                        Toast.makeText(Activity_dongtaidetail.this, "网络连接失败", Toast.LENGTH_SHORT).show();

                    }
                }, "weibo_id", listdata.get(position).getDongtaiid(), "created_userid", user.getUid());
                break;
            case R.id.aty_dongtaidetail_btn_send://发送评论

                // Counts raw characters, spaces included, so "abc" is rejected and "ab c" passes;
                // break leaves the switch without sending anything.
                if (et_pinglun.getText().toString().length() < 4) {
                    Toast.makeText(this, "评论不能低于4个字", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Posts the post id, the comment text and the stored user's id; on success the box
                // is cleared and initdata reloads the header and the comments.
                new NetConnection(Contacts.urlsendpinglun, new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {
                        JSONObject json = new JSONObject(result);
                        if (json.getString("status").equals("1")) {
                            Toast.makeText(Activity_dongtaidetail.this, "评论成功", Toast.LENGTH_SHORT).show();
                            et_pinglun.setText("");
                            et_pinglun.clearFocus();
                            initdata();
                        } else {
                            Toast.makeText(Activity_dongtaidetail.this, "评论失败" + json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new NetConnection.FailCallback() {
                    @Override
                    public void onFail() {
                        Toast.makeText(Activity_dongtaidetail.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                }, "weibo_id", listdata.get(position).getDongtaiid(), "content", et_pinglun.getText().toString(), "created_userid", user.getUid());

                break;
        }
    }

    @Override
    protected void onDestroy() {
        //发送退出广播
        Intent intent = new Intent();
        // Sent before super.onDestroy on every exit, whether through back, the back image or a
        // successful delete.
        intent.setAction("work.wcg.maya.guangchang");
        sendBroadcast(intent);
        super.onDestroy();
    }
}
