/*
 * Holds three code and name strings, all null until a caller sets them.
 */
package com.welritra.quhao.vo;

public class PlateVO {
	public PlateVO(){}

	public String plateName;

	public String plateCode;

	public String quyuplateCode;
	
	
}
