/*
 * Adds no behavior; its constructor forwards the message resource id, activity and url to
 * BaseTask.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 我的历史预订：yuding/myHistory（GET）
 */
public class GetCurrentPaiduiListTask extends BaseTask {

	public GetCurrentPaiduiListTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
