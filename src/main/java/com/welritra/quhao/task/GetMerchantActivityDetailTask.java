/*
 * Serves both urls through one constructor, which forwards the message resource id, activity and
 * url unchanged to BaseTask's three-argument constructor.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 商家活动详情和参加：merchantactivity/merchantActivityDetails、merchantactivity/join（GET）
 */
public class GetMerchantActivityDetailTask extends BaseTask {

	public GetMerchantActivityDetailTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
