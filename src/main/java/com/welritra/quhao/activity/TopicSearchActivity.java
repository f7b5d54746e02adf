/*
 * Lets the user search topics by keyword and reopen past searches. The text watcher rebuilds the
 * history list for the "toptic" key and switches between the history list and the results panel.
 * The Enter key, the search button and refresh (given to SearchHistoryAdapter as its listener)
 * each call getTopics. getTopics runs a TopicSearchTask whose runnables post message 200 to
 * topicsUpdateHandler, which binds results, stores the keyword as history and posts message 1000
 * to unlockHandler after one second. The Enter key and the button set isClick before searching,
 * and onClick sets it before acting.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.SearchHistory;
import com.welritra.quhao.adapter.SearchHistoryAdapter;
import com.welritra.quhao.adapter.TopicAdapter;
import com.welritra.quhao.listener.OnRefreshSearchListener;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.task.TopicSearchTask;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.db.DBHelper;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.TopicVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子专用搜索页面
 */
public class TopicSearchActivity extends QuhaoBaseActivity implements OnRefreshSearchListener {

	/**
	 * Starts hidden and becomes visible only when topicsUpdateHandler handles a result.
	 */
	protected ListView topicListView;	
	private EditText editSearch;
	/**
	 * Current results; item clicks index into this list, so it must stay the list the adapter
	 * shows.
	 */
	private List<TopicVO> topics;
	/**
	 * Replaced by database reads, but in the filtering branch it is cleared and refilled in place.
	 */
	private List<SearchHistory> searchHistories = new ArrayList<SearchHistory>();
	private ListView searchHistoryListView;
	private LinearLayout showtoptic;
	private SearchHistoryAdapter searchHistoryAdapter;
	private LinearLayout searchFooterViewLayout;
	/**
	 * 历史列表的脚listView 
	 */
	private View clearHistoryView;
	//历史记录的大小判断
	private boolean noHistory;
	//这个参数是为了区分是哪一种类型的查询
	private String searchType = "toptic";
	private TopicAdapter topicAdapter;
	private Button searchBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.topic_search_layout);
		super.onCreate(savedInstanceState);

		//0.华丽的历史记录列表
		searchHistoryListView = (ListView) findViewById(R.id.search_history_list);
		//0.更新搜索历史列表的数据
		initHistoryList();
		editSearch = (EditText) findViewById(R.id.edit_search1);

		editSearch.setOnKeyListener(new android.view.View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down half of Enter triggers a search; the matching key-up falls
				// through and returns false.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN) ) {
					if(!isClick) {
						isClick = true;
						editSearch.clearFocus();
						//隐藏软键盘
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						if (imm != null && imm.isActive()) {
							// This toggles the keyboard rather than hiding it, unlike the button
							// path, which calls hideSoftInputFromWindow.
							imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
						}
						// A fresh list is needed because the success path appends with addAll;
						// reusing the old list would mix old and new results.
						topics = new ArrayList<TopicVO>();
						getTopics();
						searchHistoryListView.setVisibility(View.GONE);
						// showtoptic is assigned further down in onCreate, but this runs only on a
						// key press, after onCreate has finished.
						showtoptic.setVisibility(View.VISIBLE);
						return true;
					}
				}
				return false;
			}
		});

		searchBtn = (Button)findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(goSearchTopicsListener(this));
		showtoptic = (LinearLayout) this.findViewById(R.id.topics_Layout);
		topicListView = (ListView) findViewById(R.id.topics_listView);
		//下一个聚焦的控件id
		topicListView.setNextFocusDownId(R.id.topics_listView);
		// Stays hidden until the first result arrives.
		topicListView.setVisibility(View.GONE);

		editSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.e("searchdebug","onTextChanged text s: "+s+",start: "+start+",before: "+before+",count: "+count);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				Log.e("searchdebug","beforeTextChanged text s: "+s+",start: "+start+",after: "+after+",count: "+count);
			}
			//这里的两个分支主要是考虑到在全部删除的时候
			@Override
			public void afterTextChanged(Editable s) {
				// Empty text shows the full stored history for searchType and hides the results
				// panel.
				if (s == null || StringUtils.isNull(s.toString())) {
					searchHistoryListView.setVisibility(View.VISIBLE);
					showtoptic.setVisibility(View.GONE);

					searchHistories = DBHelper.getInstance(getApplicationContext()).getSearchHistorysBySearchKey(searchType);
					// The footer is detached first and re-attached below only if rows exist. It
					// therefore ends up attached exactly when the history is non-empty.
					if(noHistory&&clearHistoryView!=null){
						searchHistoryListView.removeFooterView(clearHistoryView);
						noHistory = false;
					}
					if(searchHistories==null||searchHistories.isEmpty()){
						if (noHistory) {
							searchHistoryListView.removeFooterView(clearHistoryView);
							noHistory = false;
						}
					}else{
						if(!noHistory){
							//列表显示新的数据以后再添加这个View
							searchHistoryListView.addFooterView(clearHistoryView);
							noHistory = true;
						} 
					}
					// The adapter is created on first use and afterwards only has its data
					// swapped.
					if (searchHistoryAdapter == null) {
						searchHistoryAdapter = new SearchHistoryAdapter(TopicSearchActivity.this, searchHistories,R.layout.search_history_list_item,TopicSearchActivity.this);
						searchHistoryListView.setAdapter(searchHistoryAdapter);
					}else{
						searchHistoryAdapter.setMDatas(searchHistories);
					}
					searchHistoryAdapter.notifyDataSetChanged();
				} else {
					searchHistoryListView.setVisibility(View.VISIBLE);
					showtoptic.setVisibility(View.GONE);
					searchHistories.clear();
					List<SearchHistory> searchs = new ArrayList<SearchHistory>();
					searchs = DBHelper.getInstance(getApplicationContext()).getSearchHistorysBySearchKey(searchType);

					// Example: stored "coffee" and "tea", typed " ee " trims to "ee", so only
					// "coffee" is kept. contains is case-sensitive.
					for(int i=0;i<searchs.size();i++){
						String temp = editSearch.getText().toString().trim();
						if(searchs.get(i).getSearchContent().contains(temp)){
							searchHistories.add(searchs.get(i));
						}
					}
					if(noHistory&&clearHistoryView!=null){
						searchHistoryListView.removeFooterView(clearHistoryView);
						noHistory = false;
					}

					if(searchHistories==null||searchHistories.isEmpty()){
						if (noHistory) {
							searchHistoryListView.removeFooterView(clearHistoryView);
							noHistory = false;
						}
						// With no matching history, the results panel is shown instead of an empty
						// history list.
						searchHistoryListView.setVisibility(View.GONE);
						showtoptic.setVisibility(View.VISIBLE);
					}else{
						if(!noHistory){
							//列表显示新的数据以后再添加这个View
							searchHistoryListView.addFooterView(clearHistoryView);
							noHistory = true;
						}
						if (searchHistoryAdapter == null) {
							searchHistoryAdapter = new SearchHistoryAdapter(TopicSearchActivity.this, searchHistories,R.layout.search_history_list_item,TopicSearchActivity.this);
							searchHistoryListView.setAdapter(searchHistoryAdapter);
						}else{
							searchHistoryAdapter.setMDatas(searchHistories);
						}
						searchHistoryAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		// btnBack is inherited from QuhaoBaseActivity.
		btnBack.setOnClickListener(goBack(TopicSearchActivity.this,getClass().getName()));
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Unlike the Enter path, this listener leaves the visibility of the history list and the
	 * results panel unchanged.
	 */
	private View.OnClickListener goSearchTopicsListener(final TopicSearchActivity topicsSearchActivity) {
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				if(!isClick) {
					isClick = true;
					editSearch.clearFocus();
					//隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					if (imm != null && imm.isActive()) {
						imm.hideSoftInputFromWindow(editSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					topics = new ArrayList<TopicVO>();
					getTopics();
				}
			}
		};
		return listener;
	}

	private void getTopics() {
		// Empty text schedules the unlock message, but the method does not return here, so the
		// network check and request below still run.
		if(editSearch.getText() == null || "".equals(editSearch.getText().toString())){
			unlockHandler.sendEmptyMessageDelayed(1000, 1000L);
		}
		if(!ActivityUtil.isNetWorkAvailable(getApplicationContext())){
			Toast.makeText(getApplicationContext(), R.string.network_error_info,Toast.LENGTH_SHORT).show();
			unlockHandler.sendEmptyMessageDelayed(1000, 1000L);
		}else{
			// Uri.encode percent-encodes the trimmed keyword, e.g. "a b" becomes "a%20b".
			String url = "topic/search?keyword="+Uri.encode(editSearch.getText().toString().trim());
			final TopicSearchTask task = new TopicSearchTask(R.string.waitting,TopicSearchActivity.this,url);
			task.execute(new Runnable() {
				@Override
				public void run() {
					JsonPack jsonPack = task.jsonPack;
					// An empty body, the literal "null" or an empty JSON array all count as no
					// results and yield an empty list.
					if (StringUtils.isNull(jsonPack.getObj()) || "null".equals(jsonPack.getObj()) || "[]".equals(jsonPack.getObj())) {
						topics = new ArrayList<TopicVO>();
						topicsUpdateHandler.obtainMessage(200, topics).sendToTarget();
						unlockHandler.sendEmptyMessageDelayed(1000, 1000L);
					} else {
						if (topics == null) {
							topics = new ArrayList<TopicVO>();
						}
						// Appends to topics; the callers reset topics before calling getTopics, so
						// each search starts from an empty list.
						topics.addAll(ParseJson.getTopics(jsonPack.getObj()));
						// This path posts no unlock itself; topicsUpdateHandler does that after
						// binding.
						topicsUpdateHandler.obtainMessage(200, topics).sendToTarget();
					}
				}
			}, new Runnable() {
				@Override
				public void run() {
					topics = new ArrayList<TopicVO>();
					topicsUpdateHandler.obtainMessage(200, topics).sendToTarget();
					unlockHandler.sendEmptyMessageDelayed(1000, 1000L);
				}
			});
		}
	}

	/**
	 * Created during field initialisation, so it is bound to the Looper of the thread constructing
	 * the activity, and its handler runs there.
	 */
	private Handler topicsUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				super.handleMessage(msg);
				// The existing layout params are set again unchanged, followed by invalidate to
				// redraw.
				LinearLayout.LayoutParams topicsParams = (LinearLayout.LayoutParams) topicListView.getLayoutParams();
				topicListView.setLayoutParams(topicsParams);
				topicListView.invalidate();
				topicListView.setVisibility(View.VISIBLE);

				if (topicAdapter == null) {
					DisplayImageOptions options = new DisplayImageOptions.Builder().
							showImageOnLoading(R.drawable.no_logo).
							showImageForEmptyUri(R.drawable.no_logo).
							showImageOnFail(R.drawable.no_logo). // 设置图片加载/解码过程中错误时候显示的图片
							cacheInMemory(true). // 设置下载的图片
							// 是否缓存在内存中
							cacheOnDisk(true). // 设置下载的图片是否缓存在SD卡中
							considerExifParams(true). // 考虑图片的EXIF参数
							build(); // 创建配置过得DisplayImageOption对象
					// The image options are built once, with the adapter; later searches reuse
					// both.
					topicAdapter = new TopicAdapter(TopicSearchActivity.this,topicListView, topics, options, animateFirstListener);
					topicListView.setAdapter(topicAdapter);
				} else {
					// Each search produces a new topics list, so the existing adapter's field must
					// be pointed at it before notifyDataSetChanged.
					topicAdapter.topics = topics;
				}
				if (topics == null || topics.isEmpty()) {
					Toast.makeText(TopicSearchActivity.this, R.string.no_result_found, Toast.LENGTH_SHORT).show();
				}
				//圈子搜索历史
				{
					SearchHistory history = new SearchHistory();
					AccountInfo account = QHClientApplication.getInstance().getAccountInfo();
					if(account!=null){
						history.setAid(account.getAccountId());
					}
					history.setSearchKey(searchType);
					history.setSearchContent(editSearch.getText().toString().trim());
					//搜索内容为空时不保存
					if(!history.getSearchContent().equals("")){
						DBHelper.getInstance(getApplicationContext()).updateSearchHistory(history);
					}
				}
				topicAdapter.notifyDataSetChanged();
				// The listener is set only after results bind, so item clicks read the topics list
				// that is shown.
				topicListView.setOnItemClickListener(topicItemClickListener);
				unlockHandler.sendEmptyMessageDelayed(1000, 1000L);
			}
		}
	};

	private AdapterView.OnItemClickListener topicItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
			// position maps straight into topics because the results list has no header views.
			TopicVO topic = topics.get(position);
			Intent intent = new Intent();
			intent.putExtra("topicId", topic.id);
			intent.putExtra("topicName", topic.name);
			intent.setClass(TopicSearchActivity.this, TopicMessageChatActivity.class);
			startActivity(intent);
		}
	};

	@Override
	public void onClick(View v) {
		// Runs for the history footer and any other view using this activity as its click
		// listener. Every case schedules the unlock message.
		if(!isClick) {
			isClick = true;
			switch (v.getId()) {
			case R.id.search_history_footer://点击了清除历史
			{
				unlockHandler.sendEmptyMessageDelayed(1000, 1000L);
				//清空搜索历史
				DBHelper.getInstance(getApplicationContext()).deleteSearchHistorysBySearchKey(searchType);
				// Reloaded after the delete so the footer and adapter reflect whatever rows
				// remain.
				searchHistories = DBHelper.getInstance(getApplicationContext()).getSearchHistorysBySearchKey(searchType);
				//先清楚清除的选项
				if (noHistory&&clearHistoryView!=null) {
					searchHistoryListView.removeFooterView(clearHistoryView);
					noHistory = false;
				}
				//如果有搜索记录
				if (searchHistories == null || searchHistories.isEmpty()) {
					if (noHistory) {
						searchHistoryListView.removeFooterView(clearHistoryView);
						noHistory = false;
					}
				} else {
					if (!noHistory) {
						// 列表显示新的数据以后再添加这个View
						searchHistoryListView.addFooterView(clearHistoryView);
						noHistory = true;
					}
				}
				if (searchHistoryAdapter == null) {
					searchHistoryAdapter = new SearchHistoryAdapter(this, searchHistories,R.layout.search_history_list_item,this);
					searchHistoryListView.setAdapter(searchHistoryAdapter);
				} else {
					searchHistoryAdapter.setMDatas(searchHistories);
				}
				searchHistoryAdapter.notifyDataSetChanged();
			}
			break;
			default:
				unlockHandler.sendEmptyMessageDelayed(1000, 1000L);
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves touch events unconsumed.
		return false;
	}

	/**
	 * 按屏幕任意地方隐藏输入法
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A press outside the focused EditText hides the keyboard. The event is still passed on,
		// so the tap reaches its target.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 是否隐藏输入法
	 * @param v
	 * @param event
	 * @return
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		boolean result = false;
		if (v != null && v instanceof EditText) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			// Example: an EditText at left 20, top 100, size 300×50 keeps the keyboard for
			// 20<x<320 and 100<y<150. A touch exactly on an edge counts as outside.
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 隐藏输入法
	 * @param token
	 */
	private void hideSoftInput(IBinder token) {
		// A view not attached to a window has no token, so the keyboard call is skipped.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * 初始化历史列表
	 */
	public void initHistoryList(){
		searchHistories = DBHelper.getInstance(getApplicationContext()).getSearchHistorysBySearchKey(searchType);
		// The footer is inflated once. Its clickable row routes to onClick's search_history_footer
		// case.
		if(clearHistoryView==null){
			//清除的脚
			clearHistoryView =  LayoutInflater.from(this).inflate(R.layout.search_history_footerview, null);
			searchFooterViewLayout = (LinearLayout)clearHistoryView.findViewById(R.id.search_history_footer);
			searchFooterViewLayout.setOnClickListener(this);
		}
		//先清楚清除的选项
		if(noHistory&&clearHistoryView!=null){
			searchHistoryListView.removeFooterView(clearHistoryView);
			noHistory = false;
		}
		//如果有搜索记录
		if(searchHistories==null||searchHistories.isEmpty()){
			if (noHistory) {
				searchHistoryListView.removeFooterView(clearHistoryView);
				noHistory = false;
			} else {
				searchHistoryListView.addFooterView(clearHistoryView);
				searchHistoryListView.setVisibility(View.GONE);
				noHistory = true;
			}
		}else{
			if(!noHistory){
				//列表显示新的数据以后再添加这个View
				searchHistoryListView.addFooterView(clearHistoryView);
				noHistory = true;
			}
		}
		// An existing adapter is kept as is, without being given the reloaded list.
		if (searchHistoryAdapter == null) {
			searchHistoryAdapter = new SearchHistoryAdapter(this, searchHistories,R.layout.search_history_list_item,this);
			searchHistoryListView.setAdapter(searchHistoryAdapter);
		}

	}

	@Override
	public void refresh(String searchContent) {
		// setText fires afterTextChanged, which shows the history list again. The next two lines
		// must come after it to show the results panel instead.
		editSearch.setText(searchContent);
		searchHistoryListView.setVisibility(View.GONE);
		showtoptic.setVisibility(View.VISIBLE);
		//隐藏软键盘
		editSearch.clearFocus();
		hideSoftInput(editSearch.getWindowToken());

		//圈子搜索历史
		{
			SearchHistory history = new SearchHistory();
			AccountInfo account = QHClientApplication.getInstance().getAccountInfo();
			if(account!=null){
				history.setAid(account.getAccountId());
			}
			history.setSearchKey(searchType);
			history.setSearchContent(editSearch.getText().toString().trim());
			//搜索内容为空时不保存
			if(!history.getSearchContent().equals("")){
				DBHelper.getInstance(getApplicationContext()).updateSearchHistory(history);
			}
		}

		// This entry point does not check or set isClick, unlike the Enter key and the search
		// button.
		topics = new ArrayList<TopicVO>();
		getTopics();	
	}
}
