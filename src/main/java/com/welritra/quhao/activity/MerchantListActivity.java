/*
 * Shows a paged, pull-to-refresh list of merchants for the app's default city, filtered by
 * category, sort order and region or distance. On create it requests a network-based fix from the
 * AMap location proxy. The location callback then loads categories, and the category handler
 * builds the three filter panels in initExpandView and fetches page 1 through getMerchants. Panel
 * selections go through onRefresh, which rewrites the filter fields and resets paging; footer
 * pulls advance the page. Background task callbacks post to Handlers that update the views, and
 * taps run only while the inherited isClick flag is false, with UNLOCK_CLICK posted to the
 * inherited unlockHandler afterwards.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.MerchantAdapter;
import com.welritra.quhao.task.AllCategoriesTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.task.MerchantNextPageTask;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.view.expandtab.ViewMiddle;
import com.welritra.quhao.view.expandtab.ViewRight;
import com.welritra.quhao.view.refresh.PullToRefreshView;
import com.welritra.quhao.vo.Category;
import com.welritra.quhao.vo.Merchant;
import com.welritra.quhao.vo.RegionVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own AMap location listener, as the header and footer listener of the pull view, and
 * as the checked-change listener of the three filter toggles; clicks arrive through onClick.
 */
public class MerchantListActivity extends QuhaoBaseActivity implements
		AMapLocationListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, CompoundButton.OnCheckedChangeListener {

	private String LOGTAG=MerchantListActivity.class.getName();

	private PullToRefreshView mPullToRefreshView;

	protected boolean pauseOnScroll = true;// 图片滑动时，暂停加载
	protected boolean pauseOnFling = true;// 惯性滑动时，暂停加载
	private LinearLayout categoryLayout;
	private LinearLayout queueLayout;
	private LinearLayout selectRegionLayout; // 区域View的父view引用

	/**
	 * The popups are created lazily the first time their toggle is checked, so every use checks
	 * them for null first.
	 */
	private PopupWindow popupWindowCategory; // 分类弹窗
	private PopupWindow popupWindowQueue; // 排序方式弹窗
	private PopupWindow popupWindowRegion; // 地区方式弹窗

	private Button btnSearch;
	private Button btnChat;

	/**
	 * The checked state of each toggle mirrors whether its popup is showing, and its text shows
	 * the current selection in that filter.
	 */
	private ToggleButton queueNameView;
	private ToggleButton categoryNameView;

	private ToggleButton selectedRegionView;// 选中的区域信息

	/**
	 * Captured once in onCreate; the popups are sized to the full display, and the filter panels
	 * to 53% of its height.
	 */
	private int displayWidth;

	private int displayHeight;

	private ViewMiddle viewLeft;// 分类

	private ViewRight viewRight;// 排序

	/**
	 * ViewMiddle is a two-level list: a list of first-level titles plus a SparseArray that maps
	 * each title index to its second-level entries.
	 */
	private ViewMiddle viewMiddle;// 区域

	protected ListView merchantsListView;
	private MerchantAdapter merchantAdapter;
	/**
	 * Grows page by page. On every reset it is replaced with a new list rather than cleared, so a
	 * request that is still running can tell it was superseded by comparing references.
	 */
	private List<Merchant> merchants;

	/**
	 * Filled from the category task; the same list object is also published to
	 * QHClientApplication.categorys.
	 */
	private List<Category> categoryList;// 一级分类
	
    /**
     * Message code that tap handlers post to unlockHandler once an action is done.
     */
    private final int UNLOCK_CLICK = 1000;

	
	// 服务器当前页数
	private int page = 1;
	// 是否继续向后台加载数据, true 表示数据正常，会继续向后加载；false:表示不需要继续加载了。
	private boolean needToLoad = true;
	/**
	 * Keys "0", "1" and "2" hold the wrapped category, sort and region panels; the map stays empty
	 * until initExpandView runs, and nothing opens before then.
	 */
	private Map<String, View> mViewArray = new HashMap<String, View>();// 存放三个View.

	/**
	 * Kept parallel: index i of categoryNames is the label for code i of categoryTypes, with index
	 * 0 reserved for the "all" entry whose code is "-1".
	 */
	private List<String> categoryTypes = new ArrayList<String>(); // 分类的编码
	private List<String> categoryNames = new ArrayList<String>(); // 分类的名称s
	private List<String> sortByValues = new ArrayList<String>(); // 排序方式策略
	private List<String> sortByItems = new ArrayList<String>();// 排序方式名称
	/**
	 * Parallel label and value lists; they are refilled only on the branch of initExpandView that
	 * has a location fix in the default city.
	 */
	private List<String> distanceNames = new ArrayList<String>(); // 距离信息，附近
	private List<String> distanceValues = new ArrayList<String>(); // 距离对应的值

	/**
	 * Single-entry label and value pairs for the two special category choices; onRefresh and
	 * getMerchants recognise them by these values.
	 */
	private List<String> xindianxincai = new ArrayList<String>();
	private List<String> xindianxincaiValues = new ArrayList<String>();
	private List<String> fensituijian = new ArrayList<String>();
	private List<String> fensituijianValues = new ArrayList<String>();
	/**
	 * Stays empty until initExpandView sets "-enable"; afterwards it holds one entry of
	 * sortByValues.
	 */
	private String defaultSortBy = "";

	private boolean isHeaderRefreshing = false;

	/**
	 * Regions of the city currently offered in the region panel; onRefresh matches selected labels
	 * against adName here.
	 */
	private List<RegionVO> regions = new ArrayList<RegionVO>(); // 地区信息

	/**
	 * fujinKey is either "adcode", with a region code as the value, or "distance", with a distance
	 * string such as "3"; both stay empty until initExpandView chooses a default.
	 */
	private String fujinKey = "";
	private String fujinValue = "";

	/**
	 * meishiKey is "catetype", "xindianxincai" or "fensituijian", and meishiValue holds the
	 * matching code.
	 */
	private String meishiKey = "";
	private String meishiValue = "";

	/**
	 * Set only by a successful fix. It decides whether the region panel offers distances and
	 * whether real coordinates are sent with merchant queries.
	 */
	private AMapLocation location;
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Looper of the re-locate worker thread. It is written on that thread and quit from
	 * stopLocation on another thread, hence volatile.
	 */
	private volatile Looper locationLooper;

	
	

	private View locationResultHeaderView;// 显示定位结果和主动定位的头部view
	private TextView locationResultTitle;// 显示定位的结果。
	private Button reLocateBtn;// 重新定位按钮
	
	
	/**
	 * 停止定位。
	 */
	private void stopLocation(){
		// Removes this listener before destroying the manager so that no further fixes arrive;
		// stopLocation is called again after every fix and in onDestroy.
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		// Clearing the reference lets the next request build a fresh manager.
		mAMapLocationManager = null;
		// Quitting the stored looper makes Looper.loop return in the re-locate thread, which ends
		// that thread.
		if (locationLooper != null) {
			locationLooper.quit();
			locationLooper = null;
		}
	}

	/**
	 * Window features must be requested before any content is added, so requestWindowFeature comes
	 * before setContentView; btnBack, from the base class, is used only after super.onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.merchants);
		super.onCreate(savedInstanceState);
		merchants = new ArrayList<Merchant>();

		// The starting page comes from the launching intent's "page" extra and defaults to 1.
		page = getIntent().getIntExtra("page", 1);
		Log.i(LOGTAG, "init page is : " + page);

		btnBack.setOnClickListener(goBack(this, this.getClass().getName()));

		// The loading bar stays visible until a merchant result or an error handler swaps it back
		// for the data area.
		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setEnableFooterView(true);// 需要底部刷新。

		categoryLayout = (LinearLayout) findViewById(R.id.category_layout);
		queueLayout = (LinearLayout) findViewById(R.id.queue_layout);

		categoryNameView = (ToggleButton) findViewById(R.id.categoryName);
		queueNameView = (ToggleButton) findViewById(R.id.queueName);
		queueNameView.setOnCheckedChangeListener(this);
		categoryNameView.setOnCheckedChangeListener(this);

		btnSearch = (Button) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
		btnChat=(Button)findViewById(R.id.btn_chat);
		btnChat.setOnClickListener(this);
		
		
		
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		displayHeight = getWindowManager().getDefaultDisplay().getHeight();

		selectedRegionView = (ToggleButton) findViewById(R.id.region_selected_name);
		selectRegionLayout = (LinearLayout) findViewById(R.id.region_selected_layout);
		selectedRegionView.setOnCheckedChangeListener(this);

		merchantsListView = (ListView) findViewById(R.id.merchantsListView);
		merchantsListView.setNextFocusDownId(R.id.merchantsListView);
		// Hidden until merchantsUpdateHandler has data to show.
		merchantsListView.setVisibility(View.GONE);
		// ImageLoader pauses image loads while the list scrolls or flings, according to the two
		// flags above.
		merchantsListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling));
 
		//添加定位头部进度条view
		locationResultHeaderView = LayoutInflater.from(this).inflate(R.layout.location_result_layout, null);
		locationResultTitle = (TextView) locationResultHeaderView.findViewById(R.id.location_result_title);
		reLocateBtn = (Button) locationResultHeaderView.findViewById(R.id.re_location);
		reLocateBtn.setOnClickListener(this);
		// The header is added here, before merchantsUpdateHandler calls setAdapter, because older
		// ListView versions reject header views added after an adapter is set.
		merchantsListView.addHeaderView(locationResultHeaderView);
		
		// Requests network ("lbs") positioning with GPS off, passing 60 * 1000 ms and 100 as the
		// minimum time and distance; results arrive in onLocationChanged(AMapLocation), which goes
		// on to load categories.
		try {
			if(ActivityUtil.isNetWorkAvailable(this)){
				stopLocation();
				mAMapLocationManager = LocationManagerProxy.getInstance(this);
				mAMapLocationManager.setGpsEnable(false);
				mAMapLocationManager.requestLocationData("lbs", 60 * 1000, 100, this);                                                             											
			}else{
				// On this branch and in the catch block no category request is started; only the
				// header text and the re-locate button are updated.
				locateMsgHandler.obtainMessage(200, "网络未开启...").sendToTarget();
				reLocationBtnHandler.obtainMessage(200,"true").sendToTarget();
			}
		} catch (Exception e) {
			locateMsgHandler.obtainMessage(200, "定位失败").sendToTarget();
			reLocationBtnHandler.obtainMessage(200, "true").sendToTarget();
			e.printStackTrace();
		}
		
		

	}

	/**
	 * When a message arrives while there is still no fix, it loads categories anyway, reports the
	 * failure, re-enables re-locate and stops positioning.
	 */
	private Handler locationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (location == null) {
				getCategoriesFromServerAndDisplay();
				locationResultTitle.setText("定位失败，请手动定位");
				reLocationBtnHandler.obtainMessage(200,"true").sendToTarget();
				stopLocation();
			}
		}

	};
	
	
	

	/**
	 * Message 200 carries a String that replaces the header's location text; the null check covers
	 * messages that arrive before the header exists.
	 */
	protected Handler locateMsgHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 200) {
				String desc = (String) msg.obj;
				if (locationResultTitle != null) {
					locationResultTitle.setText(desc);
				}
			}
		};
	};

	/**
	 * Enables the re-locate button only when obj is exactly "true"; any other value disables it.
	 */
	protected Handler reLocationBtnHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 200) {
				String canUse = (String) msg.obj;
				if ("true".equals(canUse)) {
					reLocateBtn.setEnabled(true);
				} else {
					reLocateBtn.setEnabled(false);
				}
			}
		};
	};



	/**
	 * 获取--查询--商家分类。
	 */
	public void getCategoriesFromServerAndDisplay() {
		// Without network it goes straight to the error handler. Otherwise it needs a default city
		// with a non-empty cityCode, and for a city code such as "X" it requests
		// "allCategories?cityCode=X".
		if (!ActivityUtil.isNetWorkAvailable(getApplicationContext())) {
			queryErrorHandler.sendEmptyMessage(200);
		} else {
			if(QHClientApplication.getInstance().defaultCity!=null && !StringUtils.isNull(QHClientApplication.getInstance().defaultCity.cityCode)){
				final AllCategoriesTask task = new AllCategoriesTask(0, this, "allCategories?cityCode=" + QHClientApplication.getInstance().defaultCity.cityCode);
				// Both callbacks parse task.result the same way, but only this one also publishes
				// the list to the application.
				task.execute(new Runnable() {// ahead callback
							@Override
							public void run() {
								String result = task.result;
								if (categoryList == null) {
									categoryList = new ArrayList<Category>();
								}

								// The list is cleared in place, which also changes the
								// application's categorys, since both refer to the same object.
								categoryList.clear();
								categoryList.addAll(ParseJson.getCategorys(result));
								QHClientApplication.getInstance().categorys = categoryList;
								// The handler reads the categoryList field; the message's obj is
								// not used.
								categorysUpdateHandler.obtainMessage(200, categoryList).sendToTarget();
							}

						}, new Runnable() {// tail callback
							@Override
							public void run() {
								String result = task.result;
								if (categoryList == null) {
									categoryList = new ArrayList<Category>();
								}
								categoryList.clear();
								categoryList.addAll(ParseJson.getCategorys(result));
								categorysUpdateHandler.obtainMessage(200, categoryList).sendToTarget();
							}
						}

				);
			}else{
				Toast.makeText(this, "亲， 要选择城市才能查询哦", Toast.LENGTH_SHORT).show();
				queryErrorHandler.sendEmptyMessage(200);
			}
		}
	}

	/**
	 * An empty category list shows the error state. Otherwise it rebuilds the filter panels,
	 * resets paging to page 1 with a new merchants list, and loads merchants. Either way, taps
	 * unlock after one second.
	 */
	private Handler categorysUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				super.handleMessage(msg);

				if (categoryList == null || categoryList.isEmpty()) {
					findViewById(R.id.loadingbar).setVisibility(View.GONE);
					findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
					Toast.makeText(MerchantListActivity.this, "亲，网络不好哦。", Toast.LENGTH_SHORT).show();
				} else {
					initExpandView(); // 初始化分类、排序、区域三个筛选面板。
					// 请求服务获取商家数据。
					page = 1;// 页数设置
					needToLoad = true;

					findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
					findViewById(R.id.serverdata).setVisibility(View.GONE);
					merchants = new ArrayList<Merchant>();
					getMerchants();
				}

				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,1000);
			}
		}
	};

	/**
	 * Shows the list, creates the adapter on the first result, and on later results points the
	 * adapter at the current merchants list, because resets replace that list object.
	 */
	private Handler merchantsUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 200) {
				super.handleMessage(msg);
				LinearLayout.LayoutParams liParams = (LinearLayout.LayoutParams) merchantsListView.getLayoutParams();
				merchantsListView.setLayoutParams(liParams);
				merchantsListView.invalidate();
				merchantsListView.setVisibility(View.VISIBLE);// 显示商家信息

				if (merchantAdapter == null) {
					DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_logo).showImageForEmptyUri(R.drawable.no_logo)
							.showImageOnFail(R.drawable.no_logo) // 设置图片加载/解码过程中错误时候显示的图片
							.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
					merchantAdapter = new MerchantAdapter(MerchantListActivity.this, merchantsListView, merchants, options,
							animateFirstListener);
					merchantsListView.setAdapter(merchantAdapter);
				} else {
					merchantAdapter.merchants = merchants;
				}

				// Both refresh indicators are finished on every result, whether it came from a
				// header pull, a footer pull or a filter change.
				merchantAdapter.notifyDataSetChanged();

				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);

				// No more status.
				if (merchants == null || merchants.isEmpty()) {
					Toast.makeText(MerchantListActivity.this, R.string.no_result_found, Toast.LENGTH_SHORT).show();
				}

				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				// Once the last page is reached, pulling for more is turned off and a footer
				// offering to create a merchant is added; getMerchants removes that footer before
				// the next request.
				if (needToLoad == false) {// 如果不需要加载的话，才添加footerView;
					// 关掉上拉加载功能。
					mPullToRefreshView.setEnableFooterView(false);
					footerView = LayoutInflater.from(MerchantListActivity.this).inflate(R.layout.footer_view_create_merchant_layout, null);
					merchantCreateLayout = (LinearLayout) footerView.findViewById(R.id.merchant_create_layout);
					merchantCreateLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setClass(MerchantListActivity.this, CreateMerchantActivity.class);
							startActivity(intent);
						}
					});
					merchantsListView.addFooterView(footerView);
				} else {
					mPullToRefreshView.setEnableFooterView(true);
				}
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,1000);
			}
		}
	};

	/**
	 * After any failure, paging stops (needToLoad = false), both indicators finish and footer
	 * pulling is disabled until a later successful page turns it back on.
	 */
	private Handler queryErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				super.handleMessage(msg);
				needToLoad = false;
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);

				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.setEnableFooterView(false);
				
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,1000);
			}
		}
	};

	private View footerView;
	private LinearLayout merchantCreateLayout;

	/**
	 * Rebuilds all three panels from the current categories, the location and the saved
	 * selections, so reopening after a reload restores the previous choices.
	 */
	private void initExpandView() {
		mViewArray = new HashMap<String, View>();
		int maxHeight = 0;
		// The int cast truncates the result: a 1920-pixel-high display gives 1017.6, so the panel
		// height is 1017.
		maxHeight = (int) (displayHeight * 0.53);

		List<String> meishiList = new ArrayList<String>();
		SparseArray<List<String>> meishiSparse = new SparseArray<List<String>>();

		// With 3 server categories both lists end up with 4 entries: the "all" entry with code
		// "-1", followed by the three categories in server order.
		categoryNames = new ArrayList<String>();
		categoryTypes = new ArrayList<String>();
		categoryNames.add("全部分类");
		categoryTypes.add("-1");
		if (categoryList != null && !categoryList.isEmpty()) {
			for (int i = 0; i < categoryList.size(); i++) {
				categoryNames.add(categoryList.get(i).cateName);
				categoryTypes.add(categoryList.get(i).categoryType);
			}
		}

		// First-level indices 0, 1 and 2 of the category panel map to the cuisine list, the
		// new-shop entry and the fan-recommended entry, in the same order as meishiList.
		meishiSparse.put(0, categoryNames); // sparse的key为0 ，表示分类
		meishiList.add("菜系");

		xindianxincai = new ArrayList<String>();
		xindianxincai.add("新店新菜");
		xindianxincaiValues = new ArrayList<String>();
		xindianxincaiValues.add("xindianxincai");
		meishiSparse.put(1, xindianxincai); // sparse的key为1 ，表示是新店新菜
		meishiList.add("新店新菜");
		
		fensituijian = new ArrayList<String>();
		fensituijian.add("粉丝推荐");
		fensituijianValues = new ArrayList<String>();
		fensituijianValues.add("fensituijian");
		meishiSparse.put(2, fensituijian); // sparse的key为2 ，表示是粉丝推荐
		meishiList.add("粉丝推荐");

		int meishiIndex1 = 0;
		int meishiIndex2 = 0;
		// 首先获取当前用户选择的分类
		if (StringUtils.isNull(this.meishiKey)) {
			this.meishiKey = "catetype";
			this.meishiValue = "-1";
			meishiIndex1 = 0;
			meishiIndex2 = 0;
			this.categoryNameView.setText("全部分类");
		} else { // 找到当前的选中项，需要匹配配置
			if (this.categoryTypes.indexOf(this.meishiValue) >= 0) {// 传过来的是catetype类型
				meishiIndex1 = 0; // 0表示是菜系，1表示是新店新菜，2表示是粉丝推荐
				meishiIndex2 = this.categoryTypes.indexOf(this.meishiValue);
				this.categoryNameView.setText(this.categoryNames.get(meishiIndex2));
			}
			// 判断粉丝推荐
			if (this.fensituijianValues.indexOf(this.meishiValue) >= 0) {
				meishiIndex1 = 2;
				meishiIndex2 = 0;
				this.categoryNameView.setText(this.fensituijian.get(meishiIndex2));
			} 
			// 判断新店新菜
			if (this.xindianxincaiValues.indexOf(this.meishiValue) >= 0) {
				meishiIndex1 = 1;
				meishiIndex2 = 0;
				this.categoryNameView.setText(this.xindianxincai.get(meishiIndex2));
			}
		}
		viewLeft = new ViewMiddle(this, meishiList, meishiSparse, meishiIndex1, meishiIndex2);

		sortByItems = new ArrayList<String>();
		sortByItems.add("离我最近");
		sortByItems.add("按评分排序");
		sortByItems.add("价格");
		sortByItems.add("智能排序");
		sortByValues = new ArrayList<String>();
		sortByValues.add("latest");
		sortByValues.add("-grade");
		sortByValues.add("-averageCost");
		sortByValues.add("-enable");
		// 初始化时，设置queueNameVIew为智能排序
		if (StringUtils.isNull(this.defaultSortBy) || "-1".equals(this.defaultSortBy)) {
			this.defaultSortBy = "-enable";
			this.queueNameView.setText("智能排序");
		}
		viewRight = new ViewRight(this, sortByItems, sortByValues, this.defaultSortBy);

		// Each panel is wrapped in a full-width layout of fixed height; a tap on the wrapper
		// outside the panel's own views calls onPressBack, which closes the open popup.
		RelativeLayout viewLeftLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams viewLeftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, maxHeight);
		viewLeftLayout.addView(viewLeft, viewLeftParams);
		if (null != viewLeftLayout.getParent()) {
			ViewGroup vg = (ViewGroup) viewLeftLayout.getParent();
			vg.removeView(viewLeftLayout);
		}
		viewLeftLayout.setBackgroundColor(getResources().getColor(R.color.popup_main_background));

		viewLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onPressBack();
			}
		});
		mViewArray.put("0", viewLeftLayout);

		RelativeLayout viewRightLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams viewRightLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, maxHeight);
		viewRightLP.leftMargin = 0;
		viewRightLP.rightMargin = 0;
		viewRightLayout.addView(viewRight, viewRightLP);
		if (null != viewRightLayout.getParent()) {
			ViewGroup vg = (ViewGroup) viewRightLayout.getParent();
			vg.removeView(viewRightLayout);
		}
		viewRightLayout.setBackgroundColor(getResources().getColor(R.color.popup_main_background));

		viewRightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onPressBack();
			}
		});
		mViewArray.put("1", viewRightLayout);

		// 第三个选择区域面板。
		// ---------------------------------------------------------------------------------
		// 这里面的区域，取决于是否启动了定位服务。如果启动了定位服务，在获取到定位信息后，就需要在区域这里显示值。
		// --------------------------------------------------------------------------------------

		ArrayList<String> types = new ArrayList<String>();
		SparseArray<List<String>> pvs = new SparseArray<List<String>>();
		int fujinIndex1 = 0;
		int fujinIndex2 = 0;

		// 如果没有定位那就不进行附近过滤，直接进行区域过滤。
		if (this.location == null || !this.location.getCityCode().equals(QHClientApplication.getInstance().defaultCity.cityCode)) {
			this.regions = RegionVO.initRegionVOs(QHClientApplication.getInstance().defaultCity.cityCode);
			types.add("区域");
			List<String> quyuList = new ArrayList<String>();
			for (int i = 0; i < this.regions.size(); i++) {
				quyuList.add(this.regions.get(i).adName);
			}
			pvs.put(0, quyuList); // 0表示是区域。

			// The default selection is the first region, so regions must not be empty at this
			// point.
			if (StringUtils.isNull(this.fujinValue)) {
				this.fujinKey = "adcode";
				this.fujinValue = this.regions.get(0).adCode;
				fujinIndex1 = 0;
				fujinIndex2 = 0;
				this.selectedRegionView.setText(this.regions.get(0).adName); // 第一个默认选中子项目。
			} else {// 查找当前选中的项目。
				// The distance check runs after the region search and wins when both match; on
				// this branch distanceValues still holds whatever an earlier build left in it.
				for (int i = 0; i < this.regions.size(); i++) {
					if (this.fujinValue.equals(this.regions.get(i).adCode)) {
						fujinIndex1 = 0;
						fujinIndex2 = i;
						this.selectedRegionView.setText(this.regions.get(
								i).adName); // 显示的是这个新值。
						break;
					}
				}
				if (this.distanceValues.indexOf(this.fujinValue) != -1) {
					fujinIndex1 = 0;
					fujinIndex2 = this.distanceValues.indexOf(this.fujinValue);
					this.selectedRegionView.setText(this.distanceNames.get(this.distanceValues.indexOf(this.fujinValue)));
				}
			}
		} else { // 有定位的情况
			// Distances are labelled in metres and valued in kilometres, with "0" for the whole
			// city; picking the 1000-metre entry later sets fujinKey "distance" and fujinValue
			// "1".
			types.add("附近");
			this.distanceNames = new ArrayList<String>();
			this.distanceNames.add("500米");
			this.distanceNames.add("1000米");
			this.distanceNames.add("2000米");
			this.distanceNames.add("3000米");
			this.distanceNames.add("5000米");
			this.distanceNames.add("全城");

			this.distanceValues = new ArrayList<String>();
			this.distanceValues.add("0.5");
			this.distanceValues.add("1");
			this.distanceValues.add("2");
			this.distanceValues.add("3");
			this.distanceValues.add("5");
			this.distanceValues.add("0");
			pvs.put(0, this.distanceNames); // 0表示是距离 ，专供fujin使用

			types.add("区域");
			List<String> quyuList = new ArrayList<String>();
			// On this branch the fix's city code equals the default city's, so both calls to
			// initRegionVOs ask for the same city.
			this.regions = RegionVO.initRegionVOs(this.location.getCityCode());

			for (int i = 0; i < this.regions.size(); i++) {
				quyuList.add(this.regions.get(i).adName);
			}
			pvs.put(1, quyuList); // 1表示是区域。
			
			// 首先获取当前用户选择的区域
			if (StringUtils.isNull(this.fujinValue)) {
				this.fujinKey = "distance";
				this.fujinValue = "3";
				fujinIndex1 = 0;
				fujinIndex2 = 3; // 默认选中3000米
				this.selectedRegionView.setText(this.distanceNames.get(3));
			} else { // 有当前的选中项，需要判断是否需要更改
				// A matching region selects first-level index 1, since index 0 is the distance
				// list on this branch.
				this.regions = RegionVO.initRegionVOs(QHClientApplication.getInstance().defaultCity.cityCode);
				// 这里是判断再区域里面是否存在，如果存在就直接设置可以。
				for (int i = 0; i < this.regions.size(); i++) {
					if (this.fujinValue.equals(this.regions.get(i).adCode)) {
						fujinIndex1 = 1;
						fujinIndex2 = i;
						this.selectedRegionView.setText(this.regions.get(i).adName); // 显示的是这个新值。
						break;
					}
				}
				// 编码是区域的编码，与距离里面的编码
				if (this.distanceValues.indexOf(this.fujinValue) != -1) {
					fujinIndex1 = 0;
					fujinIndex2 = this.distanceValues.indexOf(this.fujinValue);
					this.selectedRegionView.setText(this.distanceNames.get(this.distanceValues.indexOf(this.fujinValue)));
				}
			}

		}
		viewMiddle = new ViewMiddle(this, types, pvs, fujinIndex1, fujinIndex2); // 设置当前值

		RelativeLayout viewMiddleLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams viewMiddleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, maxHeight);
		viewMiddleLayout.addView(viewMiddle, viewMiddleParams);
		if (viewMiddleLayout.getParent() != null) {
			ViewGroup vg = (ViewGroup) viewMiddleLayout.getParent();
			vg.removeView(viewMiddleLayout);
		}
		viewMiddleLayout.setBackgroundColor(getResources().getColor(R.color.popup_main_background));

		viewMiddleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onPressBack();
			}
		});
		mViewArray.put("2", viewMiddleLayout);

		// --------------------------------------------------------------------------
		viewLeft.setOnSelectListener(new ViewMiddle.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				MerchantListActivity.this.onRefresh(0, showText);
			}
		});

		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				MerchantListActivity.this.onRefresh(1, showText);
			}
		});

		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				MerchantListActivity.this.onRefresh(2, showText);
			}
		});

	}

	/**
	 * Updates the text of the toggle at the given position (0 category, 1 sort, 2 region), maps
	 * the text to filter values, closes the matching popup, and resets paging before asking the
	 * pull view to show a header refresh.
	 */
	private void onRefresh(int position, String showText) {
		if (position >= 0 && position == 0) {
			this.categoryNameView.setText(showText);
		}
		if (position >= 0 && position == 1) {
			this.queueNameView.setText(showText);
		}
		if (position >= 0 && position == 2) {
			this.selectedRegionView.setText(showText);
		}

		// 更新筛选条件的变量值。
		if (position == 0) {// 分类
			// These checks run in order, and the last one that matches sets the key and value.
			if (this.categoryNames.indexOf(showText) >= 0) {
				this.meishiKey = "catetype";
				this.meishiValue = this.categoryTypes.get(this.categoryNames
						.indexOf(showText));
			}
			// 加入粉丝推荐的判断
			if (this.fensituijian.indexOf(showText) >= 0) {
				this.meishiKey = "fensituijian";
				this.meishiValue = this.fensituijianValues.get(this.fensituijian.indexOf(showText));
			}
			// 加入新店新菜的判断
			if (this.xindianxincai.indexOf(showText) >= 0) {
				this.meishiKey = "xindianxincai";
				this.meishiValue = this.xindianxincaiValues.get(this.xindianxincai.indexOf(showText));
			}
			if (popupWindowCategory != null && popupWindowCategory.isShowing()) {
				popupWindowCategory.dismiss();
				categoryNameView.setChecked(false);
			}
		} else if (1 == position) { // 排序
			if (popupWindowQueue != null && popupWindowQueue.isShowing()) {
				popupWindowQueue.dismiss();
				queueNameView.setChecked(false);
			}
			// showText must be one of sortByItems; otherwise indexOf returns -1 and get throws.
			this.defaultSortBy = this.sortByValues.get(this.sortByItems
					.indexOf(showText));
		} else if (2 == position) {// 区域。并且设置fujinKey与fujinValue,fujinKey可以为adcode。

			if (popupWindowRegion != null && popupWindowRegion.isShowing()) {
				popupWindowRegion.dismiss();
				selectedRegionView.setChecked(false);
			}
			// There is no break, so the last region with that name wins; a matching distance
			// label, checked afterwards, overrides any region match.
			for (int i = 0; i < this.regions.size(); i++) {
				if (showText.equals(this.regions.get(i).adName)) {
					this.fujinKey = "adcode";
					this.fujinValue = this.regions.get(i).adCode;
				}
			}
			// 是否包括了距离值，如果包括了，那么fujinKey为distance；
			if (this.distanceNames.indexOf(showText) != -1) {
				this.fujinKey = "distance";
				this.fujinValue = this.distanceValues.get(this.distanceNames
						.indexOf(showText));
			}

		}
		// ----------------------------------------------------------------
		// 重新获取数据
		page = 1;// 页数设置
		needToLoad = true;

		// A new list rather than clear(), so that the callback of a request already in flight sees
		// a different reference and drops its page.
		merchants = new ArrayList<Merchant>();// 清空
		mPullToRefreshView.headerRefreshing();
	}


	/**
	 * Each press closes at most one open popup, checked in the order category, sort, region; the
	 * activity finishes only when none is showing.
	 */
	@Override
	public void onBackPressed() {
		if (popupWindowCategory != null && popupWindowCategory.isShowing()) {
			popupWindowCategory.dismiss();
			categoryNameView.setChecked(false);
		} else if (popupWindowQueue != null && popupWindowQueue.isShowing()) {
			popupWindowQueue.dismiss();
			queueNameView.setChecked(false);
		} else if (popupWindowRegion != null && popupWindowRegion.isShowing()) {
			popupWindowRegion.dismiss();
			selectedRegionView.setChecked(false);
		} else {
			finish();
		}
	}

	/**
	 * 根据当前的分类、排序、区域条件和定位信息分页查询商家。
	 */
	private void getMerchants() {
		// 在execute之前，先移除footerView
		footerViewHandler.sendEmptyMessage(200);

		// The footer removal posted just before this runs first, so the create-merchant footer
		// disappears even when there is no network.
		if (!ActivityUtil.isNetWorkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), R.string.network_error_info, Toast.LENGTH_SHORT).show();
			queryErrorHandler.sendEmptyMessage(200);
		} else {

			// A null or "-1" sort value is sent as an empty sortBy.
			String sortBy = this.defaultSortBy;
			if (sortBy == null || "-1".equals(sortBy)) {
				sortBy = "";
			}
			// 全部分类、新店新菜与粉丝推荐不作为meishiValue提交
			String meishiValueTmp = this.meishiValue;
			// meishiKey is still sent, so for a fan-recommended choice the query carries
			// meishiKey=fensituijian with an empty meishiValue.
			if (StringUtils.isNull(this.meishiValue) || "-1".equals(this.meishiValue) || "xindianxincai".equals(this.meishiValue) || "fensituijian".equals(this.meishiValue)) {
				meishiValueTmp = "";
			}
			// Example for page 2 with the defaults:
			// newNextPage?page=2&cityCode=<city>&sortBy=-enable&fujinKey=distance&fujinValue=3&meishiKey=catetype&meishiValue=
			// followed by the coordinates.
			String url = "newNextPage?page=" + this.page + "&cityCode=" + QHClientApplication.getInstance().defaultCity.cityCode + "&sortBy=" + sortBy + "&fujinKey="
					+ this.fujinKey + "&fujinValue=" + this.fujinValue + "&meishiKey=" + this.meishiKey + "&meishiValue=" + meishiValueTmp;

			// Longitude is sent as userX and latitude as userY; without a fix both are sent as
			// zero.
			if (this.location != null) {
				url += "&userX=" + this.location.getLongitude() + "&userY=" + this.location.getLatitude();
			} else {
				url += "&userX=0.000000&userY=0.000000";
			}

			final List<Merchant> requestMerchants = merchants;
			final MerchantNextPageTask task = new MerchantNextPageTask(0, this, url);
			task.execute(new Runnable() {// ahead callback
						@Override
						public void run() {
							// A filter change or pull refresh since this request started replaced
							// merchants, so this stale page is dropped.
							if (requestMerchants != merchants) {
								return;
							}
							JsonPack jsonPack = task.jsonPack;
							// A null or empty payload, or "[]", means there are no more merchants;
							// the current list is redrawn and paging stops.
							if (!StringUtils.isNull(jsonPack.getObj()) && !"[]".equals(jsonPack.getObj())) {
								if (merchants == null) {
									merchants = new ArrayList<Merchant>();
								}
								List<Merchant> mers = ParseJson.getMerchants(jsonPack.getObj());
								// A page of fewer than 20 is the last one: receiving 13 appends
								// them, sets needToLoad to false, and the update handler then adds
								// the create-merchant footer.
								if (mers.size() < 20) {
									// 不足一页，说明已经没有更多数据了。
									needToLoad = false;
								}
								merchants.addAll(mers);
								merchantsUpdateHandler.obtainMessage(200, merchants).sendToTarget();
							} else {
								if (merchants == null) {
									merchants = new ArrayList<Merchant>();
								}
								needToLoad = false;
								merchantsUpdateHandler.obtainMessage(200, merchants).sendToTarget();
							}
						}

					}, new Runnable() {// tail callback
						// Parses nothing: it ends paging and redraws whatever list is current.
						@Override
						public void run() {
							if (merchants == null) {
								merchants = new ArrayList<Merchant>();
							}
							needToLoad = false;
							merchantsUpdateHandler.obtainMessage(200, merchants).sendToTarget();
						}
					}

			);
		}
	}

	/**
	 * Runs only when isClick is false. Each case posts UNLOCK_CLICK afterwards: immediately for
	 * re-locate, search and chat, and after one second for any other view.
	 */
	public void onClick(View v) {
		if (!this.isClick) {
			this.isClick = true;
			switch (v.getId()) {
			case R.id.re_location:
				
				//防止多次点击
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				
				
				// Looper.prepare gives this worker thread a message queue for the location request
				// made from it. Looper.loop sits in finally, so it also runs after the catch
				// branch returns, and it returns once the looper is quit.
				Thread requestLocation=new Thread(new Runnable(){

					@Override
					public void run() {
						Looper.prepare();
						try {
							if(ActivityUtil.isNetWorkAvailable(MerchantListActivity.this)){
								// Any previous manager and worker looper are released before this
								// thread's looper is recorded.
								stopLocation();
								// Recording this looper lets stopLocation, called from
								// onLocationChanged after the fix, quit it and end this thread.
								locationLooper = Looper.myLooper();
								mAMapLocationManager = LocationManagerProxy.getInstance(MerchantListActivity.this);
								mAMapLocationManager.setGpsEnable(false);
								mAMapLocationManager.requestLocationData("lbs", 60 * 1000, 100, MerchantListActivity.this);
								locateMsgHandler.obtainMessage(200, "请稍等...").sendToTarget();
								// The button stays disabled while a request is pending; the
								// location callback re-enables it.
								reLocationBtnHandler.obtainMessage(200,"false").sendToTarget();
							}else{
								locateMsgHandler.obtainMessage(200, "网络未开启...").sendToTarget();
								reLocationBtnHandler.obtainMessage(200,"true").sendToTarget();
								// Quitting before the finally block makes Looper.loop return at
								// once, so the thread ends.
								Looper.myLooper().quit();
							}
						} catch (Exception e2) {
							locateMsgHandler.obtainMessage(200,"定位失败，请手动定位").sendToTarget();
							reLocationBtnHandler.obtainMessage(200,"true").sendToTarget();
							Looper.myLooper().quit();
							return;
						} finally {
							Looper.loop();
						}
					}
					
				});
				requestLocation.start();
				
				break;

			case R.id.btn_search:
				Intent intent = new Intent();
				intent.setClass(this, SearchMainActivity.class);
				startActivity(intent);
				
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,0);
				break;
			case R.id.btn_chat:
				// Chat needs both the logged-in flag and account info; otherwise the login screen
				// opens.
				if( QHClientApplication.getInstance().isLogined && QHClientApplication.getInstance().getAccountInfo()!=null ){
					Intent intentChat = new Intent();
					intentChat.setClass(this, ChatMainActivity.class);
					startActivity(intentChat);
					
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,0);
				}else{
					Intent intentLogin=new Intent(this,LoginActivity.class);
					startActivity(intentLogin);
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,0);
				}
				
				break;
			
			default:
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,1000);
				break;
			}
		}
	}

	/**
	 * Returns true only when it actually dismissed a popup, and unchecks the matching toggle so
	 * its state stays in sync.
	 */
	public boolean onPressBack() {
		boolean handled = false;
		if (popupWindowCategory != null && popupWindowCategory.isShowing()) {
			popupWindowCategory.dismiss();
			categoryNameView.setChecked(false);
			handled = true;
		} else if (popupWindowQueue != null && popupWindowQueue.isShowing()) {
			popupWindowQueue.dismiss();
			queueNameView.setChecked(false);
			handled = true;
		} else if (popupWindowRegion != null && popupWindowRegion.isShowing()) {
			popupWindowRegion.dismiss();
			selectedRegionView.setChecked(false);
			handled = true;
		}
		return handled;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, so touch events are never consumed here.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		super.onDestroy();
		
		// Releases location updates and quits any re-locate looper still running.
		stopLocation();
		
	}

	/*~~~~~~~~~~~~~~~~~ 上拉 ，下拉---~~~~~~~~~~~*/
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 上拉翻页
		mPullToRefreshView.post(new Runnable() {
			@Override
			public void run() {
				// The page is advanced, and the existing merchants list is kept, so the new page's
				// results are appended to it.
				page = page + 1;
				getMerchants();
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.post(new Runnable() {
			@Override
			public void run() {
				// 下拉刷新
				page = 1;
				// Same reset as a filter change: page 1, paging re-enabled, and a new list so that
				// older responses are ignored.
				needToLoad = true;
				merchants = new ArrayList<Merchant>();
				getMerchants();
			}
		});
	}
	
	
	/**
	 * The plain Android LocationListener callbacks do nothing; only the AMapLocation overload
	 * below acts on a fix.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
		
	}

	@Override
	public void onProviderDisabled(String arg0) {
		
	}

	@Override
	public void onProviderEnabled(String arg0) {
		
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Success requires a non-null location whose AMap error code is 0. Categories are
		// requested on both branches, so the list loads even without a fix.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			
			getCategoriesFromServerAndDisplay(); //开始获取分类

			// location is assigned after the category request has been started; initExpandView
			// reads it later, from the category handler, to choose between distance and region
			// filters.
			MerchantListActivity.this.location = amapLocation;
			QHClientApplication.getInstance().location = amapLocation;
			// The "desc" extra is the readable location description shown in the list header.
			String locationStr=amapLocation.getExtras().getString("desc"); //返回当前定位信息
			locateMsgHandler.obtainMessage(200,locationStr).sendToTarget();
			reLocationBtnHandler.obtainMessage(200,"true").sendToTarget();
		} else {
			getCategoriesFromServerAndDisplay(); //开始获取分类
			locateMsgHandler.obtainMessage(200,"定位失败，请重新定位").sendToTarget();
			reLocationBtnHandler.obtainMessage(200,"true").sendToTarget();
		}
		// Positioning stops after the first callback, so each request yields one fix.
		stopLocation();
	}



	/**
	 * Unchecking a toggle closes its popup. Checking one closes the other two popups and then
	 * shows its own below that filter's layout. setChecked calls made inside re-enter this
	 * listener, but isClick is already true, so the nested calls do nothing.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!this.isClick) {
			this.isClick = true;
			switch (buttonView.getId()) {
			case R.id.region_selected_name:
				if (!this.selectedRegionView.isChecked()) {
					if (popupWindowRegion != null && popupWindowRegion.isShowing()) {
						popupWindowRegion.dismiss();
					}
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,0);
				} else {
					if (mViewArray != null && !mViewArray.isEmpty()) {
						if (popupWindowCategory != null && popupWindowCategory.isShowing()) {
							popupWindowCategory.dismiss();
							this.categoryNameView.setChecked(false);
						}
						if (popupWindowQueue != null && popupWindowQueue.isShowing()) {
							popupWindowQueue.dismiss();
							this.queueNameView.setChecked(false);
						}

						View regionPopupView = mViewArray.get("2"); // 获取区域。
						if (null == popupWindowRegion) {
							// Created once, with the full display width and height, not focusable
							// and closing on outside touches.
							popupWindowRegion = new PopupWindow(regionPopupView, displayWidth, displayHeight);
							popupWindowRegion.setAnimationStyle(R.style.PopupWindowAnimation);
							popupWindowRegion.setFocusable(false);
							popupWindowRegion.setOutsideTouchable(true);
						} else {
							// Content is reset on every opening, because initExpandView builds new
							// panel views each time categories load.
							popupWindowRegion.setContentView(regionPopupView);
						}
						if (!popupWindowRegion.isShowing()) {
							this.selectedRegionView.setChecked(true);
							popupWindowRegion.showAsDropDown(selectRegionLayout);
						} else {
							popupWindowRegion.dismiss();
							this.selectedRegionView.setChecked(false);
						}
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,0);
					} else {
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,0);
					}
				}
				break;
			case R.id.categoryName:
				if (!this.categoryNameView.isChecked()) {
					if (popupWindowCategory != null && popupWindowCategory.isShowing()) {
						popupWindowCategory.dismiss();
					}
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,0);
				} else {// 第一次点击
					if (mViewArray != null && !mViewArray.isEmpty()) {
						if (popupWindowQueue != null && popupWindowQueue.isShowing()) {
							this.queueNameView.setChecked(false);
							popupWindowQueue.dismiss();
						}
						if (popupWindowRegion != null && popupWindowRegion.isShowing()) {
							popupWindowRegion.dismiss();
							this.selectedRegionView.setChecked(false);
						}

						View categoryPopupView = mViewArray.get("0"); // 获取分类
						if (null == popupWindowCategory) {
							popupWindowCategory = new PopupWindow(categoryPopupView, displayWidth, displayHeight);
							popupWindowCategory.setAnimationStyle(R.style.PopupWindowAnimation);
							popupWindowCategory.setFocusable(false);
							popupWindowCategory.setOutsideTouchable(true);
						} else {
							popupWindowCategory.setContentView(categoryPopupView);
						}
						if (!popupWindowCategory.isShowing()) {
							popupWindowCategory.showAsDropDown(categoryLayout);
							this.categoryNameView.setChecked(true);
						} else {
							popupWindowCategory.dismiss();
							this.categoryNameView.setChecked(false);
						}
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,0);
					} else {
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,0);
					}
				}
				break;
			case R.id.queueName:
				if (!this.queueNameView.isChecked()) {
					if (popupWindowQueue != null && popupWindowQueue.isShowing()) {
						popupWindowQueue.dismiss();
					}
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,0);
				} else {
					if (mViewArray != null && !mViewArray.isEmpty()) {
						if (popupWindowCategory != null && popupWindowCategory.isShowing()) {
							popupWindowCategory.dismiss();
							this.categoryNameView.setChecked(false);
						}
						if (popupWindowRegion != null && popupWindowRegion.isShowing()) {
							popupWindowRegion.dismiss();
							this.selectedRegionView.setChecked(false);
						}

						View popView = mViewArray.get("1"); // 获取排序信息
						if (null == popupWindowQueue) {
							popupWindowQueue = new PopupWindow(popView, displayWidth, displayHeight);
							popupWindowQueue.setAnimationStyle(R.style.PopupWindowAnimation);
							popupWindowQueue.setFocusable(false);
							popupWindowQueue.setOutsideTouchable(true);
						} else {
							popupWindowQueue.setContentView(popView);
						}
						if (!popupWindowQueue.isShowing()) {
							this.queueNameView.setChecked(true);
							popupWindowQueue.showAsDropDown(queueLayout);
						} else {
							popupWindowQueue.dismiss();
							this.queueNameView.setChecked(false);
						}

						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,0);
					} else {
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,0);
					}
				}
				break;

			default:
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,1000);
				break;
			}
		}
		
	}

	/**
	 * Removes the create-merchant footer, if one was added, before getMerchants issues a new
	 * request.
	 */
	private Handler footerViewHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==200){
				if(footerView!=null){
					merchantsListView.removeFooterView(footerView);
				}
			}
		};
	};
}
