/*
 * Runs a search screen that switches between two fragment-based searches, "xuanshang" and
 * "qingyuan", shown in content_frame. A ViewLeft list inside a PopupWindow picks the type. Its
 * selection goes to onRefresh, which sets searchType and swaps the fragment if needed. The Enter
 * key and the search button both pass the trimmed text to the current fragment through
 * setSearchContent. A shared isClick flag, cleared when unlockHandler receives UNLOCK_CLICK, drops
 * repeated clicks and key presses while one is being handled.
 */
package com.welritra.quhao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritra.quhao.R;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.view.expandtab.ViewLeft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MerchantXuanshangSearchMainActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * The fragment currently placed in content_frame; its runtime type, checked with instanceof,
	 * decides whether text can be delivered or the fragment must be swapped.
	 */
	private Fragment mContent;
	private EditText editSearch;
	private Button searchBtn;
	
	private TextView searchTypeView; 
	//视图
	private ViewLeft viewLeft;
    /**
     * Key "0" holds the popup content built in initExpandView; onClick reads it to create or
     * refill the popup.
     */
    private Map<String,View> mViewArray = new HashMap<>();
    private PopupWindow popupWindow;
    private int displayWidth;
    private int displayHeight;
    
    private List<String> searchNames;
    private List<String> searchValues;
    /**
     * Holds a value from searchValues; initExpandView sets it to "xuanshang" when it is empty.
     */
    private String searchType;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.merchant_xuanshang_search_main_layout);
		
		btnBack = (Button) findViewById(R.id.back_btn);
		btnBack.setOnClickListener(this);
		
		editSearch = (EditText) findViewById(R.id.edit_search1);
		// Only Enter on ACTION_DOWN is handled; returning true consumes the key, while false lets
		// the EditText process it normally.
		editSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isEnter = false;
				if(keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN){
					//处理事件
					if(!isClick){
						// Locks before dispatching so a repeated Enter is ignored until
						// UNLOCK_CLICK clears the flag.
						isClick = true;
						isEnter = true;
						
						// 隐藏当前编辑框的软键盘
						editSearch.clearFocus();
						hideSoftInput(v.getWindowToken());
						if(searchType != null && "xuanshang".equals(searchType)){
							if(mContent instanceof MerchantXuanshangSearchFragment){
								((MerchantXuanshangSearchFragment)mContent).setSearchContent(editSearch.getText().toString().trim(),true);
								unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
								return isEnter;
							}else{ //界面错误
								// The fragment has the other type, so the lock is released but no
								// text is delivered; isEnter is still true, so the key is
								// consumed.
								unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
							}
						}else if(searchType != null && "qingyuan".equals(searchType)){
							if(mContent instanceof QingyuanSearchFragment){
								((QingyuanSearchFragment)mContent).setSearchContent(editSearch.getText().toString().trim(),true);
								unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
								return isEnter;
							}else{ //界面错误
								unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
							}
						}
					}
				}
				return isEnter;
			}
		});

		searchBtn = (Button) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(this);
		
		btnBack.setOnClickListener(this);
		
		
		searchTypeView = (TextView) findViewById(R.id.searcy_type);
		searchTypeView.setOnClickListener(this);
		
		 //展开视图
        initExpandView();
        //页面
        if (savedInstanceState != null) {
            // On recreation the fragment is looked up by the tag "xuanshang"; a new
            // search fragment is used when none is found.
            mContent = getSupportFragmentManager().findFragmentByTag("xuanshang");
        }
        if (mContent == null) {
        	mContent = new MerchantXuanshangSearchFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The tag lets the lookups here and in onRefresh find this fragment again.
        // commitAllowingStateLoss does not throw if state was already saved.
        ft.replace(R.id.content_frame, mContent, "xuanshang");
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
        
	}
	
	 /**
	  * Builds parallel lists in which index 0 pairs "悬赏" with "xuanshang" and index 1 pairs "请愿"
	  * with "qingyuan". It also creates ViewLeft with the current type and wraps it in a 300 px
	  * RelativeLayout. Must run after searchTypeView is found, since it may set its text.
	  */
	 private void initExpandView() {
	        mViewArray = new HashMap<String, View>();
	        displayWidth = getWindowManager().getDefaultDisplay().getWidth();
	        displayHeight = getWindowManager().getDefaultDisplay().getHeight();
	        int height = (int) (displayHeight * 0.53);
	        searchNames = new ArrayList<String>();
	        searchNames.add("悬赏");
	        searchNames.add("请愿");
	        searchValues = new ArrayList<String>();
	        searchValues.add("xuanshang");
	        searchValues.add("qingyuan");
	        if(StringUtils.isNull(searchType)){
	        	searchType = "xuanshang";
	    		searchTypeView.setText("悬赏");
	        }
	        viewLeft = new ViewLeft(this,searchNames,searchValues,searchType);
	    
	        RelativeLayout viewLeftLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams viewLeftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 300);
            viewLeftLayout.addView(viewLeft, viewLeftParams);
            if(viewLeftLayout.getParent() != null){
            	ViewGroup vg = (ViewGroup)viewLeftLayout.getParent();
            	vg.removeView(viewLeftLayout);
        	}
            viewLeftLayout.setBackgroundColor(getResources().getColor(R.color.popup_main_background));
            // A tap on the wrapper outside the list closes the popup through onPressBack.
            viewLeftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPressBack();
                }
            });
	        mViewArray.put("0", viewLeftLayout);
	        viewLeft.setOnSelectListener(new ViewLeft.OnSelectListener() {

	            @Override
	            public void getValue(String showText, String distance) {
	                // The chosen text is passed on as id, and onRefresh looks it up among the
	                // display names in searchNames.
	                onRefresh(0, distance);
	            }
	        });
	    }
	    private void onRefresh(int position, String id) {
	    	if(position >= 0 && position == 0){
	    		searchTypeView.setText(id);
	    	}
	    	
	        	
	    	if(position >= 0 && position == 0){
	    		searchTypeView.setText(id);
	    		// Maps the display name back to its value. For example, "请愿" has index 1, so
	    		// searchType becomes "qingyuan". An unknown name leaves searchType unchanged,
	    		// though the label still shows it.
	    		int index = searchNames.indexOf(id);
	    		if(index >= 0) searchType = searchValues.get(searchNames.indexOf(id));
	    		if(popupWindow != null && popupWindow.isShowing()){
	    			popupWindow.dismiss();
	    			// Resets the arrow background to its closed state.
	    			searchTypeView.setBackgroundResource(R.drawable.choosebar_press_down_white);
	    		}
	    		if(popupWindow != null) popupWindow.dismiss();
	    		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    		// When the current fragment already matches the type, the lock is released and
	    		// nothing is swapped. Otherwise a fragment found by its tag is reused, or a new
	    		// one is created, and placed in content_frame.
	    		if(searchType != null && "xuanshang".equals(searchType)){
					if(mContent instanceof MerchantXuanshangSearchFragment){
						unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
						return;
					}else{
						mContent = getSupportFragmentManager().findFragmentByTag("xuanshang");
						if(mContent == null){
		                	mContent = new MerchantXuanshangSearchFragment();
		                }
		                ft.replace(R.id.content_frame, mContent, "xuanshang");
		                ft.addToBackStack(null);
		                ft.commitAllowingStateLoss();
		            }
				}else if(searchType != null && "qingyuan".equals(searchType)){
					if(mContent instanceof QingyuanSearchFragment){
						unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
						return;
					}else{ 
						mContent = getSupportFragmentManager().findFragmentByTag("qingyuan");
						if(mContent == null){
		                	mContent = new QingyuanSearchFragment();
		                }
		                ft.replace(R.id.content_frame, mContent, "qingyuan");
		                ft.addToBackStack(null);
		                ft.commitAllowingStateLoss();
		            }
				}
	    	}
	    }
    /**
     * Returns true only if an open popup was dismissed.
     */
    public boolean onPressBack() {
        boolean clickTwice = false;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            clickTwice = true;
            searchTypeView.setBackgroundResource(R.drawable.choosebar_press_down_white);
        }
        return clickTwice;

    }
	
	/********************************* 加锁 *********************************/
	/* 实现点击之后，一段时间内对于实践不进行处理  */
	protected boolean isClick = false;
	protected final int UNLOCK_CLICK = 1000;
	protected Button btnBack;
	
	/**
	 * Clears isClick when UNLOCK_CLICK arrives. Delayed sends keep the lock for that many
	 * milliseconds, and a zero delay unlocks as soon as the current click handler returns.
	 */
	protected Handler unlockHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == UNLOCK_CLICK){
				isClick = false;
			}
		}
	};
	
	
	@Override
	public void onClick(View v) {
		// Every click is ignored while the lock is held.
		if(!isClick){
			isClick = true;
			switch (v.getId()) {
			case R.id.searcy_type:
				// The type picker unlocks at once, so it can be toggled again right away.
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				if (mViewArray == null || mViewArray.isEmpty()) {
		            unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
		            return;
		        }
				View view = mViewArray.get("0");
				// The popup is created once, sized to the full display, non-focusable and
				// dismissable by outside touches; later clicks only set its content view again.
				if (popupWindow == null) {
	                popupWindow = new PopupWindow(view, displayWidth, displayHeight);
	                popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
	                popupWindow.setFocusable(false);
	                popupWindow.setOutsideTouchable(true);
	            } else {
	                popupWindow.setContentView(view);
	            }
				// Toggles the popup: it shows under searchTypeView with the open arrow, or
				// dismisses with the closed arrow.
				if (!popupWindow.isShowing()) {
	                popupWindow.showAsDropDown(searchTypeView);
	                searchTypeView.setBackgroundResource(R.drawable.choosebar_press_up_white);
	            } else {
	                popupWindow.dismiss();
	                searchTypeView.setBackgroundResource(R.drawable.choosebar_press_down_white);
	            }
				return;
			case R.id.back_btn:
				// Holds the lock for 1000 ms while the screen closes.
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				onBackPressed();
				MerchantXuanshangSearchMainActivity.this.finish();
				return;
			case R.id.search_btn:
					// 隐藏当前编辑框的软键盘
					editSearch.clearFocus();
					hideSoftInput(v.getWindowToken());
					// Uses the same dispatch as the Enter key. Success unlocks immediately, and a
					// type mismatch falls through to a 1000 ms lock.
					if(searchType != null && "xuanshang".equals(searchType)){
						if(mContent instanceof MerchantXuanshangSearchFragment){
							((MerchantXuanshangSearchFragment)mContent).setSearchContent(editSearch.getText().toString().trim(),true);
							unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
							return;
						}
					}else if(searchType != null && "qingyuan".equals(searchType)){
						if(mContent instanceof QingyuanSearchFragment){
							((QingyuanSearchFragment)mContent).setSearchContent(editSearch.getText().toString().trim(),true);
							unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
							return;
						}
					}
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				break;
			default:
				break;
			}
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
     * 点击EditText之外区域，隐藏键盘
     */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and the event always reaches super afterwards, so the touch
        // still gets to its target.
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            // 获得当前得到焦点的View
            View v = getCurrentFocus();
            if(isShouldHideInput(v, ev)){
             
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns true only when the focused view is an EditText and the touch is outside its
        // window bounds. For example, with left 40, top 100 and a size of 200x50, a touch at
        // (250,120) is past right=240, so the keyboard hides. Because the comparisons are strict,
        // a touch exactly on an edge counts as outside.
        if(v != null && (v instanceof EditText) ){
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom){
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            }else{
                return true;
            }
        }
        return false;
    }

    /**
     * 获取InputMethodManager，隐藏软键盘
     */
    private void hideSoftInput(IBinder token) {
        // A null token, as from a detached view, skips hiding.
        if(token != null){
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// finish closes the activity even if super only popped a fragment from the back stack.
    	finish();
    }

	
	
}
