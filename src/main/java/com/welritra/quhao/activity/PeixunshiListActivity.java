/*
 * Shows a grid of trainer entries passed in through the intent, and sends each tap to one of three
 * places: a confirm dialog that takes a queue number, the appointment screen, or a detail screen
 * for the tapped trainer. Taking a number is a Volley GET request. Its outcome is turned into an
 * integer code and posted to mainHandler, which unlocks clicks, hides the loading views and
 * progress dialog, and shows the message for that code. Requests carry TAG, so onStop can cancel
 * any still pending, and onDestroy stops the queue.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.FaxingshiListAdapter;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.ScreenInfo;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.util.tool.QuhaoConstant;
import com.welritra.quhao.view.dialog.LoadingDialog;
import com.welritra.quhao.view.dialog.MyAlertDialog;
import com.welritra.quhao.vo.FaxingshiHaomaVO;
import com.welritra.quhao.vo.ReservationVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PeixunshiListActivity extends QuhaoBaseActivity {
	private static final String TAG = PeixunshiListActivity.class.getName();
	/**
	 * Every one of these values is copied from intent extras in onCreate and only forwarded to
	 * other screens or into the request URL.
	 */
	private String merchantId, address, phone, openTime, closeTime, mImg, mname, cateType;

	private Button btnYuyue;
	private FaxingshiListAdapter adapter;
	private GridView gridView;
	private boolean canYuding;
	private LinearLayout yuyueLayout;
	private ArrayList<FaxingshiHaomaVO> vos;
	private RequestQueue mVolleyQueue;

	/**
	 * These three values also come from the intent; seatNumber may be null if the extra is absent,
	 * which the StringUtils checks below treat like an empty value.
	 */
	private boolean isGetnumber = false;
	private String seatNumber = "";
	private boolean haveNormalPaidui = false;
	private LoadingDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires the window feature to be requested before any content view is set, so
		// this must stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.peixunshi_list_layout);
		super.onCreate(savedInstanceState);
		mVolleyQueue = Volley.newRequestQueue(this.getApplicationContext());
		merchantId = getIntent().getStringExtra("merchantId");
		openTime = getIntent().getStringExtra("openTime");
		closeTime = getIntent().getStringExtra("closeTime");
		canYuding = getIntent().getBooleanExtra("canYuding", false);

		address = getIntent().getStringExtra("address");
		mname = getIntent().getStringExtra("mname");
		mImg = getIntent().getStringExtra("mImg");
		phone = getIntent().getStringExtra("phone");
		cateType = getIntent().getStringExtra("cateType");
		seatNumber = getIntent().getStringExtra("seatNumber");
		isGetnumber = getIntent().getBooleanExtra("isGetnumber", false);
		haveNormalPaidui = getIntent().getBooleanExtra("haveNormalPaidui", false);

		vos = (ArrayList<FaxingshiHaomaVO>) getIntent().getSerializableExtra("faxingshilist");

		btnBack.setOnClickListener(goBack(this));

		gridView = (GridView) findViewById(R.id.faxingshi_list_gridview);
		yuyueLayout = (LinearLayout) findViewById(R.id.yuyue_layout);
		// The booking bar is shown only when the merchant accepts appointments.
		if (canYuding) {
			yuyueLayout.setVisibility(View.VISIBLE);
		} else {
			yuyueLayout.setVisibility(View.GONE);
		}
		btnYuyue = (Button) findViewById(R.id.btn_yuyue);
		btnYuyue.setOnClickListener(this);
		ScreenInfo info = new ScreenInfo(this);
		adapter = new FaxingshiListAdapter(this, gridView, vos, info.getHeight());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions past the end of vos are ignored, so a tap on a cell without a backing
				// entry does nothing.
				if (position <= vos.size() - 1) {
					// When the merchant has a normal queue and a seat number is known, cell 0
					// means "no specific trainer": confirming calls getNormalNumber, and
					// cancelling just closes the dialog.
					if (haveNormalPaidui && StringUtils.isNotNull(seatNumber) && position == 0) {
						MyAlertDialog buider = new MyAlertDialog(PeixunshiListActivity.this).builder().setTitle("不指定培训师")
								.setMsg("确认要取号预约吗？").setNegativeButton("取消", new View.OnClickListener() {

									@Override
									public void onClick(View v) {

									}
								});
						buider.setPositiveButton("确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								getNormalNumber(seatNumber);
							}
						});
						buider.show();
					} else if (canYuding && !haveNormalPaidui && position == 0) {
						// Cell 0 opens the appointment screen only when booking is allowed and
						// there is no normal queue; otherwise, as with every other cell, the
						// detail screen opens.
						Intent intentChat = new Intent(PeixunshiListActivity.this, CreateAppointmentActivity.class);
						intentChat.putExtra("merchantId", merchantId);
						intentChat.putExtra("address", address);
						intentChat.putExtra("mImg", mImg);
						intentChat.putExtra("mname", mname);

						intentChat.putExtra("openTime", openTime);
						intentChat.putExtra("closeTime", closeTime);
						// This path always sends the literal "meifa", whereas the booking button
						// sends the cateType received from the intent.
						intentChat.putExtra("cateType", "meifa");
						intentChat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentChat);
					} else {
						Intent intent = new Intent();
						intent.setClass(
								PeixunshiListActivity.this,
								PeiXunShiDetailActivity.class);
						intent.putExtra("merchantId", merchantId);
						intent.putExtra("merchantImage", mImg);
						intent.putExtra("isGetnumber", isGetnumber);
						intent.putExtra("openTime", openTime);
						intent.putExtra("closeTime", closeTime);
						// The seat code comes from the application object, indexed by grid
						// position, so position 2 gets whatever getSeatCode(2) returns.
						intent.putExtra("prefix",
								QHClientApplication.getInstance()
										.getSeatCode(position));
						intent.putExtra("id", vos.get(position).id);

						startActivity(intent);
					}
				}
			}
		});

		findViewById(R.id.loadingbar).setVisibility(View.GONE);
		findViewById(R.id.serverdata).setVisibility(View.VISIBLE);

	}

	/**
	 * Each exit either posts a result code to mainHandler or sends the unlock message itself, so
	 * the click lock is released on every path.
	 */
	private void getNormalNumber(String seatNumber) {
		// A one-second delayed unlock is queued up front as a fallback in addition to the
		// immediate unlocks on the early returns.
		unlockHandler.sendEmptyMessageDelayed(1000, 1000);
		if (!ActivityUtil.isNetWorkAvailable(this.getApplicationContext())) {
			mainHandler.sendEmptyMessage(400);
			unlockHandler.sendEmptyMessage(1000);
			return;
		}
		if (StringUtils.isNull(seatNumber)) {
			mainHandler.sendEmptyMessage(500);
			unlockHandler.sendEmptyMessage(1000);
			return;
		}
		final AccountInfo account = QHClientApplication.getInstance()
				.getAccountInfo();
		// Without a logged-in account the user is sent to the login screen and no request is made.
		if (account == null || !QHClientApplication.getInstance().isLogined) {
			Intent intent = new Intent();
			intent.setClass(this.getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			unlockHandler.sendEmptyMessage(1000);
		} else {
			// The dialog is created once and reused on later calls; it can be cancelled with the
			// back key but not by touching outside it.
			if (progress == null) {
				progress = new LoadingDialog(this);
				progress.setCancelable(true);
				progress.setCanceledOnTouchOutside(false);
			}
			progress.show();
			StringBuilder urlBuilder = new StringBuilder();

			// The URL comes out as HTTP_URL + "nahao?accountId=A&mid=M&seatNumber=S"; the values
			// are appended as they are, with no URL encoding.
			urlBuilder.append(QuhaoConstant.HTTP_URL)
					.append("nahao");
			urlBuilder.append("?accountId=")
					.append(account.getAccountId())
					.append("&mid=").append(merchantId)
					.append("&seatNumber=").append(seatNumber);

			StringRequest stringRequest = new StringRequest(Request.Method.GET,
					urlBuilder.toString(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Results map to codes as follows: an empty body or "false" gives 900;
							// "OFFLINE" gives 600; otherwise the body is parsed, and tipValue
							// NO_MORE_JIFEN gives 700, ALREADY_HAVE gives 800, and anything else
							// counts as success (1000).
							if (StringUtils.isNotNull(response)
									&& !"false".equalsIgnoreCase(response)) {
								if ("OFFLINE".equals(response)) {
									mainHandler.sendEmptyMessage(600);
								} else {
									ReservationVO vo = ParseJson
											.getReservation(response);
									if ("NO_MORE_JIFEN"
											.equalsIgnoreCase(vo.tipValue)) {
										mainHandler.sendEmptyMessage(700);
									} else if ("ALREADY_HAVE"
											.equalsIgnoreCase(vo.tipValue)) {
										mainHandler.sendEmptyMessage(800);
									} else {
										mainHandler.sendEmptyMessage(1000);
									}
								}
							} else {
								mainHandler.sendEmptyMessage(900);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Whatever the error type, the outcome is the same failure code, 900.
							if (error instanceof NetworkError) {
							} else if (error instanceof ClientError) {
							} else if (error instanceof ServerError) {
							} else if (error instanceof AuthFailureError) {
							} else if (error instanceof ParseError) {
							} else if (error instanceof NoConnectionError) {
							} else if (error instanceof TimeoutError) {
							}
							mainHandler.sendEmptyMessage(900);
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					// Headers from the superclass are kept when present, and a fresh map is used
					// when there are none, so the user-agent entry is always added.
					Map<String, String> headers = super.getHeaders();
					if (headers == null || headers.isEmpty()) {
						headers = new HashMap<String, String>();
					}
					headers.put("user-agent", "QuhaoAndroid");
					return headers;
				}
			};
			// The timeout is 30 s with one retry; with a backoff multiplier of 1.0, the retry's
			// timeout grows to 30000 + 30000 × 1.0 = 60000 ms.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
			// Caching is off, so every tap reaches the server rather than replaying an earlier
			// reply.
			stringRequest.setShouldCache(false);
			stringRequest.setTag(TAG);
			mVolleyQueue.add(stringRequest);
		}
	}

	public void finish() {
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// isClick blocks repeat taps until an unlock message clears it; each branch below queues
		// that message.
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
			case R.id.btn_yuyue: {
				// With a delay of 0 the unlock runs on the next pass of the message loop, after
				// this click has been handled.
				unlockHandler.sendEmptyMessageDelayed(1000, 0);
				if (canYuding) {
					Intent intentChat = new Intent(PeixunshiListActivity.this,
							CreateAppointmentActivity.class);
					intentChat.putExtra("merchantId", merchantId);

					intentChat.putExtra("address", address);
					intentChat.putExtra("mImg", mImg);
					intentChat.putExtra("mname", mname);
					intentChat.putExtra("openTime", openTime);
					intentChat.putExtra("closeTime", closeTime);
					intentChat.putExtra("cateType", cateType);
					intentChat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intentChat);
				} else {
					Toast.makeText(PeixunshiListActivity.this, "抱歉，亲，商家暂时不可以预订。", Toast.LENGTH_SHORT).show();
				}
			}
				break;
			default:
				unlockHandler.sendEmptyMessage(1000);
				break;
			}
		}
	}

	/**
	 * Runs on the main thread, so the Volley callbacks and the early returns in getNormalNumber
	 * can all update the UI through it.
	 */
	private Handler mainHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Every result, success or failure, releases the click lock and restores the content
			// view before its message is shown.
			unlockHandler.sendEmptyMessage(1000);
			findViewById(R.id.loadingbar).setVisibility(View.GONE);
			findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			// Codes 1000, 600, 500, 700 and 800 use a modal dialog, while network-type failures
			// use a short toast.
			switch (msg.what) {
			case 1000:
				dialog("亲，取号成功");
				break;
			case 400:
				Toast.makeText(getApplicationContext(),
						R.string.network_error_info, Toast.LENGTH_SHORT).show();
				break;
			case 600:
				dialog("亲，已离线，暂时不能取号，请稍等。");
				break;
			case 500:
				dialog("亲，该商户暂不支持普通取号哦");
				break;
			case 700:
				dialog("您没有更多的号币了..");
				break;
			case 800:
				dialog("您已经取过号了，请不要重复取号哦");
				break;
			case 900:
				Toast.makeText(getApplicationContext(), "取号失败，网络不是很好哦",
						Toast.LENGTH_SHORT).show();
				break;
			case 200:
				Toast.makeText(PeixunshiListActivity.this, "商户端出现异常，不在运营中",
						Toast.LENGTH_SHORT).show();
				break;
			case 300:
				Toast.makeText(PeixunshiListActivity.this, "网络不太好哦",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling by TAG stops callbacks for pending requests after the screen is hidden, and
		// dismissing the dialog here keeps it from outliving the visible activity.
		mVolleyQueue.cancelAll(TAG);
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The queue was created for this activity alone in onCreate, so it is stopped when the
		// activity is destroyed.
		mVolleyQueue.stop();
	}

	/**
	 * Shows a titled message with a single button whose handler is empty, so tapping it only
	 * closes the dialog.
	 */
	public void dialog(String msg) {
		MyAlertDialog dialog = new MyAlertDialog(this).builder()
				.setTitle("温馨提示").setMsg(msg)
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
		dialog.show();
	}
}
