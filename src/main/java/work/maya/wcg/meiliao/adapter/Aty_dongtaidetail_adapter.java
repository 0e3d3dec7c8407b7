/*
 * Binds a list of Comments to RecyclerView rows, showing each comment's text, nickname, formatted
 * time and a circular head image loaded through the shared ImageLoader.
 */
package work.maya.wcg.meiliao.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;

import work.maya.wcg.meiliao.R;
import work.maya.wcg.meiliao.bean.Comments;
import com.hyphenate.easeui.mybean.User;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;
import work.maya.wcg.meiliao.utils.Timeutils;

public class Aty_dongtaidetail_adapter extends RecyclerView.Adapter<Aty_dongtaidetail_adapter.ViewHolder>{
    private Context context;
    private ArrayList<Comments> listdata;
    private DisplayImageOptions optionshead;
    private Sharedpreferenceutil sharedPreferenceUtil;
    private User user;
    public Aty_dongtaidetail_adapter(Context context, ArrayList<Comments> listdata){
        this.context=context;
        this.listdata=listdata;
        // This adapter never calls init, so the ImageLoader singleton must already be initialised
        // before any row binds, as the post list adapter's constructor does; displayImage on an
        // uninitialised loader throws IllegalStateException.
        optionshead=new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer()).build();
        //获取存储的用户信息
        sharedPreferenceUtil=new Sharedpreferenceutil(context);
        user=sharedPreferenceUtil.getuser();
    }
    class ViewHolder extends RecyclerView.ViewHolder{
        /**
         * The holder keeps only itemView, so each bind looks up its four children again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with a null parent, so the layout root's parameters are not resolved
        // against the RecyclerView.
        View v= LayoutInflater.from(context).inflate(R.layout.item_aty_dongtaidetail_rc_item, null);
        ViewHolder vh=new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        TextView tx_content= (TextView) holder.itemView.findViewById(R.id.aty_dongtaidetail_rc_item_tx_content);
        TextView tx_nickname= (TextView) holder.itemView.findViewById(R.id.aty_dongtaidetail_rc_item_tx_nickname);
        TextView tx_time= (TextView) holder.itemView.findViewById(R.id.aty_dongtaidetail_rc_item_tx_time);
        ImageView img_head= (ImageView) holder.itemView.findViewById(R.id.aty_dongtaidetail_rc_item_img_head);
        //给item控件填充数据
        //1.内容
        tx_content.setText(listdata.get(position).getContent());
        //2.昵称
        tx_nickname.setText(listdata.get(position).getNickname());
        //3.时间
        tx_time.setText(Timeutils.stringtotime(listdata.get(position).getTime()));
        //4.加载头像
        ImageLoader.getInstance().displayImage(listdata.get(position).getHeadurl(),img_head,optionshead);
    }
    @Override
    public int getItemCount() {
        // Counts the caller's list directly, so added comments appear once the adapter is
        // notified.
        return listdata.size();
    }
}
