/*
 * Adds no behavior; its constructor passes the message resource id, activity, url and params
 * through to BaseTask.
 */
package com.welritra.quhao.task;

import java.util.Map;

import android.app.Activity;

/**
 * 发起请愿：qingyuan/faqi（表单 POST）
 */
public class CreateQingyuanTask extends BaseTask {

	public CreateQingyuanTask(int messageResId, Activity activity, String url, Map<String, String> params) {
		super(messageResId, activity, url, params);
	}

}
