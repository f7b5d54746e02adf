/*
 * Holds id, aid, name, image, description and a long peopleCount; the constructor replaces every
 * default, so 0 and "" never survive it.
 */
package com.welritra.quhao.vo;

public class TopicVO {
	
	public TopicVO(String id, String aid, String name, String image,
			String description, long peopleCount) {
		super();
		this.id = id;
		this.aid = aid;
		this.name = name;
		this.image = image;
		this.description = description;
		this.peopleCount = peopleCount;
	}

	public String id = "";
	
	
	public String aid = "";
	
	public String name = "", image = "", description = "";
	
	public long peopleCount = 0;
	

}
