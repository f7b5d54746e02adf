/*
 * Lists entertainment venues for the default city. getMerchants builds a youlechang/merchants URL
 * from the city code and the user's coordinates, fetches it, replaces merchants with the parsed
 * list and posts 200. Message 200 is the only way out of the loading state: it hides the loading
 * bar, refreshes the adapter, and shows the no-result view when the list is empty. No network and
 * a failed fetch both post 200 as well, leaving the list as it was. Tapping a row opens the detail
 * screen with that venue's id.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.task.MerchantNextPageTask;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.Merchant;

import java.util.ArrayList;
import java.util.List;

/**
 * 娱乐场：当前城市的娱乐场所（KTV等），有定位时由近到远；点一行打开娱乐场详情（extra "yuleId"）。
 */
public class YoulechangMainActivity extends QuhaoBaseActivity {

	private ListView merchantsListView;

	private LinearLayout noResultLayout;

	private List<Merchant> merchants = new ArrayList<Merchant>();

	/**
	 * Built in onCreate before any row is drawn. Each image shows no_logo while loading, for an
	 * empty URI and on failure; RGB_565 stores 2 bytes per pixel.
	 */
	private DisplayImageOptions options;

	private BaseAdapter merchantAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// Reads the merchants field on each call, so reassigning it in the fetch callback is
			// picked up after notifyDataSetChanged.
			return merchants.size();
		}

		@Override
		public Object getItem(int position) {
			return merchants.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated without a parent. Rows are reused through convertView without a holder,
				// so each bind looks up its views again.
				convertView = LayoutInflater.from(YoulechangMainActivity.this).inflate(
						R.layout.ylc_merchant_list_item, null);
			}
			Merchant merchant = merchants.get(position);
			AsynImageLoader.showImageAsyn((ImageView) convertView.findViewById(R.id.merchant_img),
					merchant.merchantImage, options, animateFirstListener, R.drawable.no_logo);
			((TextView) convertView.findViewById(R.id.merchant_name)).setText(merchant.name);
			((TextView) convertView.findViewById(R.id.merchant_address)).setText(merchant.address);
			return convertView;
		}
	};

	private Handler merchantsUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 200) {
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				merchantAdapter.notifyDataSetChanged();
				noResultLayout.setVisibility(merchants.isEmpty() ? View.VISIBLE : View.GONE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.youlechang_main_layout);
		super.onCreate(savedInstanceState);

		btnBack.setOnClickListener(goBack(this));
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_logo)
				.showImageForEmptyUri(R.drawable.no_logo).showImageOnFail(R.drawable.no_logo)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		noResultLayout = (LinearLayout) findViewById(R.id.no_result_layout);
		merchantsListView = (ListView) findViewById(R.id.merchantsListView);
		merchantsListView.setAdapter(merchantAdapter);
		merchantsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(YoulechangMainActivity.this, YlcMerchantDetailActivity.class);
				// position indexes the current merchants list, the same one getCount reports.
				intent.putExtra("yuleId", merchants.get(position).id);
				startActivity(intent);
			}
		});

		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);
		getMerchants();
	}

	private void getMerchants() {
		if (!ActivityUtil.isNetWorkAvailable(this)) {
			// Posts 200 without fetching, so the empty list ends loading and shows the no-result
			// view.
			merchantsUpdateHandler.sendEmptyMessage(200);
			return;
		}
		String url = "youlechang/merchants?cityCode=" + QHClientApplication.getInstance().defaultCity.cityCode;
		AMapLocation location = QHClientApplication.getInstance().location;
		if (location != null) {
			// userX carries longitude and userY latitude. With no location, the query ends in
			// &userX=0.000000&userY=0.000000.
			url += "&userX=" + location.getLongitude() + "&userY=" + location.getLatitude();
		} else {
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
				merchantsUpdateHandler.sendEmptyMessage(200);
			}
		});
	}

}
