/*
 * Plain holder pairing a city code with its display name, both filled by the constructor.
 */
package com.welritra.quhao.vo;

/**
 * 城市：QHClientApplication.defaultCity
 */
public class CityVO {

	public String cityCode;

	public String cityName;

	public CityVO(String cityCode, String cityName) {
		this.cityCode = cityCode;
		this.cityName = cityName;
	}

}
