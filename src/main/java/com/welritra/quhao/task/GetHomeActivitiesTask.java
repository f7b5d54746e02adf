/*
 * Only a constructor, passing the message resource id, activity and url through to BaseTask.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 热门活动：useractivity/hotActivity（GET）
 */
public class GetHomeActivitiesTask extends BaseTask {

	public GetHomeActivitiesTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
