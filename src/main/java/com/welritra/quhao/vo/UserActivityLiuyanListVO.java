/*
 * Wraps a LiuyanVO list with ErrorVO's key and cause; the constructor takes an ArrayList, stores
 * that same reference and exposes it as a List.
 */
package com.welritra.quhao.vo;

import java.util.ArrayList;
import java.util.List;

public class UserActivityLiuyanListVO extends ErrorVO{
	
	private static final long serialVersionUID = -4844769620859754032L;

	public UserActivityLiuyanListVO(String key, String cause,
			ArrayList<LiuyanVO> liuyans) {
		super();
		this.key = key;
		this.cause = cause;
		this.liuyans = liuyans;
	}

	public List<LiuyanVO> liuyans;
	
	

}
