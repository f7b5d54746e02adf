/*
 * Abstract base for one-shot HTTP requests. The constructors store url, params and files, and
 * onPreExecute may show a loading dialog. doInBackground opens the connection through
 * CommonHTTPRequest and stores the body and a JsonPack; onPostExecute closes the dialog and runs
 * the success or failure Runnable on the main thread. The Runnables come through execute, not the
 * constructor, and are kept in fields from the background step to the main-thread step.
 */
package com.welritra.quhao.task;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.welritra.quhao.util.http.CommonHTTPRequest;
import com.welritra.quhao.view.dialog.LoadingDialog;

/**
 * 所有任务的基类：请求 QuhaoConstant.HTTP_URL + url，结果放进 jsonPack 和 result。
 * 只给 url 时 GET，带 params 时表单 POST，再带 files 时 multipart POST。
 * execute(成功, 失败)：HTTP 200 时在主线程运行第一个 Runnable，否则运行第二个。
 * messageResId 不为 0 时请求期间显示等待框。
 */
public abstract class BaseTask extends AsyncTask<Runnable, Void, Boolean> {

	private static final String TAG = BaseTask.class.getName();

	/**
	 * Set on every path. On 200 the body is JsonPack's first argument; on other statuses the body
	 * is its second argument with null first; on IOException it gets null and an empty string.
	 */
	public JsonPack jsonPack;

	/** 响应体，没有响应时为 null */
	public String result;

	private int messageResId;

	private Activity activity;

	private String url;

	private Map<String, String> params;

	private Map<String, File> files;

	private LoadingDialog loadingDialog;

	private Runnable success;

	private Runnable failure;

	public BaseTask(int messageResId, Activity activity, String url) {
		this(messageResId, activity, url, null, null);
	}

	public BaseTask(int messageResId, Activity activity, String url, Map<String, String> params) {
		this(messageResId, activity, url, params, null);
	}

	public BaseTask(int messageResId, Activity activity, String url, Map<String, String> params,
			Map<String, File> files) {
		this.messageResId = messageResId;
		this.activity = activity;
		this.url = url;
		this.params = params;
		this.files = files;
	}

	@Override
	protected void onPreExecute() {
		if (messageResId != 0) {
			loadingDialog = new LoadingDialog(activity);
			loadingDialog.setTitle(activity.getString(messageResId));
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}
	}

	@Override
	protected Boolean doInBackground(Runnable... runnables) {
		// execute with one Runnable leaves failure null, and execute with none leaves both null;
		// onPostExecute skips a null Runnable.
		success = runnables.length > 0 ? runnables[0] : null;
		failure = runnables.length > 1 ? runnables[1] : null;
		HttpURLConnection conn = null;
		try {
			conn = CommonHTTPRequest.open(url, params, files);
			// The body is read before the status is checked, so a non-200 response still keeps its
			// body in result and in jsonPack.
			result = CommonHTTPRequest.readBody(conn);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				jsonPack = new JsonPack(result, "");
				return true;
			}
			jsonPack = new JsonPack(null, result);
		} catch (IOException e) {
			Log.e(TAG, "request " + url + " failed", e);
			jsonPack = new JsonPack(null, "");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		// loadingDialog is null when messageResId was 0; the isShowing check skips a dialog that
		// is already gone.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// ok comes from doInBackground, e.g. a 404 response or an IOException gives false and runs
		// failure.
		Runnable next = ok ? success : failure;
		if (next != null) {
			next.run();
		}
	}

}
