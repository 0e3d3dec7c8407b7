/*
 * Binds a list of posts to recycler rows, each showing the author's head, VIP badge, sex icon,
 * name, level, charm, text, like and comment counts, time and an image grid. The constructor
 * initializes the shared ImageLoader and reads the current user once from shared preferences.
 * Tapping the head opens one of two activities depending on the post's iszhubo flag. Tapping the
 * row opens the detail screen with the whole list and the row's index. Tapping the like area sends
 * a request with the post id and the current user's uid, and on success bumps the count in the
 * model and in the row.
 */
package work.maya.wcg.meiliao.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import work.maya.wcg.meiliao.activity.Activity_dongtai;
import work.maya.wcg.meiliao.activity.Activity_dongtaidetail;
import work.maya.wcg.meiliao.activity.Activity_zhuboziliao;
import com.hyphenate.easeui.mybean.Contacts;
import work.maya.wcg.meiliao.bean.Dongtai;
import work.maya.wcg.meiliao.bean.NoScrollGridView;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;
import work.maya.wcg.meiliao.utils.Timeutils;

public class Aty_guangchang_rc_adapter extends RecyclerView.Adapter<Aty_guangchang_rc_adapter.ViewHolder> {

    private ArrayList<Dongtai> listdata;
    private Context context;
    private DisplayImageOptions options;
    /**
     * Shared by the head click handlers; each click builds a new Intent into it before starting
     * the activity.
     */
    private Intent intent;
    /**
     * Holds only the grid adapter made by the latest bind, because every bind creates a new one
     * for its own row.
     */
    private Aty_dongtai_gvshowadapter adapter;
    private DisplayImageOptions optionshead;
    private Sharedpreferenceutil sharedPrefUtil;
    /**
     * Read once at construction; its uid is sent as created_userid with every like request.
     */
    private User user;

    public Aty_guangchang_rc_adapter(Context context, ArrayList<Dongtai> listdata) {
        this.context = context;
        this.listdata = listdata;
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(context);
        ImageLoader.getInstance().init(configuration);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer()).build();
        optionshead = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.default_head0)
                .showImageOnFail(R.drawable.default_head0)
                .showImageOnLoading(R.drawable.default_head0)
                .displayer(new CircleBitmapDisplayer()).build();
        sharedPrefUtil = new Sharedpreferenceutil(context);
        user = sharedPrefUtil.getuser();
    }

    @Override
    public Aty_guangchang_rc_adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_aty_dongtai_rc_item, null);
        Aty_guangchang_rc_adapter.ViewHolder vh = new Aty_guangchang_rc_adapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final Aty_guangchang_rc_adapter.ViewHolder holder, final int position) {
        // Views are looked up on every bind rather than cached in the holder; these three are
        // final so the like callback can capture them.
        final TextView tx_content = (TextView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_tx_content);
        final TextView tx_dianzan = (TextView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_tx_dianzan);
        final TextView tx_pinglun = (TextView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_tx_pinglun);

        TextView tx_time = (TextView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_tx_time);
        ImageView img_head = (ImageView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_img_head);
        ImageView img_vip = (ImageView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_img_vip);
        ImageView img_sex = (ImageView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_img_sex);
        TextView tx_name = (TextView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_tx_name);
        TextView tx_lv = (TextView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_tx_lv);
        TextView tx_meili = (TextView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_tx_meili);
        NoScrollGridView gv = (NoScrollGridView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_gv_imgs);
        LinearLayout ll_dianzan = (LinearLayout) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_ll_dianzan);
        Log.i("aty_guangchangadapter", listdata.get(position).getHead() + listdata.get(position).getName());
        ImageLoader.getInstance().displayImage(listdata.get(position).getHead(), img_head, optionshead);
        img_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Activity_dongtai.class);
                context.startActivity(intent);
            }
        });
        Log.i("guangchangrcadapter", position + "");
        // An isvip of "0" hides the badge; every other value shows it, so a recycled row never
        // keeps the previous post's state.
        if (listdata.get(position).getIsvip().equals("0")) {
            img_vip.setVisibility(View.GONE);
        } else {
            img_vip.setVisibility(View.VISIBLE);
        }
        tx_name.setText(listdata.get(position).getName());
        // The charm label is a fixed prefix followed by the raw value from the model.
        tx_meili.setText("魅力:" + listdata.get(position).getMeili());
        tx_content.setText(listdata.get(position).getContent());
        // This count must be a decimal integer, because the like handler parses it to add one.
        tx_dianzan.setText(listdata.get(position).getDianzan());
        tx_pinglun.setText(listdata.get(position).getPinglun());
        tx_lv.setText(listdata.get(position).getLv());
        // Each bind gives the row's grid a fresh adapter over this post's image list.
        adapter = new Aty_dongtai_gvshowadapter(context, listdata.get(position).getListimgshow());
        gv.setAdapter(adapter);
        // A sex of "0" selects one icon and any other value selects the other.
        if (listdata.get(position).getSex().equals("0")) {
            img_sex.setImageDrawable(context.getResources().getDrawable(R.drawable.wcg_wo_xingbie_nan));
        } else {
            img_sex.setImageDrawable(context.getResources().getDrawable(R.drawable.wcg_wo_xingbie_nv));
        }

        // The stored time string is converted for display by Timeutils.stringtotime.
        tx_time.setText(Timeutils.stringtotime(listdata.get(position).getTime()));
        img_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An iszhubo of "1" opens Activity_zhuboziliao; every other value opens
                // Activity_dongtai with the extra type "show". Both receive the author's uid as
                // "zhuboid".
                if (listdata.get(position).getIszhubo().equals("1")) {
                    intent = new Intent(context, Activity_zhuboziliao.class);
                    intent.putExtra("zhuboid", listdata.get(position).getUid());
                    context.startActivity(intent);
                } else {
                    intent = new Intent(context, Activity_dongtai.class);
                    intent.putExtra("zhuboid", listdata.get(position).getUid());
                    intent.putExtra("type", "show");
                    context.startActivity(intent);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Activity_dongtaidetail.class);
                Bundle b = new Bundle();
                // The whole list is passed, so the detail screen indexes it with the position
                // below. Serializing it needs every Dongtai in it to be serializable, or putting
                // the extras fails at runtime.
                b.putSerializable("dongtai", listdata);
                // The position is the one captured when this row was bound.
                b.putInt("position", position);
                intent.putExtras(b);
                context.startActivity(intent);
            }
        });
        ll_dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NetConnection takes the URL, a success and a failure callback, then alternating
                // key and value strings: weibo_id is the post id and created_userid is the current
                // user.
                new NetConnection(Contacts.urldianzan, new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {
                        JSONObject json = new JSONObject(result);
                        // A status of "1" means the like was recorded; any other status shows the
                        // server's msg text.
                        if (json.getString("status").equals("1")) {
                            Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
                            // The new count comes from this post's model, for example "12"
                            // becomes "13", so a later rebind of its row shows the increased value.
                            listdata.get(position).setDianzan(String.valueOf(Integer.parseInt(listdata.get(position).getDianzan()) + 1));
                            // The text changes only while this row still shows the liked post.
                            if (holder.getAdapterPosition() == position) {
                                tx_dianzan.setText(listdata.get(position).getDianzan());
                            }
                        } else {
                            Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new NetConnection.FailCallback() {
                    @Override
                    public void onFail() {
                        // Network failure leaves the count unchanged and only shows a toast.
                        Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                }, "weibo_id", listdata.get(position).getDongtaiid(), "created_userid", user.getUid());
            }
        });
    }

    @Override
    public int getItemCount() {
        return listdata.size();
    }

    /**
     * Returns the same list the adapter reads, so changes made through it appear only after a
     * notify call.
     */
    public ArrayList<Dongtai> getlist() {
        return listdata;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Keeps the inflated row so bind can look up its child views.
         */
        private View item;

        public ViewHolder(View itemView) {
            super(itemView);
            item = itemView;
        }
    }
}
