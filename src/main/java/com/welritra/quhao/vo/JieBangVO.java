/*
 * Carries one record as public fields with no behavior; the single constructor assigns every
 * field, mixing strings, an int count and a boolean.
 */
package com.welritra.quhao.vo;

public class JieBangVO {

	public JieBangVO(String jbid, String mid, String aid, String xuanshangma,
			String status, String butongguoyuanyin, int renshu,
			String shangShumu, String merchantName, String merchantAddress,
			boolean shang) {
		this.jbid = jbid;
		this.mid = mid;
		this.aid = aid;
		this.xuanshangma = xuanshangma;
		this.status = status;
		this.butongguoyuanyin = butongguoyuanyin;
		this.renshu = renshu;
		this.shangShumu = shangShumu;
		this.merchantName = merchantName;
		this.merchantAddress = merchantAddress;
		this.shang = shang;
	}

	/**
	 * The constructor overwrites these "" defaults, so a null argument leaves the field null
	 * rather than "".
	 */
	public String jbid = "", mid = "", aid = "", xuanshangma = "", status = "";
	public String butongguoyuanyin;//if rejected
	public int renshu = 0;
	public String shangShumu = "", merchantName = "", merchantAddress = "";
	public boolean shang;

}
