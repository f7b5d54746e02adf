/*
 * Holds four strings on top of ErrorVO; the constructor sets only these and leaves the inherited
 * key and cause as ErrorVO initializes them.
 */
package com.welritra.quhao.vo;

public class UserActivityAttenerVO extends ErrorVO {
	
	private static final long serialVersionUID = -3596610945746537141L;
	
	public UserActivityAttenerVO(String name, String mobile, String aid,
			String userImage) {
		super();
		this.name = name;
		this.mobile = mobile;
		this.aid = aid;
		this.userImage = userImage;
	}
	
	public String name = "", mobile = "", aid = "", userImage = "";
	
}
