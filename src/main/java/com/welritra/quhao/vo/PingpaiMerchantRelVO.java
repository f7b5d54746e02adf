/*
 * Links one entry to a mid string and a midList, with image, name, description and cateType
 * strings; one constructor sets every field.
 */
package com.welritra.quhao.vo;

import java.util.ArrayList;

public class PingpaiMerchantRelVO {
	
	public PingpaiMerchantRelVO(String id, String type, String mid,
			ArrayList<String> midList, String pingpaiImage,
			String pingpaiBigImage, String pingpaiName, String description, String cateType) {
		super();
		this.id = id;
		this.type = type;
		this.mid = mid;
		this.midList = midList;
		this.pingpaiImage = pingpaiImage;
		this.pingpaiBigImage = pingpaiBigImage;
		this.pingpaiName = pingpaiName;
		this.description = description;
		this.cateType = cateType;
	}

	/**
	 * These "" defaults do not survive the constructor, so null arguments stay null.
	 */
	public String id, type, mid = "", pingpaiImage = "", pingpaiBigImage = "", pingpaiName = "";
	
	public ArrayList<String> midList;
	
	public String description, cateType;
	
}
