/*
 * Lays out adapter items left to right in onLayout, shifted by mOffsetX, and attaches only the
 * items that overlap the visible width. Drags change mOffsetX within 0..mMaxOffsetX and request a
 * new layout. A tap maps its x position to a child and then to an adapter position through
 * mFirstPosition. Item views are cached in mItemViews by position and dropped when the adapter
 * reports a change or is replaced.
 */
package com.welritra.quhao.view.listview.horizontal;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：适配器的条目从左到右排开，左右拖动滚动，点中条目调用 OnItemClickListener。
 * 条目 View 在数据变化前一直复用(不回收)，适合条目不多的列表。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * 各位置已建好的条目
	 */
	private SparseArray<View> mItemViews = new SparseArray<View>();
	/**
	 * 已向左滚过的像素
	 */
	private int mOffsetX = 0;
	/**
	 * The largest allowed mOffsetX, recomputed in every onLayout from the total item width.
	 */
	private int mMaxOffsetX = 0;
	/**
	 * 第一个放入的(看得见的)条目的位置
	 */
	private int mFirstPosition = 0;
	private GestureDetector mGesture;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// A data change keeps the scroll offset, and onLayout clamps it if the content became
			// narrower.
			mItemViews.clear();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mItemViews.clear();
			mOffsetX = 0;
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets GestureDetector go on to deliver scroll and tap
				// events.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
					// 横向拖动时不让外层的竖直列表抢走触摸
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is positive when the finger moves left. Example: at offset 50 with a
				// maximum of 300, 20 gives 70, and -80 clamps to 0.
				mOffsetX = Math.max(0, Math.min(mOffsetX + (int) distanceX, mMaxOffsetX));
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						// Children are attached in visible order, so child i is adapter position
						// mFirstPosition + i.
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mItemViews.clear();
		mOffsetX = 0;
		// Removes the children without a layout request of its own; the requestLayout below
		// handles that.
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// 没有选中状态
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see the event first, and the detector then sees every event, including ones a
		// child consumed.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	/**
	 * Returns the cached view for the position, or a new one, after measuring it. A negative
	 * height means the height is unconstrained, as onMeasure uses it.
	 */
	private View obtainView(int position, int height) {
		View child = mItemViews.get(position);
		if (child == null) {
			child = mAdapter.getView(position, null, this);
			mItemViews.put(position, child);
		}
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			child.setLayoutParams(params);
		}
		// A fixed width is measured exactly; WRAP_CONTENT or MATCH_PARENT is unspecified, so the
		// item takes its natural width.
		int widthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec;
		if (height < 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		} else if (params.height >= 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		} else if (params.height == LayoutParams.MATCH_PARENT) {
			// MATCH_PARENT fills the available height, and WRAP_CONTENT gets that height as an
			// upper bound.
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else {
			heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		}
		child.measure(widthSpec, heightSpec);
		return child;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 高度不定时取第一个条目的高度
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null
				&& mAdapter.getCount() > 0) {
			// Example: a 120px item with 10px padding top and bottom gives 140, and an AT_MOST
			// limit of 100 cuts it to 100.
			int height = obtainView(0, -1).getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Every layout detaches all children and then re-attaches the visible ones from the cache.
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		int width = right - left;
		int height = bottom - top - getPaddingTop() - getPaddingBottom();
		int total = 0;
		// Example: with no padding, offset 150 and items 100 wide, item 0 sits at -150 and is
		// hidden, while item 1 at -50 is partly visible.
		int x = getPaddingLeft() - mOffsetX;
		// Every position is obtained and measured, including ones off screen, because all widths
		// add up to the scroll limit.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = obtainView(i, height);
			int childWidth = child.getMeasuredWidth();
			// 只放入看得见的条目
			if (x + childWidth > 0 && x < width) {
				if (getChildCount() == 0) {
					// The first attached item sets mFirstPosition, which tap handling depends on.
					mFirstPosition = i;
				}
				addViewInLayout(child, -1, child.getLayoutParams(), true);
				child.layout(x, getPaddingTop(), x + childWidth, getPaddingTop() + child.getMeasuredHeight());
			}
			x += childWidth;
			total += childWidth;
		}
		// Example: a total of 500 in a width of 300 with no padding gives 200; content narrower
		// than the view gives 0.
		mMaxOffsetX = Math.max(0, total + getPaddingLeft() + getPaddingRight() - width);
		if (mOffsetX > mMaxOffsetX) {
			mOffsetX = mMaxOffsetX;
			// When the content became narrower, the offset is clamped and another layout places
			// items at the corrected offset.
			requestLayout();
		}
	}
}
