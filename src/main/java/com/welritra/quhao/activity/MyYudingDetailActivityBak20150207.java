/*
 * Shows one reservation, received as a serialized YudingVO, and lets the user call the merchant,
 * cancel, share, order dishes ahead and confirm a finished meal. onCreate binds the views and,
 * when a reservation is present, posts message 200 so that yudingDetailHandler fills in the text
 * and sets the buttons from yudingVO.status. For some statuses it then calls getCaidan, whose
 * network task stores the ordered menu in vo and posts 1000 to caidanHandler, which refines the
 * layout and lists the dishes. yudingVO, from and vo are shared by both handlers and by onClick,
 * which blocks repeated taps with isClick until message 1000 reaches unlockHandler.
 */
package com.welritra.quhao.activity;

import android.app.Activity;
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
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.WodeCaidanAdapter;
import com.welritra.quhao.task.CancelYudingTask;
import com.welritra.quhao.task.DingdanConfirmTask;
import com.welritra.quhao.task.GetMyPaiduiYudingsTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.FileUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.ConfirmDingdanVO;
import com.welritra.quhao.vo.QuhaoYudingDingdanDeitalsVO;
import com.welritra.quhao.vo.YudingVO;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity that renders a reservation's state; layout visibility is recomputed in two passes,
 * first from yudingVO alone and then again once the menu details in vo arrive.
 */
public class MyYudingDetailActivityBak20150207 extends QuhaoBaseActivity {

	private TextView shijian;
	private TextView merchantName;
	private TextView address;
	private TextView merchantContact;
	private TextView renshu;
	private TextView name;
	private TextView userPhone;
	private TextView beizhu;
	private TextView baoxiang;
	private TextView yudingNumber;
	/**
	 * Launching intent, kept so onCreate can read the "yuding" and "from" extras.
	 */
	private Intent intent;

	private LinearLayout diancaiLayout;
	private Button btnCall; //电话商家
	private Button btnCancel;//取消预定
	private Button btnShare;//分享
	private Button btnDiancai; //点菜
	private Button btnConfirm; //确认按钮
	private LinearLayout caidanLayout; //菜单列表总布局
	private ListView caidanListView;
	private TextView tvZongji;  //菜单添加合计
	private WodeCaidanAdapter caidanAdapter;
	private LinearLayout caidanAllLayout;
	private LinearLayout llDingdanLayout;
	private TextView dingdanhaoView;
	private TextView createdTimeView;
	private TextView jifenView;
	private LinearLayout reasonLayout;
	private TextView reason;


	/**
	 * Request code passed to startActivityForResult for the ordering screen and matched in
	 * onActivityResult.
	 */
	private static final int DIANCAI = 101;
	/**
	 * Local path of the logo image written by FileUtil.saveLogo, attached to shares only when
	 * non-empty.
	 */
	private String shareImagePath;

	/**
	 * Menu and order details loaded by getCaidan; null until a fetch succeeds and reset to null
	 * when a fetch fails, and a key of "false" marks a server-side failure whose cause is toasted.
	 */
	private QuhaoYudingDingdanDeitalsVO vo;
	private YudingVO yudingVO;
	/**
	 * Origin of the screen; only the value "current" enables the paid-menu and refund-notice
	 * paths.
	 */
	private String from;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yuding_detail_layout);

		super.onCreate(savedInstanceState);
		// Writes the logo to a file once so showShare can attach it without doing the work on each
		// share.
		shareImagePath = FileUtil.saveLogo(this);

		llDingdanLayout = (LinearLayout) findViewById(R.id.ll_dingdan);
		llDingdanLayout.setVisibility(View.GONE);

		intent = getIntent();
		// The reservation comes from the intent first and may be replaced below by saved instance
		// state.
		yudingVO =(YudingVO)intent.getSerializableExtra("yuding");
		from = intent.getStringExtra("from");

		btnBack.setOnClickListener(goBack(this));

		shijian = (TextView) findViewById(R.id.shijian);
		merchantName = (TextView) findViewById(R.id.merchant_name);
		address = (TextView) findViewById(R.id.address);
		merchantContact = (TextView) findViewById(R.id.merchant_phone);
		renshu = (TextView)findViewById(R.id.renshu);
		name = (TextView)findViewById(R.id.name);
		userPhone = (TextView)findViewById(R.id.user_phone);
		beizhu = (TextView)findViewById(R.id.beizhu);
		baoxiang = (TextView)findViewById(R.id.baoxiang);
		yudingNumber = (TextView)findViewById(R.id.yuding_number);
		reasonLayout = (LinearLayout)findViewById(R.id.reason_layout);
		reason = (TextView)findViewById(R.id.reason);

		// Restoring after the intent read means the saved copy wins after a process restart, which
		// keeps changes made in onActivityResult.
		if(savedInstanceState != null && savedInstanceState.getSerializable("yuding") != null){
			yudingVO =(YudingVO) savedInstanceState.getSerializable("yuding");
			from = savedInstanceState.getString("from");
		}
		btnCall = (Button) findViewById(R.id.btn_call_merchant);
		btnCall.setOnClickListener(this);

		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		btnShare = (Button) findViewById(R.id.btn_share);
		btnShare.setOnClickListener(this);

		diancaiLayout = (LinearLayout) findViewById(R.id.diancai_layout);
		btnDiancai = (Button) findViewById(R.id.btn_diancai);
		btnDiancai.setOnClickListener(this);

		caidanAllLayout = (LinearLayout) findViewById(R.id.caidan_layout);
		caidanLayout = (LinearLayout) findViewById(R.id.dingdan_diancai_list_layout);
		caidanListView = (ListView) findViewById(R.id.dingdan_foods_listview);
		tvZongji = (TextView) findViewById(R.id.tv_zongji);

		dingdanhaoView = (TextView) findViewById(R.id.dingdan_hao_view);
		createdTimeView = (TextView) findViewById(R.id.time);
		jifenView = (TextView) findViewById(R.id.jifen);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);


		// Without a reservation nothing is posted, so the loading bar shown below stays visible
		// and no details appear.
		if (yudingVO != null) {
			yudingDetailHandler.sendEmptyMessage(200);
		}

		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);


	}

	/**
	 * Second layout pass, run only after getCaidan finishes (or fails), when vo tells whether an
	 * order with dishes exists.
	 */
	private Handler caidanHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				super.handleMessage(msg);

				// For confirmed reservations only the "current" view is adjusted here; the other
				// statuses are handled whether or not vo loaded.
				if ("confirmed".equals(yudingVO.status)) {
					if ("current".equals(from)) {
						// A dish order counts only if the reservation is marked ordered and the
						// menu fetch returned a usable vo.
						if (yudingVO.yidiancai && vo!=null && !"false".equals(vo.key)) {
							if ("SUCCESS".equalsIgnoreCase(yudingVO.zhifuzhuangtai)||"TRADE_FINISHED".equalsIgnoreCase(yudingVO.zhifuzhuangtai)||"TRADE_SUCCESS".equalsIgnoreCase(yudingVO.zhifuzhuangtai)) {
								btnDiancai.setVisibility(View.GONE);
								btnDiancai.setText("提前点单");
							} else if ("WAIT_BUYER_PAY".equalsIgnoreCase(yudingVO.zhifuzhuangtai)){
								btnDiancai.setVisibility(View.GONE);
								btnDiancai.setText("提前点单");
							}else if ("TRADE_CLOSED".equalsIgnoreCase(yudingVO.zhifuzhuangtai)){
								diancaiLayout.setVisibility(View.VISIBLE);
								caidanAllLayout.setVisibility(View.VISIBLE);
								caidanLayout.setVisibility(View.VISIBLE);
								btnDiancai.setVisibility(View.VISIBLE);
								btnDiancai.setText("已退款");
								btnDiancai.setEnabled(false);
							}
							diancaiLayout.setVisibility(View.GONE);
							caidanAllLayout.setVisibility(View.VISIBLE);
							caidanLayout.setVisibility(View.VISIBLE);
						}else {
							diancaiLayout.setVisibility(View.VISIBLE);
							caidanLayout.setVisibility(View.GONE);
							btnDiancai.setText("提前点单");
							caidanAllLayout.setVisibility(View.GONE);

						}
					}
				}else if("rejected".equals(yudingVO.status)) {//商家拒绝预订
					btnDiancai.setEnabled(false);
					diancaiLayout.setVisibility(View.GONE);
					btnCancel.setVisibility(View.GONE);
					caidanAllLayout.setVisibility(View.GONE);
				}else if("finished".equals(yudingVO.status)){//就餐已确认
					// A finished meal shows the menu block only when the order details loaded.
					if (vo!=null && !"false".equals(vo.key)) {
						caidanAllLayout.setVisibility(View.VISIBLE);
					}else {
						caidanAllLayout.setVisibility(View.GONE);//隐藏菜单
					}
					caidanLayout.setVisibility(View.VISIBLE);
					btnConfirm.setVisibility(View.VISIBLE);
					// The confirm button is disabled once the order reports yiqueren, so a meal
					// cannot be confirmed twice from here.
					if (vo!=null && !"false".equals(vo.key) && vo.yiqueren) {
						btnConfirm.setEnabled(false);
						btnConfirm.setText("已确认");
					}else {
						btnConfirm.setEnabled(true);
						btnConfirm.setText("已就餐，请确认");
					}
					btnDiancai.setEnabled(false);
					diancaiLayout.setVisibility(View.GONE);
					btnCancel.setVisibility(View.GONE);
				}else if("cancelTemp".equals(yudingVO.status)){
					if (vo!=null && !"false".equals(vo.key)) {
						btnDiancai.setEnabled(false);
						diancaiLayout.setVisibility(View.GONE);
						btnCancel.setVisibility(View.GONE);
						caidanAllLayout.setVisibility(View.VISIBLE);
						caidanLayout.setVisibility(View.VISIBLE);
						btnConfirm.setVisibility(View.GONE);
					}else {
						btnDiancai.setEnabled(false);
						diancaiLayout.setVisibility(View.GONE);
						btnCancel.setVisibility(View.GONE);
						caidanAllLayout.setVisibility(View.VISIBLE);
						caidanLayout.setVisibility(View.GONE);
						btnConfirm.setVisibility(View.GONE);
					}
				}else if("expired".equals(yudingVO.status)){
					if (vo!=null && !"false".equals(vo.key)) {
						btnDiancai.setEnabled(false);
						diancaiLayout.setVisibility(View.GONE);
						btnCancel.setVisibility(View.GONE);
						caidanAllLayout.setVisibility(View.VISIBLE);
						caidanLayout.setVisibility(View.VISIBLE);
						btnConfirm.setVisibility(View.GONE);
					}else {
						btnDiancai.setEnabled(false);
						diancaiLayout.setVisibility(View.GONE);
						btnCancel.setVisibility(View.GONE);
						caidanAllLayout.setVisibility(View.VISIBLE);
						caidanLayout.setVisibility(View.GONE);
						btnConfirm.setVisibility(View.GONE);
					}
				}
				// Whatever the status, a missing or failed vo hides the dish list and releases the
				// click lock at once, while a good vo is rendered by caidanDisplay.
				if (vo == null) {
					caidanLayout.setVisibility(View.GONE);
					unlockHandler.sendEmptyMessage(1000);
				} else if ("false".equals(vo.key)) {
					caidanLayout.setVisibility(View.GONE);
					unlockHandler.sendEmptyMessage(1000);
					Toast.makeText(MyYudingDetailActivityBak20150207.this, vo.cause, Toast.LENGTH_SHORT).show();
				} else {
					caidanDisplay();
				}

			}
		}

		// Fills the order header and dish list from vo, then sizes the list to its full content so
		// it can sit inside a scrolling layout without scrolling itself.
		private void caidanDisplay() {
			if (vo.dvo!=null) {
				// Shows only the last six characters of the order id, so the id must be at least
				// six characters long; an id ending in "a1b2c3" shows "订单号:a1b2c3".
				dingdanhaoView.setText("订单号:"+vo.dvo.id.substring(vo.dvo.id.length()-6));
				createdTimeView.setText("付款时间: "+vo.dvo.created);
				tvZongji.setText("总计:"+vo.dvo.totalPrice+"元");

			}
			// The adapter is created once and afterwards only its list is swapped, followed by
			// notifyDataSetChanged below.
			if (caidanAdapter == null) {
				caidanAdapter = new WodeCaidanAdapter(MyYudingDetailActivityBak20150207.this, caidanListView,vo.caivolist);
				caidanListView.setAdapter(caidanAdapter);
			} else {
				caidanAdapter.vos = vo.caivolist;
			}
			//定动态显示高度
			int paiduiTotalHeight = 0;
			int len = caidanAdapter.getCount();
			for (int i = 0; i < len; i++) {
				// Measuring each row with 0 for both specs (MeasureSpec.UNSPECIFIED) gives its
				// natural height.
				View listItem = caidanAdapter.getView(i, null, caidanListView);
				listItem.measure(0, 0);
				paiduiTotalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = caidanListView.getLayoutParams();
			// Height is the summed row heights plus one divider between each pair of rows; three
			// rows of 80 px with a 2 px divider give 240 + 2 × 2 = 244 px.
			params.height = paiduiTotalHeight+ (caidanListView.getDividerHeight() * (caidanListView.getCount() - 1));
			caidanListView.setLayoutParams(params);
			caidanAdapter.notifyDataSetChanged();

			// The click lock is released one second after the list is shown.
			unlockHandler.sendEmptyMessageDelayed(1000, 1000);
		}
	};

	/**
	 * 获取订单的菜单
	 */
	private void getCaidan() {
		// With no network the handler still runs, using whatever vo already holds, so the layout
		// is finished and the lock released.
		if (!ActivityUtil.isNetWorkAvailable(MyYudingDetailActivityBak20150207.this)) {
			Toast.makeText(this, R.string.network_error_info, Toast.LENGTH_SHORT).show();
			caidanHandler.sendEmptyMessage(1000);
		}else {
			// A menu can only be fetched for a logged-in user with account info; otherwise the
			// screen closes.
			if(QHClientApplication.getInstance().isLogined&&QHClientApplication.getInstance().getAccountInfo()!=null){
				String url = "dingdan/chakancaidan?type=yuding&id="+yudingVO.id;
				try {
					// The task gets two callbacks: the first parses task.jsonPack into vo, the
					// second clears vo; both post 1000 so caidanHandler always runs.
					final GetMyPaiduiYudingsTask task = new GetMyPaiduiYudingsTask(0,this,url);
					task.execute(new Runnable() {
						public void run() {
							JsonPack jsonPack = task.jsonPack;
							vo =  ParseJson.getQuhaoYudingDingdanDeitalsVO(jsonPack.getObj());
							MyYudingDetailActivityBak20150207.this.caidanHandler.sendEmptyMessage(1000);
						}
					}, new Runnable() {
						public void run() {
							vo = null;
							caidanHandler.sendEmptyMessage(1000);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					vo = null;
					caidanHandler.sendEmptyMessage(1000);
				}
			}else {
				Toast.makeText(this, "请先登录后查看", Toast.LENGTH_SHORT).show();
				finish();
			}
		}

	}

	/**
	 * First layout pass, posted from onCreate with message 200: hides the loading bar, fills the
	 * reservation text and sets buttons by status.
	 */
	private Handler yudingDetailHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				super.handleMessage(msg);
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				if(yudingVO !=null){
					shijian.setText("预约时间:"+yudingVO.shijian);
					merchantName.setText(yudingVO.merchantName);
					// Both contact fields are checked in turn, so when both are set the tel value
					// overwrites merchantContact.
					if (StringUtils.isNotNull(yudingVO.merchantContact)) {
						merchantContact.setText("商户电话:"+yudingVO.merchantContact);
					}
					if (StringUtils.isNotNull(yudingVO.tel)) {
						merchantContact.setText("商户电话:"+yudingVO.tel);
					}
					address.setText(yudingVO.address);
					renshu.setText("预约人数:"+yudingVO.renshu);
					name.setText("姓名:"+yudingVO.xing);
					userPhone.setText("预约电话:"+yudingVO.mobile);
					if(StringUtils.isNull(yudingVO.beizhu)){
						beizhu.setText("备注：暂无");
					}else{
						beizhu.setText("备注："+yudingVO.beizhu);
					}
					// Like the order number, the reservation number shows the last six characters
					// of yudingVO.id, which must therefore have at least six characters.
					yudingNumber.setText("预约号码:"+yudingVO.id.substring(yudingVO.id.length()-6));
					// Two flags give three texts: baojian false means the hall is fine, baojian
					// with baojianOptional means a private room is wanted but the hall is
					// accepted, and baojian alone means a private room only.
					if(yudingVO.baojian){
						if (yudingVO.baojianOptional) {
							baoxiang.setText("包厢情况:没有包房，可以接受大厅");
						}else {
							baoxiang.setText("包厢情况:只要包房");
						}
					}else {
						baoxiang.setText("包厢情况:可以接受大厅");
					}

					// Before the merchant confirms, the order-ahead row is shown but its button
					// disabled, and cancelling is still allowed.
					if ("created".equals(yudingVO.status)) {//商家没确认
						btnDiancai.setEnabled(false);
						diancaiLayout.setVisibility(View.VISIBLE);
						btnCancel.setVisibility(View.VISIBLE);
						caidanAllLayout.setVisibility(View.GONE);

					}else if("canceled".equals(yudingVO.status)){
						btnDiancai.setEnabled(false);
						diancaiLayout.setVisibility(View.GONE);
						btnCancel.setVisibility(View.GONE);
						caidanAllLayout.setVisibility(View.GONE);
					}else if ("confirmed".equals(yudingVO.status)) {
						btnDiancai.setEnabled(true);
						diancaiLayout.setVisibility(View.VISIBLE);
						btnCancel.setVisibility(View.VISIBLE);
						caidanAllLayout.setVisibility(View.GONE);

						// From the current list, an already placed order that is paid or awaiting
						// payment hides the order-ahead button and fetches the dish list; any
						// other payment state offers ordering again.
						if ("current".equals(from) && yudingVO.yidiancai) {
							if ("SUCCESS".equalsIgnoreCase(yudingVO.zhifuzhuangtai)||"TRADE_FINISHED".equalsIgnoreCase(yudingVO.zhifuzhuangtai)||"TRADE_SUCCESS".equalsIgnoreCase(yudingVO.zhifuzhuangtai)) {
								btnDiancai.setText("提前点单");
								diancaiLayout.setVisibility(View.GONE);
								caidanLayout.setVisibility(View.VISIBLE);
								getCaidan();
							} else if("WAIT_BUYER_PAY".equalsIgnoreCase(yudingVO.zhifuzhuangtai)) {
								btnDiancai.setText("提前点单");
								diancaiLayout.setVisibility(View.GONE);
								caidanLayout.setVisibility(View.VISIBLE);
								getCaidan();
							}else {
								btnDiancai.setText("提前点单");
								btnDiancai.setEnabled(true);
								diancaiLayout.setVisibility(View.VISIBLE);
								caidanLayout.setVisibility(View.GONE);
							}
						} else {
							diancaiLayout.setVisibility(View.VISIBLE);
							caidanLayout.setVisibility(View.GONE);
							btnDiancai.setText("提前点单");
							btnDiancai.setEnabled(true);
						}
					}else if("rejected".equals(yudingVO.status)) {//商家拒绝预订
						btnDiancai.setEnabled(false);
						diancaiLayout.setVisibility(View.GONE);
						btnCancel.setVisibility(View.GONE);
						caidanAllLayout.setVisibility(View.GONE);
					}else if("finished".equals(yudingVO.status)){//就餐已确认
							// Finished, cancelTemp and expired reservations hide the menu block
							// here and let caidanHandler show it once getCaidan returns.
							getCaidan();//获取订单的菜单

						btnDiancai.setEnabled(false);
						diancaiLayout.setVisibility(View.GONE);
						btnCancel.setVisibility(View.GONE);
						caidanAllLayout.setVisibility(View.GONE);
					}else if("cancelTemp".equals(yudingVO.status)){
							getCaidan();//获取订单的菜单

						btnDiancai.setEnabled(false);
						diancaiLayout.setVisibility(View.GONE);
						btnCancel.setVisibility(View.GONE);
						caidanAllLayout.setVisibility(View.GONE);
					}else if("expired".equals(yudingVO.status)){
							getCaidan();//获取订单的菜单
						btnDiancai.setEnabled(false);
						diancaiLayout.setVisibility(View.GONE);
						btnCancel.setVisibility(View.GONE);
						caidanAllLayout.setVisibility(View.GONE);
					}

					// Rejected and cancelTemp reservations both show a reason line taken from
					// rejectReason.
					if("rejected".equals(yudingVO.status)){ //商家拒绝
						reasonLayout.setVisibility(View.VISIBLE);
						reason.setText("原因:"+yudingVO.rejectReason);
					}else if("cancelTemp".equals(yudingVO.status)){
						reasonLayout.setVisibility(View.VISIBLE);
						reason.setText("原因:"+yudingVO.rejectReason);
					}else {
						reasonLayout.setVisibility(View.GONE);
					}

				}else{
					Toast.makeText(MyYudingDetailActivityBak20150207.this, "没有该预定了", Toast.LENGTH_SHORT).show();
					finish();
				}

				// The click lock is released one second after the details are shown.
				unlockHandler.sendEmptyMessageDelayed(1000, 1000);

			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == DIANCAI) {
			String diancaiFlag = data.getStringExtra("diancaiFlag");
			if ("success".equals(diancaiFlag)) {
				// "success" marks the order as paid with SUCCESS, and "waitting" marks it as
				// WAIT_BUYER_PAY; any other flag leaves the reservation unchanged.
				btnDiancai.setText("已点单，查看点单");//zhifuzhuangtai：SUCCESS
				yudingVO.yidiancai = true;
				yudingVO.zhifuzhuangtai = "SUCCESS";
			}else if ("waitting".equals(diancaiFlag)) {
				btnDiancai.setText("已点单，支付信息请到我的取号情况中查看");
				yudingVO.yidiancai = true;
				yudingVO.zhifuzhuangtai = "WAIT_BUYER_PAY";
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (yudingVO!=null) {
			outState.putSerializable("yuding", yudingVO);
			outState.putString("from", from);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		if (!isClick) {
			//防止重复点击
			isClick = true;
			switch (v.getId()) {

			case R.id.btn_share:
				// Sharing needs a merchant name; without it only the lock is released.
				if (yudingVO != null && yudingVO.merchantName != null) {
					ShareSDK.initSDK(this);
					showShare(false, null, false);
					unlockHandler.sendEmptyMessageDelayed(1000, 10);
				} else {
					unlockHandler.sendEmptyMessageDelayed(1000, 10);
				}
				break;
			case R.id.btn_diancai:
				// The lock is released before the status check, so the early return below still
				// leaves buttons usable.
				unlockHandler.sendEmptyMessageDelayed(1000, 0);
				if(yudingVO!=null){
					// Ordering ahead is only allowed once the merchant has confirmed the
					// reservation.
					if (!"confirmed".equalsIgnoreCase(yudingVO.status)) {
						Toast.makeText(MyYudingDetailActivityBak20150207.this, "请等待商家确认后，再点单", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent2 = new Intent(this, MerchantFoodsActivity.class);
					intent2.putExtra("merchantId", yudingVO.mid);		//商家ID
					intent2.putExtra("address", yudingVO.address);	//商家地址
					intent2.putExtra("mImg", yudingVO.merchantImage);		//商家图片
					intent2.putExtra("mname", yudingVO.merchantName);		//商家名称
					intent2.putExtra("diancaiType", "yuding");
					intent2.putExtra("externalId", yudingVO.id);		//预定ID
					// Opens the menu screen tied to this reservation id with diancaiType "yuding",
					// then closes this screen.
					startActivityForResult(intent2,DIANCAI );
					finish();
				}
				break;
			case R.id.btn_call_merchant:
				unlockHandler.sendEmptyMessage(1000);
				// The tel field is preferred, with merchantContact as the fallback when tel is
				// empty.
				final String phoneNO = yudingVO.tel;
				String phoneNumber = "";
				if (StringUtils.isNull(phoneNO)) {
					phoneNumber = yudingVO.merchantContact;
				}else {
					phoneNumber = phoneNO;
				}

				if(StringUtils.isNotNull(phoneNumber)){
					// Several numbers may be stored comma-separated; "a,b" becomes two choices in
					// the dialog.
					final String phones[] = phoneNumber.split(",");
					AlertDialog dialog = new AlertDialog.Builder(this).setTitle("请选择")
						.setItems(phones, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								// ACTION_DIAL opens the dialer with the number filled in rather
								// than placing the call.
								Intent it = new Intent("android.intent.action.DIAL", Uri.parse("tel:"+ phones[which]));
								startActivity(it);
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						})
						.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}else{
					Toast.makeText(this, "此商家还未添加联系方式", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_cancel:
				if(QHClientApplication.getInstance().isLogined&&QHClientApplication.getInstance().getAccountInfo()!=null){
					String msg;
					// The refund notice is shown only for a reservation from the current list with
					// a placed order that is paid or awaiting payment.
					if ("current".equalsIgnoreCase(from) && yudingVO.yidiancai && ("SUCCESS".equalsIgnoreCase(yudingVO.zhifuzhuangtai)||"TRADE_FINISHED".equalsIgnoreCase(yudingVO.zhifuzhuangtai)||"TRADE_SUCCESS".equalsIgnoreCase(yudingVO.zhifuzhuangtai)||"WAIT_BUYER_PAY".equalsIgnoreCase(yudingVO.zhifuzhuangtai))) {
						msg = "您确定要取消该号码吗？退款将在7个工作日到原有账户上。";
					}else {
						msg = "您确定要取消该号码吗？";
					}
					Dialog dialog = new AlertDialog.Builder(this)
							.setTitle("温馨提示")
							.setMessage(msg)
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
									String accountId = QHClientApplication.getInstance().getAccountInfo().getAccountId();
									// Cancel request carrying the reservation id and the logged-in
									// account id.
									String url = "yuding/cancel?yid="+yudingVO.id+"&aid="+accountId;
									final CancelYudingTask task = new CancelYudingTask(R.string.waitting,MyYudingDetailActivityBak20150207.this,url);
									task.execute(new Runnable() {
										public void run() {
											JsonPack json = task.jsonPack;
											if (json.getObj()!=null) {
												// The cancel counts as done only when the response
												// object equals the string "true"; the screen then
												// closes, and any other answer shows the failure
												// toast.
												if ("true".equals(json.getObj())) {
													MyYudingDetailActivityBak20150207.this.finish();
												}else {
													Toast.makeText(MyYudingDetailActivityBak20150207.this, "亲，网络异常，取消失败哦。", Toast.LENGTH_SHORT).show();
												}
											}else {
												Toast.makeText(MyYudingDetailActivityBak20150207.this, "亲，网络异常，取消失败哦。", Toast.LENGTH_SHORT).show();
											}
											unlockHandler.sendEmptyMessageDelayed(1000, 0);
										}
									}, new Runnable() {
										public void run() {
											unlockHandler.sendEmptyMessageDelayed(1000, 0);
											Toast.makeText(MyYudingDetailActivityBak20150207.this, "亲，网络异常，取消失败哦。", Toast.LENGTH_SHORT).show();
										}
									});
								}
							})
							.setNegativeButton("否", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									unlockHandler.sendEmptyMessageDelayed(1000, 0);
								}
							})
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
									unlockHandler.sendEmptyMessageDelayed(1000, 0);
								}
							})
							.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}else{
					// A user who is not logged in is sent to the login screen instead of
					// cancelling.
					Intent loginIntent = new Intent();
					loginIntent.setClass(this,LoginActivity.class);
					startActivity(loginIntent);
					unlockHandler.sendEmptyMessageDelayed(1000, 0);
				}
				break;
			case R.id.btn_confirm:
				if(QHClientApplication.getInstance().isLogined&&QHClientApplication.getInstance().getAccountInfo()!=null){

					// Confirming needs the order loaded by getCaidan, because its id is sent as
					// did.
					if (vo!=null && vo.dvo!=null) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("aid", QHClientApplication.getInstance().getAccountInfo().getAccountId());
						params.put("did", vo.dvo.id);

						String url = "dingdan/userConfirm";
						final DingdanConfirmTask task = new DingdanConfirmTask(R.string.waitting,MyYudingDetailActivityBak20150207.this,url, params);
						task.execute(new Runnable() {
							public void run() {
								JsonPack json = task.jsonPack;
								if(json.getObj()!=null){
									ConfirmDingdanVO vo = ParseJson.getConfirmDingdanVO(json.getObj());
									// Success requires a parsed reply whose key is "true"; a
									// parsed failure shows the server's cause, and a missing reply
									// shows a network message.
									if (vo!=null && "true".equals(vo.key)) {
										Toast.makeText(MyYudingDetailActivityBak20150207.this, "确认成功", Toast.LENGTH_SHORT).show();
										MyYudingDetailActivityBak20150207.this.finish();
									}else if (vo!=null){
										Toast.makeText(MyYudingDetailActivityBak20150207.this, vo.cause, Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(MyYudingDetailActivityBak20150207.this, "亲，网络异常，确认失败哦。", Toast.LENGTH_SHORT).show();
									}
								}else{
									Toast.makeText(MyYudingDetailActivityBak20150207.this, "亲，网络异常，确认失败哦。", Toast.LENGTH_SHORT).show();
								}
								unlockHandler.sendEmptyMessageDelayed(1000, 0);
							}
						}, new Runnable() {
							public void run() {
								Toast.makeText(MyYudingDetailActivityBak20150207.this, "亲，网络异常，确认失败哦。", Toast.LENGTH_SHORT).show();
								unlockHandler.sendEmptyMessageDelayed(1000, 0);
							}
						});
					}else {
						Toast.makeText(this, "亲，该号码失效了，请重新进入查看。", Toast.LENGTH_SHORT).show();
						unlockHandler.sendEmptyMessageDelayed(1000, 0);
					}
				}else {
					Toast.makeText(this, "亲，登录状态过期，请返回重新登录！", Toast.LENGTH_SHORT).show();
					unlockHandler.sendEmptyMessageDelayed(1000, 0);
				}
				break;
			default:
				// Unknown views release the lock after one second.
				unlockHandler.sendEmptyMessageDelayed(1000, 1000);
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch for other listeners.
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

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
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
	 * bounds in window coordinates.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();

			// The bounds are strict, so a touch on the edge counts as outside; a field at left 10
			// with width 100 has right 110, and x = 110 hides the keyboard.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}


	/**
	 * Builds and shows the share dialog; silent and platform are passed through to OnekeyShare,
	 * and the text names the merchant when one is known.
	 */
	private void showShare(boolean silent, String platform, boolean captureView) {

		OnekeyShare oks = new OnekeyShare();
		oks.setAddress("");
		oks.setTitle("取号啦--不止于排队！");
		oks.setTitleUrl("http://www.queue-app.example/autodowndown?type=android");
		if(yudingVO.merchantName!=null){
			oks.setText("#取号啦# 发现个超牛逼的APP，再也不担心排多长的队了。我在\""+yudingVO.merchantName+"\"用手机直接拿号不用排队，还可以和一起排队的人扯淡聊天，快去体验全新的排队模式吧。@取号啦");
		}else{
			oks.setText("#取号啦# 发现个超牛逼的APP，再也不担心排多长的队了。我用手机直接拿号不用排队，还可以和一起排队的人扯淡聊天，快去体验全新的排队模式吧。@取号啦");
		}
		// The logo is attached as both image and file only if saveLogo produced a path.
		if (StringUtils.isNotNull(shareImagePath)) {
			oks.setImagePath(shareImagePath);
			oks.setFilePath(shareImagePath);
		}
		oks.setUrl("http://www.queue-app.example/autodowndown?type=android");
		oks.setComment(getString(R.string.share));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.queue-app.example/autodowndown?type=android");

		// Location is added only when the application holds a fix, narrowed from double to float
		// as the setters take.
		AMapLocation location = QHClientApplication.getInstance().location;
		if (location != null) {
			oks.setLatitude((float) location.getLatitude());
			oks.setLongitude((float) location.getLongitude());
		}

		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.setDialogMode();
		// The SMS platform is removed from the choices offered in the dialog.
		oks.addHiddenPlatform(ShortMessage.NAME); // 隐藏短信
		oks.show(this);
	}
}
