// Stand-in for the AMap location SDK 1.x class com.amap.api.location.LocationProviderProxy: only
// the network provider name the app passes to requestLocationData (the same as the literal "lbs").
package com.amap.api.location;

public class LocationProviderProxy {

	public static final String AMapNetwork = "lbs";
}
