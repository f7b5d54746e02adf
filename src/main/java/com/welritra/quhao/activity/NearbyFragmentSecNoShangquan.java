/*
 * Shows a pull-to-refresh list of merchants for the selected city, filtered by cuisine, sort order
 * and district or distance. A network location request from onCreateView, onResume or a retry tap
 * ends in onLocationChanged, which requests the categories. categorysUpdateHandler then builds the
 * three drop-down panels in initExpandView and loads page 1 through getMerchants, and
 * merchantsUpdateHandler binds each result to the adapter. A panel pick goes through onRefresh,
 * which rewrites the filter fields read when the request URL is built. isRefreshing is shared by
 * both requests, and isClick blocks taps until unlockHandler clears it.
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
import com.android.volley.Request.Method;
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
import com.welritra.quhao.view.expandtab.ViewRight;
import com.welritra.quhao.view.refresh.PullToRefreshView;
import com.welritra.quhao.vo.Category;
import com.welritra.quhao.vo.Merchant;
import com.welritra.quhao.vo.RegionVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the location listener, click listener, both pull-to-refresh listeners and
 * the toggle listener, so every callback below works on this one instance's fields.
 */
public class NearbyFragmentSecNoShangquan extends Fragment implements AMapLocationListener,
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
		android.widget.CompoundButton.OnCheckedChangeListener {
	/**
	 * Used as the Volley tag on every request and for cancelAll in onDestroy, so all of this
	 * fragment's requests can be dropped together.
	 */
	private static final String TAG = NearbyFragmentSecNoShangquan.class.getName();
	/**
	 * Message code for unlockHandler; only this code clears isClick.
	 */
	private final int UNLOCK_CLICK=1000;
	/**
	 * 1-based page number sent to the server. It is reset to 1 on every new search, raised by
	 * onFooterRefresh and lowered again if that page fails.
	 */
	private int page=1;
	/**
	 * Whether another page may exist. It is cleared when a page is empty or shorter than 20
	 * merchants, or when the query fails, which also swaps the footer pull for the create-merchant
	 * footer.
	 */
	private boolean needToLoad=true;
	private View footerView;
	private LocationManagerProxy mAMapLocationManager;
	private ViewGroup group = null;
	private PullToRefreshView mPullToRefreshView;
	private ViewMiddle viewLeft;
	private ViewRight viewRight;
	private ViewMiddle viewMiddle;
	/**
	 * Drop-down panels keyed "0" (cuisine), "1" (sort) and "2" (district or distance). The map
	 * stays empty until initExpandView runs, so the toggles open nothing before the categories
	 * load.
	 */
	private Map<String, View> mViewArray = new HashMap<String, View>();
	private LinearLayout categoryLayout;
	private LinearLayout queueLayout;
	private ToggleButton categoryNameView;
	private ToggleButton queueNameView;
	private ToggleButton selectedRegionView;
	private LinearLayout selectRegionLayout;
	private PopupWindow popupWindowCategory, popupWindowQueue,
			popupWindowRegion;
	private List<Category> categoryList;
	/**
	 * categoryTypes and categoryNames are parallel: index 0 is the all-categories entry with type
	 * "-1", and index i+1 holds categoryList.get(i).
	 */
	private List<String> categoryTypes = new ArrayList<String>();
	private List<String> categoryNames = new ArrayList<String>();
	/**
	 * Parallel lists; onRefresh maps a shown label to the value at the same index.
	 */
	private List<String> sortByValues = new ArrayList<String>();
	private List<String> sortByItems = new ArrayList<String>();
	/**
	 * Parallel distance labels and values, filled only when a usable fix exists; value "0" pairs
	 * with the last label.
	 */
	private List<String> distanceNames = new ArrayList<String>();
	private List<String> distanceValues = new ArrayList<String>();
	/**
	 * Single-entry groups for the two special cuisine choices. Their values are also used as
	 * meishiKey and are sent empty as meishiValue in getMerchants.
	 */
	private List<String> xindianxincai = new ArrayList<String>();
	private List<String> xindianxincaiValues = new ArrayList<String>();
	private List<String> fensituijian = new ArrayList<String>();
	private List<String> fensituijianValues = new ArrayList<String>();
	/**
	 * Sent as sortBy; an empty value or "-1" is replaced by "-enable" in initExpandView.
	 */
	private String defaultSortBy = "";
	private int displayWidth;
	private int displayHeight;
	/**
	 * Last good fix. It is null until one arrives, which hides the distance group and sends zero
	 * coordinates.
	 */
	private AMapLocation location;
	private String cityCode;
	/**
	 * Districts of the current city, rebuilt by initExpandView; onRefresh matches a picked label
	 * against adName to get its adCode.
	 */
	private ArrayList<RegionVO> regions = new ArrayList<RegionVO>();
	/**
	 * 1.用户的位置  2.行政区域下的商家 3.新店新菜 4.粉丝推荐
	 */
	private String fujinKey = "";
	/**
	 * fujinKey becomes "distance" or "adcode" once initExpandView or onRefresh sets it; an empty
	 * value makes the next initExpandView pick the defaults.
	 */
	private String fujinValue = "";
	/**
	 * meishiKey is "catetype", "fensituijian" or "xindianxincai"; meishiValue holds the category
	 * type or the matching special value.
	 */
	private String meishiKey = "";
	private String meishiValue = "";
	protected ListView merchantsListView;
	private List<Merchant> merchants;
	private LinearLayout noResultLayout;
	private MerchantAdapter merchantAdapter;
	private LinearLayout merchantCreateLayout;
	/**
	 * Tap lock set by onClick and onCheckedChanged and cleared by unlockHandler; taps are ignored
	 * until that message is handled.
	 */
	private boolean isClick;
	/**
	 * True while a categories or merchants request is in flight; getCategoriesFromServerAndDisplay
	 * drops new calls while it is set.
	 */
	private boolean isRefreshing=false;
	private Button btnSearch;
	private Button btnChat;
	
	private RequestQueue mVolleyQueue;
	/**
	 * The merchants request in flight, or null; getMerchants cancels it before starting a new one.
	 */
	private StringRequest merchantsRequest;
	
	protected ImageLoadingListener animateFirstListener =new AnimateFirstDisplayListener();
	
	/**
	 * Fades an image in over 500 ms the first time its URI loads successfully; later loads of the
	 * same URI are shown without animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the record of shown URIs is shared by every instance and kept for the life of
		 * the process; it grows by one entry per distinct URI.
		 */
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
	
	/**
	 * Reached only from the failure branch of onLocationChanged. With no earlier fix it still
	 * loads the categories, so the list is filled for the selected city without a position; with
	 * an earlier fix it does nothing.
	 */
	private Handler locationHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(location==null){
				getCategoriesFromServerAndDisplay();
				locationResultTitle.setText("定位失败，请手动定位");
				reLocationBtnHandler.obtainMessage(
						200, "true").sendToTarget();
				stopLocation();
			}
		}

	};
	
	/**
	 * Shows the String in msg.obj as the location status text when the header title exists.
	 */
	protected Handler locateMsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				String locationMsg = (String) msg.obj;
				if(locationResultTitle!=null)
					locationResultTitle.setText(locationMsg);
			}
		}
	};
	
	/**
	 * Enables the re-locate button when msg.obj is "true" and disables it for any other string.
	 */
	protected Handler reLocationBtnHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				String enable = (String) msg.obj;
				if ("true".equals(enable)) 
					reLocateBtn.setEnabled(true);
				else
					reLocateBtn.setEnabled(false);
			}
		}

	};
	private View contentView;
	private Button reLocateBtn;
	private TextView locationResultTitle;
	private View locationResultHeaderView;
	
	/**
	 * Clears the tap lock. Callers send this at once, with zero delay, or after 1000 ms to absorb
	 * repeated taps.
	 */
	protected Handler unlockHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == UNLOCK_CLICK) {
				isClick= false;
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation. A later call detaches it from its old
		// parent and returns it, so the list, filters and panels survive instead of being rebuilt.
		if(contentView!=null){
			ViewGroup vg = (ViewGroup) contentView.getParent();
			if (vg != null) {
				vg.removeView(contentView);
			}
			return contentView;
		}else{
			this.group = container;
			// Each fragment has its own Volley queue, which onDestroy stops.
			mVolleyQueue=Volley.newRequestQueue(getActivity());
			// Remembered so that onResume can tell when the selected city has changed.
			this.cityCode=QHClientApplication.getInstance().defaultCity.cityCode;
			contentView = (View) inflater.inflate(R.layout.nearby_fragment_sec_layout, container, false);
			merchantsListView = (ListView) contentView.findViewById(R.id.merchantsListView);
			// Pauses image loading while the list scrolls or flings.
			merchantsListView.setOnScrollListener(
					new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
			mPullToRefreshView = (PullToRefreshView) contentView
					.findViewById(R.id.main_pull_refresh_view);
			mPullToRefreshView.setOnHeaderRefreshListener(this);
			mPullToRefreshView.setOnFooterRefreshListener(this);
			mPullToRefreshView.setEnableFooterView(true); 
			noResultLayout=(LinearLayout) contentView.findViewById(R.id.no_result_layout);
			noResultLayout.setOnClickListener(this);
			categoryLayout = (LinearLayout) contentView
					.findViewById(R.id.category_layout);
			queueLayout = (LinearLayout) contentView
					.findViewById(R.id.queue_layout);
			categoryNameView = (ToggleButton) contentView
					.findViewById(R.id.categoryName);
			queueNameView = (ToggleButton) contentView
					.findViewById(R.id.queueName);
			// 在onCheckedChanged函数中增加响应
			queueNameView.setOnCheckedChangeListener(this);
			categoryNameView.setOnCheckedChangeListener(this);
			btnSearch= (Button) contentView.findViewById(R.id.btn_search);
			btnSearch.setOnClickListener(this);
			btnChat= (Button)contentView.findViewById(R.id.btn_chat);
			btnChat.setOnClickListener(this);
			// Screen size sets the popup window size and the 53% panel height in initExpandView.
			displayWidth = getActivity().getWindowManager().getDefaultDisplay()
					.getWidth();
			displayHeight = getActivity().getWindowManager()
					.getDefaultDisplay().getHeight();
			selectedRegionView = (ToggleButton) contentView
					.findViewById(R.id.region_selected_name);
			selectRegionLayout = (LinearLayout) contentView
					.findViewById(R.id.region_selected_layout);
			// 选择行政区域的对话框
			selectedRegionView.setOnCheckedChangeListener(this);
			merchantsListView = (ListView) contentView
					.findViewById(R.id.merchantsListView);
			merchantsListView.setNextFocusDownId(R.id.merchantsListView);
			// The list stays hidden until merchantsUpdateHandler handles its first result.
			merchantsListView.setVisibility(View.GONE);
			
			locationResultHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.location_result_layout, null);
			locationResultTitle=(TextView) locationResultHeaderView.findViewById(R.id.location_result_title);
			reLocateBtn = (Button) locationResultHeaderView
					.findViewById(R.id.re_location);
			reLocateBtn.setOnClickListener(this);
			// The location status header is added here, before merchantsUpdateHandler calls
			// setAdapter, which ListView on older platform versions requires.
			merchantsListView.addHeaderView(locationResultHeaderView);
			try {
				// Location uses network positioning only, with GPS off. On first display merchants
				// is still null, so onResume runs next, and its stopLocation replaces this request
				// with its own.
				if(ActivityUtil.isNetWorkAvailable(getActivity())){
					stopLocation();
					mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
					mAMapLocationManager.setGpsEnable(false);
					mAMapLocationManager.requestLocationData("lbs", -1, 100, this);
				}else{
					// Without a network, the error handler shows the retry layout and the
					// re-locate button is enabled.
					queryErrorHandler.sendEmptyMessage(200);
					
					locateMsgHandler.obtainMessage(
							200, "网络未开启...").sendToTarget();
					reLocationBtnHandler.obtainMessage(
							200, "true").sendToTarget();
				}
				
			
			} catch (Exception e) {
					queryErrorHandler.sendEmptyMessage(200);
					
					locateMsgHandler.obtainMessage(
							200, "定位失败").sendToTarget();
					reLocationBtnHandler.obtainMessage(
							200, "true").sendToTarget();
					e.printStackTrace();
			}
			//加载菜系分类的数据
			this.contentView.findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
			this.contentView.findViewById(R.id.serverdata).setVisibility(View.GONE);
			if(!ActivityUtil.isNetWorkAvailable(getActivity())){
				Toast.makeText(getActivity(), R.string.network_error_info, Toast.LENGTH_SHORT).show();
				queryErrorHandler.sendEmptyMessage(200);
			}
		}
		return contentView;
	}

	/**
	 * Unregisters this listener and destroys the manager, then nulls the field so the next request
	 * creates a fresh one; with no manager it only nulls the field.
	 */
	private void stopLocation(){
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}
	
	/**
	 * Runs when the categories request ends, with categoryList filled on success or empty on
	 * failure. A non-empty list rebuilds the panels, resets paging and loads page 1; an empty list
	 * shows the retry layout. Either way the tap lock clears a second later.
	 */
	private Handler categorysUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				super.handleMessage(msg);
				if (categoryList!=null&&!categoryList.isEmpty()) {
					initExpandView();
					page=1;
					needToLoad=true;
					contentView.findViewById(R.id.loadingbar)
					.setVisibility(View.VISIBLE);
					contentView.findViewById(R.id.serverdata)
					.setVisibility(View.GONE);
					merchants=new ArrayList<Merchant>();
					// A fresh list, so page 1 does not append to old results.
					getMerchants();
				} else {
					mPullToRefreshView.setVisibility(View.GONE);
					noResultLayout.setVisibility(View.VISIBLE);
					contentView
							.findViewById(R.id.loadingbar)
							.setVisibility(View.GONE);
					contentView.findViewById(R.id.serverdata)
							.setVisibility(View.VISIBLE);
					Toast.makeText(getActivity(), "亲，网络不好哦。", Toast.LENGTH_SHORT).show();
				}
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			}
		}
	};

	/**
	 * Loads the selected city's categories and hands the result to categorysUpdateHandler. Each
	 * path, including errors and exceptions, ends in either queryErrorHandler or
	 * categorysUpdateHandler, except the busy path, which only releases the tap lock.
	 */
	public void getCategoriesFromServerAndDisplay() {
		System.currentTimeMillis();
		try {
			if(!ActivityUtil.isNetWorkAvailable(getActivity())){
				queryErrorHandler.sendEmptyMessage(200);
			}else{
				// A selected city is required; its code is the only query parameter.
				if(QHClientApplication.getInstance().defaultCity==null||StringUtils.isNull(QHClientApplication.getInstance().defaultCity.cityCode)){
					Toast.makeText(getActivity(), "亲， 要选择城市才能查询哦", Toast.LENGTH_SHORT).show();
					queryErrorHandler.sendEmptyMessage(200);
				}else{
					// While any request is running, this call is dropped.
					if(isRefreshing){
						unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					}else{
						isRefreshing=true;
						String url = QuhaoConstant.HTTP_URL
						+ "allCategories?cityCode="
						+ QHClientApplication.getInstance().defaultCity.cityCode;
						// Volley delivers both callbacks on the main thread, so they can touch
						// views and fields directly.
						StringRequest stringRequest=new StringRequest(Method.GET, url, new Response.Listener<String>() {
						    @Override
						    public void onResponse(String response) {
								isRefreshing=false;
								if (categoryList == null) {
									categoryList = new ArrayList<Category>();
								}
								// categoryList is cleared and refilled in place, and on success
								// the same list object is stored as the application's categorys.
								categoryList.clear();
								categoryList.addAll(ParseJson.getCategorys(response));
								// 初始化一次对象到内存中去
								QHClientApplication.getInstance().categorys=categoryList;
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
								// A failure is reported as an empty list, which sends
								// categorysUpdateHandler down its retry-layout branch.
								isRefreshing=false;
								categoryList = new ArrayList<Category>();
								categorysUpdateHandler.obtainMessage(200, categoryList).sendToTarget();
						    }
						}) {
							@Override
							public Map<String, String> getHeaders() throws AuthFailureError {
								// Keeps any headers from the base request and adds a fixed
								// user-agent; a new map is made when the base returns none.
								Map<String, String> headers =super.getHeaders();
								if (headers == null
										|| headers.isEmpty()) {
									headers = new HashMap<String, String>();
								}
								headers.put("user-agent", "QuhaoAndroid");  
								return headers;
							}
						};
						// 30-second timeout with one retry. The multiplier 1.0 makes the retry
						// wait 30 + 30 × 1.0 = 60 seconds. Caching is off, so every call reaches
						// the server.
						stringRequest.setRetryPolicy(new DefaultRetryPolicy(30*1000, 1, 1.0f));
						stringRequest.setShouldCache(false);
						stringRequest.setTag(TAG);
						mVolleyQueue.add(stringRequest);
					}
				}
			}
		} catch (Exception e) {
			// An exception while building or queuing the request ends the same way as a failed
			// response.
			isRefreshing=false;
			categoryList = new ArrayList<Category>();
			categorysUpdateHandler.obtainMessage(200, categoryList).sendToTarget();
		}

	}

	/**
	 * 初始化分类、排序、区域三个下拉视图
	 */
	private void initExpandView() {
		// Rebuilt on every categories load; the popups pick up the new panels through
		// setContentView.
		mViewArray = new HashMap<String, View>();
		// Panel height is 53% of the screen; for example, a 1280-pixel display gives (int) 678.4 =
		// 678.
		int maxHeight = (int) (displayHeight * 0.53);
		List<String> meishiList = new ArrayList<String>();
		// Maps each group index of the cuisine panel to its items: group 0 holds the cuisines,
		// groups 1 and 2 the two single-entry special choices.
		SparseArray<List<String>> meishiSparse = new SparseArray<List<String>>();
		// 分类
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
		//菜系的分类添加
		meishiSparse.put(0, categoryNames);
		meishiList.add("菜系");
		
		//新店新菜
		xindianxincai = new ArrayList<String>();
		xindianxincai.add("新店新菜");
		xindianxincaiValues=new ArrayList<String>();
		xindianxincaiValues.add("xindianxincai");
		meishiSparse.put(1, xindianxincai);
		meishiList.add("新店新菜");

		//粉丝推荐
		fensituijian = new ArrayList<String>();
		fensituijian.add("粉丝推荐");
		fensituijianValues=new ArrayList<String>();
		fensituijianValues.add("fensituijian");
		meishiSparse.put(2, fensituijian);
		meishiList.add("粉丝推荐");
		
		int meishiIndex1 = 0, meishiIndex2 = 0;
		// Restores the cuisine selection. Without a key it selects all categories (type "-1").
		// Otherwise meishiValue is looked up in the three value lists, later matches overriding
		// earlier ones; for example, "fensituijian" gives group 2, item 0.
		if (StringUtils.isNull(this.meishiKey)) {
			this.meishiKey="catetype";
			this.meishiValue="-1";
			meishiIndex1 = 0;
			meishiIndex2 = 0;
			categoryNameView.setText("全部分类");
		}else{
			if(categoryTypes.indexOf(meishiValue)>=0){
				meishiIndex1=0;
				meishiIndex2=categoryTypes.indexOf(meishiValue);
				categoryNameView.setText(categoryNames.get(meishiIndex2));
			}
			if(fensituijianValues.indexOf(meishiValue)>=0){
				meishiIndex1=2;
				meishiIndex2=0;
				categoryNameView.setText(fensituijian.get(0));
			}
			if(xindianxincaiValues.indexOf(meishiValue)>=0){
				meishiIndex1=1;
				meishiIndex2=0;
				categoryNameView.setText(xindianxincai.get(0));
			}
		}

		viewLeft = new ViewMiddle(getActivity(), meishiList, meishiSparse,
				meishiIndex1, meishiIndex2);
		 
		// Labels and values are in matching order; for example, the second label sorts by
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
		// With no sort yet, or "-1", the sort falls back to "-enable", the fourth entry.
		if (StringUtils.isNull(this.defaultSortBy)||"-1".equals(this.defaultSortBy)) {
			this.defaultSortBy="-enable";
			queueNameView.setText("智能排序");
		}
		viewRight = new ViewRight(getActivity(), sortByItems, sortByValues,
				this.defaultSortBy);
		 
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
		// A tap on the panel background closes whichever popup is open.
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
		viewRightLP.leftMargin = (0);
		viewRightLP.rightMargin = (0);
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
		//初始化行政区域的信息，附近/地理位置
		regions=RegionVO.initRegionVOs(QHClientApplication.getInstance().defaultCity.cityCode);
		 
		ArrayList<String> types = new ArrayList<String>();
		 
		SparseArray<List<String>> pvs = new SparseArray<List<String>>();
		int fujinIndex1 = 0;
		int fujinIndex2 = 0;
		//只有在当前的城市中才进行定位
		if (location != null&&location.getCityCode().equals(QHClientApplication.getInstance().defaultCity.cityCode)) {
			regions=RegionVO.initRegionVOs(location.getCityCode());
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
			// Group 0 holds the six distances and group 1 the districts.
			pvs.put(0, distanceNames);
			types.add("区域");
			List<String> quyuList = new ArrayList<String>();
			for (int i = 0; i < regions.size(); i++) {
				quyuList.add(regions.get(i).adName);
			}
			pvs.put(1, quyuList);
			// The first build after a fix defaults to fujinKey "distance" with value "3", which is
			// item 3 of group 0.
			if(StringUtils.isNull(fujinValue)){
				//默认定位时 的 附近商家
				fujinKey="distance";
				fujinValue="3";
				fujinIndex1 = 0;
				fujinIndex2 = 3;
				selectedRegionView.setText(this.distanceNames.get(3));
			}else{
				// A stored value is matched against district codes first and then against distance
				// values, and a distance match wins; for example, fujinValue "2" selects group 0,
				// item 2.
				this.regions=RegionVO.initRegionVOs(QHClientApplication.getInstance().defaultCity.cityCode);
				for(int i=0;i<regions.size();i++){
					if(fujinValue.equals(regions.get(i).adCode)){
						fujinIndex1=1;
						fujinIndex2=i;
						selectedRegionView.setText(regions.get(i).adName);
						break;
					}
				}
				if(this.distanceValues.indexOf(fujinValue)!=-1){
					fujinIndex1 = 0;
					fujinIndex2 = this.distanceValues.indexOf(fujinValue);
					selectedRegionView.setText(this.distanceNames.get(this.distanceValues.indexOf(fujinValue)));
				}
			}
		} else {
			//未定位或定位不在当前城市
			this.regions=RegionVO.initRegionVOs(QHClientApplication.getInstance().defaultCity.cityCode);
			types.add("区域");
			List<String> quyuList = new ArrayList<String>();
			for (int i = 0; i < regions.size(); i++) {
				quyuList.add(regions.get(i).adName);
			}
			pvs.put(0, quyuList);
			// Without a usable fix the first district is preselected, so regions.get(0) needs at
			// least one district for the city.
			if(StringUtils.isNull(fujinValue)){
				//默认选中第一个行政区域
				fujinKey="adcode";
				fujinValue=regions.get(0).adCode;
				fujinIndex1 = 0;
				fujinIndex2 = 0;
				selectedRegionView.setText(regions.get(0).adName);
			}else{
				for(int i=0;i<regions.size();i++){
					if(fujinValue.equals(regions.get(i).adCode)){
						fujinIndex1=0;
						fujinIndex2=i;
						selectedRegionView.setText(regions.get(i).adName);
						break;
					}
				}
				if(this.distanceValues.indexOf(fujinValue)!=-1){
					fujinIndex1 = 0;
					fujinIndex2 = this.distanceValues.indexOf(fujinValue);
					selectedRegionView.setText(this.distanceNames.get(this.distanceValues.indexOf(fujinValue)));
				}
			}
		}
		 
		// The group and item indexes preselect the restored choice in the region panel.
		viewMiddle = new ViewMiddle(getActivity(), types, pvs, fujinIndex1,
				fujinIndex2);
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

		// Each panel reports only the chosen label; onRefresh maps it back to a key and value by
		// panel position 0, 1 or 2.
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
		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {

			@Override
			public void getValue(String showText) {
				onRefresh(2, showText);
			}
		});
	}

	/**
	 * Applies a pick from panel 0 (cuisine), 1 (sort) or 2 (district or distance). It updates the
	 * toggle text, maps the label to filter values through the parallel lists, closes the popup
	 * and restarts from page 1. The lookup goes by text, so labels must be unique across the
	 * lists.
	 */
	private void onRefresh(int position, String showText) {
		if (position >= 0 && (position == 0)) {
			categoryNameView.setText(showText);
		}
		if (position >= 0 && (position == 1)) {
			queueNameView.setText(showText);
		}
		if (position >= 0 && (position == 2)) {
			selectedRegionView.setText(showText);
		}
		if ((position == 0)) {
			// 菜系
			if(categoryNames.indexOf(showText)>=0){
				meishiKey="catetype";
				meishiValue=categoryTypes.get(categoryNames
						.indexOf(showText));
			}
			// A special entry matched here overrides a cuisine name with the same text.
			if(fensituijian.indexOf(showText)>=0){
				meishiKey="fensituijian";
				meishiValue=fensituijianValues.get(fensituijian.indexOf(showText));
			}
			if(xindianxincai.indexOf(showText)>=0){
				meishiKey="xindianxincai";
				meishiValue=xindianxincaiValues.get(xindianxincai.indexOf(showText));
			}
			if (popupWindowCategory != null && popupWindowCategory.isShowing()) {
				popupWindowCategory.dismiss();
				categoryNameView.setChecked(false);
			}
			
		} else if (1 == position) {
			if (popupWindowQueue != null && popupWindowQueue.isShowing()) {
				popupWindowQueue.dismiss();
				queueNameView.setChecked(false);
			}
			// 排序规则
			defaultSortBy=sortByValues.get(sortByItems.indexOf(showText));
		} else if (2 == position) {
			if (popupWindowRegion != null && popupWindowRegion.isShowing()) {
				popupWindowRegion.dismiss();
				selectedRegionView.setChecked(false);
			}
			// The loop has no break, so the last district with this name wins, and a matching
			// distance label then overrides it.
			for(int i=0;i<regions.size();i++){
				if(showText.equals(regions.get(i).adName)){
					fujinKey="adcode";
					fujinValue=regions.get(i).adCode;
				}
			}
			if(distanceNames.indexOf(showText)!=-1){
				fujinKey="distance";
				fujinValue=distanceValues.get(distanceNames.indexOf(showText));
			}
		} 
		// A fresh list and page 1 make the reload replace the results; the reload is started
		// through the pull-to-refresh view.
		page = 1;
		needToLoad = true;
		merchants = new ArrayList<Merchant>();
		mPullToRefreshView.headerRefreshing();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Location stops while the fragment is hidden; onResume requests it again when a reload is
		// needed.
		stopLocation();
		TCAgent.onPageEnd(getActivity(), "附近商家"); 
	}
	
	@Override
	public void onDestroyView() {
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
		// Cancels every request tagged TAG and stops the queue, so cancelled requests deliver no
		// callbacks to the handlers.
		stopLocation();
		if (mVolleyQueue != null) {
			mVolleyQueue.cancelAll(TAG);
			mVolleyQueue.stop();
		}
		super.onDestroy();
	}

	/**
	 * The plain Location callbacks do nothing; only the AMapLocation overload below acts on a fix.
	 */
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
		// Error code 0 means a usable fix. The categories are requested before this.location is
		// set, but the response is delivered later on the main thread, so initExpandView already
		// sees the new fix.
		if (location != null && location.getAMapException().getErrorCode() == 0) {
			getCategoriesFromServerAndDisplay();
			this.location = location;
			// The fix is also stored on the application object.
			QHClientApplication.getInstance().location=location;
			this.cityCode=QHClientApplication.getInstance().defaultCity.cityCode;
			// One fix is enough, so the manager is released at once.
			stopLocation();
			// The "desc" extra of the fix is shown as the status text.
			String locationStr=location.getExtras().getString("desc");
			locateMsgHandler.obtainMessage(
					200, locationStr).sendToTarget();
			reLocationBtnHandler.obtainMessage(
					200, "true").sendToTarget();
		} else {
			// On failure the manager is released, the categories still load when there is no
			// earlier fix, and the button is enabled for a retry.
			stopLocation();
			locationHandler.sendEmptyMessage(200);
			locateMsgHandler.obtainMessage(
					200, "定位失败，请重新定位").sendToTarget();
			reLocationBtnHandler.obtainMessage(
					200, "true").sendToTarget();
		}
		
	}
	
	/**
	 * Failure state for both loads. It stops further pages, ends both refresh animations, disables
	 * the footer pull and shows the retry layout, whose click starts a new location request and
	 * load.
	 */
	private Handler queryErrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				super.handleMessage(msg);
				needToLoad=false;
				contentView.findViewById(R.id.loadingbar).setVisibility(View.GONE);
				contentView.findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				mPullToRefreshView.setEnableFooterView(false);
				mPullToRefreshView.setVisibility(View.GONE);
				noResultLayout.setVisibility(View.VISIBLE);
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			}
		}
	};	
	
	/**
	 * Binds the current merchants list after each response or error. The adapter is created once,
	 * and later calls swap in the new list reference, which is needed because every new search
	 * replaces merchants with a fresh list.
	 */
	protected Handler merchantsUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				super.handleMessage(msg);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) merchantsListView
						.getLayoutParams();
				merchantsListView.setLayoutParams(params);
				merchantsListView.invalidate();
				merchantsListView.setVisibility(View.VISIBLE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				if(merchantAdapter==null){
					// Logo placeholder for loading, empty and failed images, memory and disk
					// caching, and RGB_565 bitmaps to halve memory per pixel.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.no_logo)
					.showImageForEmptyUri(R.drawable.no_logo)
					.showImageOnFail(R.drawable.no_logo).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
					merchantAdapter = new MerchantAdapter(getActivity(), merchantsListView, merchants, options, animateFirstListener);
					merchantsListView.setAdapter(merchantAdapter);
					// The empty check runs only when the adapter is first created; later empty
					// results leave the list visible.
					if (merchants != null && !merchants.isEmpty()) {
						mPullToRefreshView.setVisibility(View.VISIBLE);
						noResultLayout.setVisibility(View.GONE);
					} else {
						mPullToRefreshView.setVisibility(View.GONE);
						noResultLayout.setVisibility(View.VISIBLE);
					}
				}else{
					merchantAdapter.merchants=merchants;
				}
				merchantAdapter.notifyDataSetChanged();
				contentView.findViewById(R.id.loadingbar).setVisibility(View.GONE);
				contentView.findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				// On the last page the footer pull is disabled and a create-merchant footer is
				// added; footerViewHandler removes it at the start of the next getMerchants, so
				// footers do not pile up across loads.
				if(!needToLoad){
					mPullToRefreshView.setEnableFooterView(false);
					footerView=LayoutInflater.from(getActivity()).inflate(R.layout.footer_view_create_merchant_layout, null);
					merchantCreateLayout=(LinearLayout)footerView.findViewById(R.id.merchant_create_layout);
					merchantCreateLayout.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									Intent intent=new Intent();
									intent.setClass(getActivity(), CreateMerchantActivity.class);
									startActivity(intent);
								}
							});
					merchantsListView.addFooterView(footerView);
				}else{
					mPullToRefreshView.setEnableFooterView(true);
				}
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			}
		}
	};	
	
	/**
	 * Removes the create-merchant footer left by the last load, if there is one.
	 */
	protected Handler footerViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				if(footerView!=null)
					merchantsListView.removeFooterView(footerView);
			}
		}
	};		
	
	/**
	 * Requests page `page` with the current filters and appends the result to merchants. A new
	 * search must first set page to 1 and merchants to a fresh list, as onHeaderRefresh, onRefresh
	 * and categorysUpdateHandler do.
	 */
	private void getMerchants() {
		try {
			// Sent first, so the old footer is removed before this load's result can add a new
			// one.
			footerViewHandler.sendEmptyMessage(200);
			if(!ActivityUtil.isNetWorkAvailable(getActivity())){
					queryErrorHandler.sendEmptyMessage(200);
			}else{
				// isRefreshing is shared with the categories request. While that request is in
				// flight, a new one is dropped and only the click lock is released. A merchants
				// request still in flight is cancelled and replaced.
				if(isRefreshing&&merchantsRequest==null){
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				}else{
					if(merchantsRequest!=null){
						merchantsRequest.cancel();
					}
					isRefreshing=true;
					// A null sortBy or "-1" is sent empty.
					String sortBy= this.defaultSortBy;
					if(sortBy==null||"-1".equals(sortBy)){
						sortBy="";
					}
					//这三个值都是特殊的标签，不需要传递到服务器
					String meishiValueTmp=this.meishiValue;
					// For example, with meishiKey "xindianxincai" the URL carries
					// meishiKey=xindianxincai&meishiValue= with nothing after the last equals
					// sign.
					if(StringUtils.isNull(this.meishiValue)||"-1".equals(this.meishiValue)||"xindianxincai".equals(this.meishiValue)||"fensituijian".equals(this.meishiValue)){
						meishiValueTmp="";
					}
					//分页加载 页码 城市 排序 用户位置用户x，y 地理位置，行政区域，附近 菜系，标签 筛选 搜索
					String url=QuhaoConstant.HTTP_URL+"newNextPage?page="+page+"&cityCode="+QHClientApplication.getInstance().defaultCity.cityCode+
							"&sortBy="+sortBy+
									"&fujinKey="+fujinKey+
									"&fujinValue="+fujinValue+
									"&meishiKey="+meishiKey+
									"&meishiValue="+meishiValueTmp;
					
					//当前应该判断定位是否成功以及城市信息是否选择，当前的入口也没有进行控制，以后可能需要注意
					if(location!=null){
						// Longitude goes in userX and latitude in userY; without a fix both are
						// sent as zeros.
						url+="&userX=" + location.getLongitude()+"&userY=" + location.getLatitude();
					}else{
						url+="&userX=0.000000&userY=0.000000";
					}
					StringRequest stringRequest=new StringRequest(Method.GET, url, new Response.Listener<String>() {
					    @Override
					    public void onResponse(String response) {
							isRefreshing=false;
							merchantsRequest=null;
							// An empty body or "[]" means this page has no results, which ends
							// paging.
							if(StringUtils.isNull(response)||"[]".equals(response)){
								if (merchants == null) {
									merchants= new ArrayList<Merchant>();
								}
								needToLoad=false;
								merchantsUpdateHandler.obtainMessage(200, merchants).sendToTarget();
							}else{
								if (merchants == null) {
									merchants= new ArrayList<Merchant>();
								}
								List<Merchant> mers=ParseJson.getMerchants(response);
								// A full page holds 20 merchants; for example, 20 results keep
								// footer paging on, while 7 mark the last page.
								if(mers.size()<20){
									needToLoad=false;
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
							isRefreshing=false;
							merchantsRequest=null;
							// A failed page is rolled back, for example from 3 to 2, so the next
							// footer pull asks for page 3 again; page 1 stays 1.
							if(page>1){
								page--;
							}
							if (merchants == null) {
								merchants= new ArrayList<Merchant>();
							}
							merchantsUpdateHandler.obtainMessage(200, merchants).sendToTarget();
					    }
					}) {
						@Override
						public Map<String, String> getHeaders() throws AuthFailureError {
							Map<String, String> headers =super.getHeaders();
							if (headers == null
									|| headers.isEmpty()) {
								headers = new HashMap<String, String>();
							}
							headers.put("user-agent", "QuhaoAndroid");  
							return headers;
						}
					};
					stringRequest.setRetryPolicy(new DefaultRetryPolicy(30*1000, 1, 1.0f));
					stringRequest.setShouldCache(false);
					stringRequest.setTag(TAG);
					// Kept so that a later call can cancel it; both callbacks reset it to null.
					merchantsRequest=stringRequest;
					mVolleyQueue.add(stringRequest);
				}
			}
			
		} catch (Exception e) {
			isRefreshing=false;
			if (merchants == null) {
				merchants= new ArrayList<Merchant>();
			}
			merchantsUpdateHandler.obtainMessage(200, merchants).sendToTarget();
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		TCAgent.onPageStart(getActivity(), "附近商家"); 
		// Reloads when the selected city differs from the one last loaded, or when nothing has
		// been loaded or the last load was empty; otherwise the current list is kept.
		if((StringUtils.isNotNull(this.cityCode)&&!this.cityCode.equals(QHClientApplication.getInstance().defaultCity.cityCode))||merchants==null||merchants.isEmpty()){
			
			try {
				if(ActivityUtil.isNetWorkAvailable(getActivity())){
					stopLocation();
					this.cityCode=QHClientApplication.getInstance().defaultCity.cityCode;
					//切换了城市之后，原来的所有筛选条件都需要置为空，类似重新搜索一番
					fujinKey="";
					fujinValue="";
					meishiKey="";
					meishiValue="";
					mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
					mAMapLocationManager.setGpsEnable(false);
					// This request leads, through onLocationChanged, to the categories and
					// merchants loads.
					mAMapLocationManager.requestLocationData("lbs", 60*1000, 100, this);
				}else{
					queryErrorHandler.sendEmptyMessage(200);
					
					locateMsgHandler.obtainMessage(
							200, "网络未开启...").sendToTarget();
					reLocationBtnHandler.obtainMessage(
							200, "true").sendToTarget();
				}
			} catch (Exception e) {
					queryErrorHandler.sendEmptyMessage(200);
					locateMsgHandler.obtainMessage(
							200, "定位失败").sendToTarget();
					reLocationBtnHandler.obtainMessage(
							200, "true").sendToTarget();
					e.printStackTrace();
			}
		} 
	}
	
	@Override
	public void onClick(View v) {
		// Taps are ignored while the lock is set; each case schedules its own unlock.
		if(!isClick){
			isClick=true;
			switch (v.getId()) {
			case R.id.re_location:
				// The location button unlocks clicks at once, while the request is posted to run
				// afterwards.
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				Runnable requestLocation = new Runnable() {
					@Override
					public void run() {
						// The location listener is registered on the main thread, so its
						// callbacks are dispatched there.
						try {
							if(ActivityUtil.isNetWorkAvailable(getActivity())){
								stopLocation();
								mAMapLocationManager = LocationManagerProxy
								.getInstance(getActivity());
								mAMapLocationManager.setGpsEnable(false);
								mAMapLocationManager.requestLocationData(
										"lbs", 60*1000, 100,
										NearbyFragmentSecNoShangquan.this);
								//不管之前的定位成功还是失败，手动定位的时候都会对定位状态进行修改
								locateMsgHandler.obtainMessage(
										200, "请稍等...").sendToTarget();
								reLocationBtnHandler.obtainMessage(
										200, "false").sendToTarget();
							}else{
								locateMsgHandler.obtainMessage(
										200, "网络未开启...").sendToTarget();
								reLocationBtnHandler.obtainMessage(
										200, "true").sendToTarget();
							}
						} catch (Exception e) {
							locateMsgHandler.obtainMessage(
									200, "定位失败，请手动定位").sendToTarget();
							reLocationBtnHandler.obtainMessage(
									200, "true").sendToTarget();
						}
					}
				};
				// Runs after this click returns, as a message on unlockHandler's queue.
				unlockHandler.post(requestLocation);
				break;
			case R.id.btn_search://去搜索页面
				Intent intent = new Intent();
				intent.setClass(getActivity(), SearchMainActivity.class);
				startActivity(intent);
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				break;
			// Retry tap: shows the spinner and list area again, then relocates. A fix, or a
			// failure with no earlier fix, reloads the categories and merchants through
			// onLocationChanged.
			case R.id.no_result_layout:
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				contentView.findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.serverdata).setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				noResultLayout.setVisibility(View.GONE);
				//如果没有请求到数据，点击后重新加载
				Runnable requestLocation1 = new Runnable() {
					@Override
					public void run() {
						try {
							if(ActivityUtil.isNetWorkAvailable(getActivity())){
								stopLocation();
								mAMapLocationManager = LocationManagerProxy
								.getInstance(getActivity());
								mAMapLocationManager.setGpsEnable(false);
								mAMapLocationManager.requestLocationData(
										"lbs", 60*1000, 100,
										NearbyFragmentSecNoShangquan.this);
								//不管之前的定位成功还是失败，手动定位的时候都会对定位状态进行修改
								locateMsgHandler.obtainMessage(
										200, "请稍等...").sendToTarget();
								reLocationBtnHandler.obtainMessage(
										200, "false").sendToTarget();
							}else{
								locateMsgHandler.obtainMessage(
										200, "网络未开启...").sendToTarget();
								reLocationBtnHandler.obtainMessage(
										200, "true").sendToTarget();
							}
						} catch (Exception e) {
							locateMsgHandler.obtainMessage(
									200, "定位失败，请手动定位").sendToTarget();
							reLocationBtnHandler.obtainMessage(
									200, "true").sendToTarget();
						}
					}
				};
				unlockHandler.post(requestLocation1);
				break;
			case R.id.btn_chat://去聊吧
				// Chat needs a logged-in account; otherwise the login screen opens.
				if(QHClientApplication.getInstance().isLogined&&QHClientApplication.getInstance().getAccountInfo()!=null){
					Intent intentChat= new Intent();
					intentChat.setClass(getActivity(), ChatMainActivity.class);
					startActivity(intentChat);
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				}else{
					Intent intentLogin= new Intent(getActivity(),LoginActivity.class);
					startActivity(intentLogin);
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				}
				break;
			default:
				// Other ids keep taps locked for a second.
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				break;
			}
		}
	}

	/**
	 * Closes the first open popup in the order cuisine, sort, region and returns true; false means
	 * none was open, so a caller can let Back proceed. The panel backgrounds also call it.
	 */
	public boolean onPressBack() {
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
		// Posted to the view's queue, so the reset and request run after the pull callback
		// returns. Shows the spinner, scrolls to the top, clears the results and loads page 1.
		mPullToRefreshView.post(new Runnable() {
			@Override
			public void run() {
				contentView.findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.serverdata).setVisibility(View.GONE);
				page=1;
				needToLoad=true;
				merchantsListView.setSelectionFromTop(0, 0);
				merchants=new ArrayList<Merchant>();
				getMerchants();
			}
		});
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.post(new Runnable() {
			@Override
			public void run() {
				// Next page; getMerchants lowers it again if the request fails.
				page++;
				getMerchants();
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		// The lock also stops re-entry. setChecked on another toggle inside a case calls this
		// method again at once, and that call returns because isClick is still set. The zero-delay
		// unlock is a queued message, so it runs only after this method finishes.
		if(!isClick){
			isClick=true;
			switch (arg0.getId()) {
			case R.id.region_selected_name:
				// Unchecking a toggle only closes its popup.
				if (!selectedRegionView.isChecked()) {
					if (popupWindowRegion != null && popupWindowRegion.isShowing()) {
						popupWindowRegion.dismiss();
					}
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
					return;
				}
				// Before initExpandView has built the panels, a tap opens nothing.
				if ((mViewArray == null || mViewArray.isEmpty())) {
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
					return;
				}
				// Only one popup is shown at a time, so the other two are closed and their toggles
				// reset.
				if (popupWindowCategory != null	&& popupWindowCategory.isShowing()) {
					popupWindowCategory.dismiss();
					categoryNameView.setChecked(false);
				}
				if (popupWindowQueue != null && popupWindowQueue.isShowing()) {
					popupWindowQueue.dismiss();
					queueNameView.setChecked(false);
				}
				View view3 = mViewArray.get("2");
				// Created once at full screen size, not focusable and closed by an outside touch.
				// Later taps set the newest panel, because initExpandView rebuilds the panels on
				// each categories load.
				if (popupWindowRegion == null) {
					popupWindowRegion = new PopupWindow(view3, displayWidth,
							displayHeight);
					popupWindowRegion.setAnimationStyle(R.style.PopupWindowAnimation);
					popupWindowRegion.setFocusable(false);
					popupWindowRegion.setOutsideTouchable(true);
				} else {
					popupWindowRegion.setContentView(view3);
				}
				// Opens below the region bar, or closes if it is already showing.
				if (!popupWindowRegion.isShowing()) {
					selectedRegionView.setChecked(true);
					popupWindowRegion.showAsDropDown(selectRegionLayout);
				} else {
					popupWindowRegion.dismiss();
					selectedRegionView.setChecked(false);
				}
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				break;
			// Same flow as the region case, with panel "0" and the category bar.
			case R.id.categoryName:
				if (!categoryNameView.isChecked()) {
					if (popupWindowCategory != null && popupWindowCategory.isShowing()) {
						popupWindowCategory.dismiss();
					}
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
					return;
				}
				if ((mViewArray == null || mViewArray.isEmpty())) {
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
				View view=mViewArray.get("0");
				if (popupWindowCategory == null) {
					popupWindowCategory = new PopupWindow(view, displayWidth,
							displayHeight);
					popupWindowCategory.setAnimationStyle(R.style.PopupWindowAnimation);
					popupWindowCategory.setFocusable(false);
					popupWindowCategory.setOutsideTouchable(true);
				} else {
					popupWindowCategory.setContentView(view);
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
			// Same flow, with panel "1" and the sort bar.
			case R.id.queueName:
				if (!queueNameView.isChecked()) {
					if (popupWindowQueue != null && popupWindowQueue.isShowing()) {
						popupWindowQueue.dismiss();
					}
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
					return;
				}
				if ((mViewArray == null || mViewArray.isEmpty())) {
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
				View view2 = mViewArray.get("1");
				if (popupWindowQueue == null) {
					popupWindowQueue = new PopupWindow(view2, displayWidth,
							displayHeight);
					popupWindowQueue.setAnimationStyle(R.style.PopupWindowAnimation);
					popupWindowQueue.setFocusable(false);
					popupWindowQueue.setOutsideTouchable(true);
				} else {
					popupWindowQueue.setContentView(view2);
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
				// Unknown ids keep the lock for a second.
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				break;
			}
		}
	}
}
