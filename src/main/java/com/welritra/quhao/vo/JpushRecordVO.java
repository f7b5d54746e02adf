/*
 * Holds a record as public strings and adds them to the type field inherited from XiaoxiVO.
 */
package com.welritra.quhao.vo;

/**
 * 
 * push记录
 *
 */
public class JpushRecordVO extends XiaoxiVO{
	
	private static final long serialVersionUID = 5055173851196154727L;
	
	public String audience_tag, platform, content, extras_url, created, newCreated;
	
	public JpushRecordVO(String type, String audience_tag, String platform, String content,
			String extras_url, String created, String newCreated) {
		super();
		// Replaces the "" default that XiaoxiVO gives type.
		this.type = type;
		this.audience_tag = audience_tag;
		this.platform = platform;
		this.content = content;
		this.extras_url = extras_url;
		this.created = created;
		this.newCreated = newCreated;
	}
	
}
