/*
 * Describes one promoted entry with ids, image, title, content, an enable flag, type, url,
 * zhuanTiKey, mid, userActivityId, cateType and share text. The constructor sets every field,
 * including the inherited key and cause.
 */
package com.welritra.quhao.vo;

public class HomeTopZhuantiVO extends ErrorVO {

	public HomeTopZhuantiVO(String key, String cause, String id, String ztId,
			String image, String title, String content, boolean enable,
			String type, String url, String zhuanTiKey, String mid,
			String userActivityId, String cateType, String shareContent) {
		// The constructor overwrites the defaults on enable, url, userActivityId and cateType, so
		// passing null for url or cateType leaves null rather than an empty string.
		super();
		this.key = key;
		this.cause = cause;
		this.id = id;
		this.ztId = ztId;
		this.image = image;
		this.title = title;
		this.content = content;
		this.enable = enable;
		this.type = type;
		this.url = url;
		// zhuanTiKey is separate from the inherited key field, which receives the argument named
		// key.
		this.zhuanTiKey = zhuanTiKey;
		this.mid = mid;
		this.userActivityId = userActivityId;
		this.cateType = cateType;
		this.shareContent = shareContent;
	}

	public String id;
	public String ztId;
	public String image;
	public String title;
	public String content;
	public boolean enable = true;
	public String type;
	public String url = "";
	public String zhuanTiKey;
	public String mid;
	public String userActivityId = "";

	public String cateType = "";
	public String shareContent;


	private static final long serialVersionUID = 8613329832355405422L;
}
