/*
 * Shows a paged list of leisure merchants mixed with topic entries, fetched from the server for
 * the default city. On resume with no data, it asks for one network-only location fix. The fix
 * arrives in onLocationChanged, which resets to page 1 and calls getHomeTabVO; that method builds
 * the request URL with the user's coordinates, or zeros when there is no fix. The task's success
 * callback merges each page into myHomeTabVO, sets needToLoad from the page size, rebuilds vos
 * with sequence and posts to myHomeTabVOHandler, which updates the views. Pull-down restarts at
 * page 1 and pull-up advances the page, while isRefreshing allows one request at a time.
 */
package com.welritra.quhao.activity;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.HomeVOAdapter;
import com.welritra.quhao.task.GetMyPaiduiYudingsTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.view.refresh.PullToRefreshView;
import com.welritra.quhao.vo.HomeTabVO;
import com.welritra.quhao.vo.HomeVO;
import com.welritra.quhao.vo.ZhuantiVO;

import java.util.ArrayList;
import java.util.List;

public class ShenghuoyuleListActivity extends QuhaoBaseActivity implements
		AMapLocationListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	private ListView homeListView;
	private int page = 1;
	private LinearLayout errorLayout;
	private PullToRefreshView mPullToRefreshView;
	private HomeVOAdapter homeVOAdapter;
	private DisplayImageOptions options;
	/**
	 * Controls whether the pull-up footer is enabled; it is cleared whenever a page brings fewer
	 * than 20 merchants or a load fails.
	 */
	private boolean needToLoad = true;// 是否需要加载更多
	private HomeTabVO myHomeTabVO;
	/**
	 * The flattened list of topics and merchants that the adapter displays; sequence clears and
	 * refills this same list object rather than replacing it.
	 */
	private List<HomeVO> vos = new ArrayList<HomeVO>();
	private AMapLocation location;// 用户当前位置
	/**
	 * Set from the start of a request until one of the task callbacks runs; a getHomeTabVO call
	 * made during that time only releases the click lock.
	 */
	private boolean isRefreshing = false;
	private LocationManagerProxy mAMapLocationManager;
	private LinearLayout loadingLayout;
	private LinearLayout dataLayout;

	protected Handler footerViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(ShenghuoyuleListActivity.this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shenghuoyule_list_layout);
		super.onCreate(savedInstanceState);
		homeListView = (ListView) findViewById(R.id.home_list_view);
		btnBack.setOnClickListener(goBack(this));
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setEnableFooterView(true);
		errorLayout = (LinearLayout) findViewById(R.id.no_result_for_list);
		errorLayout.setOnClickListener(this);
		// Image options for the adapter: the no_logo placeholder is shown while loading, for an
		// empty URI and on failure, and images are cached in memory and on disk.
		if (this.options == null) {
			
			this.options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.no_logo)
			.showImageForEmptyUri(R.drawable.no_logo)
			.showImageOnFail(R.drawable.no_logo).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true).build();
		}
		loadingLayout = (LinearLayout) findViewById(R.id.loadingbar);
		dataLayout = (LinearLayout) findViewById(R.id.serverdata);
		// The screen starts in its loading state; myHomeTabVOHandler or queryErrorHandler later
		// swaps in the data layout.
		loadingLayout.setVisibility(View.VISIBLE);
		dataLayout.setVisibility(View.GONE);
	}

	/**
	 * Asks for network-only location updates (60 s interval, 100 m distance), first tearing down
	 * any earlier manager so only one listener is registered; with no network, or on any
	 * exception, the screen goes straight to the error state without loading the list.
	 */
	private void dingwei() {
		try {
			if(ActivityUtil.isNetWorkAvailable(this)){
			// 开始定位
			stopLocation();
			mAMapLocationManager = LocationManagerProxy
					.getInstance(ShenghuoyuleListActivity.this);
			mAMapLocationManager.setGpsEnable(false);// 纯网络定位
			// 注册监听函数，不需要时，用removeUpdates(AMapLocationListener
			// listener)移除
			mAMapLocationManager.requestLocationData(
					LocationProviderProxy.AMapNetwork, 60 * 1000, 100, this);
			}else{
				queryErrorHandler.sendEmptyMessage(200);
			}
		} catch (Exception e) {
			queryErrorHandler.sendEmptyMessage(200);
			e.printStackTrace();
		}
	}
	
	/**
	 * Message 200 shows the error layout with the list hidden and turns paging off; tapping the
	 * error layout calls onClick, which retries from page 1.
	 */
	private Handler queryErrorHandler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				super.handleMessage(msg);
				needToLoad = false;
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.setEnableFooterView(false);
				loadingLayout.setVisibility(View.GONE);
				dataLayout.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.VISIBLE);
				mPullToRefreshView.setVisibility(View.GONE);
				unlockHandler.sendEmptyMessageDelayed(1000, 10);
			}
		};
	};
		
		
	private void getHomeTabVO() {
		if(!ActivityUtil.isNetWorkAvailable(this)){
			Toast.makeText(this, R.string.network_error_info, Toast.LENGTH_SHORT).show();
			queryErrorHandler.sendEmptyMessage(200);
		}else{
		if (!isRefreshing) {
			isRefreshing = true;
			String url = "HomeTabController/indexforShenghuoyule?page=" + page
					+ "&cityCode="
					+ QHClientApplication.getInstance().getDefaultCity().cityCode;
			// Without a fix the request still goes out, with zero coordinates, for example
			// "...page=2&cityCode=<code>&userX=0.000000&userY=0.000000".
			if (location != null) {
				url = url + "&userX=" + location.getLongitude() + "&userY="
						+ location.getLatitude();
			} else {
				url = url + "&userX=0.000000&userY=0.000000";
			}
			try {
				final GetMyPaiduiYudingsTask task = new GetMyPaiduiYudingsTask(0,
						this, url);
				task.execute(new Runnable() {
					@Override
					public void run() {
						isRefreshing = false;
						JsonPack jsonPack = task.jsonPack;
						HomeTabVO vo = ParseJson.
								getHomeTabVO(jsonPack.getObj());
						// A null myHomeTabVO marks the first page since a reset, so the response
						// is taken whole; a full page is 20 merchants, so 20 keeps paging on and
						// 13 turns it off.
						if (myHomeTabVO == null) {
							myHomeTabVO = vo;
							if (vo == null || vo.merchantVOList == null
									|| vo.merchantVOList.size() < 20) {
								needToLoad = false;
							} else {
								needToLoad = true;
							}
						} else {
							// On later pages only the merchants are appended; topics come solely
							// from the first page's response.
							if (vo == null) {
								needToLoad = false;
							} else {
								if (vo.merchantVOList.size() < 20) {
									needToLoad = false;
								} else {
									needToLoad = true;
								}

								myHomeTabVO.merchantVOList
										.addAll(vo.merchantVOList);
							}
						}
						// The mixed list is rebuilt before the handler renders it.
						sequence();
						myHomeTabVOHandler.sendEmptyMessage(1000);
					}
				}, new Runnable() {
					@Override
					public void run() {
						isRefreshing = false;
						if (page == 1) {
							myHomeTabVO = null;
						}
						needToLoad = false;
						myHomeTabVOHandler.sendEmptyMessage(1000);
					}
				});
			} catch (Exception e) {
				isRefreshing = false;
				e.printStackTrace();
				myHomeTabVO = null;
				myHomeTabVOHandler.sendEmptyMessage(1000);
			}
		} else {
			// A request is already in flight, so nothing is fetched; only the click lock is
			// released.
			unlockHandler.sendEmptyMessage(1000);

		}
		}
	}

	private Handler myHomeTabVOHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1000) {
				super.handleMessage(msg);
				loadingLayout.setVisibility(View.GONE);
				dataLayout.setVisibility(View.VISIBLE);
				// The error layout appears only when neither merchants nor topics are present.
				// Note that sequence leaves vos untouched when there are no merchants.
				if (myHomeTabVO == null
						|| ((myHomeTabVO.merchantVOList == null || myHomeTabVO.merchantVOList
								.isEmpty()) && (myHomeTabVO.zhuantiVOlist == null || myHomeTabVO.zhuantiVOlist
								.isEmpty()))) {
					errorLayout.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
					unlockHandler.sendEmptyMessageDelayed(1000, 10);
				} else {
					errorLayout.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.VISIBLE);
					if (!needToLoad) {
						mPullToRefreshView.setEnableFooterView(false);
					} else {
						mPullToRefreshView.setEnableFooterView(true);
					}
					// The adapter is created once and then reused; later loads hand it the same
					// vos list and notify it.
					if (homeVOAdapter == null) {
						
						homeVOAdapter = new HomeVOAdapter(ShenghuoyuleListActivity.this,
								homeListView, vos, options,null);
						homeListView.setAdapter(homeVOAdapter);
					} else {
						homeVOAdapter.vos = vos;
					}
					homeVOAdapter.notifyDataSetChanged();
					mPullToRefreshView.onHeaderRefreshComplete();
					mPullToRefreshView.onFooterRefreshComplete();
					unlockHandler.sendEmptyMessageDelayed(1000, 10);
				}
			}
		};
	};


	/**
	 * 每三个商家前插入一个专题
	 */
	private void sequence() {
		// With no merchants there is nothing to interleave, so the lock is released and vos keeps
		// its old contents.
		if (myHomeTabVO == null || myHomeTabVO.merchantVOList == null
				|| myHomeTabVO.merchantVOList.isEmpty()) {
			unlockHandler.sendEmptyMessageDelayed(1000, 10);
			return;
		}

		if(vos!=null){
			vos.clear();
		}
		
		int length = myHomeTabVO.merchantVOList.size();
		int zhuantiLength = 0;
		if (myHomeTabVO.zhuantiVOlist != null
				&& !myHomeTabVO.zhuantiVOlist.isEmpty()) {
			zhuantiLength = myHomeTabVO.zhuantiVOlist.size();
		}
		// A topic goes in front of merchants 0, 3, 6 and so on while topics remain. For example, 7
		// merchants and 2 topics give T0 M0 M1 M2 T1 M3 M4 M5 M6. The type strings tag each entry
		// for the adapter.
		for (int i = 0; i < length; i++) {
			if (i % 3 == 0 && i / 3 < zhuantiLength) {
				ZhuantiVO vo = myHomeTabVO.zhuantiVOlist.get(i / 3);
				vo.type = "zhuanti";
				vos.add(vo);
			}
			
			myHomeTabVO.merchantVOList.get(i).type = "merchant";
			vos.add(myHomeTabVO.merchantVOList.get(i));
		}
	}

	@Override
	public void onClick(View v) {
		// isClick guards against repeated taps; the retry path releases the lock later through the
		// handlers that getHomeTabVO posts to.
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
			// Retrying resets to the first page and reloads without a new location fix, so the
			// last stored location, or zeros, is used.
			case R.id.no_result_for_list:// 加载错误
				loadingLayout.setVisibility(View.VISIBLE);
				dataLayout.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
				page = 1;
				this.needToLoad = true;
				this.myHomeTabVO = null;
				getHomeTabVO();
				break;
			default:
				unlockHandler.sendEmptyMessageDelayed(1000, 10);
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Location is requested only while nothing is loaded, so returning to a filled list keeps
		// it as it is.
		if (myHomeTabVO == null) {
			dingwei();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Updates are stopped while the activity is not in the foreground.
		stopLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocation();
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Posted so that the load runs after the pull callback has returned. The page advances
		// before the request, unless one is already in flight.
		mPullToRefreshView.post(new Runnable() {
			@Override
			public void run() {
				if (!isRefreshing) {
					page++;
				}
				getHomeTabVO();
			}
		});
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Paging and data are reset so that the response is handled as a first page.
		mPullToRefreshView.post(new Runnable() {
			@Override
			public void run() {
				page = 1;
				needToLoad = true;
				myHomeTabVO = null;
				getHomeTabVO();
			}
		});
	}
	
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// The fix is stored only when its error code is 0; the list loads either way, using the
		// previous location or zeros.
		if (location != null
				&& location.getAMapException().getErrorCode() == 0) {
			this.location = location;
			QHClientApplication.getInstance().location = location;
		}
		page = 1;
		needToLoad = true;
		this.myHomeTabVO = null;
		getHomeTabVO();
		// Stopping right after the first callback turns the periodic request into a one-shot fix.
		stopLocation();
	}

}
