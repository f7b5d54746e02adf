/*
 * Shows a pull-to-refresh list of user activities for the default city, with a header of four
 * category buttons and a grid of hot activities, and opens other screens on click. Each fetch goes
 * through a task whose callbacks fill a shared list and post message 200 to a Handler, which then
 * updates views and adapters. Pages of user activities are added to one list as the footer is
 * pulled, and a header pull starts again from page 1. An isClick flag blocks a second click until
 * unlockHandler clears it about 10 ms after each path ends.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tendcloud.tenddata.TCAgent;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.HuodongHotAdapter;
import com.welritra.quhao.adapter.HuodongItemAdapter;
import com.welritra.quhao.task.GetHomeActivitiesTask;
import com.welritra.quhao.task.UserActivityListTask;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.view.refresh.PullToRefreshView;
import com.welritra.quhao.vo.HomeHotActivityVO;
import com.welritra.quhao.vo.UserActivityVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaXianFragmentThree extends Fragment implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * True while a user-activity request is in flight; getUserActivities skips new requests while
	 * it is set, and huodongsUpdateHandler clears it.
	 */
	private boolean isRefreshing;
	private LinearLayout noResultLayout;
	private PullToRefreshView mPullToRefreshView;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	private Button btnJucan, btnQinzi, btnXiuxian, btnHuwai;
	private Button btnCreate, btnSearch;
	/**
	 * Whether another page may exist; huodongsUpdateHandler uses it to turn the footer on or off.
	 */
	private boolean needToLoad;
	private GridView gridViewHot;
	private View headerView;
	private HuodongHotAdapter hotAdapter;
	private LinearLayout huodongHotMore;
	private String[] itemTexts = { "聚会派对", "亲子家庭", "休闲娱乐", "旅游户外" };
	/**
	 * Matched to itemTexts by index, so both arrays must keep the same length.
	 */
	private int[] itemImages = { R.drawable.ic_juhui, R.drawable.ic_qinzi,
			R.drawable.ic_xiuxian, R.drawable.ic_huwai };

	private ListView huodongListView;
	private View contentView;
	private HuodongItemAdapter huodongAdapter;
	private List<UserActivityVO> userActivities = new ArrayList<UserActivityVO>();
	/**
	 * Next page to request; starts at 1, raised by onFooterRefresh and reset to 1 by a header pull
	 * or a retry tap.
	 */
	private int page = 1;
	
	private List<HomeHotActivityVO> homeHotActivities = new ArrayList<HomeHotActivityVO>();
	
	/**
	 * Click lock set by onClick and cleared only by UNLOCK_CLICK, so every click path must end by
	 * sending that message, directly or through a fetch.
	 */
	private boolean isClick;
	private final int UNLOCK_CLICK = 200;

	protected Handler unlockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UNLOCK_CLICK) {
				isClick = false;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 检查网络是否可用
		if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
			Toast.makeText(getActivity(), R.string.network_error_info,
					Toast.LENGTH_SHORT).show();
		}

		// contentView is kept across view recreation; a View can have only one parent, so it is
		// detached from the old one before being returned again.
		ViewGroup parent = null;
		if (contentView != null) {
			parent = (ViewGroup) contentView.getParent();
			if (parent != null) {
				parent.removeView(contentView);
			}
		} else {
			contentView = inflater.inflate(R.layout.faxian_fragment_three_layout, container, false);
			// Runs only on first inflation, so listeners and the list header are set up once per
			// contentView.
			findview();
			contentView.findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.serverdata).setVisibility(View.GONE);
		}
		return contentView;
	}

	private void findview() {

		btnCreate = (Button) contentView.findViewById(R.id.btn_create);
		btnCreate.setOnClickListener(this);
		btnSearch = (Button) contentView.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
		noResultLayout = (LinearLayout) contentView
				.findViewById(R.id.faxian_no_result_for_list);
		noResultLayout.setOnClickListener(this);
		huodongListView = (ListView) contentView
				.findViewById(R.id.huodong_list_view);

		huodongListView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));

		mPullToRefreshView = (PullToRefreshView) contentView
				.findViewById(R.id.faxian_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setEnableFooterView(true);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_logo)
				.showImageForEmptyUri(R.drawable.no_logo)
				.showImageOnFail(R.drawable.no_logo)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).build();

		// The header is inflated once and its four category buttons are wired once.
		if (headerView == null) {
			headerView = LayoutInflater.from(getActivity()).inflate(
					R.layout.faxian_headerview_layout, null);

			btnJucan = (Button) headerView.findViewById(R.id.btn_jucan);
			btnJucan.setOnClickListener(this);

			btnQinzi = (Button) headerView.findViewById(R.id.btn_huodong);
			btnQinzi.setOnClickListener(this);

			btnXiuxian = (Button) headerView.findViewById(R.id.btn_ktv);
			btnXiuxian.setOnClickListener(this);

			btnHuwai = (Button) headerView.findViewById(R.id.btn_yundong);
			btnHuwai.setOnClickListener(this);
		}

		huodongHotMore = (LinearLayout) headerView
				.findViewById(R.id.iv_huodong_hot_more);
		huodongHotMore.setOnClickListener(this);

		gridViewHot = (GridView) headerView.findViewById(R.id.gridView1);

		// The header is added here, before huodongListView gets an adapter in
		// huodongsUpdateHandler, the order older ListView versions require.
		huodongListView.addHeaderView(headerView);
	}

	@Override
	public void onResume() {

		super.onResume();
		
		// The hot list is replaced on every resume, so it is fetched again each time the fragment
		// comes back.
		homeHotActivities = new ArrayList<HomeHotActivityVO>();
		getHomeHotActivities();
		
		// User activities are fetched only when nothing is loaded, so pages already shown survive
		// a pause and resume.
		if (userActivities == null || userActivities.isEmpty()) {
			userActivities = new ArrayList<UserActivityVO>();
			page = 1;
			needToLoad = true;
			getUserActivities();
		}
		// Analytics page timing, paired with onPageEnd in onPause.
		TCAgent.onPageStart(getActivity(), "活动界面");
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getActivity(), "活动界面");

	}

	protected Handler huodongsUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Cleared before anything else so a later pull can start a new request even if the
			// list is empty.
			isRefreshing = false;
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);

			if (msg.what == 200) {
				super.handleMessage(msg);

				contentView.findViewById(R.id.loadingbar).setVisibility(
						View.GONE);
				contentView.findViewById(R.id.serverdata).setVisibility(
						View.VISIBLE);

				// Covers an empty first page, an offline start and a failed request: the no-result
				// layout replaces the list so a tap on it can retry.
				if (userActivities == null || userActivities.isEmpty()) { 

					noResultLayout.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
					mPullToRefreshView.onHeaderRefreshComplete();
					mPullToRefreshView.onFooterRefreshComplete();

					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);

				} else {

					noResultLayout.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.VISIBLE);	

					if (huodongAdapter == null) {
						huodongAdapter = new HuodongItemAdapter(
								huodongListView, userActivities, getActivity(),
								options, null);		
						huodongListView.setAdapter(huodongAdapter);
					} else {
						// onHeaderRefresh swaps userActivities for a new list, so the adapter must
						// be pointed at the current one before notifyDataSetChanged.
						huodongAdapter.vos = userActivities;
					}	
					
					
					huodongAdapter.notifyDataSetChanged();	
					
					mPullToRefreshView.onHeaderRefreshComplete();
					mPullToRefreshView.onFooterRefreshComplete();
					
					// needToLoad is false after an empty response or the failure callback, which
					// turns off the footer so no further page is asked for.
					if (needToLoad) {
						mPullToRefreshView.setEnableFooterView(true);
					} else {
						mPullToRefreshView.setEnableFooterView(false);
					}

					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);

				}

			}
		}
	};
	
	private void getUserActivities() {

		// Offline still posts message 200, so the loading bar is hidden and the no-result layout
		// shows if nothing is loaded yet.
		if (!ActivityUtil.isNetWorkAvailable(getActivity())) {

			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
			huodongsUpdateHandler.obtainMessage(200, null).sendToTarget();

		} else {

			// A second call during a request returns at once but still releases the click lock.
			if (isRefreshing) {

				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);

				return;
			}

			isRefreshing = true;

			// Built from the default city and the current page; for page 2 the query ends with
			// "&page=2".
			String url = "useractivity/userActivityList?cityCode="
					+ QHClientApplication.getInstance().defaultCity.cityCode
					+ "&page=" + page;

			final UserActivityListTask task = new UserActivityListTask(0,
					getActivity(), url);
			// The task gets two callbacks; both end by posting message 200, so the handler always
			// hides the loading bar and ends the refresh animations.
			task.execute(new Runnable[] { new Runnable() {
				@Override
				public void run() {

					String buf = task.jsonPack.getObj();

					// An empty body is taken as the end of the data: nothing is added and
					// needToLoad is cleared.
					if (StringUtils.isNull(buf)) {

						if (userActivities == null) {
							userActivities = new ArrayList<UserActivityVO>();
						}

						needToLoad = false;
						huodongsUpdateHandler.obtainMessage(200, null)
								.sendToTarget();

					} else {

						if (userActivities == null) {
							userActivities = new ArrayList<UserActivityVO>();
						}

						// A non-empty body leaves the footer on even when it parses to an empty
						// list, so the next footer pull asks for the following page.
						needToLoad = true;
						List<UserActivityVO> mers = ParseJson
								.getUserActivities(buf);
						// Pages are added to the end; a header pull starts from an empty list, so
						// page 1 is never added twice.
						userActivities.addAll(mers);

						huodongsUpdateHandler.obtainMessage(200, null)
								.sendToTarget();

					}

				}
			}, new Runnable() {
				public void run() {

					needToLoad = false;
					if (userActivities == null) {
						userActivities = new ArrayList<UserActivityVO>();
					}

					huodongsUpdateHandler.obtainMessage(200, null)
							.sendToTarget();
				}
			} });
		}
	}
	
	protected Handler homehotUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 200) {
				super.handleMessage(msg);

				// When nothing came back, the grid keeps whatever adapter it had.
				if (homeHotActivities == null || homeHotActivities.isEmpty()) {	
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
				} else {
					if (hotAdapter == null) {
						hotAdapter = new HuodongHotAdapter(gridViewHot, homeHotActivities, getActivity(), options, animateFirstListener);
					} else {
						// onResume replaces homeHotActivities with a new list, so the existing
						// adapter is pointed at it before being set again.
						hotAdapter.vos = homeHotActivities;
					}
					gridViewHot.setAdapter(hotAdapter);
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
				}

			}
		}
	};

	private void getHomeHotActivities() {

		// Offline only releases the click lock; the grid keeps its current content.
		if (!ActivityUtil.isNetWorkAvailable(getActivity())) {

			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);

		} else {

			String url = "useractivity/hotActivity";

			final GetHomeActivitiesTask task = new GetHomeActivitiesTask(0, getActivity(), url);
			task.execute(new Runnable[] { new Runnable() {
				@Override
				public void run() {

					String buf = task.jsonPack.getObj();					

					if (StringUtils.isNull(buf)) {				

						if (homeHotActivities == null) {
							homeHotActivities = new ArrayList<HomeHotActivityVO>();
						}						

						homehotUpdateHandler.obtainMessage(200, null).sendToTarget();

					} else {

						if (homeHotActivities == null) {
							homeHotActivities = new ArrayList<HomeHotActivityVO>();
						}

						// Parsed items are added to the list that onResume just emptied, so the
						// grid holds one response at a time.
						List<HomeHotActivityVO> mers = ParseJson.getHomeHotActivities(buf);
						homeHotActivities.addAll(mers);
					
						homehotUpdateHandler.obtainMessage(200, null).sendToTarget();

					}

				}
			}, new Runnable() {
				public void run() {

					if (homeHotActivities == null) {
						homeHotActivities = new ArrayList<HomeHotActivityVO>();
					}
					
					homehotUpdateHandler.obtainMessage(200, null).sendToTarget();

				}
			} });
		}
	}

	/**
	 * Builds one map per label with its image from the same index; for i = 0 the first text and
	 * first drawable fill imageText and imageView of faxian_gridview_item.
	 */
	private ListAdapter getAdapter() {

		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < itemTexts.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemText", itemTexts[i]);
			map.put("itemImage", itemImages[i]);
			list.add(map);
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), list,
				R.layout.faxian_gridview_item,
				new String[] { "itemText", "itemImage" }, new int[] {
						R.id.imageText, R.id.imageView });
		return simpleAdapter;
	}

	@Override
	public void onClick(View v) {

		// First click takes the lock; any click before UNLOCK_CLICK is handled is dropped.
		if (!isClick) {
			isClick = true;
		} else {
			return;
		}

		switch (v.getId()) {
		case R.id.btn_create:
			// Both the login flag and account info must be present; otherwise the login screen
			// opens instead.
			if (QHClientApplication.getInstance().isLogined
			&& QHClientApplication.getInstance().getAccountInfo() != null) {
				Intent intent = new Intent(getActivity(),
						CreateUserActivityActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);	
				
			} else {
				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
				
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);	
			}
			break;
		case R.id.btn_search:
			Intent intentSearch = new Intent(getActivity(), UserActivitySearchActivity.class);
			startActivity(intentSearch);
			
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);	
			
			break;
		// Retry from the no-result layout: the lock is released by getUserActivities or the update
		// handler, not here.
		case R.id.faxian_no_result_for_list:
			contentView.findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.serverdata).setVisibility(View.GONE);
			
			mPullToRefreshView.setVisibility(View.VISIBLE);
			noResultLayout.setVisibility(View.GONE);
			
			// page is reset, but userActivities is not cleared here; this path is shown only when
			// that list is empty.
			page = 1;
			getUserActivities();
			
			break;
		// Each category button opens the same list screen, differing only in the type and title
		// extras.
		case R.id.btn_jucan:
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
			
			Intent intentjucan = new Intent();
			intentjucan.setClass(getActivity(), HuoDongListActivity.class);
			intentjucan.putExtra("type", "jucan");
			intentjucan.putExtra("title", "聚会派对");
			startActivity(intentjucan);
			break;
		case R.id.btn_huodong:
			
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
			
			Intent intenthuodong = new Intent();
			intenthuodong.putExtra("type", "huodong");
			intenthuodong.putExtra("title", "亲子家庭");
			intenthuodong.setClass(getActivity(), HuoDongListActivity.class);
			startActivity(intenthuodong);
			break;
		case R.id.btn_ktv:
			
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
			
			Intent intentktv = new Intent();
			intentktv.putExtra("type", "ktv");
			intentktv.putExtra("title", "休闲娱乐");
			intentktv.setClass(getActivity(), HuoDongListActivity.class);
			startActivity(intentktv);
			break;
		case R.id.btn_yundong:
			
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
			
			Intent intentYundong = new Intent(getActivity(),HuoDongListActivity.class);
			intentYundong.putExtra("type", "yundong");
			intentYundong.putExtra("title", "旅游户外");
			startActivity(intentYundong);
			break;
		case R.id.iv_huodong_hot_more:
			
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
			
			Intent intentMore = new Intent(getActivity(),HuodongHotMoreActivity.class);
			startActivity(intentMore);
			
			break;
		// Unknown ids still release the lock so later clicks keep working.
		default:
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Posted to the view's message queue rather than run inside the refresh callback itself.
		mPullToRefreshView.post(new Runnable() {
			@Override
			public void run() {
				// A busy or offline state just stops the footer animation, and page is left
				// unchanged.
				if (isRefreshing || !ActivityUtil.isNetWorkAvailable(getActivity())) {
					mPullToRefreshView.onFooterRefreshComplete();
					return;
				}
				// With page 1 shown, a footer pull asks for page 2 and adds its items below.
				page += 1;
				getUserActivities();
			}
		});
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		mPullToRefreshView.post(new Runnable() {
			@Override
			public void run() {
				contentView.findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.serverdata).setVisibility(View.GONE);
				// Resets paging and gives getUserActivities a new empty list, so results replace
				// the old ones instead of being added to them.
				page = 1;
				needToLoad = true;
				// Scrolls to the top so the reloaded first page is shown from its start.
				huodongListView.setSelectionFromTop(0, 0);
				userActivities = new ArrayList<UserActivityVO>();
				getUserActivities();
			}
		});
	}

}
