/*
 * Keeps child views only for the current item and up to visibleitems/2+1 neighbours on each side,
 * and lays them out in rows of equal height with the current row centred and shifted by
 * scrolloffset. Touch moves feed dragby, which moves the current item whenever the offset passes
 * half a row and fires the changed listeners through changeto. On release, a Scroller drives
 * flingrunnable every 16 ms, first for a fling and then for justify, which snaps back to a whole
 * row. finishscrolling ends by zeroing the offset and notifying the scroll listeners.
 */
package work.maya.wcg.meiliao.bean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;

import work.maya.wcg.meiliao.adapter.AbstractWheelTextAdapter;
import work.maya.wcg.meiliao.adapter.OnWheelChangedListener;
import work.maya.wcg.meiliao.adapter.OnWheelScrollListener;

/**
 * 滚轮选择器：竖直显示visibleitems行，当前项在中间；上下拖动或甩动改变当前项
 */
public class WheelView extends ViewGroup {
	private AbstractWheelTextAdapter adapter;
	private int visibleitems = 5;//显示几行
	private int currentitem = 0;//当前项
	private int firstindex = 0;//第一个子View是第几项
	private int itemheight = 0;//一行的高度，量过条目之后才有
	/**
	 * dragby keeps this within about half a row of zero, and at the first or last item a pull past
	 * the end is pinned to 0.
	 */
	private int scrolloffset = 0;//拖动时当前项偏离中间的像素，向下为正
	/**
	 * rebuild moves every removed child here and hands them back to the adapter as views to reuse,
	 * taking them from the end of the list.
	 */
	private ArrayList<View> recycle = new ArrayList<View>();//可复用的条目
	private ArrayList<OnWheelChangedListener> changinglisteners = new ArrayList<OnWheelChangedListener>();
	private ArrayList<OnWheelScrollListener> scrollinglisteners = new ArrayList<OnWheelScrollListener>();

	//滚动
	private boolean scrolling = false;
	/**
	 * Marks the short snap scroll, so flingrunnable neither stops it at the ends nor starts a
	 * second justify.
	 */
	private boolean justifying = false;//正在对齐到整行
	private float downy;
	private float lasty;
	/**
	 * The last Scroller Y already applied, so each tick passes only the change to dragby; it is
	 * reset to 0 because both fling and startScroll start from 0.
	 */
	private int scrollery;
	private VelocityTracker tracker;
	private Scroller scroller;
	private int touchslop;
	private int minfling;
	private int maxfling;
	private Paint linepaint;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchslop = config.getScaledTouchSlop();
		minfling = config.getScaledMinimumFlingVelocity();
		maxfling = config.getScaledMaximumFlingVelocity();
		linepaint = new Paint();
		linepaint.setColor(Color.parseColor("#DDDDDD"));
		// One density-independent pixel, so the divider lines keep the same thickness on every
		// screen density.
		linepaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	/**
	 * Changes both the measured height (rows times row height) and how many neighbours rebuild
	 * keeps.
	 */
	public void setVisibleItems(int count) {
		visibleitems = count;
		rebuild();
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		recycle.clear();//旧适配器的条目不能复用
		removeAllViews();
		rebuild();
	}

	public int getCurrentItem() {
		return currentitem;
	}

	/**
	 * 设置当前项（超出范围的取最近的一项），改变了就通知监听
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Clamps to the valid range, so with 10 items an index of 12 becomes 9 and -3 becomes 0.
		index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
		scrolloffset = 0;
		changeto(index);
		requestLayout();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changinglisteners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollinglisteners.add(listener);
	}

	/**
	 * Returns early for the same index, so listeners never see old equal to new; rebuild runs only
	 * on a real change.
	 */
	private void changeto(int index) {
		if (index == currentitem) {
			return;
		}
		int old = currentitem;
		currentitem = index;
		rebuild();
		//监听里可能再加监听，所以遍历副本
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changinglisteners)) {
			listener.onChanged(this, old, index);
		}
	}

	/**
	 * 重新放入当前项上下各visibleitems/2+1行的条目
	 */
	private void rebuild() {
		for (int i = 0; i < getChildCount(); i++) {
			recycle.add(getChildAt(i));
		}
		removeAllViews();
		if (adapter != null) {
			// Keeps one row more than is visible on each side, so a row dragged partly into view
			// already exists; with 5 visible rows and current item 4, items 1 to 7 are built.
			int half = visibleitems / 2 + 1;
			firstindex = Math.max(0, currentitem - half);
			int last = Math.min(adapter.getItemsCount() - 1, currentitem + half);
			for (int i = firstindex; i <= last; i++) {
				View cached = recycle.isEmpty() ? null : recycle.remove(recycle.size() - 1);
				addView(adapter.getItem(i, cached, this));
			}
		}
		requestLayout();
		invalidate();
	}

	private int getitemheight() {
		return itemheight > 0 ? itemheight : (int) (40 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxw = 0;
		int maxh = 0;
		// UNSPECIFIED lets each child report its natural height; the tallest one becomes the
		// shared row height.
		int childheightspec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, childheightspec);
			maxw = Math.max(maxw, child.getMeasuredWidth());
			maxh = Math.max(maxh, child.getMeasuredHeight());
		}
		if (maxh > 0) {
			itemheight = maxh;
		}
		// Asks for exactly visibleitems rows, for example 5 rows of 40 px gives 200 px, which
		// resolveSize then fits to the parent's limits.
		setMeasuredDimension(resolveSize(maxw, widthMeasureSpec), resolveSize(getitemheight() * visibleitems, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int h = getitemheight();
		// With a view height of 200 and rows of 40, the current row starts at 80; a drag offset of
		// 10 moves it to 90.
		int top0 = (getHeight() - h) / 2 + scrolloffset;//当前项的上边
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i shows item firstindex + i, so with firstindex 1, current item 4 and top0 90,
			// child 0 sits three rows up, at -30.
			int top = top0 + (firstindex + i - currentitem) * h;
			int left = (getWidth() - child.getMeasuredWidth()) / 2;
			child.layout(left, top, left + child.getMeasuredWidth(), top + h);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		//中间当前项上下各一条线
		int h = getitemheight();
		// The lines stay at the fixed centre slot and ignore scrolloffset, so rows slide past them
		// during a drag.
		float top = (getHeight() - h) / 2f;
		canvas.drawLine(0, top, getWidth(), top, linepaint);
		canvas.drawLine(0, top + h, getWidth(), top + h, linepaint);
	}

	/**
	 * Returning true sends every touch to onTouchEvent, so child views never get clicks.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		//触摸都由滚轮自己处理
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With nothing to show, touches are still consumed, so they don't pass to views behind.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		if (tracker == null) {
			tracker = VelocityTracker.obtain();
		}
		tracker.addMovement(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A new touch stops any fling or snap that is running and drops its pending tick,
				// so the finger takes over at the current offset.
				scroller.forceFinished(true);
				removeCallbacks(flingrunnable);
				downy = lasty = event.getY();
				if (getParent() != null) {
					// Keeps scrolling parents from taking over the vertical drag.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag begins only once the finger has moved more than the touch slop from where
				// it went down.
				if (!scrolling && Math.abs(event.getY() - downy) > touchslop) {
					startscrolling();
				}
				if (scrolling) {
					int dy = (int) (event.getY() - lasty);
					// lasty moves only by the whole pixels applied, so the fractional rest carries
					// over into the next move.
					lasty += dy;
					dragby(dy);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (scrolling) {
					// Velocity in pixels per second, capped at the system maximum fling speed.
					tracker.computeCurrentVelocity(1000, maxfling);
					int vy = (int) tracker.getYVelocity();
					// A cancel never flings. The fling range is so wide that it never limits the
					// scroll; flingrunnable stops at the first and last items instead.
					if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(vy) > minfling) {
						//甩动：惯性滚动，停下后再对齐
						justifying = false;
						scrollery = 0;
						scroller.fling(0, 0, 0, vy, 0, 0, -1000000, 1000000);
						post(flingrunnable);
					} else if (scrolloffset != 0) {
						justify();
						post(flingrunnable);
					} else {
						finishscrolling();
					}
				}
				// The tracker is released on every up or cancel and obtained again on the next
				// event.
				tracker.recycle();
				tracker = null;
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * 拖动dy像素：偏移超过半行就换当前项，两头不能再拖
	 */
	private void dragby(int dy) {
		// With rows of 40 px, current item 5 and offset 15, a drag of 10 makes the offset 25. That
		// rounds to 1 step, so the target is item 4 and the offset becomes 25 - 40 = -15.
		int count = adapter.getItemsCount();
		int h = getitemheight();
		scrolloffset += dy;
		int steps = Math.round((float) scrolloffset / h);//向下拖，前面的项到中间
		int target = Math.max(0, Math.min(count - 1, currentitem - steps));
		scrolloffset -= (currentitem - target) * h;
		// At the first item a downward pull, or at the last an upward one, is dropped, so the list
		// cannot be dragged past its ends.
		if ((target == 0 && scrolloffset > 0) || (target == count - 1 && scrolloffset < 0)) {
			scrolloffset = 0;
		}
		changeto(target);
		requestLayout();
	}

	/**
	 * 滚回到整行
	 */
	private void justify() {
		// Scrolls by -scrolloffset over 200 ms, so an offset of -15 is walked back up to 0 through
		// dragby.
		justifying = true;
		scrollery = 0;
		scroller.startScroll(0, 0, 0, -scrolloffset, 200);
	}

	private final Runnable flingrunnable = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int dy = scroller.getCurrY() - scrollery;
			scrollery = scroller.getCurrY();
			if (dy != 0) {
				dragby(dy);
			}
			//滚到头了就停
			int count = adapter == null ? 0 : adapter.getItemsCount();
			// A positive dy at item 0, or a negative one at the last item, pushes past an end, so
			// the fling is cut short there.
			if (more && !justifying && ((dy > 0 && currentitem == 0) || (dy < 0 && currentitem == count - 1))) {
				scroller.forceFinished(true);
				more = false;
			}
			if (more) {
				postDelayed(this, 16);
			} else if (scrolloffset != 0 && !justifying) {
				justify();
				postDelayed(this, 16);
			} else {
				finishscrolling();
			}
		}
	};

	private void startscrolling() {
		scrolling = true;
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollinglisteners)) {
			listener.onScrollingStarted(this);
		}
	}

	private void finishscrolling() {
		scrolling = false;
		justifying = false;
		scrolloffset = 0;
		requestLayout();
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollinglisteners)) {
			listener.onScrollingFinished(this);
		}
	}
}
