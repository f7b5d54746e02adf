// Stand-in for the Alipay SDK class com.alipay.sdk.app.PayTask, acting as an Alipay where every
// payment goes unpaid: an account is present, and pay(String) answers at once with status 6001
// (cancelled by the user) in the result format resultStatus={...};memo={...};result={...}.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public boolean checkAccountIfExist() {
		return true;
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
