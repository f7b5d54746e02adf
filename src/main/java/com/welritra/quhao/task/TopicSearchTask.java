/*
 * Adds no behavior; passes the message resource id, activity and url to BaseTask.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 搜索话题：topic/search（GET）
 */
public class TopicSearchTask extends BaseTask {

	public TopicSearchTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
