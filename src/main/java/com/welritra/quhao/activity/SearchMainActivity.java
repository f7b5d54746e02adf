/*
 * Runs a search screen with a search box, a search-type selector shown in a PopupWindow, a
 * search-history ListView backed by DBHelper, and a content frame that holds either
 * MerchantsSearchFragment or MerchantActivitySearchFragment. Typing switches between the history
 * list and the frame. Pressing Enter, tapping the search button, or the refresh callback passes
 * the trimmed query to the current fragment, and only the merchant path also saves the query to
 * the database. A shared isClick flag blocks repeat taps until unlockHandler receives
 * UNLOCK_CLICK. isFooterDis tracks whether the clear-history footer is attached, so each path
 * removes it before adding it again.
 */
package com.welritra.quhao.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.SearchHistory;
import com.welritra.quhao.adapter.SearchHistoryAdapter;
import com.welritra.quhao.listener.OnRefreshSearchListener;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.db.DBHelper;
import com.welritra.quhao.view.expandtab.ViewLeft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for its own buttons and footer, and as the OnRefreshSearchListener
 * passed to SearchHistoryAdapter.
 */
public class SearchMainActivity extends FragmentActivity implements
		View.OnClickListener, OnRefreshSearchListener {

	private FrameLayout frame;

	/**
	 * The fragment now in content_frame; its runtime type and searchType must agree before a query
	 * is sent to it.
	 */
	private Fragment mContent;

	private EditText editSearch;

	private Button searchBtn;

	protected Button btnBack;

	private PopupWindow popupWindow;

	/**
	 * Set from the default display in initExpandView and used as the PopupWindow size.
	 */
	private int displayWidth, displayHeight;

	private TextView searchTypeView;

	private ViewLeft viewLeft;

	/**
	 * One of the searchValues entries, defaulting to "merchant"; it selects both the history key
	 * in the database and the fragment that receives queries.
	 */
	private String searchType;

	/**
	 * Parallel to searchValues: the index of a display name in this list gives its value in
	 * searchValues.
	 */
	private List<String> searchNames;

	private List<String> searchValues;

	private ListView searchHistoryListView;

	private SearchHistoryAdapter searchHistoryAdapter;

	private View searchFooterView;

	private LinearLayout searchFooterViewLayout;

	/**
	 * True while searchFooterView is attached to searchHistoryListView; every add or remove of the
	 * footer checks and updates it.
	 */
	private boolean isFooterDis = false;

	private List<SearchHistory> searchHistories = new ArrayList<SearchHistory>();

	/**
	 * The popup content is stored under key "0" and read back when the type selector is clicked.
	 */
	private Map<String, View> mViewArray = new HashMap<String, View>();

	/**
	 * Debounce flag set by onClick and by the Enter key; only an UNLOCK_CLICK message clears it.
	 */
	protected boolean isClick = false;

	protected final int UNLOCK_CLICK = 1000;

	/**
	 * Created with the no-argument constructor during activity construction, so messages run on
	 * that thread's looper, and delayed unlocks arrive there later.
	 */
	protected Handler unlockHandler = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == UNLOCK_CLICK) {

				isClick = false;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Must come before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.search_main_layout);

		btnBack = (Button) findViewById(R.id.back_btn);
		btnBack.setOnClickListener(this);
		editSearch = (EditText) findViewById(R.id.edit_search1);

		editSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.e("wjzwjz", "onTextChanged text s: " + s + ",start: "
						+ start + ",before: " + before + ",count: " + count);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.e("wjzwjz", "beforeTextChanged text s: " + s + ",start: "
						+ start + ",after: " + after + ",count: " + count);
			}

			@Override
			public void afterTextChanged(Editable s) {
				// With non-empty text, the history for the current type is reloaded from the
				// database and filtered to the entries whose content contains the trimmed input.
				if (s != null && !StringUtils.isNull(s.toString())) {
					searchHistoryListView.setVisibility(View.VISIBLE);
					frame.setVisibility(View.GONE);
					searchHistories.clear();
					List<SearchHistory> tempList = new ArrayList<SearchHistory>();
					tempList = DBHelper.getInstance(getApplicationContext())
							.getSearchHistorysBySearchKey(searchType);
					for (int i = 0; i < tempList.size(); i++) {
						String temp = editSearch.getText().toString().trim();
						// Substring match on trimmed text: typing " ab " tests "ab", so a stored
						// "cab" is kept and "ba" is dropped.
						if (tempList.get(i).getSearchContent().contains(temp)) {
							searchHistories.add(tempList.get(i));
						}
					}
					// Detaching the footer first means the branches below can attach it at most
					// once.
					if (isFooterDis && searchFooterView != null) {
						searchHistoryListView
								.removeFooterView(searchFooterView);
						isFooterDis = false;
					}
					// No matching history: the list is hidden and the results frame is shown
					// instead.
					if (searchHistories == null || searchHistories.isEmpty()) {
						if (isFooterDis) {
							searchHistoryListView
									.removeFooterView(searchFooterView);
							isFooterDis = false;
						}
						searchHistoryListView.setVisibility(View.GONE);
						frame.setVisibility(View.VISIBLE);

					} else {
						if (!isFooterDis) {
							searchHistoryListView.addFooterView(searchFooterView);
							isFooterDis = true;
						}
						// The adapter is created lazily on first use; later calls only swap its
						// data with setMDatas.
						if (searchHistoryAdapter == null) {
							searchHistoryAdapter = new SearchHistoryAdapter(
									SearchMainActivity.this,
									searchHistories,
									R.layout.search_history_list_item,
									SearchMainActivity.this);

							searchHistoryListView
									.setAdapter(searchHistoryAdapter);
						} else {
							searchHistoryAdapter.setMDatas(searchHistories);

						}
						searchHistoryAdapter.notifyDataSetChanged();
					}
				} else {
					// Empty text shows the full history for the current type, unfiltered.
					searchHistoryListView.setVisibility(View.VISIBLE);
					frame.setVisibility(View.GONE);
					searchHistories = DBHelper.getInstance(
							getApplicationContext())
							.getSearchHistorysBySearchKey(searchType);
					// 删除历史搜索
					if (isFooterDis && searchFooterView != null) {
						searchHistoryListView
								.removeFooterView(searchFooterView);
						isFooterDis = false;
					}
					// The footer stays attached only when there is history to clear.
					if (searchHistories != null && !searchHistories.isEmpty()) {
						if (!isFooterDis) {
							searchHistoryListView.addFooterView(searchFooterView);
							isFooterDis = true;
						}
					} else {
						if (isFooterDis) {
							searchHistoryListView
									.removeFooterView(searchFooterView);
							isFooterDis = false;
						}
					}
					if (searchHistoryAdapter == null) {
						searchHistoryAdapter = new SearchHistoryAdapter(
								SearchMainActivity.this, searchHistories,
								R.layout.search_history_list_item,
								SearchMainActivity.this);
						searchHistoryListView.setAdapter(searchHistoryAdapter);
					} else {
						searchHistoryAdapter.setMDatas(searchHistories);
					}
					searchHistoryAdapter.notifyDataSetChanged();
				}
			}
		});

		// Enter starts a search the same way the search button does, but it hides the list and
		// shows the frame only on the merchant path.
		editSearch.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false leaves key events other than Enter-down to the EditText's normal
				// handling.
				boolean handle = false;
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// While a click is still locked, Enter is ignored and not consumed.
					if (isClick) {
						return handle;
					}
					isClick = true;
					editSearch.clearFocus();
					hideSoftInput(v.getWindowToken());
					if (searchType != null && "merchant".equals(searchType)) {
						if (mContent instanceof MerchantsSearchFragment) {

							// An empty query is consumed without searching, and the lock is
							// released at once.
							if (StringUtils.isNull(editSearch.getText()
									.toString().trim())) {
								unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
								return true;
							}
							SearchHistory history = new SearchHistory();
							AccountInfo account = QHClientApplication
									.getInstance().getAccountInfo();
							if (account != null) {
								history.setAid(account.getAccountId());
							}
							history.setSearchKey("merchant");
							history.setSearchContent(editSearch.getText()
									.toString().trim());
							
							// Saves the query under key "merchant", with the account id when an
							// account is logged in, before the fragment runs the search.
							DBHelper.getInstance(getApplicationContext())
									.updateSearchHistory(history);
							((MerchantsSearchFragment) mContent)
									.setSearchContent(editSearch.getText()
											.toString().trim(), true);
							
							// 隐藏历史搜索记录的listview
							searchHistoryListView.setVisibility(View.GONE);
							// 显示搜索结果
							frame.setVisibility(View.VISIBLE);
							unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
						}else{
							unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
						}
					} else if (searchType != null
							&& "activity".equals(searchType)) {
						// The activity path passes the query to its fragment but saves no history.
						if (mContent instanceof MerchantActivitySearchFragment) {
							((MerchantActivitySearchFragment) mContent)
									.setSearchContent(editSearch.getText()
											.toString().trim(), true);
							unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
						}else{
							unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
						}
					}
					handle = true;

				}
				return handle;
			}
		});
		searchBtn = (Button) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		searchTypeView = (TextView) findViewById(R.id.searcy_type);

		searchTypeView.setOnClickListener(this);


		// frame and searchHistoryListView must be found before initExpandView, which uses the
		// list.
		frame = (FrameLayout) findViewById(R.id.content_frame);
		
		searchHistoryListView = (ListView) findViewById(R.id.search_history_list);
		initExpandView();


		// On recreation, fetches a fragment kept in the saved-state bundle under key "merchant".
		// Without one, a new merchant search fragment is the default.
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(
					savedInstanceState, "merchant");
		}
		if (mContent == null) {
			mContent = new MerchantsSearchFragment();
		}

		// 默认为商户搜索
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// The tag "merchant" is the one onRefresh later looks up with findFragmentByTag.
		ft.replace(R.id.content_frame, mContent, "merchant");
		ft.addToBackStack(null);
		// commitAllowingStateLoss lets the commit run even after state has been saved, accepting
		// that this transaction may be lost on restore.
		ft.commitAllowingStateLoss();
	}


	/**
	 * Builds the type-selector data, loads the history for searchType, prepares the footer and the
	 * adapter, and wraps a ViewLeft in the layout used as popup content.
	 */
	private void initExpandView() {
		mViewArray = new HashMap<String, View>();
		displayWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		displayHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// 显示搜索类型
		searchNames = new ArrayList<String>();
		searchNames.add("商户");

		searchValues = new ArrayList<String>();
		searchValues.add("merchant");
		// Sets the default only when no type has been chosen yet.
		if (StringUtils.isNull(searchType)) {
			searchType = "merchant";
			searchTypeView.setText("商户");

		}
		searchHistories = DBHelper.getInstance(getApplicationContext())
				.getSearchHistorysBySearchKey(searchType);
		// 创建一个view
		if (searchFooterView == null) {
			// The footer is inflated only once; clicks on its inner layout reach onClick under
			// search_history_footer.
			searchFooterView = LayoutInflater.from(this).inflate(
					R.layout.search_history_footerview, null);
			searchFooterViewLayout = (LinearLayout) searchFooterView
					.findViewById(R.id.search_history_footer);
			searchFooterViewLayout.setOnClickListener(this);
		}
		if (isFooterDis && searchFooterView != null) {
			searchHistoryListView.removeFooterView(searchFooterView);
			isFooterDis = false;
		}
		// With no stored history, the footer is still attached but the whole list is hidden.
		if (searchHistories == null || searchHistories.isEmpty()) {
			if (isFooterDis) {
				searchHistoryListView.removeFooterView(searchFooterView);
				isFooterDis = false;
			}else{
				searchHistoryListView.addFooterView(searchFooterView);
				searchHistoryListView.setVisibility(View.GONE);
				isFooterDis = true;
			}
			
		} else {
			if (!isFooterDis) {
				searchHistoryListView.addFooterView(searchFooterView);
				isFooterDis = true;
			}
		}
		
		if (searchHistoryAdapter == null) {
			searchHistoryAdapter = new SearchHistoryAdapter(
					SearchMainActivity.this, searchHistories,
					R.layout.search_history_list_item,
					SearchMainActivity.this);
			searchHistoryListView.setAdapter(searchHistoryAdapter);
		}

		// init left
		viewLeft = new ViewLeft(this, searchNames, searchValues, searchType);

		RelativeLayout viewLeftLayout = new RelativeLayout(this);
		// Full width, with a fixed height of 300 pixels for the selector list.
		RelativeLayout.LayoutParams viewLeftParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 300);

		viewLeftLayout.addView(viewLeft, viewLeftParams);
		if(viewLeftLayout.getParent() != null){
  			ViewGroup vg = (ViewGroup) viewLeftLayout.getParent();
  			vg.removeView(viewLeftLayout);
  		}
		// 设定此容器的背景色
		viewLeftLayout.setBackgroundColor(getResources().getColor(
				R.color.popup_main_background));
		// A tap on the dim area around the selector closes the popup through onPressBack.
		viewLeftLayout.setOnClickListener( new  View.OnClickListener(){
    		
    		@Override
    		public void onClick( View arg0 ) {
    			onPressBack();
    			
    		}
    	} );

		mViewArray.put("0", viewLeftLayout);

		// Only the shown text is used; onRefresh maps it back to a type value and ignores the
		// first argument.
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

			@Override
			public void getValue(String distance, String showText) {
				onRefresh(0, showText);

			}

		});
		
	}


	/**
	 * Position 0 is the type selector. It shows the chosen text, maps it to searchType, closes the
	 * popup, and swaps the fragment when the current one does not match the new type.
	 */
	private void onRefresh(int position, String showText) {
		if (position >= 0) {
			if (position == 0) {
				searchTypeView.setText(showText);
			}
		}
		if (position >= 0) {
			// 下拉选择后显示的字
			if (position == 0) {
				searchTypeView.setText(showText);
				// Text not found in searchNames leaves searchType unchanged; the first name maps
				// to index 0 and so to "merchant".
				if (searchNames.indexOf(showText) >= 0) {
					searchType = searchValues.get(searchNames.indexOf(showText));
				}
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					searchTypeView
							.setBackgroundResource(R.drawable.choosebar_press_down_white);

				}

				if (popupWindow != null) {
					popupWindow.dismiss();
				}

				// 选中搜索类型以后切换到当前搜索
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				// When the matching fragment is already shown, only the lock is released and the
				// transaction is never committed.
				if (searchType != null && "merchant".equals(searchType)) {

					if (mContent instanceof MerchantsSearchFragment) {
						unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					} else {
						// Reuses a fragment already registered under the tag before creating a new
						// one.
						mContent = getSupportFragmentManager()
								.findFragmentByTag("merchant");
						if (mContent == null) {
							mContent = new MerchantsSearchFragment();
						}

						ft.replace(R.id.content_frame, mContent, "merchant");
						ft.addToBackStack(null);
						ft.commitAllowingStateLoss();
					}
				} else if (searchType != null && "activity".equals(searchType)) {

					if (mContent instanceof MerchantActivitySearchFragment) {
						unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					} else {
						mContent = getSupportFragmentManager()
								.findFragmentByTag("merchantActivity");
						if (mContent == null) {
							mContent = new MerchantActivitySearchFragment();
						}

						// The activity fragment uses its own tag, "merchantActivity", so both
						// fragments can be found again by tag.
						ft.replace(R.id.content_frame, mContent, "merchantActivity");
						ft.addToBackStack(null);
						ft.commitAllowingStateLoss();
					}
				}
			}
		}
	}

	/**
	 * Returns true only when it actually closed an open popup, and resets the selector's arrow
	 * background.
	 */
	public boolean onPressBack() {

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			searchTypeView
					.setBackgroundResource(R.drawable.choosebar_press_down_white);
			return true;
		} else {
			return false;
		}
	} 

	/**
	 * Taps are ignored while isClick is set. Each case schedules its own unlock, either at once or
	 * after 1000 ms.
	 */
	@Override
	public void onClick(View v) {

		if (!isClick) {
			isClick = true;

			switch (v.getId()) {
			case R.id.back_btn:
				
				// The unlock is queued before leaving. onBackPressed in this class already calls
				// finish.
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				onBackPressed();
				finish();
				return;
			// Hides the history list and shows the results frame before deciding which fragment
			// gets the query.
			case R.id.search_btn:
				
				editSearch.clearFocus();
				// 隐藏历史搜索记录的listview
				searchHistoryListView.setVisibility(View.GONE);
				// 显示搜索结果
				frame.setVisibility(View.VISIBLE);
				hideSoftInput(v.getWindowToken());
				if (searchType != null && "merchant".equals(searchType)) {
					if (mContent instanceof MerchantsSearchFragment) {

						if (StringUtils.isNull(editSearch.getText().toString()
								.trim())) {
							unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
							return;
						}
						SearchHistory history = new SearchHistory();
						AccountInfo account = QHClientApplication
								.getInstance().getAccountInfo();
						if (account != null) {
							history.setAid(account.getAccountId());
						}
						history.setSearchKey("merchant");
						history.setSearchContent(editSearch.getText().toString()
								.trim());
						// The history row is written only for non-empty content.
						if (!history.getSearchContent().equals("")) {
							DBHelper.getInstance(getApplicationContext())
									.updateSearchHistory(history);
						}
						((MerchantsSearchFragment) mContent).setSearchContent(
								editSearch.getText().toString().trim(), true);
						
						unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
						
						return;
					}
				} else if (searchType != null && "activity".equals(searchType)) {
					if (mContent instanceof MerchantActivitySearchFragment) {
						((MerchantActivitySearchFragment) mContent)
								.setSearchContent(editSearch.getText()
										.toString().trim(), true);
						unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
						return;
					}
				}
				// Reached when searchType and mContent do not match, so no search runs; the lock
				// clears after one second.
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				break;
			case R.id.searcy_type:

				// The type selector unlocks immediately, so the popup can be toggled again right
				// away.
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				if (mViewArray == null || mViewArray.isEmpty()) {
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
					return;
				}
				// 1.得到contentView
				View view = mViewArray.get("0");

				// 2.设置contentView
				if (popupWindow == null) {
					// Created once, sized to the display. It is not focusable, so the search box
					// keeps its keyboard, and outside touches are passed through.
					popupWindow = new PopupWindow(view, displayWidth,
							displayHeight);

					popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);

					popupWindow.setFocusable(false);
					popupWindow.setOutsideTouchable(true);

				} else {
					popupWindow.setContentView(view);
				}
				// 3.显示
				if (!popupWindow.isShowing()) {
					popupWindow.showAsDropDown(searchTypeView);
					searchTypeView
							.setBackgroundResource(R.drawable.choosebar_press_up_white);
				} else {
					popupWindow.dismiss();
					searchTypeView
							.setBackgroundResource(R.drawable.choosebar_press_down_white);
				}
				return;
			// Deletes every stored history row for the current type, then reloads and redraws the
			// list and footer.
			case R.id.search_history_footer:
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				// 删除历史搜索记录
				DBHelper.getInstance(getApplicationContext())
						.deleteSearchHistorysBySearchKey(searchType);
				searchHistories = DBHelper.getInstance(getApplicationContext())
						.getSearchHistorysBySearchKey(searchType);
				// 删除历史搜索
				if (isFooterDis && searchFooterView != null) {
					searchHistoryListView.removeFooterView(searchFooterView);
					isFooterDis = false;
				}
				if (searchHistories == null || searchHistories.isEmpty()) {
					if (isFooterDis) {
						searchHistoryListView.removeFooterView(searchFooterView);
						isFooterDis = false;
					}

				} else {
					if (!isFooterDis) {
						searchHistoryListView.addFooterView(searchFooterView);
						isFooterDis = true;
					}
				}
				if (searchHistoryAdapter == null) {
					searchHistoryAdapter = new SearchHistoryAdapter(this,
							searchHistories, R.layout.search_history_list_item,
							this);
					searchHistoryListView.setAdapter(searchHistoryAdapter);
				} else {
					searchHistoryAdapter.setMDatas(searchHistories);
				}
				searchHistoryAdapter.notifyDataSetChanged();
				return;
			default:
				break;
			}
			// Reached from default and from the search-button mismatch path, both of which break
			// instead of return.
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * On every touch-down, hides the keyboard if the touch lands outside the focused EditText; the
	 * event is always passed on afterwards.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Tests whether a touch falls strictly inside the focused EditText, using window coordinates.
	 * For an EditText at left 100 and top 200, 300 wide and 50 tall, a touch at (150, 220) returns
	 * false, while (50, 220) or exactly x = 100 returns true.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		boolean flag = false;
		if (v != null && (v instanceof EditText)) {
			int[] l = new int[2];
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {// 点击EditText的事件，忽略它。
				flag = false;
			} else {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * A null token, for a view not attached to a window, is ignored.
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * finish follows super, so the screen closes even when super only pops a fragment transaction
	 * from the back stack.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * setText runs first and fires afterTextChanged, which shows the history list. The visibility
	 * lines below then hide it again and show the results. The query then goes to the fragment
	 * matching searchType, and merchant queries are also saved.
	 */
	@Override
	public void refresh(String searchContent) {
		editSearch.setText(searchContent);
		
		searchHistoryListView.setVisibility(View.GONE);
		// 显示搜索结果
		frame.setVisibility(View.VISIBLE);
		editSearch.clearFocus();
		hideSoftInput(editSearch.getWindowToken());
		if (searchType != null && "merchant".equals(searchType)) {
			if (mContent instanceof MerchantsSearchFragment) {

				SearchHistory history = new SearchHistory();
				AccountInfo account = QHClientApplication
						.getInstance().getAccountInfo();
				if (account != null) {
					history.setAid(account.getAccountId());
				}
				history.setSearchKey("merchant");
				history.setSearchContent(editSearch.getText().toString()
						.trim());
				if (!history.getSearchContent().equals("")) {
					DBHelper.getInstance(getApplicationContext())
							.updateSearchHistory(history);
				}
				((MerchantsSearchFragment) mContent).setSearchContent(
						editSearch.getText().toString().trim(), true);

				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);

				
			}
			// The lock is released even when mContent does not match the type.
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
		} else if (searchType != null && "activity".equals(searchType)) {
			if (mContent instanceof MerchantActivitySearchFragment) {
				((MerchantActivitySearchFragment) mContent)
						.setSearchContent(editSearch.getText()
								.toString().trim(), true);
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			} 
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
		}
		
	}
}
