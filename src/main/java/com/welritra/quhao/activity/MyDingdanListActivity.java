/*
 * Hosts a back button and two tab headers that switch content_frame between MyDingdanListFragment,
 * tagged "currentdingdan", and MyHistoryYudingListFragment, tagged "yuding". The chosen header
 * gets green_text and its indicator image, while the other gets black_little with its image gone.
 * All clicks pass one lock: onClick sets isClick and unlockHandler clears it on UNLOCK_CLICK, so
 * taps before that message is handled are dropped.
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

public class MyDingdanListActivity extends FragmentActivity implements OnClickListener {

	protected Button btnBack;

	/**
	 * Every branch of onClick must post UNLOCK_CLICK, or the screen stops reacting to clicks.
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
	 * Created during construction, so it clears the lock on that thread's looper only after the
	 * click that posted UNLOCK_CLICK has returned.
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
	 * Tracks the fragment last placed in content_frame; onClick checks its type to skip a
	 * transaction for the tab already shown.
	 */
	private Fragment mContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to come before setContentView, since window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_dingdan_layout);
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

		paiduiTitleText.setTextColor(getResources().getColor(R.color.green_text));
		paiduiTitleImg.setVisibility(View.VISIBLE);
		yudingTitleText.setTextColor(getResources().getColor(R.color.black_little));
		yudingTitleImg.setVisibility(View.GONE);

		// On recreation, reuse the fragment restored under the tag "currentdingdan" instead of
		// adding another.
		if (savedInstanceState != null) {
			mContent = this.getSupportFragmentManager().findFragmentByTag("currentdingdan");
		}

		if (mContent == null) {
			mContent = new MyDingdanListFragment();
		}

		// commitAllowingStateLoss does not throw if state was already saved, but such a commit can
		// be lost on restore; addToBackStack records the replace.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.content_frame, mContent, "currentdingdan");
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();

	}

	@Override
	public void onClick(View v) {

		if (isClick == false) {
			isClick = true;
		} else {
			return;
		}

		// Committed only by the tab branches that switch fragments; unused in the others.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		switch (v.getId()) {

		case R.id.back_btn: // 返回按钮

			// A delay of 0 still queues the unlock behind the current event.
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);

			// onBackPressed here only calls finish, so the activity closes without popping the
			// back stack.
			onBackPressed();

			finish();

			break;

		case R.id.paidui_title_layout:

			paiduiTitleText.setTextColor(getResources().getColor(R.color.green_text));
			paiduiTitleImg.setVisibility(View.VISIBLE);
			yudingTitleText.setTextColor(getResources().getColor(R.color.black_little));
			yudingTitleImg.setVisibility(View.GONE);

			// Tapping the tab already shown only releases the lock; at start this holds
			// MyDingdanListFragment, so the first tap on this header only repaints the colors.
			if (mContent instanceof MyDingdanListFragment) {
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				break;
			} else {
				// A fragment still registered under "currentdingdan" is reused before a new one is
				// made.
				mContent = this.getSupportFragmentManager().findFragmentByTag("currentdingdan");
				if (mContent == null) {
					mContent = new MyDingdanListFragment();
				}
				ft.replace(R.id.content_frame, mContent, "currentdingdan");
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			}

			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);

			break;

		case R.id.yuding_title_layout:

			paiduiTitleText.setTextColor(getResources().getColor(R.color.black_little));
			paiduiTitleImg.setVisibility(View.GONE);
			yudingTitleText.setTextColor(getResources().getColor(R.color.green_text));
			yudingTitleImg.setVisibility(View.VISIBLE);
			// Same reuse rule as above, for the history fragment under "yuding".
			if (mContent instanceof MyHistoryYudingListFragment) {
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				break;
			} else {
				mContent = this.getSupportFragmentManager().findFragmentByTag("yuding");
				if (mContent == null) {
					mContent = new MyHistoryYudingListFragment();
				}
				ft.replace(R.id.content_frame, mContent, "yuding");
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			}

			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
			break;

		// Unknown ids just release the lock.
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
		// super.onBackPressed is never called, so the back stack built from tab switches is not
		// popped and back always closes the screen.
		finish();
	}

}
