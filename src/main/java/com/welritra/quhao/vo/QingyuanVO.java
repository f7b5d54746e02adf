/*
 * Carries one record's ids, names, description, up count and created string, all set by its
 * constructor.
 */
package com.welritra.quhao.vo;

public class QingyuanVO {

	public QingyuanVO( String qyid, String aid, String userName,
			String merchantName, String merchantAddress, String description,
			int up, String created, String mid) {
		this.qyid = qyid;
		this.aid = aid;
		this.userName = userName;
		this.merchantName = merchantName;
		this.merchantAddress = merchantAddress;
		this.description = description;
		this.up = up;
		this.created = created;
		this.mid = mid;
	}

	public String qyid = "", aid = "", userName = "", merchantName = "", merchantAddress = "",
			 description = "", mid = "";
	
	public int up = 0;
	public String created = "";
	/**
	 * This is not a constructor parameter, so every new instance starts false until a caller sets
	 * it.
	 */
	public boolean shareNiced = false;
}
