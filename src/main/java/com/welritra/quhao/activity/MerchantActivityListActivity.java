/*
 * Hosts three merchant-activity tabs (the activity list, shichi and daiyan fragments) chosen by a
 * RadioGroup, plus a back button and a search button. For each tab, its fragment is first looked
 * up by tag and only created if missing, then swapped into content_frame and added to the back
 * stack. An isClick flag shared by onClick and onCheckedChanged drops taps while set, and
 * unlockHandler clears it on UNLOCK_CLICK.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.welritra.quhao.R;

/**
 * @description 商户活动列表页面。
 *
 */
public class MerchantActivityListActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener,View.OnClickListener {
	protected Button btnBack;
	protected Button btnSearch;
	private RadioGroup rg;
	private RadioButton rbShichi;
	private RadioButton rbDaiyan;
	private RadioButton rbMerchantActivity;
	/**
	 * The fragment shown now. onCheckedChanged checks its class to skip reselecting the current
	 * tab.
	 */
	private Fragment mContent;
	protected boolean isClick = false;
	protected final int UNLOCK_CLICK = 1000;
	/**
	 * UNLOCK_CLICK clears isClick, the flag that makes onClick ignore input
	 * while it is set.
	 */
	protected Handler unlockHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UNLOCK_CLICK) {
				MerchantActivityListActivity.this.isClick  = false;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.merchant_activity_list_layout);
		super.onCreate(savedInstanceState);
		btnBack = (Button)findViewById(R.id.back_btn);
		btnBack.setOnClickListener(this);
		
		btnSearch = (Button)findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
		
		rg = (RadioGroup)findViewById(R.id.merchant_activity_radio_group);
		rg.setOnCheckedChangeListener(this);
		rbMerchantActivity = (RadioButton)findViewById(R.id.rb_merchant_activity);
		rbShichi = (RadioButton)findViewById(R.id.rb_shichi);
		rbDaiyan = (RadioButton)findViewById(R.id.rb_daiyan);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Looking up by tag reuses a fragment the FragmentManager restored, for example after
		// rotation, instead of adding a second copy.
		mContent = getSupportFragmentManager().findFragmentByTag("merchantActivity");
		if (mContent == null) {
			mContent = new MerchantActivityListFragment();
		}
		ft.replace(R.id.content_frame,mContent, "merchantActivity");
		ft.addToBackStack(null);
		// commitAllowingStateLoss lets the commit run even after state was saved; the change may
		// then be lost on restore.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		if(!isClick){
			isClick = true;
			switch (v.getId()) {
			case R.id.back_btn:
				// The lock is freed a second later while the activity closes.
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000L);
				onBackPressed();
				finish();
				break;
			case R.id.btn_search:
				Intent intent=new Intent();
				intent.setClass(this, MerchantActivitySearchMainActivity.class);
				startActivity(intent);
				// Freeing the lock only after a second means a quick double tap opens a single
				// search screen.
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000L);
				break;
			default:
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000L);
				break;
			}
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

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// A tab change is always applied. It sets the isClick lock shared with onClick and
		// releases it at once with UNLOCK_CLICK instead of after one second.
		{
			isClick = true;
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			switch(checkedId){
			case R.id.rb_merchant_activity:
				// White marks the chosen tab, and the other two revert to black_little.
				rbMerchantActivity.setTextColor(getResources().getColor(R.color.white));
				rbShichi.setTextColor(getResources().getColor(R.color.black_little));
				rbDaiyan.setTextColor(getResources().getColor(R.color.black_little));
	        	// Reselecting the shown tab only updates colors and frees the lock. No transaction
	        	// is committed.
	        	if(mContent instanceof MerchantActivityListFragment){
	        		unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
	        		return;
	        	}else{
	        	    // A fragment kept by the manager under this tag is reused before a new one is
	        	    // made.
	        	    mContent = getSupportFragmentManager().findFragmentByTag("merchantActivity");
	        	    if(mContent==null){
	        	    	mContent = new MerchantActivityListFragment();
	        	    }
	        		ft.replace(R.id.content_frame,mContent,"merchantActivity");
	        		ft.addToBackStack(null);
	        	    ft.commitAllowingStateLoss();
	        	    unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
	        	}
	        	break;
			case R.id.rb_shichi:
				rbMerchantActivity.setTextColor(getResources().getColor(R.color.black_little));
				rbShichi.setTextColor(getResources().getColor(R.color.white));
				rbDaiyan.setTextColor(getResources().getColor(R.color.black_little));
	        	if(mContent instanceof MerchantShichiListFragment){
	        		unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
	        		return;
	        	}else{
	        	    // Same reuse-by-tag step, under the tag "shichi".
	        	    mContent = getSupportFragmentManager().findFragmentByTag("shichi");
	        	    if(mContent==null){
	        	    	mContent = new MerchantShichiListFragment();
	        	    }
	        		ft.replace(R.id.content_frame,mContent,"shichi");
	        		ft.addToBackStack(null);
	        	    ft.commitAllowingStateLoss();
	        	    unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
	        	}
				break;
			case R.id.rb_daiyan:
				rbMerchantActivity.setTextColor(getResources().getColor(R.color.black_little));
				rbShichi.setTextColor(getResources().getColor(R.color.black_little));
				rbDaiyan.setTextColor(getResources().getColor(R.color.white));
	        	if(mContent instanceof MerchantDaiyanListFragment){
	        		unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
	        		return;
	        	}else{
	        	    // Same reuse-by-tag step, under the tag "daiyan".
	        	    mContent = getSupportFragmentManager().findFragmentByTag("daiyan");
	        	    if(mContent==null){
	        	    	mContent = new MerchantDaiyanListFragment();
	        	    }
	        		ft.replace(R.id.content_frame,mContent,"daiyan");
	        		ft.addToBackStack(null);
	        	    ft.commitAllowingStateLoss();
	        	    unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
	        	}
				break;
			default:
				// Any other id still frees the lock, so the tabs never stay locked.
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Because every tab switch went onto the back stack, super may only pop one entry. finish
		// then closes the activity anyway, so back never steps between tabs.
		super.onBackPressed();
		finish();
	}
}
