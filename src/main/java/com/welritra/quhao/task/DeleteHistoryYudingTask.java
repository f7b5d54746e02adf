/*
 * Adds no behavior; its constructor forwards the message resource id, activity, url and params
 * unchanged to BaseTask.
 */
package com.welritra.quhao.task;

import java.util.Map;

import android.app.Activity;

/**
 * 删除历史预订：yuding/delHistory（表单 POST）
 */
public class DeleteHistoryYudingTask extends BaseTask {

	public DeleteHistoryYudingTask(int messageResId, Activity activity, String url, Map<String, String> params) {
		super(messageResId, activity, url, params);
	}

}
