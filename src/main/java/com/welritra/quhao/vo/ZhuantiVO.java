/*
 * Value objects for one topic entry, filled only through the constructor, which copies every
 * argument into public fields, including key and cause, which come from HomeVO.
 */
package com.welritra.quhao.vo;

public class ZhuantiVO extends HomeVO {

	private static final long serialVersionUID = 3399628671990119041L;

	public ZhuantiVO(String key, String cause, String id, String title, String shareContent, String image, String url, String cityCode,
					 String cityName, int priority, int level, String mid, String merchantName, boolean enable,
					 String zhuanTiKey, String userActivityId, String created, String modified) {
		// key and cause are not declared here, so these assignments set fields inherited from
		// HomeVO.
		this.key = key;
		this.cause = cause;
		this.id = id;

		this.title = title;
		this.shareContent = shareContent;
		this.image = image;
		this.url = url;
		this.cityCode = cityCode;
		this.cityName = cityName;
		this.priority = priority;
		this.level = level;
		this.mid = mid;
		this.merchantName = merchantName;
		this.enable = enable;
		this.zhuanTiKey = zhuanTiKey;
		this.userActivityId = userActivityId;
		this.created = created;
		this.modified = modified;
	}

	public String id;
	public String title;
	public String shareContent;
	public String image;
	public String url;
	public String cityCode;
	public String cityName;
	public int priority;
	public int level;
	public String mid;
	public String merchantName;
	public boolean enable;
	public String zhuanTiKey;
	/**
	 * The empty-string default never survives construction: initializers run before the
	 * constructor body, which then stores the argument, even null.
	 */
	public String userActivityId = "";
	public String created;
	public String modified;

}
