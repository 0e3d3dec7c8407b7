/*
 * Shows a list of gifts, one row per gift, with its image, name and count. The image URL is
 * Contacts.urlroot joined to the gift's relative path and is drawn as a circle, with default_head0
 * shown while loading, on failure or for an empty URL. This class never calls init, so the shared
 * ImageLoader must already be initialized before the first bind.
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
import com.hyphenate.easeui.mybean.Contacts;
import work.maya.wcg.meiliao.bean.Gift;

public class Aty_liwu_rc_adapter extends RecyclerView.Adapter<Aty_liwu_rc_adapter.ViewHolder>{
    private ArrayList<Gift> listdata;
    private Context context;
    private DisplayImageOptions options;

    public Aty_liwu_rc_adapter(Context context, ArrayList<Gift> listdata) {
        this.context = context;
        this.listdata = listdata;
        // The same placeholder covers the empty, loading and failed cases, so a recycled row never
        // shows the previous gift while loading.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageForEmptyUri(R.drawable.default_head0)
                .showImageOnFail(R.drawable.default_head0)
                .showImageOnLoading(R.drawable.default_head0)
                .displayer(new CircleBitmapDisplayer()).build();
    }

    @Override
    public Aty_liwu_rc_adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent; the RecyclerView attaches the row itself.
        View v= LayoutInflater.from(context).inflate(R.layout.item_aty_liwu_rcitem,null);
        Aty_liwu_rc_adapter.ViewHolder vh=new Aty_liwu_rc_adapter.ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(Aty_liwu_rc_adapter.ViewHolder holder, int position) {
        ImageView img_gift = (ImageView) holder.itemView.findViewById(R.id.item_aty_liwu_rcitem_img_gift);
        TextView tx_name = (TextView) holder.itemView.findViewById(R.id.item_aty_liwu_rcitem_tx_name);
        TextView tx_num = (TextView) holder.itemView.findViewById(R.id.item_aty_liwu_rcitem_tx_num);
        tx_name.setText(listdata.get(position).getName());
        // The count is appended to a fixed prefix, so a null num shows as the text "null".
        tx_num.setText("数量" + listdata.get(position).getNum());
        // Concatenates the root and the relative path with no separator, so one of the two must
        // supply the slash.
        ImageLoader.getInstance().displayImage(Contacts.urlroot + listdata.get(position).getImgurl(), img_gift, options);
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
