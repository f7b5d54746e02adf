/*
 * Shows the result of a food order payment, filled only from Intent extras: merchant name, image,
 * phone, order number and a status line chosen by payResult. The back button and the "my orders"
 * button share onClick, guarded by the inherited isClick flag. "My orders" opens the order list
 * for a logged-in user and the login screen otherwise.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.util.tool.AsynImageLoader;

/**
 * 点菜结果界面
 */
public class FoodsDingDanResultActivity extends com.welritra.quhao.activity.QuhaoBaseActivity {
	private TextView timeView;
	private TextView totalView;
	private TextView phoneView;
	private TextView orderNoView;
	private TextView foodTotalView;
	private TextView merchantNameView;
	private Button btnMyDingdan;
	private String merchantId = "";
	private String name = "";
	private String payResult = "";	
	private String img = "";
	private String address = "";
	private String dingdanId = "";
	private String phone = "";
	private ImageView merchantImgView;
	private DisplayImageOptions options;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.foods_dingdan_pay_layout);
		super.onCreate(savedInstanceState);	
		Intent i = getIntent();			
		merchantId = i.getStringExtra("merchantId");	
		name = i.getStringExtra("mname");
		img = i.getStringExtra("mImg");	
		address = i.getStringExtra("address");
		phone = i.getStringExtra("phone");
		dingdanId = i.getStringExtra("dingdanId");
		payResult = i.getStringExtra("payResult");
		btnBack.setOnClickListener(this);
		foodTotalView = (TextView) findViewById(R.id.foods_total_view);
		totalView = (TextView) findViewById(R.id.total);
		// Only "success" and "notSure" change the status text; any other value, including a
		// missing extra, keeps the layout's default text.
		if("success".equals(payResult)){
			totalView.setText("支付成功");
		}else if("notSure".equals(payResult)){
			totalView.setText("请到我的订单中查看结果");
		}
		phoneView = (TextView) findViewById(R.id.phone);
		phoneView.setText(phone);	
		// The no_logo image is shown while loading, on failure and for an empty URI; RGB_565 uses
		// 2 bytes per pixel instead of 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.no_logo)
		.showImageOnFail(R.drawable.no_logo)
		.showImageForEmptyUri(R.drawable.no_logo)
		.considerExifParams(true)		
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		timeView = (TextView) findViewById(R.id.time);
		merchantImgView =(ImageView) findViewById(R.id.merchant_image);
		// Loads the merchant image in the background with the options above, falling back to
		// no_logo.
		AsynImageLoader.showImageAsyn(merchantImgView, img, options, null, R.drawable.no_logo);		
		merchantNameView = (TextView)findViewById(R.id.merchant_name);
		merchantNameView.setText(name);
		orderNoView = (TextView) findViewById(R.id.order_no);
		orderNoView.setText(dingdanId);		
		btnMyDingdan = (Button) findViewById(R.id.btn_my_dingdan);
		btnMyDingdan.setOnClickListener(this);
	}

	@Override
	public void finish() {
		super.finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * Returns false so touch events are never consumed here.
	 */
	public boolean onTouch(View v, MotionEvent event){
		return false;
	}

	@Override
	public void onClick(View v) {
		if(isClick==false){
			isClick = true;
			switch (v.getId()) {
			case R.id.back_btn:
				// Runs the default back behavior, then finish, then releases the click lock with
				// no delay.
				onBackPressed();
				finish();
				unlockHandler.sendEmptyMessageDelayed(1000,0);	
				break;
			case R.id.btn_my_dingdan:
				// Needs both the login flag and an account object, the same check used before
				// taking a number in the stylist list.
				if(QHClientApplication.getInstance().isLogined && QHClientApplication.getInstance().getAccountInfo()!=null){
					Intent intent = new Intent();
					intent.setClass(FoodsDingDanResultActivity.this, MyDingdanListActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent();							
					intent.setClass(FoodsDingDanResultActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				break;
			default:		
				unlockHandler.sendEmptyMessageDelayed(1000,0);	
				break;
			}
		}
	}
}
