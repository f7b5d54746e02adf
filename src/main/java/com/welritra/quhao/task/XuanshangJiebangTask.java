/*
 * Adds no behavior; forwards the message resource id, activity and url to BaseTask's
 * three-argument constructor.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 揭榜：xuanshang/jiebang（GET）
 */
public class XuanshangJiebangTask extends BaseTask {

	public XuanshangJiebangTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
