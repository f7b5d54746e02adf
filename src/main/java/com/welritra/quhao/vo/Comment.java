/*
 * Plain holder for one comment: merchant, reservation and author details, the kouwei, huanjing,
 * fuwu and xingjiabi values, and the text. The constructor copies each argument into the field of
 * the same name.
 */
package com.welritra.quhao.vo;

/**
 * 评论：getCommentById 的结果，商家详情里的最新评论，账号的评论列表
 */
public class Comment {

	public String id;

	public String nickName;

	public String mid;

	public String merchantName;

	public String merchantAddress;

	public String rId;

	public String accountId;

	public int kouwei;

	public int huanjing;

	public int fuwu;

	public int xingjiabi;

	/** 总评分 */
	public float grade;

	public String content;

	/** 人均消费 */
	public String averageCost;

	/**
	 * created and modified are kept as strings in whatever form the caller supplies; nothing here
	 * parses them.
	 */
	public String created;

	public String modified;

	public String merchantType;

	/** 消费状态：YISHIYONG 已消费 */
	public String xiaofeiStatus;

	public String userImage;

	public String yid;

	public String did;

	/**
	 * grade is not among the parameters, so a constructed Comment has grade 0 until it is assigned
	 * directly.
	 */
	public Comment(String id, String nickName, String mid,
			String merchantName, String merchantAddress, String rId,
			String accountId, int kouwei, int huanjing, int fuwu,
			int xingjiabi, String content, String averageCost, String created,
			String modified, String merchantType, String xiaofeiStatus,
			String userImage, String yid, String did) {
		super();
		this.id = id;
		this.nickName = nickName;
		this.mid = mid;
		this.merchantName = merchantName;
		this.merchantAddress = merchantAddress;
		this.rId = rId;
		this.accountId = accountId;
		this.kouwei = kouwei;
		this.huanjing = huanjing;
		this.fuwu = fuwu;
		this.xingjiabi = xingjiabi;
		this.content = content;
		this.averageCost = averageCost;
		this.created = created;
		this.modified = modified;
		this.merchantType = merchantType;
		this.xiaofeiStatus = xiaofeiStatus;
		this.userImage = userImage;
		this.yid = yid;
		this.did = did;
	}

}
