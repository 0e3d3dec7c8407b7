/*
 * Callback for a wheel's current item changing from oldValue to newValue.
 */
package work.maya.wcg.meiliao.adapter;

import work.maya.wcg.meiliao.bean.WheelView;

/**
 * 滚轮当前项改变的监听
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
