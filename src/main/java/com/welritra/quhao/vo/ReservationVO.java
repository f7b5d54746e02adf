/*
 * Plain holder for one taken queue number and its merchant. Every String field starts as an empty
 * string and seatType as an empty list, so unset values read as empty rather than null.
 */
package com.welritra.quhao.vo;

import java.util.ArrayList;

/**
 * 排队取到的号码（MerchantDetailVO.rvos、MyTabVO.rvos、nahao 的结果）
 */
public class ReservationVO {

	public String rId = "";

	public String accountId = "";

	public String merchantId = "";

	public String merchantName = "";

	public String merchantAddress = "";

	public String merchantImage = "";

	public String merchantImageBig = "";

	public String merchantType = "";

	/** 商家电话 */
	public String mobile = "";

	/** 桌型编号，数字字符串 */
	public String seatNumber = "";

	/** 商家的各种桌型编号，下标即号码前缀 A、B、C ... */
	public ArrayList<Integer> seatType = new ArrayList<Integer>();

	/** 号码前缀（发型师的位置），为空时由 seatType 推出 */
	public String prefix = "";

	public String myNumber = "";

	public String currentNumber = "";

	/** 前面还有几位，数字字符串 */
	public String beforeYou = "";

	public String status = "";

	/**
	 * The booleans default to false until filled in.
	 */
	public boolean valid;

	public boolean isCommented;

	public boolean yidiancai;

	public String zhifuzhuangtai = "";

	public String created = "";

	/** 取号结果：NO_MORE_JIFEN 积分不足、ALREADY_HAVE 已有号码、OFFLINE 商家离线 */
	public String tipValue = "";

}
