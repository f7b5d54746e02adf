/*
 * Holds a mid, an enable flag, a title and content; the constructor replaces each default.
 */
package com.welritra.quhao.vo;

public class YouhuiVO {

	public YouhuiVO(String mid, boolean enable, String title,
			String content) {
		super();
		this.mid = mid;
		this.enable = enable;
		this.title = title;
		this.content = content;
	}

	public String mid = "";
	
	public boolean enable = false;
	
	public String title = "", content = "";
	
}
