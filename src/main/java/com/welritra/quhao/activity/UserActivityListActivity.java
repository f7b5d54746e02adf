/*
 * Shows a paged list of user activities under three tabs: all activities in the default city, the
 * ones this account published, and the ones it joined. Each load goes through getUserActivities,
 * which builds the request URL from selectedType and page and runs UserActivityListTask. On
 * success or failure the task callbacks update the shared userActivities list and post message 200
 * to merchantsUpdateHandler, which refreshes the adapter and the pull-to-refresh state. A load
 * starts from onResume, a tab click, a header pull (reload page 1) or a footer pull (next page).
 * Clicks are guarded by isClick and released by messages 1000 to unlockHandler.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.UserActivityAdapter;
import com.welritra.quhao.task.UserActivityListTask;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.view.refresh.PullToRefreshView;
import com.welritra.quhao.vo.UserActivityVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the listener for header and footer pulls and for list item taps, and
 * overrides onClick for the create button and the three tab views.
 */
public class UserActivityListActivity extends QuhaoBaseActivity implements
		com.welritra.quhao.view.refresh.PullToRefreshView.OnHeaderRefreshListener,
		com.welritra.quhao.view.refresh.PullToRefreshView.OnFooterRefreshListener,
		AdapterView.OnItemClickListener {
	/**
	 * Whether another page may exist; it decides whether the footer (load more) is enabled after
	 * each update.
	 */
	private boolean needToLoad = true;
	/**
	 * 1-based page number, sent only in the "all activities" URL.
	 */
	private int page = 1;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Set by a header pull so the next task callback clears the old rows before adding new ones;
	 * until then the old rows stay on screen.
	 */
	private boolean isHeadRefreshing = false;
	private Button btnCreate;
	private TextView rbAllList;
	private TextView rbMyPublish;
	private TextView rbMyJion;
	/**
	 * One of "rb_list", "rb_my_publish" or "rb_my_jion"; getUserActivities and onItemClick branch
	 * on these exact strings.
	 */
	private String selectedType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set, so this has to come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.user_activity_list_layout);
		super.onCreate(savedInstanceState);
		this.page =1;
		this.userActivities = new ArrayList<UserActivityVO>();
		// touchable view
		this.btnCreate = (Button) findViewById(R.id.btn_create);
		this.btnCreate.setOnClickListener(this);
		// btnBack is not assigned in this class; it comes from the base class and is used here
		// after super.onCreate.
		this.btnBack.setOnClickListener(goBack(this, this.getClass().getName()));
		this.userActivityListView = (ListView) findViewById(R.id.user_activity_listview);
		this.userActivityListView.setNextFocusDownId(R.id.user_activity_listview);
		// Hidden until the first message 200 makes it visible.
		this.userActivityListView.setVisibility(View.GONE);
		this.userActivityListView.setOnItemClickListener(this);
		
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
       
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        
        
		// 显示调度界面
		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);
		
		// The first load is not started here but in onResume, which always runs after onCreate.
		this.needToLoad = true;
		this.userActivities = new ArrayList<UserActivityVO>();
		
		rbAllList = (TextView) findViewById(R.id.rb_list);
		rbAllList.setOnClickListener(this);
		rbMyPublish = (TextView) findViewById(R.id.rb_my_publish);
		rbMyPublish.setOnClickListener(this);
		rbMyJion = (TextView) findViewById(R.id.rb_my_jion);
		rbMyJion.setOnClickListener(this);
		
		// Starts on the "all" tab, and the tab styling below matches that choice.
		selectedType = "rb_list";
		
		rbAllList.setTextColor(getResources().getColor(R.color.white));
		rbAllList.setBackgroundResource(R.drawable.user_activity_tab_left_pressed);
		
		rbMyPublish.setTextColor(getResources().getColor(R.color.black_little));
		rbMyPublish.setBackgroundResource(R.drawable.user_activity_tab_mid_normal);
		
		rbMyJion.setTextColor(getResources().getColor(R.color.black_little));
		rbMyJion.setBackgroundResource(R.drawable.user_activity_tab_right_normal);
	
	}
	
	private void getUserActivities(){
		//there is no net work, show a toast
		if(ActivityUtil.isNetWorkAvailable(this) == false){
			//stop head refreshing
			this.isHeadRefreshing = false;
			// Offline: the list is emptied and redrawn as empty rather than keeping stale rows,
			// then clicks are released.
			if(this.userActivities== null)this.userActivities = new ArrayList<UserActivityVO>();
			this.userActivities.clear();
			this.merchantsUpdateHandler.obtainMessage(200, null).sendToTarget();
			Toast.makeText(this, R.string.network_error_info, Toast.LENGTH_SHORT).show();
			this.unlockHandler.sendEmptyMessage(1000);
		} else {
			//have net work and run the user activity list task
			String url = "";
			AccountInfo info = QHClientApplication.getInstance().getAccountInfo();
			// The "all" tab pages by city code and page; the two personal tabs send only the
			// account id and get no page parameter.
			if("rb_list".equals(this.selectedType)){
				url=  "useractivity/userActivityList?cityCode=" + QHClientApplication.getInstance().defaultCity.cityCode + "&page=" + this.page;
			}else if ("rb_my_publish".equals(this.selectedType)){
				// With no account the load stops here and shows an empty list, a login hint and
				// releases clicks, without running the task.
				if(info==null){
					//stop head refreshing
					this.isHeadRefreshing = false;
					if(this.userActivities== null)this.userActivities = new ArrayList<UserActivityVO>();
					this.userActivities.clear();
					this.merchantsUpdateHandler.obtainMessage(200, null).sendToTarget();
					Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
					this.unlockHandler.sendEmptyMessage(1000);
					return;
				}
				url=  "useractivity/myActivity?aid=" + info.getAccountId();
				// Personal lists are fetched in one request, so the footer is disabled at once for
				// these tabs whatever the result size.
				this.needToLoad = false;
			}else if("rb_my_jion".equals(this.selectedType)){
				if(info==null){
					//stop head refreshing
					this.isHeadRefreshing = false;
					if(this.userActivities== null)this.userActivities = new ArrayList<UserActivityVO>();
					this.userActivities.clear();
					this.merchantsUpdateHandler.obtainMessage(200, null).sendToTarget();
					Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
					this.unlockHandler.sendEmptyMessage(1000);
					return ;
				}
				url=  "useractivity/myAttenedActivity?aid=" + info.getAccountId();
				this.needToLoad = false;
			}
			// The first Runnable runs on success, the second on failure.
			UserActivityListTask task = new UserActivityListTask(0,this,url);
			task.execute(new Runnable() {
		           public void run() {
		        	   //completed, stop head refreshing
		        	   if(UserActivityListActivity.this.isHeadRefreshing == true){
		        		   UserActivityListActivity.this.isHeadRefreshing = false;
		        		   if(UserActivityListActivity.this.userActivities== null)UserActivityListActivity.this.userActivities = new ArrayList<UserActivityVO>();
		        		   UserActivityListActivity.this.userActivities.clear();
		        	   }
		        	   
		        	   String buf = task.result;
		        	   if(UserActivityListActivity.this.userActivities== null)UserActivityListActivity.this.userActivities = new ArrayList<UserActivityVO>();
		        	   List<UserActivityVO> mers = ParseJson.getUserActivities(buf);
		        	   // A page of fewer than 10 rows is taken as the last page. For example, page
		        	   // 1 with 10 rows keeps the footer on; page 2 with 4 rows turns it off.
		        	   if(mers.size() < 10 )
		        		   UserActivityListActivity.this.needToLoad = false;
		        	   // Rows are appended, so footer loads grow the list; a header refresh or tab
		        	   // switch empties it first.
		        	   UserActivityListActivity.this.userActivities.addAll(mers);
		        	   
		        	   //send message to update UI
		        	   UserActivityListActivity.this.merchantsUpdateHandler.obtainMessage(200, null).sendToTarget();
						
		        	   UserActivityListActivity.this.unlockHandler.sendEmptyMessage(1000);
		        	   
		           }
		       },new Runnable() {
		           public void run() {
		        	 //completed, stop head refreshing
		        	   if(UserActivityListActivity.this.isHeadRefreshing == true){
		        		   UserActivityListActivity.this.isHeadRefreshing = false;
		        		   if(UserActivityListActivity.this.userActivities== null)UserActivityListActivity.this.userActivities = new ArrayList<UserActivityVO>();
		        		   UserActivityListActivity.this.userActivities.clear();
		        	   }
		        		// On failure any rows already loaded are kept (unless a header refresh was
		        		// running) and paging stops.
		        		if(UserActivityListActivity.this.userActivities== null)UserActivityListActivity.this.userActivities = new ArrayList<UserActivityVO>();
		        		
		        		UserActivityListActivity.this.unlockHandler.sendEmptyMessage(1000);
				       UserActivityListActivity.this.merchantsUpdateHandler.obtainMessage(200, null).sendToTarget();
				       UserActivityListActivity.this.unlockHandler.sendEmptyMessageDelayed(1000, 10);
		        	   UserActivityListActivity.this.needToLoad = false;
		           }
		       });
		}
		
	}
	

	/**
	 * Handles only message 200: it shows the list, binds or rebinds the adapter, swaps the loading
	 * bar for the data view and ends both refresh animations.
	 */
	private Handler merchantsUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==200) {
				super.handleMessage(msg);
				
				LinearLayout.LayoutParams merchantsParams = (LinearLayout.LayoutParams) userActivityListView.getLayoutParams();
			
				userActivityListView.setLayoutParams(merchantsParams);
				userActivityListView.invalidate();
				
				
				userActivityListView.setVisibility(View.VISIBLE);
				// The adapter is built once, on the first update, with image options that show
				// no_logo while loading, for an empty URI or on failure, and that cache images in
				// memory and on disk.
				if(userActivityAdapter == null){
					DisplayImageOptions options = new DisplayImageOptions.Builder()
		        	.showImageOnLoading(R.drawable.no_logo)
		            .showImageForEmptyUri(R.drawable.no_logo)
		            .showImageOnFail(R.drawable.no_logo)
		            .cacheInMemory(true)
		            .cacheOnDisk(true)
		            .considerExifParams(true)
		            .build();
					userActivityAdapter = new UserActivityAdapter(
							UserActivityListActivity.this, userActivityListView, userActivities, options, animateFirstListener);
					userActivityListView.setAdapter(userActivityAdapter);
				}else{
					// Tab switches, onResume and the offline path may assign a new list to
					// userActivities, so the adapter's reference is replaced before notifying it.
					userActivityAdapter.userActivities =userActivities;
				}
				userActivityAdapter.notifyDataSetChanged();

				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				if(userActivities!=null){
					userActivities.isEmpty();
				}
				// Both ends are completed because this handler cannot tell whether a header or
				// footer pull started the load.
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				// The footer is enabled only when needToLoad is still true, so "load more"
				// disappears after a short page or on the personal tabs.
				if(UserActivityListActivity.this.needToLoad == false)
					UserActivityListActivity.this.mPullToRefreshView.setEnableFooterView(false);
				else
					UserActivityListActivity.this.mPullToRefreshView.setEnableFooterView(true);
				// release clicking.
				UserActivityListActivity.this.unlockHandler.sendEmptyMessageDelayed(1000, 10);
			}
		}

	};
	
	@Override
	public void onClick(View v) {
		// isClick blocks repeated taps until an unlockHandler message releases it; every branch
		// below sends one, directly or through the load path.
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
			case R.id.btn_create: {// 创建活动
				// The create button releases clicks after one second whether it opens login or the
				// create screen.
				this.unlockHandler.sendEmptyMessageDelayed(1000, 1000);
				// It needs both a stored account and the logged-in flag; otherwise it opens login,
				// reusing an existing login screen if one is in the task.
				if(QHClientApplication.getInstance().accountInfo==null ||
						QHClientApplication.getInstance().isLogined == false){// not logined.
					Intent localIntent = new Intent(this,LoginActivity.class);
					localIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(localIntent);
					break;
				}
				
				Intent intent = new Intent(this, CreateUserActivityActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				break;
			}
			case R.id.rb_my_publish: {// 选择我发布的
				selectedType = "rb_my_publish";
				
				rbAllList.setTextColor(getResources().getColor(R.color.black_little));
				rbAllList.setBackgroundResource(R.drawable.user_activity_tab_left_normal);
				
				rbMyPublish.setTextColor(getResources().getColor(R.color.white));
				rbMyPublish.setBackgroundResource(R.drawable.user_activity_tab_mid_pressed);
				
				rbMyJion.setTextColor(getResources().getColor(R.color.black_little));
				rbMyJion.setBackgroundResource(R.drawable.user_activity_tab_right_normal);
				
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				
				// The tab is highlighted even when not logged in; in that case clicks are released
				// at once and login opens instead of loading.
				if(QHClientApplication.getInstance().accountInfo!=null &&
						QHClientApplication.getInstance().isLogined==true){//is logined.
					// A fresh list plus page 1 resets paging for the new tab before the load.
					this.userActivities=new ArrayList<UserActivityVO>();
					this.page = 1;
					this.needToLoad = true;
					this.getUserActivities();
				}else{
					this.unlockHandler.sendEmptyMessage(1000);
					findViewById(R.id.loadingbar).setVisibility(View.GONE);
					findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
					
					Intent intent = new Intent();

					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				}
				break;
			}
			case R.id.rb_my_jion: {// 选择参加的
				selectedType = "rb_my_jion";
				rbAllList.setTextColor(getResources().getColor(R.color.black_little));
				rbAllList.setBackgroundResource(R.drawable.user_activity_tab_left_normal);
				
				rbMyPublish.setTextColor(getResources().getColor(R.color.black_little));
				rbMyPublish.setBackgroundResource(R.drawable.user_activity_tab_mid_normal);
				
				rbMyJion.setTextColor(getResources().getColor(R.color.white));
				rbMyJion.setBackgroundResource(R.drawable.user_activity_tab_right_pressed);
				
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				// Same login rule as the publish tab, with the "joined" request.
				if(QHClientApplication.getInstance().accountInfo!=null &&
						QHClientApplication.getInstance().isLogined==true){//is logined.
					this.userActivities=new ArrayList<UserActivityVO>();
					this.page = 1;
					this.needToLoad = true;
					this.getUserActivities();
				}else{
					this.unlockHandler.sendEmptyMessage(1000);
					findViewById(R.id.loadingbar).setVisibility(View.GONE);
					findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
					
					Intent intent = new Intent();

					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				}
				break;
			}
			case R.id.rb_list: {// 选择所有活动
				selectedType = "rb_list";
				
				rbAllList.setTextColor(getResources().getColor(R.color.white));
				rbAllList.setBackgroundResource(R.drawable.user_activity_tab_left_pressed);
				
				rbMyPublish.setTextColor(getResources().getColor(R.color.black_little));
				rbMyPublish.setBackgroundResource(R.drawable.user_activity_tab_mid_normal);
				
				rbMyJion.setTextColor(getResources().getColor(R.color.black_little));
				rbMyJion.setBackgroundResource(R.drawable.user_activity_tab_right_normal);
				
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				// The "all" tab needs no login, so it always reloads from page 1.
				this.userActivities=new ArrayList<UserActivityVO>();
				this.page = 1;
				this.needToLoad = true;
				this.getUserActivities();
				break;
			}

			default: {
				// release clicking.
				this.unlockHandler.sendEmptyMessageDelayed(1000, 10);
				break;
			}
			}
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so touches are not consumed and pass on to normal handling.
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Every return to this screen reloads the current tab from page 1 behind the loading bar;
		// selectedType keeps its value across pauses.
		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);
		this.userActivities=new ArrayList<UserActivityVO>();
		this.page = 1;
		this.needToLoad = true;
		this.getUserActivities();
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onFooterRefresh( PullToRefreshView view) {
		// The load runs after a one second delay on the refresh view's thread.
		this.mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
            	// The page is advanced before the load; the "all" URL uses it, while the personal
            	// tabs ignore it.
            	page++;
        		getUserActivities();
            }
        }, 1000);
		
	}

	@Override
	public void onHeaderRefresh( PullToRefreshView view) {
		this.mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
            	// isHeadRefreshing makes the callback clear rows only once the reply arrives, and
            	// needToLoad is reset so the footer can come back.
            	isHeadRefreshing = true;
    			page = 1;
    			needToLoad = true;
        		getUserActivities();
            }
        }, 1000);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!isClick) {
			isClick = true;
			// Clicks are released after one second, which blocks double taps from opening two
			// detail screens.
			this.unlockHandler.sendEmptyMessageDelayed(1000, 1000);
			// The position indexes userActivities, which is the same list the adapter shows after
			// each message 200.
			UserActivityVO vo = this.userActivities.get(position);
			Intent intent= new Intent();
			intent.setClass(this,UserActivityDetailActivity.class);
			// The detail screen is told when it was opened from the joined tab; otherwise the
			// extra is left unset.
			if("rb_my_jion".equals(selectedType)){
				intent.putExtra("isFromMyJoin", true);
			}
			intent.putExtra("uaid", vo.uaid);
			startActivity(intent);
		}
		
	}
	
	protected ListView userActivityListView;
	/**
	 * Shared by the task callbacks, the adapter and onItemClick; it is replaced on tab switch and
	 * onResume, and cleared in place on header refresh.
	 */
	private List<UserActivityVO> userActivities;
	/**
	 * Built lazily by merchantsUpdateHandler the first time the list is shown.
	 */
	private UserActivityAdapter userActivityAdapter;
}
