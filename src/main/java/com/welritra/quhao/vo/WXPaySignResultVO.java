/*
 * Holds eight strings and prints a labelled multi-line view of them; the constructor sets these
 * but not ErrorVO's key and cause.
 */
package com.welritra.quhao.vo;

public class WXPaySignResultVO extends ErrorVO {

	private static final long serialVersionUID = -2677631024462906434L;

	public WXPaySignResultVO(String appId, String noncestr, String prepayid,
			String paySign, String signtype, String timestamp,
			String packageStr, String tradeid) {
		super();
		this.appId = appId;
		this.noncestr = noncestr;
		this.prepayid = prepayid;
		this.paySign = paySign;
		this.signtype = signtype;
		this.timestamp = timestamp;
		this.packageStr = packageStr;
		this.tradeid = tradeid;
	}

	public String appId = "", noncestr = "", prepayid = "", paySign = "", signtype = "", timestamp = "", packageStr = "", tradeid = "";

	/**
	 * Builds the text with one StringBuffer chain: a "label : value" line for appId, noncestr,
	 * prepayid, paySign, signtype and timestamp, then a closing "packageMap :  begin" line; for
	 * example, appId "a" gives a first line "appId : a".
	 */
	@Override
	public String toString() {

		StringBuffer sb = new StringBuffer();
		sb.append("appId : ").append(appId).append("\n").append("noncestr : ")
				.append(noncestr).append("\n").append("prepayid : ")
				.append(prepayid).append("\n").append("paySign : ")
				.append(paySign).append("\n").append("signtype : ")
				.append(signtype).append("\n").append("timestamp : ")
				.append(timestamp).append("\n").append("packageMap : ")
				.append(" begin").append("\n");

		return sb.toString();
	}

}
