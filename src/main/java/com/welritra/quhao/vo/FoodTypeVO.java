/*
 * Describes one food category with fields set by the constructor, plus two lists the constructor
 * leaves alone: foodVOs and selectedFoodIds.
 */
package com.welritra.quhao.vo;

import java.util.ArrayList;
import java.util.List;

public class FoodTypeVO extends ErrorVO{

	public FoodTypeVO(String key, String cause, String id, String merchantId,
			String name, String desc, String status, boolean deleted,
			String created, String modified) {
		super();
		this.key = key;
		this.cause = cause;
		this.id = id;
		this.merchantId = merchantId;
		this.name = name;
		this.desc = desc;
		this.status = status;
		this.deleted = deleted;
		this.created = created;
		this.modified = modified;
	}

	public String id;
	public String merchantId;
	public String name;
	public String desc;
	public String status;
	public boolean deleted = false;
	public String created;
	public String modified;
	
	/**
	 * The constructor never reassigns these lists, so right after construction they are non-null
	 * and empty and can be appended to directly.
	 */
	public List<FoodVO> foodVOs = new ArrayList<FoodVO>();
	public List<String> selectedFoodIds = new ArrayList<String>();
}
