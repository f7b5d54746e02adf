/*
 * Error-capable value object for one dish line, holding id, foodid, name, price, zhekoujia and
 * fenshu, all kept as strings.
 */
package com.welritra.quhao.vo;

public class CaiVO extends ErrorVO {

	public CaiVO(String key, String cause, String id, String foodid,
			String name, String price, String zhekoujia, String fenshu) {
		// super() leaves key and cause empty; the next two lines overwrite them.
		super();
		this.key = key;
		this.cause = cause;
		this.id = id;
		this.foodid = foodid;
		this.name = name;
		this.price = price;
		this.zhekoujia = zhekoujia;
		this.fenshu = fenshu;
	}

	public String id;

	public String foodid;

	public String name;

	public String price;

	public String zhekoujia;
	public String fenshu;

}
