/*
 * Result for a home tab, holding the error key and cause, a list of Merchant entries, a list of
 * ZhuantiVO entries and a showTopMenu flag.
 */
package com.welritra.quhao.vo;

import java.util.ArrayList;
import java.util.List;

public class HomeTabVO extends ErrorVO {
	public List<Merchant> merchantVOList = new ArrayList<Merchant>();
	public List<ZhuantiVO> zhuantiVOlist = new ArrayList<ZhuantiVO>();
	public boolean showTopMenu = false;

	public HomeTabVO(String key, String cause,
			List<Merchant> merchantVOList,
			List<ZhuantiVO> zhuantiVOlist, boolean showTopMenu) {
		super();
		this.key = key;
		this.cause = cause;
		// Both lists are taken by reference from the caller and replace the empty defaults; a null
		// argument leaves the field null.
		this.merchantVOList = merchantVOList;
		this.zhuantiVOlist = zhuantiVOlist;
		this.showTopMenu = showTopMenu;
	}
}
