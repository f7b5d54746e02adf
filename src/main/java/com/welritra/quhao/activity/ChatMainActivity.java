/*
 * Shows a location-filtered chat feed and sends text or picture messages to it. It also switches
 * the same screen to topic-list fragments. onResume asks the AMap proxy for a network fix and
 * starts a Timer that calls getMessges every three seconds. The first location callback, whether
 * it succeeds or fails, runs join() once. Every fetch appends to the shared messages list and
 * moves the shared index cursor forward. Views are then refreshed through messagesUpdateHandler.
 * The isClick flag locks onClick until unlockHandler clears it, and onPause stops both polling and
 * location updates.
 */
package com.welritra.quhao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.MessageAdapter;
import com.welritra.quhao.task.GetJionMessageChatTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.task.SendMessageTask;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ImageUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.util.tool.QuhaoConstant;
import com.welritra.quhao.view.expandtab.ViewLeft;
import com.welritra.quhao.vo.MessageVO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChatMainActivity extends FragmentActivity implements OnClickListener,EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener ,AMapLocationListener, OnScrollListener{
	/**
	 * Created in onResume or by the re-locate button; stopLocation removes updates, destroys it
	 * and sets the field to null, so a null field means no request is active.
	 */
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Last successful fix; stays null until onLocationChanged gets an error code of 0, and decides
	 * which query getMessges and sendMessage build.
	 */
	private AMapLocation location;

	protected Button btnBack;
	
	/**
	 * Fragment currently placed in content_frame; the topic buttons test it with instanceof so
	 * they don't replace a fragment with one of the same kind.
	 */
	private Fragment mContent;
	
	private RelativeLayout chatListLayout;
	private View mContentFragment;
	
	private LinearLayout mBtnCreate;
	private Button mBtnSearch;
	
	public EditText chatMsgEdit;
	private ListView messageListView;

	private ImageButton faceBtn;
	private ImageButton btnOther;

	private Button mBtnSend;
	
	/**
	 * Screen width and height, read in onCreate and used as the size of the distance popup.
	 */
	private int displayWidth;
	
	private int displayHeight;
	
	private View faceFragment;
	
	private TextView distanceView;
	private TextView allChatsView;
	private TextView myChatsView;
	
	/**
	 * True while the chat list is visible and false while a topic fragment is shown; the distance
	 * button toggles the popup only when this is true.
	 */
	private boolean isInChatting;
	private boolean isShowingSelectDistance;
	
	private int lastVisibleIndex;
	
	private PopupWindow popupWindowDistance;

	private ViewLeft viewLeft;

	private TextView locationResultTitle;

	private Button reLocateBtn;
	/**
	 * Click lock: onClick ignores every click while this is true, and each of its branches posts
	 * UNLOCK_CLICK to unlockHandler, now or up to 1000 ms later, to clear it.
	 */
	protected boolean isClick=false;
	protected final int UNLOCK_CLICK =1000;
	
	private int MaxDateNum;
	
	/**
	 * Guards join() so it runs only once per activity instance, whichever location outcome arrives
	 * first.
	 */
	private boolean isJoined=false;
	
	/**
	 * Time in milliseconds of the last accepted send, used by the two-second send throttle.
	 */
	private long firstTime;
	/**
	 * distanceNames holds the labels and distanceValues the query codes, matched by position:
	 * label 2 (2000米) maps to code "2".
	 */
	private List<String> distanceNames;
	private List<String> distanceValues;
	/**
	 * Distance code sent to the server; "0" is the whole-city mode and the only one allowed
	 * without a fix.
	 */
	private String distanceType ="0";
	/**
	 * Path of the compressed picture to attach to the next upload; empty or null means a text-only
	 * message.
	 */
	private String picPath=null;
	
	private List<MessageVO>messages;
	private MessageAdapter messageAdapter;
	/**
	 * Message cursor sent as &index= on each poll; it only grows, taking the index of the last
	 * message in each fetched batch when that index is larger.
	 */
	private long index;
	protected static final int TO_UPLOAD_FILE = 1;
	/**
	 * Request code for SelectPicActivity, matched in onActivityResult.
	 */
	public static final int TO_SELECT_PHOTO = 3;
	protected static final int UPLOAD_FILE_DONE = 2;
	//图片下载监听器
	private AnimateFirstDisplayListener listener= new AnimateFirstDisplayListener();
	/**
	 * Polling timer; null means polling is stopped.
	 */
	private Timer timer=null;
	//展开式视图的容器
	private Map<String, View> mViewArray = new HashMap<String, View>();
	/**
	 * 停止定位
	 */
	private void stopLocation(){
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager=null;
	}
	
	/**
	 * Title removal is requested before super.onCreate and setContentView, because a window
	 * feature cannot be requested once content has been added.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main_layout);
		btnBack = (Button) this.findViewById(R.id.back_btn);
		btnBack.setOnClickListener(this);
		chatListLayout=(RelativeLayout)findViewById(R.id.chat_listview_layout);
		mContentFragment=findViewById(R.id.content_frame);
		chatListLayout.setVisibility(View.VISIBLE);
		mContentFragment.setVisibility(View.GONE);
		faceBtn=(ImageButton) findViewById(R.id.btn_face);
		faceBtn.setOnClickListener(this);
		mBtnCreate=(LinearLayout) findViewById(R.id.btn_create_topic_layout);
		mBtnCreate.setOnClickListener(this);
		mBtnSearch=(Button) findViewById(R.id.btn_search_topic);
		mBtnSearch.setOnClickListener(this);
		btnOther = (ImageButton)findViewById(R.id.btn_other);
		btnOther.setOnClickListener(this);
		// Keeps the keyboard closed when the screen opens, even though the message box is on
		// screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		messageListView = (ListView) findViewById(R.id.chat_listview);
		messageListView.setOnScrollListener(this);
		chatMsgEdit=(EditText) findViewById(R.id.et_sendmessage);
		chatMsgEdit.setOnClickListener(this);
		mBtnSend=(Button)findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		faceFragment=findViewById(R.id.emojicons);
		faceFragment.setVisibility(View.GONE);
		distanceView=(TextView)this.findViewById(R.id.btn_distance_select);
		distanceView.setOnClickListener(this);
		allChatsView=(TextView)this.findViewById(R.id.btn_chats);
		allChatsView.setOnClickListener(this);
		myChatsView=(TextView)this.findViewById(R.id.btn_my_chats);
		myChatsView.setOnClickListener(this);
		distanceView.setTextColor(this.getResources().getColor(R.color.red_text));
		allChatsView.setTextColor(this.getResources().getColor(R.color.black));
		myChatsView.setTextColor(this.getResources().getColor(R.color.black));
		
		// Must run after distanceView is found above, because it writes the 全城 label into that
		// view.
		initExpandView();
		locationResultTitle = (TextView)findViewById(R.id.location_result_title);
		reLocateBtn= (Button)findViewById(R.id.re_location);
		reLocateBtn.setOnClickListener(this);
		// Screen size is read here and used later when the distance popup is first built.
		displayWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		displayHeight= this.getWindowManager().getDefaultDisplay().getHeight();
		isInChatting=true;
		isShowingSelectDistance=false;
		//显示加载的小图标
		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);
	}
	
	/**
	 * Fetches the city's initial messages once. Both callbacks post code 200 to
	 * messagesUpdateHandler, so the loading bar is hidden even when the request fails. Without a
	 * network it only shows a toast, and the loading bar stays until another path hides it.
	 */
	private void join(){
		if(!ActivityUtil.isNetWorkAvailable(this)){
			Toast.makeText(this, R.string.network_error_info, Toast.LENGTH_SHORT).show();
		}else{
			String url="message/join?cityCode="+QHClientApplication.getInstance().defaultCity.cityCode;
			final GetJionMessageChatTask task   =   new GetJionMessageChatTask(0, this, url); 
			task.execute(new Runnable() {  
			    @Override  
			    public void run() {  
			    	JsonPack jsonPack=task.jsonPack;
					if(messages==null){
						messages=new ArrayList<MessageVO>();
					}
					List<MessageVO>msgs=ParseJson.getMessages(jsonPack.getObj());
					messages.addAll(msgs);
					// Only the last element of the batch is compared: with index 100 and a batch
					// ending at index 130, index becomes 130 and the next poll asks after 130.
					if(!msgs.isEmpty()&&index< msgs.get(msgs.size()-1).index){
						index=msgs.get(msgs.size()-1).index;
					}
					messagesUpdateHandler.obtainMessage(200, null).sendToTarget();
			    }  
			}, new Runnable() {  
				
			    @Override  
			    public void run() {  
			    	if(messages==null){
						messages=new ArrayList<MessageVO>();
					}
			    	messagesUpdateHandler.obtainMessage(200, null).sendToTarget();
			    	// The adapter refresh already posts an unlock after 1000 ms; this extra post
			    	// clears the click lock again after the same delay.
			    	unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			    }  
			});  
		}
	}
	
	/**
	 * Runs on the Timer's thread every three seconds. Without a fix it polls only in whole-city
	 * mode with x=0, y=0 and distance=0. Without a fix and with any other distance the url stays
	 * empty and the poll is skipped. With a fix it sends the real longitude, latitude and distance
	 * code.
	 */
	private void getMessges(){
		String url ="";
		if(location==null){
			if("0".equals(distanceType)){
				url="message/get?cityCode="+QHClientApplication.getInstance().defaultCity.cityCode+"&x=0"+"&y=0"+"&distance=0&aid="+QHClientApplication.getInstance().getAccountInfo().getAccountId();
			}
		}else{
			url="message/get?cityCode="+QHClientApplication.getInstance().defaultCity.cityCode+"&x="+location.getLongitude()+"&y="+location.getLatitude()+"&distance="+distanceType+"&aid="+QHClientApplication.getInstance().getAccountInfo().getAccountId();
		}
		
		if(!StringUtils.isNull(url)) {
			// Each poll asks for messages after index. While no message has come, index is set
			// once to the time of the first poll, so a message posted between two polls is not
			// skipped.
			if(index==0){
				index=System.currentTimeMillis();
				url+="&index="+index;
			}else{
				url+="&index="+index;
			}
			// On success new messages are appended and the list refreshed; on failure the list is
			// only created if missing, and no view changes.
			final GetJionMessageChatTask task   =  new GetJionMessageChatTask(0, this, url); 
			task.execute(new Runnable() {  
			    @Override  
			    public void run() { 
			    	JsonPack jsonPack=task.jsonPack;
					if(messages==null){
						messages=new ArrayList<MessageVO>();
					}
					List<MessageVO>msgs=ParseJson.getMessages(jsonPack.getObj());
					messages.addAll(msgs);
					if(!msgs.isEmpty()&&index< msgs.get(msgs.size()-1).index){
						index=msgs.get(msgs.size()-1).index;
					}
					messagesUpdateHandler.obtainMessage(200, null).sendToTarget();
			    }  
			}, new Runnable() {  
			    @Override
			    public void run() {  
			    	if(messages==null){
						messages=new ArrayList<MessageVO>();
					}
			    }  
			});  
		}
	}
	
	/**
	 * Builds the distance picker from the parallel label and code lists, wraps it in a full-width
	 * layout and stores it under key "0" for the popup.
	 */
	private void initExpandView(){
		mViewArray = new HashMap<String, View>();
		int distanceViewHeight=(int)(displayHeight * 0.53);
		distanceNames = new ArrayList<String>();
		distanceNames.add("全城");
		distanceNames.add("1000米");
		distanceNames.add("2000米");
		distanceNames.add("3000米");
		distanceNames.add("5000米");
		
		distanceValues = new ArrayList<String>();
		distanceValues.add("0");
		distanceValues.add("1");
		distanceValues.add("2");
		distanceValues.add("3");
		distanceValues.add("5");
		// A missing or "0" distance is normalised to "0" and labelled 全城, matching the first
		// label.
		if(StringUtils.isNull(distanceType)||"0".equals(distanceType)){
			distanceType="0";
			distanceView.setText("全城");
		}
		viewLeft = new ViewLeft(this, distanceNames,distanceValues,distanceType);
		RelativeLayout  viewLeftLayout= new RelativeLayout(this);
			// The picker list is 300 pixels tall; the rest of the popup is the wrapper's own
			// background.
			RelativeLayout.LayoutParams viewLeftParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 300);
			viewLeftLayout.addView(viewLeft,viewLeftParams);
			
			if(viewLeftLayout.getParent() != null){
				ViewGroup vg=(ViewGroup)viewLeftLayout.getParent(); 
				vg.removeView(viewLeftLayout);
			}
			viewLeftLayout.setBackgroundColor(this.getResources().getColor(R.color.popup_main_background));
			// Tapping the wrapper's background outside the list closes the popup through
			// onPressBack.
			viewLeftLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onPressBack();
				}
			});
			mViewArray.put("0", viewLeftLayout);
		
		// Only the label text is passed on; onRefresh looks the code up again from distanceNames,
		// so the distance argument is not used.
		viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				onRefresh(0,showText);
			}
		});
	}
	
	/**
	 * Handles a picker choice (position 0 is the distance column) by closing the popup and
	 * matching showText against distanceNames. An unknown label (indexOf -1) changes nothing. With
	 * a fix, a known label sets distanceType from distanceValues at the same position and restarts
	 * the feed through changeDistance. Without a fix a toast is shown and polling goes on
	 * unchanged.
	 */
	private void onRefresh(int position,String showText){
		if(position==0){
			if(popupWindowDistance!=null&&popupWindowDistance.isShowing()){
				popupWindowDistance.dismiss();
				isShowingSelectDistance=false;
				distanceView.setBackgroundResource(R.drawable.choosebar_press_down);
			}
			// Whole city (label 0) is set to "0" before the fix check, so this choice takes effect
			// for the next poll even when the toast follows.
			if(distanceNames.indexOf(showText)==0){
				distanceType="0";
				distanceView.setText(showText);
			}
			if(distanceNames.indexOf(showText)>=0){
				if(location==null){
					Toast.makeText(this, "亲，必须有定位才能选择具体距离哦！", Toast.LENGTH_SHORT).show();
				}else{
					distanceView.setText(showText);
					distanceType=distanceValues.get(distanceNames.indexOf(showText));
					stopTimer();
					changeDistance();
				}
			}
		}
	}
	
	/**
	 * Only reached from onRefresh when location is non-null, since the URL reads the fix directly.
	 * The list is replaced with a new empty one so the feed restarts at the new distance, while
	 * index keeps its value. Both callbacks stop and start the timer, so polling resumes after the
	 * request ends either way.
	 */
	private void changeDistance(){
		messages = new ArrayList<MessageVO>();
		String url = "message/changeDistance?cityCode="+QHClientApplication.getInstance().defaultCity.cityCode+"&x="
				+location.getLongitude()+"&y="+location.getLatitude()+"&distance="+distanceType;
		final GetJionMessageChatTask task   =  new GetJionMessageChatTask(0, this, url); 
		task.execute(new Runnable() {  
		    @Override  
		    public void run() { 
		    	JsonPack jsonPack=task.jsonPack;
				if(messages==null){
					messages=new ArrayList<MessageVO>();
				}
				List<MessageVO>msgs=ParseJson.getMessages(jsonPack.getObj());
				messages.addAll(msgs);
				if(!msgs.isEmpty()&&index< msgs.get(msgs.size()-1).index){
					index=msgs.get(msgs.size()-1).index;
				}
				stopTimer();
				startTimer();
				messagesUpdateHandler.obtainMessage(200, null).sendToTarget();
		    }  
		}, new Runnable() {  
		    @Override
		    public void run() {  
		    	if(messages==null){
					messages=new ArrayList<MessageVO>();
				}
		    	stopTimer();
		    	startTimer();
		    }  
		});  
	}
	
	/**
	 * Each handled click sets the lock first. A transaction is begun on every click but committed
	 * only in the two topic branches.
	 */
	@Override
	public void onClick(View v) {
		if(!isClick){
			//添加一个FragmentTransaction的实例
			isClick=true;
		    FragmentTransaction ft =getSupportFragmentManager().beginTransaction();
			switch (v.getId()) {
			case R.id.back_btn:
				// Clearing the fade-in history makes pictures fade in again when the screen is
				// opened later.
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				AnimateFirstDisplayListener.displayedImages.clear();
				// The overridden onBackPressed already calls finish, so finish runs a second time
				// here.
				this.onBackPressed();
				this.finish();
				break;
			case R.id.btn_search_topic:
				// Both topic buttons need an account and a logged-in state; otherwise they open
				// LoginActivity.
				if(QHClientApplication.getInstance().accountInfo!=null
						&&QHClientApplication.getInstance().isLogined){
					Intent intent1=new Intent();
					intent1.setClass(this, TopicSearchActivity.class);
					this.startActivity(intent1);
				}else{
					Intent intent1=new Intent();
					intent1.setClass(this, LoginActivity.class);
					this.startActivity(intent1);
				}
			    unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				break;
			case R.id.btn_create_topic_layout:
				if(QHClientApplication.getInstance().accountInfo!=null
						&&QHClientApplication.getInstance().isLogined){
					Intent intent1=new Intent();
					intent1.setClass(this, CreateTopicActivity.class);
					this.startActivity(intent1);
				}else{
					Intent intent1=new Intent();
					intent1.setClass(this, LoginActivity.class);
					this.startActivity(intent1);
				}
			    unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				break;
			case R.id.re_location:
				// The lock is cleared at once here; the button itself is disabled while a request
				// waits.
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				// Location is requested on the main thread, where its callbacks also arrive.
				Runnable requestLocation = new Runnable() {
					@Override
					public void run() {
						try {
							if(ActivityUtil.isNetWorkAvailable(ChatMainActivity.this)){
								stopLocation();
								mAMapLocationManager = LocationManagerProxy.getInstance(ChatMainActivity.this);
								mAMapLocationManager.setGpsEnable(false);
							    // Network provider only, GPS turned off: at most one update per
							    // 60000 ms (60*1000) and per 100 meters.
							    mAMapLocationManager.requestLocationData("lbs",60*1000, 100, ChatMainActivity.this);
							    locateMsgHandler.obtainMessage(200, "请稍等...").sendToTarget();
							    // The button stays disabled until onLocationChanged posts "true"
							    // to re-enable it.
							    reLocationBtnHandler.obtainMessage(200, "false").sendToTarget();
							}else{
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
			// On the chat list this toggles the distance popup. While a topic fragment is shown,
			// the first tap only returns to the chat list, restarting polling if the timer is
			// stopped.
			case R.id.btn_distance_select:
				distanceView.setTextColor(this.getResources().getColor(R.color.red_text));
				allChatsView.setTextColor(this.getResources().getColor(R.color.black));
				myChatsView.setTextColor(this.getResources().getColor(R.color.black));
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				if(isInChatting){
					if(mViewArray == null || mViewArray.isEmpty()){
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
						break;
					}
					// A second tap while the popup is open just closes it.
					if(isShowingSelectDistance){
						if(popupWindowDistance!=null&&popupWindowDistance.isShowing()){
							popupWindowDistance.dismiss();
							isShowingSelectDistance=false;
							distanceView.setBackgroundResource(R.drawable.choosebar_press_down);
						}
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
						break;
					}
					View view = mViewArray.get("0");
					if(popupWindowDistance ==null){
						// Built once at full screen size, not focusable and dismissable by outside
						// touches; later taps reuse it and reset its content view.
						popupWindowDistance=new PopupWindow(view, displayWidth, displayHeight);
						popupWindowDistance.setAnimationStyle(R.style.PopupWindowAnimation);
					    popupWindowDistance.setFocusable(false);
					    popupWindowDistance.setOutsideTouchable(true);
					}else{
						popupWindowDistance.setContentView(view);
					}
					if (!popupWindowDistance.isShowing()) {
						popupWindowDistance.showAsDropDown(distanceView);
						isShowingSelectDistance=true;
						distanceView.setBackgroundResource(R.drawable.choosebar_press_up);
					} else {
						popupWindowDistance.dismiss();
						distanceView.setBackgroundResource(R.drawable.choosebar_press_down);
						isShowingSelectDistance=false;
					}
					isInChatting=true;
				}else{
					isInChatting=true;
					chatListLayout.setVisibility(View.VISIBLE);
					if(timer==null){
						startTimer();	
					}
					mContentFragment.setVisibility(View.GONE);
				}
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				break;
			// Leaving the chat list stops polling. The topic fragment is looked up by tag
			// "allTopic" so an existing one is reused. The transaction is put on the back stack
			// and committed with state loss allowed, so it does not throw after the state is
			// saved. If that fragment is already shown, only the visibility changes.
			case R.id.btn_chats:
				distanceView.setTextColor(this.getResources().getColor(R.color.black));
				allChatsView.setTextColor(this.getResources().getColor(R.color.red_text));
				myChatsView.setTextColor(this.getResources().getColor(R.color.black));
				stopTimer();
				isInChatting=false;
				if(popupWindowDistance!=null&&popupWindowDistance.isShowing()){
					popupWindowDistance.dismiss();
					distanceView.setBackgroundResource(R.drawable.choosebar_press_down);
					isShowingSelectDistance=false;
				}
				chatListLayout.setVisibility(View.GONE);
				mContentFragment.setVisibility(View.VISIBLE);
				if(!(mContent instanceof AllTopicListFragment)){
					// 根据Tag尝试去获得相应的Fragment
					mContent =(Fragment)getSupportFragmentManager().findFragmentByTag("allTopic");
				
					// 判断这个Fragment是否为null，如果为null，则重新初始化它
					if(mContent == null){
						mContent = new AllTopicListFragment();
					}
					ft.replace(R.id.content_frame, mContent, "allTopic");
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				    unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				    return;
				 }
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				break;
			// Same flow as the all-topics button, using tag "myTopic" and MyTopicListFragment.
			case R.id.btn_my_chats:
				distanceView.setTextColor(this.getResources().getColor(R.color.black));
				allChatsView.setTextColor(this.getResources().getColor(R.color.black));
				myChatsView.setTextColor(this.getResources().getColor(R.color.red_text));
				isInChatting=false;
				stopTimer();
				if(popupWindowDistance!=null&&popupWindowDistance.isShowing()){
					popupWindowDistance.dismiss();
					distanceView.setBackgroundResource(R.drawable.choosebar_press_down);
					isShowingSelectDistance=false;
				}
				chatListLayout.setVisibility(View.GONE);
				mContentFragment.setVisibility(View.VISIBLE);
				if(!(mContent instanceof MyTopicListFragment))
				 {
					// 根据Tag尝试去获得相应的Fragment
					mContent =(Fragment)getSupportFragmentManager().findFragmentByTag("myTopic");
				
					// 判断这个Fragment是否为null，如果为null，则重新初始化它
					if(mContent == null){
						mContent = new MyTopicListFragment();
					}
					ft.replace(R.id.content_frame, mContent, "myTopic");
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				    return;
				 }
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				break;
			// Tapping the message box closes the emoji panel and restores the face icon, so the
			// keyboard and the panel are not both open.
			case R.id.et_sendmessage:
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				if(faceFragment!=null&&faceFragment.getVisibility() == View.VISIBLE){
					faceFragment.setVisibility(View.GONE);
					faceBtn.setImageResource(R.drawable.ic_face);
				}
				break;
			// softFlag keeps the result of the first hide request. If the panel is open it is
			// closed, and the keyboard is shown again when that request returned false. If the
			// panel is closed, showFaceHandler opens it 400 ms after the hide request.
			case R.id.btn_face:
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				boolean softFlag = im.hideSoftInputFromWindow(chatMsgEdit.getWindowToken(), 0);
				if(faceFragment.getVisibility() == View.VISIBLE){
					faceFragment.setVisibility(View.GONE);
					faceBtn.setImageResource(R.drawable.ic_face);
					if(!softFlag){
						im.showSoftInput(chatMsgEdit, 0);
					}
				}else{
					if(softFlag){
						im.hideSoftInputFromWindow(chatMsgEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					showFaceHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 400);
				}
				break;
			case R.id.btn_other:
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				// The chosen picture comes back in onActivityResult under TO_SELECT_PHOTO.
				Intent intent = new Intent (this, SelectPicActivity.class);
				startActivityForResult(intent,TO_SELECT_PHOTO);
				break;
			// Blank or whitespace-only text is ignored, and without a fix sending works only in
			// whole-city mode. A send within 2000 ms of the last accepted one is refused:
			// firstTime 10000 and now 11500 differ by 1500, so it is rejected and firstTime stays
			// 10000. The box is cleared only after sendMessage, because sendMessage reads its
			// text.
			case R.id.btn_send:
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				if(!StringUtils.isNull(chatMsgEdit.getText().toString().trim())){
					long currentTime = System.currentTimeMillis();
					if(location==null&&!"0".equals(distanceType)){
						Toast.makeText(this, "亲， 定位失败，请重新定位", Toast.LENGTH_SHORT).show();
						break;
					}
					if(currentTime-firstTime<=2000){
						Toast   toast=Toast.makeText(this, "亲，发送频率太高，请稍后再发", Toast.LENGTH_SHORT);     
						toast.setGravity(Gravity.CENTER, 0, 0); 
						toast.show();
						break;
					}
					firstTime=currentTime;
					sendMessage();
					chatMsgEdit.setText("");
				}
				break;
			default:
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				break;
		}
		}
	}
	
	/**
	 * Each resume releases any previous manager, requests new location updates and restarts
	 * polling. Calling stopTimer before startTimer keeps a single timer. Polling starts before any
	 * fix, so early polls run in whole-city mode only.
	 */
	@Override
	protected void onResume() {
		try {
			if(ActivityUtil.isNetWorkAvailable(this)){
				stopLocation();
				mAMapLocationManager = LocationManagerProxy.getInstance(ChatMainActivity.this);
				mAMapLocationManager.setGpsEnable(false);
			    mAMapLocationManager.requestLocationData("lbs", 60*1000, 100, this);
			}else{
				 locateMsgHandler.obtainMessage(200, "网络未开启...").sendToTarget();
				 reLocationBtnHandler.obtainMessage(200, "true").sendToTarget();
			}
		 } catch (Exception e) {
			 locateMsgHandler.obtainMessage(200, "定位失败").sendToTarget();
			 reLocationBtnHandler.obtainMessage(200, "true").sendToTarget();
		     e.printStackTrace();
		}
		stopTimer();
		startTimer();
		super.onResume();
	}
	
    @Override
	public void onStop(){
		super.onStop();
	}
    
    /**
     * Both timer and location updates stop here, so no polling or fix requests run while the
     * screen is paused.
     */
    @Override
	public void onPause() {
		stopTimer();
		stopLocation();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Emoji picks and backspaces from the emoji fragment edit chatMsgEdit directly.
	 */
	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(chatMsgEdit, emojicon);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(chatMsgEdit);
	}
	
	//处理从SelectPicActivity选择的图片并发送
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == TO_SELECT_PHOTO){
				//从SelectPicActivity  中返回的图片路径
				String path = data.getStringExtra("photo_path");
				//压缩图片
				int degree=ImageUtil.readPictureDegree(path);
				Bitmap bitmap = ImageUtil.getimage(path);
				File image = null;
				FileOutputStream fos = null;
				try {
					File dir = StorageUtils.getCacheDirectory(this);
					// The file name carries the current millisecond time, so each picture gets its
					// own cache file.
					image = new File(dir, "temp.jpg_"+System.currentTimeMillis());
					if(!image.exists()){
						image.createNewFile();
					}
					fos = new FileOutputStream(image);
					// A null decode returns here, after the file was created and opened, so
					// nothing is sent.
					if(bitmap==null){
						return;
					}
					//对图片的进行翻转
	        		Bitmap bm = null;
	        		Matrix matrix = new Matrix();
					matrix.setRotate(degree,(float) bitmap.getWidth(),  bitmap.getHeight());
	        		bm=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);  
				
					ByteArrayOutputStream  baos =new ByteArrayOutputStream();
					bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);			
					int options = 100;
					// The loop lowers the JPEG quality by 10 per pass until the whole KB count is
					// 50 or less, which any size under 52224 bytes meets. Its first pass repeats
					// quality 100; for example a 180 KB result is then tried at 100, 90, 80 and so
					// on.
					while(baos.toByteArray().length/1024 >50 ){
						baos.reset(); 
						bm.compress(Bitmap.CompressFormat.JPEG, options, baos);
						options -=10;
					}
					fos.write(baos.toByteArray());
					fos.flush();
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// picPath must be set before sendMessage, which attaches it; the text currently in
				// the box is sent along as content.
				picPath = image.getAbsolutePath();	
				sendMessage();
			}    
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    /**
     * Shows the message in the local list at once and then uploads it. Coordinates and city code
     * come from the fix, or are "0" plus the default city without one. A picture goes as the
     * multipart file "messageImg" with the image parameter naming it.
     */
    private void sendMessage(){
   	 	String url="message/say";
		Map<String,String>params=new HashMap<String, String>();
		if(location!=null){
			params.put("y",String.valueOf(location.getLatitude()));
			params.put("x", String.valueOf(location.getLongitude()));
			params.put("cityCode", location.getCityCode());
		}else{
			params.put("y","0");
			params.put("x", "0");
			params.put("cityCode", QHClientApplication.getInstance().getDefaultCity().cityCode);
		}
		params.put("content", chatMsgEdit.getText().toString().trim());
		params.put("uid", QHClientApplication.getInstance().getAccountInfo().getAccountId());
		params.put("name", QHClientApplication.getInstance().getAccountInfo().getNickname());
		String image=QHClientApplication.getInstance().getAccountInfo().getUserImage();
		// An avatar URL that contains QuhaoConstant.HTTP_URL is cut after that prefix and given a
		// leading slash, so HTTP_URL followed by img/a.png is sent as /img/a.png.
		if(StringUtils.isNotNull(image)&&image.contains(QuhaoConstant.HTTP_URL)){
			image="/"+image.substring(QuhaoConstant.HTTP_URL.length());
		}
		params.put("avatar",image);
		Map<String, File> files=new HashMap<String, File>();
		if(StringUtils.isNotNull(picPath)){
			params.put("image", "messageImg");
			files.put("messageImg", new File(picPath));
		}
		if(messages==null){
			messages=new ArrayList<MessageVO>();
		}
		String imagePath="";
		if(StringUtils.isNotNull(picPath)){
		    imagePath="file://"+picPath;
		}
		MessageVO vo=new MessageVO(index+1, QHClientApplication.getInstance()
				.getAccountInfo().getAccountId(), QHClientApplication.getInstance().getAccountInfo().getNickname(), 
				QHClientApplication.getInstance().getAccountInfo().getUserImage(), chatMsgEdit.getText().toString().trim(), imagePath);
		messages.add(vo);
		// Builds the adapter the same way as messagesUpdateHandler when this send comes before any
		// fetch; otherwise it points the adapter at the current list.
		if(messageAdapter==null){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.no_logo) 
			.showImageForEmptyUri(R.drawable.no_logo)
			.showImageOnFail(R.drawable.no_logo) 
			.cacheInMemory(true) 
			.cacheOnDisk(true) 
			.considerExifParams(true) 
			.build();
			String accountId= QHClientApplication.getInstance().getAccountInfo().getAccountId();
			messageAdapter=new MessageAdapter(this, messageListView, messages, accountId, options,listener);
			messageListView.setAdapter(messageAdapter);
		}else{
			messageAdapter.messages=messages;
		}	
		messageAdapter.notifyDataSetChanged();
		
		final SendMessageTask task = new SendMessageTask(0, this, url, params, files);
		task.execute(new Runnable() {  
		    @Override  
		    public void run() {  
		    	// picPath is cleared when the upload ends, failed or not, so a later text
		    	// message carries no picture.
		    	picPath="";
		    }  
		}, new Runnable() {  
			
		    @Override  
		    public void run() {  
		    	picPath="";
		    }  
		});
    }
	
	/**
	 * On each ACTION_DOWN, a touch outside the protected areas hides the keyboard and the emoji
	 * panel. The event is always passed on, so the touched view still gets it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {  
        	View v = getCurrentFocus();  
            if (isShouldHideInput(v, ev)) {  
                hideSoftInput(v.getWindowToken());  
                faceFragment.setVisibility(View.GONE);
                faceBtn.setImageResource(R.drawable.ic_face);
           }
       }
       return super.dispatchTouchEvent(ev);
   }
	
   /**
    * Returns true only when the focused view is an EditText other than the face button, and the
    * touch falls outside the face button, the send button, the visible emoji panel and that
    * EditText. The checks compare event coordinates with rectangles from getLocationInWindow using
    * strict bounds. For a button at left 600 and width 100, only x from 601 to 699 counts as
    * inside.
    */
   private  boolean isShouldHideInput(View v, MotionEvent event) {  
       if (v != null && v.getId()!= R.id.btn_face) {   
            if (faceBtn != null) {  
                int[] leftTop = { 0, 0 };  
                faceBtn.getLocationInWindow(leftTop);  
                int left = leftTop[0], top = leftTop[1], bottom = top + faceBtn.getHeight(), right = left  
                        + faceBtn.getWidth();  
                if (event.getX() > left && event.getX() < right  
                        && event.getY() > top && event.getY() < bottom) {  
                    // 点击的是表情按钮区域，保留键盘
                    return false;  
                }    
            } 
            if (mBtnSend != null) {  
                int[] leftTop = { 0, 0 };  
                mBtnSend.getLocationInWindow(leftTop);  
                int left = leftTop[0], top = leftTop[1], bottom = top + mBtnSend.getHeight(), right = left  
                        + mBtnSend.getWidth();  
                if (event.getX() > left && event.getX() < right  
                        && event.getY() > top && event.getY() < bottom) {  
                    // 点击的是发送按钮区域，保留键盘
                    return false;  
                }    
            }
            if (faceFragment != null&&faceFragment.getVisibility() == View.VISIBLE) {  
                int[] leftTop = { 0, 0 };  
                faceFragment.getLocationInWindow(leftTop);  
                int left = leftTop[0], top = leftTop[1], bottom = top + faceFragment.getHeight(), right = left  
                        + faceFragment.getWidth();  
                if (event.getX() > left && event.getX() < right  
                        && event.getY() > top && event.getY() < bottom) {  
                    // 点击的是表情面板区域，保留键盘
                    return false;  
                }    
            }
            
          
            if(v!=null&&v instanceof EditText){
            	int[] leftTop = { 0, 0 };  
                v.getLocationInWindow(leftTop);  
                int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left  
                        + v.getWidth();  
                if (event.getX() > left && event.getX() < right  
                        && event.getY() > top && event.getY() < bottom) {  
                    // 点击的是输入框区域，保留点击EditText的事件  
                    return false;  
                }else{
                	return true;  
                }    
            }
        }  
       return false;  
   }
   
   /**
    * A null token, such as from a view no longer attached, is ignored.
    */
   private void hideSoftInput(IBinder token) {  
       if (token != null) {  
           InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
           im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);  
       }  
   }
	/**
	 * The platform LocationListener callbacks stay empty; fixes from the proxy arrive through the
	 * AMapLocation overload below.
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
	/**
	 * A result counts as a fix only when it is non-null with error code 0, and the first result of
	 * either kind runs join(). A fix is stored here and on the application, and its "desc" extra
	 * becomes the title text. On failure the loading bar is swapped for the data view, the button
	 * re-enabled and updates stopped. After a fix, updates go on until pause or re-locate.
	 */
	@Override
	public void onLocationChanged(AMapLocation srclocation) {
		if (srclocation != null
				&& srclocation.getAMapException().getErrorCode() == 0) {
			if(!isJoined){
				isJoined=true;
				join();
			}
			location = srclocation;
			QHClientApplication.getInstance().location=location;
			String locationStr = srclocation.getExtras().getString("desc");
		    locateMsgHandler.obtainMessage(200, locationStr).sendToTarget();
		    reLocationBtnHandler.obtainMessage(200, "true").sendToTarget();
		} else {
			if(!isJoined){
				isJoined=true;
				join();
			}
			 findViewById(R.id.loadingbar).setVisibility(View.GONE);
			 findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
			 locationResultTitle.setText("定位失败，请手动定位");
			 reLocationBtnHandler.obtainMessage(200, "true").sendToTarget();
			 stopLocation();
		 }
	}
	
	private Handler locationHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(location == null){
				if(!isJoined){
					isJoined=true;
					join();
				}
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				 locationResultTitle.setText("定位失败，请手动定位");
				 reLocationBtnHandler.obtainMessage(200, "true").sendToTarget();
				 stopLocation();
			}
		}
	};
	
	//定位提示信息Handler
	protected Handler locateMsgHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 200) {
				String message = (String) msg.obj;
				if (locationResultTitle != null) {
					locationResultTitle.setText(message);
				}
			}
		};
	};
	//定位按钮Handler
	protected Handler reLocationBtnHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 200) {
				String message = (String) msg.obj;
				if ("true".equals(message)) {
					reLocateBtn.setEnabled(true);
				} else {
					reLocateBtn.setEnabled(false);
				}
			}
		};
	};
	//再次点击Handler
	protected Handler unlockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == UNLOCK_CLICK){
				isClick=false;
			}
		}
	};
	/**
	 * Code 200 refreshes the feed on the main thread. The first call creates the adapter with the
	 * no_logo placeholder, memory and disk caching and EXIF orientation. Later calls point it at
	 * the current list object, which changeDistance replaces. The loading bar is swapped for the
	 * data view and the click lock is released after 1000 ms.
	 */
	private Handler messagesUpdateHandler= new Handler() {
    	public void handleMessage(android.os.Message msg) {
    		if(msg.what==200){
    			super.handleMessage(msg);
    			if(messageAdapter==null){
    				DisplayImageOptions options = new DisplayImageOptions.Builder()
    				.showImageOnLoading(R.drawable.no_logo) 
    				.showImageForEmptyUri(R.drawable.no_logo)
    				.showImageOnFail(R.drawable.no_logo) 
    				.cacheInMemory(true) 
    				.cacheOnDisk(true) 
    				.considerExifParams(true) 
    				.build();
    				String accountId= QHClientApplication.getInstance().getAccountInfo().getAccountId();
    				messageAdapter=new MessageAdapter(ChatMainActivity.this, messageListView, messages, accountId, options,listener);
    				messageListView.setAdapter(messageAdapter);
    			}else{
    				messageAdapter.messages=messages;
    			}	
    			messageAdapter.notifyDataSetChanged();
    			 findViewById(R.id.loadingbar).setVisibility(View.GONE);
    			 findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
    			 unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
    		}
    	}
    };
    
    /**
     * Code 1000 opens the emoji panel and switches the face button to the keyboard icon.
     */
    private Handler showFaceHandler = new Handler() {
    	public void handleMessage(android.os.Message msg){
    		super.handleMessage(msg);
    		if(msg.what==1000){
    			faceFragment.setVisibility(View.VISIBLE);
				faceBtn.setImageResource(R.drawable.ic_keyboard);	
    		}
    	}
    };
	
	
	/**
	 * Position of the last visible row: first row 5 with 4 rows visible gives 8.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		if( (scrollState == OnScrollListener.SCROLL_STATE_IDLE ) &&
            (lastVisibleIndex == messageAdapter.getCount() )){
		   }
	}
	
	/**
	 * Returns true only when it closed an open distance popup on the chat list; the popup's
	 * background uses it to close the picker.
	 */
	public boolean onPressBack() {
        if (isInChatting) {
            if (popupWindowDistance != null && popupWindowDistance.isShowing()) {
            	popupWindowDistance.dismiss();
            	isShowingSelectDistance=false;
            	distanceView.setBackgroundResource(R.drawable.choosebar_press_down);
                return true;
            }
        }
        return false;
    }
	
	/**
	 * Creates a new Timer on each call, whose thread calls getMessges first after 1000 ms and then
	 * every 3000 ms. Callers stop any running timer first so polls don't double up.
	 */
	private void startTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() { // task to run goes here
            	getMessges();
            }
        }, 1000,3*1000);
    }
	
	/**
	 * Cancels and clears the timer, so a null timer means polling is stopped.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * Finishes the activity even when the framework's back handling left it open.
	 */
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		finish();
	}
	
	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. The static,
	 * synchronized URI list is shared by all instances and cleared by the back button. Later loads
	 * of the same URI show without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
