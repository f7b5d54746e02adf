/*
 * Only forwards to BaseTask's GET constructor; all request and callback logic is there.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 商家分类：allCategories（GET）
 */
public class AllCategoriesTask extends BaseTask {

	public AllCategoriesTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
