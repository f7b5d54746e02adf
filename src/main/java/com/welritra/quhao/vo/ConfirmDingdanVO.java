/*
 * Carries only the inherited key and cause, which are set through its two-argument constructor.
 */
package com.welritra.quhao.vo;

public class ConfirmDingdanVO extends ErrorVO{

	public ConfirmDingdanVO(String key, String cause
			) {
		super();
		this.key = key;
		this.cause = cause;
	}
}
