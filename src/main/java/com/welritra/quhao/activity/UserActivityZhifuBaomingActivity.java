/*
 * Collects a participant's name and phone, registers them for a paid user activity, takes payment
 * through Alipay or WeChat Pay, and on success returns RESULT_OK with the extra
 * baoming_result=success to the caller. A pay click first checks login and input. It then either
 * reuses a known uaaid or calls attendForAPP, and baomingHandler turns the registration reply into
 * a payment on the current payMode, using the returned id as the order number. Alipay runs on a
 * worker thread that reports to aliPayHandler. WeChat Pay sends a server-signed PayReq, its result
 * comes back through wxpayReceiver, and weixinPayHandler confirms it with tradeVerify. The fields
 * payMode, tradeId, isWXPaying and mProgress carry state between these steps, so tradeId must be
 * set before the WeChat result comes back.
 */
package com.welritra.quhao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.task.AttendUserActivityTask;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.pay.zhifubao.AliPayResult;
import com.welritra.quhao.util.pay.zhifubao.AliPayUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.util.tool.PhoneTool;
import com.welritra.quhao.util.tool.QuhaoConstant;
import com.welritra.quhao.util.volley.StringRequestListener;
import com.welritra.quhao.util.volley.VolleyRequestManager;
import com.welritra.quhao.view.button.DrawableLeftCenterButton;
import com.welritra.quhao.view.dialog.LoadingDialog;
import com.welritra.quhao.view.dialog.MyAlertDialog;
import com.welritra.quhao.vo.ErrorVO;
import com.welritra.quhao.vo.WXPaySignResultVO;

import java.util.HashMap;
import java.util.Map;

public class UserActivityZhifuBaomingActivity extends QuhaoBaseActivity {

	private static final String TAG = UserActivityZhifuBaomingActivity.class.getName();
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private static final String WX_PARTNER_ID = "YOUR_WX_PARTNER_ID";
	/**
	 * The launching intent is kept and later reused as the result intent, so extras added before
	 * setResult travel back to the caller.
	 */
	private Intent intent;
	private String uaid;
	/**
	 * Read with default 0, so a caller that omits "money" gets a zero amount, which both alipay
	 * and weixinpay reject before any order is made.
	 */
	private double money;
	private String title;

	private TextView totalView;
	private TextView titleView;

	private LinearLayout zhifubaoLayout;
	private ImageView zhifubaoImg;

	private LinearLayout weixinLayout;
	private ImageView weixinImg;

	/**
	 * Holds one of "zhifubao", "weixin" or "yinlian". baomingHandler dispatches on it, and any
	 * other value makes a successful registration do nothing.
	 */
	private String payMode = "zhifubao";

	private String name = "";
	private String phone = "";
	/**
	 * When non-empty, the pay button skips the attendForAPP call and pays directly with this value
	 * as the order id.
	 */
	private String uaaid = "";
	private EditText nameView;
	private EditText phoneView;
	private DrawableLeftCenterButton btnPay;

	/**
	 * False locks the name and phone fields to the values passed in by the caller.
	 */
	private boolean canModify = true;

	private ImageView yinlianImg;
	private LinearLayout yinlianLayout;

	/**
	 * Created lazily on the first WeChat payment and reused after that. Because it is not
	 * cancelable, only weixinPayHandler or the validation path in weixinpay can dismiss it.
	 */
	private LoadingDialog mProgress;
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private static final int SDK_CHECK_NOT_EXIST = 3;

	/**
	 * Handler fields are built while the activity is constructed on the main thread, so their
	 * messages run on the UI thread even when posted from the Alipay worker or a task callback.
	 * Here what=200 carries an ErrorVO whose cause is used as the order id for the chosen payment
	 * route, and what=201 toasts the server's cause.
	 */
	private Handler baomingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			unlockHandler.sendEmptyMessage(1000);
			if (msg.what == 200) {
				ErrorVO vo = (ErrorVO) msg.obj;
				if (vo != null) {
					if ("zhifubao".equals(payMode)) {
						alipay(money, vo.cause);
					} else if ("weixin".equals(payMode)) {
						weixinpay(money, vo.cause);
					} else if ("yinlian".equals(payMode)) {
						yinlianpay(money, vo.cause);
					}
				} else {
					Toast.makeText(UserActivityZhifuBaomingActivity.this,
							"亲，报名失败，请重新报名.", Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 201) {
				ErrorVO vo = (ErrorVO) msg.obj;
				if (vo != null) {
					Toast.makeText(UserActivityZhifuBaomingActivity.this,
							vo.cause, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(UserActivityZhifuBaomingActivity.this,
							"亲，报名失败，请重新报名.", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Runs on the UI thread with the outcome posted by the Alipay worker thread. SDK_PAY_FLAG
	 * carries the raw result string from PayTask.pay, and the two check flags carry a ready-made
	 * message to toast.
	 */
	private Handler aliPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			unlockHandler.sendEmptyMessageDelayed(1000, 0);
			
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				AliPayResult resultObj = new AliPayResult((String) msg.obj);
				String resultStatus = resultObj.resultStatus;
				// Both resultStatus "9000" and "8000" take the success path below: they mark the
				// result intent and finish. Any other status leaves the screen open so the user
				// can pay again.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(UserActivityZhifuBaomingActivity.this,
							"支付成功", Toast.LENGTH_SHORT).show();
					intent.putExtra("baoming_result", "success");
					setResult(RESULT_OK, intent);
					finish();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(UserActivityZhifuBaomingActivity.this,
							"支付成功", Toast.LENGTH_SHORT).show();
					intent.putExtra("baoming_result", "success");
					setResult(RESULT_OK, intent);
					finish();
				} else {
					Toast.makeText(UserActivityZhifuBaomingActivity.this,
							"支付失败,请重新支付", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(UserActivityZhifuBaomingActivity.this,
						msg.obj + "", Toast.LENGTH_SHORT).show();
				break;
			}

			case SDK_CHECK_NOT_EXIST: {
				Toast.makeText(UserActivityZhifuBaomingActivity.this,
						msg.obj + "", Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content view is set, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_activity_zhifu_baoming_layout);
		super.onCreate(savedInstanceState);
		intent = getIntent();
		uaid = intent.getStringExtra("uaid");
		// For example, money=12.5 shows "需要支付 12.5元". A double is printed as-is, so 10 shows as
		// "10.0".
		money = intent.getDoubleExtra("money", 0);
		title = intent.getStringExtra("title");
		name = intent.getStringExtra("name");
		phone = intent.getStringExtra("phone");
		uaaid = intent.getStringExtra("uaaid");
		canModify = intent.getBooleanExtra("canModify", true);

		totalView = (TextView) findViewById(R.id.total);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);
		totalView.setText("需要支付 " + money + "元");
		btnBack.setOnClickListener(this);

		nameView = (EditText) findViewById(R.id.name);
		nameView.setText(name);

		phoneView = (EditText) findViewById(R.id.phone);
		phoneView.setText(phone);
		if (canModify) {
			nameView.setEnabled(true);
			phoneView.setEnabled(true);
		} else {
			nameView.setEnabled(false);
			phoneView.setEnabled(false);
		}

		zhifubaoLayout = (LinearLayout) findViewById(R.id.zhifubao_layout);
		zhifubaoLayout.setOnClickListener(this);

		zhifubaoImg = (ImageView) findViewById(R.id.zhifubao_img);

		weixinLayout = (LinearLayout) findViewById(R.id.weixin_layout);
		weixinLayout.setOnClickListener(this);

		weixinImg = (ImageView) findViewById(R.id.weixin_img);

		yinlianLayout = (LinearLayout) findViewById(R.id.yinlian_layout);
		yinlianLayout.setOnClickListener(this);

		yinlianImg = (ImageView) findViewById(R.id.yinlian_img);

		// Alipay is the preselected route, and the layouts are repainted to match before the user
		// touches anything.
		payMode = "zhifubao";
		changePayLayoutBackgound(payMode);

		btnPay = (DrawableLeftCenterButton) findViewById(R.id.btn_pay);
		btnPay.setOnClickListener(this);

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
		// The receiver registered here is unregistered in onDestroy. It listens on the custom
		// action that carries WeChat's payment response back into this activity.
		api.registerApp(WX_APP_ID);
		registerReceiver(wxpayReceiver, new IntentFilter(
				"com.welritra.quhao.wxapi.WXPAY"));
	}

	/**
	 * PayTask.pay blocks until the Alipay flow returns, so the whole call runs on a new thread and
	 * reports back only through Handler messages.
	 */
	private void alipay(final double money, final String id) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					String totalPrice = String.valueOf(money);
					// Toast cannot be shown directly from this worker thread, which has no Looper,
					// so the rejection is handed to toastStringHandler as a parameter map. Here an
					// empty id or money <= 0 (for example the default 0) stops before an order
					// string is built.
					if (StringUtils.isNull(id) || money <= 0) {
						Map<String, Object> toastParams = new HashMap<String, Object>();
						toastParams.put("activity", UserActivityZhifuBaomingActivity.this);
						toastParams.put("text", "亲，支付失败哦");
						toastParams.put("toastLength", Toast.LENGTH_SHORT);
						toastStringHandler.obtainMessage(1000, toastParams).sendToTarget();
						unlockHandler.sendEmptyMessageDelayed(1000, 0);
						return;
					}
					// Builds the signed order string from the subject, body, amount text, order id
					// and the server's notify URL.
					String orderInfo = AliPayUtil.getPayInfo("取号啦活动报名", "取号啦活动报名支付", totalPrice, id, QuhaoConstant.HTTP_URL + "useractivity/zhifubaoCallback");
					PayTask alipay = new PayTask(UserActivityZhifuBaomingActivity.this);
					// If no Alipay account is found, pay is never called. The user gets a message
					// through SDK_CHECK_NOT_EXIST instead.
					boolean isExist = alipay.checkAccountIfExist();
					if (isExist) {
						String result = alipay.pay(orderInfo);
						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						aliPayHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = SDK_CHECK_NOT_EXIST;
						msg.obj = "不支持支付宝支付环境。";
						aliPayHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = SDK_CHECK_NOT_EXIST;
					msg.obj = "亲，网络不好哦，请重新支付。";
					aliPayHandler.sendMessage(msg);
				}

			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private void yinlianpay(double money, String id) {
		unlockHandler.sendEmptyMessageDelayed(1000, 0);
		
	}

	/**
	 * 微信支付
	 */
	private void weixinpay(final double payprice, final String id) {
		// Runs on the UI thread, called from baomingHandler. Every failure before the request is
		// sent is turned into a what=201 message, which weixinPayHandler shows as an alert dialog.
		if (!api.isWXAppInstalled()) {
			Message msg = new Message();
			msg.what = 201;
			msg.obj = "您没有安装微信，请安装微信！";
			weixinPayHandler.sendMessage(msg);
		} else {
			boolean payFlag = false;
			int wxSdkVersion = api.getWXAppSupportAPI();
			// Payment proceeds only when the installed WeChat reports a supported API level at or
			// above this fixed threshold.
			if (wxSdkVersion >= 0x21020001) {
				payFlag = true;
			}

			if (payFlag) {

				try {

					// The dialog is shown before the order check, so the rejection branch below
					// has to dismiss it itself.
					if (mProgress == null) {
						mProgress = new LoadingDialog(this);
						mProgress.setCanceledOnTouchOutside(false);
						mProgress.setCancelable(false);
					}
					mProgress.show();

					String urlString = QuhaoConstant.HTTP_URL + "useractivity/weixinPayForApp";
					if (StringUtils.isNull(id) || payprice <= 0) {
						Map<String, Object> toastParams = new HashMap<String, Object>();
						toastParams.put("activity", UserActivityZhifuBaomingActivity.this);
						toastParams.put("text", "亲，下单失败哦");
						toastParams.put("toastLength", Toast.LENGTH_SHORT);
						toastStringHandler.obtainMessage(1000, toastParams).sendToTarget();

						if (mProgress != null && mProgress.isShowing()) {
							mProgress.dismiss();
						}
						unlockHandler.sendEmptyMessageDelayed(1000, 0);
						return;
					}
					// Stored before the request is sent, because the tradeVerify call in
					// weixinPayHandler reads this field once WeChat's broadcast arrives.
					tradeId = id;

					StringRequest jsonRequest = new StringRequest(
							Request.Method.POST, urlString,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									Log.e(TAG,response);
									// Volley delivers this callback on the main thread. An empty
									// body or the literal "false" is treated as a failed order.
									if (StringUtils.isNull(response) || "false".equalsIgnoreCase(response)) {
										Message msg = new Message();
										msg.what = 201;
										msg.obj = "网络异常，支付失败， 请重新支付";
										weixinPayHandler.sendMessage(msg);
									} else {
										WXPaySignResultVO vo = ParseJson.getWXPay(response);
										// Without both a prepay id and a signature no PayReq can
										// be built, so the user gets the same network-failure
										// message instead.
										if (StringUtils.isNull(vo.paySign)
												|| StringUtils.isNull(vo.prepayid)) {
											Message msg = new Message();
											msg.what = 201;
											msg.obj = "网络异常，支付失败， 请重新支付";
											weixinPayHandler.sendMessage(msg);
										} else {
											Log.e("wjzwjz",vo.toString());
											PayReq req = new PayReq();
											req.appId = WX_APP_ID;
											req.partnerId = WX_PARTNER_ID;
											req.prepayId = vo.prepayid;
											req.packageValue = "Sign=WXPay";
											req.nonceStr = vo.noncestr;
											req.timeStamp = vo.timestamp;
											req.sign = vo.paySign;
											api.registerApp(WX_APP_ID);
											api.sendReq(req);
											// Marks that control has passed to WeChat. onPause
											// checks this flag, and weixinPayHandler clears it on
											// any message.
											isWXPaying = true;
										}

									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									// All Volley error types, whatever their class, end in the
									// same what=201 failure message.
									if (error instanceof NetworkError) {
									} else if (error instanceof ClientError) {
									} else if (error instanceof ServerError) {
									} else if (error instanceof AuthFailureError) {
									} else if (error instanceof ParseError) {
									} else if (error instanceof NoConnectionError) {
									} else if (error instanceof TimeoutError) {
									}
									Message msg = new Message();
									msg.what = 201;
									msg.obj = "网络异常，支付失败， 请重新支付";
									weixinPayHandler.sendMessage(msg);
								}
							}) {

						@SuppressWarnings("unchecked")
						@Override
						public Map<String, String> getHeaders()
								throws AuthFailureError {

							// Volley's default getHeaders returns an immutable empty map, so an
							// empty or null result is replaced with a HashMap before headers are
							// added.
							Map<String, String> headers = super.getHeaders();

							if (headers == null || headers.isEmpty()) {
								headers = new HashMap<String, String>();
							}

							headers.put("user-agent", "QuhaoAndroid");

							headers.put("Content-Type",
									"application/x-www-form-urlencoded");
							return headers;
						}

						@Override
						protected Map<String, String> getParams()
								throws AuthFailureError {
							// These become the form-encoded POST body, with out_trade_no linking
							// the WeChat order to the registration id.
							Map<String, String> params = new HashMap<String, String>();

							params.put("wxbody", "取号啦安卓点单支付");
							String total_fee = "0.01";
							params.put("wxdetail", "取号啦安卓点单支付2");
							params.put("wxattach", "取号啦安卓点单支付2");
							params.put("out_trade_no", id);
							params.put("fee_type", "CNY");
							params.put("total_fee", total_fee);
							return params;
						}
					};

					// Sets a 30-second timeout with one retry and a backoff multiplier of 1.0, so
					// a second attempt also waits 30 seconds. Caching is turned off so every
					// payment reaches the server.
					jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
							1, 1.0f));
					jsonRequest.setShouldCache(false);
					jsonRequest.setTag(TAG);

					QHClientApplication.getInstance().getMyVolleyQueue()
							.add(jsonRequest);
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 201;
					msg.obj = "网络异常，支付失败， 请重新支付";
					weixinPayHandler.sendMessage(msg);
				}

			} else {
				Message msg = new Message();
				msg.what = 201;
				msg.obj = "对不起，您的手机异常不支持微信支付";
				weixinPayHandler.sendMessage(msg);
			}
			unlockHandler.sendEmptyMessageDelayed(1000, 0);
		}
	}

	// 注册微信接收器
	private final BroadcastReceiver wxpayReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("wjzwjz","wxpayReceiver begin");
			// Rebuilds WeChat's PayResp from the broadcast extras. errCode 0, -1 and -2 all
			// trigger the server check with what=200, so the server's tradeVerify answer, not the
			// client code, decides success. Any other code is ignored.
			PayResp localPayResp = new PayResp(intent.getExtras());
			Log.e("wjzwjz","localPayResp errCode ： "+localPayResp.errCode +" , errStr" + localPayResp.errStr);
			if (localPayResp.errCode == 0) {
				// success
				weixinPayHandler.sendEmptyMessage(200);
			} else if (localPayResp.errCode == -1) {
				// error
				weixinPayHandler.sendEmptyMessage(200);
			} else if (localPayResp.errCode == -2) {
				// cancel
				weixinPayHandler.sendEmptyMessage(200);
			}

		}
	};

	/**
	 * 微信支付回调消息
	 */

	private String tradeId = "";
	/**
	 * Receives 200 to check the trade on the server and 201 to show a failure. Either one clears
	 * isWXPaying first, so a later onPause does not fire the cleanup again.
	 */
	private Handler weixinPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e(TAG, msg.obj+"");
			super.handleMessage(msg);

			isWXPaying = false;
			unlockHandler.sendEmptyMessage(1000);
			switch (msg.what) {
			case 200:

				String urlTradeVerify = QuhaoConstant.HTTP_URL
						+ "useractivity/tradeVerify";

				Map<String, String> params = new HashMap<String, String>();
				// Uses the tradeId stored by weixinpay. If the broadcast arrives before any WeChat
				// order was made this is still the empty string.
				params.put("out_trade_no", tradeId);

				VolleyRequestManager.postString(urlTradeVerify,
						UserActivityZhifuBaomingActivity.this, params, new StringRequestListener() {
							
							@Override
							public void requestSuccess(String responseString) {
								Log.e("wjzwjz", "用户微信支付成功后，需要再从后台查询是否真正的支付成功"+responseString);
								if (mProgress != null && mProgress.isShowing()) {
									mProgress.dismiss();
								}
								
								
								// Only a parsed ErrorVO whose key is "true" (in any letter case)
								// counts as paid. An empty body, "false", an unparsable body or
								// any other key loops back as what=201.
								if (StringUtils.isNull(responseString)
										|| "false".equals(responseString)) {
									Message msg = new Message();
									msg.what = 201;
									msg.obj = "网络异常，支付失败。";
									weixinPayHandler.sendMessage(msg);
									return;
								}
								ErrorVO vo = ParseJson.getErrorVO(responseString);

								if (vo == null) {
									Message msg = new Message();
									msg.what = 201;
									msg.obj = "网络异常，支付失败。";
									weixinPayHandler.sendMessage(msg);
									return;
								}
								if ("true".equalsIgnoreCase(vo.key)) {
									intent.putExtra("baoming_result", "success");
									setResult(RESULT_OK, intent);
									finish();
								} else {
									Message msg = new Message();
									msg.what = 201;
									msg.obj = "网络异常，支付失败。";
									weixinPayHandler.sendMessage(msg);
								}
								
								
							}

							@Override
							public void requestError(VolleyError error) {
								Message msg = new Message();
								msg.what = 201;
								msg.obj = "网络异常，支付失败。";
								weixinPayHandler.sendMessage(msg);
							}
						});
				
				
				break;
			case 201:
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
				// An empty or null obj only dismisses the progress dialog. onPause relies on this
				// to clear the dialog without showing an alert.
				String message = "";
				if (msg.obj != null) {
					message = (String) msg.obj;
				}
				if (!StringUtils.isNull(message)) {
					MyAlertDialog myAlertDialog = new MyAlertDialog(
							UserActivityZhifuBaomingActivity.this);
					myAlertDialog.builder();
					myAlertDialog.setTitle("温馨提示");
					myAlertDialog.setMsg((String) msg.obj);
					myAlertDialog.setPositiveButton("确定",
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {

								}
							});

					myAlertDialog.show();
				}

				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onClick(View view) {
		// isClick guards against handling two clicks at once: while it is true every click is
		// dropped, and each branch below posts message 1000 to unlockHandler when it is done.
		if (isClick) {
			return;
		} else {
			isClick = true;
		}
		switch (view.getId()) {
		case R.id.back_btn:
			this.finish();
			unlockHandler.sendEmptyMessage(1000);
			break;
		case R.id.zhifubao_layout:
			payMode = "zhifubao";
			changePayLayoutBackgound(payMode);
			unlockHandler.sendEmptyMessageDelayed(1000, 0);
			break;
		case R.id.weixin_layout:
			payMode = "weixin";
			changePayLayoutBackgound(payMode);
			unlockHandler.sendEmptyMessageDelayed(1000, 0);
			break;
		case R.id.yinlian_layout:
			payMode = "yinlian";
			changePayLayoutBackgound(payMode);
			unlockHandler.sendEmptyMessageDelayed(1000, 0);
			break;
		case R.id.btn_pay:
			// Without a logged-in account the pay button opens LoginActivity and keeps this
			// screen, so the user can pay after logging in.
			if (QHClientApplication.getInstance().accountInfo == null
					|| !QHClientApplication.getInstance().isLogined) {
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				unlockHandler.sendEmptyMessage(1000);
			} else {
				AccountInfo account = QHClientApplication.getInstance()
						.getAccountInfo();
				// Checks are made in order name, phone, phone format. The first failure toasts and
				// breaks out without touching the network.
				if (StringUtils.isNull(nameView.getText().toString().trim())) {
					Toast.makeText(this, "亲，姓名是必填的哦。", Toast.LENGTH_SHORT)
							.show();
					unlockHandler.sendEmptyMessage(1000);
					break;
				}
				if (StringUtils.isNull(phoneView.getText().toString().trim())) {
					Toast.makeText(this, "亲，手机是必填的哦。", Toast.LENGTH_SHORT)
							.show();
					unlockHandler.sendEmptyMessage(1000);
					break;
				}
				boolean isPhoneNumber = PhoneTool.validatePhoneNumber(phoneView
						.getText().toString().trim());
				if (!isPhoneNumber) {
					Toast.makeText(this, "亲，请填写正确的手机号。",
							Toast.LENGTH_SHORT).show();
					unlockHandler.sendEmptyMessage(1000);
					break;
				}
				// A caller that already holds a registration id skips registration. A synthetic
				// "WEIZHIFU" result goes straight to baomingHandler, which pays with its cause as
				// the order id.
				if (StringUtils.isNotNull(uaaid)) {
					ErrorVO vo = new ErrorVO("WEIZHIFU", uaaid);
					Message msg = new Message();
					msg.what = 200;
					msg.obj = vo;
					baomingHandler.sendMessage(msg);
					break;
				} else {
					String url = "useractivity/attendForAPP";

					Map<String, String> params = new HashMap<String, String>();
					params.put("aid", account.getAccountId());
					params.put("uaid", uaid);
					params.put("nickname", nameView.getText().toString().trim());
					params.put("mobile", phoneView.getText().toString().trim());

					final AttendUserActivityTask task = new AttendUserActivityTask(
							R.string.waitting, this, url, params);
					// The first Runnable parses the task's JSON payload. The keys "WEIZHIFU" and
					// "MONEYACTIVITY" both go on to payment as what=200, a null parse result
					// toasts a failure, and any other key is shown as what=201 with the server's
					// cause.
					task.execute(new Runnable[] { new Runnable() {

						@Override
						public void run() {

							ErrorVO vo = ParseJson.getErrorVO(task.jsonPack.getObj());
							if (vo == null) {
								Toast.makeText(UserActivityZhifuBaomingActivity.this,
										"亲，报名失败，请重新报名.", Toast.LENGTH_SHORT).show();
							} else if ("WEIZHIFU".equalsIgnoreCase(vo.key)) {
								Message msg = new Message();
								msg.what = 200;
								msg.obj = vo;
								baomingHandler.sendMessage(msg);
							} else if ("MONEYACTIVITY".equalsIgnoreCase(vo.key)) {
								Message msg = new Message();
								msg.what = 200;
								msg.obj = vo;
								baomingHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 201;
								msg.obj = vo;
								baomingHandler.sendMessage(msg);
							}
						}

					}, new Runnable() {

						@Override
						public void run() {
							Toast.makeText(UserActivityZhifuBaomingActivity.this,
									"亲，报名失败，请重新报名.", Toast.LENGTH_SHORT).show();
						}
					} });
				}

				// Posted as soon as the task is started, not when it finishes.
				unlockHandler.sendEmptyMessage(1000);
			}
			break;

		default:
			// Unknown view ids still post the release message, but with a one-second delay.
			unlockHandler.sendEmptyMessageDelayed(1000, 1000);
			break;
		}
	}

	/**
	 * Paints the selected route with a white background and an orange tick, and greys out the
	 * other two. A mode outside the three known values leaves every layout unchanged.
	 */
	private void changePayLayoutBackgound(String mode) {
		if ("zhifubao".equals(mode)) {
			zhifubaoLayout.setBackgroundResource(R.drawable.ic_bg_white);
			zhifubaoImg.setImageResource(R.drawable.ic_yes_orange);

			weixinLayout.setBackgroundResource(R.drawable.ic_bg_white_gray);
			weixinImg.setImageResource(R.drawable.ic_yes_gray);

			yinlianLayout.setBackgroundResource(R.drawable.ic_bg_white_gray);
			yinlianImg.setImageResource(R.drawable.ic_yes_gray);

		} else if ("weixin".equals(mode)) {
			zhifubaoLayout.setBackgroundResource(R.drawable.ic_bg_white_gray);
			zhifubaoImg.setImageResource(R.drawable.ic_yes_gray);

			weixinLayout.setBackgroundResource(R.drawable.ic_bg_white);
			weixinImg.setImageResource(R.drawable.ic_yes_orange);

			yinlianLayout.setBackgroundResource(R.drawable.ic_bg_white_gray);
			yinlianImg.setImageResource(R.drawable.ic_yes_gray);
		} else if ("yinlian".equals(mode)) {
			zhifubaoLayout.setBackgroundResource(R.drawable.ic_bg_white_gray);
			zhifubaoImg.setImageResource(R.drawable.ic_yes_gray);

			weixinLayout.setBackgroundResource(R.drawable.ic_bg_white_gray);
			weixinImg.setImageResource(R.drawable.ic_yes_gray);

			yinlianLayout.setBackgroundResource(R.drawable.ic_bg_white);
			yinlianImg.setImageResource(R.drawable.ic_yes_orange);
		}
	}

	private IWXAPI api;

	private boolean isWXPaying = false;

	/**
	 * After sendReq the WeChat app comes to the foreground and this activity pauses. If the
	 * progress dialog is still up, an empty what=201 dismisses it and clears isWXPaying without
	 * showing an alert.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.e("wjzwjz", "onpause" + isWXPaying);
		if (isWXPaying) {
			if (mProgress != null && mProgress.isShowing()) {
				Message msg = new Message();
				msg.what = 201;
				msg.obj = "";
				weixinPayHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e("wjzwjz", "onStop" + isWXPaying);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wxpayReceiver);
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		return false;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checked only on ACTION_DOWN and before normal dispatch. The event is always passed on,
		// so the tapped view still gets it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * bounds in window coordinates. For example, a field at (100,200) sized 300x50 keeps the
	 * keyboard for a touch at (150,220) and hides it for (50,220). A touch exactly on an edge
	 * counts as outside because the comparisons are strict.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideSoftInput(IBinder token) {
		// A null token means there is no window to detach the keyboard from, so nothing is done.
		if (token != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
