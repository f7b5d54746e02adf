/*
 * Shows one past reservation passed in through the launching Intent, with the reservation as a
 * parcelable under "rvo" and the merchant's id, name, address, image, phones, type and seat-code
 * prefix as string extras. onCreate fills the number views and the merchant header from these
 * once. onClick then uses the stored fields to offer the merchant's phones for dialing or to open
 * a merchant detail screen. Clicks are gated by the isClick flag and unlockHandler inherited from
 * QuhaoBaseActivity, and each branch schedules message 1000 on that handler.
 */
package com.welritra.quhao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welritra.quhao.R;
import com.welritra.quhao.data.ReservationData;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.AsynImageLoader;

public class MyHistoryReservationDetailActivity extends QuhaoBaseActivity {

	private ReservationData data;
	private TextView seatNoView,myNoView,beforeYouView,nextNoView;
	private Button btnCall;
	private	LinearLayout mLayout;
	private	ImageView mImgView;
	private	TextView mNameView;
	private	TextView mAddressView;
	private	DisplayImageOptions options;
	
	private	String merchantId;
	private	String seatCode;
	private	String address;
	private	String mname;
	private	String mImg;
	private	String phone;
	private String merchantType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_history_reservation_detail_layout);
		super.onCreate(savedInstanceState);
		
		// Common Code
		btnBack.setOnClickListener(goBack(this, getClass().getName()));
		
		// data is dereferenced below without a null check, so callers have to supply the "rvo"
		// extra.
		data = (ReservationData) getIntent().getParcelableExtra("rvo");
		merchantId = getIntent().getStringExtra("merchantId");
		seatCode = getIntent().getStringExtra("seatCode");
		address = getIntent().getStringExtra("address");
		mname = getIntent().getStringExtra("mname");
		mImg = getIntent().getStringExtra("mImg");
		phone = getIntent().getStringExtra("phone");
		merchantType = getIntent().getStringExtra("merchantType");
		
		seatNoView = ((TextView)findViewById(R.id.rvo_seat_no));
		myNoView = ((TextView)findViewById(R.id.rvo_my_number));
		beforeYouView = ((TextView)findViewById(R.id.rvo_before_you));
		nextNoView = ((TextView)findViewById(R.id.rvo_next_number));
		btnCall = ((Button)findViewById(R.id.btn_call));
		btnCall.setOnClickListener(this);
		seatNoView.setText(data.getSeatNumber());
		// Displayed numbers are the seat code followed by the number, e.g. seatCode "A" and
		// myNumber "12" give "A12"; a missing seatCode extra becomes the text "null" through
		// String.valueOf.
		myNoView.setText(new StringBuilder(String.valueOf(seatCode)).append(data.getMyNumber()).toString());
		beforeYouView.setText(data.getBeforeYou());
		nextNoView.setText(new StringBuilder(String.valueOf(seatCode)).append(data.getCurrentNumber()).toString());
		
		
		mLayout = ((LinearLayout)findViewById(R.id.merchant_layout));
		mLayout.setOnClickListener(this);
		
		mImgView = ((ImageView)findViewById(R.id.merchantImg));
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_logo)  //设置图片加载期间显示的图片
				.showImageForEmptyUri(R.drawable.no_logo)//设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.no_logo) //设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) //是否考虑JPEG图像EXIF参数（旋转，翻转）
				.build();
		AsynImageLoader.showImageAsyn(mImgView, mImg, options, null,R.drawable.no_logo);
		
		mNameView = ((TextView)findViewById(R.id.merchant_name));
		mNameView.setText(mname);
		
		mAddressView = ((TextView)findViewById(R.id.merchant_address));
		mAddressView.setText(address);
		
	}
	
	
	@Override
	public void finish() {
		super.finish();
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onClick(View v) {
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
			case R.id.btn_call:
				unlockHandler.sendEmptyMessageDelayed(1000, 10);
				if(StringUtils.isNotNull(phone)){
					// The phone extra may hold several numbers separated by commas; "123,456"
					// becomes a two-item list in the dialog.
					final String [] phones = phone.split(",");
					new AlertDialog.Builder(MyHistoryReservationDetailActivity.this)
							.setTitle("请选择")
							.setItems(phones, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// The DIAL action only opens the dialer with the chosen number
									// filled in; the user still places the call.
									Intent phoneIntent = new Intent(
											"android.intent.action.DIAL", Uri
													.parse("tel:" + phones[which]));
									startActivity(phoneIntent);
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
				}else{
					// Reached when the phone extra fails the isNotNull check, so no dialog is
					// shown.
					Toast.makeText(this, "此商家还未添加联系方式", Toast.LENGTH_SHORT).show();		
				}
				break;
			case R.id.merchant_layout:
				unlockHandler.sendEmptyMessageDelayed(1000, 0);
				// Only merchantType "meifa" routes to LiFaShiMerchantDetailActivity; a null or any
				// other value opens MerchantDetailActivity, and both receive the same merchantId
				// extra.
				if(StringUtils.isNotNull(merchantType) && merchantType.equals("meifa")){
					Intent intent = new Intent(MyHistoryReservationDetailActivity.this, LiFaShiMerchantDetailActivity.class);
					intent.putExtra("merchantId", merchantId);
					startActivity(intent);
				}else{
					Intent intent = new Intent(MyHistoryReservationDetailActivity.this, MerchantDetailActivity.class);
					intent.putExtra("merchantId", merchantId);
					startActivity(intent);
				}
				
				break;
			default:
				unlockHandler.sendEmptyMessageDelayed(1000, 10);
				break;
			}
		}
	}

	/**
	 * Returning false leaves every touch event unconsumed, so normal click handling still runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	};

	

}
