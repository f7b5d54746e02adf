/*
 * Lets the user search merchants by keyword in the current city, showing a pull-to-refresh result
 * list and, while typing, a list of saved searches. Every new search (Enter key, search button,
 * pull-down, or refresh from the history adapter) resets page and merchants and calls
 * getMerchants. getMerchants sends a Volley GET whose listeners append parsed merchants and post a
 * code to merchantsUpdateHandler, which updates the adapter, saves the keyword through DBHelper
 * and sets the pull mode; pull-up instead increments page and appends. Fields carry the shared
 * state: merchants is swapped for a new list per search and marks stale replies, isRefreshing
 * blocks overlapping requests, needToLoad decides whether pull-up stays enabled, and noHistory
 * records whether the clear-history footer is attached.
 */
package com.welritra.quhao.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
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
import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.SearchHistory;
import com.welritra.quhao.adapter.FujinMerchantAdapter;
import com.welritra.quhao.adapter.SearchHistoryAdapter;
import com.welritra.quhao.listener.OnRefreshSearchListener;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.db.DBHelper;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.util.tool.QuhaoConstant;
import com.welritra.quhao.view.pulltorefresh.PullToRefreshBase;
import com.welritra.quhao.view.pulltorefresh.PullToRefreshListView;
import com.welritra.quhao.vo.Merchant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索
 *
 */
public class FujinMerchantSearchListActivity extends QuhaoBaseActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>,OnRefreshSearchListener {

	/**
	 * Holds the same class name as TAG; here it only tags the log of the starting page.
	 */
	private String LOGTAG = FujinMerchantSearchListActivity.class.getName();
	/**
	 * Tag for Volley request queue
	 */
	private static final String TAG = FujinMerchantSearchListActivity.class.getName();
	/**
	 * listview的footerview
	 */
	private View footerView;
	/**
	 * 商家列表的adapter
	 */
	private FujinMerchantAdapter merchantAdapter;				
	/**
	 * 获取数据的http request queue
	 */
	private RequestQueue mVolleyQueue;
	/**
	 * 上拉下拉listview
	 */
	private PullToRefreshListView mPullToRefreshView;
	/**
	 * 商家列表数据
	 */
	private List<Merchant> merchants;
	
	/**
	 * Code posted to unlockHandler; every path in this class that sets isClick later posts it,
	 * either directly or through getMerchants and the update handler.
	 */
	private final int UNLOCK_CLICK = 1000;	
	
	/**
	 * 当前页数
	 */
	private int page = 1;
	/**
	 * 是否需要加载新的商家数据
	 */
	private boolean needToLoad = true;
	/**
	 * 是否在数据刷新中
	 */
	private boolean isRefreshing = false;
	/**
	 * 数据请求后刷新的handler
	 */
	private Handler merchantsUpdateHandler;			
	/**
	 * 用来搜索的edittext
	 */
	private EditText editSearch;
	/**
	 * history字段
	 */
	private ListView searchHistoryListView;			
	/**
	 * no result字段
	 */
	private LinearLayout ll_noresultLayout;			
	private SearchHistoryAdapter searchHistoryAdapter;
	/**
	 * Rows shown in the history list; while text is typed it holds only saved entries whose
	 * content contains that text.
	 */
	private List<SearchHistory> searchHistories = new ArrayList<SearchHistory>();
	/**
	 * 历史记录的footerview
	 */
	private View clearHistoryView;
	/**
	 * 历史记录的footerview是否已添加
	 */
	private boolean noHistory;
	/**
	 * 搜索历史的footview的layout
	 */
	private LinearLayout searchFooterViewLayout;
	/**
	 * 搜索
	 */
	private Button searchBtn;		
	/**
	 * 搜索类型
	 */
	private String searchType= "fujin";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects a window feature request once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.fujin_merchant_search_list_layout);
		super.onCreate(savedInstanceState);
		this.merchants = new ArrayList<Merchant>();
		Intent intent = getIntent();
		// The starting page comes from the launching intent and is 1 when the extra is absent;
		// every new search sets it back to 1.
		page = intent.getIntExtra("page", 1);
		Log.i(LOGTAG,"init page is : "+page);
		
		btnBack.setOnClickListener(goBack(this, this.getClass().getName()));
		
		//初始化历史记录
		searchHistoryListView = (ListView) findViewById(R.id.search_history_list);
		ll_noresultLayout = (LinearLayout) findViewById(R.id.no_result_layout);
		// Must run after searchHistoryListView is found, since it attaches or detaches the
		// clear-history footer on that list.
		initHistoryList();
		
		mVolleyQueue = Volley.newRequestQueue(this);
		
		editSearch = (EditText) findViewById(R.id.edit_search1);
		editSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on ACTION_DOWN keeps one Enter press, which sends a down and an up
				// event, from starting two searches; returning true consumes the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					// While a click or search is still being handled, the key falls through
					// unhandled.
					if(isClick){
						return false;
					}else{
						isClick = true;
					}
					editSearch.clearFocus();
					hideSoftInput(v.getWindowToken());
					page = 1;
					// A new list rather than clear(), so a request still in flight sees
					// requestList != merchants and drops its reply.
					merchants = new ArrayList<Merchant>();
					needToLoad = true;
					getMerchants();
					ll_noresultLayout.setVisibility(View.GONE);
					searchHistoryListView.setVisibility(View.GONE);
					// mPullToRefreshView is assigned later in onCreate; key events only arrive
					// after onCreate returns, so the field is set by then.
					mPullToRefreshView.setVisibility(View.VISIBLE);
					return true;
				}
				return false;
			}
		});
		
		editSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.e("qhsearch", "onTextChanged text s: " + s + ",start: " + start + ",before: " + before + ",count: " + count);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.e("qhsearch", "beforeTextChanged text s: " + s + ",start: " + start + ",after: " + after + ",count: " + count);
			}
			@Override
			public void afterTextChanged(Editable s) {
				// With text present, the history list replaces the result list and shows only
				// saved searches of this searchType whose content contains the trimmed text;
				// String.contains is case-sensitive.
				if(s!=null && !StringUtils.isNull(s.toString())){
					ll_noresultLayout.setVisibility(View.GONE);
					searchHistoryListView.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
					searchHistories.clear();
					List<SearchHistory> searchs = new ArrayList<SearchHistory>();
					searchs = DBHelper.getInstance(getApplicationContext()).getSearchHistorysBySearchKey(searchType);
					for(int i = 0;i < searchs.size(); i++){
						String temp = editSearch.getText().toString().trim();
						// Example: saved entries "coffee" and "tea" with typed text "co" keep only
						// "coffee".
						if(searchs.get(i).getSearchContent().contains(temp)){
							searchHistories.add(searchs.get(i));
						}
					}
					// Detaching first means the branch below attaches the footer at most once;
					// afterwards it is attached exactly when some entry matched.
					if(noHistory){
						if(clearHistoryView!=null){
							searchHistoryListView.removeFooterView(clearHistoryView);
							noHistory = false;
						}
					}
					if(searchHistories!=null && !searchHistories.isEmpty()){
						if(!noHistory){
							searchHistoryListView.addFooterView(clearHistoryView);
							noHistory = true;
						}
						if(searchHistoryAdapter == null){
							searchHistoryAdapter = new SearchHistoryAdapter(FujinMerchantSearchListActivity.this,
									searchHistories, R.layout.search_history_list_item, 
									FujinMerchantSearchListActivity.this);
							searchHistoryListView.setAdapter(searchHistoryAdapter);
						}else{
							searchHistoryAdapter.setMDatas(searchHistories);
						}
						searchHistoryAdapter.notifyDataSetChanged();
					}else{
						if(noHistory){
							searchHistoryListView.removeFooterView(clearHistoryView);
							noHistory = false;
						}
						// No saved search matches, so the history list is hidden and the result
						// list comes back.
						searchHistoryListView.setVisibility(View.GONE);
						mPullToRefreshView.setVisibility(View.VISIBLE);
					}
				}else{
					// Empty text shows every saved search of this searchType unfiltered, with the
					// footer attached only when there is at least one.
					ll_noresultLayout.setVisibility(View.GONE);
					searchHistoryListView.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
					searchHistories = DBHelper.getInstance(getApplicationContext()).getSearchHistorysBySearchKey(searchType);
					if(noHistory){
						if(clearHistoryView!=null){
							searchHistoryListView.removeFooterView(clearHistoryView);
							noHistory = false;
						}
					}
					if(searchHistories!=null && !searchHistories.isEmpty()){
						if(!noHistory){
							searchHistoryListView.addFooterView(clearHistoryView);
							noHistory = true;
						}
					}else{
						if(noHistory){
							searchHistoryListView.removeFooterView(clearHistoryView);
							noHistory = false;
						}
					}
					if(searchHistoryAdapter == null){
						searchHistoryAdapter = new SearchHistoryAdapter(FujinMerchantSearchListActivity.this, 
								searchHistories, R.layout.search_history_list_item,
								FujinMerchantSearchListActivity.this);
						searchHistoryListView.setAdapter(searchHistoryAdapter);
					}else{
						searchHistoryAdapter.setMDatas(searchHistories);
					}
					searchHistoryAdapter.notifyDataSetChanged();
				}
			}
		});
		
		searchBtn = (Button) findViewById(R.id.search_btn);
		// This activity's onClick handles both this button and the history footer, told apart by
		// view id.
		searchBtn.setOnClickListener(this);
		
		findViewById(R.id.loadingbar).setVisibility(View.GONE);
		findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
		
		mPullToRefreshView = (PullToRefreshListView) findViewById(R.id.main_pull_refresh_view);
		// BOTH enables pull-down (restart at page 1) and pull-up (next page); the handler narrows
		// it to PULL_FROM_START once no more pages are expected.
		mPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshView.setOnRefreshListener(this);
		ListView merchantsListView = mPullToRefreshView.getRefreshableView();
		if (merchantAdapter == null) {
			merchantAdapter = new FujinMerchantAdapter(this, merchantsListView, merchants);
			merchantsListView.setAdapter(merchantAdapter);
		}
		
		// Applies the outcome of getMerchants on the main thread by msg.what: 200 delivers the
		// merchant list, 201 means no network, 202 removes footerView from the result list if one
		// is set. Every message clears isRefreshing and shows the data area, and each ends by
		// posting UNLOCK_CLICK after 10 ms; the empty-result branch posts it before returning
		// early.
		merchantsUpdateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				isRefreshing = false;
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				if (msg.what == 200) {
					// merchants is replaced with a new list on each new search, so the adapter
					// must be pointed at the current list, not just notified.
					merchantAdapter.merchants = merchants;
					merchantAdapter.notifyDataSetChanged();
					findViewById(R.id.loadingbar).setVisibility(View.GONE);
					findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
					// An empty result shows the no-result panel and returns early, so nothing is
					// saved to history and the pull mode stays as it was.
					if(merchants == null || merchants.isEmpty()){
						ll_noresultLayout.setVisibility(View.VISIBLE);
						mPullToRefreshView.onRefreshComplete();
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
						return;
					} else {
						ll_noresultLayout.setVisibility(View.GONE);
					}
					//将查询到的数据插入数据库中
					SearchHistory searchHistory=new SearchHistory();
					// The keyword is saved only after a search that returned merchants; the
					// account id is filled in only when an account is logged in.
					AccountInfo loginAccountInfo = QHClientApplication.getInstance()
							.getAccountInfo();
					if(loginAccountInfo!=null){
						searchHistory.setAid(loginAccountInfo.getAccountId());
					}
					searchHistory.setSearchKey(searchType);
					searchHistory.setSearchContent(editSearch.getText().toString().trim());
					// Blank keywords are not stored; this runs for every page delivered, so each
					// pull-up page passes the same keyword to updateSearchHistory again.
					if(!searchHistory.getSearchContent().equals("")){
						DBHelper.getInstance(getApplicationContext()).updateSearchHistory(searchHistory);
					}
					
					mPullToRefreshView.onRefreshComplete();
					// needToLoad is false when the last reply held fewer than 10 merchants, was
					// empty or failed; PULL_FROM_START then disables pull-up so no further page is
					// requested.
					if (!needToLoad) {
						mPullToRefreshView
								.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						mPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
					}
				} else if (msg.what == 201) {
					// No network: paging stops and pull-up is disabled, while the list keeps what
					// it already showed.
					needToLoad = false;
					findViewById(R.id.loadingbar).setVisibility(View.GONE);
					findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
					mPullToRefreshView.onRefreshComplete();
					mPullToRefreshView
							.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else if (msg.what == 202) {
					if (footerView != null) {
						((ListView) mPullToRefreshView.getRefreshableView())
								.removeFooterView(footerView);
					}
				}
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
			}
		};
		
	}
	/**
	 * 商家列表获取
	 */
	private void getMerchants() {
		// Only one request runs at a time; a call made while one is pending just posts
		// UNLOCK_CLICK and returns.
		if(isRefreshing){
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			return;
		} else {
			isRefreshing = true;
		}
		merchantsUpdateHandler.sendEmptyMessage(202);
		// Without a network a toast is shown and message 201 ends the attempt; no request is sent.
		if (!ActivityUtil.isNetWorkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(),R.string.network_error_info, Toast.LENGTH_SHORT).show();
			merchantsUpdateHandler.sendEmptyMessage(201);
			return;
		}
		// Example: keyword " pizza " on page 2 builds search?keyword=pizza&cityCode=<city
		// code>&page=2; Uri.encode escapes spaces and non-ASCII characters inside the keyword.
		String url = QuhaoConstant.HTTP_URL + "search?"+"keyword="+Uri.encode(editSearch.getText().toString().trim())+"&cityCode="+QHClientApplication.getInstance().defaultCity.cityCode+"&page="+page;
		AMapLocation location = QHClientApplication.getInstance().location;
		if(location != null){
			// Longitude goes in userX and latitude in userY; without a location both are sent as
			// 0.000000.
			url = url + "&userX="+location.getLongitude()+"&userY="+location.getLatitude(); 
		}else{
			url = url + "&userX=0.000000&userY=0.000000";
		}
		
		// Captures the list this request belongs to, and both listeners compare it with merchants.
		// Example: the user searches "A" and then "B" before A's reply arrives; A's reply sees a
		// different merchants list and is ignored.
		final List<Merchant> requestList = merchants;
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e(TAG, response);
						if (requestList != merchants) {
							return;
						}
						// A blank body or a bare empty JSON array ends paging and redelivers the
						// current list, which on page 1 is empty and so shows the no-result panel.
						if (StringUtils.isNull(response) || "[]".equals(response)) {
							if (merchants == null) {
								merchants = new ArrayList<Merchant>();
							} 
							needToLoad = false;
							merchantsUpdateHandler.obtainMessage(200, merchants).sendToTarget();
							return;
						}
						if (merchants == null) {
							merchants = new ArrayList<Merchant>();
						} 
						List<Merchant> mers = ParseJson.getMerchants(response);
						// Pages are taken as 10 merchants: a shorter page, e.g. 7, is treated as
						// the last and needToLoad turns false; exactly 10 keeps pull-up enabled
						// even if the next page proves empty.
						if (mers.size() < 10) {
							needToLoad = false;
						}
						// Appends to the current list, so page n is added after pages 1 to n-1.
						merchants.addAll(mers);
						merchantsUpdateHandler .obtainMessage(200, merchants).sendToTarget();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (requestList != merchants) {
							return;
						}
						if (error instanceof NetworkError) {
						} else if (error instanceof ClientError) {
						} else if (error instanceof ServerError) {
						} else if (error instanceof AuthFailureError) {
						} else if (error instanceof ParseError) {
						} else if (error instanceof NoConnectionError) {
						} else if (error instanceof TimeoutError) {
						}
						// Any error is handled like the end of results: paging stops and whatever
						// has loaded so far is shown again.
						if (merchants == null) {
							merchants = new ArrayList<Merchant>();
						} 
						needToLoad = false;
						merchantsUpdateHandler.obtainMessage(200, merchants).sendToTarget();
					}
				}) {
			// Passing some request headers
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = super.getHeaders();
				// A null or empty base map is replaced by a new HashMap so the put below has a
				// writable map; non-empty base headers are kept and extended.
				if (headers == null || headers.isEmpty()) {
					headers = new HashMap<String, String>();
				}
				headers.put("user-agent", "QuhaoAndroid");
				return headers;
			}
		};
		// 30000 ms timeout with one retry; with a backoff multiplier of 1.0 Volley raises the
		// retry's timeout by 30000 × 1.0 to 60000 ms.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				30000, 1, 1.0f));
		// Caching is off, so repeating a keyword and page always asks the server.
		stringRequest.setShouldCache(false);
		// The tag lets onStop cancel every pending search with cancelAll(TAG).
		stringRequest.setTag(TAG);
		mVolleyQueue.add(stringRequest);

	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while one is being handled; each case below either posts UNLOCK_CLICK
		// itself or reaches it through getMerchants.
		if(isClick){
			return;
		}else{
			isClick = true;
		}
		switch (v.getId()) {
		case R.id.search_history_footer:
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			//删除搜索历史
			DBHelper.getInstance(getApplicationContext()).deleteSearchHistorysBySearchKey(searchType);
			// Reloading after the delete makes the list and footer match what DBHelper still holds
			// for this searchType.
			searchHistories = DBHelper.getInstance(getApplicationContext()).getSearchHistorysBySearchKey(searchType);
			if(noHistory){
				if(clearHistoryView!=null){
					searchHistoryListView.removeFooterView(clearHistoryView);
					noHistory = false;
				}
			}
			if(searchHistories!=null && !searchHistories.isEmpty()){
				if(!noHistory){
					searchHistoryListView.addFooterView(clearHistoryView);
					noHistory = true;
				}
			}else{
				if(noHistory){
					searchHistoryListView.removeFooterView(clearHistoryView);
					noHistory = false;
				}
			}
			if(searchHistoryAdapter == null){
				searchHistoryAdapter = new SearchHistoryAdapter(FujinMerchantSearchListActivity.this, 
						searchHistories, R.layout.search_history_list_item,
						FujinMerchantSearchListActivity.this);
				searchHistoryListView.setAdapter(searchHistoryAdapter);
			}else{
				searchHistoryAdapter.setMDatas(searchHistories);
			}
			searchHistoryAdapter.notifyDataSetChanged();
			break;
		case R.id.search_btn:
			ll_noresultLayout.setVisibility(View.GONE);
			searchHistoryListView.setVisibility(View.GONE);
			mPullToRefreshView.setVisibility(View.VISIBLE);
			// Same reset as the Enter key: page 1, paging enabled again, and a new merchants list
			// so older in-flight replies are dropped.
			page = 1;
			needToLoad = true;
			merchants = new ArrayList<Merchant>();
			getMerchants();
			break;

		default:
			// Any other view only posts UNLOCK_CLICK after 1000 ms.
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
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

	@Override
	public void onStop() {
		super.onStop();
		// Cancelled requests never reach their listeners, so no reply is posted to the handler
		// after the activity stops.
		mVolleyQueue.cancelAll(TAG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatcher threads; requests added afterwards are not processed.
		mVolleyQueue.stop();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Pull-down restarts at page 1 with a fresh list, like a new search with the current text.
		page = 1;//当前页数
		needToLoad = true;
		merchants = new ArrayList<Merchant>();
		getMerchants();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Pull-up asks for the next page; merchants is not replaced, so the reply passes the
		// requestList check and is appended.
		page++;
		getMerchants();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, the keyboard is hidden if the focused view is an EditText and the
		// touch falls outside it; the event is still dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 判断是否隐藏软键盘
	 * @param v
	 * @param event
	 * @return
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Example: an EditText at window position (20, 100) sized 300×80 spans x 20–320 and y
		// 100–180; a touch at (50, 250) is outside, so the result is true. Bounds are exclusive,
		// so a touch exactly on an edge also counts as outside; a null or non-EditText view gives
		// false.
		boolean isHideInput = false;
		if ((v != null) && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				isHideInput = false;
			} else {
				isHideInput = true;
			}
		}
		return isHideInput;
	}

	/**
	 * 隐藏软键盘
	 * @param token
	 */
	private void hideSoftInput(IBinder token) {
		// A null token makes this a no-op; HIDE_NOT_ALWAYS leaves a keyboard that the user opened
		// explicitly.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 初始化历史记录
	 */
	public void initHistoryList() {
		// Loads the saved searches of this searchType, then creates the clear-history footer only
		// once and sends clicks on its layout to onClick.
		searchHistories = DBHelper.getInstance(getApplicationContext()).getSearchHistorysBySearchKey(searchType);
		if(clearHistoryView==null){
			clearHistoryView = LayoutInflater.from(this).inflate(R.layout.search_history_footerview, null);
			searchFooterViewLayout = (LinearLayout) clearHistoryView.findViewById(R.id.search_history_footer);
			searchFooterViewLayout.setOnClickListener(this);
		}
		if(noHistory){
			if(clearHistoryView!=null){
				searchHistoryListView.removeFooterView(clearHistoryView);
				noHistory = false;
			}
		}
		if(searchHistories!=null && !searchHistories.isEmpty()){
			if(!noHistory){
				searchHistoryListView.addFooterView(clearHistoryView);
				noHistory = true;
			}
		}else{
			// With no history and no footer attached, the footer is attached but the whole history
			// list is hidden; the next text change detaches it again because the list is still
			// empty.
			if(noHistory){
				searchHistoryListView.removeFooterView(clearHistoryView);
				noHistory = false;
			}else{
				searchHistoryListView.addFooterView(clearHistoryView);
				searchHistoryListView.setVisibility(View.GONE);
				noHistory = true;
			}
		}
		// The activity is passed to the adapter as its fourth argument; it implements
		// OnRefreshSearchListener, whose refresh method is below.
		if(searchHistoryAdapter == null){
			searchHistoryAdapter = new SearchHistoryAdapter(FujinMerchantSearchListActivity.this,
					searchHistories, R.layout.search_history_list_item, 
					FujinMerchantSearchListActivity.this);
			searchHistoryListView.setAdapter(searchHistoryAdapter);
		}
	}
	
	@Override
	public void refresh(String string) {
		// setText fires the TextWatcher, which shows the history list, so the visibility changes
		// must come after it to bring the result list back.
		editSearch.setText(string);
		searchHistoryListView.setVisibility(View.GONE);
		mPullToRefreshView.setVisibility(View.VISIBLE);
		editSearch.clearFocus();
		hideSoftInput(editSearch.getWindowToken());
		//将查询到的数据插入数据库中
		SearchHistory searchHistory=new SearchHistory();
		// Here the keyword is saved before the request, whereas a typed search is saved only once
		// results arrive.
		AccountInfo loginAccountInfo = QHClientApplication.getInstance().getAccountInfo();
		if(loginAccountInfo!=null){
			searchHistory.setAid(loginAccountInfo.getAccountId());
		}
		searchHistory.setSearchKey(searchType);
		searchHistory.setSearchContent(editSearch.getText().toString().trim());
		if(!searchHistory.getSearchContent().equals("")){
			DBHelper.getInstance(getApplicationContext()).updateSearchHistory(searchHistory);
		}
		// Same reset as any new search: page 1, paging enabled, and a new list so stale replies
		// are dropped.
		page = 1;
		needToLoad = true;
		merchants = new ArrayList<Merchant>();
		getMerchants();
	}
	
}
