/*
 * Passes params on to BaseTask, which hands them to CommonHTTPRequest.open with no files.
 */
package com.welritra.quhao.task;

import java.util.Map;

import android.app.Activity;

/**
 * 报名用户活动：useractivity/attendForAPP（表单 POST）
 */
public class AttendUserActivityTask extends BaseTask {

	public AttendUserActivityTask(int messageResId, Activity activity, String url, Map<String, String> params) {
		super(messageResId, activity, url, params);
	}

}
