/*
 * Shows a two-tab history screen that swaps a queue-list fragment and a reservation-list fragment
 * inside content_frame. The selected tab header gets the zihongse text color and a visible image,
 * and the other gets black_little and a hidden image. mContent holds the fragment on screen and
 * decides whether a tab click needs a transaction. The shared isClick flag and unlockHandler let
 * one click through at a time, and every onClick branch posts UNLOCK_CLICK to release it.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritra.quhao.R;

public class MyHistoryQuhaoListActivity extends FragmentActivity implements View.OnClickListener {

	
	/**
	 * Set true when a click is accepted; clicks that arrive while it is still true are ignored
	 * until unlockHandler clears it.
	 */
	protected	boolean	isClick = false;
	protected	final int	UNLOCK_CLICK = 1000;
	protected Button btnBack;
	
	private	RelativeLayout	paiduiTitleLayout;
	private	RelativeLayout	yudingTitleLayout;
	private	TextView		paiduiTitleText;
	private	TextView		yudingTitleText;
	private	ImageView 		paiduiTitleImg;
	private ImageView 		yudingTitleImg;
	private Fragment mContent;
	/** Releases the click lock so the next click is handled. */
	protected Handler unlockHandler = new Handler () {
		public void handleMessage(Message msg) {
			if (msg.what == UNLOCK_CLICK) {
				isClick = false;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView installs the layout, or Android
		// rejects the title-less feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_history_quhao_list_layout);
		super.onCreate(savedInstanceState);
		
		btnBack = ((Button) findViewById(R.id.back_btn));
		btnBack.setOnClickListener(this);
		
		paiduiTitleLayout = ((RelativeLayout)findViewById(R.id.paidui_title_layout));
		paiduiTitleText = ((TextView)findViewById(R.id.paidui_title_text));
		paiduiTitleImg =((ImageView)findViewById(R.id.paidui_title_img));
		
		paiduiTitleLayout.setOnClickListener(this);
		
		yudingTitleLayout = ((RelativeLayout)findViewById(R.id.yuding_title_layout));
		yudingTitleText = ((TextView)findViewById(R.id.yuding_title_text));
		yudingTitleImg =((ImageView)findViewById(R.id.yuding_title_img));

		yudingTitleLayout.setOnClickListener(this);
		
		paiduiTitleText.setTextColor(getResources().getColor(R.color.zihongse));
		paiduiTitleImg.setVisibility(View.VISIBLE);
		
		yudingTitleText.setTextColor(getResources().getColor(R.color.black_little));
		yudingTitleImg.setVisibility(View.GONE);
		

		// On recreation the fragment is looked up in the saved bundle under the "paidui" key; if
		// none is found, a fresh queue fragment is built, so the queue tab is always shown first.
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(
					savedInstanceState, "paidui");
		}
		if(mContent == null){
			mContent = new MyHistoryPaiduiListFragment2();
		}
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// The tag lets onClick find this fragment again with findFragmentByTag;
		// commitAllowingStateLoss keeps the commit from throwing if state was already saved.
		ft.replace(R.id.content_frame, mContent,"paidui");
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
		
	}
	@Override
	public void onClick(View v) {
		if (!isClick) {
			isClick = true;
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			switch (v.getId()) {
			case R.id.paidui_title_layout:
				paiduiTitleText.setTextColor(getResources().getColor(R.color.zihongse));
				paiduiTitleImg.setVisibility(View.VISIBLE);
				
				yudingTitleText.setTextColor(getResources().getColor(R.color.black_little));
				yudingTitleImg.setVisibility(View.GONE);
				
				// Clicking the tab already on screen only repaints the headers and releases the
				// lock; no transaction is committed.
				if(mContent instanceof MyHistoryPaiduiListFragment2){
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					break;
				}
				// Reuse a fragment the manager still holds under this tag, such as one on the back
				// stack, and build a new one only when none exists.
				mContent = getSupportFragmentManager().findFragmentByTag("paidui");
				
				if(mContent == null){
					mContent = new MyHistoryPaiduiListFragment2();
				}
				
				ft.replace(R.id.content_frame, mContent,"paidui");
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
				
				// Even with zero delay the unlock runs as a later message on the main looper, so
				// clicks already queued behind this one are still dropped.
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				break;
			case R.id.yuding_title_layout:
				paiduiTitleText.setTextColor(getResources().getColor(R.color.black_little));
				paiduiTitleImg.setVisibility(View.GONE);
				
				yudingTitleText.setTextColor(getResources().getColor(R.color.zihongse));
				yudingTitleImg.setVisibility(View.VISIBLE);
				
				if(mContent instanceof MyHistoryYudingListFragment){
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					break;
				}
				mContent = getSupportFragmentManager().findFragmentByTag("yuding");
				
				if(mContent == null){
					mContent = new MyHistoryYudingListFragment();
				}
				
				ft.replace(R.id.content_frame, mContent,"yuding");
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
				
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				break;
			case R.id.back_btn:
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				// onBackPressed here just calls finish, so the entries added by addToBackStack are
				// never popped and back closes the whole screen.
				onBackPressed();
				finish();
				break;
			default:
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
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
	
	public void onBackPressed() {
		finish();
	}

}
