/*
 * Takes no params map; the constructor forwards the message resource id, activity and url to
 * BaseTask.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 删除自己的话题：topic/delete（GET）
 */
public class DeleteSingleTopicTask extends BaseTask {

	public DeleteSingleTopicTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
