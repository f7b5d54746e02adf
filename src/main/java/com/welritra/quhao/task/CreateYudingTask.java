/*
 * Only a constructor, which passes the message resource id, activity, url and params through to
 * BaseTask unchanged.
 */
package com.welritra.quhao.task;

import java.util.Map;

import android.app.Activity;

/**
 * 预订：yuding/create（表单 POST）
 */
public class CreateYudingTask extends BaseTask {

	public CreateYudingTask(int messageResId, Activity activity, String url, Map<String, String> params) {
		super(messageResId, activity, url, params);
	}

}
