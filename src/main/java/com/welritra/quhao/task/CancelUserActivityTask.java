/*
 * Only the GET constructor; the request and callbacks come from BaseTask.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 取消自己发起的用户活动：useractivity/cancel（GET）
 */
public class CancelUserActivityTask extends BaseTask {

	public CancelUserActivityTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
