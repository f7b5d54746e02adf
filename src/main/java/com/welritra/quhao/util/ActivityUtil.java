/*
 * Two static helpers that query Android system services, one for connectivity state and one for
 * this package's versionCode, each returning a fallback (false or 0) instead of throwing.
 */
package com.welritra.quhao.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态、版本号
 */
public class ActivityUtil {

	/**
	 * 当前有可用并已连接的网络时为 true。
	 */
	public static boolean isNetWorkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, which counts as
		// unavailable here.
		return info != null && info.isConnected();
	}

	/**
	 * 本应用的 versionCode，取不到时为 0。
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

}
