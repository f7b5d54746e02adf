// Stand-in for the JPush SDK class cn.jpush.android.api.JPushInterface: only the extra keys of a
// notification intent that the app reads (title, alert text, custom extras).
package cn.jpush.android.api;

public class JPushInterface {

	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.EXTRA_NOTIFICATION_TITLE";

	public static final String EXTRA_ALERT = "cn.jpush.android.EXTRA_ALERT";

	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA_EXTRA";
}
