/*
 * Shows up to four picked image files in a grid, plus one empty cell for adding while fewer than
 * four are picked. Tapping that cell reports "add", and a long press on any cell reports "delete"
 * with its position through MyCallback. The caller makes any changes to the list.
 */
package work.maya.wcg.meiliao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

import work.maya.wcg.meiliao.R;
import work.maya.wcg.meiliao.utils.ImageUtils;

public class Aty_fabuxiangmu_gv_adapter extends BaseAdapter {
    private ArrayList<File> listdata;
    private Context context;
    private MyCallback myCallback;
    public Aty_fabuxiangmu_gv_adapter(Context context, ArrayList<File> listdata,MyCallback myCallback){
        this.listdata=listdata;
        this.context=context;
        this.myCallback=myCallback;
    }

    @Override
    public int getCount() {
        // Example: two files give three cells, the third being the add cell; four files give
        // exactly four cells and no add cell.
        return listdata.size()<4?listdata.size()+1:4;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v= LayoutInflater.from(context).inflate(R.layout.item_aty_fabuxiangmu_gv_item,null);
        ImageView img= (ImageView) v.findViewById(R.id.aty_fabuxiangmu_gv_item_img);
        // A position past the file list can only be the add cell, which keeps the image set by its
        // layout.
        if (position<listdata.size())
        {
            BitmapFactory.Options opt=new BitmapFactory.Options();
            opt.inPreferredConfig=Bitmap.Config.RGB_565;
            opt.inPurgeable=true;
            opt.inInputShareable=true;
            img.setImageBitmap(ImageUtils.getbitmapfrompath(context,listdata.get(position).getAbsolutePath()));
        }
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the last cell counts as the add cell, and only while fewer than four files
                // exist, so taps on image cells do nothing.
                if (position==listdata.size()&&listdata.size()<4)
                    myCallback.Callback("add",position);
            }
        });
        img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Reported for every cell, including the add cell, whose position equals the list
                // size; returning true consumes the long press so that no click follows.
                myCallback.Callback("delete",position);
                return true;
            }
        });
        return v;
    }
    public interface MyCallback{
        public void Callback(String action,int position);
    }
}
