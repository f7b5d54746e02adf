/*
 * Adds no behavior of its own; the message resource id, activity, url, params and files go
 * straight to BaseTask.
 */
package com.welritra.quhao.task;

import java.io.File;
import java.util.Map;

import android.app.Activity;

/**
 * 补充商家信息：useradded/edit（multipart POST）
 */
public class EditMerchantTask extends BaseTask {

	public EditMerchantTask(int messageResId, Activity activity, String url, Map<String, String> params,
			Map<String, File> files) {
		super(messageResId, activity, url, params, files);
	}

}
