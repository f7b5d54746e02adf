/*
 * Holds mid and shumu strings, an integer renshu and a boolean shang, all assigned by its single
 * constructor.
 */
package com.welritra.quhao.vo;

public class JieBangDetailVO {
	public JieBangDetailVO(String mid, String shumu, int renshu, boolean shang) {
		super();
		this.mid = mid;
		this.shumu = shumu;
		this.renshu = renshu;
		this.shang = shang;
	}
	public String mid;
	public String shumu;
	public int renshu;
	public boolean shang;
}
