/*
 * Turns two latitude/longitude pairs in degrees into a great-circle distance in meters on a sphere
 * of radius 6371000 m.
 */
package com.welritra.quhao.util.tool;

/**
 * 两个经纬度之间的距离
 */
public class DistanceUtil {

	/** 地球平均半径（米） */
	private static final double EARTH_RADIUS = 6371000D;

	/**
	 * 两点间的球面距离（米），按半正矢公式计算。例如同一经度上纬度相差 1 度约 111 公里。
	 */
	public static double computeDistance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double dLat = radLat2 - radLat1;
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// min(1, sqrt(a)) keeps rounding from pushing asin's argument above 1, which would give
		// NaN near antipodal points. For 1 degree of latitude: 2 × 6371000 × asin(sin 0.5°) ≈
		// 111195 m.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1D, Math.sqrt(a)));
	}

}
