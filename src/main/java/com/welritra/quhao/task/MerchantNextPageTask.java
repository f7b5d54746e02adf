/*
 * Adds no behavior; its constructor hands the message resource id, activity and url to BaseTask.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 商家列表的一页：newNextPage（GET）
 */
public class MerchantNextPageTask extends BaseTask {

	public MerchantNextPageTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
