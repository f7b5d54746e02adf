/*
 * A RelativeLayout holding a ViewPager fed by mSliders and a row of dot views, one added per
 * slider, over the pager's bottom edge. Page changes and slider additions repaint every dot, white
 * for the current page and gray otherwise. Auto-scroll is a Handler runnable that reposts itself
 * every INTERVAL. mAutoScrolling records whether auto-scroll should run, so attaching to a window
 * restarts it and detaching only removes the pending post.
 */
package com.welritra.quhao.view.infiniteindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welritra.quhao.view.infiniteindicator.slideview.BaseSliderView;
import com.welritra.quhao.view.luckypanview.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：addSlider 加入的页面依次显示，startAutoScroll 后每隔 INTERVAL 毫秒翻到下一页，
 * 最后一页之后回到第一页；下方的圆点标出当前页。
 */
public class InfiniteIndicatorLayout extends RelativeLayout {

	public enum IndicatorPosition {
		/**
		 * 圆点在底部居中
		 */
		Center_Bottom(RelativeLayout.CENTER_HORIZONTAL);

		/**
		 * The RelativeLayout rule verb that setIndicatorPosition adds to the dot row's params.
		 */
		private final int horizontalRule;

		IndicatorPosition(int horizontalRule) {
			this.horizontalRule = horizontalRule;
		}
	}

	/**
	 * Milliseconds between automatic page turns.
	 */
	private static final long INTERVAL = 4000;

	private ViewPager mViewPager;
	private LinearLayout mIndicator;
	private List<BaseSliderView> mSliders = new ArrayList<BaseSliderView>();
	private Handler mHandler = new Handler();
	/**
	 * Requested state; detaching leaves it unchanged so that attaching can restart paging.
	 */
	private boolean mAutoScrolling = false;

	private Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (mSliders.size() > 1) {
				// The modulo wraps around: with 3 slides, page 2 goes to (2+1)%3 = 0. With one
				// slide or none it skips the turn but keeps rescheduling.
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mSliders.size(), true);
			}
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	private PagerAdapter mPagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return mSliders.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// For DefaultSliderView, each call builds a new ImageView.
			View view = mSliders.get(position).getView();
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// 页面整组换过后，旧的页面都重建
			return POSITION_NONE;
		}
	};

	public InfiniteIndicatorLayout(Context context) {
		super(context);
		init(context);
	}

	public InfiniteIndicatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mViewPager = new ViewPager(context);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator();
			}
		});
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mIndicator = new LinearLayout(context);
		mIndicator.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.bottomMargin = DensityUtil.dip2px(getContext(), 8);
		addView(mIndicator, params);
		// Runs after addView, so mIndicator already has RelativeLayout params to cast and change.
		setIndicatorPosition(IndicatorPosition.Center_Bottom);
	}

	public void addSlider(BaseSliderView slider) {
		mSliders.add(slider);
		mPagerAdapter.notifyDataSetChanged();
		View dot = new View(getContext());
		// Each dot is 7dp square with 3dp margins on each side.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 7), DensityUtil.dip2px(getContext(), 7));
		params.leftMargin = DensityUtil.dip2px(getContext(), 3);
		params.rightMargin = DensityUtil.dip2px(getContext(), 3);
		mIndicator.addView(dot, params);
		// Runs after the dot is added, so the new dot is painted too.
		updateIndicator();
	}

	public void removeAllSliders() {
		mSliders.clear();
		mPagerAdapter.notifyDataSetChanged();
		// Pages and dots are cleared together, keeping one dot per slider. A running auto-scroll
		// keeps posting but turns no pages while fewer than two slides exist.
		mIndicator.removeAllViews();
	}

	public void setIndicatorPosition(IndicatorPosition position) {
		LayoutParams params = (LayoutParams) mIndicator.getLayoutParams();
		// addRule adds to the existing params; earlier rules are not removed.
		params.addRule(position.horizontalRule);
		mIndicator.setLayoutParams(params);
	}

	public void startAutoScroll() {
		// Removing first keeps at most one pending runnable, so repeated calls do not speed up
		// paging.
		stopAutoScroll();
		mAutoScrolling = true;
		mHandler.postDelayed(mScrollRunnable, INTERVAL);
	}

	public void stopAutoScroll() {
		mAutoScrolling = false;
		mHandler.removeCallbacks(mScrollRunnable);
	}

	@Override
	protected void onDetachedFromWindow() {
		// 离开窗口后不再翻页，回来时接着翻
		mHandler.removeCallbacks(mScrollRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mAutoScrolling) {
			// Restarts with a full INTERVAL delay, not the time left before detaching.
			startAutoScroll();
		}
	}

	private void updateIndicator() {
		int current = mViewPager.getCurrentItem();
		for (int i = 0; i < mIndicator.getChildCount(); i++) {
			// Each dot gets its own drawable so that the colors can differ per dot.
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == current ? Color.WHITE : Color.GRAY);
			mIndicator.getChildAt(i).setBackgroundDrawable(dot);
		}
	}
}
