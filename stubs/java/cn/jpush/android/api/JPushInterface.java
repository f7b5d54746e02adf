// Stand-in for the JPush SDK class cn.jpush.android.api.JPushInterface: the extra keys of a
// notification intent that the app reads (title, alert text, custom extras), and the SDK's part
// when the user opens a pushed notification: it opens the app's launcher activity afresh (new task,
// clearing what is over it) with the notification's title, alert text and custom extras in those keys.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {

	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.EXTRA_NOTIFICATION_TITLE";

	public static final String EXTRA_ALERT = "cn.jpush.android.EXTRA_ALERT";

	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA_EXTRA";

	/** A notification that arrived for the app is opened by the user: starts its launcher activity anew. */
	public static void openNotification(Context context, String title, String alert, String extras) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.putExtra(EXTRA_NOTIFICATION_TITLE, title);
		intent.putExtra(EXTRA_ALERT, alert);
		intent.putExtra(EXTRA_EXTRA, extras);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
}
