/*
 * Shows and dismisses a single ProgressDialog for one activity. The title and message are resource
 * ids, resolved when the dialog is first built.
 */
package com.welritra.quhao.util.tool;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 进度框：标题、内容取自字符串资源
 */
public class ProgressDialogUtil {

	private Activity activity;
	private int titleId;
	private int messageId;
	private boolean cancelable;
	private ProgressDialog progressDialog;

	public ProgressDialogUtil(Activity activity, int titleId, int messageId, boolean cancelable) {
		this.activity = activity;
		this.titleId = titleId;
		this.messageId = messageId;
		this.cancelable = cancelable;
	}

	public void showProgress() {
		// A finishing activity can no longer host a dialog, so the call simply does nothing.
		if (activity.isFinishing()) {
			return;
		}
		// The dialog is built once and reused, so later calls only call show() again.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setTitle(activity.getString(titleId));
			progressDialog.setMessage(activity.getString(messageId));
			progressDialog.setCancelable(cancelable);
		}
		progressDialog.show();
	}

	public void closeProgress() {
		// Does nothing if the dialog was never shown or is already dismissed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

}
