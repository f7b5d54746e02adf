/*
 * Combines a DingdanVO, a CaiVO list and a yiqueren flag with ErrorVO's key and cause; the
 * constructor overwrites the false default of yiqueren.
 */
package com.welritra.quhao.vo;

import java.util.List;

public class QuhaoYudingDingdanDeitalsVO extends ErrorVO{

	public QuhaoYudingDingdanDeitalsVO(String key, String cause, DingdanVO dvo,
			List<CaiVO> caivolist, boolean yiqueren) {
		super();
		this.key = key;
		this.cause = cause;
		this.dvo = dvo;
		this.caivolist = caivolist;
		this.yiqueren = yiqueren;
	}

	public DingdanVO dvo;
	
	public List<CaiVO> caivolist;
	
	public boolean yiqueren = false;
	
	
}
