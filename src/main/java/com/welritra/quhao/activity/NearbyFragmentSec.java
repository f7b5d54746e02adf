/*
 * Shows a paged list of merchants for the app's default city, filtered by category, sort order and
 * region, and tied to a network location fix. onCreateView builds the views and asks the location
 * proxy for a fix; a fix or a failure leads to getCategoriesFromServerAndDisplay, whose result
 * reaches categorysUpdateHandler, which rebuilds the three dropdown panels through initExpandView
 * and loads page 1 through getMerchants. Results go to merchantsUpdateHandler and failures to
 * queryErrorHandler; both run on the main thread and update the list and the loading views.
 * Picking an item in a panel calls onRefresh, which rewrites the filter fields and restarts paging
 * through the pull-to-refresh header. The fields page, needToLoad, isRefreshing, merchants and the
 * key/value filter pairs are shared by all these paths, and isClick is a tap lock that only
 * unlockHandler clears.
 */
package com.welritra.quhao.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tendcloud.tenddata.TCAgent;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.MerchantAdapter;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.util.tool.QuhaoConstant;
import com.welritra.quhao.view.expandtab.ViewMiddle;
import com.welritra.quhao.view.expandtab.ViewMiddleForQuyu;
import com.welritra.quhao.view.expandtab.ViewRight;
import com.welritra.quhao.view.refresh.PullToRefreshView;
import com.welritra.quhao.vo.Category;
import com.welritra.quhao.vo.Merchant;
import com.welritra.quhao.vo.PlateVO;
import com.welritra.quhao.vo.RegionVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NearbyFragmentSec extends Fragment implements
		AMapLocationListener, View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Volley tag of the category request; onDestroy cancels it.
	 */
	private static final String TAG = NearbyFragmentSec.class.getName();

	/**
	 * A separate tag for merchant requests, so header refresh and a category update can cancel a
	 * pending merchant page without touching a category request.
	 */
	private static final String MERCHANTS_TAG = TAG + "_merchants";

	/**
	 * Message code that unlockHandler accepts; it is sent with no delay, or 0 or 1000 ms delay, to
	 * clear isClick.
	 */
	private final int UNLOCK_CLICK = 1000;
	/**
	 * 当前页码
	 */
	private int page = 1;

	/**
	 * 是否需要继续加载
	 */
	private boolean needToLoad = true;

	/**
	 * 地图存储，key为选项卡标签，value为view
	 */
	private Map<String, View> mViewArray = new HashMap<String, View>();

	/**
	 * Each popup is created the first time its toggle is checked and reused afterwards, with its
	 * content swapped for the latest panel.
	 */
	private PopupWindow popupWindowCategory, popupWindowQueue,
			popupWindowRegion;

	private ViewMiddle viewLeft;

	private ViewRight viewRight;

	/**
	 * Screen size in pixels; it sizes every popup, and 53% of the height caps each panel.
	 */
	private int displayWidth;

	private int displayHeight;

	/** 菜品央视 */
	private List<String> categoryTypes = new ArrayList<String>();

	private List<String> categoryNames = new ArrayList<String>();

	/** 队列 */
	private List<String> sortByValues = new ArrayList<String>();

	private List<String> sortByItems = new ArrayList<String>();

	/** 其它 新店新菜 */
	private List<String> xindianxincai = new ArrayList<String>();

	private List<String> xindianxincaiValues = new ArrayList<String>();

	/** 其它 粉丝推荐 */
	private List<String> fensituijian = new ArrayList<String>();

	private List<String> fensituijianValues = new ArrayList<String>();

	/** 用户选择的排序 */
	private String defaultSortBy = "";

	private ViewMiddleForQuyu viewMiddle;

	/**
	 * 商圈list
	 */
	private ArrayList<RegionVO> regions = new ArrayList<RegionVO>();

	private ViewGroup group;

	/**
	 * City of the last load; onResume compares it with the application's default city to decide
	 * whether to reset and reload.
	 */
	private String cityCode;

	/**
	 * 区域 附近:fujinKey = distance,fujinValue = 3 全城:fujinKey = distance,fujinValue = 0 区域
	 * adcode = 德胜门
	 */
	private String fujinKey = "";

	private String fujinValue = "";

	/**
	 * Key is "catetype", "fensituijian" or "xindianxincai". Value is a category type or one of the
	 * marker strings; getMerchants blanks the value for "-1" and for the markers.
	 */
	private String meishiKey = "";

	private String meishiValue = "";

	private Button btnSearch;

	private Button btnChat;

	private Button reLocateBtn;

	protected ListView merchantsListView;

	private PullToRefreshView mPullToRefreshView;

	private ToggleButton categoryNameView, queueNameView, selectedRegionView;

	private LinearLayout categoryLayout, queueLayout, selectRegionLayout;

	/**
	 * 无商家
	 */
	private LinearLayout noResultLayout;

	private LinearLayout merchantCreateLayout;

	/**
	 * Single in-flight guard shared by category and merchant requests: set before a request is
	 * queued and cleared in its callbacks. Header refresh and a category update clear it by force
	 * after cancelling merchant requests.
	 */
	private boolean isRefreshing = false;

	/** 定位服务 */
	private LocationManagerProxy mAMapLocationManager;

	/**
	 * Kept after the first onCreateView so later calls hand back the same view tree with its
	 * state.
	 */
	private View contentView;
	/**
	 * Last successful fix, or null if none yet. It decides whether the "distance" region is
	 * offered and whether real coordinates are sent.
	 */
	private AMapLocation location;

	private RequestQueue mVolleyQueue;
	/** 缓存的分类 */
	private List<Category> categoryList;

	/** 商家列表 */
	private List<Merchant> merchants;

	/** 商家列表适配器 */
	private MerchantAdapter merchantAdapter;

	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/** 定位结果头部的布局 */
	private View locationResultHeaderView;

	/** 列表底部创建商家的view */
	private View footerView;

	/** 定位结果 */
	private TextView locationResultTitle;

	/**
	 * Handles a failed fix. Only when no earlier fix is stored does it still load categories, so
	 * the list shows without a position; it then shows the manual-location text, enables re-locate
	 * and stops the proxy.
	 */
	private Handler locationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (location == null) {
				getCategoriesFromServerAndDisplay();
				locationResultTitle.setText("定位失败，请手动定位");
				reLocationBtnHandler.obtainMessage(200, "true").sendToTarget();
				stopLocation();
			}
		}
	};

	/**
	 * what 200 puts the string in msg.obj into the header title; the null check covers a message
	 * that arrives before the header exists.
	 */
	protected Handler locateMsgHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 200) {
				String locationDesc = (String) msg.obj;
				if (locationResultTitle != null) {
					locationResultTitle.setText(locationDesc);
				}
			}
		}
	};

	/**
	 * Enables the re-locate button only when msg.obj is "true"; any other string disables it.
	 */
	protected Handler reLocationBtnHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 200) {
				String status = (String) msg.obj;
				if ("true".equals(status)) {
					reLocateBtn.setEnabled(true);
				} else {
					reLocateBtn.setEnabled(false);
				}
			}
		}
	};

	protected Handler unlockHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == UNLOCK_CLICK) {
				isClick = false;
			}
		}
	};

	/**
	 * 下拉选框更新
	 */
	private Handler categorysUpdateHandler = new Handler() {
		// A non-empty category list means success: rebuild the panels, then start a fresh page-1
		// load. An empty list means the request failed, so the no-result view and a toast are
		// shown instead.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 200) {
				super.handleMessage(msg);
				if (categoryList != null && !categoryList.isEmpty()) {
					// 更新内存中的菜品种类
					initExpandView();
					// Paging restarts because the panels and filter defaults may have changed with
					// the new categories.
					page = 1;
					needToLoad = true;
					contentView.findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
					contentView.findViewById(R.id.serverdata)
							.setVisibility(View.GONE);
					merchants = new ArrayList<Merchant>();
					// Cancelling pending merchant requests and clearing isRefreshing first lets
					// getMerchants queue a new page-1 request instead of returning early.
					mVolleyQueue.cancelAll(MERCHANTS_TAG);
					isRefreshing = false;
					getMerchants();
				} else {
					mPullToRefreshView.setVisibility(View.GONE);
					noResultLayout.setVisibility(View.VISIBLE);
					contentView.findViewById(R.id.loadingbar).setVisibility(View.GONE);
					contentView.findViewById(R.id.serverdata)
							.setVisibility(View.VISIBLE);
					Toast.makeText(getActivity(), "亲，网络不好哦。", Toast.LENGTH_SHORT)
							.show();
				}
				// Releases the tap lock a second after categories settle, either way.
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			}
		};
	};

	/**
	 * 后台查询出错
	 */
	private Handler queryErrorHandler = new Handler() {
		// Ends any load in progress: stops paging, ends both refresh animations and swaps the list
		// for the no-result layout, which is clickable to retry.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 200) {
				super.handleMessage(msg);
				// With needToLoad false, no further pull-up page is requested until something
				// resets paging.
				needToLoad = false;
				contentView.findViewById(R.id.loadingbar).setVisibility(View.GONE);
				contentView.findViewById(R.id.serverdata)
						.setVisibility(View.VISIBLE);
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.setEnableFooterView(false);
				mPullToRefreshView.setVisibility(View.GONE);
				noResultLayout.setVisibility(View.VISIBLE);
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			}
		};
	};

	/**
	 * 商家列表更新
	 */
	protected Handler merchantsUpdateHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 200) {
				super.handleMessage(msg);
				// The list's own layout params are read and set back unchanged, which asks the
				// list to lay out again before it is shown.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) merchantsListView
						.getLayoutParams();
				merchantsListView.setLayoutParams(params);
				merchantsListView.invalidate();
				merchantsListView.setVisibility(View.VISIBLE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				// The adapter is built once and shares the merchants list by reference. Later
				// updates only swap that reference. The no-result view is chosen here on every
				// update.
				if (merchantAdapter == null) {
					// Every image state (loading, empty URI, failure) shows no_logo; images are
					// cached in memory and on disk, and RGB_565 uses 2 bytes per pixel instead of
					// 4.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.no_logo)
							.showImageForEmptyUri(R.drawable.no_logo)
							.showImageOnFail(R.drawable.no_logo).cacheInMemory(
									true).cacheOnDisk(true)
							.considerExifParams(true).bitmapConfig(
									Bitmap.Config.RGB_565).build();
					merchantAdapter = new MerchantAdapter(getActivity(),
							merchantsListView, merchants, options,
							animateFirstListener);
					merchantsListView.setAdapter(merchantAdapter);
				} else {
					// After a reset, merchants points to a new list, so the adapter's reference
					// must be replaced or it keeps drawing the old one.
					merchantAdapter.merchants = merchants;
				}
				if (merchants != null && !merchants.isEmpty()) {
					mPullToRefreshView.setVisibility(View.VISIBLE);
					noResultLayout.setVisibility(View.GONE);
				} else {
					mPullToRefreshView.setVisibility(View.GONE);
					noResultLayout.setVisibility(View.VISIBLE);
				}
				merchantAdapter.notifyDataSetChanged();
				contentView.findViewById(R.id.loadingbar).setVisibility(View.GONE);
				contentView.findViewById(R.id.serverdata)
						.setVisibility(View.VISIBLE);
				// Both calls are made because either the header or the footer may have started
				// this load.
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				// On the last page, pull-up is turned off and a create-merchant footer that opens
				// CreateMerchantActivity is appended; otherwise pull-up stays on for the next
				// page.
				if (!needToLoad) {
					mPullToRefreshView.setEnableFooterView(false);
					footerView = LayoutInflater.from(getActivity()).inflate(
							R.layout.footer_view_create_merchant_layout, null);
					merchantCreateLayout = (LinearLayout) footerView
							.findViewById(R.id.merchant_create_layout);
					merchantCreateLayout
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent();
									intent.setClass(getActivity(),
											CreateMerchantActivity.class);
									startActivity(intent);
								}
							});
					merchantsListView.addFooterView(footerView);
				} else {
					mPullToRefreshView.setEnableFooterView(true);
				}
				// Releases the tap lock a second after the list updates.
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			}
		};
	};

	/**
	 * 上拉的view处理
	 */
	protected Handler footerViewHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Only acts if a footer was ever inflated; getMerchants posts this first, so the
			// create-merchant footer shows only after the last page.
			if (msg.what == 200 && footerView != null) {
				merchantsListView.removeFooterView(footerView);
			}
		};
	};

	/**
	 * 停止定位服务
	 */
	private void stopLocation() {
		// Removes this listener and destroys the proxy; the field is nulled either way, so callers
		// can call this before each new getInstance.
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On later calls the kept view is detached from its old parent first, since Android
		// refuses to add a view that already has a parent.
		if (contentView != null) {
			ViewGroup vg = (ViewGroup) contentView.getParent();
			if (vg != null) {
				vg.removeView(contentView);
			}
			return contentView;
		}
		group = container;

		// One request queue per fragment; onDestroy cancels both tags and stops it.
		mVolleyQueue = Volley.newRequestQueue(getActivity());
		cityCode = QHClientApplication.getInstance().defaultCity.cityCode;

		contentView = inflater.inflate(R.layout.nearby_fragment_sec_layout,
				container, false);
		merchantsListView = (ListView) contentView
				.findViewById(R.id.merchantsListView);
		// 滚动的时候不加载图片
		merchantsListView.setOnScrollListener(new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true));

		mPullToRefreshView = (PullToRefreshView) contentView
				.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// Pull-up starts enabled; merchantsUpdateHandler and queryErrorHandler change it as pages
		// arrive.
		mPullToRefreshView.setEnableFooterView(true);

		noResultLayout = (LinearLayout) contentView
				.findViewById(R.id.no_result_layout);
		// Tapping the no-result layout retries through onClick.
		noResultLayout.setOnClickListener(this);

		categoryLayout = (LinearLayout) contentView
				.findViewById(R.id.category_layout);
		queueLayout = (LinearLayout) contentView.findViewById(R.id.queue_layout);
		categoryNameView = (ToggleButton) contentView
				.findViewById(R.id.categoryName);
		queueNameView = (ToggleButton) contentView.findViewById(R.id.queueName);
		queueNameView.setOnCheckedChangeListener(this);
		categoryNameView.setOnCheckedChangeListener(this);
		btnSearch = (Button) contentView.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
		btnChat = (Button) contentView.findViewById(R.id.btn_chat);
		btnChat.setOnClickListener(this);

		displayWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();

		displayHeight = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();

		selectedRegionView = (ToggleButton) contentView
				.findViewById(R.id.region_selected_name);
		selectRegionLayout = (LinearLayout) contentView
				.findViewById(R.id.region_selected_layout);
		selectedRegionView.setOnCheckedChangeListener(this);

		merchantsListView = (ListView) contentView
				.findViewById(R.id.merchantsListView);
		merchantsListView.setNextFocusDownId(R.id.merchantsListView);
		// Hidden until merchantsUpdateHandler shows it with the first result.
		merchantsListView.setVisibility(View.GONE);

		// 定位结果头部
		locationResultHeaderView = LayoutInflater.from(getActivity()).inflate(
				R.layout.location_result_layout, null);
		locationResultTitle = (TextView) locationResultHeaderView
				.findViewById(R.id.location_result_title);
		reLocateBtn = (Button) locationResultHeaderView
				.findViewById(R.id.re_location);
		reLocateBtn.setOnClickListener(this);
		// The header is added here, before any adapter is set, as older ListView versions require.
		merchantsListView.addHeaderView(locationResultHeaderView);

		try {
			if (ActivityUtil.isNetWorkAvailable(getActivity())) {
				// Any earlier proxy is released before a new one is taken, so only one location
				// request is active.
				stopLocation();
				mAMapLocationManager = LocationManagerProxy
						.getInstance(getActivity());
				mAMapLocationManager.setGpsEnable(false); // false为 网路定位，true为GPS定位
				// Results reach onLocationChanged(AMapLocation), which stops updates after the
				// first success or failure.
				mAMapLocationManager.requestLocationData("lbs", -1, 100, this);
			} else {
				// Without a network, the list goes straight to the no-result state and re-locate
				// is enabled.
				queryErrorHandler.sendEmptyMessage(200);
				locateMsgHandler.obtainMessage(200, "网络未开启...").sendToTarget();
				reLocationBtnHandler.obtainMessage(200, "true").sendToTarget();
			}
		} catch (Exception e) {
			queryErrorHandler.sendEmptyMessage(200);
			locateMsgHandler.obtainMessage(200, "定位失败").sendToTarget();
			reLocationBtnHandler.obtainMessage(200, "true").sendToTarget();
			e.printStackTrace();
		}
		// The loading bar is shown here, but any queryErrorHandler message sent above runs later
		// on the main thread and hides it again.
		contentView.findViewById(R.id.loadingbar)
				.setVisibility(View.VISIBLE);
		contentView.findViewById(R.id.serverdata)
				.setVisibility(View.GONE);

		// A second network check that adds a toast to the offline path.
		if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
			Toast.makeText(getActivity(), R.string.network_error_info,
					Toast.LENGTH_SHORT).show();
			queryErrorHandler.sendEmptyMessage(200);
		}
		return contentView;
	}

	/**
	 * 从服务器中获取categories并显示
	 */
	public void getCategoriesFromServerAndDisplay() {
		System.currentTimeMillis();
		try {
			// No request is made without a network or without a default city code; both cases end
			// in queryErrorHandler.
			if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
				queryErrorHandler.sendEmptyMessage(200);
			} else if (QHClientApplication.getInstance().defaultCity == null
					|| StringUtils
							.isNull(QHClientApplication.getInstance().defaultCity.cityCode)) {
				Toast.makeText(getActivity(), "亲， 要选择城市才能查询哦",
						Toast.LENGTH_SHORT).show();
				queryErrorHandler.sendEmptyMessage(200);
			} else {
				// If a request is already in flight, only the tap lock is released and no new
				// request is made.
				if (isRefreshing) {
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				} else {
					isRefreshing = true;
					// The category URL is built from the application's default city code.
					String VERSION_URL = QuhaoConstant.HTTP_URL
							+ "allCategories?cityCode="
							+ QHClientApplication.getInstance().defaultCity.cityCode;
					StringRequest stringRequest = new StringRequest(
							Request.Method.GET, VERSION_URL,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									isRefreshing = false;
									if (categoryList == null) {
										categoryList = new ArrayList<Category>();
									}
									// The same list object is cleared and refilled, then stored on
									// the application as its categories.
									categoryList.clear();
									categoryList.addAll(ParseJson
											.getCategorys(response));
									QHClientApplication.getInstance().categorys = categoryList;
									categorysUpdateHandler.obtainMessage(200,
											categoryList).sendToTarget();
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									if (error instanceof TimeoutError) {
									} else if (error instanceof NoConnectionError) {
									} else if (error instanceof AuthFailureError) {
									} else if (error instanceof ServerError) {
									} else if (error instanceof ClientError) {
									} else if (error instanceof NetworkError) {
									} else if (error instanceof ParseError) {
									}
									// Any Volley error is handled as an empty list, which
									// categorysUpdateHandler shows as a network error.
									isRefreshing = false;
									categoryList = new ArrayList<Category>();
									categorysUpdateHandler.obtainMessage(200,
											categoryList).sendToTarget();
								}
							}) {
						@Override
						public Map<String, String> getHeaders()
								throws AuthFailureError {
							// Volley's base headers are an empty immutable map, so a new HashMap
							// replaces it before the user-agent is added.
							Map<String, String> headers = super.getHeaders();
							if (headers == null || headers.isEmpty()) {
								headers = new HashMap<String, String>();
							}
							headers.put("user-agent", "QuhaoAndroid");
							return headers;
						}
					};
					// 30000 ms timeout, one retry, backoff multiplier 1.0: the retry waits 30000 +
					// 30000 × 1.0 = 60000 ms.
					stringRequest.setRetryPolicy(new DefaultRetryPolicy(30*1000, 1, 1.0f));
					// Response caching is off, so each call goes to the server.
					stringRequest.setShouldCache(false);
					stringRequest.setTag(TAG);
					mVolleyQueue.add(stringRequest);
				}
			}
		} catch (Exception e) {
			// Any exception while building the request is handled like a Volley error.
			isRefreshing = false;
			categoryList = new ArrayList<Category>();
			categorysUpdateHandler.obtainMessage(200, categoryList)
					.sendToTarget();
		}
	}

	/**
	 * 初始化展开view
	 */
	private void initExpandView() {
		// Rebuilds all three dropdown panels and their label/value lists from categoryList,
		// regions and the current filter fields, and sets the toggle texts.
		mViewArray = new HashMap<String, View>();
		// For example, a 1920 px tall screen gives (int)(1920 × 0.53) = 1017 px.
		int maxHeight = (int) (displayHeight * 0.53);

		/** 菜系，新店新菜，粉丝推荐 */
		List<String> meishiList = new ArrayList<String>();
		// Sparse keys 0, 1 and 2 match the order of the group titles added to meishiList.
		SparseArray<List<String>> meishiSparse = new SparseArray<List<String>>();
		// 菜品种类
		categoryNames = new ArrayList<String>();
		categoryTypes = new ArrayList<String>();
		// 当categoryList为null,或者全城没有菜品种类时，全部分类也要有
		categoryNames.add("全部分类");
		categoryTypes.add("-1");
		// categoryList柄没有全部分类
		if (categoryList != null && !categoryList.isEmpty()) {
			for (int i = 0; i < categoryList.size(); i++) {
				categoryNames.add(categoryList.get(i).cateName);
				categoryTypes.add(categoryList.get(i).categoryType);
			}
		}
		// Group 0 holds the category names, groups 1 and 2 one marker entry each.
		meishiSparse.put(0, categoryNames);
		meishiList.add("菜系");

		// 其它新店新菜
		xindianxincai = new ArrayList<String>();
		xindianxincai.add("新店新菜");
		xindianxincaiValues = new ArrayList<String>();
		xindianxincaiValues.add("xindianxincai");
		meishiSparse.put(1, xindianxincai);
		meishiList.add("新店新菜");
		// 其它粉丝推荐
		fensituijian = new ArrayList<String>();
		fensituijian.add("粉丝推荐");
		fensituijianValues = new ArrayList<String>();
		fensituijianValues.add("fensituijian");
		meishiSparse.put(2, fensituijian);
		meishiList.add("粉丝推荐");

		// Group index and item index that ViewMiddle starts on; they stay 0 when meishiValue is
		// found in no list.
		int meishiIndex1 = 0;
		int meishiIndex2 = 0;
		// 根据当前 菜系的Value，meishiKey 设置当前配置
		if (StringUtils.isNull(meishiKey)) {
			meishiKey = "catetype";
			meishiValue = "-1";
			meishiIndex1 = 0;
			meishiIndex2 = 0;
			categoryNameView.setText("全部分类");
		} else {
			// Checked in order, so a later match wins; for example, a stored "fensituijian"
			// selects group 2, item 0.
			if (categoryTypes.indexOf(meishiValue) >= 0) {
				meishiIndex1 = 0;
				meishiIndex2 = categoryTypes.indexOf(meishiValue);
				categoryNameView.setText(categoryNames.get(meishiIndex2));
			}
			if (fensituijianValues.indexOf(meishiValue) >= 0) {
				meishiIndex1 = 2;
				meishiIndex2 = 0;
				categoryNameView.setText(fensituijian.get(0));
			}
			if (xindianxincaiValues.indexOf(meishiValue) >= 0) {
				meishiIndex1 = 1;
				meishiIndex2 = 0;
				categoryNameView.setText(xindianxincai.get(0));
			}
		}

		// Receives the group titles, the per-group item lists and the two start indices.
		viewLeft = new ViewMiddle(getActivity(), meishiList, meishiSparse,
				meishiIndex1, meishiIndex2);
		/* 队列数据 */
		sortByItems = new ArrayList<String>();

		// Labels sit at the same indices as the values below; for example, "智能排序" at index 3 maps
		// to "-enable".
		sortByItems.add("离我最近");
		sortByItems.add("按评分排序");
		sortByItems.add("价格");
		sortByItems.add("智能排序");

		sortByValues = new ArrayList<String>();
		sortByValues.add("latest");
		sortByValues.add("-grade");
		sortByValues.add("-averageCost");
		sortByValues.add("-enable");

		// Only an empty or "-1" sort is reset to "-enable"; an earlier pick is kept as it is, and
		// so is the toggle's label.
		if (StringUtils.isNull(defaultSortBy) || "-1".equals(defaultSortBy)) {
			defaultSortBy = "-enable";
			queueNameView.setText("智能排序");
		}
		// Receives both lists and the current sort value.
		viewRight = new ViewRight(getActivity(), sortByItems, sortByValues,
				defaultSortBy);

		// Each panel is wrapped in a full-width layout of height maxHeight; tapping its background
		// closes any open popup through onPressBack.
		RelativeLayout viewLeftLayout = new RelativeLayout(getActivity());
		RelativeLayout.LayoutParams viewLeftParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, maxHeight);
		viewLeftLayout.addView(viewLeft, viewLeftParams);
		if (viewLeftLayout.getParent() != null) {
			ViewGroup vg = (ViewGroup) viewLeftLayout.getParent();
			vg.removeView(viewLeftLayout);
		}
		viewLeftLayout.setBackgroundColor(getResources().getColor(
				R.color.popup_main_background));
		viewLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onPressBack();
			}
		});
		mViewArray.put("0", viewLeftLayout);

		RelativeLayout viewRightLayout = new RelativeLayout(getActivity());
		RelativeLayout.LayoutParams viewRightLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, maxHeight);
		viewRightLP.leftMargin = 0;
		viewRightLP.rightMargin = 0;
		viewRightLayout.addView(viewRight, viewRightLP);
		if (viewRightLayout.getParent() != null) {
			ViewGroup vg = (ViewGroup) viewRightLayout.getParent();
			vg.removeView(viewRightLayout);
		}
		viewRightLayout.setBackgroundColor(getResources().getColor(
				R.color.popup_main_background));
		viewRightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onPressBack();
			}
		});
		mViewArray.put("1", viewRightLayout);

		// 区域处理
		regions = RegionVO.initRegionVOs(QHClientApplication.getInstance().defaultCity.cityCode);

		/** 当前区域 */
		String selectedMiddle = "";

		// 有定位结果时，在最前面加上“附近”
		if (location != null) {

			// Synthetic "distance" region offered only with a fix; plateCode is a distance in km
			// (0.5 for 500 m) and 0 means the whole city. Each quyuplateCode is "distance_" plus
			// the plateCode, the format onRefresh splits on "_".
			RegionVO regionVO0 = new RegionVO();
			regionVO0.adCode = "distance";
			regionVO0.adName = "附近";
			regionVO0.plates = new ArrayList<PlateVO>();
			PlateVO pvo0 = new PlateVO();
			pvo0.plateCode = "0.5";
			pvo0.plateName = "500米";
			pvo0.quyuplateCode = "distance_0.5";
			regionVO0.plates.add(pvo0);
			PlateVO pvo1 = new PlateVO();
			pvo1.plateCode = "1";
			pvo1.plateName = "1000米";
			pvo1.quyuplateCode = "distance_1";
			regionVO0.plates.add(pvo1);
			PlateVO pvo2 = new PlateVO();
			pvo2.plateCode = "2";
			pvo2.plateName = "2000米";
			pvo2.quyuplateCode = "distance_2";
			regionVO0.plates.add(pvo2);
			PlateVO pvo3 = new PlateVO();
			pvo3.plateCode = "3";
			pvo3.plateName = "3000米";
			pvo3.quyuplateCode = "distance_3";
			regionVO0.plates.add(pvo3);
			PlateVO pvo4 = new PlateVO();
			pvo4.plateCode = "5";
			pvo4.plateName = "5000米";
			pvo4.quyuplateCode = "distance_5";
			regionVO0.plates.add(pvo4);
			PlateVO pvo5 = new PlateVO();
			pvo5.plateCode = "0";
			pvo5.plateName = "全城";
			pvo5.quyuplateCode = "distance_0";
			regionVO0.plates.add(pvo5);
			// Inserted at index 0, so indices 1 and up are the city's own regions.
			regions.add(0, regionVO0);

			// With no earlier region choice: if the fix is in the default city, the default is 3
			// km (plate index 3, code "3"); otherwise it is the first real region, regions.get(1),
			// and its first plate.
			if (StringUtils.isNull(fujinValue)) {
				if (location.getCityCode().equals(
						QHClientApplication.getInstance().getDefaultCity().cityCode)) {
					fujinKey = "distance";
					fujinValue = "3";
					selectedRegionView.setText(regions.get(0).plates.get(3).plateName);
					selectedMiddle = regions.get(0).plates.get(3).quyuplateCode;
				} else {
					fujinKey = "adcode";
					fujinValue = regions.get(1).adCode;
					selectedRegionView.setText(regions.get(1).plates.get(0).plateName);
					selectedMiddle = regions.get(1).plates.get(0).quyuplateCode;
				}
			} else {
				// Restores the label for an earlier choice: a region matches when fujinValue
				// contains its adCode, and a plate only when fujinValue equals its full
				// quyuplateCode, as stored for the "commercial" key. For example, "X_Y" matches
				// region X's plate "X_Y". Otherwise the label keeps its text, and selectedMiddle
				// stays empty.
				int lengthRe = regions.size();
				for (int i = 0; i < lengthRe; i++) {
					if (fujinValue.contains(regions.get(i).adCode)) {
						int shangquanL =regions.get(i).plates.size();
						for (int j = 0; j < shangquanL; j++) {
							if (fujinValue.equalsIgnoreCase(regions.get(i).plates.get(j).quyuplateCode)) {
								selectedRegionView.setText(regions.get(i).plates.get(j).plateName);
								break;
							}
						}
					}
				}
			}
		} else {
			// Without a fix there is no distance region, so the default is the first real region's
			// code, labelled with its first plate.
			if (StringUtils.isNull(fujinValue)) {
				fujinKey = "adcode";
				fujinValue = regions.get(0).adCode;
				selectedRegionView.setText(regions.get(0).plates.get(0).plateName);
				selectedMiddle = regions.get(0).plates.get(0).quyuplateCode;
			} else {
				int lengthRe = regions.size();
				for (int i = 0; i < lengthRe; i++) {
					if (fujinValue.contains(regions.get(i).adCode)) {
						int shangquanL =regions.get(i).plates.size();
						for (int j = 0; j < shangquanL; j++) {
							if (fujinValue.equalsIgnoreCase(regions.get(i).plates.get(j).quyuplateCode)) {
								selectedRegionView.setText(regions.get(i).plates.get(j).plateName);
								break;
							}
						}
					}
				}
			}
		}

		// Gets the region list and the quyuplateCode chosen above, which is empty when an earlier
		// choice was restored.
		viewMiddle = new ViewMiddleForQuyu(getActivity(), regions,
				selectedMiddle);
		viewMiddle.setOnSelectListener(new ViewMiddleForQuyu.OnSelectListener() {

			@Override
			public void getValue(String showText) {
				// Region picks arrive as "adCode_plateCode" text and are handled as position 2 in
				// onRefresh.
				onRefresh(2, showText);
			}
		});

		RelativeLayout viewMiddleLayout = new RelativeLayout(getActivity());
		RelativeLayout.LayoutParams viewMiddleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, maxHeight);
		viewMiddleLayout.addView(viewMiddle, viewMiddleParams);
		if (viewMiddleLayout.getParent() != null) {
			ViewGroup vg = (ViewGroup) viewMiddleLayout.getParent();
			vg.removeView(viewMiddleLayout);
		}
		viewMiddleLayout.setBackgroundColor(getResources().getColor(
				R.color.popup_main_background));
		viewMiddleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onPressBack();
			}
		});
		mViewArray.put("2", viewMiddleLayout);

		// Category and sort picks come back as shown text; the sort panel's value argument is
		// ignored and the value is looked up again in onRefresh.
		viewLeft.setOnSelectListener(new ViewMiddle.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				onRefresh(0, showText);
			}
		});
		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				onRefresh(1, showText);
			}
		});
	}

	/**
	 * 
	 * 当项目被选中时调用
	 * 
	 * @param position
	 *            子项的位置
	 * @param showText
	 *            子项的文本
	 * 
	 */
	private void onRefresh(int position, String showText) {
		// Turns the shown text of a picked item into filter fields, closes that popup, then
		// restarts paging from page 1 through the header refresh.
		if (position == 0) {
			categoryNameView.setText(showText);
			// Matched by shown text against each list in turn, so a later list wins if the text
			// occurs in more than one.
			if (categoryNames.indexOf(showText) >= 0) {// 全部分类
				meishiKey = "catetype";
				meishiValue = categoryTypes.get(categoryNames.indexOf(showText));
			}
			if (fensituijian.indexOf(showText) >= 0) {
				meishiKey = "fensituijian";
				meishiValue = fensituijianValues
						.get(fensituijian.indexOf(showText));
			}
			if (xindianxincai.indexOf(showText) >= 0) {
				meishiKey = "xindianxincai";
				meishiValue = xindianxincaiValues.get(xindianxincai
						.indexOf(showText));
			}

			if (popupWindowCategory != null && popupWindowCategory.isShowing()) {
				popupWindowCategory.dismiss();
				categoryNameView.setChecked(false);
			}
		} else if (1 == position) {

			queueNameView.setText(showText);

			// 排序
			if (popupWindowQueue != null && popupWindowQueue.isShowing()) {
				popupWindowQueue.dismiss();
				queueNameView.setChecked(false);
			}
			// showText must be one of sortByItems; indexOf would return -1 otherwise, and get(-1)
			// throws.
			defaultSortBy = sortByValues.get(sortByItems.indexOf(showText));
		} else if (2 == position) {
			// Example: "distance_3" splits into ["distance", "3"], giving key "distance" and value
			// "3". A plate code of "0000" gives key "adcode" with the region code; any other plate
			// gives "commercial" with the full text.
			String[] strs = null;
			if (StringUtils.isNotNull(showText)) {
				strs = showText.split("_");
			}
			// Text without "_" changes no field, but paging still restarts below.
			if (strs != null && strs.length > 1) {
				int length = regions.size();
				for (int i = 0; i < length; i++) {
					RegionVO r = regions.get(i);
					if (strs[0].equalsIgnoreCase(r.adCode)) {
						int psize = regions.get(i).plates.size();
						for (int j = 0; j < psize; j++) {
							if (strs[1]
									.equalsIgnoreCase(regions.get(i).plates
											.get(j).plateCode)) {
								selectedRegionView
										.setText(regions.get(i).plates.get(j).plateName);
								if (strs[0].equalsIgnoreCase("distance")) {
									fujinKey = "distance";
									fujinValue = strs[1];
								} else {
									if ("0000".equals(strs[1])) {
										fujinKey = "adcode";
										fujinValue = strs[0] + "";
									} else {
										fujinKey = "commercial";
										fujinValue = showText;
									}

								}
								break;
							}
						}
					}
				}
			}
			if (popupWindowRegion != null && popupWindowRegion.isShowing()) {
				popupWindowRegion.dismiss();
				selectedRegionView.setChecked(false);
			}
		}
		// A new list is assigned rather than the old one cleared, because the adapter still holds
		// the old list until the next update.
		page = 1;
		needToLoad = true;
		merchants = new ArrayList<Merchant>();
		// Starts the pull-to-refresh header, which leads to a page-1 request.
		mPullToRefreshView.headerRefreshing();
	}

	/**
	 * 生命周期暂停
	 */
	@Override
	public void onPause() {
		// Location stops while the page is hidden; TCAgent's page end pairs with onPageStart in
		// onResume.
		super.onPause();
		stopLocation();
		TCAgent.onPageEnd(getActivity(), "附近商家");
	}

	public void onDestroyView() {
		// Same release as stopLocation, done before the view goes away.
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;

		super.onDestroyView();
	}

	/**
	 * 生命周期Activity绑定
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * 生命周期Activity绑定完成
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 生命周期 View状态恢复
	 */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes any open popup when the page stops. Unchecking a toggle fires onCheckedChanged,
		// which only closes an already-closed popup and releases the lock.
		if (popupWindowCategory != null && popupWindowCategory.isShowing()) {
			popupWindowCategory.dismiss();
			categoryNameView.setChecked(false);
		}
		if (popupWindowQueue != null && popupWindowQueue.isShowing()) {
			popupWindowQueue.dismiss();
			queueNameView.setChecked(false);
		}
		if (popupWindowRegion != null && popupWindowRegion.isShowing()) {
			popupWindowRegion.dismiss();
			selectedRegionView.setChecked(false);
		}
	}

	public void onDetach() {
		super.onDetach();
	}

	/**
	 * 生命周期 销毁
	 */
	@Override
	public void onDestroy() {
		// Both request tags are cancelled before the queue stops, so Volley delivers no callback
		// to the dead fragment.
		stopLocation();
		if (mVolleyQueue != null) {
			mVolleyQueue.cancelAll(TAG);
			mVolleyQueue.cancelAll(MERCHANTS_TAG);
			mVolleyQueue.stop();
		}
		super.onDestroy();
	}

	/**
	 * The platform LocationListener methods are left empty; only the AMap callback below does
	 * work.
	 */
	public void onLocationChanged(Location location) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}

	/**
	 * 定位结果回调
	 */
	public void onLocationChanged(AMapLocation location) {
		// Error code 0 marks a usable fix. The category request is async and its callback runs
		// later on the main thread, so this.location is already set when initExpandView reads it.
		if (location != null && location.getAMapException().getErrorCode() == 0) {
			getCategoriesFromServerAndDisplay();
			this.location = location;
			QHClientApplication.getInstance().location = location;
			cityCode = QHClientApplication.getInstance().defaultCity.cityCode;
			stopLocation();
			// The "desc" extra holds the address text shown in the list header.
			String locationStr = location.getExtras().getString("desc");
			locateMsgHandler.obtainMessage(200, locationStr).sendToTarget();
			reLocationBtnHandler.obtainMessage(200, "true").sendToTarget();
		} else {
			// On failure the stored location is untouched, so locationHandler loads categories
			// only if no earlier fix exists.
			stopLocation();
			locationHandler.sendEmptyMessage(200);
			locateMsgHandler.obtainMessage(200, "定位失败，请重新定位")
					.sendToTarget();
			reLocationBtnHandler.obtainMessage(200, "true").sendToTarget();
		}
	}

	/**
	 * Requests the current page with the current filters, appends the result to merchants and
	 * hands it to merchantsUpdateHandler; every path, including failures, ends with a handler
	 * message that stops the spinners.
	 */
	private void getMerchants() {
		try {
			// Posted first, so the create-merchant footer is removed before a new page may be
			// added.
			footerViewHandler.sendEmptyMessage(200);
			if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
				queryErrorHandler.sendEmptyMessage(200);
			} else {
				// A request already in flight makes this call a no-op apart from releasing the tap
				// lock.
				if (isRefreshing) {
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				} else {
					isRefreshing = true;
					// null or "-1" is sent as an empty sortBy.
					String sortBy = defaultSortBy;
					if (null == defaultSortBy || "-1".equals(defaultSortBy)) {
						sortBy = "";
					}
					// "-1" and the two marker values are sent as an empty meishiValue; meishiKey
					// alone carries the marker choice.
					String meishiValueTmp = meishiValue;
					if (StringUtils.isNull(meishiValue)
							|| "-1".equals(meishiValue)
							|| "xindianxincai".equals(meishiValue)
							|| "fensituijian".equals(meishiValue)) {
						meishiValueTmp = "";
					}
					// Example: page 2 with the 3 km default gives
					// "...newNextPage?page=2&cityCode=<city>&sortBy=-enable&fujinKey=distance&fujinValue=3&meishiKey=catetype&meishiValue=".
					String url = QuhaoConstant.HTTP_URL + "newNextPage?page="
							+ page + "&cityCode="
							+ QHClientApplication.getInstance().defaultCity.cityCode
							+ "&sortBy=" + sortBy + "&fujinKey=" + fujinKey
							+ "&fujinValue=" + fujinValue + "&meishiKey="
							+ meishiKey + "&meishiValue=" + meishiValueTmp;

					// Longitude is sent as userX and latitude as userY; without a fix both are
					// sent as zeros.
					if (location != null) {
						url = url + "&userX=" + location.getLongitude()
								+ "&userY=" + location.getLatitude();
					} else {
						url = url + "&userX=0.000000&userY=0.000000";
					}
					Log.e("wjzwjz","NearbyFragmentSec url : " + url);


					StringRequest stringRequest = new StringRequest(
							Request.Method.GET, url,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									isRefreshing = false;
									// An empty body or "[]" means there are no more pages.
									if (StringUtils.isNull(response)
											|| "[]".equals(response)) {
										if (merchants == null) {
											merchants = new ArrayList<Merchant>();
										}
										needToLoad = false;
										merchantsUpdateHandler.obtainMessage(
												200, merchants).sendToTarget();
									} else {
										if (merchants == null) {
											merchants = new ArrayList<Merchant>();
										}
										List<Merchant> mers = ParseJson
												.getMerchants(response);
										// Pages hold 20 items, so a shorter page is the last one;
										// a full last page costs one more request, which then
										// returns "[]".
										if (mers.size() < 20) {
											needToLoad = false;
										}
										merchants.addAll(mers);
										merchantsUpdateHandler
												.obtainMessage(200, merchants)
												.sendToTarget();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									if (error instanceof TimeoutError) {
									} else if (error instanceof NoConnectionError) {
									} else if (error instanceof AuthFailureError) {
									} else if (error instanceof ServerError) {
									} else if (error instanceof ClientError) {
									} else if (error instanceof NetworkError) {
									} else if (error instanceof ParseError) {
									}
									isRefreshing = false;
									// Rolls back the page bump, so the next pull-up asks for the
									// same page again; page 1 never drops to 0.
									if (page > 1) {
										page = page - 1;
									}
									if (merchants == null) {
										merchants = new ArrayList<Merchant>();
									}
									// Even on error the current list is posted, so the refresh
									// animations end and the footer state is set.
									merchantsUpdateHandler.obtainMessage(200,
											merchants).sendToTarget();
								}
							}) {
						@Override
						public Map<String, String> getHeaders()
								throws AuthFailureError {
							Map<String, String> headers = super.getHeaders();
							if (headers == null || headers.isEmpty()) {
								headers = new HashMap<String, String>();
							}
							headers.put("user-agent", "QuhaoAndroid");
							return headers;
						}
					};
					stringRequest.setRetryPolicy(new DefaultRetryPolicy(30*1000, 1, 1.0f));
					stringRequest.setShouldCache(false);
					// The merchant tag lets header refresh and category updates cancel this
					// request.
					stringRequest.setTag(MERCHANTS_TAG);
					mVolleyQueue.add(stringRequest);
				}
			}
		} catch (Exception e) {
			// Any exception while building the request still posts the current list, so the
			// spinners stop.
			isRefreshing = false;
			if (merchants == null) {
				merchants = new ArrayList<Merchant>();
			}
			merchantsUpdateHandler.obtainMessage(200, merchants).sendToTarget();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		TCAgent.onPageStart(getActivity(), "附近商家");

		// Reloads when the default city has changed since the last load, or when no merchants are
		// shown yet. After the first onCreateView, merchants is still null, so this also runs and
		// replaces the location request made there.
		if ((StringUtils.isNotNull(cityCode) && !cityCode.equals(QHClientApplication.getInstance().defaultCity.cityCode))
				|| (merchants == null || merchants.isEmpty())) {
			try {
				if (ActivityUtil.isNetWorkAvailable(getActivity())) {
					stopLocation();

					cityCode = QHClientApplication.getInstance().defaultCity.cityCode;

					// All filters are cleared, so initExpandView picks fresh defaults for the new
					// city.
					fujinKey = "";
					fujinValue = "";
					meishiKey = "";
					meishiValue = "";

					mAMapLocationManager = LocationManagerProxy
							.getInstance(getActivity());
					mAMapLocationManager.setGpsEnable(false);
					// Asks for updates at most every 60 000 ms or every 100 m, but the callback
					// stops the proxy after the first result.
					mAMapLocationManager.requestLocationData(
							"lbs", 60 * 1000, 100, this);

				} else {
					queryErrorHandler.sendEmptyMessage(200);
					locateMsgHandler.obtainMessage(200, "网络未开启...")
							.sendToTarget();
					reLocationBtnHandler.obtainMessage(200, "true")
							.sendToTarget();
				}
			} catch (Exception e) {
				queryErrorHandler.sendEmptyMessage(200);
				locateMsgHandler.obtainMessage(200, "定位失败").sendToTarget();
				reLocationBtnHandler.obtainMessage(200, "true").sendToTarget();
				e.printStackTrace();
			}
		}
	}

	/**
	 * 触发点击的Boolean
	 */
	private boolean isClick;

	/**
	 * 点击的处理
	 */
	public void onClick(View v) {
		// This uses the same lock as onCheckedChanged, and each case must end by queuing
		// UNLOCK_CLICK. The two relocation cases release it at once because they do not wait for
		// the fix.
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
			// 右上角的搜索
			case R.id.btn_search:
				// Opens search and releases the lock on the next message-loop turn.
				Intent intent = new Intent();
				intent.setClass(getActivity(), SearchMainActivity.class);
				startActivity(intent);
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				break;
			// 右上角的聊天
			case R.id.btn_chat:
				// 判断是否登陆
				if (!QHClientApplication.getInstance().isLogined
						|| QHClientApplication.getInstance().getAccountInfo() == null) {
					Intent intentLogin = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intentLogin);
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				} else {
					Intent intentChat = new Intent();
					intentChat
							.setClass(getActivity(), ChatMainActivity.class);
					startActivity(intentChat);
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				}
				break;
			// Retry from the no-result view: shows loading and starts a new location request,
			// whose result leads on to categories and merchants.
			case R.id.no_result_layout:
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				contentView.findViewById(R.id.loadingbar).setVisibility(
						View.VISIBLE);
				contentView.findViewById(R.id.serverdata).setVisibility(
						View.GONE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				noResultLayout.setVisibility(View.GONE);
				// 在接口访问失败时，去重新定位，并获取所有分类
				Runnable requestLocation = new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread, where the location manager is also used.
						try {
							if (ActivityUtil.isNetWorkAvailable(getActivity())) {
								stopLocation();

								mAMapLocationManager = LocationManagerProxy
										.getInstance(getActivity());
								mAMapLocationManager.setGpsEnable(false);
								mAMapLocationManager.requestLocationData(
										"lbs", 60 * 1000, 100,
										NearbyFragmentSec.this);

								// The header says to wait and re-locate stays disabled until
								// onLocationChanged enables it again.
								locateMsgHandler.obtainMessage(200, "请稍等...")
										.sendToTarget();
								reLocationBtnHandler.obtainMessage(200, "false")
										.sendToTarget();
							} else {
								locateMsgHandler.obtainMessage(200, "网络未开启...")
										.sendToTarget();
								reLocationBtnHandler.obtainMessage(200, "true")
										.sendToTarget();
							}
						} catch (Exception e) {
							locateMsgHandler.obtainMessage(200, "定位失败，请手动定位")
									.sendToTarget();
							reLocationBtnHandler.obtainMessage(200, "true")
									.sendToTarget();
						}
					}
				};
				// run() is called directly, so the request starts inside this click.
				requestLocation.run();
				break;
			// Same location request as the retry above, but the list stays as it is.
			case R.id.re_location:
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				Runnable requestLocation1 = new Runnable() {
					@Override
					public void run() {
						try {
							if (ActivityUtil.isNetWorkAvailable(getActivity())) {
								stopLocation();
								mAMapLocationManager = LocationManagerProxy
										.getInstance(getActivity());
								mAMapLocationManager.setGpsEnable(false);
								mAMapLocationManager.requestLocationData(
										"lbs", 60 * 1000, 100,
										NearbyFragmentSec.this);

								locateMsgHandler.obtainMessage(200, "请稍等...")
										.sendToTarget();
								reLocationBtnHandler.obtainMessage(200, "false")
										.sendToTarget();
							} else {
								locateMsgHandler.obtainMessage(200, "网络未开启...")
										.sendToTarget();
								reLocationBtnHandler.obtainMessage(200, "true")
										.sendToTarget();
							}
						} catch (Exception e) {
							locateMsgHandler.obtainMessage(200, "定位失败，请手动定位")
									.sendToTarget();
							reLocationBtnHandler.obtainMessage(200, "true")
									.sendToTarget();
						}
					}
				};
				requestLocation1.run();
				break;
			default:
				// Any other view releases the lock after a second.
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			}
		}
	}

	/**
	 * Popwindows的处理
	 */
	public boolean onPressBack() {
		// Closes the first open popup in the order category, sort, region and unchecks its toggle;
		// returns true only if one was closed. Panel background taps call this.
		if (popupWindowCategory != null && popupWindowCategory.isShowing()) {
			popupWindowCategory.dismiss();
			categoryNameView.setChecked(false);
			return true;
		} else if (popupWindowQueue != null && popupWindowQueue.isShowing()) {
			popupWindowQueue.dismiss();
			queueNameView.setChecked(false);
			return true;
		} else if (popupWindowRegion != null && popupWindowRegion.isShowing()) {
			popupWindowRegion.dismiss();
			selectedRegionView.setChecked(false);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 下拉头部的更新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Posted so it runs after the current touch handling; cancelling merchant requests and
		// clearing isRefreshing makes sure getMerchants starts a new page-1 request.
		mPullToRefreshView.post(new Runnable() {
			@Override
			public void run() {
				contentView.findViewById(R.id.loadingbar).setVisibility(
						View.VISIBLE);
				contentView.findViewById(R.id.serverdata).setVisibility(
						View.GONE);

				page = 1;
				needToLoad = true;
				// Scrolls back to the top, because the list is about to hold only page 1.
				merchantsListView.setSelectionFromTop(0, 0);
				merchants = new ArrayList<Merchant>();
				mVolleyQueue.cancelAll(MERCHANTS_TAG);
				isRefreshing = false;
				getMerchants();
			}
		});
	}

	/**
	 * 上拉加载下一页
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.post(new Runnable() {
			@Override
			public void run() {
				// Asks for the next page; a failed request rolls page back in getMerchants.
				page = page + 1;
				getMerchants();
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		// setChecked calls made below fire this listener again, but isClick is already true, so
		// those nested calls are ignored.
		if (!isClick) {
			isClick = true;
			switch (arg0.getId()) {
			case R.id.region_selected_name:
				// An unchecked toggle only closes its own popup.
				if (!selectedRegionView.isChecked()) {
					if (popupWindowRegion != null
							&& popupWindowRegion.isShowing()) {
						popupWindowRegion.dismiss();
					}
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
					break;
				}
				// Before categories load there are no panels, so nothing opens.
				if (mViewArray == null || mViewArray.isEmpty()) {
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
					break;
				}
				// 点击取消popWindow
				if (popupWindowCategory != null
						&& popupWindowCategory.isShowing()) {
					popupWindowCategory.dismiss();
					categoryNameView.setChecked(false);
				}
				if (popupWindowQueue != null && popupWindowQueue.isShowing()) {
					popupWindowQueue.dismiss();
					queueNameView.setChecked(false);
				}
				// 点开新的窗口
				View view3 = mViewArray.get("2");
				// Full-screen popup, not focusable, closing on outside touch; on later opens only
				// its content is replaced with the latest panel.
				if (popupWindowRegion == null) {
					popupWindowRegion = new PopupWindow(view3, displayWidth,
							displayHeight);
					popupWindowRegion
							.setAnimationStyle(R.style.PopupWindowAnimation);
					popupWindowRegion.setFocusable(false);
					popupWindowRegion.setOutsideTouchable(true);
				} else {
					popupWindowRegion.setContentView(view3);
				}
				// showAsDropDown控件下方
				if (!popupWindowRegion.isShowing()) {
					// The other two popups are closed before this one opens below the region bar.
					selectedRegionView.setChecked(true);
					popupWindowRegion.showAsDropDown(selectRegionLayout);
				} else {
					popupWindowRegion.dismiss();
					selectedRegionView.setChecked(false);
				}
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				break;
			case R.id.categoryName:
				if (!categoryNameView.isChecked()) {
					if (popupWindowCategory != null
							&& popupWindowCategory.isShowing()) {
						popupWindowCategory.dismiss();
					}
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
					break;
				}
				if (mViewArray == null || mViewArray.isEmpty()) {
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
					break;
				}
				// 点击取消popWindow
				if (popupWindowQueue != null && popupWindowQueue.isShowing()) {
					queueNameView.setChecked(false);
					popupWindowQueue.dismiss();
				}
				if (popupWindowRegion != null && popupWindowRegion.isShowing()) {
					popupWindowRegion.dismiss();
					selectedRegionView.setChecked(false);
				}
				// 点开新的窗口
				View view = mViewArray.get("0");
				if (popupWindowCategory == null) {
					popupWindowCategory = new PopupWindow(view, displayWidth,
							displayHeight);
					popupWindowCategory
							.setAnimationStyle(R.style.PopupWindowAnimation);
					popupWindowCategory.setFocusable(false);
					popupWindowCategory.setOutsideTouchable(true);
				} else {
					popupWindowCategory.setContentView(view);
				}
				// showAsDropDown控件下方
				if (!popupWindowCategory.isShowing()) {
					// Opens below the category bar; if it is already showing, it is closed
					// instead.
					popupWindowCategory.showAsDropDown(categoryLayout);
					categoryNameView.setChecked(true);
				} else {
					popupWindowCategory.dismiss();
					categoryNameView.setChecked(false);
				}
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				break;
			case R.id.queueName:
				if (!queueNameView.isChecked()) {
					if (popupWindowQueue != null
							&& popupWindowQueue.isShowing()) {
						popupWindowQueue.dismiss();
					}
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
					break;
				}
				if (mViewArray == null || mViewArray.isEmpty()) {
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
					break;
				}
				// 点击取消popWindow
				if (popupWindowCategory != null
						&& popupWindowCategory.isShowing()) {
					popupWindowCategory.dismiss();
					categoryNameView.setChecked(false);
				}
				if (popupWindowRegion != null && popupWindowRegion.isShowing()) {
					popupWindowRegion.dismiss();
					selectedRegionView.setChecked(false);
				}
				// 点开新的窗口
				View view2 = mViewArray.get("1");
				if (popupWindowQueue == null) {
					popupWindowQueue = new PopupWindow(view2, displayWidth,
							displayHeight);
					popupWindowQueue
							.setAnimationStyle(R.style.PopupWindowAnimation);
					popupWindowQueue.setFocusable(false);
					popupWindowQueue.setOutsideTouchable(true);
				} else {
					popupWindowQueue.setContentView(view2);
				}
				// showAsDropDown控件下方
				if (!popupWindowQueue.isShowing()) {
					queueNameView.setChecked(true);
					popupWindowQueue.showAsDropDown(queueLayout);
				} else {
					popupWindowQueue.dismiss();
					queueNameView.setChecked(false);
				}
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				break;
			default:
				// Any other toggle releases the lock after a second.
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				break;
			}
		}
	}

	/**
	 * 图片首次显示时淡入
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so each image URI fades in once per process across all instances; the
		 * synchronized list guards calls from different threads.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A failed load gives no bitmap and no fade; later loads of a URI already in the list
			// show without animation.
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
}
