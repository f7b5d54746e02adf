/*
 * Shows one reservation from a YudingVO passed in the launching intent, or restored from saved
 * state, and offers actions on it: call the merchant, cancel, share, open the merchant page, and
 * pre-order dishes. onCreate binds the views and posts message 200 to yudingDetailHandler, which
 * fills the screen on the main thread. When the "from" extra is "current", onResume fetches
 * today's orders in the background and posts them back as message 300. Taps go through onClick,
 * where the isClick flag blocks repeat taps and every branch posts message 1000 to unlockHandler.
 */
package com.welritra.quhao.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.system.text.ShortMessage;

import com.amap.api.location.AMapLocation;
import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.MyTodayDingdanAdapter;
import com.welritra.quhao.task.CancelYudingTask;
import com.welritra.quhao.task.GetTodayDingdanTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.FileUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.DingdanVO;
import com.welritra.quhao.vo.YudingVO;

import java.util.ArrayList;

/**
 * Also watches touches so the soft keyboard is hidden when the user touches outside a focused
 * EditText.
 */
public class MyYudingDetailActivity extends QuhaoBaseActivity {

	/**
	 * Request code passed to startActivityForResult when opening the dish menu.
	 */
	private static final int DIANCAI = 101;
	private TextView shijian;
	private TextView merchantName;
	private TextView merchantContact;
	private TextView address;
	private TextView renshu;
	private TextView name;
	private TextView userPhone;
	private TextView beizhu;
	private TextView baoxiang;
	private TextView yudingNumber;
	private TextView reason;
	private LinearLayout reasonLayout;
	private Button btnCancel;
	private Button btnShare;
	private LinearLayout yudingmerchant;
	private Button btnCall;
	private Intent intent;
	/**
	 * Reservation shown on screen; most click branches and both handler messages read it.
	 */
	private YudingVO yudingVO;
	/**
	 * Launch source taken from the "from" extra; only the value "current" enables the ordering
	 * section and the today's-orders fetch.
	 */
	private String from;
	/**
	 * Local path of the logo image saved at creation and attached to shares when not empty.
	 */
	private String shareImagePath;
	private LinearLayout diancaiLayout;// 点菜布局
	private Button btnDiancai;// 点菜按钮
	private LinearLayout caidanLayout;// 点单布局
	private ListView caidanListView;

	/**
	 * Created on the first non-empty order list and then reused, so later refreshes only swap its
	 * vos list.
	 */
	private MyTodayDingdanAdapter todayAdapter;

	// 用来处理各种预订
	private Handler yudingDetailHandler = new Handler() {

		// Message 200 fills the detail views from yudingVO, and message 300 carries an ArrayList
		// of DingdanVO for the order list. Both first hide the loading bar and show the data area,
		// because onCreate shows the loading bar after it has posted message 200.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			(findViewById(R.id.loadingbar)).setVisibility(View.GONE);
			(findViewById(R.id.serverdata)).setVisibility(View.VISIBLE);
			if (msg.what == 200) {

				if (yudingVO != null) {
					MyYudingDetailActivity.this.shijian.setText("预约时间:" + yudingVO.shijian);
					MyYudingDetailActivity.this.merchantName.setText(yudingVO.merchantName);
					if (StringUtils.isNotNull(yudingVO.merchantContact))
						MyYudingDetailActivity.this.merchantContact.setText("商户电话:" + yudingVO.merchantContact);
					// Runs after the merchantContact check, so a non-empty tel overwrites it: with
					// contact "111" and tel "222" the screen shows 222.
					if (StringUtils.isNotNull(yudingVO.tel))
						MyYudingDetailActivity.this.merchantContact.setText("商户电话:" + yudingVO.tel);
					MyYudingDetailActivity.this.address.setText(yudingVO.address);
					MyYudingDetailActivity.this.renshu.setText("预约人数:" + yudingVO.renshu);
					MyYudingDetailActivity.this.name.setText("姓名:" + yudingVO.xing);
					MyYudingDetailActivity.this.userPhone.setText("预约电话:" + yudingVO.mobile);
					if (StringUtils.isNull(yudingVO.beizhu))
						MyYudingDetailActivity.this.beizhu.setText("备注：暂无");
					else
						MyYudingDetailActivity.this.beizhu.setText("备注：" + yudingVO.beizhu);
					// Shows only the last six characters of the id, so an id "abc123456" shows
					// "123456"; substring needs an id at least six characters long.
					MyYudingDetailActivity.this.yudingNumber.setText("预约号码:" + yudingVO.id.substring(yudingVO.id.length() - 6));
					// baojian with baojianOptional means a private room is wanted but the hall is
					// acceptable; baojian alone means a private room only; no baojian means the
					// hall is fine.
					if (yudingVO.baojian)
						if (yudingVO.baojianOptional) {
							MyYudingDetailActivity.this.baoxiang.setText("包厢情况:没有包房，可以接受大厅");
						}else {
							MyYudingDetailActivity.this.baoxiang.setText("包厢情况:只要包房");
						}
					else {
						MyYudingDetailActivity.this.baoxiang.setText("包厢情况:可以接受大厅");
					}

					// Room preference is hidden for the "meifa" category, and shown for every
					// other value, null included.
					if("meifa".equals(yudingVO.cateType)){
						MyYudingDetailActivity.this.baoxiang.setVisibility(View.GONE);
					}else{
						MyYudingDetailActivity.this.baoxiang.setVisibility(View.VISIBLE);
					}

					// Only "created" and "confirmed" show the cancel button; the other listed
					// statuses hide it, and an unlisted status leaves it as the layout set it.
					if ("created".equals(yudingVO.status)) {
						MyYudingDetailActivity.this.btnCancel.setVisibility(View.VISIBLE);
					} else if ("canceled".equals(yudingVO.status)) {
						MyYudingDetailActivity.this.btnCancel.setVisibility(View.GONE);
					} else if ("confirmed".equals(yudingVO.status)) {
						MyYudingDetailActivity.this.btnCancel.setVisibility(View.VISIBLE);
					} else if ("rejected".equals(yudingVO.status)) {
						MyYudingDetailActivity.this.btnCancel.setVisibility(View.GONE);
					} else if ("finished".equals(yudingVO.status)) {
						MyYudingDetailActivity.this.btnCancel.setVisibility(View.GONE);
					} else if ("cancelTemp".equals(yudingVO.status)) {
						MyYudingDetailActivity.this.btnCancel.setVisibility(View.GONE);
					} else if ("expired".equals(yudingVO.status)) {
						MyYudingDetailActivity.this.btnCancel.setVisibility(View.GONE);
					}

					// rejectReason is shown for both "rejected" and "cancelTemp".
					if ("rejected".equals(yudingVO.status))
					{
						MyYudingDetailActivity.this.reasonLayout.setVisibility(View.VISIBLE);
						MyYudingDetailActivity.this.reason.setText("原因:"+ yudingVO.rejectReason);
					} else if ("cancelTemp".equals(yudingVO.status)) {
						MyYudingDetailActivity.this.reasonLayout.setVisibility(View.VISIBLE);
						MyYudingDetailActivity.this.reason.setText("原因:"+ yudingVO.rejectReason);
					}
					else {
						MyYudingDetailActivity.this.reasonLayout.setVisibility(View.GONE);
					}
					// 从当前预约进入时显示点菜的按钮
					if ("current".equals(from)) {
						MyYudingDetailActivity.this.diancaiLayout.setVisibility(View.VISIBLE);
					} else {
						caidanLayout.setVisibility(View.GONE);
						diancaiLayout.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(MyYudingDetailActivity.this, "没有该预定了", Toast.LENGTH_SHORT).show();
					finish();
				}
				// Lets further taps through a short moment after the screen is filled.
				unlockHandler.sendEmptyMessageDelayed(1000, 10);
			} else if (msg.what == 300) {
				// The background callbacks in getTodayDingdan post a list; on failure the list is
				// empty rather than null.
				ArrayList<DingdanVO> vos = (ArrayList<DingdanVO>) msg.obj;

				if (vos != null && !vos.isEmpty()) {
					caidanLayout.setVisibility(View.VISIBLE);
					if (todayAdapter == null) {
						todayAdapter = new MyTodayDingdanAdapter(MyYudingDetailActivity.this, caidanListView, vos);
						caidanListView.setAdapter(todayAdapter);
					} else {
						todayAdapter.vos = vos;
					}
					todayAdapter.notifyDataSetChanged();
					// 按子项高度计算ListView的高度，使其显示完整
					int totalHeight = 0;
					int len = todayAdapter.getCount();

					// A ListView inside a scrolling layout would only show about one row, so each
					// row is built and measured with measure(0, 0), which means unspecified size,
					// and the heights are summed.
					for (int i = 0; i < len; i++) {
						View listItem = todayAdapter.getView(i, null, caidanListView);
						listItem.measure(0, 0);

						totalHeight += listItem.getMeasuredHeight();
					}

					ViewGroup.LayoutParams params = caidanListView.getLayoutParams();
					// Adds the dividers between rows: three rows of 100 px with a 2 px divider
					// give 300 + 2 × 2 = 304 px.
					params.height = totalHeight + (caidanListView.getDividerHeight() * (caidanListView.getCount() - 1));
					caidanListView.setLayoutParams(params);
				} else {
					caidanLayout.setVisibility(View.GONE);
				}

				// The order button shows even when no orders came back, so the user can still
				// start one.
				btnDiancai.setVisibility(View.VISIBLE);
				btnDiancai.setText("提前点单");
				unlockHandler.sendEmptyMessageDelayed(1000, 10);
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yuding_detail_layout);
		// setContentView runs before super.onCreate; btnBack is used a few lines later, so moving
		// these calls may leave it unset.
		super.onCreate(savedInstanceState);
		shareImagePath = FileUtil.saveLogo(MyYudingDetailActivity.this);
		intent = getIntent();
		yudingVO = (YudingVO) intent.getSerializableExtra("yuding");

		from = intent.getStringExtra("from");

		btnBack.setOnClickListener(goBack(MyYudingDetailActivity.this));
		shijian = (TextView) findViewById(R.id.shijian);
		merchantName = (TextView) findViewById(R.id.merchant_name);
		address = (TextView) findViewById(R.id.address);
		merchantContact = (TextView) findViewById(R.id.merchant_phone);
		renshu = (TextView) findViewById(R.id.renshu);
		name = (TextView) findViewById(R.id.name);
		userPhone = (TextView) findViewById(R.id.user_phone);
		beizhu = (TextView) findViewById(R.id.beizhu);
		baoxiang = (TextView) findViewById(R.id.baoxiang);
		yudingNumber = (TextView) findViewById(R.id.yuding_number);
		reasonLayout = (LinearLayout) findViewById(R.id.reason_layout);
		reason = (TextView) findViewById(R.id.reason);

		// Saved state replaces the intent extras, but only when it holds a reservation; "from" is
		// restored with it.
		if (savedInstanceState != null) {
			if (savedInstanceState.getSerializable("yuding") != null) {
				yudingVO = (YudingVO) savedInstanceState.getSerializable("yuding");
				from = savedInstanceState.getString("from");
			}
		}

		btnCall = (Button) findViewById(R.id.btn_call_merchant);
		btnCall.setOnClickListener(this);

		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		btnShare = (Button) findViewById(R.id.btn_share);
		btnShare.setOnClickListener(this);
		yudingmerchant = (LinearLayout) findViewById(R.id.yuding_merchant_goto);
		yudingmerchant.setOnClickListener(this);
		// 点菜部分
		diancaiLayout = (LinearLayout) findViewById(R.id.diancai_layout);

		btnDiancai = (Button) findViewById(R.id.btn_diancai);
		btnDiancai.setOnClickListener(this);
		caidanLayout = (LinearLayout) findViewById(R.id.dingdan_list_layout);
		caidanLayout.setVisibility(View.GONE);
		caidanListView = (ListView) findViewById(R.id.dingdan_list_view);

		if (yudingVO != null) {
			// The message is handled on a later loop pass, after the loading bar below has been
			// made visible. With no reservation nothing is posted and the loading bar stays.
			yudingDetailHandler.sendEmptyMessage(200);
		}
		(findViewById(R.id.loadingbar)).setVisibility(View.VISIBLE);
		(findViewById(R.id.serverdata)).setVisibility(View.GONE);
	}

	/**
	 * Runs only when the reservation has a merchant id and an account is logged in; otherwise
	 * nothing is posted and the order section keeps its current state.
	 */
	private void getTodayDingdan() {
		final AccountInfo ai = QHClientApplication.getInstance().getAccountInfo();
		
		if (StringUtils.isNotNull(yudingVO.mid) && QHClientApplication.getInstance().isLogined && ai != null) {
			final GetTodayDingdanTask task = new GetTodayDingdanTask(0, MyYudingDetailActivity.this, "dingdan/todayDingdan?aid=" + ai.getAccountId() + "&mid=" + yudingVO.mid);
			task.execute(new Runnable() {

				@Override
				public void run() {
					JsonPack jsonPack = task.jsonPack;
					ArrayList<DingdanVO> vos = ParseJson.getDingdanVOs(jsonPack.getObj());

					yudingDetailHandler.obtainMessage(300, vos).sendToTarget();
				}
			}, new Runnable() {

				@Override
				public void run() {
					// On failure an empty list is posted, so the order list hides but the order
					// button still appears.
					ArrayList<DingdanVO> vos = new ArrayList<DingdanVO>();
					yudingDetailHandler.obtainMessage(300, vos).sendToTarget();
				}
			});

		}
	}

	@Override
	protected void onResume() {
		// 从当前预约进入时显示点菜的按钮并加载今日点单
		if ("current".equals(from)) {
			diancaiLayout.setVisibility(View.VISIBLE);
			// Called on every resume, so the order list refreshes on return from other screens.
			getTodayDingdan();
		} else {
			caidanLayout.setVisibility(View.GONE);
			diancaiLayout.setVisibility(View.GONE);
		}

		super.onResume();
	}

	/**
	 * 保存Activity当前的状态
	 * 
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Nothing is saved without a reservation, so onCreate then falls back to the intent
		// extras.
		if (yudingVO != null)
		{
			outState.putSerializable("yuding", yudingVO);
			outState.putString("from", from);
		}	
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		// Drops taps while a previous action is in progress; every branch below, early returns
		// included, posts message 1000 to unlockHandler, and new branches need to do the same.
		if (isClick) {
			return;
		}
		isClick = true;
		switch (v.getId()) {
		case R.id.btn_share:
			if (yudingVO == null || yudingVO.merchantName == null) {
				unlockHandler.sendEmptyMessageDelayed(1000, 10);
				return;
			}
			// The share SDK is set up here before each share rather than at creation.
			ShareSDK.initSDK(this);
			showShare(false, null, false);
			unlockHandler.sendEmptyMessageDelayed(1000, 10);
			break;
		case R.id.btn_diancai:
			unlockHandler.sendEmptyMessageDelayed(1000, 0);
			if (yudingVO == null) {
				return;
			}
			Intent diancaiIntent = new Intent(MyYudingDetailActivity.this, MerchantFoodsActivity.class);
			diancaiIntent.putExtra("merchantId", yudingVO.mid);
			diancaiIntent.putExtra("address", yudingVO.address);
			diancaiIntent.putExtra("mImg", yudingVO.merchantImage);
			diancaiIntent.putExtra("mname", yudingVO.merchantName);
			diancaiIntent.putExtra("diancaiType", "yuding");
			// externalId ties the new order to this reservation's id, and diancaiType "yuding"
			// marks it as a reservation order.
			diancaiIntent.putExtra("externalId", yudingVO.id);

			startActivityForResult(diancaiIntent, DIANCAI);
			finish();
			break;
		case R.id.btn_call_merchant:
			unlockHandler.sendEmptyMessage(1000);
			// tel takes priority; merchantContact is used only when tel is empty.
			String phoneNO = yudingVO.tel;
			if (StringUtils.isNull(phoneNO))
				phoneNO = yudingVO.merchantContact;

			if (StringUtils.isNotNull(phoneNO)) {
				// Several numbers may be stored comma-separated: "111,222" gives a two-item
				// picker.
				final String[] phones = phoneNO.split(",");
				final AlertDialog phoneDialog = new AlertDialog.Builder(MyYudingDetailActivity.this).setTitle("请选择").setItems(phones, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The DIAL action opens the dialer with the number filled in and does not
						// place the call.
						Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phones[which]));
						startActivity(phoneIntent);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				phoneDialog.setCanceledOnTouchOutside(false);
				phoneDialog.show();
			} else {
				Toast.makeText(MyYudingDetailActivity.this, "此商家还未添加联系方式", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.btn_cancel:
			if (QHClientApplication.getInstance().isLogined && QHClientApplication.getInstance().getAccountInfo() != null) {
				String msg = "";
				// The refund notice appears only for a current reservation with dishes ordered and
				// a payment status of SUCCESS, TRADE_FINISHED, TRADE_SUCCESS or WAIT_BUYER_PAY,
				// compared ignoring case.
				if ("current".equalsIgnoreCase(from) && yudingVO.yidiancai) {
					
					if ("SUCCESS".equalsIgnoreCase(yudingVO.zhifuzhuangtai) || "TRADE_FINISHED".equalsIgnoreCase(yudingVO.zhifuzhuangtai) || "TRADE_SUCCESS".equalsIgnoreCase(yudingVO.zhifuzhuangtai) || "WAIT_BUYER_PAY".equalsIgnoreCase(yudingVO.zhifuzhuangtai)) {
						msg = "您确定要取消该号码吗？退款将在7个工作日到原有账户上。";
					} else {
						msg = "您确定要取消该号码吗？";
					}
				} else {
					msg = "您确定要取消该号码吗？";
				}

				Dialog dialog = new AlertDialog.Builder(this).setTitle("温馨提示").setMessage(msg).setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String accountId = QHClientApplication.getInstance().getAccountInfo().getAccountId();
						String url = "yuding/cancel?yid=" + yudingVO.id + "&aid=" + accountId;
						final CancelYudingTask task = new CancelYudingTask(R.string.waitting, MyYudingDetailActivity.this, url);
						task.execute(new Runnable() {

							@Override
							public void run() {
								JsonPack json = task.jsonPack;
								if (json.getObj() != null) {
									// Only a response body equal to the string "true" counts as
									// cancelled and closes the screen; a null or any other body
									// shows the failure toast.
									if ("true".equals(json.getObj())) {
										finish();
									} else {
										Toast.makeText(MyYudingDetailActivity.this, "亲，网络异常，取消失败哦。", Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(MyYudingDetailActivity.this, "亲，网络异常，取消失败哦。", Toast.LENGTH_SHORT).show();
								}
								unlockHandler.sendEmptyMessageDelayed(1000, 0);
							}
						}, new Runnable() {

							@Override
							public void run() {
								unlockHandler.sendEmptyMessageDelayed(1000, 0);
								Toast.makeText(MyYudingDetailActivity.this, "亲，网络异常，取消失败哦。", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						unlockHandler.sendEmptyMessageDelayed(1000, 0);
					}
				}).create();
				dialog.setCanceledOnTouchOutside(false);
				// Back-key dismissal also posts the unlock, so the tap guard is released however
				// the dialog closes.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						unlockHandler.sendEmptyMessageDelayed(1000, 0);
					}
				});
				dialog.show();
			} else {
				// Not logged in: the login screen is opened instead, and cancelling needs a new
				// tap afterwards.
				Intent loginIntent = new Intent();
				loginIntent.setClass(this, LoginActivity.class);
				startActivity(loginIntent);
				unlockHandler.sendEmptyMessageDelayed(1000, 0);
			}

			break;

		case R.id.yuding_merchant_goto:
			unlockHandler.sendEmptyMessageDelayed(1000, 0);
			Intent merchantIntent = new Intent();
			merchantIntent.putExtra("merchantId", yudingVO.mid);
			// The "meifa" category opens its own merchant detail screen; any other category opens
			// the general one.
			if (yudingVO.cateType != null && "meifa".equals(yudingVO.cateType)) {
				merchantIntent.setClass(MyYudingDetailActivity.this, LiFaShiMerchantDetailActivity.class);
			} else {
				merchantIntent.setClass(MyYudingDetailActivity.this, MerchantDetailActivity.class);
			}
			startActivity(merchantIntent);
			break;
		default:
			// Unlisted views release the tap guard only after one second.
			unlockHandler.sendEmptyMessageDelayed(1000, 1000);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 处理EditView失去焦点的代码
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checks only on the start of a touch and always passes the event on, so tap handling is
		// unchanged.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
			View v = getCurrentFocus();

			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘
	 * 
	 * @param v
	 * @param event
	 * @return
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Strict comparisons treat the border as outside. An EditText at left 10, top 200, 300
			// wide and 50 high keeps the keyboard only for x in (10, 310) and y in (200, 250).
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}

	/**
	 * 获取InputMethodManager，隐藏软键盘
	 * 
	 * @param token
	 */
	private void hideSoftInput(IBinder token) {
		// A null token, from a view not attached to a window, is skipped.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 以对话框模式显示一键分享界面，短信平台被隐藏
	 * 
	 * @param silent
	 *            是否静默分享
	 * @param platform
	 *            指定分享的平台，为空时由用户选择
	 * @param captureView
	 *            未使用
	 */
	private void showShare(boolean silent, String platform, boolean captureView) {
		final OnekeyShare oks = new OnekeyShare();
		// A null platform leaves the choice to the user; silent is passed through and captureView
		// is not read.
		oks.setAddress("");
		oks.setTitle("取号啦--不止于排队！");
		oks.setTitleUrl("http://www.share-app.example/autodowndown?type=android");
		if (yudingVO.merchantName != null) {
			// Text names the merchant when known; onClick already blocks sharing without a
			// merchant name, so the else branch applies only to other callers.
			oks.setText("#取号啦# 发现个超牛逼的APP，再也不担心排多长的队了。我在\"" + yudingVO.merchantName + "\"用手机直接拿号不用排队，还可以和一起排队的人扯淡聊天，快去体验全新的排队模式吧。@取号啦");
		} else {
			oks.setText("#取号啦# 发现个超牛逼的APP，再也不担心排多长的队了。我用手机直接拿号不用排队，还可以和一起排队的人扯淡聊天，快去体验全新的排队模式吧。@取号啦");
		}
		if (StringUtils.isNotNull(shareImagePath)) {
			oks.setImagePath(shareImagePath);
			oks.setFilePath(shareImagePath);
		}
		oks.setUrl("http://www.share-app.example/autodowndown?type=android");
		oks.setComment(getString(R.string.share));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.share-app.example/autodowndown?type=android");

		AMapLocation location = QHClientApplication.getInstance().location;
		// Coordinates are added only once the application holds a location, and are narrowed from
		// double to float.
		if (location != null) {
			oks.setLatitude((float) location.getLatitude());
			oks.setLongitude((float) location.getLongitude());
		}
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}

		// 令编辑页面显示为Dialog模式
		oks.setDialogMode();

		// The SMS platform is hidden from the share list.
		oks.addHiddenPlatform(ShortMessage.NAME);
		oks.show(MyYudingDetailActivity.this);
	}

}
