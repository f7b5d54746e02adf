/*
 * Tab that shows the shared list of my merchant activities, fixed to type daiyan.
 */
package com.welritra.quhao.activity;

/**
 * 我参加的商户活动的“代言”标签页
 */
public class MyMerchantDaiyanListFragment extends MyMerchantActivityTypeListFragment {

	public MyMerchantDaiyanListFragment() {
		super("daiyan");
	}
}
