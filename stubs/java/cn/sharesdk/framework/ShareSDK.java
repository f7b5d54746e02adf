// Stand-in for the ShareSDK class cn.sharesdk.framework.ShareSDK: starting and stopping the share
// service, which here holds nothing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
