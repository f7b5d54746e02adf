/*
 * Flat order record that pairs the error key and cause with merchant, user, price, discount,
 * status and time fields, most of them strings that default to empty. It also holds the order's
 * CaiVO list and an isCommented flag.
 */
package com.welritra.quhao.vo;

import java.util.ArrayList;

public class DingdanVO extends ErrorVO {
	public String id = "";
	public String mid = "";
	public String merchantName = "";
	public String uid = "";
	public String userName = "";
	public String totalPrice = "";
	public String discountType = "";
	public String discountPrice = "";
	public String status = "";
	public String onstate = "";
	public String created = "";
	public String phone = "";
	public String payTime = "";
	public boolean isCommented = false;
	
	public String beizhu = "";
	public String merchantImage = "";
	public String merchantAddress = "";
	public String userImage = "";
	public ArrayList<CaiVO> list = new ArrayList<CaiVO>();
	public String merchantType;
	/**
	 * The constructor takes 22 arguments. merchantType, beizhu and userImage come after list,
	 * which is not field order. Most arguments are Strings, so two swapped arguments still
	 * compile; callers must match positions carefully.
	 */
	public DingdanVO(String key, String cause, String id, String mid,
			String merchantName, String uid, String userName,
			String totalPrice, String discountType, String discountPrice,
			String status, String onstate, String created, String phone,
			String payTime, boolean isCommented,String merchantImage,String merchantAddress,ArrayList<CaiVO> list,String merchantType,String beizhu, String userImage) {
		super();
		this.key = key;
		this.cause = cause;
		this.id = id;
		this.mid = mid;
		this.merchantName = merchantName;
		this.uid = uid;
		this.userName = userName;
		this.totalPrice = totalPrice;
		this.discountType = discountType;
		this.discountPrice = discountPrice;
		this.status = status;
		this.onstate = onstate;
		this.created = created;
		this.phone = phone;
		this.payTime = payTime;
		this.isCommented = isCommented;
		this.merchantImage = merchantImage;
		this.merchantAddress = merchantAddress;
		// Each field is overwritten with its argument, the list included, so a null argument
		// replaces the empty default with null.
		this.list = list;
		this.merchantType = merchantType;
		this.beizhu = beizhu;
		this.userImage = userImage;
	}
	
	
	
	private static final long serialVersionUID = 2594467913767865053L;
}
