/*
 * Shows a paged list of activities for the category named by the type extra, with pull-down to
 * reload and pull-up to fetch the next page. Each fetch goes through getActivities, which requests
 * the current page, appends the parsed results to userActivities and, on every path, posts message
 * 200 to huodongUpdateHandler on the main thread. The handler hides the loading indicator. It then
 * either shows the no-result panel, or binds the list to a single adapter and ends both refresh
 * animations. page and userActivities are shared by all paths: onResume and header refresh reset
 * both, footer refresh advances page, and a failed or offline fetch steps it back.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.HuodongItemAdapter;
import com.welritra.quhao.task.HuoDongListTask;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.view.refresh.PullToRefreshView;
import com.welritra.quhao.vo.UserActivityVO;

import java.util.ArrayList;
import java.util.List;

public class HuoDongListActivity extends QuhaoBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private static String TAG = HuoDongListActivity.class.getName();

	/**
	 * Sent as the type query parameter with each page request.
	 */
	private String type;
	
	private String title;
	private PullToRefreshView mPullToRefreshView;

	private List<UserActivityVO> userActivities;

	private ListView huodongListView;
	private LinearLayout noResultLayout;

	private boolean isFirstLoad = true;

	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	private HuodongItemAdapter huodongAdapter;
	private Button btnSearch;
	private TextView tvTitle;
	/**
	 * The 1-based number of the page the next request asks for.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.huodong_list_detail);
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		title = intent.getStringExtra("title");

		btnBack.setOnClickListener(goBack(this,super.getClass().getName()));
		btnSearch = (Button) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
		huodongListView = (ListView) findViewById(R.id.huodong_list_view1);
		tvTitle = (TextView) findViewById(R.id.huodong_type_title);

		noResultLayout = (LinearLayout) findViewById(R.id.huodong_no_result_for_list);
		noResultLayout.setOnClickListener(this);
		// 下拉刷新控件和回调函数
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.huodong_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// With the footer enabled, pulling up past the end triggers onFooterRefresh.
		mPullToRefreshView.setEnableFooterView(true);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_logo)
				.showImageForEmptyUri(R.drawable.no_logo)
				.showImageOnFail(R.drawable.no_logo).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		
		if(StringUtils.isNull(title)){
			tvTitle.setText("活动分类");
		}else{
			tvTitle.setText(title);
		}

		// 显示菊花状
		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// A fresh list and page 1 on every resume, so coming back reloads from the first page.
		userActivities = new ArrayList<UserActivityVO>();

		page = 1;

		/**
		 * 判断当前网络状态 需要异步 并通过handler机制
		 */
		isFirstLoad = true;
		getActivities();

	}

	private void getActivities() {

		if (ActivityUtil.isNetWorkAvailable(this)) {

			String url = "useractivity/finfActivityByType?page=" + page+"&type="+type;
			final HuoDongListTask task = new HuoDongListTask(0, this, url);
			task.execute(new Runnable() {
				@Override
				public void run() {
					String buf = task.jsonPack.getObj();
					// Unlike the second callback, an empty body does not step page back. The next
					// pull-up therefore requests the page after this one.
					if (StringUtils.isNull(buf)) {
						if (userActivities == null) {
							userActivities = new ArrayList<UserActivityVO>();
						}
						isFirstLoad = false;

						huodongUpdateHandler.obtainMessage(
								200, null).sendToTarget();
					} else {
						if (userActivities == null) {
							userActivities = new ArrayList<UserActivityVO>();
						}

						List<UserActivityVO> mers = ParseJson
								.getUserActivities(buf);

						// Appending keeps earlier pages. Only onResume and header refresh clear
						// the list.
						userActivities.addAll(mers);

						huodongUpdateHandler.obtainMessage(
								200, null).sendToTarget();
					}
				}
			}, new Runnable() {
				@Override
				public void run() {
					isFirstLoad = false;
					// Undoes the increment made in onFooterRefresh. For example, a failed page 3
					// goes back to 2, so the next pull-up asks for page 3 again, while page 1
					// stays 1.
					if (page > 1) {
						page--;
					}
					if (userActivities == null) {
						userActivities = new ArrayList<UserActivityVO>();
					}
					huodongUpdateHandler.obtainMessage(200,
							null).sendToTarget();
				}
			});
		} else {
			// Offline is handled like the failure callback: page steps back and the handler still
			// runs, so the loading indicator is cleared.
			isFirstLoad = false;
			if (page > 1) {
				page--;
			}
			if (userActivities == null) {
				userActivities = new ArrayList<UserActivityVO>();
			}
			huodongUpdateHandler.obtainMessage(200, null).sendToTarget();
		}
	}

	protected Handler huodongUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 200) {
				super.handleMessage(msg);

				// 隐藏菊花状
				HuoDongListActivity.this.findViewById(R.id.loadingbar)
						.setVisibility(View.GONE);
				HuoDongListActivity.this.findViewById(R.id.serverdata)
						.setVisibility(View.VISIBLE);

				// This branch is reached only when nothing at all is loaded, since later pages
				// append. Hiding the pull view leaves the panel as the only content.
				if (userActivities == null || userActivities.isEmpty()) {
					/**
					 * 解锁异步刷新进程
					 */
					noResultLayout.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
					unlockHandler
							.sendEmptyMessageDelayed(1000, 10);

				} else {

					noResultLayout.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.VISIBLE);

					if (huodongAdapter == null) {
						huodongAdapter = new HuodongItemAdapter(
								huodongListView, userActivities, HuoDongListActivity.this,
								options, animateFirstListener);

						huodongListView.setAdapter(huodongAdapter);
					} else {
						// onResume and header refresh replace the list object, so the existing
						// adapter must be pointed at the current one.
						huodongAdapter.vos = userActivities;
					}

					huodongAdapter.notifyDataSetChanged();
					// Both completes are called whichever pull started the fetch, which ends any
					// running refresh animation.
					mPullToRefreshView.onHeaderRefreshComplete();
					mPullToRefreshView.onFooterRefreshComplete();
					isFirstLoad = true;
					/**
					 * 解锁异步刷新进程
					 */
					unlockHandler
							.sendEmptyMessageDelayed(1000, 10);
				}

			}

		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
			case R.id.btn_search: {
				Intent intentSearch = new Intent(this,
						UserActivitySearchActivity.class);
				startActivity(intentSearch);
				unlockHandler.sendEmptyMessageDelayed(1000, 10);
			}
				break;

			case R.id.huodong_no_result_for_list:
				// 显示菊花状
				findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
				findViewById(R.id.serverdata).setVisibility(View.GONE);
				// The retry makes the pull view visible again and restarts from page 1, but the
				// existing list is not cleared here.
				mPullToRefreshView.setVisibility(View.VISIBLE);
				noResultLayout.setVisibility(View.GONE);

				page = 1;
				getActivities();
				break;

			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// post defers the work to the view's message queue instead of running it inside the
		// refresh callback.
		mPullToRefreshView.post(new Runnable() {
			@Override
			public void run() {
				// Incremented before the request; the failure and offline paths in getActivities
				// decrement it back.
				page++;
				getActivities();
			}
		});

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.post(new Runnable() {
			@Override
			public void run() {

				// 显示菊花状
				HuoDongListActivity.this.findViewById(R.id.loadingbar)
						.setVisibility(View.VISIBLE);
				HuoDongListActivity.this.findViewById(R.id.serverdata)
						.setVisibility(View.GONE);
				page = 1;
				isFirstLoad = true;
				// Scrolls to the top and swaps in a new list before fetching, so page 1 replaces
				// the old results instead of appending to them. The adapter keeps the old list
				// until the handler assigns vos.
				huodongListView.setSelectionFromTop(0, 0);
				userActivities = new ArrayList<UserActivityVO>();

				getActivities();
			}
		});
	}
}
