/*
 * Adds no behavior: forwards the message resource id, activity, url and form params unchanged to
 * BaseTask's four-argument constructor.
 */
package com.welritra.quhao.task;

import java.util.Map;

import android.app.Activity;

/**
 * 点菜下单：merchantapp/createDingdan（表单 POST），成功时 jsonPack.getObj() 是订单 id
 */
public class CreateDingdanTask extends BaseTask {

	public CreateDingdanTask(int messageResId, Activity activity, String url, Map<String, String> params) {
		super(messageResId, activity, url, params);
	}

}
