/*
 * Takes no params; forwards the message resource id, activity and url to BaseTask.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 提现：tixian（GET）
 */
public class TixianActivityTask extends BaseTask {

	public TixianActivityTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
