package com.welritra.quhao.view.pulltozoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 顶部带大图的 ScrollView：从上到下是头部(缩放图 zoomView，上面叠着 headerView)和内容
 * (setScrollContentView)。已在顶部时继续下拉，头部随手指变高、大图跟着放大，松手恢复；
 * setParallax(true) 时向上滚动，大图只移动一半的距离。
 */
public class PullToZoomScrollViewEx extends ScrollView {

	/**
	 * 手指移动距离与头部增高之比
	 */
	private static final float FRICTION = 2.0f;

	private LinearLayout mRootContainer;
	private FrameLayout mHeaderContainer;
	private View mHeaderView;
	private View mZoomView;
	private View mContentView;
	private boolean isParallax = true;
	private int mHeaderHeight;

	private int mTouchSlop;
	private float mInitialMotionY;
	private boolean isZooming = false;

	public PullToZoomScrollViewEx(Context context) {
		super(context);
		init(context);
	}

	public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRootContainer = new LinearLayout(context);
		mRootContainer.setOrientation(LinearLayout.VERTICAL);
		mHeaderContainer = new FrameLayout(context);
		mRootContainer.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(mRootContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setHeaderView(View headerView) {
		mHeaderView = headerView;
		updateHeaderView();
	}

	public void setZoomView(View zoomView) {
		mZoomView = zoomView;
		updateHeaderView();
	}

	public View getHeaderView() {
		return mHeaderView;
	}

	public View getZoomView() {
		return mZoomView;
	}

	public void setScrollContentView(View contentView) {
		if (mContentView != null) {
			mRootContainer.removeView(mContentView);
		}
		mContentView = contentView;
		mRootContainer.addView(mContentView);
	}

	public void setParallax(boolean isParallax) {
		this.isParallax = isParallax;
	}

	/**
	 * 头部平时的大小
	 */
	public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
		mHeaderContainer.setLayoutParams(layoutParams);
		mHeaderHeight = layoutParams.height;
	}

	private void updateHeaderView() {
		mHeaderContainer.removeAllViews();
		// 大图在下，头部内容叠在上面
		if (mZoomView != null) {
			mHeaderContainer.addView(mZoomView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		if (mHeaderView != null) {
			mHeaderContainer.addView(mHeaderView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = mHeaderContainer.getLayoutParams();
		params.height = height;
		mHeaderContainer.setLayoutParams(params);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialMotionY = ev.getY();
			isZooming = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (checkStartZoom(ev.getY())) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean checkStartZoom(float y) {
		if (mZoomView != null && mHeaderHeight > 0 && getScrollY() == 0 && y - mInitialMotionY > mTouchSlop) {
			isZooming = true;
		}
		return isZooming;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isZooming && ev.getAction() == MotionEvent.ACTION_MOVE) {
			checkStartZoom(ev.getY());
		}
		if (!isZooming) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int pulled = Math.round((ev.getY() - mInitialMotionY) / FRICTION);
			setHeaderHeight(mHeaderHeight + Math.max(pulled, 0));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setHeaderHeight(mHeaderHeight);
			isZooming = false;
			break;
		}
		return true;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (isParallax && mZoomView != null) {
			// 大图下移滚动距离的一半，看起来只上移了一半
			mZoomView.setTranslationY(t / 2f);
		}
	}
}
