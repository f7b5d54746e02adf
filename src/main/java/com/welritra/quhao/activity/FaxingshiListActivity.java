/*
 * Shows one merchant's stylists in a grid, built only from data passed in the launching Intent,
 * and sends a tap to one of three places: a confirm dialog that takes a normal queue number, the
 * appointment screen, or a stylist detail screen. Taking a number sends a GET request through a
 * Volley queue owned by this activity. The reply or error becomes an integer code posted to
 * mainHandler, which closes the progress dialog, sends the unlock message and shows the matching
 * toast or dialog. The inherited isClick flag and unlockHandler guard against repeated clicks.
 * onStop cancels pending requests by TAG, and onDestroy stops the queue.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

/**
 * 发型师列表
 */
public class FaxingshiListActivity extends com.welritra.quhao.activity.QuhaoBaseActivity {
	private static final String TAG = FaxingshiListActivity.class.getName();
	/**
	 * Read as-is from the "faxingshilist" extra; grid position i shows and opens vos.get(i).
	 */
	private ArrayList<FaxingshiHaomaVO> vos;
	private FaxingshiListAdapter adapter;
	/**
	 * Created in onCreate, cancelled by TAG in onStop and stopped in onDestroy, so requests live
	 * only while this screen does.
	 */
	private RequestQueue mVolleyQueue;
	private String merchantId;
	private LoadingDialog progress;
	private GridView gridView;
	private LinearLayout yuyueLayout;
	private Button btnYuyue;
	/**
	 * Controls both the visibility of the appointment bar and whether grid position 0 opens the
	 * appointment screen.
	 */
	private boolean canYuding;
	//预订
	private String openTime;
	private String closeTime;
	private String address;
	private String mname;
	private String mImg;
	private String phone;
	private String cateType;
	private boolean isGetnumber = false;
	//普通排队位
	private String seatNumber="";
	/**
	 * When true and seatNumber is not empty, grid position 0 takes a normal queue number instead
	 * of opening a stylist.
	 */
	private boolean haveNormalPaidui = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires requestWindowFeature before any content is set, so it must stay ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.faxingshi_list_layout);	
		super.onCreate(savedInstanceState);		
		mVolleyQueue = Volley.newRequestQueue(getApplicationContext());
		merchantId = this.getIntent().getStringExtra("merchantId");
		openTime = this.getIntent().getStringExtra("openTime");
		closeTime = this.getIntent().getStringExtra("closeTime");
		canYuding = this.getIntent().getBooleanExtra("canYuding",false);	
		
		address = this.getIntent().getStringExtra("address");
		mname = this.getIntent().getStringExtra("mname");
		mImg = this.getIntent().getStringExtra("mImg");
		phone = this.getIntent().getStringExtra("phone");
		cateType = this.getIntent().getStringExtra("cateType");
		seatNumber = this.getIntent().getStringExtra("seatNumber");
		isGetnumber = this.getIntent().getBooleanExtra("isGetnumber",false);
		haveNormalPaidui = getIntent().getBooleanExtra("haveNormalPaidui", false);
		vos = (ArrayList)this.getIntent().getSerializableExtra("faxingshilist");		
		
		btnBack.setOnClickListener(goBack(this));
		gridView = (GridView) findViewById(R.id.faxingshi_list_gridview);
		yuyueLayout = (LinearLayout) findViewById(R.id.yuyue_layout);
		if(canYuding){
			yuyueLayout.setVisibility(View.VISIBLE);
		}else{
			yuyueLayout.setVisibility(View.GONE);
		}
		btnYuyue = (Button) findViewById(R.id.btn_yuyue);
		btnYuyue.setOnClickListener(this);		
		//根据屏幕高度设置cell大小
		 ScreenInfo localScreenInfo = new ScreenInfo(this);
		 
		adapter  = new FaxingshiListAdapter(FaxingshiListActivity.this,gridView,vos,localScreenInfo.getHeight());
	    gridView.setAdapter(adapter);
	    gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps at positions past the last list element are ignored.
				if(position<=vos.size()-1){									
							// Example: haveNormalPaidui true and seatNumber "2", tap at position 0
							// opens the confirm dialog; with an empty seatNumber the same tap
							// falls through to the next branches.
							if(haveNormalPaidui && StringUtils.isNotNull(seatNumber)&& position==0){
								MyAlertDialog dialog = new MyAlertDialog(FaxingshiListActivity.this)
								.builder().setTitle("不指定理发师")
								.setMsg("确认要取号预约吗？")
								.setNegativeButton("取消", new OnClickListener() {
									@Override
									public void onClick(View v) {
									}
								});
								dialog.setPositiveButton("确定", new OnClickListener() {
									@Override
									public void onClick(View v) {
										getNormalNumber(seatNumber);
									}
								});
								dialog.show();
							}else if(canYuding && !haveNormalPaidui && position==0){								
									Intent intentChat = new Intent(FaxingshiListActivity.this,CreateAppointmentActivity.class);
									intentChat.putExtra("merchantId", merchantId);
									intentChat.putExtra("address", address);
									intentChat.putExtra("mImg", mImg);
									intentChat.putExtra("mname", mname);
									intentChat.putExtra("openTime", openTime);
									intentChat.putExtra("closeTime", closeTime);
									intentChat.putExtra("cateType", "meifa");
									// CLEAR_TOP removes any activities above an existing instance
									// of the appointment screen in the task.
									intentChat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intentChat);									
							}else{
								Intent intent = new Intent();
								intent.setClass(FaxingshiListActivity.this, ZaoXingShiDetailActivity.class);
								intent.putExtra("merchantId", merchantId);
								intent.putExtra("merchantImage", mImg);
								intent.putExtra("isGetnumber", isGetnumber);
								intent.putExtra("openTime", openTime);
								intent.putExtra("closeTime", closeTime);	
								intent.putExtra("prefix", QHClientApplication.getInstance().getSeatCode(position));
								intent.putExtra("id", vos.get(position).id);
								startActivity(intent);
							}
				}
			}	    	
	    });
		// The data came with the Intent and nothing is fetched, so the content is shown at once.
		findViewById(R.id.loadingbar).setVisibility(View.GONE);
		findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Takes a normal queue number for seatNumber; every early exit, the login redirect and each
	 * reply path send the unlock message.
	 */
	private void getNormalNumber(String seatNumber) {
		// Scheduled first so the click lock is released after one second even if no reply ever
		// arrives, for example after onStop cancels the request.
		unlockHandler.sendEmptyMessageDelayed(1000, 1000);// 超时自动解锁
		if (!ActivityUtil.isNetWorkAvailable(getApplicationContext())) {
			mainHandler.sendEmptyMessage(400);
			unlockHandler.sendEmptyMessage(1000);// 解锁
			return;
		}
		// An empty seat number means the merchant has no normal queue, so message 500 shows that
		// dialog.
		if (StringUtils.isNull(seatNumber)) {
			mainHandler.sendEmptyMessage(500);
			unlockHandler.sendEmptyMessage(1000);// 解锁
			return;
		}
		AccountInfo accountInfo = QHClientApplication.getInstance().getAccountInfo();
		// Both an account object and the login flag are needed; otherwise the user is sent to
		// LoginActivity.
		if (accountInfo != null && QHClientApplication.getInstance().isLogined) {
			// The progress dialog is created once and reused on later calls; it can be cancelled
			// by back but not by an outside touch.
			if (progress == null) {
				progress = new LoadingDialog(FaxingshiListActivity.this);
				progress.setCancelable(true);
				progress.setCanceledOnTouchOutside(false);
			}
			progress.show();
			String url = QuhaoConstant.HTTP_URL + "nahao?accountId=" + accountInfo.getAccountId() + "&mid="
					+ merchantId + "&seatNumber=" + seatNumber;
			StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// Reply mapping: empty or "false" gives 900, "OFFLINE" gives 600, otherwise
					// the JSON is parsed and tipValue "NO_MORE_JIFEN" gives 700, "ALREADY_HAVE"
					// gives 800, and anything else counts as success, 1000.
					if (!StringUtils.isNotNull(response) || "false".equalsIgnoreCase(response)) {
						mainHandler.sendEmptyMessage(900);
					} else {
						if ("OFFLINE".equals(response)) {
							mainHandler.sendEmptyMessage(600);
						} else {
							ReservationVO result = ParseJson.getReservation(response);
							if ("NO_MORE_JIFEN".equalsIgnoreCase(result.tipValue)) {
								mainHandler.sendEmptyMessage(700);
							} else if ("ALREADY_HAVE".equalsIgnoreCase(result.tipValue)) {
								mainHandler.sendEmptyMessage(800);
							} else {
								mainHandler.sendEmptyMessage(1000);
							}
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// The type checks take no action; every error type ends in code 900.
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
					// Volley's default headers are an empty immutable map, so a new HashMap
					// replaces it before the user-agent is added.
					Map<String, String> myHeader = super.getHeaders();
					if (myHeader == null || myHeader.isEmpty()) {
						myHeader = new HashMap<String, String>();
					}
					myHeader.put("user-agent", "QuhaoAndroid");
					return myHeader;
				}
			};
			// First attempt waits 30 s; with one retry and multiplier 1, Volley raises the retry
			// timeout to 30000 + 30000 × 1 = 60 s.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
			stringRequest.setShouldCache(false);
			// The tag lets onStop cancel this request, so its listeners are not called after the
			// screen stops.
			stringRequest.setTag(TAG);
			mVolleyQueue.add(stringRequest);
		} else {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			startActivity(intent);
			unlockHandler.sendEmptyMessage(1000);// 解锁
		}
	}

	/**
	 * Runs on the thread that created the activity; each message first unlocks clicks, swaps the
	 * loading bar for content and closes the progress dialog, then picks feedback by code.
	 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			unlockHandler.sendEmptyMessage(1000);// 解锁
			findViewById(R.id.loadingbar).setVisibility(View.GONE);
			findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			switch (msg.what) {
			case 200:
				Toast.makeText(FaxingshiListActivity.this, "商户端出现异常，不在运营中",Toast.LENGTH_SHORT).show();				
				break;
			case 300:
				Toast.makeText(FaxingshiListActivity.this, "网络不太好哦",Toast.LENGTH_SHORT).show();
				break;
			case 400:
				Toast.makeText(getApplicationContext(), R.string.network_error_info, Toast.LENGTH_SHORT).show();
				break;
			case 500:
				dialog("亲，该商户暂不支持普通取号哦");
				break;
			case 600:
				dialog("亲，已离线，暂时不能取号，请稍等。");
				break;
			case 700:
				dialog("您没有更多的号币了..");
				break;
			case 800:
				dialog("您已经取过号了，请不要重复取号哦");
				break;
			case 900:
				Toast.makeText(getApplicationContext(), "取号失败，网络不是很好哦", Toast.LENGTH_SHORT).show();
				break;
			case 1000:
				dialog("亲，取号成功");
				break;
			}
		}
	};
	
	@Override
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
		if(isClick==false){
			isClick = true;
		switch (v.getId()) {
		case R.id.btn_yuyue:
			// Delay 0 releases the lock at once, because this button only shows a toast or starts
			// another screen.
			unlockHandler.sendEmptyMessageDelayed(1000,0);				
			if(!canYuding){
				Toast.makeText(FaxingshiListActivity.this, "抱歉，亲，商家暂时不可以预订。", Toast.LENGTH_SHORT).show();
			}else{	
				Intent intentChat = new Intent(FaxingshiListActivity.this,CreateAppointmentActivity.class);
				intentChat.putExtra("merchantId", merchantId);
				intentChat.putExtra("address", address);
				intentChat.putExtra("mImg", mImg);
				intentChat.putExtra("mname", mname);
				intentChat.putExtra("openTime", openTime);
				intentChat.putExtra("closeTime", closeTime);
				// Passes the cateType received from the Intent, unlike the grid shortcut, which
				// fixes it.
				intentChat.putExtra("cateType", cateType);
				intentChat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentChat);
			}
			break;
		default:		
			unlockHandler.sendEmptyMessage(1000);
			break;
		}
		}
	}	
	/**
	 * Returns false so touch events are never consumed here.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * Single-button notice; the button only closes the dialog.
	 */
	public void dialog(String msg) {
		MyAlertDialog dialog = new MyAlertDialog(FaxingshiListActivity.this).builder().setTitle("温馨提示").setMsg(msg)
				.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		dialog.show();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mVolleyQueue.cancelAll(TAG);
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mVolleyQueue != null) {
			// Stops the queue's dispatcher threads; the queue is not used after this.
			mVolleyQueue.stop();
		}
	}
}
