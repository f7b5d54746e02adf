/*
 * Serializable base for the value objects, holding a key and a cause string that both start empty.
 * Subclasses assign the two fields directly.
 */
package com.welritra.quhao.vo;

import java.io.Serializable;

public class ErrorVO implements Serializable {
	public String key = "";
	public String cause = "";

	public ErrorVO() {
		super();
	}

	public ErrorVO(String key, String cause) {
		super();
		this.key = key;
		this.cause = cause;
	}

	private static final long serialVersionUID = -2756091240293536625L;
}
