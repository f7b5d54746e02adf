/*
 * Only forwards the message resource id, activity and url to BaseTask's three-argument
 * constructor.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 版本检查：app/appCode（GET）
 */
public class MoreVersionCheckTask extends BaseTask {

	public MoreVersionCheckTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
