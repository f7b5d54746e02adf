/*
 * Adds one type string, defaulting to "", to ErrorVO; JpushRecordVO extends it.
 */
package com.welritra.quhao.vo;

public class XiaoxiVO extends ErrorVO {

	private static final long serialVersionUID = 2791631794593913540L;

	public String type="";
}
