/*
 * Takes no params map; forwards the message resource id, activity and url unchanged to BaseTask.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 我的当前预订：yuding/myCurrent（GET）
 */
public class GetCurrentYudingListTask extends BaseTask {

	public GetCurrentYudingListTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
