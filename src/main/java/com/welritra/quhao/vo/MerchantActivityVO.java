/*
 * Bundles one record's text fields with an attend count, an enable flag, a status and a click
 * counter; unlike the ErrorVO subclasses, it declares its own key and cause.
 */
package com.welritra.quhao.vo;

public class MerchantActivityVO {

	/**
	 * key and cause start as "", but the only constructor overwrites them, as it does every other
	 * field.
	 */
	public String key="", cause="", maid, mid, merchantName,
			title, content, image, renshulimit, starttime, endtime, rule, address;
	public int attend;
	public boolean enable;
	public String status;
	public long click;

	
	
	public MerchantActivityVO(String key, String cause, String maid,
			String mid, String merchantName, String title, String content,
			String image, String renshulimit, String starttime, String endtime,
			String rule, String address, int attend, boolean enable,
			String status, long click) {
		super();
		this.key = key;
		this.cause = cause;
		this.maid = maid;
		this.mid = mid;
		this.merchantName = merchantName;
		this.title = title;
		this.content = content;
		this.image = image;
		this.renshulimit = renshulimit;
		this.starttime = starttime;
		this.endtime = endtime;
		this.rule = rule;
		this.address = address;
		this.attend = attend;
		this.enable = enable;
		this.status = status;
		this.click = click;
	}

	
	

}
