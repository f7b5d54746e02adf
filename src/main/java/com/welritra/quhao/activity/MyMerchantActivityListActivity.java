/*
 * Hosts three list fragments in content_frame and switches between them from a radio group: the
 * merchant activity list, the shichi list and the daiyan list. onCreate shows the merchant
 * activity list under the tag "merchantActivity". onCheckedChanged recolours the three buttons and
 * then reuses the fragment found by tag or creates a new one before replacing the frame. The
 * isClick flag guards clicks and tab changes; unlockHandler clears it when message 1000 arrives.
 */
package com.welritra.quhao.activity;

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

public class MyMerchantActivityListActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	protected Button btnBack;//顶部返回按钮
	private RadioGroup rg;
	private RadioButton rbMerchantActivity;
	private RadioButton rbShichi;//试吃
	private RadioButton rbDaiyan;
	private Fragment mContent;
	/**
	 * While true, clicks and tab changes are ignored. The radio group still shows the new choice,
	 * but the colours and fragment stay the same.
	 */
	protected boolean isClick = false;
	protected final int UNLOCK_CLICK = 1000;
	/**
	 * Created on the main thread, so clearing isClick happens there too.
	 */
	protected Handler unlockHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                if (msg.what ==UNLOCK_CLICK ) {
                        isClick = false;
                }
        }
};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_merchant_activity_list_layout);
		super.onCreate(savedInstanceState);
		btnBack = (Button)findViewById(R.id.back_btn);
		btnBack.setOnClickListener(this);
		rg = (RadioGroup) findViewById(R.id.merchant_activity_radio_group);
		rg.setOnCheckedChangeListener(this);
		rbMerchantActivity = (RadioButton) findViewById(R.id.rb_merchant_activity);
		rbShichi = (RadioButton) findViewById(R.id.rb_shichi);
		rbDaiyan = (RadioButton) findViewById(R.id.rb_daiyan);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Looks up the tag first so that a fragment already in the manager, such as one restored
		// after recreation, is reused.
		mContent = getSupportFragmentManager().findFragmentByTag("merchantActivity");
		if (mContent == null) {
			mContent = new MyMerchantActivityListFragment();
		}
		ft.replace(R.id.content_frame, mContent, "merchantActivity");
		// Every switch adds a back stack entry, but onBackPressed finishes the activity anyway.
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}
	public void onClick(View v) {
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
			case R.id.back_btn:
				// onBackPressed already calls finish, so the finish below repeats it.
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				onBackPressed();
				finish();
				break;
			default:unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				break;
			}
		}
	}
	protected void onResume() {
		super.onResume();
	}

	public void onStop() {
		super.onStop();
	}

	public void onPause() {
		super.onPause();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every branch sends UNLOCK_CLICK, so the lock is released at once.
		if (!isClick) {
            isClick = true;
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            switch (checkedId) {
            case R.id.rb_merchant_activity:
            	rbMerchantActivity.setTextColor(getResources().getColor(R.color.white));
            	rbShichi.setTextColor(getResources().getColor(R.color.black_little));
            	rbDaiyan.setTextColor(getResources().getColor(R.color.black_little));
            	// The fragment is already shown, so nothing is committed and the transaction begun
            	// above is dropped.
            	if (mContent instanceof MyMerchantActivityListFragment) {
            		unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					return;
				}  else {
					// Example: going from shichi back to this tab finds the fragment tagged
					// "merchantActivity" if it is still in the manager.
					mContent = getSupportFragmentManager().findFragmentByTag("merchantActivity");
					if (mContent == null) {
						mContent = new MyMerchantActivityListFragment();
					}
					ft.replace(R.id.content_frame, mContent, "merchantActivity");
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				}
            	unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
            	break;
            case R.id.rb_shichi:
            	rbMerchantActivity.setTextColor(getResources().getColor(R.color.black_little));
            	rbShichi.setTextColor(getResources().getColor(R.color.white));
            	rbDaiyan.setTextColor(getResources().getColor(R.color.black_little));
            	if (mContent instanceof MyMerchantShichiListFragment) {
            		unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					return;
				}  else {
					mContent = getSupportFragmentManager().findFragmentByTag("shichi");
					if (mContent == null) {
						mContent = new MyMerchantShichiListFragment();
					}
					ft.replace(R.id.content_frame, mContent, "shichi");
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				}
            	unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
            	break;
            case R.id.rb_daiyan:
            	rbMerchantActivity.setTextColor(getResources().getColor(R.color.black_little));
            	rbShichi.setTextColor(getResources().getColor(R.color.black_little));
            	rbDaiyan.setTextColor(getResources().getColor(R.color.white));
            	if (mContent instanceof MyMerchantDaiyanListFragment) {
            		unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					return;
				}  else {
					mContent = getSupportFragmentManager().findFragmentByTag("daiyan");
					if (mContent == null) {
						mContent = new MyMerchantDaiyanListFragment();
					}
					ft.replace(R.id.content_frame, mContent, "daiyan");
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				} 
            	unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
            	break;
			default:unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				break;
			}
        }
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
