/*
 * Runs the home tab: a city label, a search button and a pull-to-refresh list whose MergeAdapter
 * mixes an optional header menu, topic image rows, merchant rows and a "more" footer. The first
 * AMap location fix triggers the first page load. Later, a pull down, a far move or a city-change
 * broadcast resets the paging state and reloads, while a pull up asks for the next page. Network
 * results come back through myHomeTabVOHandler, which builds or extends the adapter. An isClick
 * flag, cleared one second later by unlockHandler, blocks repeated taps, and a version check on
 * view creation may offer an update at most once a week.
 */
package com.welritra.quhao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.MerchantAdapter;
import com.welritra.quhao.service.UpdateVersionService;
import com.welritra.quhao.task.GetMyPaiduiYudingsTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.task.MoreVersionCheckTask;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.DistanceUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.util.tool.SharedprefUtil;
import com.welritra.quhao.view.merge.MergeAdapter;
import com.welritra.quhao.view.refresh.PullToRefreshView;
import com.welritra.quhao.vo.AppVersionVO;
import com.welritra.quhao.vo.HomeTabVO;
import com.welritra.quhao.vo.Merchant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class HomeFragmentSecBak20150106 extends Fragment implements AMapLocationListener, View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private TextView cityBtn;
	private LocationManagerProxy mAMapLocationManager;
	private PullToRefreshView mPullToRefreshView;
	private Button searchTextView;
	private View contentView;

	private DisplayImageOptions options;
	/**
	 * One listener instance is shared by every image this fragment loads, so the fade-in
	 * bookkeeping is common to the topic images and the merchant rows.
	 */
	private AnimateFirstDisplayListener listener = new AnimateFirstDisplayListener();

	private ListView homeListView;
	private View footerView;
	/**
	 * Last accepted fix. It is null until the first successful fix and is never cleared by the
	 * resets, so the coordinates keep going into later requests.
	 */
	private AMapLocation location;

	private LinearLayout homeQuhaoLayout;
	private LinearLayout homeYuleLayout;
	private LinearLayout homeOtherLayout;
	private LinearLayout homeMoreLayout;
	/**
	 * One-based page number sent to the server. The handler assumes 20 merchants per page when it
	 * works out which merchants are new.
	 */
	private int page = 1;
	/**
	 * Stays true while the last page came back full. Once false, the pull-up footer is turned off
	 * and the "more" footer row is shown instead.
	 */
	private boolean needToLoad = true;
	/**
	 * Runs the same reset as resetHomeData, then reloads page 1 for the newly chosen city. The
	 * city label is read from the application's defaultCity.
	 */
	private BroadcastReceiver cityChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.intent.action.quhao.city_changed".equals(action)) {
				HomeFragmentSecBak20150106.this.cityBtn.setText(QHClientApplication
						.getInstance().defaultCity
						.cityName);
				HomeFragmentSecBak20150106.this.page = 1;
				HomeFragmentSecBak20150106.this.needToLoad = true;
				HomeFragmentSecBak20150106.this.myHomeTabVO = null;
				HomeFragmentSecBak20150106.this.mergeAdapter = null;
				HomeFragmentSecBak20150106.this.lastMAdapter = null;
				HomeFragmentSecBak20150106.this.footerView = null;
				HomeFragmentSecBak20150106.this.headerView = null;
				HomeFragmentSecBak20150106.this.getHomeTabVO();
			}
		}
	};

	/**
	 * Built once per reset by myHomeTabVOHandler. Null means the next result must rebuild the
	 * whole list rather than append to it.
	 */
	private MergeAdapter mergeAdapter;
	private View headerView;
	/**
	 * Holds the accumulated result for all loaded pages. Later pages append their merchants to its
	 * merchantVOList.
	 */
	private HomeTabVO myHomeTabVO;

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
		// Location updates stop whenever the fragment leaves the foreground. onResume starts a
		// fresh request, so each return to the screen gets a new fix.
		stopLocation();
	}

	/**
	 * Unsubscribes this listener before destroying the proxy and nulls the field. That makes
	 * repeated calls harmless, from onPause, onDestroy, onResume and after each fix.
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
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration made on every onCreateView, so the receiver is never left
		// registered while no view exists.
		getActivity().unregisterReceiver(this.cityChangeReceiver);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		stopLocation();
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only a toast is shown when offline; the view is still built and returned.
		if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
			Toast.makeText(getActivity(), R.string.network_error_info,
					Toast.LENGTH_SHORT).show();
		}
		// The cached view survives onDestroyView and is handed back as is. It must first be
		// detached from its old parent, because a view can have only one parent. The receiver is
		// registered again because onDestroyView removed it.
		if (contentView != null) {
			ViewGroup vg = (ViewGroup) contentView.getParent();
			if (vg != null) {
				vg.removeView(this.contentView);
			}
			getActivity().registerReceiver(this.cityChangeReceiver,
					new IntentFilter("android.intent.action.quhao.city_changed"));
			return contentView;
		}

		contentView = inflater.inflate(R.layout.home_fragment_sec_layout,
				container, false);
		searchTextView = (Button) contentView.findViewById(R.id.edit_search);
		searchTextView.setOnClickListener(this);
		cityBtn = (TextView) contentView.findViewById(R.id.city);
		cityBtn.setOnClickListener(this);
		cityBtn.setText(QHClientApplication
				.getInstance().defaultCity
				.cityName);
		homeListView = (ListView) contentView.findViewById(R.id.home_list_view);
		mPullToRefreshView = (PullToRefreshView) contentView
				.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setEnableFooterView(true);

		// The image options use the same placeholder for loading, empty URIs and failures, and
		// cache in both memory and on disk.
		if (this.options == null) {
			this.options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.no_logo)
					.showImageForEmptyUri(R.drawable.no_logo)
					.showImageOnFail(R.drawable.no_logo).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true).build();
		}

		checkVersion();
		getActivity().registerReceiver(this.cityChangeReceiver,
				new IntentFilter("android.intent.action.quhao.city_changed"));
		return contentView;
	}

	/**
	 * Asks the server for the latest Android version code and compares it with the installed one.
	 * When an update exists, a dialog is shown unless it was dismissed less than a week ago; the
	 * last dismissal time is stored under "check_version".
	 */
	private void checkVersion() {
		try {
			final int currentVersion = ActivityUtil
					.getVersionCode(getActivity());
			String url = "app/appCode";
			final MoreVersionCheckTask task = new MoreVersionCheckTask(0,
					getActivity(), url);
			task.execute(new Runnable() {
				@Override
				public void run() {
					String result = task.result;
					AppVersionVO avo = ParseJson.convertToAppVersionVO(result);

					// No parsable answer or an up-to-date install only unlocks clicks; no dialog
					// appears.
					if (avo == null) {
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,
								1000L);
						return;
					}
					if (currentVersion >= avo.android) {
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,
								1000L);
						return;
					}
					// With the default "0" the elapsed time is the whole current epoch value, so
					// the seven-day window (604800000 ms = 7 × 24 × 3600 × 1000) never suppresses
					// the first prompt.
					String checkVersion = SharedprefUtil.get(
							getActivity(), "check_version", "0");
					try {
						if (StringUtils.isNotNull(checkVersion)
								&& System.currentTimeMillis()
										- Long.valueOf(checkVersion) < 604800000L) {
							return;
						}
					} catch (Exception e1) {
						// A stored value that cannot be parsed is overwritten with the current
						// time, which postpones the prompt for another week.
						SharedprefUtil.put(getActivity(),
								"check_version", "" + System.currentTimeMillis());
						return;
					}
					if (currentVersion < avo.android) {
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,
								1000L);
						AlertDialog dialog = new AlertDialog.Builder(getActivity())
								.setTitle("软件更新").setMessage("软件有更新，建议更新到最新版本")
								.setPositiveButton("更新", new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();

										// Hands the app name to UpdateVersionService, which is
										// started to perform the update.
										Intent updateIntent = new Intent(
												getActivity(),
												UpdateVersionService.class);
										updateIntent
												.putExtra(
														"app_name",
														getResources()
																.getString(
																		R.string.app_name));
										getActivity()
												.startService(updateIntent);
									}
								})
								.setNegativeButton("暂不更新",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

												// Declining records the current time, so the dialog
												// stays hidden for the next seven days.
												SharedprefUtil.put(
														getActivity(),
														"check_version",
														"" + System.currentTimeMillis());

											}
										}).create();
						dialog.show();
					}
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000L);
				}
			}, new Runnable() {
				@Override
				public void run() {
					// Runs when the version request fails, and only releases the click lock.
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000L);
				}
			});
		} catch (Exception e) {
			// If setting up the check throws, the timestamp is stored anyway, which also delays
			// the next prompt by a week.
			SharedprefUtil.put(getActivity(), "check_version", ""
					+ System.currentTimeMillis());
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (ActivityUtil.isNetWorkAvailable(getActivity())) {
				// Any earlier proxy is torn down before a new one is created, so at most one
				// listener registration exists. The request uses network positioning with GPS off,
				// with a 60 000 ms interval and a 100 f minimum distance.
				stopLocation();
				mAMapLocationManager = LocationManagerProxy
						.getInstance(getActivity());
				mAMapLocationManager.setGpsEnable(false);
				mAMapLocationManager.requestLocationData(
						"lbs", 60 * 1000, 100f,
						this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used both as the unlock message code and as the message code that myHomeTabVOHandler expects
	 * for a finished load.
	 */
	private static final int UNLOCK_CLICK = 1000;
	/**
	 * Set on the first tap and cleared by unlockHandler one second later. Further taps in that
	 * window are ignored.
	 */
	private boolean isClick;

	@Override
	public void onClick(View v) {
		if (isClick) {
			return;
		}
		isClick = true;
		Intent intent;
		switch (v.getId()) {
		case R.id.city:
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000L);
			intent = new Intent();
			intent.setClass(getActivity(), CitySelectActivity.class);
			startActivity(intent);
			break;
		case R.id.home_more_layout:
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000L);
			intent = new Intent();
			intent.setClass(getActivity(), MerchantListActivity.class);
			startActivity(intent);
			break;
		case R.id.edit_search:
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000L);
			intent = new Intent(getActivity(), SearchMainActivity.class);
			startActivity(intent);
			break;
		case R.id.home_quhao_layout:
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000L);
			intent = new Intent();
			intent.setClass(getActivity(), MerchantListActivity.class);
			startActivity(intent);
			break;
		// The entertainment and car header tiles land here; they only release the lock and open
		// nothing.
		default:
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000L);
			break;
		}
	}

	protected Handler unlockHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == UNLOCK_CLICK) {
				isClick = false;
			}
		};
	};

	@Override
	public void onLocationChanged(Location location) {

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
	public void onLocationChanged(AMapLocation location) {
		if (location != null
				&& location.getAMapException().getErrorCode() == 0) {
			// The first successful fix stores the location and loads page 1.
			if (this.location == null) {
				this.location = location;
				getHomeTabVO();
			} else
				// 地址改变了更新地址
				if (DistanceUtil.computeDistance(this.location.getLatitude(),
						this.location.getLongitude(), location.getLatitude(),
						location.getLongitude()) > 10000D) {
					// When a later fix is more than 10000 away by DistanceUtil's measure, the list
					// is reset and loaded again for the new position.
					this.location = location;
					resetHomeData();
					getHomeTabVO();
				}
			// A single fix is enough, so updates stop after any successful callback.
			stopLocation();
		} else {
			// On a failed or null fix the list still loads, using whatever location was kept
			// earlier, or zero coordinates if there is none.
			stopLocation();
			resetHomeData();
			getHomeTabVO();
		}
	}

	/**
	 * Returns paging and all adapter state to the state before the first load, so the next result
	 * rebuilds the list from scratch.
	 */
	private void resetHomeData() {
		page = 1;
		needToLoad = true;
		myHomeTabVO = null;
		mergeAdapter = null;
		lastMAdapter = null;
		headerView = null;
		footerView = null;
	}

	protected Handler footerViewHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 200 && footerView != null) {
			}
		};
	};
	private MerchantAdapter lastMAdapter;

	/**
	 * Used when the device is offline. It completes both refresh animations, stops further paging
	 * and releases the click lock.
	 */
	private Handler queryErrorHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 200) {
				super.handleMessage(msg);
				needToLoad = false;
				HomeFragmentSecBak20150106.this.mPullToRefreshView
						.onHeaderRefreshComplete();
				HomeFragmentSecBak20150106.this.mPullToRefreshView
						.onFooterRefreshComplete();
				HomeFragmentSecBak20150106.this.mPullToRefreshView
						.setEnableFooterView(false);
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000L);
			}
		}
	};

	/**
	 * Runs on the handler's thread after each load attempt. A null result only ends the refresh
	 * animations; otherwise it either builds the full list or appends the newest page.
	 */
	private Handler myHomeTabVOHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == UNLOCK_CLICK) {
				super.handleMessage(msg);
				if (myHomeTabVO == null) {
					HomeFragmentSecBak20150106.this.mPullToRefreshView
							.onHeaderRefreshComplete();
					HomeFragmentSecBak20150106.this.mPullToRefreshView
							.onFooterRefreshComplete();
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000L);
				} else {
					if (mergeAdapter == null) {
						// 第一次加载
						mergeAdapter = new MergeAdapter();
						// The header menu row goes first, only when the server sets showTopMenu,
						// and is inflated once per reset.
						if (myHomeTabVO.showTopMenu) {
							if (headerView == null) {
								headerView = LayoutInflater.from(
										HomeFragmentSecBak20150106.this
												.getActivity()).inflate(
										R.layout.home_headerview_layout, null);
								homeQuhaoLayout = (LinearLayout) headerView
										.findViewById(R.id.home_quhao_layout);
								homeQuhaoLayout
										.setOnClickListener(HomeFragmentSecBak20150106.this);
								homeYuleLayout = (LinearLayout) headerView
										.findViewById(R.id.home_shenghuoyule_layout);
								homeYuleLayout
										.setOnClickListener(HomeFragmentSecBak20150106.this);
								homeOtherLayout = (LinearLayout) headerView
										.findViewById(R.id.home_qiche_layout);
								homeOtherLayout
										.setOnClickListener(HomeFragmentSecBak20150106.this);
								mergeAdapter.addView(headerView);
							}
						} else {
							if (headerView != null) {
								mergeAdapter
										.setActive(headerView, false);
							}
						}

						int mLength = myHomeTabVO.merchantVOList
								.size();
						int zLength = myHomeTabVO.zhuantiVOlist
								.size();
						int length = mLength + zLength;
						// Interleaves content so each topic row is followed by a row of up to two
						// merchants; index i walks both lists together. Example with 5 merchants
						// and 1 topic: i=0 adds topic 0, i=1..2 add merchants 0–1 as one adapter,
						// and i=3 finds no topic left and puts merchants 2–4 into lastMAdapter.
						for (int i = 0; i < length; i++) {
							List<Merchant> ms;
							// Multiples of 3 are topic slots, with topic number i/3. At any other
							// i, the merchant index is i - i/3 - 1.
							if (i % 3 == 0) {
								if (i / 3 < zLength) {
									View view = LayoutInflater.from(
											HomeFragmentSecBak20150106.this
													.getActivity()).inflate(
											R.layout.home_zhuanti_list_item,
											null);
									ImageView img = (ImageView) view
											.findViewById(R.id.zhuanti_img);

									if (view.getParent() != null) {
										ViewGroup vg = (ViewGroup) view
												.getParent();
										vg.removeView(view);
									}
									ImageLoader
											.getInstance()
											.displayImage(
													myHomeTabVO.zhuantiVOlist
															.get(i / 3).image,
													img,
													options, listener);
									mergeAdapter.addView(view);
									// When the last topic is also the last slot, an empty
									// lastMAdapter is added so that later pages still have an
									// adapter to append to.
									if (i / 3 == zLength - 1
											&& i == length - 1) {
										ms = new ArrayList<Merchant>();
										lastMAdapter = new MerchantAdapter(
												HomeFragmentSecBak20150106.this
														.getActivity(),
												homeListView, ms,
												options, listener);
										mergeAdapter.addAdapter(lastMAdapter);
									}
								} else if (i - (i / 3) < mLength) {
									// 剩余商户全部放入最后一个适配器
									if (i - (i / 3) - 1 < mLength) {
										// Once topics run out, all remaining merchants from index
										// i - i/3 go into one adapter, and the loop stops.
										ms = new ArrayList<Merchant>();
										for (int j = i - (i / 3); j < mLength; j++) {
											ms.add(myHomeTabVO.merchantVOList
													.get(j));
										}
										if (lastMAdapter == null) {
											lastMAdapter = new MerchantAdapter(
													HomeFragmentSecBak20150106.this
															.getActivity(),
													homeListView, ms,
													options,
													listener);
											mergeAdapter
													.addAdapter(lastMAdapter);
										} else {
											lastMAdapter.merchants = ms;
										}
										break;
									}
								}
							} else {
								// Merchant slots come in pairs. The extra i++ consumes the second
								// slot, and a pair past the list end is skipped when empty.
								ms = new ArrayList<Merchant>();
								if (i - (i / 3) - 1 < mLength) {
									ms.add(myHomeTabVO.merchantVOList
											.get(i - (i / 3) - 1));
								}
								i++;
								if (i - (i / 3) - 1 < mLength) {
									ms.add(myHomeTabVO.merchantVOList
											.get(i - (i / 3) - 1));
								}
								if (!ms.isEmpty()) {
									MerchantAdapter mAdapter = new MerchantAdapter(
											HomeFragmentSecBak20150106.this
													.getActivity(),
											homeListView, ms,
											options, listener);
									mergeAdapter.addAdapter(mAdapter);
								}
							}
						}

						// The "more" footer is appended last and is shown only when no further
						// pages remain.
						if (footerView == null) {
							footerView = LayoutInflater.from(
									HomeFragmentSecBak20150106.this
											.getActivity()).inflate(
									R.layout.home_footerview_layout, null);
							homeMoreLayout = (LinearLayout) footerView
									.findViewById(R.id.home_more_layout);
							homeMoreLayout
									.setOnClickListener(HomeFragmentSecBak20150106.this);
							mergeAdapter.addView(footerView);
						}
						homeListView.setAdapter(mergeAdapter);
					} else {
						// Appends only the merchants of the newest page. For page 3 with 55
						// accumulated merchants, indices 40..54 go into lastMAdapter.
						if (HomeFragmentSecBak20150106.this.page > 1) {
							List<Merchant> ms = new ArrayList<Merchant>();
							int mLength = myHomeTabVO.merchantVOList
									.size();
							if (mLength > (HomeFragmentSecBak20150106.this.page - 1) * 20) {
								for (int i = (HomeFragmentSecBak20150106.this.page - 1) * 20; i < mLength; i++) {
									ms.add(myHomeTabVO.merchantVOList
											.get(i));
								}
							}
							if (!ms.isEmpty()) {
								lastMAdapter.merchants.addAll(ms);
							}
						}
					}
					mergeAdapter.notifyDataSetChanged();
					HomeFragmentSecBak20150106.this.mPullToRefreshView
							.onHeaderRefreshComplete();
					HomeFragmentSecBak20150106.this.mPullToRefreshView
							.onFooterRefreshComplete();
					// Switches between pull-up paging and the static "more" footer, according to
					// whether the last page was full.
					if (!needToLoad) {
						HomeFragmentSecBak20150106.this.mPullToRefreshView
								.setEnableFooterView(false);
						if (footerView != null) {
							mergeAdapter.setActive(footerView, true);
						}
					} else {
						HomeFragmentSecBak20150106.this.mPullToRefreshView
								.setEnableFooterView(true);
						if (footerView != null) {
							mergeAdapter.setActive(footerView, false);
						}
					}
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000L);
				}
			}
		}
	};

	/**
	 * Requests the current page for the default city and merges the answer into myHomeTabVO. Every
	 * path, whether success, failure or exception, ends with a message to myHomeTabVOHandler, and
	 * an offline device goes to queryErrorHandler instead.
	 */
	private void getHomeTabVO() {
		footerViewHandler.sendEmptyMessage(200);
		if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
			Toast.makeText(getActivity(), R.string.network_error_info,
					Toast.LENGTH_SHORT).show();
			queryErrorHandler.sendEmptyMessage(200);
			return;
		}
		// The server receives longitude as userX and latitude as userY.
		String url = "HomeTabController/index?page="
				+ HomeFragmentSecBak20150106.this.page + "&cityCode="
				+ QHClientApplication
						.getInstance().getDefaultCity().cityCode;
		if (this.location != null) {
			url += ("&userX=" + this.location.getLongitude() + "&userY=" + this.location
					.getLatitude());
		} else {
			url += ("&userX=0.000000&userY=0.000000");
		}
		try {
			final GetMyPaiduiYudingsTask task = new GetMyPaiduiYudingsTask(0,
					getActivity(), url);
			task.execute(new Runnable() {
				@Override
				public void run() {
					JsonPack jsonPack = task.jsonPack;
					HomeTabVO vo = ParseJson.getHomeTabVO(jsonPack.getObj());
					// The first page is stored as it is and needToLoad is left unchanged. For
					// later pages, a null answer or fewer than 20 merchants ends paging.
					if (myHomeTabVO == null) {
						myHomeTabVO = vo;
					} else {
						if (vo == null) {
							needToLoad = false;
						} else {
							if (vo.merchantVOList.size() < 20) {
								needToLoad = false;
							}
							myHomeTabVO.merchantVOList
									.addAll(vo.merchantVOList);
						}
					}
					myHomeTabVOHandler.sendEmptyMessage(UNLOCK_CLICK);
				}
			}, new Runnable() {
				@Override
				public void run() {
					// A failed first load clears the result so the handler shows nothing. A failed
					// later page keeps the merchants already shown, and paging stops in both
					// cases.
					if (mergeAdapter == null) {
						myHomeTabVO = null;
					}
					needToLoad = false;
					myHomeTabVOHandler.sendEmptyMessage(UNLOCK_CLICK);
				}
			});
		} catch (Exception e) {
			// An exception while starting the request clears the result even when a list is
			// already displayed.
			e.printStackTrace();
			myHomeTabVO = null;
			myHomeTabVOHandler.sendEmptyMessage(UNLOCK_CLICK);
		}

	}

	/**
	 * Fades an image in over 500 ms the first time its URI is displayed. The URI list is static
	 * and synchronized, so the state is shared by every instance and survives resets.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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
		// Both refresh callbacks post their work to the view's queue. A pull up advances the page
		// before loading, so the handler's append branch takes the newest 20-item slice.
		mPullToRefreshView.post(new Runnable() {
			@Override
			public void run() {
				HomeFragmentSecBak20150106.this.page = HomeFragmentSecBak20150106.this.page + 1;
				getHomeTabVO();
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.post(new Runnable() {
			@Override
			public void run() {
				// Same reset as resetHomeData, followed by a reload of page 1.
				HomeFragmentSecBak20150106.this.page = 1;
				needToLoad = true;
				myHomeTabVO = null;
				mergeAdapter = null;
				lastMAdapter = null;
				headerView = null;
				footerView = null;
				getHomeTabVO();
			}
		});
	}
}
