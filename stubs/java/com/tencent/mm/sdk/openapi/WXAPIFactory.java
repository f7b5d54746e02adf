// Stand-in for the WeChat SDK class com.tencent.mm.sdk.openapi.WXAPIFactory, acting as an
// installed WeChat that supports payment but where every payment goes unpaid: sendReq of a PayReq
// starts <app package>.wxapi.WXPayEntryActivity with a PayResp of errCode -2 (cancelled by the
// user) in its extras, and handleIntent hands that PayResp to the handler's onResp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static final String EXTRA_PAY_RESP = "wxapi_pay_resp";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0x21020001;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = -2;
				Bundle extras = new Bundle();
				resp.toBundle(extras);
				extras.putBoolean(EXTRA_PAY_RESP, true);
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.putExtras(extras);
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				Bundle extras = intent.getExtras();
				if (extras == null || !extras.getBoolean(EXTRA_PAY_RESP)) {
					return false;
				}
				handler.onResp(new PayResp(extras));
				return true;
			}
		};
	}
}
