/*
 * Lets each list row slide left to uncover a back area on its right. On a press,
 * onInterceptTouchEvent records the row under the finger, its front view and the back area's
 * width, and closes any other open row. On a move, checkSwipeStart claims the gesture once it is
 * mostly sideways. onTouchEvent then drags the front view and, on release, snaps it open or shut.
 * mOpenedFront is shared with recycle, which also clears it.
 */
package com.welritra.quhao.view.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.welritra.quhao.R;

/**
 * 条目可左滑的 ListView。条目布局里 id 为 swipelist_frontview 的是前面的内容，
 * swipelist_backview 是压在它下面、靠右的按钮区(如删除)。向左滑过按钮区一半宽度松手，
 * 条目停在打开位置露出按钮，否则合上；按下别的条目时打开的条目合上。
 * 适配器在 getView 里调用 recycle(convertView, position)，让复用的条目回到合上状态。
 */
public class SwipeListView extends ListView {

	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mDownTranslation;
	private View mTouchFront;
	private int mBackWidth;
	private boolean mSwiping = false;
	private View mOpenedFront;

	public SwipeListView(Context context) {
		super(context);
		init(context);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Clearing mOpenedFront keeps a later press from animating a reused row view.
	 */
	public void recycle(View convertView, int position) {
		View front = convertView.findViewById(R.id.swipelist_frontview);
		if (front != null) {
			front.setTranslationX(0);
			if (front == mOpenedFront) {
				mOpenedFront = null;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = super.onInterceptTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			mTouchFront = null;
			// Converts the adapter position to a child index; with no row hit, pointToPosition
			// gives -1 and getChildAt yields null.
			View row = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
			if (row != null) {
				View back = row.findViewById(R.id.swipelist_backview);
				// Rows without a back view get no front, so they can never start a swipe.
				mTouchFront = back == null ? null : row.findViewById(R.id.swipelist_frontview);
				mBackWidth = back == null ? 0 : back.getWidth();
			}
			if (mOpenedFront != null && mOpenedFront != mTouchFront) {
				mOpenedFront.animate().translationX(0);
				mOpenedFront = null;
			}
			// Dragging starts from the current offset: an open row at -120 moved 50 px right sits
			// at -70.
			mDownTranslation = mTouchFront == null ? 0 : mTouchFront.getTranslationX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (checkSwipeStart(ev)) {
				return true;
			}
			break;
		}
		return intercept;
	}

	/**
	 * 横向移动超过竖向且过了触摸阈值，开始左右滑条目
	 */
	private boolean checkSwipeStart(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (mTouchFront != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
			mSwiping = true;
		}
		return mSwiping;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSwiping) {
			// 没有子控件接住按下时，移动直接送到这里，不经过 onInterceptTouchEvent
			if (ev.getAction() == MotionEvent.ACTION_MOVE && checkSwipeStart(ev)) {
				// The cancel makes ListView drop its pending press and scroll for this gesture.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			} else {
				return super.onTouchEvent(ev);
			}
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			float translation = mDownTranslation + ev.getX() - mDownX;
			// Clamps to the back width: with width 120, -200 becomes -120 and +30 becomes 0.
			mTouchFront.setTranslationX(Math.max(-mBackWidth, Math.min(translation, 0)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Half the width decides: -70 < -60 opens, -50 closes.
			boolean open = mTouchFront.getTranslationX() < -mBackWidth / 2f;
			mTouchFront.animate().translationX(open ? -mBackWidth : 0);
			mOpenedFront = open ? mTouchFront : null;
			mSwiping = false;
			break;
		}
		return true;
	}
}
