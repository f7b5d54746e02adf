// Stand-in for the WeChat SDK interface com.tencent.mm.sdk.openapi.IWXAPI: the app's link to the
// WeChat app (see WXAPIFactory for the stand-in's behaviour).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
