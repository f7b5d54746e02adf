/*
 * Merchant activity list tab that hands the type key "shichi" to its parent list.
 */
package com.welritra.quhao.activity;

/**
 * 商户活动列表的“免费试吃”标签页
 */
public class MerchantShichiListFragment extends MerchantActivityTypeListFragment {

	public MerchantShichiListFragment() {
		super("shichi");
	}
}
