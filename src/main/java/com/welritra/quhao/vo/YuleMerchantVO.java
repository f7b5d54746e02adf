/*
 * Carries one record with name, address, telephone numbers, image strings and a list, open and
 * close times, type strings and two doubles, on top of ErrorVO. The constructor assigns all
 * sixteen parameters but leaves the inherited key and cause unset.
 */
package com.welritra.quhao.vo;

import java.util.ArrayList;

public class YuleMerchantVO extends ErrorVO{
	
	private static final long serialVersionUID = 7708662084346492077L;

	public YuleMerchantVO(String id, String name, String address,
			String[] telephone, String cateType, String description,
			String openTime, String closeTime, boolean enable,
			String merchantImage, String merchantImageBig,
			ArrayList<String> merchantImageSet, String yuleType,
			double merchantImageWith, double merchantImageHight,
			String entertainment) {
		super();
		this.id = id;
		this.name = name;
		this.address = address;
		this.telephone = telephone;
		this.cateType = cateType;
		this.description = description;
		this.openTime = openTime;
		this.closeTime = closeTime;
		this.enable = enable;
		this.merchantImage = merchantImage;
		this.merchantImageBig = merchantImageBig;
		this.merchantImageSet = merchantImageSet;
		this.yuleType = yuleType;
		this.merchantImageWith = merchantImageWith;
		this.merchantImageHight = merchantImageHight;
		this.entertainment = entertainment;
	}

	public String id, name = "", address = "";
	public String merchantImage, merchantImageBig;
	
	/**
	 * Defaults to one empty entry rather than an empty array, but the constructor replaces it with
	 * the given array reference.
	 */
	public String[] telephone = {""};
	
	public String cateType, description, openTime, closeTime;
	
	/**
	 * Like telephone, this fresh list is discarded once the constructor stores its argument.
	 */
	public ArrayList<String> merchantImageSet = new ArrayList<String>();
	
	public boolean enable = false;
	
	public String yuleType = "";
	
	public double merchantImageWith = 0, merchantImageHight = 0;
	
	public String entertainment = "";
 
}
