/*
 * Serves two list urls; the constructor forwards the message resource id, activity and url to
 * BaseTask unchanged.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 用户活动列表：useractivity/userActivityList、myAttenedActivity（GET）
 */
public class UserActivityListTask extends BaseTask {

	public UserActivityListTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
