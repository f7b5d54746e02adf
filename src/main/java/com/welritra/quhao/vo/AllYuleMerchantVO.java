/*
 * Result object that carries an error key and cause plus a list of YuleMerchantListVO entries.
 */
package com.welritra.quhao.vo;

import java.util.ArrayList;

public class AllYuleMerchantVO extends ErrorVO{
	
	public AllYuleMerchantVO(String key, String cause,
			ArrayList<YuleMerchantListVO> voList2) {
		super();
		this.key = key;
		this.cause = cause;
		// The caller's list replaces the empty default, so a null argument leaves voList null.
		this.voList = voList2;
	}

	public ArrayList<YuleMerchantListVO> voList = new ArrayList<YuleMerchantListVO>();
	
	private static final long serialVersionUID = -8069522407182214913L;

}
