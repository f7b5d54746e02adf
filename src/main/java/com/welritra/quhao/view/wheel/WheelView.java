/*
 * Implements the wheel as a vertical LinearLayout whose children are rebuilt from the adapter
 * whenever the adapter, the visible count or the current item changes; the rows are rebuilt rather
 * than scrolled. The current item is always the middle child. dispatchDraw paints the shadows and
 * the centre drawable over the children. onTouchEvent turns vertical drag distance into whole-item
 * steps through setCurrentItem, which clamps the index and notifies listeners.
 */
package com.welritra.quhao.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.welritra.quhao.view.wheel.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 竖直滚轮：显示当前条目及其上下各 visibleItems/2 个条目，中间一行是选中的条目。
 * 手指上下拖动一个条目的高度，当前条目就前进或后退一个，每次变化都通知 OnWheelChangedListener。
 */
public class WheelView extends LinearLayout {

	private static final int DEF_VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	private Drawable centerDrawable;
	private int[] shadowColors;
	private float lastTouchY;

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// 新适配器条目变少时，当前条目落到最后一个
		if (viewAdapter.getItemsCount() > 0 && currentItem >= viewAdapter.getItemsCount()) {
			setCurrentItem(viewAdapter.getItemsCount() - 1);
		} else {
			rebuildItems();
		}
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 超出条目范围的值取最近的一端；值变了才通知监听
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			rebuildItems();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	public void setWheelForeground(int resource) {
		centerDrawable = getContext().getResources().getDrawable(resource);
		invalidate();
	}

	/**
	 * 上下两端的渐变阴影，从边缘的 start 经 middle 到靠近中间的 end
	 */
	public void setShadowColor(int start, int middle, int end) {
		shadowColors = new int[] { start, middle, end };
		invalidate();
	}

	private void rebuildItems() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		int half = visibleItems / 2;
		// The loop always builds 2 * half + 1 rows, so 5 gives 5 rows and an even 4 also gives 5.
		// Positions before 0 or past the end get empty items, so the current item stays centred.
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View item = null;
			if (i >= 0 && i < viewAdapter.getItemsCount()) {
				item = viewAdapter.getItem(i, null, this);
			}
			if (item == null) {
				item = viewAdapter.getEmptyItem(null, this);
			}
			// Zero height with weight 1 makes all rows share the wheel's height equally, which
			// getItemHeight relies on.
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		}
	}

	private int getItemHeight() {
		// This is zero before the first layout or when there are no rows, and callers treat zero
		// as nothing to do.
		return getChildCount() == 0 ? 0 : getHeight() / getChildCount();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int itemHeight = getItemHeight();
		if (itemHeight == 0) {
			return;
		}
		// With 5 rows in 300 px, itemHeight is 60 and the centre row spans 120 to 180. The shadows
		// cover everything above and below that row.
		int centerTop = itemHeight * (getChildCount() / 2);
		if (shadowColors != null) {
			GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
			topShadow.setBounds(0, 0, getWidth(), centerTop);
			topShadow.draw(canvas);
			GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
			bottomShadow.setBounds(0, centerTop + itemHeight, getWidth(), getHeight());
			bottomShadow.draw(canvas);
		}
		if (centerDrawable != null) {
			centerDrawable.setBounds(0, centerTop, getWidth(), centerTop + itemHeight);
			centerDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// 条目只是显示用，触摸都由滚轮处理
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int itemHeight = getItemHeight();
		if (!isEnabled() || itemHeight == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			if (getParent() != null) {
				// This keeps a scrolling parent from taking over the drag once it has started
				// here.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 手指向上拖过几个条目高度，就往后走几个条目
			int steps = (int) ((event.getY() - lastTouchY) / itemHeight);
			// The cast truncates toward zero. A drag of -130 px with 60 px rows gives steps -2, so
			// the current item rises by 2 and lastTouchY moves by 120 px, carrying the remaining
			// -10 px into the next move.
			if (steps != 0) {
				setCurrentItem(currentItem - steps);
				lastTouchY += steps * itemHeight;
			}
			break;
		}
		return true;
	}
}
