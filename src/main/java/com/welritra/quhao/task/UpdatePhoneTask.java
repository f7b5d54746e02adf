/*
 * Adds no behavior; its constructor forwards the message resource id, activity, url and params to
 * BaseTask.
 */
package com.welritra.quhao.task;

import java.util.Map;

import android.app.Activity;

/**
 * 绑定手机号：updatePhone（表单 POST）
 */
public class UpdatePhoneTask extends BaseTask {

	public UpdatePhoneTask(int messageResId, Activity activity, String url, Map<String, String> params) {
		super(messageResId, activity, url, params);
	}

}
