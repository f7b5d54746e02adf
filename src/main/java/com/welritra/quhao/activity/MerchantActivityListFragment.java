/*
 * Fixes the shared list fragment to the youhui type; loading and display come from
 * MerchantActivityTypeListFragment.
 */
package com.welritra.quhao.activity;

/**
 * 商户活动列表的“优惠券”标签页
 */
public class MerchantActivityListFragment extends MerchantActivityTypeListFragment {

	public MerchantActivityListFragment() {
		super("youhui");
	}
}
