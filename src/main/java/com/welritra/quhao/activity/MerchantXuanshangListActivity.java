/*
 * Hosts two swappable list fragments, bounty and qingyuan, in content_frame, switching between
 * them when the header tabs are tapped. A tab tap recolours both headers and, only if the current
 * fragment is of the other type, looks up the target by tag or creates it, then replaces the
 * content. isClick blocks further taps until unlockHandler processes UNLOCK_CLICK. The back and
 * search buttons close the screen or open the search activity.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritra.quhao.R;

/**
 * 悬赏&情缘列表
 *
 */
public class MerchantXuanshangListActivity extends FragmentActivity implements
		View.OnClickListener {
	protected Button btnBack;
	protected Button btnSearch;
	/**
	 * Set true at the start of each handled click and cleared only by unlockHandler.
	 */
	protected boolean isClick = false; // 按钮是否可用 false=能用
	protected final int UNLOCK_CLICK = 1000; // 解锁按钮的消息

	private RelativeLayout xuanshangTitleLayout;
	private TextView xuanshangTitleText;
	private ImageView xuanshangTitleImg;

	private RelativeLayout qingyuanTitleLayout;
	private TextView qingyuanTitleText;
	private ImageView qingyuanTitleImg;
	private Fragment mContent;

	/**
	 * Even a zero-delay message goes through the queue, so the flag clears only after the current
	 * onClick has returned.
	 */
	protected Handler unlockHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UNLOCK_CLICK) {
				isClick = false;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.merchant_xuanshang_list_layout);
		super.onCreate(savedInstanceState);

		btnBack = (Button) findViewById(R.id.back_btn);
		btnBack.setOnClickListener(this);

		btnSearch = (Button) findViewById(R.id.btn_search); // 搜索
		btnSearch.setOnClickListener(this);

		xuanshangTitleLayout = (RelativeLayout) findViewById(R.id.xuanshang_title_layout);
		xuanshangTitleText = (TextView) findViewById(R.id.xuanshang_title_text);
		xuanshangTitleImg = (ImageView) findViewById(R.id.xuanshang_title_img);
		xuanshangTitleLayout.setOnClickListener(this);

		qingyuanTitleLayout = (RelativeLayout) findViewById(R.id.qingyuan_title_layout);
		qingyuanTitleText = (TextView) findViewById(R.id.qingyuan_title_text);
		qingyuanTitleImg = (ImageView) findViewById(R.id.qingyuan_title_img);
		qingyuanTitleLayout.setOnClickListener(this);

		xuanshangTitleText.setTextColor(getResources().getColor(
				R.color.red_text));
		xuanshangTitleImg.setVisibility(View.VISIBLE);

		qingyuanTitleText.setTextColor(getResources().getColor(
				R.color.black_little));
		qingyuanTitleImg.setVisibility(View.GONE);

		// Uses the fragment stored under key "xuanshang" in the saved state when one exists;
		// otherwise a fresh bounty list is created. The bounty tab is always the one shown first.
		if (savedInstanceState != null)
			mContent = getSupportFragmentManager().getFragment(
					savedInstanceState, "xuanshang");
		if (mContent == null)
			mContent = new MerchantXuanShangListFragment();
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.content_frame, mContent, "xuanshang");
		// Each replace is pushed onto the back stack, but onBackPressed below finishes the
		// activity anyway.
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
			case R.id.back_btn:
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				// onBackPressed already calls finish, so the later finish call repeats it.
				onBackPressed();
				finish();
				break;
			case R.id.xuanshang_title_layout:
				xuanshangTitleText
						.setTextColor(getResources().getColor(R.color.red_text));
				xuanshangTitleImg.setVisibility(View.VISIBLE);

				qingyuanTitleText.setTextColor(getResources().getColor(
						R.color.black_little));
				qingyuanTitleImg.setVisibility(View.GONE);
				// Tapping the tab that is already shown skips the transaction and unlocks at once.
				// findFragmentByTag reuses a fragment the manager still holds before creating a
				// new one.
				if (!(mContent instanceof MerchantXuanShangListFragment)) {
					mContent = getSupportFragmentManager().findFragmentByTag(
							"xuanshang");
					if (mContent == null)
						mContent = new MerchantXuanShangListFragment();
					ft.replace(R.id.content_frame, mContent, "xuanshang");
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				} else {
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				}
				break;
			case R.id.qingyuan_title_layout:
				xuanshangTitleText.setTextColor(getResources().getColor(
						R.color.black_little));
				xuanshangTitleImg.setVisibility(View.GONE);

				qingyuanTitleText
						.setTextColor(getResources().getColor(R.color.red_text));
				qingyuanTitleImg.setVisibility(View.VISIBLE);
				// Mirrors the bounty branch with the "qingyuan" tag and the opposite header
				// colours.
				if (!(mContent instanceof MerchantXuanShangQingyuanListFragment)) {
					mContent = getSupportFragmentManager().findFragmentByTag(
							"qingyuan");
					if (mContent == null)
						mContent = new MerchantXuanShangQingyuanListFragment();
					ft.replace(R.id.content_frame, mContent, "qingyuan");
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				} else {
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				}
				break;
			case R.id.btn_search:
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);

				Intent intent = new Intent();
				intent.setClass(this, MerchantXuanshangSearchMainActivity.class);
				startActivity(intent);
				break;
			default:
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
			}
		}
	}

	@Override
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
	public void onBackPressed() {
		// super pops a back-stack entry first when one exists, but finish still closes the whole
		// activity.
		super.onBackPressed();
		finish();
	}
}
