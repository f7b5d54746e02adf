/*
 * Takes no params; forwards the message resource id, activity and url to BaseTask's three-argument
 * constructor.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 商家图片：app/merchantImage（GET）
 */
public class GetMerchantPhotoTask extends BaseTask {

	public GetMerchantPhotoTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
