// Stand-in for the AMap location SDK 1.x class com.amap.api.location.core.AMapLocException:
// the error carried by a location report. Only what the app calls: getErrorCode() (0 = no error).
package com.amap.api.location.core;

public class AMapLocException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public AMapLocException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
