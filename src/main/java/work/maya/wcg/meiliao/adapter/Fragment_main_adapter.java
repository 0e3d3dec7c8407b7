/*
 * Pager adapter that returns the fragment for each position from a fixed list. As a
 * FragmentPagerAdapter, it keeps created fragments attached in the manager.
 */
package work.maya.wcg.meiliao.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 主界面五个选项卡的 ViewPager 适配器
 */
public class Fragment_main_adapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> listfragment;

	public Fragment_main_adapter(FragmentManager fm, ArrayList<Fragment> listfragment) {
		super(fm);
		this.listfragment = listfragment;
	}

	@Override
	public Fragment getItem(int position) {
		// The list order decides which fragment sits under each tab position.
		return listfragment.get(position);
	}

	@Override
	public int getCount() {
		return listfragment.size();
	}
}
