/*
 * Tab that shows the shared list of my merchant activities, fixed to type shichi.
 */
package com.welritra.quhao.activity;

/**
 * 我参加的商户活动的“免费试吃”标签页
 */
public class MyMerchantShichiListFragment extends MyMerchantActivityTypeListFragment {

	public MyMerchantShichiListFragment() {
		super("shichi");
	}
}
