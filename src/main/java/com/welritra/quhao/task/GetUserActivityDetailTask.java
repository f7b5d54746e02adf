/*
 * Serves two different urls; the constructor forwards the message resource id, activity and url to
 * BaseTask unchanged.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 用户活动详情（useractivity/attendDetails）、揭榜资料（xuanshang/ziliaoCheck）（GET）
 */
public class GetUserActivityDetailTask extends BaseTask {

	public GetUserActivityDetailTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
