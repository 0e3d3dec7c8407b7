/*
 * Recycler adapter for the anchor list. Position 0 is a banner, a ViewPager of Fragment_vp_item
 * pages built from the row's three parallel lists. Every other position shows two anchor cards, a
 * and b, filled by bindzhubo, and tapping a card opens Activity_zhuboziliao with that anchor's id.
 * The banner is built only once per view. Cards are reset on every bind, because recycled views
 * may still hold another row's state.
 */
package work.maya.wcg.meiliao.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import work.maya.wcg.meiliao.R;
import work.maya.wcg.meiliao.activity.Activity_zhuboziliao;
import work.maya.wcg.meiliao.bean.Fragment_zhubo_rcitem;
import work.maya.wcg.meiliao.fragments.Fragment_vp_item;

/**
 * 主播列表:第0行是轮播图,其余每行两个主播,点击主播进入主播资料
 */
public class Fragment_zhubo_rc_adapter extends RecyclerView.Adapter<Fragment_zhubo_rc_adapter.ViewHolder> {
	/**
	 * The view type depends only on position, so the data list must keep its banner row at index
	 * 0.
	 */
	private static final int TYPE_BANNER = 0;
	private static final int TYPE_ITEM = 1;
	private FragmentManager fm;
	private Context context;
	private ArrayList<Fragment_zhubo_rcitem> listdata;
	private DisplayImageOptions options;

	public Fragment_zhubo_rc_adapter(FragmentManager fm, Context context, ArrayList<Fragment_zhubo_rcitem> listdata) {
		this.fm = fm;
		this.context = context;
		this.listdata = listdata;
		// 初始化UIL图片加载器(首页最先显示,不能依赖别的页面)
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}
		// RGB_565 halves the bitmap memory. resetViewBeforeLoading clears a recycled image view,
		// so an old avatar does not flash in place. An empty or failed address shows
		// default_head0.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.showImageForEmptyUri(R.drawable.default_head0).showImageOnFail(R.drawable.default_head0)
				.build();
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_BANNER : TYPE_ITEM;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == TYPE_BANNER) {
			return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_fragment_zhubo_rc_banner, parent, false));
		}
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_fragment_zhubo_rc_item, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final Fragment_zhubo_rcitem item = listdata.get(position);
		// The branch follows the holder's view type, which comes from getItemViewType, so only
		// position 0 reaches the banner code.
		if (holder.getItemViewType() == TYPE_BANNER) {
			ViewPager vp = (ViewPager) holder.itemView.findViewById(R.id.item_fragment_zhubo_rc_banner_vp);
			// 轮播图页面只建一次,点击时按类型进入主播资料或商城
			if (vp.getAdapter() == null) {
				ArrayList<Fragment> listfragment = new ArrayList<Fragment>();
				// banners, zhuboids and itemtypes are read at the same index i. The loop takes its
				// length from banners, so the other two lists must be at least as long.
				for (int i = 0; i < item.getBanners().size(); i++) {
					listfragment.add(new Fragment_vp_item(context, item.getBanners().get(i),
							item.getZhuboids().get(i), item.getItemtypes().get(i)));
				}
				vp.setAdapter(new Aty_zhuboziliao_vp_adapter(fm, listfragment));
			}
			// The banner row has no anchor cards, so the card binding below is skipped.
			return;
		}
		bindzhubo(holder.itemView, R.id.item_fragment_zhubo_rc_item_ll_a, R.id.item_fragment_zhubo_rc_item_img_a,
				R.id.item_fragment_zhubo_rc_item_tx_namea, R.id.item_fragment_zhubo_rc_item_tx_sexa,
				R.id.item_fragment_zhubo_rc_item_tx_agea, R.id.item_fragment_zhubo_rc_item_tx_constellationa,
				item.getZhuboida(), item.getImga(), item.getNamea(), item.getSexa(), item.getAgea(), item.getConstellationa());
		bindzhubo(holder.itemView, R.id.item_fragment_zhubo_rc_item_ll_b, R.id.item_fragment_zhubo_rc_item_img_b,
				R.id.item_fragment_zhubo_rc_item_tx_nameb, R.id.item_fragment_zhubo_rc_item_tx_sexb,
				R.id.item_fragment_zhubo_rc_item_tx_ageb, R.id.item_fragment_zhubo_rc_item_tx_constellationb,
				item.getZhuboidb(), item.getImgb(), item.getNameb(), item.getSexb(), item.getAgeb(), item.getConstellationb());
	}

	/**
	 * 填充一个主播卡片;单数时最后一行的b卡片没有数据,隐藏
	 */
	private void bindzhubo(View v, int llid, int imgid, int nameid, int sexid, int ageid, int constellationid,
			final String zhuboid, String img, String name, String sex, String age, String constellation) {
		LinearLayout ll = (LinearLayout) v.findViewById(llid);
		// A null id marks an empty card, such as the b card of an odd last row.
		if (zhuboid == null) {
			// INVISIBLE rather than GONE keeps the card's space, so card a keeps its width.
			// Clearing the listener stops a recycled card from opening the previous anchor.
			ll.setVisibility(View.INVISIBLE);
			ll.setOnClickListener(null);
			return;
		}
		ll.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(img, (ImageView) v.findViewById(imgid), options);
		((TextView) v.findViewById(nameid)).setText(name);
		((TextView) v.findViewById(sexid)).setText("0".equals(sex) ? "男" : "女");
		((TextView) v.findViewById(ageid)).setText(age + "岁");
		((TextView) v.findViewById(constellationid)).setText(constellation);
		// The listener captures this row's final zhuboid, so each bind replaces the previous
		// card's target.
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, Activity_zhuboziliao.class);
				intent.putExtra("zhuboid", zhuboid);
				context.startActivity(intent);
			}
		});
	}

	@Override
	public int getItemCount() {
		return listdata.size();
	}
}
