/*
 * Passes params to BaseTask's form POST constructor; no files are sent.
 */
package com.welritra.quhao.task;

import java.util.Map;

import android.app.Activity;

/**
 * 没有消费记录时评论商家：noReservationComment（表单 POST）
 */
public class CreateCommentPostTask extends BaseTask {

	public CreateCommentPostTask(int messageResId, Activity activity, String url, Map<String, String> params) {
		super(messageResId, activity, url, params);
	}

}
