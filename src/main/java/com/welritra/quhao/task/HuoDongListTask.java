/*
 * Takes no params; the constructor forwards the message resource id, activity and url to BaseTask.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 按类型的用户活动：useractivity/finfActivityByType（GET）
 */
public class HuoDongListTask extends BaseTask {

	public HuoDongListTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
