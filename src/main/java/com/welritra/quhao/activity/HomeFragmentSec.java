/*
 * Shows the home screen list: it gets a network-based location, requests a paged home listing from
 * the server, and shows it in a pull-to-refresh list. The flow runs from onResume or a city change
 * through dingwei, then onLocationChanged(AMapLocation), then getHomeTabVO, then parseHomeTabVO
 * and sequence, and ends in myHomeTabVOHandler, which renders the result. A failure or lack of
 * network ends in the error view instead. The fields page, needToLoad, isRefreshing, myHomeTabVO
 * and vos hold the paging state across these calls. The isClick flag and unlockHandler debounce
 * taps, and checkVersion asks the server for a newer version once, on first view creation.
 */
package com.welritra.quhao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tendcloud.tenddata.TCAgent;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.HomeVOAdapter;
import com.welritra.quhao.qrquhao.QRQuhaoActivity;
import com.welritra.quhao.service.UpdateVersionService;
import com.welritra.quhao.util.ACache;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.util.tool.QuhaoConstant;
import com.welritra.quhao.util.tool.SharedprefUtil;
import com.welritra.quhao.view.refresh.PullToRefreshView;
import com.welritra.quhao.vo.AppVersionVO;
import com.welritra.quhao.vo.HomeTabVO;
import com.welritra.quhao.vo.HomeVO;
import com.welritra.quhao.vo.ZhuantiVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class HomeFragmentSec extends Fragment implements AMapLocationListener, View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Used as the Volley request tag, so onStop can cancel every request this fragment queued in
	 * one call.
	 */
	private static final String TAG = HomeFragmentSec.class.getName();
	private Button btnQR;
	private Button searchTextView;
	private TextView cityBtn;
	private LinearLayout errorLayout;

	private View contentView;
	/**
	 * True while headerView is attached to homeListView, so the header is never added twice or
	 * removed when absent.
	 */
	private boolean headviewDis = false;

	/**
	 * One-based page number sent to the server; only page 1 resets the merged data and is written
	 * to the cache.
	 */
	private int page = 1;

	/**
	 * Whether another page is expected; parseHomeTabVO sets it from the page size, and the
	 * renderer uses it to enable or disable the footer.
	 */
	private boolean needToLoad = true;

	/**
	 * True while a home-list request is in flight; getHomeTabVO returns early while it is set, so
	 * a second pull does not queue a duplicate request.
	 */
	private boolean isRefreshing = false;

	private RequestQueue mVolleyQueue;

	private View headerView;

	private LinearLayout homeQuhaoLayout;
	private LinearLayout homeShenghuoYuleLayout;
	private LinearLayout homeQicheLayout;

	private ListView homeListView;

	/**
	 * The flattened rows handed to the adapter; sequence rebuilds it from myHomeTabVO.
	 */
	private List<HomeVO> vos = new ArrayList<HomeVO>();

	private HomeVOAdapter homeVOAdapter;

	private LinearLayout loadingLayout;

	private LinearLayout dataLayout;

	private PullToRefreshView mPullToRefreshView;

	/**
	 * Last successful location fix; its longitude and latitude become userX and userY in the list
	 * URL.
	 */
	private AMapLocation location;

	private ACache mCache;

	/**
	 * Accumulated result across pages; null means the next parse starts fresh instead of appending
	 * merchants.
	 */
	private HomeTabVO myHomeTabVO;

	private LocationManagerProxy mAMapLocationManager = null;
	/**
	 * On a city change, updates the label, shows the loading bar and locates again, which reloads
	 * page 1 for the new city.
	 */
	private BroadcastReceiver cityChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.intent.action.quhao.city_changed".equals(action)) {
				cityBtn.setText(QHClientApplication.getInstance().defaultCity.cityName);
				loadingLayout.setVisibility(View.VISIBLE);
				dataLayout.setVisibility(View.GONE);
				dingwei();
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Location updates are stopped on pause; onResume restarts them only when no data has been
		// loaded yet.
		stopLocation();
		TCAgent.onPageEnd(getActivity(), "主页");
	}

	/**
	 * Can be called repeatedly; nulling the manager makes dingwei create a fresh one.
	 */
	private void stopLocation() {
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	@Override
	public void onStop() {
		super.onStop();

		if (mVolleyQueue != null) {
			// Volley delivers no callback for cancelled requests, so isRefreshing is reset here;
			// otherwise getHomeTabVO would keep returning early after the fragment comes back.
			mVolleyQueue.cancelAll(TAG);
			isRefreshing = false;
		}
	}

	@Override
	public void onDestroyView() {
		// Matches the registration that both branches of onCreateView perform.
		getActivity().unregisterReceiver(cityChangeReceiver);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		stopLocation();
		if (mVolleyQueue != null) {
			mVolleyQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is kept across view destruction. On re-creation it is detached from
		// its old parent and reused, and all setup is skipped. Only the receiver is registered
		// again, because onDestroyView unregistered it.
		if (contentView != null) {
			ViewGroup vg = (ViewGroup) contentView.getParent();
			if (vg != null) {
				vg.removeView(contentView);
			}
			getActivity()
					.registerReceiver(cityChangeReceiver, new IntentFilter("android.intent.action.quhao.city_changed"));
			return contentView;
		}
		// The request queue and cache are created only once per fragment instance, on the first
		// view creation.
		mVolleyQueue = Volley.newRequestQueue(getActivity());
		mCache = ACache.get(getActivity());
		contentView = inflater.inflate(R.layout.home_fragment_sec_layout, container, false);

		searchTextView = (Button) contentView.findViewById(R.id.edit_search);
		searchTextView.setOnClickListener(HomeFragmentSec.this);

		btnQR = (Button) contentView.findViewById(R.id.btn_qr);
		btnQR.setOnClickListener(HomeFragmentSec.this);

		cityBtn = (TextView) contentView.findViewById(R.id.city);
		cityBtn.setOnClickListener(HomeFragmentSec.this);
		cityBtn.setText(QHClientApplication.getInstance().defaultCity.cityName);

		homeListView = (ListView) contentView.findViewById(R.id.home_list_view);

		// 刷新
		mPullToRefreshView = (PullToRefreshView) contentView.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setEnableFooterView(true);

		errorLayout = (LinearLayout) contentView.findViewById(R.id.no_result_for_list);
		errorLayout.setOnClickListener(this);

		// The image options are built once and later passed to HomeVOAdapter.
		if (options == null)
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_logo)
					.showImageForEmptyUri(R.drawable.no_logo).showImageOnFail(R.drawable.no_logo).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).build();
		// 检测软件更新
		checkVersion();

		// Only this fresh-view path runs checkVersion, so the update check happens once per
		// fragment instance.
		getActivity()
				.registerReceiver(cityChangeReceiver, new IntentFilter("android.intent.action.quhao.city_changed"));

		loadingLayout = (LinearLayout) contentView.findViewById(R.id.loadingbar);
		dataLayout = (LinearLayout) contentView.findViewById(R.id.serverdata);
		// The loading bar stays up until myHomeTabVOHandler or queryErrorHandler swaps it for the
		// data layout.
		loadingLayout.setVisibility(View.VISIBLE);
		dataLayout.setVisibility(View.GONE);

		return contentView;
	}

	/**
	 * Requests network ("lbs") location updates every 60 s or 100 m with GPS off. The first
	 * callback stops them again, so in practice this gets a single fix. Without a network, the
	 * error view is shown through message 200.
	 */
	private void dingwei() {
		try {// 获取定位
			if (ActivityUtil.isNetWorkAvailable(getActivity())) {
				// Any earlier manager is released first, so only one listener is ever registered.
				stopLocation();
				mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
				mAMapLocationManager.setGpsEnable(false);
				mAMapLocationManager.requestLocationData("lbs", 60 * 1000, 100, this);
			} else {
				queryErrorHandler.sendEmptyMessage(200);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares the installed version code with avo.android from the server and offers the update
	 * service in a dialog. A decline silences the prompt for a week. Every outcome releases the
	 * click lock.
	 */
	private void checkVersion() {
		try {
			final int currentVersion = ActivityUtil.getVersionCode(getActivity());
			String url = QuhaoConstant.HTTP_URL + "app/appCode";

			StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							if (StringUtils.isNull(response)) {
								unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
							} else {
								AppVersionVO avo = ParseJson.convertToAppVersionVO(response);
								if (avo == null) {
									unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
								} else {
									if (currentVersion >= avo.android) {// 已经是最新版本
										unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
									} else {
										// "check_version" holds the millisecond time of the last
										// decline; the default "0" is always more than a week in
										// the past.
										String checkVersion = SharedprefUtil.get(getActivity(), "check_version", "0");
										try {
											// 7*24*3600*1000 is 604,800,000 ms, which fits in an
											// int. For example, a decline 3 days ago gives a
											// difference of 259,200,000, which is below the limit,
											// so the method returns without a dialog.
											if (StringUtils.isNotNull(checkVersion)
													&& (System.currentTimeMillis() - Long.valueOf(checkVersion)) < (7 * 24 * 3600 * 1000)) {// 一个星期内校验过则不再检测
												return;
											}
										} catch (Exception e) {
											// An unparseable stored value is overwritten with the
											// current time, which also suppresses the prompt for
											// the next week.
											SharedprefUtil
													.put(getActivity(), "check_version", "" + System.currentTimeMillis());
											return;
										}
										// This always holds here, because the branch above already
										// excluded currentVersion >= avo.android.
										if (currentVersion < avo.android) {// 有更新
											unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
											Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle("软件更新")
													.setMessage("软件有更新，建议更新到最新版本")
													.setPositiveButton("更新", new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
															// 开启更新服务UpdateService
															Intent updateIntent = new Intent(getActivity(),
																	UpdateVersionService.class);
															// The service receives the app's display name under
															// "app_name".
															updateIntent.putExtra(
																	"app_name",
																	getResources().getString(
																			R.string.app_name));
															getActivity().startService(updateIntent);
														}
													}).setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int whichButton) {
															// Only a decline records the time; choosing update
															// stores nothing, so the prompt can return on the
															// next check.
															SharedprefUtil.put(getActivity(), "check_version",
																	"" + System.currentTimeMillis());
														}
													}).create();
											dialog.show();
										}

										unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
									}
								}
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (error instanceof NetworkError) {
							} else if (error instanceof ClientError) {
							} else if (error instanceof ServerError) {
							} else if (error instanceof AuthFailureError) {
							} else if (error instanceof ParseError) {
							} else if (error instanceof NoConnectionError) {
							} else if (error instanceof TimeoutError) {
							}
							// Every error type ends the same way: the click lock is released and
							// nothing is retried.
							unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
						}
					}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					// Adds the app's user-agent to whatever headers Volley already supplies.
					Map<String, String> headers = super.getHeaders();

					if (headers == null || headers.isEmpty()) {
						headers = new HashMap<String, String>();
					}
					headers.put("user-agent", "QuhaoAndroid");

					return headers;
				}
			};

			// 30 s timeout, one retry, backoff multiplier 1.0.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));

			// Volley's response cache is off; page 1 of the home list is cached separately in
			// ACache.
			stringRequest.setShouldCache(false);
			stringRequest.setTag(TAG);
			mVolleyQueue.add(stringRequest);

		} catch (Exception e) {
			// If building or queuing the request throws, the current time is stored, suppressing
			// the check for a week.
			SharedprefUtil.put(getActivity(), "check_version", "" + System.currentTimeMillis());
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Locating, and therefore loading, runs only while nothing is loaded, so returning to a
		// screen that already has data keeps its list and scroll.
		if (myHomeTabVO == null) {// 获取定位
			dingwei();
		}

		TCAgent.onPageStart(getActivity(), "主页");

	}

	private static final int UNLOCK_CLICK = 1000;
	/**
	 * Debounce lock: onClick sets it, and an UNLOCK_CLICK message clears it, usually 1 s later for
	 * navigation taps.
	 */
	private boolean isClick;

	@Override
	public void onClick(View v) {
		// Taps that arrive while the lock is held are ignored entirely.
		if (isClick)
			return;
		isClick = true;
		Intent intent = null;
		switch (v.getId()) {
		case R.id.city:
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			intent = new Intent();
			intent.setClass(getActivity(), CitySelectActivity.class);
			startActivity(intent);
			break;
		case R.id.edit_search:
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			Intent searchIntent = new Intent(getActivity(), SearchMainActivity.class);
			startActivity(searchIntent);
			break;
		case R.id.btn_qr:
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			Intent intentQR = new Intent(getActivity(), QRQuhaoActivity.class);
			startActivity(intentQR);
			break;
		// Tapping the error view reloads page 1 directly without locating again; the render or
		// error handler releases the lock afterwards.
		case R.id.no_result_for_list:
			loadingLayout.setVisibility(View.VISIBLE);
			dataLayout.setVisibility(View.GONE);
			mPullToRefreshView.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);

			page = 1;
			needToLoad = true;
			// 商家的列表数据
			myHomeTabVO = null;

			getHomeTabVO();
			break;
		case R.id.home_quhao_layout:
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			intent = new Intent();
			intent.setClass(getActivity(), MerchantListActivity.class);
			startActivity(intent);
			break;
		case R.id.home_shenghuoyule_layout:
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			intent = new Intent();
			intent.setClass(getActivity(), ShenghuoyuleListActivity.class);
			startActivity(intent);
			break;
		case R.id.home_qiche_layout:// 其他
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			Intent intentOther = new Intent();
			intentOther.setClass(getActivity(), QicheListActivity.class);
			startActivity(intentOther);
			break;
		default:
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			break;
		}
	}

	/**
	 * Only UNLOCK_CLICK clears isClick; the delayed sends elsewhere set how long taps stay
	 * blocked.
	 */
	protected Handler unlockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UNLOCK_CLICK:
				isClick = false;
				break;
			default:
				break;
			}

		}

	};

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

	/**
	 * The list is reloaded from page 1 whether or not the fix succeeded. Error code 0 counts as
	 * success; in that case the fix is stored here and in the application instance. On failure the
	 * previous location is kept and sent with the request.
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (aLocation != null) {
			if (aLocation.getAMapException().getErrorCode() == 0) {
				this.location = aLocation;
				QHClientApplication.getInstance().location = aLocation;

				page = 1;
				needToLoad = true;
				// 商家的列表数据
				myHomeTabVO = null;

				getHomeTabVO();

				// Stopping after the first callback makes the 60 s interval irrelevant; each
				// dingwei call yields one reload.
				stopLocation();

			} else {
				stopLocation();
				page = 1;
				needToLoad = true;
				// 商家的列表数据
				myHomeTabVO = null;
				getHomeTabVO();
			}
		} else {
			stopLocation();
			page = 1;
			needToLoad = true;
			// 商家的列表数据
			myHomeTabVO = null;
			getHomeTabVO();
		}

	}

	/**
	 * 获取首页
	 */
	private void getHomeTabVO() {
		// With no network, page 1 is served from the cache if possible. Otherwise a GET is queued
		// whose response is cached (page 1 only) and parsed. An error or an exception falls back
		// to the cached page 1 when page is 1, or ends in the render handler.
		try {
			if (!ActivityUtil.isNetWorkAvailable(getActivity())) {// 无法连上网络则给出提示
				Toast.makeText(getActivity(), R.string.network_error_info, Toast.LENGTH_SHORT).show();

				long locationTime = System.currentTimeMillis();
				String response = mCache.getAsString("hometablist");

				// Offline, only page 1 can come from the cache; any other page, or an empty cache,
				// shows the error view through message 200.
				if (page == 1 && StringUtils.isNotNull(response)) {
					parseHomeTabVO(response);
				} else {
					queryErrorHandler.sendEmptyMessage(200);
				}

			} else {
				if (isRefreshing) {
					// The lock is released right away because this call produces no later render
					// message.
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					return;
				}
				isRefreshing = true;

				// For example, page 2 with a known fix gives
				// "...index?page=2&cityCode=<code>&userX=<longitude>&userY=<latitude>".
				String url = QuhaoConstant.HTTP_URL + "HomeTabController/index?page=" + page + "&cityCode="
						+ QHClientApplication.getInstance().getDefaultCity().cityCode;

				if (location != null) {
					url += ("&userX=" + location.getLongitude() + "&userY=" + location.getLatitude());
				} else {
					// Without any fix, zero coordinates are sent.
					url += "&userX=0.000000&userY=0.000000";
				}

				StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								isRefreshing = false;

								// The stored "hometablist" entry is always the latest raw page 1
								// response.
								if (page == 1) {// 仅一页缓存
									long locationTime = System.currentTimeMillis();
									mCache.remove("hometablist");
									mCache.put("hometablist", response);
								}
								parseHomeTabVO(response);
							}

						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								if (error instanceof NetworkError) {
								} else if (error instanceof ClientError) {
								} else if (error instanceof ServerError) {
								} else if (error instanceof AuthFailureError) {
								} else if (error instanceof ParseError) {
								} else if (error instanceof NoConnectionError) {
								} else if (error instanceof TimeoutError) {
								}

								isRefreshing = false;
								// Clearing this makes a cached page 1 replace the data instead of
								// appending. For a page above 1 it also means the render handler
								// finds no data and shows the error view.
								myHomeTabVO = null;

								String response = mCache.getAsString("hometablist");
								if (page == 1 && StringUtils.isNotNull(response)) {
									parseHomeTabVO(response);
								} else {
									// No more pages are expected, so the footer is disabled when
									// rendering.
									needToLoad = false;
									myHomeTabVOHandler.sendEmptyMessage(UNLOCK_CLICK);
								}
							}
						}) {

					@Override
					public Map<String, String> getHeaders() throws AuthFailureError {
						Map<String, String> headers = super.getHeaders();

						if (headers == null || headers.isEmpty()) {
							headers = new HashMap<String, String>();
						}
						headers.put("user-agent", "QuhaoAndroid");

						return headers;
					}
				};

				stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));

				stringRequest.setShouldCache(false);
				stringRequest.setTag(TAG);
				mVolleyQueue.add(stringRequest);
			}
		} catch (Exception e) {
			// Mirrors the error listener: it falls back to the cached page 1, or else renders what
			// remains.
			isRefreshing = false;
			e.printStackTrace();
			{
				myHomeTabVO = null;
				String response = mCache.getAsString("hometablist");
				if (page == 1 && StringUtils.isNotNull(response)) {
					parseHomeTabVO(response);
				} else {
					myHomeTabVOHandler.sendEmptyMessage(UNLOCK_CLICK);
				}
			}
		}
	}

	/**
	 * The first page replaces myHomeTabVO, and later pages append their merchants. A page with at
	 * least 20 merchants keeps paging on: 20 sets needToLoad true, while 13 sets it false and
	 * disables the footer. A null parse result ends paging.
	 */
	private void parseHomeTabVO(String response) {
		HomeTabVO vo = ParseJson.getHomeTabVO(response);

		if (myHomeTabVO == null) {
			myHomeTabVO = vo;
			if (vo != null && vo.merchantVOList != null && vo.merchantVOList.size() >= 20) {
				needToLoad = true;
			} else {
				needToLoad = false;
			}
		} else {
			if (vo == null) {
				needToLoad = false;
			} else {
				// A non-null later page is expected to carry a merchantVOList, since it is read
				// without a null check.
				if (vo.merchantVOList.size() < 20) {
					needToLoad = false;
				} else {
					needToLoad = true;
				}
				myHomeTabVO.merchantVOList.addAll(vo.merchantVOList);
			}

		}

		// The rows are rebuilt before the render message, so the adapter sees the merged data.
		sequence();

		myHomeTabVOHandler.sendEmptyMessage(UNLOCK_CLICK);
	}

	/**
	 * 数据重新排序
	 */
	private void sequence() {
		// 转化成统一对象
		if (myHomeTabVO != null) {
			// vos is the same list instance the adapter holds, so it is cleared and refilled in
			// place. When there are no merchants only the zhuanti are listed.
			if (vos != null) {
				vos.clear();
			}
			// 商家总数
			int length = myHomeTabVO.merchantVOList != null ? myHomeTabVO.merchantVOList.size() : 0;

			// zLength stays 0 when zhuantiVOlist is null or empty, so the merchant loop then adds
			// no zhuanti rows.
			int zLength = 0;
			if (myHomeTabVO.zhuantiVOlist != null && !myHomeTabVO.zhuantiVOlist.isEmpty()) {
				zLength = myHomeTabVO.zhuantiVOlist.size();
			}

			for (int i = 0; i < length; i++) {

				// One zhuanti row goes before every third merchant. For example, 7 merchants and 2
				// zhuanti give Z0 M0 M1 M2 Z1 M3 M4 M5 M6. With 7 merchants, at most 3 zhuanti (i
				// = 0, 3, 6) are used, and any extras are left out.
				if (i % 3 == 0 && i / 3 < zLength) {
					ZhuantiVO vo = myHomeTabVO.zhuantiVOlist.get(i / 3);
					vo.type = "zhuanti";
					vos.add(vo);
				}

				myHomeTabVO.merchantVOList.get(i).type = "merchant";
				vos.add(myHomeTabVO.merchantVOList.get(i));
			}

			// With no merchants, every zhuanti is listed in its original order.
			if (length == 0) {
				for (int j = 0; j < zLength; j++) {
					ZhuantiVO vo = myHomeTabVO.zhuantiVOlist.get(j);
					vo.type = "zhuanti";
					vos.add(vo);
				}
			}
		}
	}

	protected Handler footerViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int visibility = msg.what;
		}
	};

	/**
	 * Renders after each load. It hides the loading bar and shows the list when there is at least
	 * one merchant or zhuanti; otherwise it shows the error view. In both cases the click lock is
	 * released after 1 s.
	 */
	private Handler myHomeTabVOHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UNLOCK_CLICK:
				super.handleMessage(msg);
				loadingLayout.setVisibility(View.GONE);
				dataLayout.setVisibility(View.VISIBLE);
				if (myHomeTabVO != null
						&& (((myHomeTabVO.merchantVOList != null) && (!myHomeTabVO.merchantVOList.isEmpty())) || (((myHomeTabVO.zhuantiVOlist != null) && (!myHomeTabVO.zhuantiVOlist
								.isEmpty()))))) {
					errorLayout.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.VISIBLE);

					// showTopMenu from each response toggles the header. headerView is inflated
					// once and reattached as needed.
					if (myHomeTabVO.showTopMenu) {
						if (!headviewDis) {
							if (headerView == null) {
								headerView = LayoutInflater.from(getActivity()).inflate(
										R.layout.home_headerview_layout, null);
								homeQuhaoLayout = (LinearLayout) headerView.findViewById(R.id.home_quhao_layout);
								homeQuhaoLayout.setOnClickListener(HomeFragmentSec.this);

								homeShenghuoYuleLayout = (LinearLayout) headerView
										.findViewById(R.id.home_shenghuoyule_layout);
								homeShenghuoYuleLayout.setOnClickListener(HomeFragmentSec.this);

								homeQicheLayout = (LinearLayout) headerView.findViewById(R.id.home_qiche_layout);
								homeQicheLayout.setOnClickListener(HomeFragmentSec.this);
							}

							homeListView.addHeaderView(headerView);
							headviewDis = true;
						}
					} else {
						if (headviewDis && headerView != null) {
							homeListView.removeHeaderView(headerView);
							headviewDis = false;
						}
					}

					// The footer (load more) is enabled only while needToLoad says another page
					// may exist.
					if (!needToLoad) {
						mPullToRefreshView.setEnableFooterView(false);

					} else {
						mPullToRefreshView.setEnableFooterView(true);
					}

					// The adapter is created once around vos; later renders reassign the same list
					// and notify it.
					if (homeVOAdapter == null) {
						homeVOAdapter = new HomeVOAdapter(getActivity(), homeListView, vos, options, null);
						homeListView.setAdapter(homeVOAdapter);
					} else {
						homeVOAdapter.vos = vos;
					}

					homeVOAdapter.notifyDataSetChanged();

					// Both refresh indicators are ended, whichever pull started the load.
					mPullToRefreshView.onHeaderRefreshComplete();
					mPullToRefreshView.onFooterRefreshComplete();
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				} else {
					errorLayout.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				}
				break;
			default:
				break;
			}
		}

	};

	private DisplayImageOptions options;

	/**
	 * Message 200 means no network and nothing usable cached: it stops paging, ends both refresh
	 * indicators and shows the error view.
	 */
	private Handler queryErrorHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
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

				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				break;
			}

		}

	};

	/**
	 * Fades an image in over 500 ms only the first time its URI loads; the static synchronized
	 * list remembers URIs across all instances.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Posting defers the load until after the refresh view's current callback returns.
		mPullToRefreshView.post(new Runnable() {
			@Override
			public void run() {
				// The page is advanced before the request, so the URL asks for the next page.
				page++;
				// 商家的列表数据
				getHomeTabVO();
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.post(new Runnable() {
			@Override
			public void run() {
				// A header pull clears the merged data and starts again at page 1, reusing the
				// last fix instead of locating again.
				page = 1;
				needToLoad = true;
				// 商家的列表数据
				myHomeTabVO = null;
				getHomeTabVO();
			}
		});

	}
}
