/*
 * Adds no behavior; its constructor hands the message resource id, activity and url to BaseTask.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 请愿详情：qingyuan/detail（GET）
 */
public class GetQingyuanDetailTask extends BaseTask {

	public GetQingyuanDetailTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
