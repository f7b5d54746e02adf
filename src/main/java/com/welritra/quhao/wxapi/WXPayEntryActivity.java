/*
 * Receives callbacks from the WeChat SDK. The activity builds the API handle in onCreate and
 * passes it the launching intent. Any later intent goes through onNewIntent to the same handle.
 * The SDK then calls onReq or onResp. For a pay response, onResp copies the result into a
 * broadcast restricted to this app's package and then closes the activity.
 */
package com.welritra.quhao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welritra.quhao.R;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String APP_ID = "YOUR_WX_APP_ID";
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
  
        setContentView(R.layout.pay_result);
        Log.e("wjzwjz", "onCreate : "+APP_ID);
        // The handle must exist before handleIntent here and before any onNewIntent call, which
        // reuses it.
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	Log.e("wjzwjz", "onNewIntent");
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this newest one, not the
        // original launch intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq req) {
		Log.e("wjzwjz", "onReq "+req.openId);
	}

	@Override
	public void onResp(final BaseResp resp) {
		
		Log.e("wjzwjz", "onPayFinish onResp, errCode = " + resp.errCode+" , resp.getType():"+resp.getType());
		
		// type 5 is the WeChat pay response
		if(resp.getType() == 5){
			Log.e("wjzwjz", "sendBroadcast : errStr:"+resp.errStr+">> errCode : "+resp.errCode);
			
			Intent localIntent = new Intent("com.welritra.quhao.wxapi.WXPAY");
			// Limiting the broadcast to this package means only this app's receivers get the
			// result.
			localIntent.setPackage(getPackageName());
	        Bundle localBundle = new Bundle();
	        // The response writes its own fields into the bundle, so receivers rebuild the result
	        // from these extras.
	        resp.toBundle(localBundle);
	        localIntent.putExtras(localBundle);
	        sendBroadcast(localIntent);
	        
		}
        Log.e("wxpayentry", resp.errStr+">>"+resp.errCode);
		// The activity closes after every response, whether or not a broadcast was sent.
		finish();
	}
}
