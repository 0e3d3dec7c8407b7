/*
 * Pager adapter whose pages are views built beforehand. A page is attached to the container when
 * the pager asks for it and detached when it is destroyed. The page view itself serves as the key
 * object.
 */
package work.maya.wcg.meiliao.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 礼物对话框的分页适配器,每页是一个已填好礼物格子的 View
 */
public class Dialog_liwu_vp_adapter extends PagerAdapter {
	private Context context;
	private ArrayList<View> listviews;

	public Dialog_liwu_vp_adapter(Context context, ArrayList<View> listviews) {
		this.context = context;
		this.listviews = listviews;
	}

	@Override
	public int getCount() {
		return listviews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the page view itself, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so each page must be removed in destroyItem before it
		// is added again.
		container.addView(listviews.get(position));
		return listviews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
