/*
 * Serializable holder for one booking, so it can travel whole as an Intent extra. Every String
 * field starts as an empty string except isChecked, which starts as "false". renshu starts at 0
 * and the flags at false.
 */
package com.welritra.quhao.vo;

import java.io.Serializable;

/**
 * 预订（yuding/myCurrent、yuding/myHistory），以 "yuding" 放进 Intent
 */
public class YudingVO implements Serializable {

	public String id = "";

	public String mid = "";

	public String merchantName = "";

	public String merchantImage = "";

	public String address = "";

	/** 商家电话 */
	public String tel = "";

	/** 商家联系人 */
	public String merchantContact = "";

	public String cateType = "";

	/** 预订时间 yyyy-MM-dd HH:mm */
	public String shijian = "";

	public int renshu;

	/** 预订人的姓 */
	public String xing = "";

	public String mobile = "";

	public String beizhu = "";

	/** 要包间 */
	public boolean baojian;

	/** 没有包间时可以坐大厅 */
	public boolean baojianOptional;

	/** created、confirmed、rejected、canceled、cancelTemp、finished、expired */
	public String status = "";

	public String rejectReason = "";

	public boolean yidiancai;

	public String zhifuzhuangtai = "";

	public boolean isCommented;

	/** 历史列表里的勾选状态 "true" / "false"，只在客户端使用 */
	public String isChecked = "false";

	/**
	 * Keeping this value unchanged lets previously serialized copies still deserialize.
	 */
	private static final long serialVersionUID = -3521903461675284417L;
}
