/*
 * Callback pair that receives either a request's response body or its VolleyError.
 */
package com.welritra.quhao.util.volley;

import com.android.volley.VolleyError;

public interface StringRequestListener
{
	void requestSuccess(String response);

	void requestError(VolleyError error);
}
