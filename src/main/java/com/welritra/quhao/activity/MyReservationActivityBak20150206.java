/*
 * Shows one queue reservation passed in through the Intent: its seat, the user's own number, the
 * current number, how many tables are ahead, and a tip chosen by queue length. When the
 * reservation already has a pre-order that is paid or awaiting payment, getDiancai fetches the
 * order details in a background task, stores them in vo and posts message 1000 to caidanHandler.
 * On the main thread, caidanHandler then shows either the pre-order button panel or the order list
 * panel. The order button opens the food screen for a result, and the cancel button asks for
 * confirmation in a dialog before sending the cancel request. The isClick flag serializes clicks,
 * and each click branch posts message 1000 to unlockHandler.
 */
package com.welritra.quhao.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.WodeCaidanAdapter;
import com.welritra.quhao.data.ReservationData;
import com.welritra.quhao.task.CancelReservationTask;
import com.welritra.quhao.task.GetMyPaiduiYudingsTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.QuhaoYudingDingdanDeitalsVO;

public class MyReservationActivityBak20150206 extends QuhaoBaseActivity {
	
	private TextView seatNoView;
	private TextView myNoView;
	private TextView beforeYouView;
	private TextView nextNoView;
	private TextView successTipView;
	private Button btnCancel;
	
	/**
	 * Reservation read from the "rvo" extra; onActivityResult updates its yidiancai and
	 * zhifuzhuangtai so they match a newly placed order.
	 */
	private ReservationData data;
	private String seatCode;
	private String merchantId;
	private String mImg;
	private String mname;
	private String address;
	
	private LinearLayout diancaiLayout;
	private Button btnDiancai;
	
	private LinearLayout caidanLayout;
	private ListView caidanListView;
	private WodeCaidanAdapter caidanAdapter;
	
	private TextView tvZongji;
	private TextView createdTimeView;
	private TextView dingdanhaoView;
	private TextView jifenView;
	/**
	 * Latest order details from getDiancai. It is null when no fetch has succeeded, and onClick
	 * uses that to choose the cancel dialog text.
	 */
	private QuhaoYudingDingdanDeitalsVO vo;
	
	/**
	 * Runs on the main thread after each fetch attempt. A null vo or a vo.key of "false" falls
	 * back to the pre-order button panel, and the "false" case also shows vo.cause. Any other key
	 * shows the order list.
	 */
	private Handler caidanHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 1000){
				super.handleMessage(msg);
				if(MyReservationActivityBak20150206.this.vo == null){
					MyReservationActivityBak20150206.this.diancaiLayout.setVisibility(View.VISIBLE);
					MyReservationActivityBak20150206.this.caidanLayout.setVisibility(View.GONE);
					MyReservationActivityBak20150206.this.unlockHandler.sendEmptyMessage(1000);
				}else{
					if("false".equals(MyReservationActivityBak20150206.this.vo.key)){
						MyReservationActivityBak20150206.this.diancaiLayout.setVisibility(View.VISIBLE);
						MyReservationActivityBak20150206.this.caidanLayout.setVisibility(View.GONE);
						MyReservationActivityBak20150206.this.unlockHandler.sendEmptyMessage(1000);
						
						Toast.makeText(MyReservationActivityBak20150206.this, MyReservationActivityBak20150206.this.vo.cause, Toast.LENGTH_SHORT).show();
					}else{
						MyReservationActivityBak20150206.this.diancaiLayout.setVisibility(View.GONE);
						MyReservationActivityBak20150206.this.caidanLayout.setVisibility(View.VISIBLE);
						
						if(MyReservationActivityBak20150206.this.vo.dvo != null){
							// Only the last six characters of the order id are shown, so the id
							// must be at least six characters long. For example, "ab123456789"
							// shows as "456789".
							MyReservationActivityBak20150206.this.dingdanhaoView.setText("订单号:" + MyReservationActivityBak20150206.this.vo.dvo.id.substring(MyReservationActivityBak20150206.this.vo.dvo.id.length() -6));
							MyReservationActivityBak20150206.this.createdTimeView.setText("付款时间: " + MyReservationActivityBak20150206.this.vo.dvo.created);
							MyReservationActivityBak20150206.this.tvZongji.setText("总计:" + MyReservationActivityBak20150206.this.vo.dvo.totalPrice + "元");
						}
						
						// The adapter is created once and later reused by swapping its vos list,
						// so the ListView keeps a single adapter across refetches.
						if(MyReservationActivityBak20150206.this.caidanAdapter == null){
							MyReservationActivityBak20150206.this.caidanAdapter = new WodeCaidanAdapter(MyReservationActivityBak20150206.this, MyReservationActivityBak20150206.this.caidanListView, MyReservationActivityBak20150206.this.vo.caivolist);
							MyReservationActivityBak20150206.this.caidanListView.setAdapter(MyReservationActivityBak20150206.this.caidanAdapter);
						}else{
							MyReservationActivityBak20150206.this.caidanAdapter.vos = MyReservationActivityBak20150206.this.vo.caivolist;
						}
						// Size the list to its full content height
						int paiduiTotalHeight = 0;
						// Each row is inflated and measured unconstrained, and the heights are
						// summed. The divider is added once between each pair of rows. For
						// example, three rows of 80 px with a 2 px divider give 240 + 2 × 2 = 244
						// px.
						int len = MyReservationActivityBak20150206.this.caidanAdapter.getCount();
						for(int i = 0;i < len;i++){
							View listItem = MyReservationActivityBak20150206.this.caidanAdapter.getView(i, null, MyReservationActivityBak20150206.this.caidanListView);
							listItem.measure(0, 0);
							paiduiTotalHeight += listItem.getMeasuredHeight();
						}
						ViewGroup.LayoutParams params = MyReservationActivityBak20150206.this.caidanListView.getLayoutParams();
						params.height = paiduiTotalHeight + (MyReservationActivityBak20150206.this.caidanListView.getDividerHeight() * (MyReservationActivityBak20150206.this.caidanListView.getCount() - 1));
						MyReservationActivityBak20150206.this.caidanListView.setLayoutParams(params);
						MyReservationActivityBak20150206.this.caidanAdapter.notifyDataSetChanged();
						
						// The success path releases the click lock one second later, while the
						// failure paths release it at once.
						MyReservationActivityBak20150206.this.unlockHandler.sendEmptyMessageDelayed(1000,1000);
					}
				}
			}
		};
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
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, or Android rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_reservation_layout);
		super.onCreate(savedInstanceState);
		
		btnBack.setOnClickListener(goBack(this, this.getClass().getName()));
		
		data = getIntent().getParcelableExtra("rvo");
		merchantId = getIntent().getStringExtra("merchantId");
		seatCode = getIntent().getStringExtra("seatCode");
		address = getIntent().getStringExtra("address");
		mname = getIntent().getStringExtra("mname");
		mImg = getIntent().getStringExtra("mImg");
		
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		
		seatNoView = (TextView) findViewById(R.id.rvo_seat_no);
		myNoView = (TextView) findViewById(R.id.rvo_my_number);
		beforeYouView = (TextView) findViewById(R.id.rvo_before_you);
		nextNoView = (TextView) findViewById(R.id.rvo_next_number);
		successTipView = (TextView) findViewById(R.id.success_tip_msg);
		tvZongji = (TextView)findViewById(R.id.tv_zongji);
		
		seatNoView.setText(data.getSeatNumber());
		myNoView.setText(new StringBuilder(String.valueOf(seatCode)).append(data.getMyNumber()).toString());
		beforeYouView.setText(data.getBeforeYou());
		nextNoView.setText(new StringBuilder(String.valueOf(seatCode)).append(data.getCurrentNumber()).toString());
		// beforeYou must be a numeric string, or parseInt throws. A value of 4 gives the "hurry to
		// the merchant" tip, while 5 or more gives the SMS-notice tip.
		if(Integer.parseInt(data.getBeforeYou()) < 5){
			successTipView.setText("在你前面排队的不多于5桌，为了避免排队号码过期，请抓紧时间前往商家。");
		}else{
			successTipView.setText("当你的排号前还有5位时，我们会用短信通知到你，继续享受你的免排队时间吧。");
		}
		
		diancaiLayout = (LinearLayout) findViewById(R.id.diancai_layout);
		btnDiancai = (Button)findViewById(R.id.btn_diancai);
		btnDiancai.setOnClickListener(this);
		
		caidanLayout = (LinearLayout) findViewById(R.id.dingdan_diancai_list_layout);
		caidanListView = (ListView) findViewById(R.id.dingdan_foods_listview);
		dingdanhaoView = (TextView)findViewById(R.id.dingdan_hao_view);
		createdTimeView = (TextView)findViewById(R.id.time);
		jifenView = (TextView)findViewById(R.id.jifen);
		
		if(data.yidiancai){
			// These three statuses count as paid and are compared without regard to case. Paid
			// orders and WAIT_BUYER_PAY orders both load the order list. Any other status leaves
			// the pre-order button, and its text stays as set in the layout.
			if("SUCCESS".equalsIgnoreCase(data.zhifuzhuangtai) || "TRADE_FINISHED".equalsIgnoreCase(data.zhifuzhuangtai) || "TRADE_SUCCESS".equalsIgnoreCase(data.zhifuzhuangtai)){
				btnDiancai.setText("查看点单");
				getDiancai();
				diancaiLayout.setVisibility(View.GONE);
				caidanLayout.setVisibility(View.VISIBLE);
			}else if("WAIT_BUYER_PAY".equalsIgnoreCase(data.zhifuzhuangtai)){
				btnDiancai.setText("查看点单");
				getDiancai();
				diancaiLayout.setVisibility(View.GONE);
				caidanLayout.setVisibility(View.VISIBLE);
			}else{
				diancaiLayout.setVisibility(View.VISIBLE);
				caidanLayout.setVisibility(View.GONE);
			}	
		}else{
			diancaiLayout.setVisibility(View.VISIBLE);
			caidanLayout.setVisibility(View.GONE);
			btnDiancai.setText("提前点单");
		}
	}
	
	/**
	 * With no network, the handler still gets message 1000 so the panels settle using whatever vo
	 * already holds. A user who is not logged in gets a toast and the screen closes.
	 */
	private void getDiancai(){
		if(!ActivityUtil.isNetWorkAvailable(this)){
			Toast.makeText(this, R.string.network_error_info, Toast.LENGTH_SHORT).show();
			this.caidanHandler.sendEmptyMessage(1000);
		}else{
			if(QHClientApplication.getInstance().isLogined && QHClientApplication.getInstance().getAccountInfo() != null){
				final String url = "dingdan/chakancaidan?type=paidui&id=" + data.rId;
				try {
					final GetMyPaiduiYudingsTask task = new GetMyPaiduiYudingsTask(0, this, url);
					// Both runnables end by posting 1000 to caidanHandler. The first parses
					// task.jsonPack into vo, while the second clears vo so the handler falls back
					// to the button panel.
					task.execute(new Runnable[]{
						new Runnable() {
							public void run() {
								JsonPack jp = task.jsonPack ;
								vo = ParseJson.getQuhaoYudingDingdanDeitalsVO(jp.getObj());
								caidanHandler.sendEmptyMessage(1000);
							}
						},new Runnable() {
							public void run() {
								vo = null;
								caidanHandler.sendEmptyMessage(1000);
							}
						}		
					});
				} catch (Exception e) {
					// A task that fails to start is treated like a failed fetch.
					e.printStackTrace();
					vo = null;
					caidanHandler.sendEmptyMessage(1000);
				}
			}else{
				Toast.makeText(this, "请先登录后查看", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Taps that arrive while isClick is set are ignored.
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
			case R.id.btn_diancai:
				unlockHandler.sendEmptyMessageDelayed(1000, 0);
				// The food screen gets the merchant details plus "paidui" and the reservation id,
				// which tie the order to this queue entry. This screen finishes right after
				// starting it.
				Intent intent2 = new Intent(this, MerchantFoodsActivity.class);
				intent2.putExtra("merchantId", merchantId);
				intent2.putExtra("address", address);
				intent2.putExtra("mImg", mImg);
				intent2.putExtra("mname", mname);
				intent2.putExtra("diancaiType", "paidui");
				intent2.putExtra("externalId", data.rId);
				startActivityForResult(intent2,DIANCAI);
				finish();
				break;
			case R.id.btn_cancel:
				String message;
				// A loaded vo means an order exists, so the message adds a note that the refund
				// takes seven working days.
				if(vo != null){
					message = "您确定要取消该号码吗？退款将在7个工作日到原有账户上。";
				}else{
					message = "您确定要取消该号码吗？";
				}
				Dialog dialog = new AlertDialog.Builder(this)
						.setTitle("温馨提示").setMessage(message)
						.setPositiveButton("是",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								String url = "cancel?reservationId=" + data.rId;
								final CancelReservationTask task = new CancelReservationTask(R.string.waitting, MyReservationActivityBak20150206.this, url);
								task.execute(new Runnable[] { 
										new Runnable() {
											public void run() {
												JsonPack rsp = task.jsonPack;
												// Only the exact string "true" counts as a cancelled
												// reservation, which closes the screen. A null or
												// any other response shows the network-failure
												// toast.
												if (rsp.getObj() != null) {
													if ("true".equals(rsp.getObj())) {
														Toast.makeText(MyReservationActivityBak20150206.this, "取消成功", Toast.LENGTH_SHORT).show();
														finish();
													} else {
														Toast.makeText(MyReservationActivityBak20150206.this, "亲，网络异常，取消失败哦。", Toast.LENGTH_SHORT).show();
													}
												} else {
													Toast.makeText(MyReservationActivityBak20150206.this, "亲，网络异常，取消失败哦。", Toast.LENGTH_SHORT).show();
												}
												unlockHandler.sendEmptyMessageDelayed(1000, 0);
											}
										},new Runnable() {
											public void run() {
												Toast.makeText(MyReservationActivityBak20150206.this, "亲，网络异常，取消失败哦。",Toast.LENGTH_SHORT).show();
												unlockHandler.sendEmptyMessageDelayed(1000, 0);
											}
										}
									}
								);
							}
						})
						.setNegativeButton("否",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
								unlockHandler.sendEmptyMessageDelayed(1000, 0);
							}
						}).create();
				// Touches outside the dialog do not close it. The Yes and No buttons and the back
				// key are the paths that post the unlock message.
				dialog.setCanceledOnTouchOutside(false);
				// Dismissing the dialog with back also releases the click lock, just as both
				// buttons do.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						unlockHandler.sendEmptyMessageDelayed(1000, 0);
					}
				});
				dialog.show();
				break;
			default:
				// Any other clicked view releases the lock after one second.
				unlockHandler.sendEmptyMessageDelayed(1000, 1000);
				break;
			}
		}
	}
	
	/**
	 * Request code for the food screen, which onActivityResult checks.
	 */
	private static final int DIANCAI = 101;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Here -1 is Activity.RESULT_OK. The parameter data is the result Intent and shadows the
		// field, so the reservation is reached through this.data.
		if(resultCode == -1 && requestCode == DIANCAI){
			String diancaiFlag = data.getStringExtra("diancaiFlag");
			// "success" and "waitting" set the same flags that onCreate checks. Both panels stay
			// hidden until caidanHandler picks one after the fetch.
			if("success".equals(diancaiFlag)){
				btnDiancai.setText("查看点单");
				this.data.yidiancai = true;
				this.data.zhifuzhuangtai = "SUCCESS";
				diancaiLayout.setVisibility(View.GONE);
				caidanLayout.setVisibility(View.GONE);
				getDiancai();
			}else if("waitting".equals(diancaiFlag)){
				btnDiancai.setText("查看点单");
				this.data.yidiancai = true;
				this.data.zhifuzhuangtai = "WAIT_BUYER_PAY";
				diancaiLayout.setVisibility(View.GONE);
				caidanLayout.setVisibility(View.GONE);
				getDiancai();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the views handle it normally.
		return false;
	}
}
