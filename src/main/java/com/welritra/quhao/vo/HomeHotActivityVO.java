/*
 * Holds one activity entry with id, image, title, content and a list of uaid strings.
 */
package com.welritra.quhao.vo;

import java.util.ArrayList;

public class HomeHotActivityVO {
	
	public String id;
	public ArrayList<String> uaidList = new ArrayList<String>();
	public String image;
	public String title;
	public String content;
	
	public HomeHotActivityVO(String id, ArrayList<String> uaidList,
			String image, String title, String content) {
		super();
		this.id = id;
		// The caller's list replaces the empty default, so this object shares it, and a null
		// argument leaves uaidList null.
		this.uaidList = uaidList;
		this.image = image;
		this.title = title;
		this.content = content;
	}
	
	
}
