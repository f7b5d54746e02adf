/*
 * Shows a paged list of hot user activities with pull-to-refresh. Resuming and pulling the header
 * reset to page 1 with a new list, while pulling the footer advances the page. Each load requests
 * "useractivity/moreHotActivity?page=N" through a task whose success callback appends parsed items
 * and whose failure callback rolls the page back. Every load path ends by posting message 200 to
 * hotMoreUpdateHandler, which leaves the loading state, picks the list or the no-result layout,
 * and stops both refresh animations. The shared userActivities list accumulates across pages until
 * a reset replaces it.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.HuodongItemAdapter;
import com.welritra.quhao.task.HuodongHotMoreTask;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.view.refresh.PullToRefreshView;
import com.welritra.quhao.vo.UserActivityVO;

import java.util.ArrayList;
import java.util.List;

public class HuodongHotMoreActivity extends QuhaoBaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private static String TAG = HuodongHotMoreActivity.class.getName();
	private ListView hotMoreView;
	private List<UserActivityVO> userActivities;
	private Button btnSearch;
	private LinearLayout noResultLayout;
	private DisplayImageOptions options;
	private PullToRefreshView mPullToRefreshView;
	private boolean isFirstLoad = true;
	private int page=1;
	
	/**
	 * Only message 200 is acted on; any other what value is ignored.
	 */
	protected android.os.Handler hotMoreUpdateHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				super.handleMessage(msg);
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
	    		findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				// With nothing to show, the pull view is hidden and both refresh indicators are
				// still completed so neither stays spinning.
				if(userActivities==null||userActivities.isEmpty()){
					noResultLayout.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
					unlockHandler.sendEmptyMessageDelayed(1000, 10);
					mPullToRefreshView.onHeaderRefreshComplete();
					mPullToRefreshView.onFooterRefreshComplete();
					return;
				}
				noResultLayout.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				// The adapter is built once; later loads point its vos at the current list, so a
				// reset list from onHeaderRefresh or onResume replaces the shown rows.
				if(huodongAdapter==null){
					huodongAdapter = new HuodongItemAdapter(hotMoreView, userActivities, HuodongHotMoreActivity.this,options,animateFirstListener);
					hotMoreView.setAdapter(huodongAdapter);
				}else{
					huodongAdapter.vos = userActivities;
				}
				huodongAdapter.notifyDataSetChanged();
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				isFirstLoad= true;
				
				unlockHandler.sendEmptyMessageDelayed(1000, 10);
			}
		}
	};
	private HuodongItemAdapter huodongAdapter;
	private ImageLoadingListener animateFirstListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.huodong_hot_more_list);
		super.onCreate(savedInstanceState);
		btnBack.setOnClickListener(goBack(this, HuodongHotMoreActivity.this.getClass().getName()));
		hotMoreView = (ListView) findViewById(R.id.hot_more_list_view);
		btnSearch = (Button)findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
		noResultLayout = (LinearLayout) findViewById(R.id.hot_more_no_result_for_list);
		noResultLayout.setOnClickListener(this);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.hot_more_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setEnableFooterView(true);
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.no_logo) // resource or drawable
			.showImageForEmptyUri(R.drawable.no_logo) // resource or drawable
			.showImageOnFail(R.drawable.no_logo) // resource or drawable
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
		// The loading bar stays up until the first message 200 reaches the handler.
		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);
	}
	
	protected void onResume() {
		super.onResume();
		// A fresh list and page 1 on every resume mean returning to this screen reloads from the
		// start instead of appending the same pages again.
		userActivities = new ArrayList<UserActivityVO> ();
		page=1;
		isFirstLoad=true;
		getMoreHotActivities();
	}


	private void getMoreHotActivities() {
		// Without a network nothing is requested, but 200 is still posted so the UI leaves its loading state.
		if(!ActivityUtil.isNetWorkAvailable(HuodongHotMoreActivity.this)){
			// Rolling the page back means the next footer pull asks for the same page again; for
			// example, a failed page 3 leaves page at 2, and the next pull requests 3. Page never
			// drops below 1.
			if(page > 1){
				page--;
			}
			hotMoreUpdateHandler.obtainMessage(200, null).sendToTarget();
    		return;
		}
		String url = "useractivity/moreHotActivity?page="+page;
		HuodongHotMoreTask task = new HuodongHotMoreTask(0,this, url);
		task.execute(new Runnable() {
			public void run() {
				String string = task.jsonPack.getObj();
				// An empty response keeps the items already loaded. The page number is not rolled
				// back here, so the next footer pull asks for the page after it.
				if (StringUtils.isNull(string)) {
					if(userActivities == null){
						userActivities = new ArrayList<UserActivityVO>();
					}
					isFirstLoad = false;
					hotMoreUpdateHandler.obtainMessage(200, null).sendToTarget();
				} else {
					if(userActivities == null){
						userActivities = new ArrayList<UserActivityVO>();
					}
					// Parsed items are appended, so each successful footer load grows the same
					// list the adapter shows.
					List<UserActivityVO> mers = ParseJson.getUserActivities(string);
					userActivities.addAll(mers);
					hotMoreUpdateHandler.obtainMessage(200, null).sendToTarget();
				}
			}
		},
		new Runnable() {
			// Failure handling rolls the page back as the no-network path does, then still posts
			// 200 so the UI leaves its loading state.
			public void run() {
				isFirstLoad = false;
				if(page > 1){
					page--;
				}
				if(userActivities == null){
					userActivities = new ArrayList<UserActivityVO>();
				}
				hotMoreUpdateHandler.obtainMessage(200, null).sendToTarget();
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		// Clicks are ignored while isClick is set; it is set here before handling the view.
		if(isClick) return ;
		isClick=true;
		switch (view.getId()) {
		case R.id.btn_search:
	    {
	    	Intent intentSearch = new Intent(this, UserActivitySearchActivity.class);
	    	startActivity(intentSearch);
		    unlockHandler.sendEmptyMessageDelayed(1000, 10);
	    	break;
	    }
		// The no-result layout appears only when the list is empty, so retrying from page 1
		// without replacing the list does not duplicate items.
		case R.id.hot_more_no_result_for_list:
			findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
	    	findViewById(R.id.serverdata).setVisibility(View.GONE);
			mPullToRefreshView.setVisibility(View.VISIBLE);
			noResultLayout.setVisibility(View.GONE);
			page = 1;
			getMoreHotActivities();
			break;
		}
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false leaves touch events unconsumed.
		return false;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.post(new Runnable() {
            @Override
            public void run() {
            	// The page is raised before the request; a failed load lowers it again.
            	page = page+1;
            	getMoreHotActivities();
            }
        });
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.post(new Runnable() {
            @Override
            public void run() {
            	findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
    	    	findViewById(R.id.serverdata).setVisibility(View.GONE);
    	    	page=1;
        		isFirstLoad=true;
            	// Scrolls back to the top, since the list is about to be replaced with page 1.
            	hotMoreView.setSelectionFromTop(0, 0);
            	userActivities = new ArrayList<UserActivityVO>();
            	getMoreHotActivities();
            }
        });
	}
	
}
