/*
 * Carries an entry as public strings, together with the key and cause it inherits from ErrorVO;
 * the one constructor sets all of them in a single call.
 */
package com.welritra.quhao.vo;

public class LiuyanVO  extends ErrorVO{

	/**
	 * Explicit serialization version id; keep it unchanged when fields change if previously
	 * serialized instances must still load.
	 */
	private static final long serialVersionUID = 5462293250740781891L;
	
	public String id, externalId, externalType, huifuLiuyanId;

	public String aid, aNickname, aImg, huifuId, huifuNickname, huifuImg,
			type, content, status, created;

	
	
	
	public LiuyanVO(String key, String cause, String id, String externalId,
			String externalType, String huifuLiuyanId, String aid,
			String aNickname, String aImg, String huifuId,
			String huifuNickname, String huifuImg, String type,
			String content, String status, String created) {
		super();
		this.key = key;
		this.cause = cause;
		this.id = id;
		this.externalId = externalId;
		this.externalType = externalType;
		this.huifuLiuyanId = huifuLiuyanId;
		this.aid = aid;
		this.aNickname = aNickname;
		this.aImg = aImg;
		this.huifuId = huifuId;
		this.huifuNickname = huifuNickname;
		this.huifuImg = huifuImg;
		this.type = type;
		this.content = content;
		this.status = status;
		this.created = created;
	}
	

	
}
