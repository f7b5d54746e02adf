/*
 * Adds no behavior of its own; the constructor hands the message resource id, activity, url and
 * params straight to BaseTask.
 */
package com.welritra.quhao.task;

import java.util.Map;

import android.app.Activity;

/**
 * 提交揭榜的个人资料：xuanshang/gerenziliao（表单 POST）
 */
public class CreateJiebangGerenziliaoShareTask extends BaseTask {

	public CreateJiebangGerenziliaoShareTask(int messageResId, Activity activity, String url, Map<String, String> params) {
		super(messageResId, activity, url, params);
	}

}
