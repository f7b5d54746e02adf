/*
 * Holds one listing entry as six public string fields, all set by its constructor.
 */
package com.welritra.quhao.vo;

public class ZuixinhuodongVO extends ErrorVO {

	public ZuixinhuodongVO(String image, String merchantName,String merchantAddress,String type,String mid,String maid) {
		this.image = image;
		this.merchantAddress = merchantAddress;
		this.merchantName = merchantName;
		this.type = type;
		this.mid = mid;
		this.maid = maid;
	}
	/**
	 * These empty defaults are always overwritten by the constructor, so a null argument leaves
	 * null.
	 */
	public String image = "";
	public String merchantName = "";
	public String merchantAddress = "";
	public String type = "";
	public String mid;
	public String maid;
}
