/*
 * Main screen that swaps four fragments in content_frame as the bottom menu is tapped. onCreate
 * routes the launching push notification's extra to a web page or a merchant screen. It also
 * starts ZhinengTuisongService, registers a receiver that routes in-app push messages the same
 * way, and runs a version check. Tab taps are debounced by isClick, which is cleared through
 * unlockHandler. changeMenuHandler repaints the menu for the chosen tab. mainHandler shows the
 * faxian count that checkFaxianNew fetches on every resume.
 */
package com.welritra.quhao.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.tendcloud.tenddata.TCAgent;
import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.service.UpdateVersionService;
import com.welritra.quhao.service.ZhinengTuisongService;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.util.tool.QuhaoConstant;
import com.welritra.quhao.util.tool.SharedprefUtil;
import com.welritra.quhao.util.volley.StringRequestListener;
import com.welritra.quhao.util.volley.VolleyRequestManager;
import com.welritra.quhao.vo.AppVersionVO;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面（底部菜单切换Fragment，隐藏标题栏）
 */
@SuppressLint("ResourceAsColor")
public class MainTabActivitySec extends FragmentActivity implements View.OnClickListener{
	//日志TAG
	private static final String TAG = MainTabActivitySec.class.getName();
	
	/**
	 * Menu views. Clicks for the faxian tab arrive through its layout; faxianRadioButton is only
	 * restyled, and faxianRadioText serves as the count badge.
	 */
	private Button homeRadioButton, nearbyRadioButton, personRadioButton, faxianRadioButton;
	private TextView faxianRadioText;
	private RelativeLayout faxianRadioLayout;

	/**
	 * Fragment now shown in content_frame; onClick compares its type against the tapped tab so
	 * that reselecting the visible tab does no transaction.
	 */
	private Fragment mContent;
	
	/**
	 * True between onResume and onPause; static and public so it can be read without a reference
	 * to the activity.
	 */
	public static boolean isForeground = false;
	
	/**退出软件计时*/
	private long exitTime = 0;
	
	/**
	 * Tag of the selected tab, one of "home", "nearby", "faxian" or "person"; it is used both as
	 * the fragment tag and as the mode sent to changeMenuHandler.
	 */
	private String menuMode = "";
	
	/**
	 * Millisecond timestamp sent as recordTimeOfRefresh in the findCount request; set at creation
	 * and reset each time the faxian tab is tapped.
	 */
	private long recordTimeOfRefresh = 0L;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// requestWindowFeature has to run before setContentView adds content, otherwise Android
    	// throws, so this line must stay first.
    	requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_layout_sec);

		recordTimeOfRefresh = System.currentTimeMillis();
		
		Intent intent = this.getIntent();
		if( intent != null ) {
			// Extras are present when the activity is opened from a push notification; the title
			// and alert are read but discarded, and only EXTRA_EXTRA decides where to go.
			Bundle bundle = getIntent().getExtras();
			  if (bundle != null) {
				  bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
				  bundle.getString(JPushInterface.EXTRA_ALERT);
				  String externals = bundle.getString(JPushInterface.EXTRA_EXTRA);
				  
				  if( StringUtils.isNotNull(externals) ) {
					  // Routing rule: a string containing "/" is parsed as JSON with a "url"
					  // field, and any other non-empty string is taken whole as a merchant id.
					  // Example: {"url":"/shop/5"} decodes unchanged, loses its first character
					  // and opens HTTP_URL + "shop/5".
					  if( externals.indexOf("/") >= 0 ) {
						  try {
							  JSONObject jo = new JSONObject(externals);
							  String url = jo.optString("url");
							  if( StringUtils.isNotNull(url) ) {
								  url = URLDecoder.decode(url,"UTF-8");
								  // substring(1) drops exactly one leading character, so the
								  // pushed url is expected to begin with one character, such as
								  // "/", that HTTP_URL already supplies.
								  url = QuhaoConstant.HTTP_URL + url.substring(1);
									
								  Intent intent1 = new Intent();
								  intent1.putExtra("url", url);
								  intent1.setClass(MainTabActivitySec.this, ZhuantiDetailWebActivity.class);
								  MainTabActivitySec.this.startActivity(intent1);
							  }
						} catch (JSONException e) {
							// Bad JSON or encoding is only logged; the rest of onCreate still
							// builds the menu and home screen.
							Log.e("", e.getMessage());
						} catch (UnsupportedEncodingException e) {
							Log.e("", e.getMessage());
						}    
					  }else {
						  Intent intent1 = new Intent();
						  intent1.putExtra("merchantId", externals);
						  intent1.setClass(MainTabActivitySec.this, MerchantDetailActivity.class);
						  MainTabActivitySec.this.startActivity(intent1);
					  }
				  }
			  }
		}
		
		
		
		// Each tab view reports to onClick, which dispatches on the view id.
		homeRadioButton = (Button)findViewById(R.id.menu_radio_home);
		homeRadioButton.setOnClickListener(this);
		nearbyRadioButton = (Button)findViewById(R.id.menu_radio_nearby);
		nearbyRadioButton.setOnClickListener(this);
		personRadioButton = (Button)findViewById(R.id.menu_radio_person);
		personRadioButton.setOnClickListener(this);
		faxianRadioLayout = (RelativeLayout)findViewById(R.id.menu_radio_faxian_layout);
		faxianRadioLayout.setOnClickListener(this);
		faxianRadioButton = (Button)findViewById(R.id.menu_radio_faxian);
		faxianRadioText = (TextView)findViewById(R.id.menu_radio_faxian_text);
		
		//设置默认Fragment为HomeFragmentFour
        if (savedInstanceState != null)
            mContent = getSupportFragmentManager().findFragmentByTag("home");
        // On recreation the fragment already tagged "home" is reused; with no saved state, or no
        // such fragment, a new HomeFragmentFour is created.
        if (mContent == null) {
            mContent = new HomeFragmentFour();
        }
        menuMode = "home";
        // The message is handled on the main looper after onCreate returns, painting home red and
        // the other tabs black before the user can tap.
        changeMenuHandler.obtainMessage(200, menuMode).sendToTarget();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content_frame, mContent,menuMode);
		ft.addToBackStack(null);
		// commitAllowingStateLoss lets the replace go through even after state has been saved, at
		// the cost of the change possibly being lost on restore.
		ft.commitAllowingStateLoss();
		
		// Start-up order: background service, push receiver, then the version check.
		zhinengtuisong();

		registerMessageReceiver();
		
		checkVersion();
    }
    
    /**
     * Fetches app/appCode, compares its android code with the installed version code, and offers
     * an update at most once per week. The decline time is kept under "check_version" in shared
     * preferences.
     */
    private void checkVersion() {
    	try {
    		final int currentVersion = ActivityUtil.getVersionCode(getApplicationContext());
    		String url = QuhaoConstant.HTTP_URL + "app/appCode";
    		
			VolleyRequestManager.getString(url, MainTabActivitySec.this, new StringRequestListener() {
				@Override
				public void requestSuccess(String response) {
					if( StringUtils.isNull(response) ) {
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
						
						return;
					}
					
					AppVersionVO avo = ParseJson.convertToAppVersionVO(response);
					if( avo == null ) {
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
						
						return;
					}else {
						// Nothing to offer when the installed code is equal to or newer than the
						// server's.
						if( currentVersion >= avo.android ) {
							unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
							
							return;
						}else {
							// "check_version" holds the millisecond time of the last decline,
							// default "0". With "0" the elapsed time equals the current time, far
							// above a week, so the dialog is shown.
							String checkVersion = SharedprefUtil.get(getApplicationContext(), "check_version", "0");
							try {
								// 一周内已提示过则不再提示
								if( StringUtils.isNotNull(checkVersion) ) {
									long checkT = System.currentTimeMillis()-Long.valueOf(checkVersion);
									// One week is 7*24*60*60*1000 = 604,800,000 ms, which fits in
									// int. A decline three days ago gives 259,200,000, below that,
									// so the method returns without prompting.
									if( checkT < 1 * 7 * 24 * 60 * 60 * 1000 ) {
										return;
									}
								}
							}catch(Exception e1) {
								// A stored value that is not a number makes Long.valueOf throw; it
								// is then replaced with the current time, which postpones the next
								// prompt by a week.
								SharedprefUtil.put(getApplicationContext(), "check_version", ""+System.currentTimeMillis());
								return;
							}
							
							if( currentVersion < avo.android ) {
								unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
								
								Dialog updateAlert = new AlertDialog.Builder(MainTabActivitySec.this)     
								.setTitle("软件更新")
								.setMessage("软件有更新，建议更新到最新版本")
								.setPositiveButton("更新", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// Accepting hands the app name to UpdateVersionService
										// through startService.
										Intent updateIntent = new Intent(MainTabActivitySec.this, UpdateVersionService.class);
										updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
										startService(updateIntent);  
									}
								})
								.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// Declining stamps the current time, so the check above
										// suppresses the prompt for the next seven days.
										SharedprefUtil.put(MainTabActivitySec.this, "check_version", ""+System.currentTimeMillis());
									}
								}).create();
								updateAlert.show();
							}
						}
						
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
					}
				}
				// Network errors are ignored here.
				@Override
				public void requestError(VolleyError e) {
				}
			});
		}catch(Exception e) {
			// Any exception while reading the version code or building the request stamps
			// "check_version" with now, deferring the next prompt by a week.
			SharedprefUtil.put(MainTabActivitySec.this, "check_version", ""+System.currentTimeMillis());
		}
    }
    
    /**
     * Called on every onCreate; startService on an already running service delivers another start
     * command instead of a second instance.
     */
    private void zhinengtuisong() {
    	Intent updateIntent = new Intent(MainTabActivitySec.this, ZhinengTuisongService.class);
		startService(updateIntent);  
    }
    
    private MessageReceiver mMessageReceiver;
    //for receive customer msg from jpush server
    public void registerMessageReceiver() {
    	mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority 1000 places this receiver ahead of lower-priority ones when the broadcast is
        // ordered.
        filter.setPriority(1000);
        filter.addAction("com.welritra.quhao.jpush.MESSAGE_RECEIVED_ACTION");
        // Registered in onCreate and unregistered in onDestroy, so messages are received for the
        // activity's whole life, not only while it is in the foreground.
        registerReceiver(mMessageReceiver, filter);
    }
    
    /**
     * Handles in-app push broadcasts with the same rule as onCreate: extras containing "/" are
     * parsed as JSON and their "url" opens ZhuantiDetailWebActivity, and any other extras open
     * MerchantDetailActivity as a merchant id.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.welritra.quhao.jpush.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                String messge = intent.getStringExtra("message");
                String extras = intent.getStringExtra("extras");
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (StringUtils.isNotNull(extras)) {
                    if( extras.indexOf("/") >= 0 ) {
                    	try {
	                    	JSONObject jo = new JSONObject(extras);
	                   	 	String url = jo.optString("url");
	                   	 	if( StringUtils.isNotNull(url) ) {
		                   	 	url = URLDecoder.decode(url,"UTF-8");
			                    url = QuhaoConstant.HTTP_URL + url.substring(1);
			                    
			                    Intent intent1 = new Intent();
								intent1.putExtra("url", url);
								intent1.setClass(MainTabActivitySec.this, ZhuantiDetailWebActivity.class);
								MainTabActivitySec.this.startActivity(intent1);
	                   	 	}
						} catch (JSONException e) {
							Log.e("", e.getMessage());
						} catch (UnsupportedEncodingException e) {
							Log.e("", e.getMessage());
						}    
                    }else {
                    	Intent intent1 = new Intent();
						intent1.putExtra("merchantId", extras);
						intent1.setClass(MainTabActivitySec.this, MerchantDetailActivity.class);
						MainTabActivitySec.this.startActivity(intent1);
                    }
                }
            }
        }
    }
    
    /**
     * 解锁点击
     */
    protected final int UNLOCK_CLICK = 1000;
    /**
     * Set by onClick while a tab change is being handled; onClick ignores taps while it is true.
     * UNLOCK_CLICK messages and mainHandler clear it.
     */
    protected boolean isClick = false;
    /**
     * A Handler built with the no-argument constructor binds to the looper of the thread creating
     * the activity, the main thread, so its messages may touch views.
     */
    protected Handler unlockHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		if( msg.what == UNLOCK_CLICK ) {
    			isClick = false;
    		}
    	}
    };
    
    @Override
    public void onStart() {
    	super.onStart();
    }
    
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    }

    /**
     * Calls checkAccountIfExist on a new thread, logs the result and swallows any exception.
     */
    private void alipay() {
    	Runnable payRunnable = new Runnable() {
    	    @Override
    	    public void run() {
    	        try {
    	        	PayTask alipay = new PayTask(MainTabActivitySec.this);
    	            boolean flag = alipay.checkAccountIfExist();
    	            Log.e("wjzwjz","zhichi alipay : "+flag);
    	            
    	        }catch(Exception e) {
    	        	
    	        }
    	    }
    	};

    	Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    protected void onResume() {
    	// Set before super.onResume so the flag is already true while the rest of resume runs.
    	isForeground = true;
        super.onResume();
        
        // TCAgent.onResume pairs with TCAgent.onPause in onPause; an event named "主页" is recorded
        // on every resume.
        TCAgent.onResume(this);
        TCAgent.onEvent(this, "主页");
        
        // Refreshes the faxian count each time the screen returns to the foreground.
        checkFaxianNew();
    }
    
    /**
     * Only a logged-in account with a phone number asks the server for a count; every other case
     * just posts UNLOCK_CLICK. An empty or "false" response leaves the badge as it is, and any
     * other text goes to mainHandler as message 200.
     */
    private void checkFaxianNew() {
    	AccountInfo account = QHClientApplication.getInstance().getAccountInfo();
        if( QHClientApplication.getInstance().isLogined && account != null ) {
	        if( !StringUtils.isNull(account.getPhone()) ) {
	        	String url = QuhaoConstant.HTTP_URL + "useractivity/findCount?aid="+account.getAccountId()+"&recordTimeOfRefresh="+recordTimeOfRefresh;
	        	
	        	VolleyRequestManager.getString(url, this, new StringRequestListener() {
					@Override
					public void requestSuccess(String response) {
						Log.e("checkFaxianNew",response);
						if( StringUtils.isNull(response) ) return;
						if( "false".equalsIgnoreCase(response) ) return;
						
						MainTabActivitySec.this.mainHandler.obtainMessage(200, response).sendToTarget();
					}
					@Override
					public void requestError(VolleyError e) {
						
					}
				});
	        }else {
	        	unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
	        }
        }else {
        	unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
        }
    }
    
    protected Handler mainHandler = new Handler() {	// 更新发现菜单的新消息数
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			// The click lock is released both directly and through unlockHandler, so a count
			// update also frees the menu.
			isClick = false;
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);

			if(msg.what == 200) {
				String response = (String)msg.obj;
				// The response is read as a number: "3" shows a badge with the text "3", and "0"
				// hides it. onClick sends "0" when faxian is tapped.
				long time = Long.valueOf(response);
				if( 0l != time ) {
					faxianRadioText.setVisibility(View.VISIBLE);
					faxianRadioText.setText(""+time);
				}else {
					faxianRadioText.setVisibility(View.GONE);
				}
			}
		}
	};

    @Override
    public void onPause() {
    	// Cleared before super.onPause, mirroring the order in onResume.
    	isForeground = false;
        super.onPause();
        
        TCAgent.onPause(this);
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    }
    
    @Override
	public void onDestroy() {
		// Pairs with registerMessageReceiver in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException, so the two calls must stay together.
		unregisterReceiver(mMessageReceiver);
		
		super.onDestroy();
	}

	@Override
    public void finish() {
    	super.finish();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Exit needs two Back presses within 2000 ms. exitTime starts at 0, so the first press
		// always shows the toast. A press at t followed by one at t+1500 gives 1500 ≤ 2000 and
		// finishes. Back is consumed in either case.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			flag = true;
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

    /**
     * 主界面中，底部菜单栏点击事件
     */
	@Override
	public void onClick(View v) {
		// Debounce: a second tap while one is still being handled is dropped.
		if( isClick ) return;
		isClick = true;
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.menu_radio_home:
			menuMode = "home";
			// The menu is repainted before the same-tab check, so reselecting a tab still posts a
			// repaint.
			changeMenuHandler.obtainMessage(200, menuMode).sendToTarget();
			if (mContent instanceof HomeFragmentFour) {
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				break;
			}
			// findFragmentByTag finds a fragment the manager still holds, for example on the back
			// stack, so the same instance is shown again instead of a new one.
			mContent = getSupportFragmentManager().findFragmentByTag(menuMode);
			if (mContent == null) {
				mContent = new HomeFragmentFour();
			}
			ft.replace(R.id.content_frame, mContent,menuMode);
			// Every tab switch is pushed on the back stack with no name.
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			break;
		case R.id.menu_radio_nearby:
			menuMode = "nearby";
			changeMenuHandler.obtainMessage(200, menuMode).sendToTarget();
			if (mContent instanceof NearbyFragmentSec) {
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				break;
			}
			mContent = getSupportFragmentManager().findFragmentByTag(menuMode);
			if (mContent == null) {
				mContent = new NearbyFragmentSec();
			}
			
			ft.replace(R.id.content_frame, mContent,menuMode);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			break;
		case R.id.menu_radio_faxian_layout:
			// Tapping faxian resets the refresh time to now and posts "0" to mainHandler, hiding
			// the badge; the next findCount request carries this new time.
			recordTimeOfRefresh = Calendar.getInstance().getTimeInMillis();
			mainHandler.obtainMessage(200, "0").sendToTarget();
			menuMode = "faxian";
			changeMenuHandler.obtainMessage(200, menuMode).sendToTarget();
			if (mContent instanceof FaXianFragmentThree) {
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				break;
			}
			mContent = getSupportFragmentManager().findFragmentByTag(menuMode);
			if (mContent == null) {
				mContent = new FaXianFragmentThree();
			}
			
			ft.replace(R.id.content_frame, mContent,menuMode);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			break;
		case R.id.menu_radio_person:
			menuMode = "person";
			changeMenuHandler.obtainMessage(200, menuMode).sendToTarget();
			if (mContent instanceof PersonCenterFragmentFour) {
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				break;
			}
			mContent = getSupportFragmentManager().findFragmentByTag(menuMode);
			if (mContent == null) {
				mContent = new PersonCenterFragmentFour();
			}
			
			ft.replace(R.id.content_frame, mContent,menuMode);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			break;
		// An unknown view id only releases the click lock.
		default:
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			break;
		}
	}

	/**
	 * For message 200 carrying a String mode, the matching tab is painted red with its pressed
	 * icon and the other three black with normal icons; an unknown mode changes nothing.
	 */
	@SuppressLint("ResourceAsColor")
	protected Handler changeMenuHandler = new Handler() {
		public void handleMessage(Message msg) {
			if( msg.what == 200 ) {
				Object msgO = msg.obj;
				if( msgO != null && msgO instanceof String){
					String mode = (String)msgO;
					ColorStateList redColor = getResources().getColorStateList(R.color.red_text);
					ColorStateList blackColor = getResources().getColorStateList(R.color.black_little);;
					if( "home".equals(mode) ) {
						homeRadioButton.setTextColor(redColor);
						Drawable homeRadiodrawable =getResources().getDrawable(R.drawable.ic_menu_home_pressed);
						// setCompoundDrawables uses the drawable's current bounds, unlike
						// setCompoundDrawablesWithIntrinsicBounds, so the bounds are set first or
						// the icon would not show.
						homeRadiodrawable.setBounds(0, 0, homeRadiodrawable.getMinimumWidth(),  homeRadiodrawable.getMinimumHeight()); 
						homeRadioButton.setCompoundDrawables(null, homeRadiodrawable, null, null);
						
						nearbyRadioButton.setTextColor(blackColor);
						Drawable nearbyRadiodrawable =getResources().getDrawable(R.drawable.ic_menu_quhao_normal);
						nearbyRadiodrawable.setBounds(0, 0, nearbyRadiodrawable.getMinimumWidth(),  nearbyRadiodrawable.getMinimumHeight()); 
						nearbyRadioButton.setCompoundDrawables(null, nearbyRadiodrawable, null, null);
						
						personRadioButton.setTextColor(blackColor);
						Drawable personRadiodrawable =getResources().getDrawable(R.drawable.ic_menu_wode_normal);
						personRadiodrawable.setBounds(0, 0, personRadiodrawable.getMinimumWidth(),  personRadiodrawable.getMinimumHeight()); 
						personRadioButton.setCompoundDrawables(null, personRadiodrawable, null, null);
						
						faxianRadioButton.setTextColor(blackColor);
						Drawable faxianRadiodrawable =getResources().getDrawable(R.drawable.ic_menu_faxian_normal);
						faxianRadiodrawable.setBounds(0, 0, faxianRadiodrawable.getMinimumWidth(),  faxianRadiodrawable.getMinimumHeight()); 
						faxianRadioButton.setCompoundDrawables(null, faxianRadiodrawable, null, null);
					}else if( "nearby".equals(mode) ) {
						homeRadioButton.setTextColor(blackColor);
						Drawable homeRadiodrawable =getResources().getDrawable(R.drawable.ic_menu_home_normal);
						homeRadiodrawable.setBounds(0, 0, homeRadiodrawable.getMinimumWidth(),  homeRadiodrawable.getMinimumHeight()); 
						homeRadioButton.setCompoundDrawables(null, homeRadiodrawable, null, null);
						
						nearbyRadioButton.setTextColor(redColor);
						Drawable nearbyRadiodrawable =getResources().getDrawable(R.drawable.ic_menu_quhao_pressed);
						nearbyRadiodrawable.setBounds(0, 0, nearbyRadiodrawable.getMinimumWidth(),  nearbyRadiodrawable.getMinimumHeight()); 
						nearbyRadioButton.setCompoundDrawables(null, nearbyRadiodrawable, null, null);
						
						personRadioButton.setTextColor(blackColor);
						Drawable personRadiodrawable =getResources().getDrawable(R.drawable.ic_menu_wode_normal);
						personRadiodrawable.setBounds(0, 0, personRadiodrawable.getMinimumWidth(),  personRadiodrawable.getMinimumHeight()); 
						personRadioButton.setCompoundDrawables(null, personRadiodrawable, null, null);
						
						faxianRadioButton.setTextColor(blackColor);
						Drawable faxianRadiodrawable =getResources().getDrawable(R.drawable.ic_menu_faxian_normal);
						faxianRadiodrawable.setBounds(0, 0, faxianRadiodrawable.getMinimumWidth(),  faxianRadiodrawable.getMinimumHeight()); 
						faxianRadioButton.setCompoundDrawables(null, faxianRadiodrawable, null, null);
					}else if( "person".equals(mode) ) {
						homeRadioButton.setTextColor(blackColor);
						Drawable homeRadiodrawable =getResources().getDrawable(R.drawable.ic_menu_home_normal);
						homeRadiodrawable.setBounds(0, 0, homeRadiodrawable.getMinimumWidth(),  homeRadiodrawable.getMinimumHeight()); 
						homeRadioButton.setCompoundDrawables(null, homeRadiodrawable, null, null);
						
						nearbyRadioButton.setTextColor(blackColor);
						Drawable nearbyRadiodrawable =getResources().getDrawable(R.drawable.ic_menu_quhao_normal);
						nearbyRadiodrawable.setBounds(0, 0, nearbyRadiodrawable.getMinimumWidth(),  nearbyRadiodrawable.getMinimumHeight()); 
						nearbyRadioButton.setCompoundDrawables(null, nearbyRadiodrawable, null, null);
						
						personRadioButton.setTextColor(redColor);
						Drawable personRadiodrawable =getResources().getDrawable(R.drawable.ic_menu_wode_pressed);
						personRadiodrawable.setBounds(0, 0, personRadiodrawable.getMinimumWidth(),  personRadiodrawable.getMinimumHeight()); 
						personRadioButton.setCompoundDrawables(null, personRadiodrawable, null, null);
						
						faxianRadioButton.setTextColor(blackColor);
						Drawable faxianRadiodrawable =getResources().getDrawable(R.drawable.ic_menu_faxian_normal);
						faxianRadiodrawable.setBounds(0, 0, faxianRadiodrawable.getMinimumWidth(),  faxianRadiodrawable.getMinimumHeight()); 
						faxianRadioButton.setCompoundDrawables(null, faxianRadiodrawable, null, null);
					}else if( "faxian".equals(mode) ) {
						homeRadioButton.setTextColor(blackColor);
						Drawable homeRadiodrawable =getResources().getDrawable(R.drawable.ic_menu_home_normal);
						homeRadiodrawable.setBounds(0, 0, homeRadiodrawable.getMinimumWidth(),  homeRadiodrawable.getMinimumHeight()); 
						homeRadioButton.setCompoundDrawables(null, homeRadiodrawable, null, null);
						
						nearbyRadioButton.setTextColor(blackColor);
						Drawable nearbyRadiodrawable =getResources().getDrawable(R.drawable.ic_menu_quhao_normal);
						nearbyRadiodrawable.setBounds(0, 0, nearbyRadiodrawable.getMinimumWidth(),  nearbyRadiodrawable.getMinimumHeight()); 
						nearbyRadioButton.setCompoundDrawables(null, nearbyRadiodrawable, null, null);
						
						personRadioButton.setTextColor(blackColor);
						Drawable personRadiodrawable =getResources().getDrawable(R.drawable.ic_menu_wode_normal);
						personRadiodrawable.setBounds(0, 0, personRadiodrawable.getMinimumWidth(),  personRadiodrawable.getMinimumHeight()); 
						personRadioButton.setCompoundDrawables(null, personRadiodrawable, null, null);
						
						faxianRadioButton.setTextColor(redColor);
						Drawable faxianRadiodrawable =getResources().getDrawable(R.drawable.ic_menu_faxian_pressed);
						faxianRadiodrawable.setBounds(0, 0, faxianRadiodrawable.getMinimumWidth(),  faxianRadiodrawable.getMinimumHeight()); 
						faxianRadioButton.setCompoundDrawables(null, faxianRadiodrawable, null, null);
					}
				}
			}
		}
	};
}
