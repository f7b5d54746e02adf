/*
 * Adds no behavior; the login form params go with the message resource id, activity and url to
 * BaseTask.
 */
package com.welritra.quhao.task;

import java.util.Map;

import android.app.Activity;

/**
 * 登录：login（表单 POST）
 */
public class LoginTask extends BaseTask {

	public LoginTask(int messageResId, Activity activity, String url, Map<String, String> params) {
		super(messageResId, activity, url, params);
	}

}
