/*
 * Hosts a screen with a back button and two tab headers that swap list fragments in content_frame.
 * It starts on MyCurrentPaiduiListFragment under the tag "paidui" and switches to
 * MyCurrentYudingListFragment under "yuding". The selected header gets red_text and a visible
 * indicator image, while the other turns black_little with its image gone. onClick shares the
 * isClick flag with unlockHandler: a click sets the flag and the handler clears it when
 * UNLOCK_CLICK arrives, so clicks landing before that message are dropped.
 */
package com.welritra.quhao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritra.quhao.R;

public class MyCurrentQuhaoListActivity extends FragmentActivity implements OnClickListener {

	protected Button btnBack;

	/**
	 * Set by onClick on the first accepted click and cleared only by unlockHandler, so every path
	 * through onClick must post UNLOCK_CLICK or all later clicks are ignored.
	 */
	protected boolean isClick = false;
	protected final int UNLOCK_CLICK = 1000;

	private RelativeLayout paiduiTitleLayout;
	private RelativeLayout yudingTitleLayout;

	private TextView paiduiTitleText;
	private TextView yudingTitleText;
	private ImageView paiduiTitleImg;
	private ImageView yudingTitleImg;

	/**
	 * Created during construction, so it handles messages on that thread's looper; even a delay of
	 * 0 clears isClick only after the current click event has returned.
	 */
	protected Handler unlockHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UNLOCK_CLICK) {
				isClick = false;
			}
		}
	};

	/**
	 * The fragment last placed in content_frame; onClick checks its type to decide whether a tab
	 * click needs a transaction.
	 */
	private Fragment mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_current_quhao_list_layout);
		super.onCreate(savedInstanceState);

		btnBack = (Button) findViewById(R.id.back_btn);
		btnBack.setOnClickListener(this);// 返回按钮监听

		paiduiTitleLayout = (RelativeLayout) findViewById(R.id.paidui_title_layout);
		paiduiTitleText = (TextView) findViewById(R.id.paidui_title_text);
		paiduiTitleImg = (ImageView) findViewById(R.id.paidui_title_img);
		paiduiTitleLayout.setOnClickListener(this);

		yudingTitleLayout = (RelativeLayout) findViewById(R.id.yuding_title_layout);
		yudingTitleText = (TextView) findViewById(R.id.yuding_title_text);
		yudingTitleImg = (ImageView) findViewById(R.id.yuding_title_img);
		yudingTitleLayout.setOnClickListener(this);

		// The initial header state matches the paidui fragment committed below.
		paiduiTitleText.setTextColor(getResources().getColor(R.color.red_text));
		paiduiTitleImg.setVisibility(View.VISIBLE);
		yudingTitleText.setTextColor(getResources().getColor(R.color.black_little));
		yudingTitleImg.setVisibility(View.GONE);

		// After recreation the fragment manager has already restored the fragment tagged "paidui",
		// so reusing it avoids stacking a second copy in content_frame.
		if (savedInstanceState != null) {
			mContent = this.getSupportFragmentManager().findFragmentByTag("paidui");
		}

		if (mContent == null) {
			mContent = new MyCurrentPaiduiListFragment();
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// addToBackStack records the replace, and commitAllowingStateLoss lets it go through even
		// after state was saved, at the cost of losing it on a later restore.
		ft.replace(R.id.content_frame, mContent, "paidui");
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();

	}

	@Override
	public void onClick(View v) {

		// A click lock: a second click before unlockHandler clears isClick returns here without
		// touching the UI.
		if (isClick == false) {
			isClick = true;
		} else {
			return;
		}

		// Begun for every click but committed only in the branches that switch fragments; in the
		// others it is dropped.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		switch (v.getId()) {

		case R.id.back_btn: // 返回按钮

			// The unlock is queued before leaving; onBackPressed below already calls finish, so
			// this screen closes either way.
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);

			onBackPressed();

			finish();

			break;

		case R.id.paidui_title_layout: // 排队

			paiduiTitleText.setTextColor(getResources().getColor(R.color.red_text));
			paiduiTitleImg.setVisibility(View.VISIBLE);
			yudingTitleText.setTextColor(getResources().getColor(R.color.black_little));
			yudingTitleImg.setVisibility(View.GONE);

			// The tab is already showing, so only the lock is released and no transaction is
			// committed; at start this is the case for paidui, so tapping it just repaints the
			// headers.
			if (mContent instanceof MyCurrentPaiduiListFragment) {
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				break;
			} else {
				// A fragment still held by the manager under "paidui" is reused before a new one
				// is created.
				mContent = this.getSupportFragmentManager().findFragmentByTag("paidui");
				if (mContent == null) {
					mContent = new MyCurrentPaiduiListFragment();
				}
				ft.replace(R.id.content_frame, mContent, "paidui");
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			}

			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);

			break;

		case R.id.yuding_title_layout: // 预订
			paiduiTitleText.setTextColor(getResources().getColor(R.color.black_little));
			paiduiTitleImg.setVisibility(View.GONE);
			yudingTitleText.setTextColor(getResources().getColor(R.color.red_text));
			yudingTitleImg.setVisibility(View.VISIBLE);
			// Same check as the paidui branch, for the yuding fragment and tag.
			if (mContent instanceof MyCurrentYudingListFragment) {
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				break;
			} else {
				mContent = this.getSupportFragmentManager().findFragmentByTag("yuding");
				if (mContent == null) {
					mContent = new MyCurrentYudingListFragment();
				}
				ft.replace(R.id.content_frame, mContent, "yuding");
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			}

			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
			break;

		// Ids with no case still release the lock.
		default:
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
			break;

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
	public void onBackPressed() {
		// Pops the back stack and then finishes anyway, so one back press leaves the screen
		// however many tab switches were stacked.
		super.onBackPressed();
		finish();
	}

}
