/*
 * Only forwards to BaseTask's GET constructor; the caller builds the query into url.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 取消参加商家活动：merchantactivity/cancel（GET）
 */
public class CancelMerchantActivityDetailTask extends BaseTask {

	public CancelMerchantActivityDetailTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
