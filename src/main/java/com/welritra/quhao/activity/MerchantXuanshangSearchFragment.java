/*
 * Reuses the xuanshang list fragment but builds a search URL from a keyword; until
 * setSearchContent supplies one, url() returns null and the list stays empty.
 */
package com.welritra.quhao.activity;

import android.net.Uri;

import com.welritra.quhao.QHClientApplication;

/**
 * 搜悬赏（xuanshang/search），MerchantXuanshangSearchMainActivity 把关键字交给 setSearchContent。
 * 列表和点一条去揭榜同 MerchantXuanShangListFragment；还没搜过时列表是空的。
 */
public class MerchantXuanshangSearchFragment extends MerchantXuanShangListFragment {

	private String keyword;

	/**
	 * 记下关键字；reload 为 true 时马上按它搜
	 */
	public void setSearchContent(String keyword, boolean reload) {
		this.keyword = keyword;
		if (reload) {
			getXuanshangs();
		}
	}

	@Override
	protected String url() {
		if (keyword == null) {
			return null;
		}
		// Uri.encode escapes the keyword, so spaces or & cannot break the query string.
		return "xuanshang/search?keyword=" + Uri.encode(keyword) + "&cityCode="
				+ QHClientApplication.getInstance().defaultCity.cityCode;
	}

}
