/*
 * Shows the signed-in account's user activities in two tabs, the ones it published and the ones it
 * joined, in a pull-to-refresh list fetched from the server one page at a time. Each load goes
 * through getUserActivities, which builds a URL from selectedType, the account id and page. It
 * runs a UserActivityListTask and then posts message 200 to merchantsUpdateHandler, which binds
 * the list to the adapter and closes the refresh indicators. The callbacks share userActivities,
 * page, needToLoad and isHeadRefreshing. onResume, a tab click or a header pull resets them to
 * page 1, and a footer pull advances page and appends.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.UserActivityAdapter;
import com.welritra.quhao.task.UserActivityListTask;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.view.refresh.PullToRefreshView;
import com.welritra.quhao.vo.UserActivityVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的活动页面
 */
public class MyUserActivityListActivity extends QuhaoBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener,
		AdapterView.OnItemClickListener {

	/**
	 * Tab headers; only their colour and background mark the selected tab.
	 */
	private TextView rbMyPublish;
	private TextView rbMyJion;

	private String queryCondition;

	/**
	 * Becomes false once a page returns fewer than 10 items or a load fails. While false, the
	 * footer refresh view is disabled.
	 */
	private boolean needToLoad = true;
	/**
	 * Page number sent to the server, starting at 1; footer refresh increments it.
	 */
	private int page = 1;
	protected ListView userActivityListView;
	private UserActivityAdapter userActivityAdapter;
	/**
	 * Backing list shared with the adapter. Resets replace it with a new ArrayList, so the update
	 * handler hands the current reference back to the adapter.
	 */
	private List<UserActivityVO> userActivities;

	private PullToRefreshView mPullToRefreshView;
	/**
	 * Set by header refresh so that the next response replaces the list instead of being appended.
	 */
	private boolean isHeadRefreshing = false;

	private Button btnCreate;
	/**
	 * Either "rb_my_publish" or "rb_my_jion"; it selects the server endpoint and whether item
	 * clicks pass the joined flag.
	 */
	private String selectedType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView installs the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_user_activity_list_layout);
		super.onCreate(savedInstanceState);

		queryCondition = getIntent().getStringExtra("queryCondition");

		page = 1;
		userActivities = new ArrayList<UserActivityVO>();

		btnCreate = (Button) findViewById(R.id.btn_create);
		btnCreate.setOnClickListener(this);

		btnBack.setOnClickListener(this.goBack(this, this.getClass().getName()));

		userActivityListView = (ListView) findViewById(R.id.user_activity_listview);
		userActivityListView.setNextFocusDownId(R.id.user_activity_listview);
		// The list stays hidden until merchantsUpdateHandler shows it after the first response.
		userActivityListView.setVisibility(View.GONE);

		userActivityListView.setOnItemClickListener(this);

		// 增加下啦刷新监听
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);

		needToLoad = true;

		userActivities = new ArrayList<UserActivityVO>();

		rbMyPublish = (TextView) findViewById(R.id.rb_my_publish);
		rbMyPublish.setOnClickListener(this);
		rbMyJion = (TextView) findViewById(R.id.rb_my_jion);
		rbMyJion.setOnClickListener(this);

		// The published tab starts selected; onResume performs the first load for it.
		selectedType = "rb_my_publish";

		rbMyPublish.setTextColor(getResources().getColor(R.color.white));
		rbMyPublish
				.setBackgroundResource(R.drawable.user_activity_tab_left_pressed);
		rbMyJion.setTextColor(getResources().getColor(R.color.black_little));
		rbMyJion.setBackgroundResource(R.drawable.user_activity_tab_right_normal);
	}

	private void getUserActivities() {

		// Offline: the list is emptied and paging stops, yet message 200 is still posted so the
		// loading bar hides and the refresh views complete.
		if (!ActivityUtil.isNetWorkAvailable(this)) {
			this.isHeadRefreshing = false;
			if (userActivities == null) {
				userActivities = new ArrayList<UserActivityVO>();
			}
			userActivities.clear();
			needToLoad = false;
			merchantsUpdateHandler.obtainMessage(200, null)
					.sendToTarget();
			// 解锁handler
			unlockHandler.sendEmptyMessageDelayed(1000, 1000);
			Toast.makeText(this, R.string.network_error_info,
					Toast.LENGTH_SHORT).show();

			return;
		}

		String url = "";
		// Example: with "rb_my_jion" selected and page 2, the URL is
		// useractivity/myAttenedActivity?aid=<account id>&page=2.
		if ("rb_my_publish".equals(selectedType)) {
			url = "useractivity/myActivity?aid="
					+ QHClientApplication.getInstance().getAccountInfo()
							.getAccountId() + "&page=" + page;
		} else if ("rb_my_jion".equals(selectedType)) {
			url = "useractivity/myAttenedActivity?aid="
					+ QHClientApplication.getInstance().getAccountInfo()
							.getAccountId() + "&page=" + page;
		}

		final UserActivityListTask task = new UserActivityListTask(
				0, this, url);
		// 拿到请求结果之后，显示活动列表数据
		task.execute(new Runnable() {
			@Override
			public void run() {

				// Old items are cleared only once the new response is here, so the list stays
				// filled while a header refresh is running.
				if (isHeadRefreshing) {
					isHeadRefreshing = false;
					if (userActivities == null) {
						userActivities = new ArrayList<UserActivityVO>();
					}
					userActivities.clear();
				}
				String response = task.result;
				if (userActivities == null) {
					userActivities = new ArrayList<UserActivityVO>();
				}
				List<UserActivityVO> mers = ParseJson
						.getUserActivities(response);
				// A full page is treated as 10 items. Example: a response with 7 items sets
				// needToLoad false, and the footer is then disabled.
				if (mers.size() < 10) {
					needToLoad = false;
				}
				userActivities.addAll(mers);
				unlockHandler.sendEmptyMessage(1000);
				merchantsUpdateHandler.obtainMessage(200,
						null).sendToTarget();
			}
		}, new Runnable() {
			@Override
			public void run() {
				// 服务器故障
				if (isHeadRefreshing) {
					isHeadRefreshing = false;
					if (userActivities == null) {
						userActivities = new ArrayList<UserActivityVO>();
					}
					userActivities.clear();
				}
				if (userActivities == null) {
					userActivities = new ArrayList<UserActivityVO>();
				}
				userActivities.clear();
				needToLoad = false;
				merchantsUpdateHandler.obtainMessage(200,
						null).sendToTarget();
				// 解锁handler
				unlockHandler.sendEmptyMessageDelayed(1000, 10);
			}
		});
	}

	/**
	 * Message 200 is the only one handled; the handler redraws the list from userActivities.
	 */
	private Handler merchantsUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what != 200) {
				return;
			}
			super.handleMessage(msg);

			LinearLayout.LayoutParams merchantsParams = (LinearLayout.LayoutParams) userActivityListView
					.getLayoutParams();

			// Setting the same layout params again makes the list request a new layout.
			userActivityListView.setLayoutParams(merchantsParams);

			userActivityListView.invalidate();

			userActivityListView.setVisibility(View.VISIBLE);

			// The adapter and its image options are built on the first update only; later updates
			// just swap in the current list.
			if (userActivityAdapter == null) {
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.no_logo)
						.showImageForEmptyUri(R.drawable.no_logo)
						.showImageOnFail(R.drawable.no_logo).cacheInMemory(true)
						.cacheOnDisk(true).considerExifParams(true).build();

				userActivityAdapter = new UserActivityAdapter(
						MyUserActivityListActivity.this, userActivityListView,
						userActivities, options, animateFirstListener);
				userActivityListView.setAdapter(userActivityAdapter);
			} else {
				userActivityAdapter.userActivities = userActivities;
			}

			userActivityAdapter.notifyDataSetChanged();
			MyUserActivityListActivity.this.findViewById(R.id.loadingbar)
					.setVisibility(View.GONE);
			MyUserActivityListActivity.this.findViewById(R.id.serverdata)
					.setVisibility(View.VISIBLE);

			if (userActivities == null || userActivities.isEmpty()) {
			} else {
			}

			// Both indicators are closed whichever refresh started the load.
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
			if (!needToLoad) {
				mPullToRefreshView.setEnableFooterView(false);
			} else {
				mPullToRefreshView.setEnableFooterView(true);
			}

			unlockHandler.sendEmptyMessageDelayed(1000, 1000);
		};

	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {

		// Guards against repeated taps. The first click sets the inherited isClick flag, and
		// clicks are ignored while it stays set; each branch posts message 1000 to unlockHandler.
		if (!isClick) {
			isClick = true;
		} else {
			return;
		}

		switch (v.getId()) {
		case R.id.btn_create:
			unlockHandler.sendEmptyMessageDelayed(1000, 1000);

			Intent intent = new Intent(MyUserActivityListActivity.this,
					CreateUserActivityActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		case R.id.rb_my_publish:
			selectedType = "rb_my_publish";
			rbMyPublish.setTextColor(getResources().getColor(R.color.white));
			rbMyPublish
					.setBackgroundResource(R.drawable.user_activity_tab_left_pressed);
			rbMyJion.setTextColor(getResources()
					.getColor(R.color.black_little));
			rbMyJion.setBackgroundResource(R.drawable.user_activity_tab_right_normal);

			// Switching tabs hides the loading bar instead of showing it, so the old content stays
			// on screen until the update arrives.
			this.findViewById(R.id.loadingbar).setVisibility(View.GONE);
			this.findViewById(R.id.serverdata).setVisibility(View.VISIBLE);

			// The reload runs only with account info and a logged-in state; otherwise the login
			// screen opens.
			if (QHClientApplication.getInstance().accountInfo != null
					&& QHClientApplication.getInstance().isLogined) {
				userActivities = new ArrayList<UserActivityVO>();
				page = 1;
				needToLoad = true;
				// 加载
				getUserActivities();
			} else {
				unlockHandler.sendEmptyMessage(1000);
				this.findViewById(R.id.loadingbar).setVisibility(View.GONE);
				this.findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}

			break;
		case R.id.rb_my_jion:
			selectedType = "rb_my_jion";
			rbMyPublish.setTextColor(getResources().getColor(
					R.color.black_little));
			rbMyPublish
					.setBackgroundResource(R.drawable.user_activity_tab_left_normal);
			rbMyJion.setTextColor(getResources().getColor(R.color.white));
			rbMyJion.setBackgroundResource(R.drawable.user_activity_tab_right_pressed);

			this.findViewById(R.id.loadingbar).setVisibility(View.GONE);
			this.findViewById(R.id.serverdata).setVisibility(View.VISIBLE);

			if (QHClientApplication.getInstance().accountInfo != null
					&& QHClientApplication.getInstance().isLogined) {
				// Same reset as the other tab: new list, page 1, paging re-enabled.
				userActivities = new ArrayList<UserActivityVO>();
				page = 1;
				needToLoad = true;
				// 加载
				getUserActivities();
			} else {
				unlockHandler.sendEmptyMessage(1000);
				this.findViewById(R.id.loadingbar).setVisibility(View.GONE);
				this.findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		default:
			unlockHandler.sendEmptyMessageDelayed(1000, 1000);
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each return to this screen, for example after creating an activity or logging in,
		// reloads from page 1 with a fresh list.
		page = 1;
		needToLoad = true;
		userActivities = new ArrayList<UserActivityVO>();
		// 加载
		getUserActivities();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The fetch starts after a one-second delay.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// page is incremented before the fetch, and the response is appended to the
				// existing items.
				page++;
				getUserActivities();

			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The flag must be set before getUserActivities so the callback clears the old
				// items.
				isHeadRefreshing = true;
				page = 1;
				needToLoad = true;
				getUserActivities();

			}
		}, 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!isClick) {
			isClick = true;
		} else {
			return;
		}
		unlockHandler.sendEmptyMessageDelayed(1000, 1000);

		// The position is checked against the current list, which may have been replaced or
		// emptied since the rows were drawn.
		if (userActivities == null || userActivities.isEmpty()
				|| position >= userActivities.size()) {
			return;
		}

		UserActivityVO vo = this.userActivities.get(position);
		Intent intent = new Intent();
		intent.setClass(MyUserActivityListActivity.this,
				UserActivityDetailActivity.class);
		// Only items opened from the joined tab carry the isFromMyJoin extra; every item passes
		// its uaid.
		if ("rb_my_jion".equals(selectedType)) {
			intent.putExtra("isFromMyJoin", true);
		}
		intent.putExtra("uaid", vo.uaid);
		startActivity(intent);
	}
}
