/*
 * Adds no behavior; the constructor passes the message resource id, activity and url to BaseTask.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 商家详情和点击计数：querytMerchantDetail、mclick（GET）
 */
public class GetMerchantDetailTask extends BaseTask {

	public GetMerchantDetailTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
