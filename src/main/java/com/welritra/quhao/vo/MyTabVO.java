/*
 * Pairs a ReservationVO list with a YudingVO list plus ErrorVO's key and cause; the constructor
 * stores both list references directly.
 */
package com.welritra.quhao.vo;

import java.util.List;

public class MyTabVO extends ErrorVO {
	
	private static final long serialVersionUID = -7967779796092134364L;

	public MyTabVO(String key, String cause, List<ReservationVO> rvos, List<YudingVO> ydvos) {
		super();
		this.key = key;
		this.cause = cause;
		this.rvos = rvos;
		this.ydvos = ydvos;
	}
	
	public List<ReservationVO> rvos;
	
	public List<YudingVO> ydvos;

}
