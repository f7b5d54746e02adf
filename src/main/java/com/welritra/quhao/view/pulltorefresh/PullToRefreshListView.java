package com.welritra.quhao.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.welritra.quhao.R;
import com.welritra.quhao.view.pulltorefresh.internal.LoadingLayout;

/**
 * 可下拉/上拉刷新的 ListView。下拉刷新时"正在刷新"的提示放在列表的头部(列表第 0 项)，
 * 随列表一起滚动，所以列表里的数据从位置 1 开始。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private LoadingLayout mListHeaderLoading;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mListHeaderLoading = new LoadingLayout(context, R.string.pull_to_refresh_pull_label,
				R.string.pull_to_refresh_release_label, R.string.pull_to_refresh_refreshing_label);
		mListHeaderLoading.setVisibility(View.GONE);
		FrameLayout frame = new FrameLayout(context);
		frame.addView(mListHeaderLoading, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_loading_height)));
		getRefreshableView().addHeaderView(frame, null, false);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return !getRefreshableView().canScrollList(-1);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return !getRefreshableView().canScrollList(1);
	}

	@Override
	protected void onRefreshing(boolean fromStart) {
		if (fromStart) {
			mListHeaderLoading.setVisibility(View.VISIBLE);
			mListHeaderLoading.refreshing();
			getRefreshableView().setSelection(0);
			scrollTo(0, 0);
		} else {
			super.onRefreshing(false);
		}
	}

	@Override
	protected void onReset() {
		mListHeaderLoading.setVisibility(View.GONE);
		super.onReset();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
