/*
 * Takes no params; the constructor hands the message resource id, activity and url straight to
 * BaseTask.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 取已写的评论：getCommentById（GET）
 */
public class GetCommentByRIdTask extends BaseTask {

	public GetCommentByRIdTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
