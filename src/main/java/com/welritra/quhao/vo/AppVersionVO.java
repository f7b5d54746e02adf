/*
 * Holds two integer version values, one for Android and one for iOS.
 */
package com.welritra.quhao.vo;

public class AppVersionVO{
	public int android;
	public int ios;
	public AppVersionVO(int android, int ios) {
		super();
		this.android = android;
		this.ios = ios;
	}
	
	
}
