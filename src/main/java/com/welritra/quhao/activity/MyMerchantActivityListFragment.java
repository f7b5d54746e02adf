/*
 * Tab that shows the shared list of my merchant activities, fixed to type youhui.
 */
package com.welritra.quhao.activity;

/**
 * 我参加的商户活动的“优惠券”标签页
 */
public class MyMerchantActivityListFragment extends MyMerchantActivityTypeListFragment {

	public MyMerchantActivityListFragment() {
		super("youhui");
	}
}
