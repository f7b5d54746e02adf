/*
 * Describes one food item with string ids, text, prices and timestamps and an integer zanCount.
 * Two fields are left out of the constructor: foodCount and a type reference to a FoodTypeVO.
 */
package com.welritra.quhao.vo;

public class FoodVO extends ErrorVO{

	public FoodVO(String key, String cause, String id, String merchantId,
			String name, String desc, String level, String status,
			String image, String price, String discountPrice, int zanCount,
			boolean deleted, String created, String modified) {
		super();
		this.key = key;
		this.cause = cause;
		this.id = id;
		this.merchantId = merchantId;
		this.name = name;
		this.desc = desc;
		this.level = level;
		this.status = status;
		this.image = image;
		this.price = price;
		this.discountPrice = discountPrice;
		this.zanCount = zanCount;
		this.deleted = deleted;
		this.created = created;
		this.modified = modified;
	}

	public String id;
	public String merchantId;
	public String name;
	public String desc;
	public String level;
	public String status;
	public String image;
	public String price;
	public String discountPrice;
	public int zanCount;
	/**
	 * foodCount is not a constructor argument, so it starts at 0 until a caller sets it.
	 */
	public int foodCount;
	public boolean deleted = false;
	public String created;
	public String modified;
	
	/**
	 * The constructor does not set type, so it is null until assigned. FoodTypeVO keeps FoodVO
	 * items in its own list, so the two objects can refer to each other.
	 */
	public FoodTypeVO type;

	private static final long serialVersionUID = -4787637059608733843L;
}
