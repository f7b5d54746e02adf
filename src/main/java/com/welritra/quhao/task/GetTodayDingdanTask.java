/*
 * Only a constructor, forwarding the message resource id, activity and url unchanged to BaseTask.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 今天在商家的订单：dingdan/todayDingdan（GET）
 */
public class GetTodayDingdanTask extends BaseTask {

	public GetTodayDingdanTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
