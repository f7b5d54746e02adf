/*
 * Shows a paged list of merchants mixed with topic entries, loaded from the server after a single
 * network-based location fix. onResume starts location when no data is held, onLocationChanged
 * keeps the fix and calls getHomeTabVO, which builds the request URL and runs
 * GetMyPaiduiYudingsTask. Its success callback merges the page into myHomeTabVO, sequence flattens
 * that into vos, and myHomeTabVOHandler picks the error panel or the list and refreshes the
 * adapter. Pull-down restarts from page 1 and pull-up asks for the next page, with isRefreshing
 * keeping one request at a time. Failures either clear the data or go through queryErrorHandler,
 * and a click on the error panel starts again from page 1.
 */
package com.welritra.quhao.activity;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.LifashiMerchantAdapter;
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

public class MeiFaListActivity extends QuhaoBaseActivity implements
		AMapLocationListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView mPullToRefreshView;
	private LinearLayout loadingLayout;
	private LinearLayout dataLayout;
	private LinearLayout errorLayout;
	private com.welritra.quhao.vo.HomeTabVO myHomeTabVO;
	private int page = 1; // 页数
	private boolean needToLoad = true; // 是否含有下一页数据
	/**
	 * Set true just before a request starts; both task callbacks and the catch block set it back
	 * to false.
	 */
	private boolean isRefreshing = false;
	private ListView homeListView;
	protected Handler footerViewHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1122:
				break;
			case 1123:
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Last successful fix; its longitude and latitude become userX and userY in the request.
	 */
	private AMapLocation location;
	private LifashiMerchantAdapter homeVOAdapter;
	/**
	 * Flattened list of topics and merchants. The adapter is given this same list instance, so
	 * sequence refills it in place.
	 */
	private List<HomeVO> vos = new ArrayList<HomeVO>();
	private DisplayImageOptions options;
	private LocationManagerProxy mAMapLocationManager;

	/**
	 * Removes this listener and destroys the proxy, then nulls the field so that repeated calls
	 * from onPause, onDestroy and onLocationChanged do nothing.
	 */
	private void stopLocation() {
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;

	}

	/**
	 * Message 200 ends both refresh indicators, turns off the footer and shows the error panel in
	 * place of the list.
	 */
	private Handler queryErrorHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 200:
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
				break;
			default:
				break;
			}
		};
	};

	
	/**
	 * The layout is set before super.onCreate, and btnBack is used only after it. The loading bar
	 * stays visible until the first result reaches myHomeTabVOHandler.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.meifa_list_layout);
		super.onCreate(savedInstanceState);
		homeListView = (ListView) this.findViewById(R.id.home_list_view);

		btnBack.setOnClickListener(goBack(this));

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setEnableFooterView(true);
		errorLayout = (LinearLayout) findViewById(R.id.no_result_for_list);
		errorLayout.setOnClickListener(this);
		// All three image states use the same placeholder drawable, and images are cached in
		// memory and on disk.
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.no_logo)
					.showImageForEmptyUri(R.drawable.no_logo)
					.showImageOnFail(R.drawable.no_logo).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).build();
		}
		loadingLayout = (LinearLayout) findViewById(R.id.loadingbar);
		dataLayout = (LinearLayout) findViewById(R.id.serverdata);
		loadingLayout.setVisibility(View.VISIBLE);
		dataLayout.setVisibility(View.GONE);
		
	}

	/**
	 * Any earlier proxy is stopped before a new one is requested. With no network, or if setup
	 * throws, the error panel is shown and no load starts.
	 */
	private void dingwei() {
		try {
			if (ActivityUtil.isNetWorkAvailable(MeiFaListActivity.this)) {
				stopLocation();
				mAMapLocationManager = LocationManagerProxy
						.getInstance(MeiFaListActivity.this);
				// 仅使用网络定位，每60秒或移动100米更新一次
				mAMapLocationManager.setGpsEnable(false);
				mAMapLocationManager.requestLocationData(
						"lbs", 60 * 1000, 100,
						this);
			} else {
				queryErrorHandler.sendEmptyMessage(200);
			}
		} catch (Exception e) {
			queryErrorHandler.sendEmptyMessage(200);
			e.printStackTrace();
		}
	}

	private void getHomeTabVO() {
		if (!ActivityUtil.isNetWorkAvailable(MeiFaListActivity.this)) {
			Toast.makeText(MeiFaListActivity.this, R.string.network_error_info,
					Toast.LENGTH_SHORT).show();
			queryErrorHandler.sendEmptyMessage(200);
		} else {
			// Only one request runs at a time. A call made while one is running is dropped.
			if (isRefreshing) {
				unlockHandler
						.sendEmptyMessage(1000);
			} else {
				isRefreshing = true;

				// For example, page 2 with a fix at longitude 116.4 and latitude 39.9 gives
				// "...indexforMeifa?page=2&cityCode=...&userX=116.4&userY=39.9".
				String url = "HomeTabController/indexforMeifa?page=" + page
						+ "&cityCode="
						+ QHClientApplication.getInstance().getDefaultCity().cityCode;
				if (location != null) {
					url += "&userX=" + location.getLongitude() + "&userY="
							+ location.getLatitude();
				} else {
					// Without a fix, zero coordinates are sent in place of the user's position.
					url += "&userX=0.000000&userY=0.000000";
				}

				try {
					final GetMyPaiduiYudingsTask task = new GetMyPaiduiYudingsTask(
							0, MeiFaListActivity.this, url);
					task.execute(new Runnable() {

						@Override
						public void run() {
							isRefreshing = false;
							JsonPack jsonPack = task.jsonPack;
							HomeTabVO homeTabVO = ParseJson
									.getHomeTabVO(jsonPack.getObj());
							// A null myHomeTabVO marks a first-page load, so this page becomes the
							// held data. A full page has 20 merchants: 20 leaves the footer on and
							// 13 turns it off.
							if (myHomeTabVO == null) {
								myHomeTabVO = homeTabVO;
								if (homeTabVO == null
										|| homeTabVO.merchantVOList == null
										|| homeTabVO.merchantVOList.size() < 20) {
									needToLoad = false;
								} else {
									needToLoad = true;
								}
							} else {
								// Later pages only append merchants. The topic list kept is always
								// the one from the first page.
								if (homeTabVO == null) {
									needToLoad = false;
								} else {
									if (homeTabVO.merchantVOList.size() < 20) {
										needToLoad = false;
									} else {
										needToLoad = true;
									}
									myHomeTabVO.merchantVOList
											.addAll(homeTabVO.merchantVOList);
								}
							}
							sequence();
							myHomeTabVOHandler.sendEmptyMessage(1000);
						}
					}, new Runnable() {
						@Override
						public void run() {
							// On a first-page failure the data is cleared, so the handler shows
							// the error panel.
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
			}
		}
	}

	/**
	 * Rebuilds vos from the held data, putting topic k before merchant 3k. For example, 7
	 * merchants and 2 topics give T0 M0 M1 M2 T1 M3 M4 M5 M6: at i=6, 6/3=2 is not below 2, so no
	 * third topic is added. With no merchants it returns early and leaves vos unchanged.
	 */
	private void sequence() {
		if (myHomeTabVO == null || myHomeTabVO.merchantVOList == null
				|| myHomeTabVO.merchantVOList.isEmpty()) {
			unlockHandler.sendEmptyMessageDelayed(1000, 10);
			return;
		}
		if (vos != null) {
			vos.clear();
		}
		int length = myHomeTabVO.merchantVOList.size();
		int zLength = 0;
		if (myHomeTabVO.zhuantiVOlist != null
				&& !myHomeTabVO.zhuantiVOlist.isEmpty()) {
			zLength = myHomeTabVO.zhuantiVOlist.size();
		}
		// 每三个商家前插入一个专题
		for (int i = 0; i < length; i++) {
			if (((i % 3 == 0) && (i / 3 < zLength))) {
				ZhuantiVO zhuanti = myHomeTabVO.zhuantiVOlist.get(i / 3);
				// Each entry is tagged with a type string before it is added to the shared list.
				zhuanti.type = "zhuanti";
				vos.add(zhuanti);
			}
			myHomeTabVO.merchantVOList.get(i).type = "merchant";
			vos.add(myHomeTabVO.merchantVOList.get(i));

		}

	}

	/**
	 * Message 1000 shows the error panel when there is no data or both lists are empty. Otherwise
	 * it shows the list, sets the footer from needToLoad, and ends both refresh indicators.
	 */
	private Handler myHomeTabVOHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1000:
				super.handleMessage(msg);
				loadingLayout.setVisibility(View.GONE);
				dataLayout.setVisibility(View.VISIBLE);
				if (myHomeTabVO == null
						|| ((myHomeTabVO.merchantVOList == null || myHomeTabVO.merchantVOList
								.isEmpty()) && (myHomeTabVO.zhuantiVOlist == null || myHomeTabVO.zhuantiVOlist
								.isEmpty()))) {
					errorLayout.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
					unlockHandler.sendEmptyMessageDelayed(
							1000, 10);
				} else {
					errorLayout.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.VISIBLE);
					if (needToLoad) {
						mPullToRefreshView.setEnableFooterView(true);
					} else {
						mPullToRefreshView.setEnableFooterView(false);
					}
					// The adapter is created once. Later results only hand it vos again, which is
					// the same list, and notify it of the change.
					if (homeVOAdapter == null) {
						homeVOAdapter = new LifashiMerchantAdapter(
								MeiFaListActivity.this, homeListView, vos,
								options, null);
						homeListView.setAdapter(homeVOAdapter);
					} else {
						homeVOAdapter.vos = vos;
					}
					homeVOAdapter.notifyDataSetChanged();
					mPullToRefreshView.onHeaderRefreshComplete();
					mPullToRefreshView.onFooterRefreshComplete();

					unlockHandler.sendEmptyMessageDelayed(
							1000, 10);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * isClick blocks a second click until it is cleared. A click on the error panel resets the
	 * paging state, as a pull-down does, and shows the loading bar.
	 */
	@Override
	public void onClick(View v) {
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
			case R.id.no_result_for_list:
				loadingLayout.setVisibility(View.VISIBLE);
				dataLayout.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(View.GONE);
				page = 1;
				needToLoad = true;
				myHomeTabVO = null;
				getHomeTabVO();
				break;
			default:
				unlockHandler.sendEmptyMessageDelayed(
						1000, 10);
				break;
			}
		}
	}

	/**
	 * Location, and with it loading, restarts only when no data is held, so returning to the
	 * screen keeps the pages already loaded.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (myHomeTabVO == null) {
			dingwei();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		stopLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocation();
	}

	/**
	 * The work is posted to the view's queue. page is raised only when no request is running, so a
	 * dropped call does not skip a page.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.post(new Runnable() {
			@Override
			public void run() {
				// page goes up before the request, unless one is already in flight, and is not
				// lowered again if the request fails.
				if (!isRefreshing) {
					page++;
				}
				getHomeTabVO();
			}
		});
	}

	/**
	 * Clearing myHomeTabVO makes the next result count as a first page, so it replaces the list
	 * instead of being appended to it.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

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

	/**
	 * These android.location callbacks are left empty; only the AMapLocation callback below drives
	 * loading.
	 */
	@Override
	public void onLocationChanged(Location loc) {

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

	/**
	 * An error code of 0 means the fix succeeded, and only then is it stored, here and in the
	 * application object. The list loads either way, using any earlier fix or zeros, and updates
	 * then stop, so each location request leads to one load.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null && location.getAMapException().getErrorCode() == 0) {
			this.location = location;
			QHClientApplication.getInstance().location = location;
		}
		page = 1;
		needToLoad = true;
		myHomeTabVO = null;
		getHomeTabVO();
		stopLocation();
	}

}
