/*
 * Adds no behavior; forwards the message resource id, activity, url and feedback params unchanged
 * to BaseTask.
 */
package com.welritra.quhao.task;

import java.util.Map;

import android.app.Activity;

/**
 * 意见反馈：opinion（表单 POST）
 */
public class OpinionTask extends BaseTask {

	public OpinionTask(int messageResId, Activity activity, String url, Map<String, String> params) {
		super(messageResId, activity, url, params);
	}

}
