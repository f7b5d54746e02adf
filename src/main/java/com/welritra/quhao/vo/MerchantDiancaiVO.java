/*
 * Pairs four discount strings with a list of FoodTypeVO entries and ErrorVO's key and cause, all
 * set by one constructor.
 */
package com.welritra.quhao.vo;

import java.util.ArrayList;
import java.util.List;

public class MerchantDiancaiVO extends ErrorVO {

	private static final long serialVersionUID = 187406753075779114L;

	public String discountType, discountPrice, discountPrice1, discountPercent;
	
	/**
	 * The constructor replaces this empty list with its argument, so a null argument leaves the
	 * field null.
	 */
	public List<FoodTypeVO> foodTypeVOs = new ArrayList<FoodTypeVO>();
	
	public MerchantDiancaiVO(String key, String cause, String discountType,
			String discountPrice, String discountPrice1,
			String discountPercent,
			List<FoodTypeVO> foodTypeVOs) {
		super();
		this.key = key;
		this.cause = cause;
		this.discountType = discountType;
		this.discountPrice = discountPrice;
		this.discountPrice1 = discountPrice1;
		this.discountPercent = discountPercent;
		this.foodTypeVOs = foodTypeVOs;
	}

	
	
}
