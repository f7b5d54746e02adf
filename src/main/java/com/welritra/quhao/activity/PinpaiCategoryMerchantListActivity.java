/*
 * Lists every merchant of the brand passed in the ppid extra. onCreate shows the loading bar and
 * calls getMerchants. That method builds the pinpaiMerchants URL with the user's position and runs
 * MerchantNextPageTask. The success callback replaces merchants with the parsed list. Every path
 * ends by sending 200, so merchantsUpdateHandler hides the loading bar and shows either the list
 * or the no-result layout.
 */
package com.welritra.quhao.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.MerchantAdapter;
import com.welritra.quhao.task.MerchantNextPageTask;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.Merchant;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个品牌（extra "ppid"）的全部商户，有定位时由近到远；点一行打开商户详情。
 */
public class PinpaiCategoryMerchantListActivity extends QuhaoBaseActivity {

	private String ppid;

	private ListView merchantsListView;

	private LinearLayout noResultLayout;

	private MerchantAdapter merchantAdapter;

	private List<Merchant> merchants = new ArrayList<Merchant>();

	private Handler merchantsUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 200) {
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				merchantAdapter.merchants = merchants;
				merchantAdapter.notifyDataSetChanged();
				noResultLayout.setVisibility(merchants.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must come before setContentView, because Android rejects window features requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pinpai_category_merchant_list_layout);
		// super.onCreate runs after setContentView so the base class can find back_btn.
		super.onCreate(savedInstanceState);

		btnBack.setOnClickListener(goBack(this));
		ppid = getIntent().getStringExtra("ppid");
		noResultLayout = (LinearLayout) findViewById(R.id.no_result_layout);
		merchantsListView = (ListView) findViewById(R.id.merchantsListView);
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_logo)
				.showImageForEmptyUri(R.drawable.no_logo).showImageOnFail(R.drawable.no_logo)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		merchantAdapter = new MerchantAdapter(this, merchantsListView, merchants, options, animateFirstListener);
		merchantsListView.setAdapter(merchantAdapter);

		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);
		getMerchants();
	}

	private void getMerchants() {
		if (!ActivityUtil.isNetWorkAvailable(this)) {
			// Offline, the still-empty list is shown, so the no-result layout appears.
			merchantsUpdateHandler.sendEmptyMessage(200);
			return;
		}
		String url = "merchantapp/pinpaiMerchants?ppid=" + ppid;
		AMapLocation location = QHClientApplication.getInstance().location;
		if (location != null) {
			// userX carries longitude and userY latitude. At longitude 121.47 and latitude 31.23
			// the query ends with &userX=121.47&userY=31.23.
			url += "&userX=" + location.getLongitude() + "&userY=" + location.getLatitude();
		} else {
			// Without a location, zero coordinates are sent in place of a position.
			url += "&userX=0.000000&userY=0.000000";
		}
		final MerchantNextPageTask task = new MerchantNextPageTask(0, this, url);
		task.execute(new Runnable() {
			@Override
			public void run() {
				merchants = ParseJson.getMerchants(task.jsonPack.getObj());
				merchantsUpdateHandler.sendEmptyMessage(200);
			}
		}, new Runnable() {
			@Override
			public void run() {
				// A failed request keeps the empty list, so the user sees the no-result layout
				// rather than an endless loading bar.
				merchantsUpdateHandler.sendEmptyMessage(200);
			}
		});
	}

}
