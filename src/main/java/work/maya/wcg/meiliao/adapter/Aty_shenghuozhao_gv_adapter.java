/*
 * Backs a grid of picked image files with up to four thumbnails plus a trailing add cell while
 * fewer than four are picked. Taps on the add cell and long presses on any cell are reported to
 * the owner through MyCallback with the cell's position. The owner changes the file list, so the
 * grid redraws only when the owner refreshes it.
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

public class Aty_shenghuozhao_gv_adapter extends BaseAdapter {
    private ArrayList<File> listdata;
    private Context context;
    private MyCallback myCallback;

    public Aty_shenghuozhao_gv_adapter(Context context, ArrayList<File> listdata, MyCallback myCallback) {
        this.listdata = listdata;
        this.context = context;
        this.myCallback = myCallback;
    }

    @Override
    public int getCount() {

        // With fewer than four files there is one extra cell for adding: 2 files give 3 cells,
        // with the add cell at position 2. With 4 or more files the count is capped at 4 and there
        // is no add cell.
        return listdata.size()<4?listdata.size()+1:4 ;
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed through the adapter; callers use the positions passed to the
        // callback.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored.
        View v= LayoutInflater.from(context).inflate(R.layout.item_aty_fabuxiangmu_gv_item,null);
        ImageView img= (ImageView)v. findViewById(R.id.aty_fabuxiangmu_gv_item_img);
        if(position<listdata.size()){
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            // Only real file cells get a bitmap, decoded from the file's absolute path by
            // ImageUtils; the add cell keeps the layout's default image.
            img.setImageBitmap(ImageUtils.getbitmapfrompath(context,listdata.get(position).getAbsolutePath()));
        }
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the trailing add cell reports "add", and only while fewer than four files
                // are held; taps on thumbnails do nothing.
                if(position==listdata.size()&&listdata.size()<4){
                    myCallback.Callback("add",position);
                }
            }
        });
        img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Long-pressing any cell, including the add cell whose position equals the list
                // size, reports "delete", so the receiver must check the position before removing.
                myCallback.Callback("delete",position);
                return true;
            }
        });
        return v;
    }
    /**
     * action is "add" or "delete"; position is the index of the tapped cell.
     */
    public interface MyCallback {
        void Callback( String action, int position);
    }
}
