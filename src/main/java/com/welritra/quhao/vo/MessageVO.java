/*
 * Holds one message: a long index and five strings, all set by the single constructor, with no
 * field defaults.
 */
package com.welritra.quhao.vo;

public class MessageVO {

	public MessageVO(long index, String uid, String name,
			String avatar, String content, String image) {
		super();
		this.index = index;
		this.uid = uid;
		this.name = name;
		this.avatar = avatar;
		this.content = content;
		this.image = image;
	}
	
	public long index;
	public String uid; 
	public String name;  
	public String avatar; 
	public String content; 
	public String image;  
	
}
