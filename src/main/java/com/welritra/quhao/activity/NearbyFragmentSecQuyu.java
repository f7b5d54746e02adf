/*
 * Shows a paged list of merchants for the current city, filtered by category, sort order and
 * region or distance. On creation it asks AMap for a network-based location (GPS disabled). The
 * location callback, or its failure, loads the city's categories; their arrival builds the three
 * drop-down filter panels and requests the first merchant page. A panel choice goes through
 * onRefresh, which rewrites the filter fields and resets paging. A pull-down reloads page 1
 * through getMerchants, and a pull-up asks for the next page. All results land on main-thread
 * Handlers that update the list, loading bar and footer, while the flags isRefreshing and isClick
 * block overlapping requests and repeated taps.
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

public class NearbyFragmentSecQuyu extends Fragment implements AMapLocationListener, View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Tag put on every Volley request made here, so onDestroy can cancel them all with one
	 * cancelAll call.
	 */
	private static final String TAG = NearbyFragmentSecQuyu.class.getName();
	/**
	 * Message code that unlockHandler answers by clearing isClick; every other handler releases
	 * the tap lock by sending it.
	 */
	private final int UNLOCK_CLICK = 1000;
	
	private Button btnSearch;
	private Button btnChat;
	/**
	 * Root view kept across view recreation; onCreateView returns it again instead of inflating a
	 * new one.
	 */
	private View contentView;
	
	protected ListView merchantsListView;
	private PullToRefreshView mPullToRefreshView;
	private View footerView;
	private LinearLayout merchantCreateLayout;
	/**
	 * One-based page number sent as the page parameter. Header refresh and filter changes reset it
	 * to 1, footer refresh raises it, and a failed request lowers it again when above 1.
	 */
	private int page = 1;
	/**
	 * Stays true while more pages may exist; set false when a page comes back empty or with fewer
	 * than 20 merchants, or on a query error.
	 */
	private boolean needToLoad = true;
	
	private MerchantAdapter merchantAdapter;
	
	private LinearLayout categoryLayout;
	private List<Category> categoryList;
	private ToggleButton categoryNameView;
	private LinearLayout queueLayout;
	private ToggleButton queueNameView;
	private Button reLocateBtn;
	
	/**
	 * Panel layouts keyed "0" (category), "1" (sort) and "2" (region). The map is empty until
	 * initExpandView runs, and the toggles open nothing while it is empty.
	 */
	private Map<String,View> mViewArray = new HashMap<String,View>();
	private int displayWidth;
	private int displayHeight;
	private PopupWindow popupWindowCategory;
	private PopupWindow popupWindowQueue;
	
	private ViewMiddle viewLeft;
	private ViewRight viewRight;
	private ViewMiddleForQuyu viewMiddle;
	
	/**
	 * Parallel lists: categoryNames.get(i) is the label for categoryTypes.get(i), and index 0 is
	 * always the "all" entry with type "-1".
	 */
	private List<String> categoryTypes = new ArrayList<String>();
	private List<String> categoryNames = new ArrayList<String>();
	private List<String> sortByValues = new ArrayList<String>();
	private List<String> sortByItems = new ArrayList<String>();
	
	/**
	 * Single-entry label and value pairs for the two pseudo-categories shown next to the real
	 * category list.
	 */
	private List<String> xindianxincai = new ArrayList<String>();
	private List<String> xindianxincaiValues = new ArrayList<String>();
	
	private List<String> fensituijian = new ArrayList<String>();
	private List<String> fensituijianValues = new ArrayList<String>();
	
	/**
	 * Server sortBy value; empty or "-1" counts as unset, and initExpandView then replaces it with
	 * "-enable".
	 */
	private String defaultSortBy = "";
	
	private ArrayList<RegionVO> regions = new ArrayList<RegionVO>();
	
	private LinearLayout selectRegionLayout;
	private ToggleButton selectedRegionView;
	private PopupWindow popupWindowRegion;
	
	/**
	 * City code the current list was loaded for; onResume compares it with the application's
	 * default city to detect a city switch.
	 */
	private String cityCode;
	private ViewGroup group;
	/**
	 * Region filter sent as fujinKey/fujinValue ("distance" with a radius, or "adcode" with an
	 * area code) and category filter sent as meishiKey/meishiValue. onResume empties all four so
	 * initExpandView falls back to defaults.
	 */
	private String fujinKey = "";
	private String fujinValue = "";
	private String meishiKey = "";
	private String meishiValue = "";
	/**
	 * Shared by the category and merchant requests: set just before a request is queued and
	 * cleared in its success, error and exception paths, so only one of them is in flight at a
	 * time.
	 */
	private boolean isRefreshing = false;
	/**
	 * Merchants gathered across pages; each page is appended, and a reset swaps in a new empty
	 * list instead of clearing the old one.
	 */
	private List<Merchant> merchants;
	private LinearLayout noResultLayout;
	
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	private RequestQueue mVolleyQueue;

	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Last successful location. While it is null, no distance region is offered and the merchant
	 * query sends zero coordinates.
	 */
	private AMapLocation location;

	private View locationResultHeaderView;
	private TextView locationResultTitle;
	/**
	 * Tap lock shared by onClick and onCheckedChanged; set on entry and cleared only through an
	 * UNLOCK_CLICK message.
	 */
	private boolean isClick;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view built earlier is detached from its old parent and reused, so the filters, list
        // and location state survive the fragment's view being recreated.
        if (contentView != null) {
            ViewGroup vg = (ViewGroup) contentView.getParent();
            if (vg != null) {
                vg.removeView(contentView);
            }
            return contentView;
        }
        
        group = container;

        // The queue lives until onDestroy, which cancels the tagged requests and stops it.
        mVolleyQueue = Volley.newRequestQueue(this.getActivity());
        
        cityCode = QHClientApplication.getInstance().defaultCity.cityCode;
        
        contentView = inflater.inflate(R.layout.nearby_fragment_sec_layout,
                container, false);
        
        merchantsListView = (ListView) contentView.findViewById(R.id.merchantsListView);
        
        // 添加滑动监听滑动过程中不加载图片 更加流畅   
        merchantsListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        
        mPullToRefreshView = (PullToRefreshView)contentView.findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setEnableFooterView(true);
		
		noResultLayout = (LinearLayout) contentView.findViewById(R.id.no_result_layout);
		noResultLayout.setOnClickListener(this);
		
		categoryLayout = (LinearLayout) contentView.findViewById(R.id.category_layout);
		queueLayout = (LinearLayout) contentView.findViewById(R.id.queue_layout);
		categoryNameView = (ToggleButton) contentView.findViewById(R.id.categoryName);
		queueNameView = (ToggleButton) contentView.findViewById(R.id.queueName);
		
		queueNameView.setOnCheckedChangeListener(this);
		categoryNameView.setOnCheckedChangeListener(this);
		
		btnSearch = (Button) contentView.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
		
        btnChat = (Button) contentView.findViewById(R.id.btn_chat);
        btnChat.setOnClickListener(this);


        // Screen size gives the full-screen size of the popup windows and the panel height (53% of
        // the screen height).
        displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        displayHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
		
		selectedRegionView = (ToggleButton) contentView.findViewById(R.id.region_selected_name);
		selectRegionLayout = (LinearLayout) contentView.findViewById(R.id.region_selected_layout);
		selectedRegionView.setOnCheckedChangeListener(this);
        
        merchantsListView = (ListView) contentView.findViewById(R.id.merchantsListView);
        merchantsListView.setNextFocusDownId(R.id.merchantsListView);
        
        // Hidden until merchantsUpdateHandler handles the first merchant result.
        merchantsListView.setVisibility(View.GONE);
        
        // Header row holding the location status text and the relocate button; as a list header it
        // scrolls with the merchants.
        locationResultHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.location_result_layout, null);
        locationResultTitle = (TextView) locationResultHeaderView.findViewById(R.id.location_result_title);
        reLocateBtn = (Button) locationResultHeaderView.findViewById(R.id.re_location);
        reLocateBtn.setOnClickListener(this);
        merchantsListView.addHeaderView(locationResultHeaderView);
        
        // Success continues in onLocationChanged. With no network, or if starting location throws,
        // the no-result layout is shown, a status text is set and the relocate button is enabled
        // so the user can retry.
        try {
        	if(ActivityUtil.isNetWorkAvailable(getActivity())) {
    			// Releasing any earlier manager first keeps only one registration of this listener
    			// alive.
    			stopLocation();
    			mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
    			//禁止使用GPS
    			mAMapLocationManager.setGpsEnable(false);
    			// Arguments are provider "lbs", minimum time -1 and minimum distance 100, with
    			// this fragment as listener.
    			mAMapLocationManager.requestLocationData("lbs", -1, 100, this);
    		} else {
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
		
		// The loading bar stays up until a category or merchant handler hides it.
		contentView.findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		contentView.findViewById(R.id.serverdata).setVisibility(View.GONE);
		
		// When offline the user also gets a toast; queryErrorHandler switches to the no-result
		// layout.
		if(!ActivityUtil.isNetWorkAvailable(getActivity())) {
			Toast.makeText(getActivity(), R.string.network_error_info, Toast.LENGTH_SHORT).show();
			queryErrorHandler.sendEmptyMessage(200);
		}
		
        return contentView;
    }

	/**
	 * Fetches the categories of the application's default city. Every outcome posts a list to
	 * categorysUpdateHandler: on success the parsed categories, otherwise a new empty list, which
	 * that handler shows as a network failure. A non-empty list makes the handler build the filter
	 * panels and request the first merchant page.
	 */
	public void getCategoriesFromServerAndDisplay() {
		
		System.currentTimeMillis();
		
		try {
			
			if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
				queryErrorHandler.sendEmptyMessage(200);
				return;
			}
			
			// Without a chosen city the URL below could not be built, so the query stops here with
			// a hint toast.
			if (QHClientApplication.getInstance().defaultCity == null || StringUtils.isNull(QHClientApplication.getInstance().defaultCity.cityCode)) {
				Toast.makeText(getActivity(), "亲， 要选择城市才能查询哦", Toast.LENGTH_SHORT).show();
				queryErrorHandler.sendEmptyMessage(200);
				return;
			}
			
			// If a request is already in flight, only the tap lock is released; the running
			// request's handler carries the flow on.
			if(isRefreshing) {
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				return;
			} else {
				isRefreshing = true;
			} 

			String url = QuhaoConstant.HTTP_URL + "allCategories?cityCode="
					+ QHClientApplication.getInstance().defaultCity.cityCode;
			
			StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Cleared before posting to the handler, because the handler calls
					// getMerchants, which would otherwise return at once on the busy flag.
					isRefreshing = false;
					
					if (categoryList == null) {
						categoryList = new ArrayList<Category>();
					}
					// The list is cleared and refilled in place. After line 282 the application's
					// categorys points at this same object, so a failed load below replaces
					// categoryList with a new list rather than emptying the shared one.
					categoryList.clear();
					List<Category> list = ParseJson.getCategorys(response);
					categoryList.addAll(list);
					
					// The application shares this same list object, so other screens see the
					// categories loaded here.
					QHClientApplication.getInstance().categorys = categoryList;
					
			        categorysUpdateHandler.obtainMessage(200, categoryList).sendToTarget();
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
					
					// A failed load posts an empty list, which categorysUpdateHandler turns into
					// the no-result layout and a "bad network" toast.
					isRefreshing = false;
					categoryList = new ArrayList<Category>();
			        categorysUpdateHandler.obtainMessage(200, categoryList).sendToTarget();
				}
			}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> params = super.getHeaders();
					if (params == null || params.isEmpty()) {
						params = new HashMap<String, String>();
					}
					params.put("user-agent", "QuhaoAndroid");
					return params;
				}
			};
			// 30-second timeout with one retry. With the default backoff multiplier of 1 the
			// retry's timeout grows to 60 s, so the error listener can take about 90 s to run.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(
			        30000,
			        1,
			        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			// Caching is off, so each load reaches the server.
			stringRequest.setShouldCache(false);
			stringRequest.setTag(TAG);
			mVolleyQueue.add(stringRequest);

			
		} catch (Exception e) {
			// Any exception while building or queueing the request takes the same path as a
			// network error.
			isRefreshing = false;
			categoryList = new ArrayList<Category>();
	        categorysUpdateHandler.obtainMessage(200, categoryList).sendToTarget();
		}
	}
	
	/**
	 * Builds the category, sort and region panels from categoryList, the fixed sort options and
	 * the city's regions. It restores the current filter selection onto the toggle labels and
	 * panels, stores the wrapped panels in mViewArray and routes panel choices to onRefresh. Each
	 * category load calls it again, so all panels and mViewArray are rebuilt each time.
	 */
	private void initExpandView() {
		
		mViewArray = new HashMap<String,View>();
        
        // Panel height cap; for example a 1920-pixel-high screen gives (int) 1017.6 = 1017.
        int maxHeight = (int) (displayHeight * 0.53);
        
        //美食的数据
		List<String> meishiList = new ArrayList<String>();
		// Child lists keyed by parent index: 0 real categories, 1 new shops, 2 fan
		// recommendations. meishiList holds the parent labels in that same order.
		SparseArray<List<String>> meishiSparse = new SparseArray<List<String>>();
		
		categoryNames = new ArrayList<String>();
		categoryTypes = new ArrayList<String>();
		
		// The "all" entry with type "-1"; getMerchants sends "-1" as an empty meishiValue.
		categoryNames.add("全部分类");
		categoryTypes.add("-1");
		
		if (categoryList != null && !categoryList.isEmpty()) {
			for (int i = 0; i < categoryList.size(); i++) {
				categoryNames.add(categoryList.get(i).cateName);
				categoryTypes.add(categoryList.get(i).categoryType);
			}
		}
		
		meishiSparse.put(0, categoryNames);  //categrory type 0
		// 将父类数据装入
		meishiList.add("菜系");
		
		xindianxincai = new ArrayList<String>();
		xindianxincai.add("新店新菜");
		
		xindianxincaiValues = new ArrayList<String>();
		xindianxincaiValues.add("xindianxincai");
		
    	meishiSparse.put(1, xindianxincai);   // category type 1 
		// 将父类数据装入
		meishiList.add("新店新菜");
		
		fensituijian = new ArrayList<String>();
		fensituijian.add("粉丝推荐");
		
		fensituijianValues = new ArrayList<String>();
		fensituijianValues.add("fensituijian");
		
    	meishiSparse.put(2, fensituijian);   // category type 2
		// 将父类数据装入
		meishiList.add("粉丝推荐");
		
		int meishiIndex1 = 0;
		int meishiIndex2 = 0;
		// With no category chosen yet, "all" is selected. Otherwise the group holding meishiValue
		// gives the parent index and the child index; for example "fensituijian" gives 2 and 0.
		// The checks run in order, so a later match overrides an earlier one.
		if (StringUtils.isNull(meishiKey)) {
            meishiKey = "catetype";
            meishiValue = "-1";
            meishiIndex1 = 0;
            meishiIndex2 = 0;
            
            categoryNameView.setText("全部分类");
		} else {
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
		
        // The category panel receives the parent labels, their child lists and the preselected
        // parent and child indices.
        viewLeft = new ViewMiddle(getActivity(), meishiList, meishiSparse, meishiIndex1, meishiIndex2);
        
        // Sort labels and server values are parallel; for example "按评分排序" at index 1 maps to
        // "-grade".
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
        
        // Unset or "-1" falls back to "-enable", shown as smart sort.
        if (StringUtils.isNull(defaultSortBy) || "-1".equals(defaultSortBy)) {
            defaultSortBy = "-enable";
            
            queueNameView.setText("智能排序");
        }
		
        viewRight = new ViewRight(getActivity(), sortByItems, sortByValues, defaultSortBy);
        
		// Each panel sits in a full-width wrapper. The popup window is as large as the screen, so
		// a tap on the wrapper below the panel closes the open popup through onPressBack.
		RelativeLayout viewLeftLayout = new RelativeLayout(getActivity());
		RelativeLayout.LayoutParams queueParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, maxHeight);
		viewLeftLayout.addView(viewLeft, queueParams);
		if (viewLeftLayout.getParent() != null) {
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
		// Key "0" is read by the category toggle in onCheckedChanged.
		mViewArray.put("0", viewLeftLayout);

		RelativeLayout viewRightLayout = new RelativeLayout(getActivity());
		RelativeLayout.LayoutParams viewRightLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, maxHeight);
		viewRightLP.leftMargin = 0;
		viewRightLP.rightMargin = 0;
		viewRightLayout.addView(viewRight, viewRightLP);
		if (viewRightLayout.getParent() != null) {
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
		
		regions = RegionVO.initRegionVOs(QHClientApplication.getInstance().defaultCity.cityCode);
		// The distance region "附近" is offered only when the located city equals the default city.
		// It is put first, and its plates are radii whose quyuplateCode has the form "distance_"
		// plus a value, with "distance_0" meaning the whole city.
		if (location != null && location.getCityCode().equals(QHClientApplication.getInstance().defaultCity.cityCode)) {
			regions = RegionVO.initRegionVOs(location.getCityCode());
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
        	pvo4.plateCode = "4";
        	pvo4.plateName = "5000米";
        	pvo4.quyuplateCode = "distance_5";
        	regionVO0.plates.add(pvo4);
        	PlateVO pvo5 = new PlateVO();
        	pvo5.plateCode = "0";
        	pvo5.plateName = "全城";
        	pvo5.quyuplateCode = "distance_0";
        	regionVO0.plates.add(pvo5);
        	
        	regions.add(0, regionVO0);
			
			// With no region chosen yet, the distance filter defaults to value "3" and the label
			// of plate 3, "3000米".
			if (StringUtils.isNull(fujinValue)) {
				fujinKey = "distance";
	            fujinValue = "3";
	            selectedRegionView.setText(regions.get(0).plates.get(3).plateName);
	            String quyuplateCode = regions.get(0).plates.get(3).quyuplateCode;
			} else {
				// An existing selection is looked up again: each region whose adCode occurs inside
				// fujinValue is searched for a plate whose quyuplateCode equals it, ignoring case.
				// For example "distance_2" finds "2000米".
				regions = RegionVO.initRegionVOs(QHClientApplication.getInstance().getDefaultCity().cityCode);
				regions.add(0, regionVO0);
				int lengthRe = regions.size();
				for (int i = 0; i < lengthRe; i++) {
					if (fujinValue.contains(regions.get(i).adCode)) {
						int shangquanL = regions.get(i).plates.size();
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
			// Without a location in the default city there is no distance region; the first plate
			// of the first region is the default, keyed by "adcode".
			regions = RegionVO.initRegionVOs(QHClientApplication.getInstance().defaultCity.cityCode);
			if (StringUtils.isNull(fujinValue)) {
				fujinKey = "adcode";
	            // Only this branch reads region 0 and plate 0, so it needs the city to have at
	            // least one region with one plate.
	            fujinValue = regions.get(0).plates.get(0).quyuplateCode;
	            selectedRegionView.setText(regions.get(0).plates.get(0).plateName);
			} else {
				int lengthRe = regions.size();
				for (int i = 0; i < lengthRe; i++) {
					if (fujinValue.contains(regions.get(i).adCode)) {
						int shangquanL = regions.get(i).plates.size();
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
		
		// The region panel gets the possibly extended region list and an empty string as its third
		// argument.
		viewMiddle = new ViewMiddleForQuyu(getActivity(), regions, "");
		
		RelativeLayout viewMiddleLayout = new RelativeLayout(getActivity());
		RelativeLayout.LayoutParams viewMiddleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, maxHeight);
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

		// Each panel reports its choice with the index it has in mViewArray, so onRefresh knows
		// which filter changed.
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

		viewMiddle.setOnSelectListener(new ViewMiddleForQuyu.OnSelectListener() {
			@Override
			public void getValue(String showText) {
				onRefresh(2, showText);
			}
		});
	}
	
	/**
	 * Applies a panel choice: shows the chosen text on its toggle, maps the text back to a filter
	 * value, closes the popup and unticks its toggle, then resets paging. For example choosing
	 * "价格" on the sort panel finds index 2 and sets defaultSortBy to "-averageCost". For the
	 * region panel, only a text equal to a region's adName changes the filter, to that region's
	 * adCode with key "adcode".
	 */
	private void onRefresh(int position, String showText) {
		if (position >= 0 && 0 == position) {
			categoryNameView.setText(showText);
		}
		if (position >= 0 && 1 == position) {
			queueNameView.setText(showText);
		}
		if (position >= 0 && 2 == position) {
			selectedRegionView.setText(showText);
		}
		
		if (0 == position) {
			if (categoryNames.indexOf(showText) >= 0) {
				meishiKey = "catetype";
				meishiValue = categoryTypes.get(categoryNames.indexOf(showText));
			}
			if (fensituijian.indexOf(showText) >= 0) {
				meishiKey = "fensituijian";
				meishiValue = fensituijianValues.get(fensituijian.indexOf(showText));
			}
			if (xindianxincai.indexOf(showText) >= 0) {
				meishiKey = "xindianxincai";
				meishiValue = xindianxincaiValues.get(xindianxincai.indexOf(showText));
			}

			if (popupWindowCategory != null && popupWindowCategory.isShowing()) {
				popupWindowCategory.dismiss();
				categoryNameView.setChecked(false);
			}
		} else if(1 == position) {
			if (popupWindowQueue != null && popupWindowQueue.isShowing()) {
				popupWindowQueue.dismiss();
				queueNameView.setChecked(false);
			}
			defaultSortBy = sortByValues.get(sortByItems.indexOf(showText));
		} else if (2 == position) {
			if (popupWindowRegion != null && popupWindowRegion.isShowing()) {
				popupWindowRegion.dismiss();
				selectedRegionView.setChecked(false);
			}
			for (int i = 0; i < regions.size(); i++) {
				if (showText.equals(regions.get(i).adName)) {
					fujinKey = "adcode";
					fujinValue = regions.get(i).adCode;
				}
			}
		}
		
		// The next merchant request starts again from a fresh first page.
		page = 1;
		needToLoad = true;
        merchants = new ArrayList<Merchant>();
		// Puts the pull view into its header-refresh state so the merchants are loaded again with
		// the new filters.
		mPullToRefreshView.headerRefreshing();
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		stopLocation();
        TCAgent.onPageEnd(getActivity(), "附近商家");
	}
	
	/**
     * 停止定位
     */
    private void stopLocation() {
    	if (mAMapLocationManager != null) {
    		mAMapLocationManager.removeUpdates(this);
    		mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
    }
    
	
	@Override
	public void onDestroyView() {
		// Same release steps as stopLocation, run before the view is torn down.
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
		
		super.onDestroyView();
	}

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
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		// Cancelled Volley requests deliver no callbacks, so no handler touches this fragment
		// after destruction; stopping the queue then ends its worker threads.
		stopLocation();
		if (mVolleyQueue != null) {
			mVolleyQueue.cancelAll(TAG);
			mVolleyQueue.stop();
		}
		super.onDestroy();
	}

	/**
	 * Platform location callbacks are unused; only the AMapLocation overload below acts on a
	 * result.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
		
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		
	}

	@Override
	public void onProviderEnabled(String arg0) {
		
	}

	@Override
	public void onProviderDisabled(String arg0) {
		
	}

	/**
	 * Error code 0 means success. A success starts the category load, stores the location in this
	 * fragment and in the application, stops further updates, shows the address text and enables
	 * relocation. A failure stops location, lets locationHandler load categories if there was
	 * never a location, and enables relocation with a retry hint.
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null && location.getAMapException().getErrorCode() == 0) {
			// The category request is asynchronous, so its handler, and through it initExpandView,
			// normally runs after the location is stored below.
			getCategoriesFromServerAndDisplay();
			this.location = location;
			QHClientApplication.getInstance().location = location;
			cityCode = QHClientApplication.getInstance().defaultCity.cityCode;
			stopLocation();
			// Human-readable description from the location's extras, shown in the list header.
			String locationStr = location.getExtras().getString("desc");
			
			locateMsgHandler.obtainMessage(200, locationStr).sendToTarget();
			reLocationBtnHandler.obtainMessage(200, "true").sendToTarget();
		} else {
			stopLocation();
			
			// locationHandler acts only when no earlier location is stored; it still loads
			// categories, so the list appears without the distance region.
			locationHandler.sendEmptyMessage(200);
			locateMsgHandler.obtainMessage(200, "定位失败，请重新定位").sendToTarget();
			reLocationBtnHandler.obtainMessage(200, "true").sendToTarget();
		} 
	}
	
	
	/**
	 * Requests the current page with the current filters and the user's coordinates. A non-empty
	 * page is appended to merchants; fewer than 20 results, or an empty body or "[]", marks the
	 * last page. A failure lowers page by one when above 1. Every path, including offline and
	 * busy, ends on a handler: merchantsUpdateHandler, queryErrorHandler or unlockHandler.
	 */
	private void getMerchants() {
		
		try {
			
			// Removes the "create merchant" footer before each load; merchantsUpdateHandler adds
			// it again once the last page is reached.
			footerViewHandler.sendEmptyMessage(200);
			
			if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
				queryErrorHandler.sendEmptyMessage(200);
				return;
			}
			
			if(isRefreshing) {
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				return;
			} else {
				isRefreshing = true;
			} 
			
			// "-1" means no sort choice and is sent as an empty sortBy.
			String s = defaultSortBy;
			if (s == null || "-1".equals(s)) {
				s = "";
			}
			
			String meishiTemp = meishiValue;
			// "all" and the two pseudo-categories go out as an empty meishiValue while meishiKey
			// still names the group; for example new shops gives
			// meishiKey=xindianxincai&meishiValue=.
			if (StringUtils.isNull(meishiValue) || "-1".equals(meishiValue) || "xindianxincai".equals(meishiValue) || "fensituijian".equals(meishiValue)) {
				meishiTemp = "";
			}
			
			// Example with assumed filters: page=2, sortBy=-grade, fujinKey=distance,
			// fujinValue=3, meishiKey=catetype and an empty meishiValue.
			String url =  QuhaoConstant.HTTP_URL + "newNextPage?page="+page+"&cityCode="+ QHClientApplication.getInstance().defaultCity.cityCode+"&sortBy="+s + "&fujinKey=" + fujinKey + "&fujinValue=" + fujinValue  + "&meishiKey=" + meishiKey + "&meishiValue=" + meishiTemp;
			
			// userX is the longitude and userY the latitude; without a location both are sent as
			// 0.000000.
			if (location != null) {
				url += "&userX="+location.getLongitude()+"&userY=" + location.getLatitude();
			} else {
				url += "&userX=0.000000&userY=0.000000";
			}
			
			StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					isRefreshing = false;
					// An empty body or an empty JSON array ends paging, and the current list is
					// posted again unchanged.
					if (StringUtils.isNull(response) || "[]".equals(response)) {
						if (merchants == null) {
							merchants = new ArrayList<Merchant>();
						}
						needToLoad = false;
						merchantsUpdateHandler.obtainMessage(200, merchants).sendToTarget();
					} else {
						if (merchants == null) {
							merchants = new ArrayList<Merchant>();
						}
						
						List<Merchant> mers = ParseJson.getMerchants(response);
						// Pages hold 20 merchants, so a shorter page is the last. For example 35
						// results come as 20 and then 15, and the 15 clears needToLoad.
						if (mers.size() < 20) {
							needToLoad = false;
						}
						merchants.addAll(mers);
						
				        merchantsUpdateHandler.obtainMessage(200, merchants).sendToTarget();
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
					
					isRefreshing = false;
					// Rolls back the page the footer pull had advanced. For example a failed page
					// 3 leaves page 2, and the next pull asks for page 3 again.
					if (page > 1) {
						page = page - 1;
					}
					if (merchants == null) {
						merchants = new ArrayList<Merchant>();
					}
			        merchantsUpdateHandler.obtainMessage(200, merchants).sendToTarget();
				}
			}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> params = super.getHeaders();
					if (params == null || params.isEmpty()) {
						params = new HashMap<String, String>();
					}
					params.put("user-agent", "QuhaoAndroid");
					return params;
				}
			};
			// Same policy as the category request: 30 s timeout and one retry.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(
			        30000,
			        1,
			        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			stringRequest.setShouldCache(false);
			stringRequest.setTag(TAG);
			mVolleyQueue.add(stringRequest);
		} catch (Exception e) {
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
		if (StringUtils.isNotNull(cityCode) && !cityCode.equals(QHClientApplication.getInstance().defaultCity.cityCode) || merchants == null || merchants.isEmpty()) {
			try {
				if(ActivityUtil.isNetWorkAvailable(getActivity())) {
					stopLocation();
					cityCode = QHClientApplication.getInstance().defaultCity.cityCode;
					// Empty filters make initExpandView choose the defaults for the new city.
					fujinKey = "";
					fujinValue = "";
					meishiKey = "";
					meishiValue = "";
					
					mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
					//禁止使用GPS
					mAMapLocationManager.setGpsEnable(false);
					// Unlike the first request in onCreateView, this one asks with a minimum time
					// of 60000.
					mAMapLocationManager.requestLocationData("lbs", 60000, 100, this);
				} else {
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
		}
	}

	@Override
	public void onClick(View v) {
		if (isClick) {
			return;
		} else {
			isClick = true;
		} 
		switch (v.getId()) {
		// 重新定位
		case R.id.re_location:
			// The lock is released at once because relocation does not wait for the fix.
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			Runnable requestLocation = new Runnable() {
				@Override
				public void run() {
					// Runs on the main thread, where the location manager is also used.
					try {
						if(ActivityUtil.isNetWorkAvailable(getActivity())) {
							stopLocation();
							mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
							//禁止使用GPS
							mAMapLocationManager.setGpsEnable(false);
							
							mAMapLocationManager.requestLocationData("lbs", 60000, 100, NearbyFragmentSecQuyu.this);
							// The button stays disabled until onLocationChanged or a failure path
							// enables it again.
							locateMsgHandler.obtainMessage(200, "请稍等...").sendToTarget();
							reLocationBtnHandler.obtainMessage(200, "false").sendToTarget();
						} else {
							locateMsgHandler.obtainMessage(200, "网络未开启...").sendToTarget();
							reLocationBtnHandler.obtainMessage(200, "true").sendToTarget();
						}
					} catch (Exception e) {
						locateMsgHandler.obtainMessage(200, "定位失败，请手动定位").sendToTarget();
						reLocationBtnHandler.obtainMessage(200, "true").sendToTarget();
					}
				}
			};
			requestLocation.run();
			break;
		// search
		case R.id.btn_search:
			Intent intent = new Intent();
			intent.setClass(getActivity(), SearchMainActivity.class);
			startActivity(intent);
			// The zero delay still queues the release, so it happens after the current event has
			// been handled.
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
			break;
		// 没有结果
		case R.id.no_result_layout:
			// Retrying from the no-result screen shows the loading state and the pull view again,
			// then restarts location; a success goes on to categories and merchants as on first
			// start.
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			
			contentView.findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
        	contentView.findViewById(R.id.serverdata).setVisibility(View.GONE);
        	
        	mPullToRefreshView.setVisibility(View.VISIBLE);
        	noResultLayout.setVisibility(View.GONE);
        	
        	Runnable requestLocation1 = new Runnable() {
				@Override
				public void run() {
					try {
						if(ActivityUtil.isNetWorkAvailable(getActivity())) {
							stopLocation();
							mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
							//禁止使用GPS
							mAMapLocationManager.setGpsEnable(false);
							
							mAMapLocationManager.requestLocationData("lbs", 60000, 100, NearbyFragmentSecQuyu.this);
							locateMsgHandler.obtainMessage(200, "请稍等...").sendToTarget();
							reLocationBtnHandler.obtainMessage(200, "false").sendToTarget();
						} else {
							locateMsgHandler.obtainMessage(200, "网络未开启...").sendToTarget();
							reLocationBtnHandler.obtainMessage(200, "true").sendToTarget();
						}
					} catch (Exception e) {
						locateMsgHandler.obtainMessage(200, "定位失败，请手动定位").sendToTarget();
						reLocationBtnHandler.obtainMessage(200, "true").sendToTarget();
					}
				}
			};
			requestLocation1.run();
			break;
		// chat
		case R.id.btn_chat:
			// Only a logged-in user with account info reaches the chat screen; everyone else is
			// sent to login.
			if (QHClientApplication.getInstance().isLogined && QHClientApplication.getInstance().getAccountInfo() != null) {
				Intent intent2 = new Intent();
				intent2.setClass(getActivity(), ChatMainActivity.class);
				startActivity(intent2);
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
			} else {
				Intent intent3 = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent3);
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
			}
			break;
		default:
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			break;
		}
	}
	
	/**
	 * 按下返回键时，关闭弹出的分类、区域等信息
	 * 
	 * @return
	 */
	public boolean onPressBack() {
		// Closes at most one popup, checking category, then sort, then region, and unticks its
		// toggle. Returns true when one was closed and false when none was showing.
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

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Posted to the pull view so the reset runs on the main thread after the current event. It
		// shows the loading bar, goes back to page 1, scrolls to the top and starts with a new
		// empty list before loading.
		mPullToRefreshView.post(new Runnable() {
			@Override
			public void run() {
				contentView.findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
	        	contentView.findViewById(R.id.serverdata).setVisibility(View.GONE);
	        	page = 1;
	        	needToLoad = true;
	        	merchantsListView.setSelectionFromTop(0, 0);
	        	merchants = new ArrayList<Merchant>();
				getMerchants();
			}
		});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.post(new Runnable() {
			@Override
			public void run() {
				// The page number rises before the request is made, unless one is in flight.
				if (!isRefreshing) {
					page = page + 1;
				}
				getMerchants();
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		if (isClick) {
			return;
		} else {
			isClick = true;
		} 
		switch (arg0.getId()) {
		case R.id.region_selected_name:
			// Unticking the toggle only closes its popup.
			if (!selectedRegionView.isChecked()) {
				if (popupWindowRegion != null && popupWindowRegion.isShowing()) {
					popupWindowRegion.dismiss();
				}
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				return;
			}
			
			// Before initExpandView has run there are no panels to show.
			if (mViewArray == null || mViewArray.isEmpty()) {
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				return;
			}
			
			// Opening one popup closes the other two and unticks their toggles, so at most one is
			// shown.
			if (popupWindowCategory != null && popupWindowCategory.isShowing()) {
				popupWindowCategory.dismiss();
				categoryNameView.setChecked(false);
			}
			
			if (popupWindowQueue != null && popupWindowQueue.isShowing()) {
				popupWindowQueue.dismiss();
				queueNameView.setChecked(false);
			}
			
			View viewRegion = mViewArray.get("2");
			// Created once with the screen size, not focusable and closing on outside touches.
			// Later openings swap in the current panel, because initExpandView builds a new one on
			// each category load.
			if (popupWindowRegion == null) {
				popupWindowRegion = new PopupWindow(viewRegion, displayWidth, displayHeight);
				popupWindowRegion.setAnimationStyle(R.style.PopupWindowAnimation);
				popupWindowRegion.setFocusable(false);
				popupWindowRegion.setOutsideTouchable(true);
			} else {
				popupWindowRegion.setContentView(viewRegion);
			}
			
			// Drops down under the region bar, or closes if it is already showing.
			if (!popupWindowRegion.isShowing()) {
				selectedRegionView.setChecked(true);
				popupWindowRegion.showAsDropDown(selectRegionLayout);
			} else {
				popupWindowRegion.dismiss();
				selectedRegionView.setChecked(false);
			}
			
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
			
			break;
		case R.id.categoryName:
			// Same flow as the region toggle, for the category panel under key "0".
			if (!categoryNameView.isChecked()) {
				if (popupWindowCategory != null && popupWindowCategory.isShowing()) {
					popupWindowCategory.dismiss();
				}
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				return;
			}
			
			if (mViewArray == null || mViewArray.isEmpty()) {
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				return;
			}
			
			if (popupWindowQueue != null && popupWindowQueue.isShowing()) {
				queueNameView.setChecked(false);
				popupWindowQueue.dismiss();
			}
			
			if (popupWindowRegion != null && popupWindowRegion.isShowing()) {
				popupWindowRegion.dismiss();
				selectedRegionView.setChecked(false);
			}
			
			View view1 = mViewArray.get("0");
			if (popupWindowCategory == null) {
				popupWindowCategory = new PopupWindow(view1, displayWidth, displayHeight);
				popupWindowCategory.setAnimationStyle(R.style.PopupWindowAnimation);
				popupWindowCategory.setFocusable(false);
				popupWindowCategory.setOutsideTouchable(true);
			} else {
				popupWindowCategory.setContentView(view1);
			}
			
			if (!popupWindowCategory.isShowing()) {
				popupWindowCategory.showAsDropDown(categoryLayout);
				categoryNameView.setChecked(true);
			} else {
				popupWindowCategory.dismiss();
				categoryNameView.setChecked(false);
			}
			
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
			
			break;
        case R.id.queueName:
        	// Same flow again, for the sort panel under key "1".
        	if (!queueNameView.isChecked()) {
        		if (popupWindowQueue != null && popupWindowQueue.isShowing()) {
					popupWindowQueue.dismiss();
				}
        		unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
        		return;
			}
			
			if (mViewArray == null || mViewArray.isEmpty()) {
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				return;
			}
			
			if (popupWindowCategory != null && popupWindowCategory.isShowing()) {
				popupWindowCategory.dismiss();
				categoryNameView.setChecked(false);
			}
			
			if (popupWindowRegion != null && popupWindowRegion.isShowing()) {
				popupWindowRegion.dismiss();
				selectedRegionView.setChecked(false);
			}
			
            View view= mViewArray.get("1");
            if (popupWindowQueue == null) {
            	popupWindowQueue = new PopupWindow(view, displayWidth, displayHeight);
				popupWindowQueue.setAnimationStyle(R.style.PopupWindowAnimation);
				popupWindowQueue.setFocusable(false);
				popupWindowQueue.setOutsideTouchable(true);
			} else {
				popupWindowQueue.setContentView(view);
			}
            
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
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			break;
		}
		
	}
	
    /**
     * Runs after a failed location attempt. Only while no location has ever been stored does it
     * load categories, show the manual relocation hint, enable the relocate button and stop
     * location.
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
	 * Shows a status string in the list header; messages that arrive before the header exists are
	 * ignored.
	 */
	protected Handler locateMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				String s = (String)msg.obj;
				if(locationResultTitle != null)
					locationResultTitle.setText(s);
			}
			
		}
	};
	
	
	
	/**
	 * The string "true" enables the relocate button; any other string disables it.
	 */
	protected Handler reLocationBtnHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				String s = (String)msg.obj;
				if ("true".equals(s)) {
					reLocateBtn.setEnabled(true);
				} else {
					reLocateBtn.setEnabled(false);
				}
			}
		}
	};

    /**
     * The only place isClick is cleared; other message codes are ignored.
     */
    protected Handler unlockHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UNLOCK_CLICK) {
            	isClick = false;
            }
        }
    };

    /**
     * An empty or null category list shows the no-result layout with a "bad network" toast.
     * Otherwise the panels are built, paging is reset and the first merchant page is requested.
     * Either way the tap lock is released 1 s later.
     */
    private Handler categorysUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (msg.what == 200) {
	            super.handleMessage(msg);
	
	            @SuppressWarnings("unchecked")
	            List<Category> cates = (List<Category>) msg.obj;
	            if (cates == null || cates.isEmpty()) {
	            	mPullToRefreshView.setVisibility(View.GONE);
	        		noResultLayout.setVisibility(View.VISIBLE);
	        		
	        		contentView.findViewById(R.id.loadingbar).setVisibility(View.GONE);
		        	contentView.findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
		        	
		        	Toast.makeText(NearbyFragmentSecQuyu.this.getActivity(), "亲，网络不好哦。", Toast.LENGTH_SHORT).show();
	            } else {
	            	initExpandView();
	            	
	            	page = 1;
	    			needToLoad = true;
			    	
			    	contentView.findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
			    	contentView.findViewById(R.id.serverdata).setVisibility(View.GONE);
			    	
			    	merchants = new ArrayList<Merchant>();
	            	getMerchants();
	            }
	            
	    		//防止重复点击
	            unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
        	}
        }
    };
    
    /**
     * Stops further paging, hides the loading bar, ends both refresh animations, disables the
     * footer pull and shows the no-result layout, which can be tapped to retry.
     */
    private Handler queryErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
	            super.handleMessage(msg);
	            
	            needToLoad = false;
	            
		    	contentView.findViewById(R.id.loadingbar).setVisibility(View.GONE);
	        	contentView.findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
	        	
	        	mPullToRefreshView.onHeaderRefreshComplete();
	    		mPullToRefreshView.onFooterRefreshComplete();
	    		mPullToRefreshView.setEnableFooterView(false);
	    		
	        	mPullToRefreshView.setVisibility(View.GONE);
	    		noResultLayout.setVisibility(View.VISIBLE);
	    		
	    		//防止重复点击
	    		unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			}
		}
	};

    /**
     * Shows the list after each merchant response. The adapter is created on the first result,
     * with the no_logo placeholder, memory and disk caches and RGB_565 bitmaps at 2 bytes per
     * pixel instead of 4; later results hand the adapter the current list. It then hides the
     * loading bar, ends the refresh animations and sets the footer from needToLoad.
     */
    protected Handler merchantsUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if (msg.what == 200) {
	            super.handleMessage(msg);
	            
	            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)merchantsListView.getLayoutParams();
	            merchantsListView.setLayoutParams(params);
	            merchantsListView.invalidate();
	            merchantsListView.setVisibility(View.VISIBLE);
	            
	            mPullToRefreshView.setVisibility(View.VISIBLE);
	            
	            // Only at creation does an empty result switch to the no-result layout.
	            if (merchantAdapter == null) {
	            	DisplayImageOptions options = new DisplayImageOptions.Builder()
	    			.showImageOnLoading(R.drawable.no_logo)
	    			.showImageForEmptyUri(R.drawable.no_logo)
	    			.showImageOnFail(R.drawable.no_logo)
	    			.cacheInMemory(true)
	    			.cacheOnDisk(true)
	    			.considerExifParams(true)
	    			.bitmapConfig(Bitmap.Config.RGB_565)
	    			.build();
	    			merchantAdapter = new MerchantAdapter(getActivity(), merchantsListView, merchants, options, animateFirstListener);
	    			merchantsListView.setAdapter(merchantAdapter);
	    			
	    			if (merchants == null || merchants.isEmpty()) {
	            		mPullToRefreshView.setVisibility(View.GONE);
	            		noResultLayout.setVisibility(View.VISIBLE);
	            	} else {
	            		mPullToRefreshView.setVisibility(View.VISIBLE);
	            		noResultLayout.setVisibility(View.GONE);
	            	}
				} else {
					// Refers to the adapter's list so a reset, which makes a new list, is still
					// shown.
					merchantAdapter.merchants = merchants;
				}
	            merchantAdapter.notifyDataSetChanged();
	            
	        	contentView.findViewById(R.id.loadingbar).setVisibility(View.GONE);
	        	contentView.findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
	        	mPullToRefreshView.onHeaderRefreshComplete();
	    		mPullToRefreshView.onFooterRefreshComplete();
	    		// On the last page, footer pulls are disabled and a "create merchant" row is
	    		// added; tapping it opens CreateMerchantActivity. footerViewHandler removes that
	    		// row before the next load.
	    		if (!needToLoad) {
					mPullToRefreshView.setEnableFooterView(false);
					footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view_create_merchant_layout, null);
					merchantCreateLayout = (LinearLayout) footerView.findViewById(R.id.merchant_create_layout);
		            merchantCreateLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setClass(getActivity(), CreateMerchantActivity.class);
							startActivity(intent);
						}
					});
		            merchantsListView.addFooterView(footerView);
				} else {
					mPullToRefreshView.setEnableFooterView(true);
				}
	    		
	    		//防止重复点击
	    		unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
        	}
        }
    };
    
    /**
     * Removes the "create merchant" row if one was added; only the latest row is kept in
     * footerView.
     */
    protected Handler footerViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200 && footerView != null) {
				merchantsListView.removeFooterView(footerView);
			}
		}
	};

    /**
     * Fades an image in over 500 ms the first time its URI is shown; later displays of the same
     * URI appear at once. The URI list is static and synchronized, so it is shared by every
     * instance, and the shown code never removes entries.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A failed load gives a null bitmap and is not recorded, so a later successful load of
            // that URI still fades in.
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
