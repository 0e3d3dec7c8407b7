/*
 * Binds a list of Dongtai posts to RecyclerView rows: avatar, name, charm, text, like and comment
 * counts, level, VIP badge, sex icon, time and an image grid. The constructor re-initialises the
 * shared ImageLoader, builds the display options and reads the saved user whose uid goes with like
 * requests. Tapping the avatar, the comment area or the text opens the detail screen for a result.
 * Tapping the like icon posts a like, and on success the count rises in both the list and the row.
 */
package work.maya.wcg.meiliao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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
import com.hyphenate.easeui.mybean.Contacts;
import work.maya.wcg.meiliao.bean.Dongtai;
import work.maya.wcg.meiliao.bean.NoScrollGridView;
import com.hyphenate.easeui.mybean.User;
import work.maya.wcg.meiliao.utils.NetConnection;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;
import work.maya.wcg.meiliao.utils.Timeutils;

public class Aty_dongtai_rc_adapter extends RecyclerView.Adapter<Aty_dongtai_rc_adapter.ViewHolder>{
    private Context context;
    private ArrayList<Dongtai> listdata;
    private DisplayImageOptions options;
    private DisplayImageOptions optionshead;
    /**
     * Replaced by a new grid adapter on every bind, so it refers to the row bound most recently.
     */
    private Aty_dongtai_gvshowadapter adapter;

    private Sharedpreferenceutil sharedPreferenceUtil;
    /**
     * Read once at construction; its uid is sent as created_userid with every like request.
     */
    private User user;
    public Aty_dongtai_rc_adapter(Context context, ArrayList<Dongtai> listdata){
        this.context=context;
        this.listdata=listdata;
        // 初始化UIL图片加载器
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(context);
        // Destroying a running instance first lets init apply this default configuration again;
        // because the loader is a singleton, every other user of it is affected too.
        if (ImageLoader.getInstance().isInited()){
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(configuration);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new SimpleBitmapDisplayer()).build();
        // Head images are drawn as circles, and an empty URI, a failed load and the wait while
        // loading all show the default head drawable.
        optionshead=new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.default_head0)
                .showImageOnFail(R.drawable.default_head0).showImageOnLoading(R.drawable.default_head0)
                .displayer(new CircleBitmapDisplayer()).build();
        //获取存储的用户信息
        sharedPreferenceUtil=new Sharedpreferenceutil(context);
        user=sharedPreferenceUtil.getuser();
    }
    class ViewHolder extends RecyclerView.ViewHolder{
        /**
         * Only the row's root view is kept, so each bind looks up its children again with
         * findViewById.
         */
        private View item;
        public ViewHolder(View itemView) {
            super(itemView);
            item=itemView;
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(context).inflate(R.layout.item_aty_dongtai_rc_item, null);
        ViewHolder vh=new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        TextView tx_content= (TextView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_tx_content);
        final TextView tx_dianzan= (TextView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_tx_dianzan);
        TextView tx_pinglun= (TextView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_tx_pinglun);
        ImageView img_vip= (ImageView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_img_vip);
        LinearLayout ll_pinglun= (LinearLayout) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_ll_pinglun);
        ImageView img_dianzan= (ImageView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_img_dianzan);
        ImageView img_pinglun= (ImageView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_img_pinglun);
        TextView tx_time= (TextView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_tx_time);
        ImageView img_head= (ImageView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_img_head);
        ImageView img_sex= (ImageView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_img_sex);
        TextView tx_name= (TextView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_tx_name);
        TextView tx_lv= (TextView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_tx_lv);
        TextView tx_meili= (TextView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_tx_meili);
        final NoScrollGridView gv= (NoScrollGridView) holder.item.findViewById(R.id.item_aty_dongtai_rc_item_gv_imgs);
        //给item控件填充数据
        //1.加载头像
        ImageLoader.getInstance().displayImage(listdata.get(position).getHead(), img_head, optionshead);
        img_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(context,Activity_dongtai.class);
                context.startActivity(i);
            }
        });
        //2.昵称
        tx_name.setText(listdata.get(position).getName());
        //3.魅力
        tx_meili.setText("魅力:"+listdata.get(position).getMeili());
        //4。内容
        tx_content.setText(listdata.get(position).getContent());
        //5.点赞数
        tx_dianzan.setText(listdata.get(position).getDianzan());
        //6.评论数
        tx_pinglun.setText(listdata.get(position).getPinglun());
        //7.等级
        tx_lv.setText(listdata.get(position).getLv());
        //8.是否是vip
        try {
            // A post whose isvip is "0" hides the VIP badge and any other value shows it. A null
            // value throws inside the try and is ignored, which leaves the badge as the recycled
            // view had it.
            if (listdata.get(position).getIsvip().equals("0")){
                img_vip.setVisibility(View.GONE);
            }else{
                img_vip.setVisibility(View.VISIBLE);
            }
        }catch(Exception e){}
        //显示图片
        adapter=new Aty_dongtai_gvshowadapter(context,listdata.get(position).getListimgshow());
        gv.setAdapter(adapter);
        //6.性别
        if (listdata.get(position).getSex().equals("0")){
            img_sex.setImageDrawable(context.getResources().getDrawable(R.drawable.wcg_wo_xingbie_nan));
        }else{
            img_sex.setImageDrawable(context.getResources().getDrawable(R.drawable.wcg_wo_xingbie_nv));
        }
        //7.时间
        tx_time.setText(Timeutils.stringtotime(listdata.get(position).getTime()));
        //给控件设置监听器
        //1、给头像设置监听器
        img_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(context,Activity_dongtaidetail.class);
                Bundle b=new Bundle();
                b.putSerializable("dongtai",listdata);
                // This is the position captured at bind time; if items are inserted or removed
                // without a rebind, it can point at a different post.
                b.putInt("position",position);
                i.putExtras(b);
                ((Activity)context).startActivityForResult(i,1);
            }
        });
        //2。给pinglun linearlayout设置监听器
        ll_pinglun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(context,Activity_dongtaidetail.class);
                Bundle b=new Bundle();
                b.putSerializable("dongtai",listdata);
                b.putInt("position",position);
                i.putExtras(b);
                ((Activity)context).startActivityForResult(i,1);
            }
        });
        tx_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(context,Activity_dongtaidetail.class);
                Bundle b=new Bundle();
                b.putSerializable("dongtai",listdata);
                b.putInt("position",position);
                i.putExtras(b);
                ((Activity)context).startActivityForResult(i,1);
            }
        });
        //3.给点赞按钮设置监听器
        img_dianzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送点赞的请求
                new NetConnection(Contacts.urldianzan, new NetConnection.SuccessCallback() {
                    @Override
                    public void onSuccess(String result) throws JSONException {
                        JSONObject json=new JSONObject(result);
                        // A status of "1" means the like was accepted; any other status shows the
                        // server's msg text as a toast.
                        if (json.getString("status").equals("1")){
                            Toast.makeText(context,"点赞成功",Toast.LENGTH_SHORT).show();
                            // The post's count in listdata is parsed as an int and raised by one,
                            // so "12" becomes "13" and a rebind keeps it. A count that is not a
                            // number throws NumberFormatException. The row's text changes only
                            // while the row still shows this post.
                            listdata.get(position).setDianzan(String.valueOf(Integer.parseInt(listdata.get(position).getDianzan())+1));
                            // Compares the holder's current adapter position with the captured
                            // one. Once the holder is recycled to another row the two differ, and
                            // that row's own bind sets its count.
                            if (holder.getAdapterPosition()==position){
                                tx_dianzan.setText(listdata.get(position).getDianzan());
                            }
                        }else{
                            Toast.makeText(context,json.getString("msg"),Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new NetConnection.FailCallback() {
                    @Override
                    public void onFail() {
                        // A failure only shows a toast, and the stored count and the row stay
                        // unchanged.
                        Toast.makeText(context,"网络连接失败",Toast.LENGTH_SHORT).show();
                    }
                },"weibo_id",listdata.get(position).getDongtaiid(),"created_userid",user.getUid());
            }
        });
    }
    @Override
    public int getItemCount() {
        return listdata.size();
    }
    /**
     * Returns the same list object the adapter binds, not a copy, so changes made through it show
     * after the adapter is notified.
     */
    public ArrayList<Dongtai> getlist(){
        return listdata;
    }
}
