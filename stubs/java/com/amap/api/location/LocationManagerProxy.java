// Stand-in for the AMap location SDK 1.x class com.amap.api.location.LocationManagerProxy, acting
// as the device's location service. requestLocationData reports, on the main Looper, a fix taken
// from the system properties quhao.location.lat, quhao.location.lng, quhao.location.cityCode and
// quhao.location.desc (default: a point in Beijing, city code "010"), with error code 0. With
// minTime > 0 the report is repeated every minTime ms. removeUpdates and destory stop the reports.
package com.amap.api.location;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;

public class LocationManagerProxy {

	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Map<AMapLocationListener, Runnable> reports = new HashMap<AMapLocationListener, Runnable>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void setGpsEnable(boolean enable) {
	}

	public void requestLocationData(final String provider, final long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		Runnable report = new Runnable() {
			@Override
			public void run() {
				if (minTime > 0) {
					handler.postDelayed(this, minTime);
				} else {
					reports.remove(listener);
				}
				listener.onLocationChanged(currentLocation(provider));
			}
		};
		reports.put(listener, report);
		handler.post(report);
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable report = reports.remove(listener);
		if (report != null) {
			handler.removeCallbacks(report);
		}
	}

	public void destory() {
		for (Runnable report : reports.values()) {
			handler.removeCallbacks(report);
		}
		reports.clear();
	}

	private static AMapLocation currentLocation(String provider) {
		AMapLocation location = new AMapLocation(provider,
				System.getProperty("quhao.location.cityCode", "010"), new AMapLocException(0));
		location.setLatitude(Double.parseDouble(System.getProperty("quhao.location.lat", "39.9087")));
		location.setLongitude(Double.parseDouble(System.getProperty("quhao.location.lng", "116.3975")));
		location.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("desc", System.getProperty("quhao.location.desc", "北京市东城区东长安街"));
		location.setExtras(extras);
		return location;
	}
}
