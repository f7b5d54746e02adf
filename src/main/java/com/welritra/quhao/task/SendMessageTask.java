/*
 * Adds no behavior; text params and the files map go with the message resource id, activity and
 * url to BaseTask's five-argument constructor.
 */
package com.welritra.quhao.task;

import java.io.File;
import java.util.Map;

import android.app.Activity;

/**
 * 发同城聊天消息：message/say（multipart POST）
 */
public class SendMessageTask extends BaseTask {

	public SendMessageTask(int messageResId, Activity activity, String url, Map<String, String> params,
			Map<String, File> files) {
		super(messageResId, activity, url, params, files);
	}

}
