/*
 * Petition search tab that gives the inherited petition list a URL built from the keyword set
 * through setSearchContent.
 */
package com.welritra.quhao.activity;

import android.net.Uri;

import com.welritra.quhao.QHClientApplication;

/**
 * 搜请愿（qingyuan/search），MerchantXuanshangSearchMainActivity 把关键字交给 setSearchContent。
 * 列表、看详情和发起请愿同 MerchantXuanShangQingyuanListFragment；还没搜过时列表是空的。
 */
public class QingyuanSearchFragment extends MerchantXuanShangQingyuanListFragment {

	private String keyword;

	/**
	 * 记下关键字；reload 为 true 时马上按它搜
	 */
	public void setSearchContent(String keyword, boolean reload) {
		this.keyword = keyword;
		if (reload) {
			getQingyuans();
		}
	}

	@Override
	protected String url() {
		// Returns null until a keyword has been set.
		if (keyword == null) {
			return null;
		}
		// Uri.encode percent-escapes the keyword, so a b becomes a%20b and an & cannot split the
		// query.
		return "qingyuan/search?keyword=" + Uri.encode(keyword) + "&cityCode="
				+ QHClientApplication.getInstance().defaultCity.cityCode;
	}

}
