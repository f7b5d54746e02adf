/*
 * Holds one order's CaiVO list together with dingdanId, zhifuzhuangtai, the merchant address and
 * phone, and two double amounts, totalPrice and zkjia.
 */
package com.welritra.quhao.vo;

import java.util.ArrayList;

public class CaidanVO extends ErrorVO{
	public String dingdanId = "";
	public ArrayList<CaiVO> list = new ArrayList<CaiVO>();
	public String zhifuzhuangtai = "";
	public double totalPrice = 0.0;
	public double zkjia=0.0;
	
	public String merchantAddress = "";
	public String merchantTel = "";

	/**
	 * The parameter order differs from the field order: the two doubles follow the strings and the
	 * list comes last. The constructor never sets key or cause, so they stay empty.
	 */
	public CaidanVO(String dingdanId,String zhifuzhuangtai,String merchantAddress,String merchantTel,double totalPrice,double zkjia,ArrayList<CaiVO> list) {
		super();
		this.dingdanId = dingdanId;
		this.zhifuzhuangtai = zhifuzhuangtai;
		this.totalPrice = totalPrice;
		this.zkjia = zkjia;
		this.merchantAddress = merchantAddress;
		this.merchantTel = merchantTel;
		// The given list replaces the empty default, so a null argument leaves list null.
		this.list = list;
	}
	private static final long serialVersionUID = -2845596060253937421L;
}
