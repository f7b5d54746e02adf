// Stand-in for the WeChat SDK class com.tencent.mm.sdk.modelpay.PayResp: WeChat's answer to a
// PayReq (type 5). PayResp(Bundle) reads back what toBundle wrote.
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	public PayResp() {
	}

	public PayResp(Bundle bundle) {
		fromBundle(bundle);
	}

	@Override
	public int getType() {
		return 5;
	}
}
