/*
 * Adds no behavior; forwards the message resource id, activity, url, text params and files map
 * unchanged to BaseTask's five-argument constructor.
 */
package com.welritra.quhao.task;

import java.io.File;
import java.util.Map;

import android.app.Activity;

/**
 * 上传用户活动说明里的图片：useractivity/addUserActivityImage（multipart POST）
 */
public class CreateUserActivityDescImageTask extends BaseTask {

	public CreateUserActivityDescImageTask(int messageResId, Activity activity, String url, Map<String, String> params,
			Map<String, File> files) {
		super(messageResId, activity, url, params, files);
	}

}
