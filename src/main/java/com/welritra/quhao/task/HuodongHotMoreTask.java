/*
 * Serves several list urls with no behavior of its own, forwarding the message resource id,
 * activity and url to BaseTask.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 用户活动列表：useractivity/moreHotActivity、hotActivityClick、findUserActivity（GET）
 */
public class HuodongHotMoreTask extends BaseTask {

	public HuodongHotMoreTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
