/*
 * Adds no behavior; passes the message resource id, activity and url through to BaseTask.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 悬赏金额：xuanshang/xuanshangjine（GET）
 */
public class GetXuanshangjineTask extends BaseTask {

	public GetXuanshangjineTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
