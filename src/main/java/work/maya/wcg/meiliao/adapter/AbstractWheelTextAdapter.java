/*
 * Base class for wheel text adapters: a subclass supplies the count and the text for each index.
 * getItem inflates or reuses a row and sets its text and size. Every newly created text view is
 * kept in testviews, so a caller can restyle them all later through getTestViews.
 */
package work.maya.wcg.meiliao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 滚轮(WheelView)的文字适配器：条目布局itemResource里id为itemTextResource的TextView显示getItemText(index)
 */
public abstract class AbstractWheelTextAdapter {
	private LayoutInflater inflater;
	private int itemresource;//条目布局
	private int itemtextresource;//条目里显示文字的TextView，0表示条目本身就是TextView
	private int currentitem;//这一项用maxsize的字号，其余用minsize
	private int maxsize;
	private int minsize;
	/**
	 * Grows by one entry each time getItem inflates a new row, and never shrinks.
	 */
	private ArrayList<View> testviews = new ArrayList<View>();//建过的所有条目TextView

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource, int currentItem, int maxsize, int minsize) {
		this.inflater = LayoutInflater.from(context);
		this.itemresource = itemResource;
		this.itemtextresource = itemTextResource;
		this.currentitem = currentItem;
		this.maxsize = maxsize;
		this.minsize = minsize;
	}

	protected void setItemTextResource(int itemTextResource) {
		this.itemtextresource = itemTextResource;
	}

	/**
	 * 条目个数
	 */
	public abstract int getItemsCount();

	/**
	 * 第index项的文字
	 */
	protected abstract CharSequence getItemText(int index);

	/**
	 * 第index项的View，cachedView不为空时复用它
	 */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = cachedView;
		if (view == null) {
			view = inflater.inflate(itemresource, parent, false);
		}
		// An item text id of 0 means the inflated row itself is the TextView.
		TextView tx = (TextView) (itemtextresource == 0 ? view : view.findViewById(itemtextresource));
		// Only freshly inflated rows are added, so reusing a cached view does not list the same
		// TextView twice.
		if (cachedView == null) {
			testviews.add(tx);
		}
		tx.setText(getItemText(index));
		// currentitem is assigned only in the constructor. Example: with currentItem 2, maxsize 20
		// and minsize 14, index 2 gets 20 and every other index gets 14.
		tx.setTextSize(index == currentitem ? maxsize : minsize);
		return view;
	}

	/**
	 * 这个适配器建过的所有条目TextView（改颜色用）
	 */
	public ArrayList<View> getTestViews() {
		return testviews;
	}
}
