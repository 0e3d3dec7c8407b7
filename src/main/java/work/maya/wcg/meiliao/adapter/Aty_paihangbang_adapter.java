/*
 * Fills leaderboard rows with a head image, nickname, a score whose label and color depend on the
 * board type, and a rank marker. The top three ranks get badge backgrounds and the others show the
 * rank as text. Each construction destroys and reinitializes the shared ImageLoader before
 * building circular display options. Tapping a head opens a profile or a post list depending on
 * the entry's iszhubo flag.
 */
package work.maya.wcg.meiliao.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;

import work.maya.wcg.meiliao.R;
import work.maya.wcg.meiliao.activity.Activity_dongtai;
import work.maya.wcg.meiliao.activity.Activity_zhuboziliao;
import work.maya.wcg.meiliao.bean.Paihangitem;

public class Aty_paihangbang_adapter extends RecyclerView.Adapter<Aty_paihangbang_adapter.ViewHolder> {
    private ArrayList<Paihangitem> listdata;
    private Context context;
    /**
     * Expected to be "c", "m" or "f"; any other value never sets the score text, so a recycled row
     * keeps whatever it showed before.
     */
    private String type;
    /**
     * Shared by the head click handlers; each click replaces it before starting an activity.
     */
    private Intent intent;
    private DisplayImageOptions options;

    public Aty_paihangbang_adapter(Context context, ArrayList<Paihangitem> listdata, String type) {
        this.context = context;
        this.listdata = listdata;
        this.type = type;
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(context);
        // Destroying a loader that is already initialized lets init apply this configuration.
        // Because ImageLoader.getInstance() is process-wide, this reset affects every other user
        // of the loader.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(configuration);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer()).build();

    }

    @Override
    public Aty_paihangbang_adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching gives the row the parent's layout params;
        // the RecyclerView adds the view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_aty_paihangbang_rcitem, parent, false);
        Aty_paihangbang_adapter.ViewHolder vh = new Aty_paihangbang_adapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(Aty_paihangbang_adapter.ViewHolder holder, final int position) {
        ImageView img_head = (ImageView) holder.itemView.findViewById(R.id.aty_paihangbang_rc_item_img_head);
        TextView tx_name = (TextView) holder.itemView.findViewById(R.id.aty_paihangbang_rc_item_tx_name);
        TextView tx_money = (TextView) holder.itemView.findViewById(R.id.aty_paihangbang_rc_item_tx_money);
        TextView tx_position = (TextView) holder.itemView.findViewById(R.id.aty_paihangbang_rc_item_tx_position);
        // An empty path loads nothing and clears the image a recycled row still holds.
        if (!TextUtils.isEmpty(listdata.get(position).getImgpath())) {
            ImageLoader.getInstance().displayImage(listdata.get(position).getImgpath(), img_head, options);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(img_head);
            img_head.setImageDrawable(null);
        }
        tx_name.setText(listdata.get(position).getNickname());
        // The board type picks both the score color and its label, and the same getMoney value is
        // shown on all three boards.
        if (type.equals("c")) {
            tx_money.setTextColor(context.getResources().getColor(R.color.colororange));
            tx_money.setText("财富值:" + listdata.get(position).getMoney());
        } else if (type.equals("m")) {
            tx_money.setTextColor(context.getResources().getColor(R.color.colorpurple0));
            tx_money.setText("魅力值:" + listdata.get(position).getMoney());
        } else if (type.equals("f")) {
            tx_money.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            tx_money.setText("风流值:" + listdata.get(position).getMoney());
        }
        // Ranks "1" to "3" show only a badge background with empty text; any other rank, for
        // example "7", shows "7" and clears the background so a recycled top-three badge does not
        // remain.
        if (listdata.get(position).getPosition().equals("1")) {
            tx_position.setBackgroundResource(R.drawable.position1);
            tx_position.setText("");
        } else if (listdata.get(position).getPosition().equals("2")) {
            tx_position.setBackgroundResource(R.drawable.position2);
            tx_position.setText("");
        } else if (listdata.get(position).getPosition().equals("3")) {
            tx_position.setBackgroundResource(R.drawable.position3);
            tx_position.setText("");
        } else {
            tx_position.setText(listdata.get(position).getPosition());
            tx_position.setBackgroundDrawable(null);
        }

        // 点击头像，进入主播资料或者动态
        final int positionhead = position;
        img_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An iszhubo of "1" opens Activity_zhuboziliao; any other value opens
                // Activity_dongtai with type "show". Both pass the entry's id as "zhuboid".
                if (listdata.get(positionhead).getIszhubo().equals("1")) {
                    intent = new Intent(context, Activity_zhuboziliao.class);
                    intent.putExtra("zhuboid", listdata.get(positionhead).getId());
                    context.startActivity(intent);
                } else {
                    intent = new Intent(context, Activity_dongtai.class);
                    intent.putExtra("zhuboid", listdata.get(positionhead).getId());
                    intent.putExtra("type", "show");
                    context.startActivity(intent);
                }
            }
        });

    }

    /**
     * Returns the list the adapter reads, not a copy, so callers that change it must notify the
     * adapter.
     */
    public ArrayList<Paihangitem> getlist() {
        return listdata;
    }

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
