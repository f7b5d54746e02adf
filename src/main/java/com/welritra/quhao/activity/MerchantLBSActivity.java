/*
 * Fills three text views from the MerchantData parcel passed as the "merchant" extra: name,
 * address, and a line built from longitude and latitude. Without that extra, the views keep their
 * layout text.
 */
package com.welritra.quhao.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.welritra.quhao.R;
import com.welritra.quhao.data.MerchantData;

/**
 * 商家位置：名称、地址和经纬度，来自调用方传来的 merchant。
 */
public class MerchantLBSActivity extends QuhaoBaseActivity {

	private TextView merchantName;
	private TextView merchantAddress;
	private TextView merchantLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.merchant_lbs_layout);
		super.onCreate(savedInstanceState);

		btnBack.setOnClickListener(goBack(this));
		merchantName = (TextView) findViewById(R.id.merchant_name);
		merchantAddress = (TextView) findViewById(R.id.merchant_address);
		merchantLocation = (TextView) findViewById(R.id.merchant_location);

		MerchantData merchant = getIntent().getParcelableExtra("merchant");
		if (merchant != null) {
			merchantName.setText(merchant.getName());
			merchantAddress.setText(merchant.getAddress());
			// The line shows longitude first: lng 120.1 and lat 30.2 give "经度 120.1，纬度 30.2".
			merchantLocation.setText("经度 " + merchant.getLng() + "，纬度 " + merchant.getLat());
		}
	}

}
