// Part of the backend stand-in (see QuhaoServer): one file part of a multipart request, kept in the
// Store and served back under its path ("upload/...").
package com.welritra.quhao.server;

public class Upload {

	public final String fileName;
	public final String contentType;
	public final byte[] data;

	public Upload(String fileName, String contentType, byte[] data) {
		this.fileName = fileName;
		this.contentType = contentType;
		this.data = data;
	}
}
