/*
 * Adds no behavior; one class serves several urls, each forwarded with the message resource id and
 * activity to BaseTask.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 同城聊天的消息：message/join、message/get、message/changeDistance（GET）
 */
public class GetJionMessageChatTask extends BaseTask {

	public GetJionMessageChatTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
