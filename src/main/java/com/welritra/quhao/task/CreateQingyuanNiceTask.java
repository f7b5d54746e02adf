/*
 * Takes no params map, so it forwards only the message resource id, activity and url to BaseTask.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 给请愿点赞：qingyuan/up（GET）
 */
public class CreateQingyuanNiceTask extends BaseTask {

	public CreateQingyuanNiceTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
