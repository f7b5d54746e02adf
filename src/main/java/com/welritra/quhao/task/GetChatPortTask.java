/*
 * Adds no behavior; forwards the message resource id, activity and url to BaseTask unchanged.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 商家聊天室的端口：chat（GET）
 */
public class GetChatPortTask extends BaseTask {

	public GetChatPortTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
