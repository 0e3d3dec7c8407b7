/*
 * Fills a grid of gifts and tracks which gift is picked through each Gift's ischoosed flag ("1"
 * picked, "0" not). getView draws the gift image from Contacts.urlroot plus the gift's path, its
 * name, its price in diamonds and a yellow dot for the picked gift. A tap marks only the tapped
 * gift as picked in the list and hands it, with the list, to the Giftcallback given at
 * construction. The adapter does not refresh itself, so the dots change only once the grid is
 * redrawn.
 */
package work.maya.wcg.meiliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

import work.maya.wcg.meiliao.R;
import com.hyphenate.easeui.mybean.Contacts;
import work.maya.wcg.meiliao.bean.Gift;
import com.hyphenate.easeui.mybean.User;
import com.hyphenate.easeui.mybean.Sharedpreferenceutil;

public class Dialog_liwu_vp_gvadapter extends BaseAdapter {

    private Context context;
    // 显示图片的配置
    private DisplayImageOptions options;
    /**
     * The caller's list; selection flags are written into these same Gift objects.
     */
    private ArrayList<Gift> listgift;
    private Giftcallback giftcallback;
    private Sharedpreferenceutil sharedPreferenceUtil;
    private User user;

    public Dialog_liwu_vp_gvadapter(Context context, ArrayList<Gift> listgift,Giftcallback giftcallback) {
        this.context = context;
        this.listgift = listgift;
        this.giftcallback = giftcallback;
        // default_head0 is shown while loading, on failure and when the URI is empty.
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).displayer(new SimpleBitmapDisplayer()).showImageForEmptyUri(R.drawable.default_head0)
                .showImageOnFail(R.drawable.default_head0).showImageOnLoading(R.drawable.default_head0).build();
        sharedPreferenceUtil = new Sharedpreferenceutil(context);
        user = sharedPreferenceUtil.getuser();
    }

    @Override
    public int getCount() {
        return listgift.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns a freshly inflated row view for the position, not the Gift.
        return getView(position, null, null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is not reused, so each row is built
        // from scratch.
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_liwus_vp_item_gv_item, null);
        ImageView img_point = (ImageView) v.findViewById(R.id.dialog_liwus_vp_item_gv_item_img_yellowpoint);
        ImageView img_gift = (ImageView) v.findViewById(R.id.dialog_liwus_vp_item_gv_item_img_gift);

        ImageLoader.getInstance().displayImage(Contacts.urlroot + listgift.get(position).getImgurl(), img_gift, options);
        TextView tx_name = (TextView) v.findViewById(R.id.dialog_liwus_vp_item_gv_item_tx_name);
        TextView tx_price = (TextView) v.findViewById(R.id.dialog_liwus_vp_item_gv_item_tx_price);
        // Exactly "0" hides the dot; any other value shows it.
        if (listgift.get(position).getIschoosed().equals("0")) {
            img_point.setVisibility(View.GONE);
        } else {
            img_point.setVisibility(View.VISIBLE);
        }
        tx_name.setText(listgift.get(position).getName());
        tx_price.setText(listgift.get(position).getPrice() + "钻石");

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag first keeps at most one gift picked; e.g. tapping the third
                // gift after the first leaves only the third at "1".
                for (int i = 0; i < listgift.size(); i++) {
                    listgift.get(i).setIschoosed("0");
                }
                listgift.get(position).setIschoosed("1");
                // The callback receives the list after the flags are updated.
                giftcallback.onchosed(listgift.get(position),listgift);

            }
        });
        return v;
    }

    /**
     * Receives the picked gift and the whole list after each tap.
     */
    public interface Giftcallback {
        void onchosed(Gift g,ArrayList<Gift> listgift);
    }

}
