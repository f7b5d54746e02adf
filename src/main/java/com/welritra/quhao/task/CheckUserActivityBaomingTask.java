/*
 * GET-only; after success the caller reads the answer from jsonPack or result.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 查询是否已报名用户活动：useractivity/check（GET）
 */
public class CheckUserActivityBaomingTask extends BaseTask {

	public CheckUserActivityBaomingTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
