/*
 * Reuses the row building of MerchantQingyuanAdapter and only adds a click handler to each row.
 * The handler picks a detail screen from the merchant's cateType and passes merchant.id as the
 * "merchantId" extra.
 */
package com.welritra.quhao.adapter;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welritra.quhao.activity.LiFaShiMerchantDetailActivity;
import com.welritra.quhao.activity.MerchantDetailActivity;
import com.welritra.quhao.activity.PeixunzhanhuiMerchantDetailActivity;
import com.welritra.quhao.vo.Merchant;

/**
 * 商家列表（首页、附近、美食列表）的行：与 MerchantQingyuanAdapter 相同，点一行打开该商家的详情。
 */
public class MerchantAdapter extends MerchantQingyuanAdapter {

	/**
	 * Used as the Intent context and to start the detail screen from the click handler.
	 */
	private Activity activity;

	public MerchantAdapter(Activity activity, ListView listView,
			List<Merchant> merchants, DisplayImageOptions options,
			ImageLoadingListener animateFirstListener) {
		super(activity, listView, merchants, options, animateFirstListener);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass inflates or reuses the row and fills it; only its click behaviour is set
		// here.
		View row = super.getView(position, convertView, parent);
		final Merchant merchant = (Merchant) getItem(position);
		// 每次绑定都换监听，复用的行不会打开之前的商家
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("merchantId", merchant.id);
				// cateType is compared ignoring case: "meifa" and "peixunzhanhui" each get their
				// own screen. Any other value, including null, falls through to
				// MerchantDetailActivity.
				if ("meifa".equalsIgnoreCase(merchant.cateType)) {
					intent.setClass(activity, LiFaShiMerchantDetailActivity.class);
				} else if ("peixunzhanhui".equalsIgnoreCase(merchant.cateType)) {
					intent.setClass(activity, PeixunzhanhuiMerchantDetailActivity.class);
				} else {
					intent.setClass(activity, MerchantDetailActivity.class);
				}
				activity.startActivity(intent);
			}
		});
		return row;
	}
}
