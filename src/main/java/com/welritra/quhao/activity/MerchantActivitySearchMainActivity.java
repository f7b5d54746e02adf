/*
 * Hosts MerchantActivitySearchFragment in content_frame and passes it the typed keyword. A search
 * starts from the search button or the Enter key. Both go through search, which hides the keyboard
 * and hands over the trimmed text with reload true. isClick and unlockHandler form a click lock: a
 * click or Enter is ignored while it is set, and UNLOCK_CLICK clears it.
 */
package com.welritra.quhao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.welritra.quhao.R;

/**
 * 商户活动搜索：输入关键字，结果由 MerchantActivitySearchFragment 显示（当前城市进行中的商户活动）。
 */
public class MerchantActivitySearchMainActivity extends FragmentActivity implements View.OnClickListener {

	private MerchantActivitySearchFragment mContent;
	private EditText editSearch;
	protected Button btnBack;
	private Button searchBtn;

	protected boolean isClick = false;
	/**
	 * Message code for unlockHandler, not a delay.
	 */
	protected final int UNLOCK_CLICK = 1000;
	protected Handler unlockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UNLOCK_CLICK) {
				isClick = false;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_activity_search_main_layout);

		btnBack = (Button) findViewById(R.id.back_btn);
		btnBack.setOnClickListener(this);
		searchBtn = (Button) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(this);
		editSearch = (EditText) findViewById(R.id.edit_search1);
		editSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 回车按下时搜索一次
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN && !isClick) {
					isClick = true;
					search(v);
					return true;
				}
				return false;
			}
		});

		// Reuses a fragment the manager already holds under the tag, for example after the
		// activity is recreated, so replace does not add a second copy.
		mContent = (MerchantActivitySearchFragment) getSupportFragmentManager().findFragmentByTag("merchantActivity");
		if (mContent == null) {
			mContent = new MerchantActivitySearchFragment();
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content_frame, mContent, "merchantActivity");
		// Lets the commit go through even after state was saved, accepting that it may then be
		// lost.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
			case R.id.back_btn:
				// Released only after one second, so repeated taps while the screen finishes are
				// ignored.
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				finish();
				break;
			case R.id.search_btn:
				search(v);
				break;
			default:
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				break;
			}
		}
	}

	private void search(View v) {
		editSearch.clearFocus();
		hideSoftInput(v.getWindowToken());
		mContent.setSearchContent(editSearch.getText().toString().trim(), true);
		// The fragment's request runs on its own, so the lock is freed as soon as the keyword is
		// handed over.
		unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
	}

	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
