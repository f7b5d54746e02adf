/*
 * Merchant picker for a calling screen. It first asks for one location fix. Whether the fix
 * succeeds or fails, it then loads page 1 through getMerchants: merchants within 3 km when
 * located, otherwise the whole city. Pull-down reloads from page 1 and pull-up fetches the next
 * page. A tapped row, or a merchant chosen on the search screen, is returned to the caller.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.FujinMerchantAdapter;
import com.welritra.quhao.task.MerchantNextPageTask;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.view.pulltorefresh.PullToRefreshBase;
import com.welritra.quhao.view.pulltorefresh.PullToRefreshListView;
import com.welritra.quhao.vo.Merchant;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择商户：列出附近的商户（有定位时3公里内，由近到远，每页20家），点一行返回merchantId、merchantAddress。
 * 右上角搜索打开FujinMerchantSearchListActivity，在那里选中的商户同样返回给调用者。
 */
public class FujinMerchantListActivity extends QuhaoBaseActivity implements AMapLocationListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	private static final int TO_SEARCH = 1;

	private PullToRefreshListView mPullToRefreshView;

	private LinearLayout noResultLayout;

	private Button btnSearch;

	private FujinMerchantAdapter merchantAdapter;

	private List<Merchant> merchants = new ArrayList<Merchant>();

	/**
	 * 1-based page number sent in the URL; reset to 1 by every reload.
	 */
	private int page = 1;

	/**
	 * Set when the last page came back full. It decides whether pull-up stays enabled, through the
	 * mode set in the handler.
	 */
	private boolean needToLoad = true;

	/**
	 * Keeps pull gestures from starting a second request while one is running.
	 */
	private boolean isRefreshing = false;

	/**
	 * Stays null when location fails, and then the city-wide query is used.
	 */
	private AMapLocation location;

	private LocationManagerProxy mAMapLocationManager;

	private Handler merchantsUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 200) {
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				// Re-assigned every time because reloads replace merchants with a new list object.
				merchantAdapter.merchants = merchants;
				merchantAdapter.notifyDataSetChanged();
				// The no-result panel shows whenever the list is empty, including after a failed
				// load or with no network.
				noResultLayout.setVisibility(merchants.isEmpty() ? View.VISIBLE : View.GONE);
				mPullToRefreshView.onRefreshComplete();
				mPullToRefreshView.setMode(needToLoad ? PullToRefreshBase.Mode.BOTH
						: PullToRefreshBase.Mode.PULL_FROM_START);
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fujin_merchant_list_layout);
		super.onCreate(savedInstanceState);

		btnBack.setOnClickListener(goBack(this));
		btnSearch = (Button) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
		noResultLayout = (LinearLayout) findViewById(R.id.no_result_layout);

		mPullToRefreshView = (PullToRefreshListView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshView.setOnRefreshListener(this);
		ListView merchantsListView = mPullToRefreshView.getRefreshableView();
		merchantAdapter = new FujinMerchantAdapter(this, merchantsListView, merchants);
		merchantsListView.setAdapter(merchantAdapter);

		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);
		dingwei();
	}

	/**
	 * 定位一次，结果（成功或失败）到onLocationChanged后加载第一页
	 */
	private void dingwei() {
		if (ActivityUtil.isNetWorkAvailable(this)) {
			// Releases any earlier request before starting a new one, so only one listener is
			// registered.
			stopLocation();
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.setGpsEnable(false);
			mAMapLocationManager.requestLocationData("lbs", -1, 100, this);
		} else {
			// With no network nothing is requested; the empty list is shown with pull-up disabled.
			needToLoad = false;
			merchantsUpdateHandler.sendEmptyMessage(200);
		}
	}

	private void stopLocation() {
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		// Nulling the field lets repeated calls, such as from onLocationChanged and then
		// onDestroy, do nothing the second time.
		mAMapLocationManager = null;
	}

	private void getMerchants() {
		// A refresh that arrives mid-request is dropped, but the tap lock is still released.
		if (isRefreshing) {
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			return;
		}
		isRefreshing = true;
		// 有定位时取3公里内由近到远，没有定位时取全城
		String url = "newNextPage?page=" + page + "&cityCode="
				+ QHClientApplication.getInstance().defaultCity.cityCode + "&sortBy=latest&meishiKey=&meishiValue=";
		if (location != null) {
			// The URL parameters are built with longitude as userX and latitude as userY.
			url += "&fujinKey=distance&fujinValue=3&userX=" + location.getLongitude() + "&userY="
					+ location.getLatitude();
		} else {
			url += "&fujinKey=&fujinValue=&userX=0.000000&userY=0.000000";
		}
		final MerchantNextPageTask task = new MerchantNextPageTask(0, this, url);
		task.execute(new Runnable() {
			@Override
			public void run() {
				isRefreshing = false;
				String buf = task.jsonPack.getObj();
				List<Merchant> mers = new ArrayList<Merchant>();
				// Null, empty or "[]" replies count as zero merchants instead of going to the
				// parser.
				if (!StringUtils.isNull(buf) && !"[]".equals(buf)) {
					mers = ParseJson.getMerchants(buf);
				}
				// 不足一页说明没有下一页了
				needToLoad = mers.size() >= 20;
				// Appends, so pull-up pages accumulate; reloads start from the new empty list set
				// by their callers.
				merchants.addAll(mers);
				merchantsUpdateHandler.sendEmptyMessage(200);
			}
		}, new Runnable() {
			@Override
			public void run() {
				isRefreshing = false;
				// After an error, pull-up is turned off until the next pull-down reload.
				needToLoad = false;
				merchantsUpdateHandler.sendEmptyMessage(200);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (isClick) {
			return;
		}
		isClick = true;
		switch (v.getId()) {
		case R.id.btn_search:
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			Intent intent = new Intent(this, FujinMerchantSearchListActivity.class);
			startActivityForResult(intent, TO_SEARCH);
			break;
		default:
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			break;
		}
	}

	/**
	 * 在搜索界面选中的商户原样返回给调用者
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TO_SEARCH && resultCode == RESULT_OK && data != null) {
			// The search screen's Intent, with its extras, becomes this screen's result.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = 1;
		needToLoad = true;
		// A new list rather than clear, so the handler hands the adapter the fresh reference.
		merchants = new ArrayList<Merchant>();
		getMerchants();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		page = page + 1;
		getMerchants();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Only a fix with error code 0 is kept, and it is also stored on the application for other
		// screens. A failed fix still triggers a load, without location.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			location = amapLocation;
			QHClientApplication.getInstance().location = amapLocation;
		}
		// The location updates are stopped before the first page loads.
		stopLocation();
		page = 1;
		needToLoad = true;
		merchants = new ArrayList<Merchant>();
		getMerchants();
	}

	@Override
	public void onLocationChanged(Location loc) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the location listener if the screen closes before a fix arrives.
		stopLocation();
	}

}
