/*
 * A plain pair of title and desc strings, both set by the constructor.
 */
package com.welritra.quhao.vo;

public class HelpVO {
	public HelpVO(String title, String desc) {
		super();
		this.title = title;
		this.desc = desc;
	}
	public String title;
	public String desc;
}
