/*
 * Groups YuleMerchantVO entries under an id and a type beside ErrorVO's key and cause, which the
 * constructor leaves unset.
 */
package com.welritra.quhao.vo;

import java.util.ArrayList;

public class YuleMerchantListVO extends ErrorVO{
	
	private static final long serialVersionUID = -4161704223686981077L;

	public YuleMerchantListVO(String id, String type,
			ArrayList<YuleMerchantVO> voList) {
		super();
		this.id = id;
		this.type = type;
		this.voList = voList;
	}

	public String id = "";
	
	public String type = "";
	
	/**
	 * The constructor replaces this default with its argument.
	 */
	public ArrayList<YuleMerchantVO> voList = new ArrayList<YuleMerchantVO>();
	

}
