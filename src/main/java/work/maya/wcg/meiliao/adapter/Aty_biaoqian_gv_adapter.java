/*
 * Adapts a list of Biaoqian items for a grid, showing each item's name as the text of a newly
 * inflated CheckBox, with one cell per list entry.
 */
package work.maya.wcg.meiliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;

import work.maya.wcg.meiliao.R;
import work.maya.wcg.meiliao.bean.Biaoqian;

public class Aty_biaoqian_gv_adapter extends BaseAdapter {
    private ArrayList<Biaoqian> listbiaoqian;
    /**
     * Defaults to "0" unless the three-argument constructor supplies a value.
     */
    private String tag_id="0";
    private Context context;
    public Aty_biaoqian_gv_adapter(Context context,ArrayList<Biaoqian> listbiaoqian){
        this.context=context;
        this.listbiaoqian=listbiaoqian;
    }
    public Aty_biaoqian_gv_adapter(Context context,ArrayList<Biaoqian> listbiaoqian,String tag_id){
        this.context=context;
        this.listbiaoqian=listbiaoqian;
        this.tag_id=tag_id;
    }
    @Override
    public int getCount() {
        // The list is held by reference, so entries the caller adds are counted on the next
        // refresh of the grid.
        return listbiaoqian.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new layout instead of reusing convertView, and the CheckBox found
        // in it is the view the grid displays.
        View view=LayoutInflater.from(context).inflate(R.layout.item_aty_biaoqian_showitem,null);
        CheckBox cb= (CheckBox) view.findViewById(R.id.aty_biaoqian_cb_biaoqian_item);
        cb.setText(listbiaoqian.get(position).getName());
        return cb;
    }

}
