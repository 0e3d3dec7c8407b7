package work.maya.wcg.meiliao.adapter;

import android.content.Context;
import android.content.Intent;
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
import work.maya.wcg.meiliao.activity.Activity_zhuboziliao;
import work.maya.wcg.meiliao.bean.Tongxunluitem;

/**
 * Binds Tongxunluitem rows of the contact list: avatar, name, sex icon, age, star, meili and fans.
 * This adapter does not initialize ImageLoader, so the singleton must already be set up before the
 * first bind.
 */
public class Fragment_tongxunlu_rc_adapter extends RecyclerView.Adapter<Fragment_tongxunlu_rc_adapter.ViewHolder> {
    private Context context;
    private ArrayList<Tongxunluitem> listdata;
    private DisplayImageOptions options;

    public Fragment_tongxunlu_rc_adapter(Context context, ArrayList<Tongxunluitem> listdata) {
        this.context = context;
        this.listdata = listdata;
        // Same avatar options as the message list: memory and disk caching with circular display.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer()).build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the item Layout
        View v = LayoutInflater.from(context).inflate(R.layout.item_fragment_tongxunlu_rc_item, parent, false);

        ViewHolder vh = new ViewHolder(v);

        return vh;

    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        ImageView img_head = (ImageView) holder.itemView.findViewById(R.id.item_fragment_rc_item_img_head);
        TextView tx_name = (TextView) holder.itemView.findViewById(R.id.item_fragment_rc_item_tx_name);
        ImageView img_sex = (ImageView) holder.itemView.findViewById(R.id.item_fragment_rc_item_img_sex);
        TextView tx_age = (TextView) holder.itemView.findViewById(R.id.item_fragment_rc_item_tx_age);
        TextView tx_star = (TextView) holder.itemView.findViewById(R.id.item_fragment_rc_item_tx_star);
        TextView tx_meili = (TextView) holder.itemView.findViewById(R.id.item_fragment_rc_item_tx_meili);
        TextView tx_fans = (TextView) holder.itemView.findViewById(R.id.item_fragment_rc_item_tx_fans);
        // Unlike the message list, the head is loaded without a length check.
        ImageLoader.getInstance().displayImage(listdata.get(position).getHead(), img_head, options);
        // Tapping the head always opens Activity_zhuboziliao with the row uid as "zhuboid".
        img_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Activity_zhuboziliao.class);
                intent.putExtra("zhuboid", listdata.get(position).getUid());
                context.startActivity(intent);
            }
        });
        tx_name.setText(listdata.get(position).getName());
        // A sex of "0" selects wcg_wo_xingbie_nan, and every other value selects
        // wcg_wo_xingbie_nv.
        if (listdata.get(position).getSex().equals("0")) {
            img_sex.setImageDrawable(context.getResources().getDrawable(R.drawable.wcg_wo_xingbie_nan));

        } else {
            img_sex.setImageDrawable(context.getResources().getDrawable(R.drawable.wcg_wo_xingbie_nv));
        }
        // The values get fixed labels: age 25 shows "25岁", meili 120 shows "魅:120", fans 8 shows
        // "粉:8".
        tx_age.setText(listdata.get(position).getAge() + "岁");
        tx_star.setText(listdata.get(position).getStar());
        tx_meili.setText("魅:" + listdata.get(position).getMeili());
        tx_fans.setText("粉:" + listdata.get(position).getFans());
    }


    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return listdata.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);

        }
    }
}
