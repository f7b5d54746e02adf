/*
 * Forwards to BaseTask's GET constructor and adds nothing else.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 取消预订：yuding/cancel（GET）
 */
public class CancelYudingTask extends BaseTask {

	public CancelYudingTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
