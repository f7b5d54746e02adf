/*
 * Plain data holder for a merchant, extending HomeVO. Every String field except the four comment
 * fields starts as an empty string rather than null, and meiFaVOs starts as an empty list. Readers
 * of a partly filled object therefore see empty values, except for the comment fields.
 */
package com.welritra.quhao.vo;

import java.util.ArrayList;

/**
 * 商家。列表行（newNextPage、search、首页各栏）和商家详情（MerchantDetailVO.merchant）共用。
 * type 由页面自己设为 "merchant"（见 HomeVO）。
 */
public class Merchant extends HomeVO {

	public String id = "";

	public String name = "";

	public String address = "";

	public String merchantImage = "";

	public String merchantImageBig = "";

	/** 电话，多个以逗号分隔 */
	public String phone = "";

	/** 营业时间 "HH:mm" */
	public String openTime = "";

	public String closeTime = "";

	public String description = "";

	public String cityCode = "";

	/** 分类：meifa、peixunzhanhui、... */
	public String cateType = "";

	public String yuleType = "";

	/** 人均消费，数字字符串 */
	public String averageCost = "";

	/** 评分，数字字符串，"0" 为暂无评分 */
	public String grade = "";

	/** 与用户的距离（米） */
	public double distance;

	/**
	 * lat and lng are 0 until filled in.
	 */
	public double lat;

	public double lng;

	/**
	 * These flags default to false until filled in.
	 */
	public boolean enable;

	public boolean online;

	public boolean yuding;

	public boolean youhuiExist;

	public boolean xuanshang;

	public boolean shichi;

	public boolean daiyan;

	/** 当前账号是否已关注 */
	public boolean isAttention;

	/** 最新一条评论 */
	public String commentContent;

	public String commentDate;

	public String commentNickName;

	public String commentUserImage;

	/** 发型师 / 培训师 */
	public ArrayList<FaxingshiHaomaVO> meiFaVOs = new ArrayList<FaxingshiHaomaVO>();

	private static final long serialVersionUID = -1766429630982155373L;
}
