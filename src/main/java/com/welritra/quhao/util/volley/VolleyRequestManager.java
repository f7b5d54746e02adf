/*
 * Static helpers that percent-encode a URL's query values, build a Volley StringRequest for GET or
 * form POST, and queue it on the application's shared request queue. Each request adds a
 * user-agent header and reports through a StringRequestListener. The variants that take a loading
 * message show a LoadingDialog first and close it on success, error or cancel. Requests carry
 * objTag so that cancelAll(objTag) can drop every queued request with that tag together.
 */
package com.welritra.quhao.util.volley;

import android.app.Activity;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.view.dialog.LoadingDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class VolleyRequestManager {
	/**
	 * get 请求
	 * 
	 * @param url
	 * @param objTag
	 *            用于给请求设置tag 在页面onPaause时cancel(objTag) 防止空指针
	 * @param listener
	 */

	public static void getString(String url, final Object objTag,
			StringRequestListener listener) {
		String newUrl = "";
		// Encoding runs before anything is queued, so a failure is reported synchronously on the
		// calling thread and no request is sent.
		try {

			newUrl = encodeURL(url);
		} catch (UnsupportedEncodingException e) {
			listener.requestError(new VolleyError("编码错误"));
			return;
		}
		StringRequest stringRequest = new StringRequest(Method.GET, newUrl,
				responseListener(listener, false, null),
				responseError(listener, false, null)) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = super.getHeaders();

				// StringRequest's default headers are Collections.emptyMap(), which is immutable,
				// so calling put on it would throw UnsupportedOperationException; a fresh HashMap
				// replaces it.
				if (headers == null || headers.equals(Collections.emptyMap())) {
					headers = new HashMap<String, String>();
				}
				headers.put("user-agent", "QuhaoAndroid");
				return headers;
			}
		};
		addRequest(stringRequest, objTag);
	}

	public static void getString(String url, final Object objTag,
			String loadingMsg, boolean cancelable,
			boolean canceledOnTouchOutside, StringRequestListener listener) {
		String newUrl = "";
		try {
			newUrl = encodeURL(url);
		} catch (UnsupportedEncodingException e) {
			listener.requestError(new VolleyError("编码错误"));
			return;
		}
		// objTag must be an Activity here, because the dialog needs one; any other type throws
		// ClassCastException before a request exists. The dialog is shown before the request is
		// queued.
		final LoadingDialog loadingBar = new LoadingDialog(
				(android.app.Activity) objTag);
		loadingBar.setTitle(loadingMsg);
		loadingBar.setCancelable(cancelable);
		loadingBar.setCanceledOnTouchOutside(canceledOnTouchOutside);
		loadingBar.show();

		StringRequest stringRequest = new StringRequest(Method.GET, newUrl,
				responseListener(listener, true, loadingBar),
				responseError(listener, true, loadingBar)) {
			// Volley delivers neither callback for a cancelled request, so the dialog is closed
			// here instead; the isShowing check keeps it from being dismissed twice.
			@Override
			public void cancel() {
				super.cancel();
				if (loadingBar.isShowing())
					loadingBar.dismiss();
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = super.getHeaders();

				if (headers == null || headers.equals(Collections.emptyMap())) {
					headers = new HashMap<String, String>();
				}
				headers.put("user-agent", "QuhaoAndroid");
				return headers;
			}
		};
		addRequest(stringRequest, objTag);
	}

	public static void postString(String url, Object objTag,
			final Map<String, String> params, StringRequestListener listener) {
		String newUrl = "";
		try {
			newUrl = encodeURL(url);
		} catch (UnsupportedEncodingException e) {
			listener.requestError(new VolleyError("编码错误"));
			return;
		}
		StringRequest stringRequest = new StringRequest(Method.POST, newUrl,
				responseListener(listener, false, null),
				responseError(listener, false, null)) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = super.getHeaders();

				if (headers == null || headers.equals(Collections.emptyMap())) {
					headers = new HashMap<String, String>();
				}
				headers.put("user-agent", "QuhaoAndroid");
				return headers;
			}

			// The caller's map is returned as it is, and Volley form-encodes it into the POST
			// body.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		addRequest(stringRequest, objTag);
	}

	public static void postString(String url, Object objTag,
			final Map<String, String> params, String loadingMsg,
			boolean cancelable, boolean canceledOnTouchOutside,
			StringRequestListener listener) {
		String newUrl = "";
		try {
			newUrl = encodeURL(url);
		} catch (UnsupportedEncodingException e) {
			listener.requestError(new VolleyError("编码错误"));
			return;
		}
		final LoadingDialog loadingBar = new LoadingDialog(
				(android.app.Activity) objTag);
		loadingBar.setTitle(loadingMsg);
		loadingBar.setCancelable(cancelable);
		loadingBar.setCanceledOnTouchOutside(canceledOnTouchOutside);
		loadingBar.show();

		StringRequest stringRequest = new StringRequest(Method.POST, newUrl,
				responseListener(listener, true, loadingBar),
				responseError(listener, true, loadingBar)) {
			@Override
			public void cancel() {
				super.cancel();
				if (loadingBar.isShowing())
					loadingBar.dismiss();
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = super.getHeaders();
				if (headers == null || headers.equals(Collections.emptyMap())) {
					headers = new HashMap<String, String>();
				}
				headers.put("user-agent", "QuhaoAndroid");
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};
		addRequest(stringRequest, objTag);
	}

	private static void addRequest(StringRequest stringRequest,
			final Object objTag) {
		// An untagged request cannot be reached by cancelAll(objTag).
		if (objTag != null)
			stringRequest.setTag(objTag);
		// The initial timeout is 30 s with one retry; Volley's backoff adds timeout × multiplier,
		// so with a multiplier of 1 the retry waits up to 60 s.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1));
		QHClientApplication.getInstance().getMyVolleyQueue()
				.add(stringRequest);
	}

	/**
	 * The caller's listener runs before the dialog is dismissed, and the dialog is only touched by
	 * the variants that show one.
	 */
	private static Response.Listener<String> responseListener(
			final StringRequestListener listener, final boolean isShowLoading,
			final LoadingDialog loadingBar) {
		return new Response.Listener<String>() {
			@Override
			public void onResponse(String resp) {
				listener.requestSuccess(resp);
				if (isShowLoading && loadingBar != null && loadingBar.isShowing())
					loadingBar.dismiss();
			}
		};
	}

	private static Response.ErrorListener responseError(
			final StringRequestListener listener, final boolean isShowLoading,
			final LoadingDialog loadingBar) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error instanceof NetworkError) {
				} else if (error instanceof ClientError) {
				} else if (error instanceof ServerError) {
				} else if (error instanceof AuthFailureError) {
				} else if (error instanceof ParseError) {
				} else if (error instanceof NoConnectionError) {
				} else if (error instanceof TimeoutError) {
				}
				// Every error, whatever its subtype, reaches the caller unchanged, and only then
				// is the dialog closed.
				listener.requestError(error);
				if (isShowLoading && loadingBar != null
						&& loadingBar.isShowing())
					loadingBar.dismiss();
			}

		};
	}

	/*
	 * 转义URL中的中文
	 */
	public static String encodeURL(String httpUrl)
			throws UnsupportedEncodingException {
		String[] strs = httpUrl.split("\\?");
		if (strs.length > 1) {
			httpUrl = strs[0] + "?";
			String[] paramStr = strs[1].split("&");
			for (int i = 0; i < paramStr.length; i++) {
				String[] params = paramStr[i].split("=");
				if (params.length > 1) {
					// The first pair follows '?' directly, and each later pair is joined with '&'.
					if (i == 0)
						httpUrl += params[0]
								+ "="
								+ URLEncoder.encode(params[1], "UTF-8");
					else
						httpUrl += "&"
								+ params[0]
								+ "="
								+ URLEncoder.encode(params[1], "UTF-8");
				} else {
					if (i == 0)
						httpUrl += params[0] + "="
								+ URLEncoder.encode("", "UTF-8");
					else
						httpUrl += "&" + params[0] + "="
								+ URLEncoder.encode("", "UTF-8");
				}
			}

		}
		return httpUrl;
	}

	/**
	 * Cancels every request in the shared queue that carries this tag; Volley then delivers no
	 * callbacks for those requests.
	 */
	public static void cancelAll(Object objTag) {
		QHClientApplication.getInstance().getMyVolleyQueue().cancelAll(objTag);
	}

}
