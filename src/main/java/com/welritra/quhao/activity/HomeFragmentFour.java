/*
 * Runs the app's home screen as a fragment: a pull-to-refresh merchant list whose header holds a
 * banner carousel, four category shortcuts, a horizontal brand strip and a grid of hot activities.
 * Each of the four sections has a loader that fetches JSON over Volley, writes it to ACache under
 * its own key, and falls back to that cached string when offline, on a request error or on an
 * exception. Each loader hands its JSON to a parse method, which stores the result in a field and
 * posts a what-code to myHomeTabVOHandler, where the views are updated. The merchant list waits
 * for a network-only location fix: dingwei requests it, onLocationChanged resets paging and calls
 * getHomeTabVO, and a city-change broadcast runs the same chain again. Clicks are debounced by
 * isClick, which only unlockHandler clears, and per-section busy flags stop a second request while
 * one is still running.
 */
package com.welritra.quhao.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tendcloud.tenddata.TCAgent;
import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.HuodongHotAdapter;
import com.welritra.quhao.adapter.MerchantAdapter;
import com.welritra.quhao.adapter.PinpaiguanHorizontalListAdapter;
import com.welritra.quhao.qrquhao.QRQuhaoActivity;
import com.welritra.quhao.util.ACache;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.util.tool.QuhaoConstant;
import com.welritra.quhao.util.volley.StringRequestListener;
import com.welritra.quhao.util.volley.VolleyRequestManager;
import com.welritra.quhao.view.gridview.NoScrollGridView;
import com.welritra.quhao.view.infiniteindicator.InfiniteIndicatorLayout;
import com.welritra.quhao.view.infiniteindicator.slideview.BaseSliderView;
import com.welritra.quhao.view.infiniteindicator.slideview.DefaultSliderView;
import com.welritra.quhao.view.listview.horizontal.HorizontalListView;
import com.welritra.quhao.view.luckypanview.DensityUtil;
import com.welritra.quhao.view.pulltorefresh.PullToRefreshBase;
import com.welritra.quhao.view.pulltorefresh.PullToRefreshListView;
import com.welritra.quhao.vo.HomeHotActivityVO;
import com.welritra.quhao.vo.HomeTabVO;
import com.welritra.quhao.vo.HomeTopZhuantiVO;
import com.welritra.quhao.vo.Merchant;
import com.welritra.quhao.vo.PingpaiMerchantRelVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Serves as the location listener that triggers the first merchant load, as the single click
 * handler for every button and the error area, and as the banner slide click handler.
 */
public class HomeFragmentFour extends Fragment implements AMapLocationListener,View.OnClickListener,BaseSliderView.OnSliderClickListener{

	// 定义handler类型
	private static final int UNLOCK_CLICK = 1000;
	private static final String TAG = HomeFragmentFour.class.getName();
	// 定义数据显示区域，无数据/网络错误区域
	private LinearLayout dataLayout, errorLayout;
	// 定义搜索按钮
	private Button searchTextView;
	// 定义扫码按钮
	private Button btnQR;
	// 定义城市选择按钮
	private TextView cityBtn;
	/**
	 * The four category shortcuts in the header; onClick opens a different list activity for each
	 * one.
	 */
	private Button btnMeishi;
	private Button btnLifa;
	private Button btnXiuxianyule;
	private Button btnPeixunzhanhui;
	/**
	 * 品牌馆相关
	 */
	private LinearLayout pinpaiguanLayout;
	/**
	 * Opens PinpaiguanMoreActivity from onClick.
	 */
	private Button btnPinpaiguanMore;
	/**
	 * The height of this strip is set in handler case 300 from the measured height of its first
	 * item.
	 */
	private HorizontalListView pinpaiguanListView;
	/**
	 * Created in onCreateView over pingpaiMerchantRelVOs; later loads clear it and add the new
	 * list into it.
	 */
	private PinpaiguanHorizontalListAdapter pinpaiguanAdapter;
	
	/**
	 * 当下最热相关
	 */
	private LinearLayout dangxianzuireLayout;
	private Button btnDangxiazuire;
	/**
	 * Non-scrolling grid inside the list header, so it scrolls together with the merchant list.
	 */
	private NoScrollGridView dangxianzuireGridView;
	/**
	 * Its public vos field is repointed in case 400, because parseDangxiazuire assigns a new list
	 * object on every load.
	 */
	private HuodongHotAdapter hotAdapter;
	
	// 定义展示商户列表的适配器
	private MerchantAdapter merchantAdapter;
	// Cache缓存
	private ACache mCache;

	/**
	 * Click gate. onClick sets it and ignores every click while it is true, and only
	 * unlockHandler's UNLOCK_CLICK message clears it. For the error-area retry, no unlock is
	 * scheduled in onClick; the release comes when the reload ends, through myHomeTabVOHandler,
	 * queryErrorHandler or hometabRefreshingHandler.
	 */
	private boolean isClick;

	// 定义分页
	private int page = 1;
	// 当前数据是否还有加载
	private boolean needToLoad = true;
	// 是否正在刷新
	private boolean isRefreshing = false;
	/**
	 * Each of these three flags blocks a second request for one header section while one is
	 * running. Each is cleared when that request succeeds, fails or throws, and again in the
	 * matching handler case.
	 */
	private boolean isHomeTopZhuantiRefreshing = false;
	private boolean isPingpaiMerchantRelVORefreshing = false;
	private boolean isHomeHotActivityVORefreshing = false;

	// 首页商户显示列表
	private List<Merchant> vos = new ArrayList<Merchant>();
	// 首页顶部专题列表
	private ArrayList<HomeTopZhuantiVO> homeTopZhuantiVOs = new ArrayList<HomeTopZhuantiVO>();
	/**
	 * 品牌馆
	 */
	private ArrayList<PingpaiMerchantRelVO> pingpaiMerchantRelVOs = new ArrayList<PingpaiMerchantRelVO>();

	/**
	 * 当下最热
	 */
	private ArrayList<HomeHotActivityVO> homeHotActivities = new ArrayList<HomeHotActivityVO>();

	// Merchant图片加载时候的配置
	private DisplayImageOptions options;

	// View对象
	private View contentView, headerView;

	// 定义首页下来刷新VIEW
	private PullToRefreshListView mPullToRefreshView;

	// 定义高德定位实例
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. Later loads of
	 * the same URI, for example when a recycled grid cell rebinds, are shown without the
	 * animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so every listener instance shares one seen-set and image-loader
		 * threads can update it. Nothing in this file removes entries from it.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap means the load failed, so the URI is not recorded and a later
			// successful load can still fade in.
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
	// 定义广播，在切换城市的时候会收到此广播，收到广播后重新定位
	private BroadcastReceiver cityChangeReceiver = new BroadcastReceiver() {

		// Registered in onCreateView and unregistered in onDestroyView, so it reacts only while
		// the fragment has a view.
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// This action string must match the IntentFilter passed to registerReceiver in
			// onCreateView, or the broadcast is never delivered here.
			if ("android.intent.action.quhao.city_changed".equals(action)) {
				// 城市改变的时候调用
				cityBtn.setText(QHClientApplication.getInstance().defaultCity.cityName);
				dataLayout.setVisibility(View.VISIBLE);
				dingwei();
			}
		}
	};
	// 定义location对象
	private AMapLocation location;
	// 定义广告条
	private InfiniteIndicatorLayout mBannerIndicator;
	private LinearLayout mBannerLayout;
	/**
	 * Does nothing except reopen the click gate. The delay of each post sets the debounce window:
	 * 1000 ms after opening an activity or after an error, 10 ms after a successful list render, 0
	 * ms when a load was already running.
	 */
	protected Handler unlockHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == UNLOCK_CLICK){
				isClick = false;
			}
		};
	};
	/**
	 * Central UI dispatcher for every loader: 200/201 banner shown or hidden, 300/301 brand strip,
	 * 400/401 hot grid, 500 end of pull refresh, and UNLOCK_CLICK (1000), which renders the
	 * merchant list. It is a no-argument Handler, so messages are handled on the looper of the
	 * thread that built the fragment.
	 */
	private Handler myHomeTabVOHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
	
			 switch (msg.what) {
			 case 200:
				 isHomeTopZhuantiRefreshing = false;
				if (homeTopZhuantiVOs == null || homeTopZhuantiVOs.isEmpty()) {
					mBannerIndicator.setVisibility(View.GONE);
				} else {
					mBannerIndicator.setVisibility(View.VISIBLE);
					// Scrolling is stopped and the old slides removed first, or a second
					// successful load would append a duplicate set of slides.
					mBannerIndicator.stopAutoScroll();
					mBannerIndicator.removeAllSliders();
					int i = 0;
					for (HomeTopZhuantiVO bvo : homeTopZhuantiVOs) {
						DefaultSliderView textSliderView = new DefaultSliderView(getActivity());
						textSliderView.image(bvo.image).setScaleType(BaseSliderView.ScaleType.Fit)
								.setOnSliderClickListener(HomeFragmentFour.this);

						// add your extra information
						textSliderView.getBundle().putInt("position", i);
						mBannerIndicator.addSlider(textSliderView);
						i = i + 1;
					}
					mBannerIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
					mBannerIndicator.startAutoScroll();
				}
				break;
			// Sent when the banner request fails with no cache, or when the parsed list is null or
			// empty.
			case 201:
				isHomeTopZhuantiRefreshing = false;
				mBannerIndicator.setVisibility(View.GONE);
				break;
			case 300:
				 isPingpaiMerchantRelVORefreshing = false;
				 if(pingpaiMerchantRelVOs != null && !pingpaiMerchantRelVOs.isEmpty()){
					 pinpaiguanLayout.setVisibility(View.VISIBLE);
					 // Normally the adapter already exists from onCreateView, so its contents are
					 // replaced by clearing it and adding the new list.
					 if(pinpaiguanAdapter == null){
						 pinpaiguanAdapter = new PinpaiguanHorizontalListAdapter(getActivity(),
									pingpaiMerchantRelVOs);
						 pinpaiguanListView.setAdapter(pinpaiguanAdapter);
					 }else{
						 pinpaiguanAdapter.clear();
							pinpaiguanAdapter.addAll(pingpaiMerchantRelVOs);
					 }
					 
					// Item 0 is inflated off-screen and measured with both specs 0, which is
					// UNSPECIFIED mode, so it reports its natural height. DensityUtil adds 10 dp
					// on top. For example, a 120 px item plus a 10 dp conversion of 20 px gives a
					// strip 140 px tall.
					View listItem = pinpaiguanAdapter.getView(0, null, pinpaiguanListView);
					listItem.measure(0, 0); // 注意：如果ListView的Item是RelateLayout的话，这句要调用，否则出来的高度总是0dp
					int totalHeight = listItem.getMeasuredHeight();
					totalHeight += DensityUtil.dip2px(getActivity(), 10);

					ViewGroup.LayoutParams params = pinpaiguanListView.getLayoutParams();
					// The strip gets exactly one row's height. A list that has just been refilled
					// is measured again on the next load.
					params.height = totalHeight;
					pinpaiguanListView.setLayoutParams(params);
					
					pinpaiguanAdapter.notifyDataSetChanged();
						
				 }else {
					pinpaiguanLayout.setVisibility(View.GONE);
				 }
				break;
			case 301:
				 isPingpaiMerchantRelVORefreshing = false;
				 pinpaiguanLayout.setVisibility(View.GONE);
				break;
			case 400:
				 isHomeHotActivityVORefreshing = false;
				 if(homeHotActivities != null && !homeHotActivities.isEmpty()){
					 dangxianzuireLayout.setVisibility(View.VISIBLE);
					 if(hotAdapter == null){
						 hotAdapter = new HuodongHotAdapter(dangxianzuireGridView, homeHotActivities, getActivity(), options, new AnimateFirstDisplayListener());
						 dangxianzuireGridView.setAdapter(hotAdapter);
					 }else{
						 // A fresh list object replaces the one the adapter was built with, so the
						 // field must be repointed before notifyDataSetChanged.
						 hotAdapter.vos = homeHotActivities;
					 }
					 hotAdapter.notifyDataSetChanged();
				 }else {
					 dangxianzuireLayout.setVisibility(View.GONE);
				 }
				break;
			// Besides hiding the grid, a 401 continues into the 500 branch, so it also ends any
			// pull-to-refresh that is in progress.
			case 401:
				 isHomeHotActivityVORefreshing = false;
				 dangxianzuireLayout.setVisibility(View.GONE);
				 // falls through
			case 500:
				// onRefreshComplete is called only while a pull is active, so a 500 or 401 that
				// comes in with no pull running does nothing more.
				if (mPullToRefreshView != null && mPullToRefreshView.isRefreshing()) {
					mPullToRefreshView.onRefreshComplete();
				}
				break;
			// Here UNLOCK_CLICK means "render the merchant list"; it shares the value 1000 with
			// the unlock message, but this handler gives it its own meaning.
			case UNLOCK_CLICK:
				dataLayout.setVisibility(View.VISIBLE);

				// The pull animation is stopped before either outcome, so both the error path and
				// the success path leave the list idle.
				mPullToRefreshView.onRefreshComplete();

				// The error view appears only if there is no HomeTabVO, or if both its merchant
				// list and its zhuanti list are null or empty. A response with zhuanti items but
				// no merchants still shows the list.
				if (myHomeTabVO == null
						|| ((myHomeTabVO.merchantVOList == null || myHomeTabVO.merchantVOList.isEmpty()) && (myHomeTabVO.zhuantiVOlist == null || myHomeTabVO.zhuantiVOlist
								.isEmpty()))) {
					// 返回结果为空或者请求出错
					errorLayout.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);

					// After an error, clicks stay locked for one second, which keeps the retry
					// area from being tapped again at once.
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				} else {
					errorLayout.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.VISIBLE);

					if (merchantAdapter == null) {
						merchantAdapter = new MerchantAdapter(getActivity(), (ListView) mPullToRefreshView
								.getRefreshableView(), vos, options, null);
						((ListView) mPullToRefreshView.getRefreshableView()).setAdapter(merchantAdapter);
					} else {
						// vos may have been replaced by parseHomeTabVO or by a pull-down, so the
						// adapter is pointed at the current list before it is notified.
						merchantAdapter.merchants = vos;
					}
					merchantAdapter.notifyDataSetChanged();
				
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
				}
				break;
			}
		};
	};

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected Handler footerViewHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
		}
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When the fragment's view is rebuilt, the cached contentView is detached from its old
		// parent and returned as it is, so the list, header and adapters keep their state. The
		// receiver is registered again because onDestroyView unregistered it.
		if (contentView != null) {
			ViewGroup vg = (ViewGroup) contentView.getParent();
			if (vg != null) {
				vg.removeView(contentView);
			}

			// 注册切换城市的时候的广播
			getActivity().registerReceiver(cityChangeReceiver,
					new IntentFilter("android.intent.action.quhao.city_changed"));

			return contentView;
		}
		// The first build of the view: the cache, the layout and every listener are set up once
		// here.
		mCache = ACache.get(getActivity());
		contentView = inflater.inflate(R.layout.home_fragment_four_layout, container, false);

		homeTopZhuantiVOs = new ArrayList<HomeTopZhuantiVO>();

		searchTextView = (Button) contentView.findViewById(R.id.edit_search);
		searchTextView.setOnClickListener(this);

		// 扫码按钮
		btnQR = (Button) contentView.findViewById(R.id.btn_qr);
		btnQR.setOnClickListener(this);

		// 显示当前城市
		cityBtn = (TextView) contentView.findViewById(R.id.city);

		cityBtn.setOnClickListener(this);
		cityBtn.setText(QHClientApplication.getInstance().defaultCity.cityName);

		// 设置图片加载时候Options
		if (options == null) {
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_logo).showImageForEmptyUri(
					R.drawable.no_logo).showImageOnFail(R.drawable.no_logo).cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		}

		// 初始化主页下拉刷新VIEW
		mPullToRefreshView = (PullToRefreshListView) contentView.findViewById(R.id.main_pull_refresh_view);
		// BOTH enables both gestures: pulling down reloads page 1, and pulling up asks for the
		// next page.
		mPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		// Image loading pauses while the list scrolls or flings and resumes when it stops.
		mPullToRefreshView.getRefreshableView().setOnScrollListener(
				new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 下拉刷新的时候，默认加载第一页数据

				myHomeTabVO = null;
				// Nulling myHomeTabVO above makes parseHomeTabVO treat the response as a first
				// page. This new list is picked up by the adapter in the UNLOCK_CLICK render.
				vos = new ArrayList<Merchant>();
				page = 1;

				getHomeTabVO();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The page is advanced before the request unless one is already running;
				// parseHomeTabVO appends whatever comes back to the current list.
				if (!isRefreshing) {
					page = page + 1;
				}
			
				getHomeTabVO();
			}
		});
		// The header survives view recreation, so it is inflated and wired only once, then added
		// to the list as its first row.
		if (headerView == null) {
			headerView = LayoutInflater.from(getActivity()).inflate(R.layout.home_fragment_headerview_four_layout,
					null);

			mBannerIndicator = (InfiniteIndicatorLayout) headerView.findViewById(R.id.indicator_banner);
			mBannerLayout = (LinearLayout) headerView.findViewById(R.id.home_banner_layout);
			btnMeishi = (Button) headerView.findViewById(R.id.btn_meishi);
			btnMeishi.setOnClickListener(this);
			btnLifa = (Button) headerView.findViewById(R.id.btn_lifa);
			btnLifa.setOnClickListener(this);
			btnXiuxianyule = (Button) headerView.findViewById(R.id.btn_xiuxianyule);
			btnXiuxianyule.setOnClickListener(this);
			btnPeixunzhanhui = (Button) headerView.findViewById(R.id.btn_peixunzhanhui);
			btnPeixunzhanhui.setOnClickListener(this);
			/**
		        * 品牌馆
		    */
			 pinpaiguanLayout = (LinearLayout) headerView.findViewById(R.id.pinpaiguan_layout);
			 btnPinpaiguanMore = (Button) headerView.findViewById(R.id.btn_pinpaiguan_more);
			 btnPinpaiguanMore.setOnClickListener(this);
			 pinpaiguanListView = (HorizontalListView)headerView.findViewById(R.id.pinpaiguan_horizontal_listview);
			 // The adapter starts bound to an empty list, and case 300 fills it once the brand
			 // data arrives.
			 if(pinpaiguanAdapter == null){
					pinpaiguanAdapter = new PinpaiguanHorizontalListAdapter(getActivity(),
							pingpaiMerchantRelVOs);
					pinpaiguanListView.setAdapter(pinpaiguanAdapter);
				}
			 pinpaiguanListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Taps past the end of the current brand list are ignored.
					if(position <= (pingpaiMerchantRelVOs.size() -1)){
						PingpaiMerchantRelVO vo = pingpaiMerchantRelVOs.get(position);
						// A brand with one merchant opens that merchant directly, using the
						// barber-style detail screen when cateType is "meifa" in any case. A brand
						// with several merchants opens a brand list keyed by ppid. A null or empty
						// midList does nothing.
						if(vo.midList != null && vo.midList.size() == 1){
							Intent intent = new Intent();
							intent.putExtra("merchantId", vo.midList.get(0));
							if(vo.cateType != null && "meifa".equalsIgnoreCase(vo.cateType)){
								intent.setClass(getActivity(), LiFaShiMerchantDetailActivity.class);
							}else{
								intent.setClass(getActivity(), MerchantDetailActivity.class);
							}
							
							startActivity(intent);
						}else if(vo.midList != null && vo.midList.size() > 1){
							Intent intent = new Intent(getActivity(), PinpaiCategoryMerchantListActivity.class);
							intent.putExtra("ppid", vo.id);
							startActivity(intent);
						}
					}
				}
				 
			 });
			 // The list gets an adapter over the still-empty vos before any data arrives; later
			 // renders only repoint and notify it.
			 if (merchantAdapter == null) {
					merchantAdapter = new MerchantAdapter(getActivity(), (ListView) mPullToRefreshView
							.getRefreshableView(), vos, options, null);
					((ListView) mPullToRefreshView.getRefreshableView()).setAdapter(merchantAdapter);
				} 
			    dangxianzuireLayout = (LinearLayout) headerView.findViewById(R.id.dangxiazuire_layout);
			    btnDangxiazuire = (Button) headerView.findViewById(R.id.btn_dangxiazuire_more);
			    btnDangxiazuire.setOnClickListener(this);
				dangxianzuireGridView = (NoScrollGridView) headerView.findViewById(R.id.dangxiazuire_gridview);
				if(hotAdapter == null){
					hotAdapter = new HuodongHotAdapter(dangxianzuireGridView, homeHotActivities, getActivity(), options, new AnimateFirstDisplayListener());
					dangxianzuireGridView.setAdapter(hotAdapter);
				}
			mPullToRefreshView.getRefreshableView().addHeaderView(headerView);
		}
		// 数据显示区域，如果没有数据或者网络不好，将相关提示显示出来
		errorLayout = (LinearLayout) contentView.findViewById(R.id.no_result_for_list);

		// Tapping the error area retries from page 1; see the no_result_for_list case in onClick.
		errorLayout.setOnClickListener(this);

		// 注册切换城市的时候的广播
		getActivity().registerReceiver(cityChangeReceiver, new IntentFilter("android.intent.action.quhao.city_changed"));

		// 显示当前选择的地址
		dataLayout = (LinearLayout) contentView.findViewById(R.id.serverdata);
		// The data area starts visible; the error view and the list swap visibility inside it.
		dataLayout.setVisibility(View.VISIBLE);
		
		return contentView;
	}

	/**
	 * Code 200 here means there is no network and no usable cache. It stops paging, shows the
	 * error area in place of the list, and reopens clicks after one second.
	 */
	private Handler queryErrorHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 200:
				super.handleMessage(msg);
				needToLoad = false;
				dataLayout.setVisibility(View.VISIBLE);

				errorLayout.setVisibility(View.VISIBLE);
				mPullToRefreshView.setVisibility(View.GONE);

				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				break;
			}
		};
	};

	/**
	 * Code 200 here means a merchant request was already running. Paging stops, the pull animation
	 * ends, and clicks reopen immediately.
	 */
	private Handler hometabRefreshingHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 200:
				super.handleMessage(msg);
				needToLoad = false;

				mPullToRefreshView.onRefreshComplete();

				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				break;
			}
		};
	};

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	public void onStart() {
		super.onStart();

	}

	/**
	 * Gets a network-only location fix. Any earlier manager is stopped first, so only one listener
	 * is registered. Without network it shows the error area and requests no location. Exceptions
	 * are printed and swallowed.
	 */
	private void dingwei() {
		try {
			// 判断是否有网络
			if (ActivityUtil.isNetWorkAvailable(getActivity())) {
				stopLocation();
				// 初始化定位，只采用网络定位
				mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());

				// 设置定位监听
				// 注册监听
				mAMapLocationManager.setGpsEnable(false);

				// Provider "lbs", minimum interval 60000 ms and minimum distance 100 m. Results
				// arrive in onLocationChanged(AMapLocation), which stops the updates after the
				// first callback.
				mAMapLocationManager.requestLocationData("lbs", 60000, 100, this);
			} else {
				
				queryErrorHandler.sendEmptyMessage(200);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onResume() {
		super.onResume();
		// Location, and with it the merchant load, runs only while there is no merchant data yet,
		// so returning to a loaded screen does not reload it.
		if (myHomeTabVO == null) {
			dingwei();
		}
			// Each header section is fetched only when its list is null or empty; a section that
			// already has data is kept, and the banner just resumes scrolling.
			if(homeHotActivities == null || homeHotActivities.isEmpty()){
				getDangxianzuires();
			}
			if(homeTopZhuantiVOs == null || homeTopZhuantiVOs.isEmpty()){
				getHometopzhuantis();
			} else {
				mBannerIndicator.startAutoScroll();
			}
			if(pingpaiMerchantRelVOs == null || pingpaiMerchantRelVOs.isEmpty()){
				getPinpaiguans();
			}
	
		// Paired with onPageEnd in onPause, so each visible period is reported once under the same
		// page name.
		TCAgent.onPageStart(getActivity(), "主页");
	}

	public void onPause() {
		super.onPause();
		// The carousel and location are stopped while paused; onResume restarts the carousel and,
		// if needed, the location.
		mBannerIndicator.stopAutoScroll(); // 停止轮播
		stopLocation();
		TCAgent.onPageEnd(getActivity(), "主页");

	}

	/**
	 * Listener removal comes before destory. The field is nulled in both cases, so a second call
	 * does nothing.
	 */
	private void stopLocation() {
		if (mAMapLocationManager != null) {
			// 移除监听，并注销
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	public void onStop() {
		super.onStop();
	}

	public void onDestroyView() {
		// Balances the registerReceiver call made in each onCreateView pass, including the reuse
		// path.
		getActivity().unregisterReceiver(cityChangeReceiver);

		super.onDestroyView();
	}

	public void onDestroy() {
		// Location is stopped again here in case a fix request is still active when the fragment
		// is destroyed.
		stopLocation();

		super.onDestroy();
	}

	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		//如果上次处理未完成，本次不处理
		if(!isClick){
			isClick = true;
			
			// Each navigation case schedules its own one-second unlock before starting an
			// activity, so returning quickly still finds the gate shut for at most one second.
			switch (v.getId()) {
			case R.id.city:
				//1s后放行
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				
				Intent intent = new Intent();
				intent.setClass(getActivity(), CitySelectActivity.class);
				startActivity(intent);
				break;
			case R.id.edit_search:
				//1s后放行
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				
				Intent intent2 = new Intent(getActivity(), SearchMainActivity.class);
				startActivity(intent2);
				break;
			case R.id.btn_qr:
				//1s后放行
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				
				Intent intentQR = new Intent(getActivity(),QRQuhaoActivity.class);
				startActivity(intentQR);
				break;
			// The retry resets paging and clears myHomeTabVO so the response is parsed as a first
			// page. Clicks stay locked until that load's handler path unlocks them.
			case R.id.no_result_for_list:
				
				dataLayout.setVisibility(View.VISIBLE);
				mPullToRefreshView.setVisibility(View.VISIBLE);

				errorLayout.setVisibility(View.GONE);
				page = 1;
				needToLoad = true;
				myHomeTabVO = null;
				getHomeTabVO();
				break;
			case R.id.btn_meishi:
				//1s后放行
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				
				Intent intent3 = new Intent();
				intent3.setClass(getActivity(), MerchantListActivity.class);
				startActivity(intent3);
				break;
			case R.id.btn_lifa:
				//1s后放行
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				
				Intent intentLifa = new Intent();
				intentLifa.setClass(getActivity(), MeiFaListActivity.class);
				startActivity(intentLifa);
				break;
			case R.id.btn_xiuxianyule:
				//1s后放行
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				
				Intent intent4 = new Intent();
				intent4.setClass(getActivity(), ShenghuoyuleListActivity.class);
				startActivity(intent4);
				
				break;
			case R.id.btn_peixunzhanhui:
				//1s后放行
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				
				Intent intentOther = new Intent();
				intentOther.setClass(getActivity(), PeixunzhanhuiListActivity.class);
				startActivity(intentOther);
				break;
			case R.id.btn_pinpaiguan_more:
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				
				Intent intentPinpai = new Intent(getActivity(),PinpaiguanMoreActivity.class);
				startActivity(intentPinpai);
				break;
			case R.id.btn_dangxiazuire_more:
				//1s后放行
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				Intent intentMore = new Intent(getActivity(), HuodongHotMoreActivity.class);
				startActivity(intentMore);
				break;
					
			// Unknown ids still schedule the unlock, so the gate cannot stay shut after a click on
			// an unhandled view.
			default:
				//1s后放行
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				break;
			}
		}
	}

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

	/**
	 * Error code 0 is treated as success. Both branches reset to page 1 and reload, but only a
	 * successful fix replaces this.location and the application-wide location. After a failure the
	 * earlier fix, or none, is used for the coordinates.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null && location.getAMapException() != null
				&& (location.getAMapException().getErrorCode() == 0)) {
			this.location = location;
			QHClientApplication.getInstance().location = location;
			page = 1;
			needToLoad = true;
			myHomeTabVO = null;
			getHomeTabVO();
			stopLocation();
		} else {
			stopLocation();
			page = 1;
			needToLoad = true;
			myHomeTabVO = null;
			getHomeTabVO();
		}

	}

	/** 首页商户列表显示相关 */
	private HomeTabVO myHomeTabVO;

	private void getHomeTabVO() {
		try {
			if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
				// 网络错误，从缓存中获取数据，如果没有缓存，显示网络错误，数据为空错误界面
				Toast.makeText(getActivity(), R.string.network_error_info, Toast.LENGTH_SHORT).show();

				// Offline, the cached JSON is used only for page 1, because only page-1 responses
				// are cached. Asking for page 2 or later while offline shows the error area.
				String response = mCache.getAsString("hometablist");

				if (page == 1 && StringUtils.isNotNull(response)) {
					parseHomeTabVO(response);
				} else {
					queryErrorHandler.sendEmptyMessage(200);
				}
			} else {
				// A request already in flight is not duplicated; the caller's pull gesture is
				// ended through hometabRefreshingHandler.
				if (isRefreshing) {
					// 已经在刷新中
					hometabRefreshingHandler.sendEmptyMessage(200);

				} else {
					isRefreshing = true;

					// The URL carries the page and the default city's cityCode, then the longitude
					// as userX and the latitude as userY. Without any fix, both are sent as
					// 0.000000.
					String url = QuhaoConstant.HTTP_URL + "HomeTabController/index" + "?page=" + page + "&cityCode="
							+ QHClientApplication.getInstance().getDefaultCity().cityCode;

					if (location != null) {
						url += "&userX=" + location.getLongitude() + "&userY=" + location.getLatitude();
					} else {
						url += "&userX=0.000000&userY=0.000000";
					}

					VolleyRequestManager.getString(url, getActivity(), new StringRequestListener() {

						@Override
						public void requestSuccess(String response) {
							isRefreshing = false;
							// Only page-1 responses overwrite "hometablist", so the cache always
							// holds a first page for the offline and error fallbacks.
							if (page == 1) {
								mCache.remove("hometablist");
								mCache.put("hometablist", response);
							}

							parseHomeTabVO(response);
						}

						@Override
						public void requestError(VolleyError e) {
							isRefreshing = false;
							// A failed page 1 clears myHomeTabVO, so a cached fallback is parsed
							// as a first page and replaces the list.
							if (page == 1) {
								myHomeTabVO = null;
							}

							String response = mCache.getAsString("hometablist");

							if (page == 1 && StringUtils.isNotNull(response)) {
								parseHomeTabVO(response);
							} else {
								// 网络请求错误
								needToLoad = false;

								// Renders whatever is held: a failed page 1 with no cache leaves
								// myHomeTabVO null and shows the error area, while a failed later
								// page leaves the loaded list as it was.
								myHomeTabVOHandler.sendEmptyMessage(UNLOCK_CLICK);
							}
						}
					});
				}

			}
		} catch (Exception e) {
			// Exceptions take the same route as a request error, except that myHomeTabVO is always
			// cleared here.
			isRefreshing = false;
			e.printStackTrace();
			myHomeTabVO = null;

			String response = mCache.getAsString("hometablist");

			if (page == 1 && StringUtils.isNotNull(response)) {
				parseHomeTabVO(response);
			} else {
				// 网络请求错误
				myHomeTabVOHandler.sendEmptyMessage(UNLOCK_CLICK);
			}
		}

	}

	/**
	 * A null myHomeTabVO marks the first page, and the parsed result becomes it; its merchants
	 * replace vos, so a reload after a city change or a retry does not keep the old rows. A page of at
	 * least 20 merchants is taken to mean more may follow: 20 keeps needToLoad true, while 13
	 * clears it. Later pages are appended both to myHomeTabVO.merchantVOList and to vos; an
	 * unparseable later page only stops paging. Every call ends by posting UNLOCK_CLICK to render.
	 */
	private void parseHomeTabVO(String response) {
		HomeTabVO vo = ParseJson.getHomeTabVO(response);
		if (myHomeTabVO == null) {
			// 第一页
			myHomeTabVO = vo;
			vos = new ArrayList<Merchant>();
			if (vo != null && vo.merchantVOList != null && vo.merchantVOList.size() >= 20){
				needToLoad = true;
			} else {
				needToLoad = false;
			}
			if (vo != null && vo.merchantVOList != null) {
				vos.addAll(vo.merchantVOList);
			}
		} else {
			// 说明不是第一页
			if (vo == null) {
				// 说明数据错误
				needToLoad = false;
			} else {
				// 说明数据正常
				if (vo.merchantVOList.size() < 20) {
					needToLoad = false;
				} else {
					needToLoad = true;
				}
				myHomeTabVO.merchantVOList.addAll(vo.merchantVOList);
				vos.addAll(vo.merchantVOList);
			}

		}
		myHomeTabVOHandler.sendEmptyMessage(UNLOCK_CLICK);
	}
	
	/**
	 * Loads the banner list. There is no paging, so every successful response overwrites
	 * "hometopzhuantis". When offline with no cache, nothing is posted and the banner stays as it
	 * was.
	 */
	private void getHometopzhuantis(){
		try {
			if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
				// 网络错误，从缓存中获取数据
				Toast.makeText(getActivity(), R.string.network_error_info, Toast.LENGTH_SHORT).show();

				String response = mCache.getAsString("hometopzhuantis");

				if (StringUtils.isNotNull(response)) {
					parseHomeTabZhuantiVO(response);
				}
			} else {
				if (isHomeTopZhuantiRefreshing) {
					// 已经在刷新中
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);

				} else {
					isHomeTopZhuantiRefreshing = true;

					String url = QuhaoConstant.HTTP_URL + "zhuanti/homeTopZhuanti";

					VolleyRequestManager.getString(url, getActivity(), new StringRequestListener() {

						@Override
						public void requestSuccess(String response) {
							isHomeTopZhuantiRefreshing = false;
								mCache.remove("hometopzhuantis");
								mCache.put("hometopzhuantis", response);
							

							parseHomeTabZhuantiVO(response);
						}

						@Override
						public void requestError(VolleyError e) {
							isHomeTopZhuantiRefreshing = false;

							String response = mCache.getAsString("hometopzhuantis");

							if (StringUtils.isNotNull(response)) {
								parseHomeTabZhuantiVO(response);
							} else {
								// 网络请求错误
								needToLoad = false;

								// This failure path also clears needToLoad, the merchant paging
								// flag, before posting the banner-hidden code.
								myHomeTabVOHandler.sendEmptyMessage(201);
							}
						}
					});
				}

			}
		} catch (Exception e) {
			isHomeTopZhuantiRefreshing = false;
			e.printStackTrace();
			String response = mCache.getAsString("hometopzhuantis");

			if (StringUtils.isNotNull(response)) {
				parseHomeTabZhuantiVO(response);
			} else {
				// 网络请求错误
				myHomeTabVOHandler.sendEmptyMessage(201);
			}
		}
	}
	
/**
 * Replaces the banner list field; only a non-empty result makes case 200 rebuild the slides, and
 * anything else hides the banner.
 */
private void parseHomeTabZhuantiVO(String response) {
	homeTopZhuantiVOs = ParseJson.getHomeTopZhuantiVOs(response);
	 if(homeTopZhuantiVOs != null && !homeTopZhuantiVOs.isEmpty()){
		 myHomeTabVOHandler.sendEmptyMessage(200);;
	 }else {
		 myHomeTabVOHandler.sendEmptyMessage(201); 
	 }
	}

/**
 * Same flow as the banner loader, for hot activities. It uses cache key "dangxianzuires" and posts
 * 401 when neither the network nor the cache produces data.
 */
private void getDangxianzuires(){
	try {
		if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
			// 网络错误，从缓存中获取数据
			Toast.makeText(getActivity(), R.string.network_error_info, Toast.LENGTH_SHORT).show();

			String response = mCache.getAsString("dangxianzuires");

			if (StringUtils.isNotNull(response)) {
				parseDangxiazuire(response);
			}
		} else {
			if (isHomeHotActivityVORefreshing) {
				// 已经在刷新中
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);

			} else {
				isHomeHotActivityVORefreshing = true;

				String url = QuhaoConstant.HTTP_URL + "useractivity/hotActivity";

				VolleyRequestManager.getString(url, getActivity(), new StringRequestListener() {

					@Override
					public void requestSuccess(String response) {
						isHomeHotActivityVORefreshing = false;
							mCache.remove("dangxianzuires");
							mCache.put("dangxianzuires", response);
						

						parseDangxiazuire(response);
					}

					@Override
					public void requestError(VolleyError e) {
						isHomeHotActivityVORefreshing = false;

						String response = mCache.getAsString("dangxianzuires");

						if (StringUtils.isNotNull(response)) {
							parseDangxiazuire(response);
						} else {
							// 网络请求错误
							myHomeTabVOHandler.sendEmptyMessage(401);
						}
					}
				});
			}

		}
	} catch (Exception e) {
		isHomeHotActivityVORefreshing = false;
		e.printStackTrace();
		String response = mCache.getAsString("dangxianzuires");

		if (StringUtils.isNotNull(response)) {
			parseDangxiazuire(response);
		} else {
			// 网络请求错误
			myHomeTabVOHandler.sendEmptyMessage(401);
		}
	}
}

private void parseDangxiazuire(String response) {
	// Replaces the field with a new list, which is why case 400 must hand it to the existing
	// adapter.
	homeHotActivities = ParseJson.getHomeHotActivities(response);
	 if(homeHotActivities != null && !homeHotActivities.isEmpty()){
		 myHomeTabVOHandler.sendEmptyMessage(400);;
	 }else {
		 myHomeTabVOHandler.sendEmptyMessage(401); 
	 }
}

/**
 * Same flow again, for the brand strip. It uses cache key "homepinpaiguans" and posts 301 on
 * failure with no cache.
 */
private void getPinpaiguans(){
	try {
		if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
			// 网络错误，从缓存中获取数据
			Toast.makeText(getActivity(), R.string.network_error_info, Toast.LENGTH_SHORT).show();

			String response = mCache.getAsString("homepinpaiguans");

			if (StringUtils.isNotNull(response)) {
				parsePingpaiMerchantRelVO(response);
			}
		} else {
			if (isPingpaiMerchantRelVORefreshing) {
				// 已经在刷新中
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);

			} else {
				isPingpaiMerchantRelVORefreshing = true;

				String url = QuhaoConstant.HTTP_URL + "merchantapp/homePinpaiMerchant";

				VolleyRequestManager.getString(url, getActivity(), new StringRequestListener() {

					@Override
					public void requestSuccess(String response) {
						isPingpaiMerchantRelVORefreshing = false;
							mCache.remove("homepinpaiguans");
							mCache.put("homepinpaiguans", response);
						

						parsePingpaiMerchantRelVO(response);
					}

					@Override
					public void requestError(VolleyError e) {
						isPingpaiMerchantRelVORefreshing = false;

						String response = mCache.getAsString("homepinpaiguans");

						if (StringUtils.isNotNull(response)) {
							parsePingpaiMerchantRelVO(response);
						} else {
							// 网络请求错误
							myHomeTabVOHandler.sendEmptyMessage(301);
						}
					}
				});
			}

		}
	} catch (Exception e) {
		isPingpaiMerchantRelVORefreshing = false;
		e.printStackTrace();
		String response = mCache.getAsString("homepinpaiguans");

		if (StringUtils.isNotNull(response)) {
			parsePingpaiMerchantRelVO(response);
		} else {
			// 网络请求错误
			myHomeTabVOHandler.sendEmptyMessage(301);
		}
	}
}

private void parsePingpaiMerchantRelVO(String response) {
	// Replaces the field. The strip's item-click listener reads this field when tapped, so it
	// always sees the latest list, and case 300 copies it into the adapter.
	pingpaiMerchantRelVOs = ParseJson.getPingpaiMerchantRelVOs(response);
	 if(pingpaiMerchantRelVOs != null && !pingpaiMerchantRelVOs.isEmpty()){
		 myHomeTabVOHandler.sendEmptyMessage(300);;
	 }else {
		 myHomeTabVOHandler.sendEmptyMessage(301); 
	 }
}
	/**
	 * Sends a banner tap to a screen chosen by the slide's zhuanTiKey. Several keys act only when
	 * their id or url field is present, and a "choujiang" slide shows the login screen unless an
	 * account exists and the user is logged in.
	 */
	@Override
	public void onSliderClick(BaseSliderView slider) {
		int position = slider.getBundle().getInt("position");
		// The index comes from the slide's bundle, so a position beyond the current list is
		// ignored.
		if (position <= homeTopZhuantiVOs.size() - 1) {
			HomeTopZhuantiVO vo = homeTopZhuantiVOs.get(position);

			AccountInfo account = QHClientApplication.getInstance().getAccountInfo();
			
			if("yonghuhuodong".equals(vo.zhuanTiKey)){
				
				Intent zhuantiIntent = new Intent();
				zhuantiIntent.setClass(getActivity(), UserActivityListActivity.class);
				startActivity(zhuantiIntent);	
			} else if("yonghuhuodongxiangqing".equals(vo.zhuanTiKey)){
				if (StringUtils.isNotNull(vo.userActivityId)) {
					Intent zhuantiIntent = new Intent();
					zhuantiIntent.putExtra("isFromMyJoin", false);
					zhuantiIntent.putExtra("uaid", vo.userActivityId);
					zhuantiIntent.setClass(getActivity(), UserActivityDetailActivity.class);
					startActivity(zhuantiIntent);
				}

			}else if ("tuijianshanghu".equals(vo.zhuanTiKey)) {
				if (StringUtils.isNotNull(vo.mid)) {
					Intent zhuantiIntent = new Intent();
					zhuantiIntent.putExtra("merchantId", vo.mid);
					// A cateType of "meifa", in any case, picks the barber-style detail screen;
					// any other value, or null, picks the general merchant detail.
					if(vo.cateType != null && "meifa".equalsIgnoreCase(vo.cateType)){
						zhuantiIntent.setClass(getActivity(), LiFaShiMerchantDetailActivity.class);
					}else{
						zhuantiIntent.setClass(getActivity(), MerchantDetailActivity.class);
					}
					
					startActivity(zhuantiIntent);	
				}

			} else if ("choujiang".equals(vo.zhuanTiKey)) {
				if (account == null || !QHClientApplication.getInstance().isLogined) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					startActivity(intent);
				} else {
					// 已登录，直接去抽奖

					Intent intent = new Intent();
					intent.setClass(getActivity(), CircleActivity.class);
					startActivity(intent);

				}

			} else if ("zhongyi".equals(vo.zhuanTiKey)) {
				Intent zhuantiIntent = new Intent();
				zhuantiIntent.setClass(getActivity(), YoulechangMainActivity.class);
				startActivity(zhuantiIntent);

			} else if ("shanghu".equals(vo.zhuanTiKey)) {
				if (StringUtils.isNotNull(vo.mid)) {
					Intent zhuantiIntent = new Intent();
					zhuantiIntent.putExtra("merchantId", vo.mid);
					if("meifa".equalsIgnoreCase(vo.cateType)){
						zhuantiIntent.setClass(getActivity(), LiFaShiMerchantDetailActivity.class);
					}else{
						zhuantiIntent.setClass(getActivity(), MerchantDetailActivity.class);
					}
					
					startActivity(zhuantiIntent);
				}

			} else if ("zhuanti".equals(vo.zhuanTiKey)) {
				// 专题的链接
				if (StringUtils.isNotNull(vo.url)) {
					Intent zhuantiIntent = new Intent();
					zhuantiIntent.putExtra("zhuantiId", vo.ztId);
					zhuantiIntent.putExtra("url", vo.url);
					zhuantiIntent.putExtra("title", vo.title);
					zhuantiIntent.putExtra("shareContent", vo.shareContent);
					zhuantiIntent.setClass(getActivity(), ZhuantiDetailWebActivity.class);
					startActivity(zhuantiIntent);
				}

			} else if ("weixinwenzhang".equals(vo.zhuanTiKey)) {
				// 微信文章的链接
				if (StringUtils.isNotNull(vo.url)) {
					Intent zhuantiIntent = new Intent();
					zhuantiIntent.putExtra("zhuantiId", vo.ztId);
					zhuantiIntent.putExtra("url", vo.url);
					zhuantiIntent.putExtra("title", vo.title);
					zhuantiIntent.putExtra("shareContent", vo.shareContent);
					zhuantiIntent.setClass(getActivity(), ZhuantiDetailWebActivity.class);
					startActivity(zhuantiIntent);
				}
			
			}else if("youhuihuodong".equals(vo.zhuanTiKey)){
				// 卡券活动
				// 卡券的列表
				Intent zhuantiIntent = new Intent(getActivity(), MerchantActivityListActivity.class);
				// REORDER_TO_FRONT brings an existing instance of this activity to the front
				// instead of stacking a second copy.
				zhuantiIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(zhuantiIntent);
				
			}else if("youhuixiangqing".equals(vo.zhuanTiKey)){
				// 卡券的详情
				if (StringUtils.isNotNull(vo.mid)) {
					Intent zhuantiIntent = new Intent(getActivity(), MerchantActivityDetailActivity.class);
					zhuantiIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					// For this key the slide's mid is passed as the "maid" extra.
					zhuantiIntent.putExtra("maid", vo.mid);
					startActivity(zhuantiIntent);
				}
				
			} else {
				// An unknown key falls back in order: a merchant id opens merchant detail, then a
				// user activity id opens activity detail, then a url opens the web page. A slide
				// with none of these does nothing.
				if (StringUtils.isNotNull(vo.mid)) {
					Intent zhuantiIntent = new Intent();
					zhuantiIntent.putExtra("merchantId", vo.mid);
					if("meifa".equalsIgnoreCase(vo.cateType)){
						zhuantiIntent.setClass(getActivity(), LiFaShiMerchantDetailActivity.class);
					}else{
						zhuantiIntent.setClass(getActivity(), MerchantDetailActivity.class);
					}
					startActivity(zhuantiIntent);
				} else if (StringUtils.isNotNull(vo.userActivityId)) {
					Intent zhuantiIntent = new Intent();
					zhuantiIntent.putExtra("isFromMyJoin", false);
					zhuantiIntent.putExtra("uaid", vo.userActivityId);
					zhuantiIntent.setClass(getActivity(), UserActivityDetailActivity.class);
					startActivity(zhuantiIntent);
				} else if (StringUtils.isNotNull(vo.url)) {
					Intent zhuantiIntent = new Intent();
					zhuantiIntent.putExtra("zhuantiId", vo.ztId);
					zhuantiIntent.putExtra("url", vo.url);
					zhuantiIntent.putExtra("title", vo.title);
					zhuantiIntent.putExtra("shareContent", vo.shareContent);
					zhuantiIntent.setClass(getActivity(), ZhuantiDetailWebActivity.class);
					startActivity(zhuantiIntent);
				}
			}
		}

	}
}
