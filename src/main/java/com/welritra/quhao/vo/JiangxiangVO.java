/*
 * Pairs a name with an integer ratio, both set by the constructor.
 */
package com.welritra.quhao.vo;

public class JiangxiangVO {
	public String name;
	public int ratio;
	public JiangxiangVO(String name, int ratio) {
		super();
		this.name = name;
		this.ratio = ratio;
	}
	
	
}
