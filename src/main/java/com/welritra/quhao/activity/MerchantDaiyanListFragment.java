/*
 * Passes the type "daiyan" to MerchantActivityTypeListFragment, which supplies all list behaviour.
 */
package com.welritra.quhao.activity;

/**
 * 商户活动列表的“代言”标签页
 */
public class MerchantDaiyanListFragment extends MerchantActivityTypeListFragment {

	public MerchantDaiyanListFragment() {
		super("daiyan");
	}
}
