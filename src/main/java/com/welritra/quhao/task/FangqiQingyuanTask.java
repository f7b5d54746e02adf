/*
 * Only forwards the message resource id, activity and url to BaseTask's three-argument
 * constructor.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 放弃请愿：qingyuan/fangqi（GET）
 */
public class FangqiQingyuanTask extends BaseTask {

	public FangqiQingyuanTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
