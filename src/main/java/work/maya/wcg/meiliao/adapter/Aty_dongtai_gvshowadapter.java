/*
 * Grid adapter for a post's images. Each cell inflates the item layout and loads one full image
 * address from listimg through Universal Image Loader. The list is held by reference, so changes
 * to it show after notifyDataSetChanged. The loader is initialised here with defaults only when no
 * earlier code has done so.
 */
package work.maya.wcg.meiliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

import work.maya.wcg.meiliao.R;

/**
 * 动态的图片九宫格,每格一张图(完整地址)
 */
public class Aty_dongtai_gvshowadapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> listimg;
	private DisplayImageOptions options;

	public Aty_dongtai_gvshowadapter(Context context, ArrayList<String> listimg) {
		this.context = context;
		this.listimg = listimg;
		// 宿主页面一般已初始化图片加载器
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}
		// Images are cached in memory and on disk and drawn unchanged by SimpleBitmapDisplayer, so
		// grid cells stay square-cornered.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	@Override
	public int getCount() {
		return listimg.size();
	}

	@Override
	public Object getItem(int position) {
		return listimg.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as is. Only its image is reloaded, so the old picture can show
		// until the new one loads.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_aty_dongtai_gvshowadapter, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.item_aty_dongtai_gvshowadapter_img);
		ImageLoader.getInstance().displayImage(listimg.get(position), img, options);
		return convertView;
	}
}
