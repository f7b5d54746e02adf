/*
 * Used for many different GET urls; the class adds nothing and forwards the message resource id,
 * activity and url to BaseTask.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 通用 GET：首页各栏（HomeTabController/*）、菜单（dingdan/chakancaidan、merchantapp/checkCaidan）（GET）
 */
public class GetMyPaiduiYudingsTask extends BaseTask {

	public GetMyPaiduiYudingsTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
