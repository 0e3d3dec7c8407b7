/*
 * Pager adapter that serves prebuilt fragments from a list by position. As a
 * FragmentStatePagerAdapter, it can drop and restore the state of pages that scroll away.
 */
package work.maya.wcg.meiliao.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * 轮播图的 ViewPager 适配器,每页一个 Fragment_vp_item;
 * 每次新建适配器都用新的页面,旧页面随旧适配器移除
 */
public class Aty_zhuboziliao_vp_adapter extends FragmentStatePagerAdapter {
	private ArrayList<Fragment> listfragment;

	public Aty_zhuboziliao_vp_adapter(FragmentManager fm, ArrayList<Fragment> listfragment) {
		super(fm);
		this.listfragment = listfragment;
	}

	@Override
	public Fragment getItem(int position) {
		// Always returns the same fragment instance for a position, so the list must stay in page
		// order.
		return listfragment.get(position);
	}

	@Override
	public int getCount() {
		return listfragment.size();
	}
}
