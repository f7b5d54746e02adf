// Stand-in for the AMap location SDK 1.x interface com.amap.api.location.AMapLocationListener:
// a LocationListener that also receives AMap fixes.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
