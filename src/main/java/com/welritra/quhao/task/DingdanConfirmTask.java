/*
 * Adds no behavior; the constructor passes the message resource id, activity, url and params
 * straight to BaseTask.
 */
package com.welritra.quhao.task;

import java.util.Map;

import android.app.Activity;

/**
 * 确认订单：dingdan/userConfirm（表单 POST）
 */
public class DingdanConfirmTask extends BaseTask {

	public DingdanConfirmTask(int messageResId, Activity activity, String url, Map<String, String> params) {
		super(messageResId, activity, url, params);
	}

}
