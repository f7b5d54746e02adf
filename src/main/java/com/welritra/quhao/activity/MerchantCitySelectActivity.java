/*
 * Overrides only the pick callback of CitySelectActivity: the chosen CityVO's code and name go
 * into a result intent with RESULT_OK, and finish closes the screen.
 */
package com.welritra.quhao.activity;

import android.content.Intent;

import com.welritra.quhao.vo.CityVO;

/**
 * 为商户、活动或请愿选城市：同切换城市的列表，选中的城市以 MERCHANT_CITY_CODE、
 * MERCHANT_CITY_NAME 返回给调用方，不改默认城市。
 */
public class MerchantCitySelectActivity extends CitySelectActivity {

	@Override
	protected void onCitySelected(CityVO city) {
		Intent data = new Intent();
		data.putExtra("MERCHANT_CITY_CODE", city.cityCode);
		data.putExtra("MERCHANT_CITY_NAME", city.cityName);
		setResult(RESULT_OK, data);
		finish();
	}

}
