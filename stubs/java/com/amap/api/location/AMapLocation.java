// Stand-in for the AMap location SDK 1.x class com.amap.api.location.AMapLocation: a location fix
// with its city code and its error. Latitude, longitude and extras ("desc") come from Location.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

	private final String cityCode;

	private final AMapLocException aMapException;

	AMapLocation(String provider, String cityCode, AMapLocException aMapException) {
		super(provider);
		this.cityCode = cityCode;
		this.aMapException = aMapException;
	}

	public String getCityCode() {
		return cityCode;
	}

	public AMapLocException getAMapException() {
		return aMapException;
	}
}
