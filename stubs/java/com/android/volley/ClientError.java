// Stand-in for com.android.volley.ClientError (a 4xx answer), which later Volley versions have and
// volley 1.0.19 lacks. The app only tests errors with instanceof against it.
package com.android.volley;

public class ClientError extends ServerError {

	private static final long serialVersionUID = 1L;

	public ClientError() {
	}

	public ClientError(NetworkResponse networkResponse) {
		super(networkResponse);
	}
}
