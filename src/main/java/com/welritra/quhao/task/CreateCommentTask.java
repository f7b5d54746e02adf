/*
 * GET-only subclass; the caller chooses which of the endpoints goes into url.
 */
package com.welritra.quhao.task;

import android.app.Activity;

/**
 * 评论排队、预订或订单：updateComment、updateYuDingComment、updateCommentForDingdan（GET）
 */
public class CreateCommentTask extends BaseTask {

	public CreateCommentTask(int messageResId, Activity activity, String url) {
		super(messageResId, activity, url);
	}

}
