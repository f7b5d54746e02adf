/*
 * Only forwards to BaseTask's GET constructor; all request and callback logic is there.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 开通的城市：allCities（GET）
 */
public class AllCitiesTask extends BaseTask {

	public AllCitiesTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
