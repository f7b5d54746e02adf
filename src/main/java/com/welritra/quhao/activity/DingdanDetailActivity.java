/*
 * Shows one order passed in the intent extra "dingdan": merchant name and address, remark, short
 * order number, payment time, total and the list of ordered dishes loaded from the server.
 * onCreate binds the views, shows the loading bar and calls getCaidan, which checks network, order
 * id and login before running a task. Both the task's success and failure callbacks set caidan and
 * post message 200 to caidanHandler, which swaps the loading bar for the content and fills the
 * views. Clicks open the merchant's page or a dialer, and isClick drops taps that arrive while it
 * is set.
 */
package com.welritra.quhao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.welritra.quhao.task.GetMyPaiduiYudingsTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.CaidanVO;
import com.welritra.quhao.vo.DingdanVO;

public class DingdanDetailActivity extends QuhaoBaseActivity {
	
	/**
	 * Dish data for the order; stays null until the task succeeds, and is reset to null on
	 * failure, which hides the dish section and makes the call button do nothing.
	 */
	private CaidanVO caidan;
	
	/**
	 * Only what == 200 is handled; when caidan is null the order fields are left unfilled and the
	 * unlock message is posted at once instead of after one second.
	 */
	private Handler caidanHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 200) {
				super.handleMessage(msg);
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				if (caidan != null) {
					caidanLayout.setVisibility(View.VISIBLE);
					mNameView.setText(vo.merchantName);
					mAddressView.setText(vo.merchantAddress);
					if (StringUtils.isNull(vo.beizhu)) {
						beizhuLayout.setVisibility(View.GONE);
						beizhuView.setText("备注：暂无");
					} else {
						beizhuLayout.setVisibility(View.VISIBLE);
						beizhuView.setText("备注："+vo.beizhu);	
					}
					if (caidan != null) {
						// Shows only the last six characters of vo.id, so a 24-character id is cut
						// at index 18; the id must be at least six characters long.
						dingdanhaoView.setText("订单号:"+vo.id.substring(vo.id.length()-6));
						createdTimeView.setText("付款时间: " + vo.created);
						tvZongji.setText("总计:"+vo.totalPrice+"元");
					}
					// The adapter is built once; later messages only swap its vos list before
					// notifyDataSetChanged.
					if (caidanAdapter == null) {
						caidanAdapter = new WodeCaidanAdapter(DingdanDetailActivity.this, caidanListView, caidan.list);
						caidanListView.setAdapter(caidanAdapter);
					} else {
						caidanAdapter.vos = caidan.list;
					}
					// Measures each row unconstrained and sums the heights, then adds one divider
					// between each pair of rows so the list shows every row at full height; three
					// 80 px rows with a 2 px divider give 240 + 2 × 2 = 244 px.
					int paiduiTotalHeight = 0;
					final int len = caidanAdapter.getCount();
					for (int i = 0; i < len; i++) {
						View childView = caidanAdapter.getView(i, null, caidanListView);
						childView.measure(0, 0);
						paiduiTotalHeight += childView.getMeasuredHeight();
					}
					ViewGroup.LayoutParams params = caidanListView.getLayoutParams();
					params.height = paiduiTotalHeight+caidanListView.getDividerHeight()*(caidanListView.getCount()-1);
					caidanListView.setLayoutParams(params);
					caidanAdapter.notifyDataSetChanged();
					unlockHandler.sendEmptyMessageDelayed(1000, 1000);
				} else {
					caidanLayout.setVisibility(View.GONE);
					unlockHandler.sendEmptyMessage(1000);
				}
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

	private DingdanVO vo;
	private ListView caidanListView;
	private TextView createdTimeView;
	private TextView mNameView;
	private LinearLayout mLayout;
	private TextView mAddressView;
	private LinearLayout beizhuLayout;
	private TextView beizhuView;
	private LinearLayout caidanLayout;
	private WodeCaidanAdapter caidanAdapter;
	private TextView dingdanhaoView;
	private Button btnCall;
	private TextView tvZongji;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, and the layout is set before
		// super.onCreate because btnBack is used right after it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dingdan_detail_layout);
		super.onCreate(savedInstanceState);
		btnBack.setOnClickListener(QuhaoBaseActivity.goBack(this, getClass().getName()));
		
		vo = (DingdanVO) getIntent().getSerializableExtra("dingdan");
		btnCall = (Button) findViewById(R.id.btn_call);
		btnCall.setOnClickListener(this);
		tvZongji = (TextView) findViewById(R.id.tv_zongji);
		mLayout = (LinearLayout) findViewById(R.id.merchant_layout);
		mLayout.setOnClickListener(this);
		mNameView = (TextView)findViewById(R.id.merchant_name);
		mAddressView = (TextView)findViewById(R.id.merchant_address);
		beizhuLayout = (LinearLayout) findViewById(R.id.beizhu_layout);
		beizhuView = (TextView) findViewById(R.id.beizhu);
		caidanLayout = (LinearLayout) findViewById(R.id.dingdan_diancai_list_layout);
		caidanListView = (ListView) findViewById(R.id.dingdan_foods_listview);
		dingdanhaoView = (TextView) findViewById(R.id.dingdan_hao_view);
		createdTimeView = (TextView) findViewById(R.id.time);
		
		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);
		getCaidan();
	}
	
	private void getCaidan() {
		// With no network, message 200 is still posted so the loading bar goes away; caidan is
		// still null, so the dish section is hidden.
		if (!ActivityUtil.isNetWorkAvailable(this)) {
			Toast.makeText(this, R.string.network_error_info, Toast.LENGTH_SHORT).show();
			caidanHandler.sendEmptyMessage(200);
			return;
		}
		// A missing order or empty id closes the screen instead of requesting a list for nothing.
		if (vo == null || StringUtils.isNull(vo.id)) {
			Toast.makeText(this, "抱歉，亲，该订单已不存在！", Toast.LENGTH_SHORT).show();
			unlockHandler.sendEmptyMessage(1000);
			finish();
			return;
		}
		if (!QHClientApplication.getInstance().isLogined
				|| QHClientApplication.getInstance().getAccountInfo() == null) {
			Toast.makeText(this, "请先登录后查看", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		String url = "merchantapp/checkCaidan?did=" + vo.id;
		try {
			// The first Runnable runs on success and parses task.jsonPack into caidan; the second
			// runs on failure. An exception while creating or starting the task also posts 200, so
			// the loading bar never stays up.
			final GetMyPaiduiYudingsTask task = new GetMyPaiduiYudingsTask(0, this, url);
			task.execute(new Runnable() {
				@Override
				public void run() {
					final JsonPack jsonPack = task.jsonPack;
					caidan = ParseJson.getCaidanVO(jsonPack.getObj());
					caidanHandler.sendEmptyMessage(200);
				}
			}, new Runnable() {
				
				@Override
				public void run() {
					caidan = null;
					caidanHandler.sendEmptyMessage(200);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			caidanHandler.sendEmptyMessage(200);
		}
	}

	@Override
	public void onClick(View v) {
		// isClick is set here and each branch posts 1000 to unlockHandler, after 0 ms for the
		// merchant block and 10 ms otherwise.
		if (isClick) {
			return;
		}
		isClick = true;
		switch (v.getId()) {
		case R.id.merchant_layout://店铺
			unlockHandler.sendEmptyMessageDelayed(1000, 0);
			if (vo == null) {
				Toast.makeText(this, "亲，该订单已不存在了！", Toast.LENGTH_SHORT).show();
				return;
			}
			// Merchants of type "meifa" open LiFaShiMerchantDetailActivity, all others
			// MerchantDetailActivity; both get vo.mid as "merchantId".
			if (vo.merchantType != null && "meifa".equals(vo.merchantType)){
				Intent intent2 = new Intent(this, LiFaShiMerchantDetailActivity.class);
				intent2.putExtra("merchantId",vo.mid);
				startActivity(intent2);
				return;
			} else{
				Intent intent2 = new Intent(this, MerchantDetailActivity.class);
				intent2.putExtra("merchantId",vo.mid);
				startActivity(intent2);
				return;
			}
		case R.id.btn_call:
			unlockHandler.sendEmptyMessageDelayed(1000, 10);
			if (caidan == null) return;
			if(StringUtils.isNotNull(caidan.merchantTel)) {
				// merchantTel holds comma-separated numbers, so "a,b" offers two choices; picking
				// one opens the dialer with that number filled in rather than placing the call.
				final String[] phones = caidan.merchantTel.split(",");
				new AlertDialog.Builder(DingdanDetailActivity.this)
					.setTitle("请选择")
					.setItems(phones, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent phoneIntent = new Intent("android.intent.action.DIAL",
									  Uri.parse("tel:" + phones[which]));
							startActivity(phoneIntent);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
			} else {
				Toast.makeText(DingdanDetailActivity.this, "此商家还未添加联系方式", Toast.LENGTH_SHORT).show();
			}
			
			break;

		default:
			unlockHandler.sendEmptyMessageDelayed(1000, 10);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves touch events unconsumed, so normal click handling still runs.
		return false;
	}
}
