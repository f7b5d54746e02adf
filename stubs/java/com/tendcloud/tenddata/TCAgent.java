// Stand-in for the TalkingData analytics class com.tendcloud.tenddata.TCAgent: events and page
// views the app reports, which here are not recorded.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

public class TCAgent {

	public static void onEvent(Context context, String eventId) {
	}

	public static void onPageStart(Context context, String pageName) {
	}

	public static void onPageEnd(Context context, String pageName) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
