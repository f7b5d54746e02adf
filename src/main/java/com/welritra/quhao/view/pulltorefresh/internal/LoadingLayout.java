package com.welritra.quhao.view.pulltorefresh.internal;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritra.quhao.R;

/**
 * 下拉/上拉时显示在列表头部或底部的提示：拉动中、松开即刷新、正在刷新三种状态。
 */
public class LoadingLayout extends LinearLayout {

	private ProgressBar mProgress;
	private TextView mText;
	private TextView mSubText;
	private String mPullLabel;
	private String mReleaseLabel;
	private String mRefreshingLabel;

	public LoadingLayout(Context context, int pullLabel, int releaseLabel, int refreshingLabel) {
		super(context);
		setGravity(Gravity.CENTER);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_loading, this, true);
		mProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		mText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mSubText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
		mPullLabel = context.getString(pullLabel);
		mReleaseLabel = context.getString(releaseLabel);
		mRefreshingLabel = context.getString(refreshingLabel);
		reset();
	}

	public void pullToRefresh() {
		mText.setText(mPullLabel);
	}

	public void releaseToRefresh() {
		mText.setText(mReleaseLabel);
	}

	public void refreshing() {
		mText.setText(mRefreshingLabel);
		mProgress.setVisibility(View.VISIBLE);
	}

	public void reset() {
		mText.setText(mPullLabel);
		mProgress.setVisibility(View.INVISIBLE);
	}

	/**
	 * 例如"最后更新：10:20"；为空时隐藏这一行。
	 */
	public void setLastUpdatedLabel(CharSequence label) {
		mSubText.setText(label);
		mSubText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}
}
