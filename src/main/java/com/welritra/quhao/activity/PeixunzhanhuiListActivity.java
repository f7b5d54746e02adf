/*
 * Shows a paged list of merchants with topic items mixed in, fetched from the server by the user's
 * city and network location. On resume with no data loaded, dingwei starts a network-only location
 * request. The AMapLocation callback resets paging, calls getHomeTabVO once and stops location
 * updates. getHomeTabVO builds the request URL and runs a task whose callbacks merge pages into
 * myHomeTabVO, rebuild vos through sequence and post to myHomeTabVOHandler, which updates the
 * views. Pull-down reloads page 1, pull-up asks for the next page, isRefreshing keeps requests
 * from overlapping, and tapping the error layout restarts from page 1.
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

public class PeixunzhanhuiListActivity extends QuhaoBaseActivity implements AMapLocationListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private PullToRefreshView mPullToRefreshView;
	/**
	 * One-based page index: header refresh, error retry and the location callback reset it to 1,
	 * and footer refresh increments it.
	 */
	private int page = 1;
	/**
	 * True when the last page returned at least 20 merchants; myHomeTabVOHandler uses it to enable
	 * or disable the load-more footer.
	 */
	private boolean needToLoad = true;
	/**
	 * Data accumulated across pages; null means nothing is loaded, which makes onResume start
	 * location and loading again.
	 */
	private HomeTabVO myHomeTabVO;
	private ListView homeListView;
	private DisplayImageOptions options;
	private LinearLayout loadingLayout;
	private LinearLayout dataLayout;
	private LinearLayout errorLayout;
	private HomeVOAdapter homeVOAdapter;
    private LocationManagerProxy mAMapLocationManager;
    /**
     * Set before a request starts and cleared in both task callbacks and in the exception path.
     */
    private boolean isRefreshing = false;
    private AMapLocation location;
    /**
     * Flattened rows handed to the adapter; sequence clears and refills this same list instance.
     */
    private List<HomeVO> vos = new ArrayList<HomeVO>();

	/**
	 * Unregisters this listener and destroys the manager, then nulls the field so dingwei can
	 * create a fresh one.
	 */
	private void stopLocation() {
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.peixunzhanhui_list_layout);
		super.onCreate(savedInstanceState);

		homeListView = (ListView) findViewById(R.id.home_list_view);
		btnBack.setOnClickListener(goBack(this));
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setEnableFooterView(true);

		errorLayout = (LinearLayout) findViewById(R.id.no_result_for_list);
		// Taps on the error layout go to onClick, which reloads from page 1.
		errorLayout.setOnClickListener(this);
		
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.no_logo)
					.showImageForEmptyUri(R.drawable.no_logo)
					.showImageOnFail(R.drawable.no_logo).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).build();
		}
		loadingLayout = (LinearLayout) findViewById(R.id.loadingbar);
		dataLayout = (LinearLayout) findViewById(R.id.serverdata);
		
		// The loading bar stays up until myHomeTabVOHandler or queryErrorHandler swaps it for the
		// data area.
		loadingLayout.setVisibility(View.VISIBLE);
		dataLayout.setVisibility(View.GONE);
	}
	
		private void dingwei() {
		try {
			if (ActivityUtil.isNetWorkAvailable(this)) {
				// Stopping first keeps a repeated call from leaving an earlier manager registered.
				stopLocation();

				mAMapLocationManager = LocationManagerProxy
						.getInstance(this);
				//关闭gps定位
				mAMapLocationManager.setGpsEnable(false);
				//60秒是定位时间间隔
				//100是定位偏移距离，当偏移距离大于100时更新位置
				
				mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 60*1000, 100,  this);
			} else {
				// Code 200 makes queryErrorHandler show the error layout.
				queryErrorHandler.sendEmptyMessage(200);
			}
		} catch (Exception e) {
			queryErrorHandler.sendEmptyMessage(200);
			e.printStackTrace();
		}
	}
		private void getHomeTabVO() {
			
			//当前不联网
			if (!ActivityUtil.isNetWorkAvailable(this)) {
				Toast.makeText(this, R.string.network_error_info,
						Toast.LENGTH_SHORT).show();
				queryErrorHandler.sendEmptyMessage(200);
				return;
			}
			
			// A request already in flight means this call is dropped, not queued; only the click
			// lock is released.
			if(this.isRefreshing){
				//避免重复去刷新
				unlockHandler.sendEmptyMessage(1000);
				return;
			}
					this.isRefreshing = true;
				
					// For example, page 2 with no location gives
					// "...?page=2&cityCode=<city>&userX=0.000000&userY=0.000000".
					String url = "HomeTabController/indexforPeixunzhanhui?";
					url += "page=" + page;
					url += "&";
					String cityCode = QHClientApplication
							.getInstance().getDefaultCity().cityCode;
					url += "cityCode=" + cityCode;
		
					if(location!= null){
		
						url += "&";
						// Longitude is sent as userX and latitude as userY.
						url += "userX=" + location.getLongitude();
						url += "&";
						url += "userY=" + location.getLatitude();
			
					}else{
	
						url += "&";
						url += "userX=0.000000";
						url += "&";
						url += "userY=0.000000";
					}
					try{
						final GetMyPaiduiYudingsTask task = new GetMyPaiduiYudingsTask(0,
								this, url);
						task.execute(new Runnable() {
						
							@Override
							public void run() {
								isRefreshing = false;
							 	//解析数据
							 	JsonPack jsonPack = task.jsonPack;
							 	HomeTabVO tempVO = ParseJson.getHomeTabVO(jsonPack.getObj());
							 	// On the first page the whole result is kept, topics included; on
							 	// later pages only merchants are appended. For example, 20
							 	// merchants on page 1 sets needToLoad true, and 7 more on page 2
							 	// makes 27 with needToLoad false.
							 	if(myHomeTabVO == null){
							 		myHomeTabVO = tempVO;
							 		if(tempVO != null && tempVO.merchantVOList != null && tempVO.merchantVOList.size() >= 20){
							 			needToLoad = true;
							 		} else {
							 			needToLoad = false;
							 		}
							 	} else {
							 		if(tempVO == null){
							 			needToLoad = false;
							 		} else {
								 		if(tempVO.merchantVOList.size() < 20){
								 			needToLoad = false;
								 		} else {
								 			needToLoad = true;
								 		}
							 			myHomeTabVO.merchantVOList.addAll(tempVO.merchantVOList);
							 		}
							 	}
							 	// Rebuilds vos from the whole accumulated list, not only the new
							 	// page.
							 	sequence();
							 	myHomeTabVOHandler.sendEmptyMessage(1000);
							}
						}, new Runnable() {
						
							@Override
							public void run() {
							 	isRefreshing = false;
							 	// Clearing the data on a first-page failure makes myHomeTabVOHandler
							 	// show the error layout instead of stale rows.
							 	if (page == 1) {
							 		myHomeTabVO = null;
							 	}
							 	needToLoad = false;
							 	myHomeTabVOHandler.sendEmptyMessage(1000);
							}
						});
					}catch(Exception e){
					 	// A failure while building or starting the task clears the data, so the
					 	// handler shows the error layout.
					 	isRefreshing = false;
						e.printStackTrace();
						myHomeTabVO = null;
						myHomeTabVOHandler.sendEmptyMessage(1000);
					}
					
		}

		// 把专题插到商家列表中，每三个商家前放一个专题
		private void sequence(){
			if (myHomeTabVO != null
					&& myHomeTabVO.merchantVOList != null
					&& !myHomeTabVO.merchantVOList.isEmpty()) {
	
				if(vos != null){
					vos.clear();
				}
		 
				int merchantVOList_size = myHomeTabVO.merchantVOList.size();
				int zhuantiVOlist_size = 0;
				if (myHomeTabVO.zhuantiVOlist != null
						&& !myHomeTabVO.zhuantiVOlist.isEmpty()) {
					zhuantiVOlist_size = myHomeTabVO.zhuantiVOlist.size();
				}
		 
				// For example, 7 merchants and 2 topics give topic0, m0, m1, m2, topic1, m3, m4,
				// m5, m6; a third topic would not be used because no merchant has i equal to 9.
				for (int i = 0; i < merchantVOList_size; i++) {
					if (i % 3 == 0 && i / 3 < zhuantiVOlist_size) {
						ZhuantiVO zhuantiVO = myHomeTabVO.zhuantiVOlist.get(i / 3);
						// 给广告加上标志
						zhuantiVO.type = "zhuanti";
						vos.add(zhuantiVO);
					}
					myHomeTabVO.merchantVOList.get(i).type = "merchant";
					vos.add(myHomeTabVO.merchantVOList.get(i));
				}
		 
			} else {
				// With no merchants, vos keeps its previous content and only the click lock is
				// released.
				unlockHandler.sendEmptyMessageDelayed(1000, 10);
				return;
			}
			
		}
		@Override
		public void onClick(View view) {
			// isClick debounces taps; the paths through getHomeTabVO end in a message 1000 to
			// unlockHandler.
			if(!isClick){
				isClick = true;
				switch (view.getId()) {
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
					unlockHandler.sendEmptyMessageDelayed(1000, 10);
				}
			}
		}
		@Override
		public boolean onTouch(View view, MotionEvent motionevent) {
			return false;
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// Loading runs only when nothing is loaded, so coming back to the screen keeps the
			// current list and page.
			if(myHomeTabVO == null){
				this.dingwei();
			}
		}
		@Override
		public void onPause() {
			super.onPause();
			// Location is stopped on pause; onResume restarts it only when no data is loaded.
			stopLocation();
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			stopLocation();
		}
		
		protected Handler footerViewHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {

				}

			};
		};

		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			mPullToRefreshView.post(new Runnable() {
				@Override
				public void run() {
					// The page number advances before the request, unless a request is already in
					// flight. The request runs posted on the view.
					if (!isRefreshing) {
						page = page + 1;
					}
					getHomeTabVO();

				}
			});
		}

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {

			mPullToRefreshView.post(new Runnable() {
				@Override
				public void run() {
					// Nulling myHomeTabVO makes the next result replace the list instead of being
					// appended.
					page = 1;
					needToLoad = true;
					myHomeTabVO = null;
					getHomeTabVO();

				}
			});

		}
		
		private Handler queryErrorHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					super.handleMessage(msg);
					// Disabling the footer and hiding the list means only the error layout, with
					// its retry tap, stays usable.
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
				}
			}
		};
		
		private Handler myHomeTabVOHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1000:
					super.handleMessage(msg);
					loadingLayout.setVisibility(View.GONE);
					dataLayout.setVisibility(View.VISIBLE);
					// The error layout shows when there is no data or when both the merchant and
					// the topic lists are empty.
					if (myHomeTabVO == null
							|| ((myHomeTabVO.merchantVOList == null || myHomeTabVO.merchantVOList
									.isEmpty()) && (myHomeTabVO.zhuantiVOlist == null || myHomeTabVO.zhuantiVOlist
									.isEmpty()))) {
						errorLayout.setVisibility(View.VISIBLE);
						mPullToRefreshView.setVisibility(View.GONE);
						unlockHandler.sendEmptyMessageDelayed(1000, 10);
						return;
					}
					errorLayout.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.VISIBLE);
					// The footer stays enabled only while the last page came back full.
					if(!needToLoad){
						mPullToRefreshView.setEnableFooterView(false);
					} else {
						mPullToRefreshView.setEnableFooterView(true);
					}
					if (homeVOAdapter == null) {
						homeVOAdapter = new HomeVOAdapter(
								PeixunzhanhuiListActivity.this, homeListView, vos,
								options, null);
						homeListView.setAdapter(homeVOAdapter);
					} else {
						// The adapter is reused; vos is the same list instance each time, so
						// notifyDataSetChanged picks up the refilled rows.
						homeVOAdapter.vos = vos;
					}
					homeVOAdapter.notifyDataSetChanged();

					// Both completions are called because either a header or a footer pull may
					// have started this load.
					mPullToRefreshView.onHeaderRefreshComplete();
					mPullToRefreshView.onFooterRefreshComplete();
					unlockHandler.sendEmptyMessageDelayed(1000, 10);
					break;
				}
			}
		};
		/**
		 * The framework Location callback is unused; results arrive through the AMapLocation
		 * overload.
		 */
		@Override
		public void onLocationChanged(Location newLocation) {
			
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
			// The location is stored only when the error code is 0; otherwise the request still
			// runs with the previous location or with zero coordinates.
			if (location != null && location.getAMapException().getErrorCode() == 0) {
				this.location = location;
				QHClientApplication.getInstance().location = location;
			}
			//page, needToLoad, myHomeTabVO置初值
			page = 1;
			needToLoad = true;
			myHomeTabVO = null;
			this.getHomeTabVO();
			// Stopping after the request makes each dingwei call yield at most one location fix
			// and one load.
			this.stopLocation();
		
		}
}
