/*
 * Carries six strings alongside ErrorVO's key and cause, all set by one constructor with no
 * defaults, so null arguments stay null.
 */
package com.welritra.quhao.vo;

public class XuanshangPersonalInfoVO extends ErrorVO{

	public XuanshangPersonalInfoVO(String key, String cause, String name,
			String mobile, String shenfenzheng, String kahao, String kaihuhang,
			String kaihuhangdizhi) {
		super();
		this.key = key;
		this.cause = cause;
		this.name = name;
		this.mobile = mobile;
		this.shenfenzheng = shenfenzheng;
		this.kahao = kahao;
		this.kaihuhang = kaihuhang;
		this.kaihuhangdizhi = kaihuhangdizhi;
	}

	public String name, mobile, shenfenzheng, kahao, kaihuhang, kaihuhangdizhi;
}
