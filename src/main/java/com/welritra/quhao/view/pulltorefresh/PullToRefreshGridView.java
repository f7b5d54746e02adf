package com.welritra.quhao.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可下拉/上拉刷新的 GridView，列数等由 getRefreshableView() 设置。
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new GridView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return !getRefreshableView().canScrollList(-1);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return !getRefreshableView().canScrollList(1);
	}
}
