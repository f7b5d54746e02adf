/*
 * Adds nothing beyond its constructor, which passes the message resource id, activity, url, params
 * and files straight to BaseTask.
 */
package com.welritra.quhao.task;

import java.io.File;
import java.util.Map;

import android.app.Activity;

/**
 * 发起用户活动：useractivity/addUserActivity1（multipart POST）
 */
public class CreateUserActivityTask extends BaseTask {

	public CreateUserActivityTask(int messageResId, Activity activity, String url, Map<String, String> params,
			Map<String, File> files) {
		super(messageResId, activity, url, params, files);
	}

}
