/*
 * GET-only subclass of BaseTask; the caller's Runnables handle the result.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 取消（删除）排队号码：cancel（GET）
 */
public class CancelReservationTask extends BaseTask {

	public CancelReservationTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
