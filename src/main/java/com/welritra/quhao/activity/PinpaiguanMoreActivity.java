/*
 * Grid of all brands from merchantapp/pinpaiMerchantList. getPinpaiguans runs the request, and the
 * success callback replaces pingpaiMerchantRelVOs. Each outcome sends 200, so pinpaiguanHandler
 * copies the list into the adapter and shows the grid or the no-result layout. A tap picks its
 * target from the size of the brand's merchant id list.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.welritra.quhao.R;
import com.welritra.quhao.adapter.PinpaiguanHorizontalListAdapter;
import com.welritra.quhao.task.GetMyPaiduiYudingsTask;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.PingpaiMerchantRelVO;

import java.util.ArrayList;

/**
 * 品牌馆：全部品牌。点一个品牌，只有一家商户时打开商户详情（美发打开美发详情），有多家时打开该品牌的商户列表。
 */
public class PinpaiguanMoreActivity extends QuhaoBaseActivity {

	private GridView pinpaiguanGridView;

	private LinearLayout noResultLayout;

	private PinpaiguanHorizontalListAdapter pinpaiguanAdapter;

	private ArrayList<PingpaiMerchantRelVO> pingpaiMerchantRelVOs = new ArrayList<PingpaiMerchantRelVO>();

	private Handler pinpaiguanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 200) {
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				// The adapter holds its own list, so it is cleared and refilled rather than
				// repointed, and a reload cannot duplicate entries.
				pinpaiguanAdapter.clear();
				pinpaiguanAdapter.addAll(pingpaiMerchantRelVOs);
				pinpaiguanAdapter.notifyDataSetChanged();
				noResultLayout.setVisibility(pingpaiMerchantRelVOs.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pinpaiguan_more_layout);
		super.onCreate(savedInstanceState);

		btnBack.setOnClickListener(goBack(this));
		noResultLayout = (LinearLayout) findViewById(R.id.no_result_layout);
		pinpaiguanGridView = (GridView) findViewById(R.id.pinpaiguan_gridview);
		pinpaiguanAdapter = new PinpaiguanHorizontalListAdapter(this, new ArrayList<PingpaiMerchantRelVO>());
		pinpaiguanGridView.setAdapter(pinpaiguanAdapter);
		pinpaiguanGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PingpaiMerchantRelVO vo = pinpaiguanAdapter.getItem(position);
				// With exactly one merchant id the brand list is skipped. cateType meifa, in any
				// letter case, opens LiFaShiMerchantDetailActivity; any other type opens
				// MerchantDetailActivity.
				if (vo.midList != null && vo.midList.size() == 1) {
					Intent intent = new Intent();
					intent.putExtra("merchantId", vo.midList.get(0));
					if ("meifa".equalsIgnoreCase(vo.cateType)) {
						intent.setClass(PinpaiguanMoreActivity.this, LiFaShiMerchantDetailActivity.class);
					} else {
						intent.setClass(PinpaiguanMoreActivity.this, MerchantDetailActivity.class);
					}
					startActivity(intent);
				} else if (vo.midList != null && vo.midList.size() > 1) {
					Intent intent = new Intent(PinpaiguanMoreActivity.this, PinpaiCategoryMerchantListActivity.class);
					intent.putExtra("ppid", vo.id);
					startActivity(intent);
				}
			}
		});

		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);
		getPinpaiguans();
	}

	private void getPinpaiguans() {
		if (!ActivityUtil.isNetWorkAvailable(this)) {
			// Offline, the empty list is shown with the no-result layout.
			pinpaiguanHandler.sendEmptyMessage(200);
			return;
		}
		final GetMyPaiduiYudingsTask task = new GetMyPaiduiYudingsTask(0, this, "merchantapp/pinpaiMerchantList");
		task.execute(new Runnable() {
			@Override
			public void run() {
				pingpaiMerchantRelVOs = ParseJson.getPingpaiMerchantRelVOs(task.jsonPack.getObj());
				pinpaiguanHandler.sendEmptyMessage(200);
			}
		}, new Runnable() {
			@Override
			public void run() {
				// Failure keeps whatever list was already held, which is empty on the first load.
				pinpaiguanHandler.sendEmptyMessage(200);
			}
		});
	}

}
