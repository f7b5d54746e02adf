// Part of the backend stand-in (see QuhaoServer): thrown by a handler to answer HTTP 4xx with a
// plain-text message (the app's task puts it in jsonPack.msg and runs its failure Runnable).
package com.welritra.quhao.server;

public class Fail extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public final int status;

	/** HTTP 400 with this message. */
	public Fail(String message) {
		this(400, message);
	}

	public Fail(int status, String message) {
		super(message);
		this.status = status;
	}
}
