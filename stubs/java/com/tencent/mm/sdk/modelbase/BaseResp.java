// Stand-in for the WeChat SDK class com.tencent.mm.sdk.modelbase.BaseResp: WeChat's answer, with
// its error code (0 ok, -1 error, -2 cancelled by the user) and text. toBundle writes it into a
// Bundle that a subclass's Bundle constructor reads back.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

	private static final String KEY_ERR_CODE = "wxapi_resp_err_code";

	private static final String KEY_ERR_STR = "wxapi_resp_err_str";

	public int errCode;

	public String errStr;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt(KEY_ERR_CODE, errCode);
		bundle.putString(KEY_ERR_STR, errStr);
	}

	protected void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(KEY_ERR_CODE);
		errStr = bundle.getString(KEY_ERR_STR);
	}
}
