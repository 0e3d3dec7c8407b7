/*
 * Shows a ranked list of Paihangitem entries, each row with a round avatar, nickname, an intimacy
 * value and a rank marker. onBindViewHolder reads everything from the bean at the row's index, and
 * ranks "1" to "3" replace the rank text with a medal background. getlist hands out the same list
 * instance the adapter reads, so a caller that changes it must refresh the adapter.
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
import work.maya.wcg.meiliao.bean.Paihangitem;

public class Aty_zhuboziliao_rc_fensi_adapter extends RecyclerView.Adapter<Aty_zhuboziliao_rc_fensi_adapter.ViewHolder> {

    private Context context;
    private ArrayList<Paihangitem> listdata;
    /**
     * Round-cropped avatar settings, cached in memory and on disk.
     */
    private DisplayImageOptions options;

    public Aty_zhuboziliao_rc_fensi_adapter(Context context, ArrayList<Paihangitem> listdata) {
        this.context = context;
        this.listdata = listdata;
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).build();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_aty_paihangbang_rcitem, null);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Child views are found again on every bind because the holder keeps no references to
        // them.
        ImageView img_head = (ImageView) holder.itemView.findViewById(R.id.aty_paihangbang_rc_item_img_head);
        TextView tx_name = (TextView) holder.itemView.findViewById(R.id.aty_paihangbang_rc_item_tx_name);
        TextView tx_money = (TextView) holder.itemView.findViewById(R.id.aty_paihangbang_rc_item_tx_money);
        TextView tx_position = (TextView) holder.itemView.findViewById(R.id.aty_paihangbang_rc_item_tx_position);

        if (position == listdata.size() && position > 2) {
            holder.itemView.setAlpha(0);
        } else {
            // Alpha is reset to 1 because a recycled row may have been hidden.
            holder.itemView.setAlpha(1);

            ImageLoader.getInstance().displayImage(listdata.get(position).getImgpath(), img_head, options);
            tx_name.setText(listdata.get(position).getNickname());
            tx_money.setText("亲密度:" + listdata.get(position).getMoney());
            tx_position.setText(listdata.get(position).getPosition());
            // Each branch sets both the background and the text, so a recycled row that showed a
            // medal is cleared; e.g. rank "5" shows "5" with no background.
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
        }

    }

    public ArrayList<Paihangitem> getlist() {
        return listdata;
    }

    @Override
    public int getItemCount() {
        // One row per entry, with no extra slot.
        return listdata.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);

        }
    }


}
