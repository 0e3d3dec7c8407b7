/*
 * Binds a list of Dongtai posts into RecyclerView rows and adds one extra slot after the last
 * post, which is kept invisible. getItemCount and getItemViewType decide which slot is a post and
 * which is the trailing one. onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills a post row from its bean. Tapping the text or the comment area opens
 * Activity_dongtaidetail with the whole list and the tapped index, and tapping the like icon sends
 * a like request and raises the count in the list. The field holds the list passed in, not a copy,
 * so changes made here reach whoever owns it.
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
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import work.maya.wcg.meiliao.R;
import work.maya.wcg.meiliao.activity.Activity_dongtaidetail;
import com.hyphenate.easeui.mybean.Contacts;
import work.maya.wcg.meiliao.bean.Dongtai;
import work.maya.wcg.meiliao.bean.NoScrollGridView;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;
import work.maya.wcg.meiliao.utils.Timeutils;

public class Aty_zhuboziliao_rc_adapterdongtai extends RecyclerView.Adapter<Aty_zhuboziliao_rc_adapterdongtai.ViewHolder> {
    // 显示图片的配置
    private DisplayImageOptions options;
    /**
     * Round-cropped display settings used for avatars; both option sets cache in memory and on
     * disk.
     */
    private DisplayImageOptions optionshead;
    private Context context;
    private ArrayList<Dongtai> listdata;
    /**
     * Grid adapter of the most recently bound row; each bind replaces it, so afterwards it belongs
     * to no particular row.
     */
    private Aty_dongtai_gvshowadapter adapter;
    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static int TYPE_ITEM = 1;
    private static int TYPE_FOOT = 2;
    private Sharedpreferenceutil sharedPreferenceUtil;
    /**
     * Logged-in user, read once when the adapter is built; its uid is sent as created_userid with
     * every like request.
     */
    private User user;

    public Aty_zhuboziliao_rc_adapterdongtai(Context context, ArrayList<Dongtai> listdata) {
        this.context = context;
        this.listdata = listdata;
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).displayer(new SimpleBitmapDisplayer()).build();
        optionshead = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).build();
        sharedPreferenceUtil = new Sharedpreferenceutil(context);
        user = sharedPreferenceUtil.getuser();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two codes, which getItemViewType never
        // returns.
        ViewHolder holder = null;
        if (viewType == TYPE_FOOT) {

            // The trailing slot reuses the ranking-row layout as a placeholder and is made
            // invisible when bound.
            View v = LayoutInflater.from(context).inflate(R.layout.item_aty_paihangbang_rcitem, parent, false);

            holder = new ViewHolder(v);

        } else if (viewType == TYPE_ITEM) {

            View v = LayoutInflater.from(context).inflate(R.layout.item_aty_dongtai_rc_item, parent, false);

            holder = new ViewHolder(v);

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (holder.getItemViewType() == TYPE_FOOT) {

            // Alpha 0 hides the slot, but it still takes its layout space.
            holder.item.setAlpha(0);


        } else if (holder.getItemViewType() == TYPE_ITEM) {

            // A TYPE_ITEM view can also land on the trailing slot: with 0 or 1 posts
            // getItemViewType never returns TYPE_FOOT, so with one post, position 1 arrives here
            // and goes to the else branch.
            if (position < listdata.size()) {
                // A view hidden as the trailing slot may come back for a post.
                holder.item.setAlpha(1);

                final TextView tx_content = (TextView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_tx_content);
                final TextView tx_dianzan = (TextView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_tx_dianzan);
                TextView tx_pinglun = (TextView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_tx_pinglun);
                TextView tx_name = (TextView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_tx_name);
                TextView tx_meili = (TextView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_tx_meili);
                final ImageView img_dianzan = (ImageView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_img_dianzan);
                TextView tx_time = (TextView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_tx_time);
                ImageView img_head = (ImageView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_img_head);
                LinearLayout ll_pinglun = (LinearLayout) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_ll_pinglun);
                ImageView img_sex = (ImageView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_img_sex);
                NoScrollGridView gv = (NoScrollGridView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_gv_imgs);
                ImageView img_vip = (ImageView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_img_vip);

                // 加载头像
                ImageLoader.getInstance().displayImage(listdata.get(position).getHead(), img_head, optionshead);

                tx_meili.setText("魅力:" + listdata.get(position).getMeili());
                tx_content.setText(listdata.get(position).getContent());
                tx_dianzan.setText(listdata.get(position).getDianzan());
                tx_pinglun.setText(listdata.get(position).getPinglun());
                tx_name.setText(listdata.get(position).getName());
                Log.i("atyzhuboziliao", "" + position);
                // Only the exact string "0" hides the VIP badge and any other value shows it; a
                // null isvip throws here.
                if (listdata.get(position).getIsvip().equals("0")) {
                    img_vip.setVisibility(View.GONE);
                } else {
                    img_vip.setVisibility(View.VISIBLE);
                }


                // Each bind builds a new grid adapter over this post's image list, so a recycled
                // row never keeps the previous post's pictures.
                adapter = new Aty_dongtai_gvshowadapter(context, listdata.get(position).getListimgshow());
                gv.setAdapter(adapter);
                // Sex "0" picks the male icon and anything else the female icon; both branches set
                // it, so a recycled row is always overwritten.
                if (listdata.get(position).getSex().equals("0")) {
                    img_sex.setImageDrawable(context.getResources().getDrawable(R.drawable.wcg_wo_xingbie_nan));
                } else {
                    img_sex.setImageDrawable(context.getResources().getDrawable(R.drawable.wcg_wo_xingbie_nv));
                }

                tx_time.setText(Timeutils.stringtotime(listdata.get(position).getTime()));

                // These listeners are set again on every bind, replacing those of the post this
                // row showed before; position is the index captured at bind time.
                tx_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, Activity_dongtaidetail.class);
                        Bundle b = new Bundle();
                        // The whole list goes along with the index, so the detail screen picks the
                        // post from the list itself.
                        b.putSerializable("dongtai", listdata);
                        b.putInt("position", position);
                        i.putExtras(b);
                        context.startActivity(i);
                    }
                });

                ll_pinglun.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, Activity_dongtaidetail.class);
                        Bundle b = new Bundle();
                        b.putSerializable("dongtai", listdata);
                        b.putInt("position", position);
                        i.putExtras(b);
                        context.startActivity(i);
                    }
                });
                img_dianzan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends weibo_id (this post's id) and created_userid (the stored user's
                        // uid) to Contacts.urldianzan, and the callbacks report the outcome
                        // through toasts.
                        new NetConnection(Contacts.urldianzan, new NetConnection.SuccessCallback() {
                            @Override
                            public void onSuccess(String result) throws JSONException {
                                JSONObject json = new JSONObject(result);
                                // Only status "1" counts as success. The count is raised in this
                                // post's bean, e.g. "12" becomes "13", and shown only while the row
                                // still shows this post (a recycled row shows another one).
                                if (json.getString("status").equals("1")) {
                                    // 点赞成功
                                    Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
                                    // getDianzan must hold a plain integer string, otherwise
                                    // parseInt throws NumberFormatException.
                                    listdata.get(position).setDianzan(String.valueOf(Integer.parseInt(listdata.get(position).getDianzan()) + 1));
                                    if (holder.getAdapterPosition() == position) {
                                        tx_dianzan.setText(listdata.get(position).getDianzan());
                                    }
                                } else {
                                    // Any other status shows the server's msg text after the
                                    // failure prefix.
                                    Toast.makeText(context, "点赞失败" + json.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new NetConnection.FailCallback() {
                            @Override
                            public void onFail() {
                                // Runs when the request itself fails, so there is no status to
                                // read.
                                Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                            }
                        }, "weibo_id", listdata.get(position).getDongtaiid(), "created_userid", user.getUid());


                    }
                });
            } else {
                // Index at or past the list end, so the slot is blanked and no post data is bound.
                holder.item.setAlpha(0);
            }

        }
    }


    @Override
    public int getItemViewType(int position) {
        // Example: 3 posts give 4 slots and position 3 is TYPE_FOOT; with 1 post, position 1 stays
        // TYPE_ITEM and is blanked in onBindViewHolder instead.
        if (position == listdata.size() && listdata.size() > 1) {
            return TYPE_FOOT;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // One more than the post count, the extra slot being the invisible trailing one, so an
        // empty list still yields one slot.
        return listdata.size() + 1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Root view of the row; all child views are looked up from it on each bind.
         */
        private View item;

        public ViewHolder(View itemView) {
            super(itemView);
            item = itemView;
        }
    }


}
