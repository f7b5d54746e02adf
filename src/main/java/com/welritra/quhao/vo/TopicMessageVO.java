/*
 * Holds a tmid, a long index, a tid and five more strings; the one constructor assigns all of
 * them, so the "" defaults below hold only until it runs.
 */
package com.welritra.quhao.vo;

public class TopicMessageVO {

	public TopicMessageVO(String tmid, long index,
			String tid, String uid, String name, String avatar, String content,
			String image) {
		super();
		this.tmid = tmid;
		this.index = index;
		this.tid = tid;
		this.uid = uid;
		this.name = name;
		this.avatar = avatar;
		this.content = content;
		this.image = image;
	}

	public String tmid;
	
	
	public long index;
	
	public String tid = "";
	public String uid = "", name = "", avatar = "";
	public String content, image;
	
	
	

}
