/*
 * Loads a merchant's photo URLs from the server and shows them in a grid; tapping a photo opens
 * ImagePagerActivity at that photo. onCreate reads the merchant extras and calls photoArray, which
 * either reports that there is no network or runs GetMerchantPhotoTask; each outcome posts a code
 * to photoHandler. photoHandler hides the loading bar and, for a non-empty result, binds MyAdapter
 * to mListImages. The back and finish buttons share the isClick lock, which unlockHandler clears,
 * and the finish button forwards the merchant extras to ModifyMerchantActivitySec.
 */
package com.welritra.quhao.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welritra.quhao.R;
import com.welritra.quhao.task.GetMerchantPhotoTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.PhotoVO;

import java.util.ArrayList;
import java.util.List;

public final class MerchantImagesActivityThi extends Activity implements
		View.OnClickListener {

	static final int MENU_SET_MODE = 0;
	// 大图展示
	private ImageView bigImageView;
	private GridView mGridView;

	private MyAdapter photoAdapter;

	private String merchantId;
	private String merchantImg;
	private String name;
	private String phone;
	private String address;
	private String startTime;
	private String endTime;
	private LinearLayout btnBackLayout,finishLayout;

	private LinearLayout gridLayout;
	private LinearLayout loadingLayout, serverdatLayout;

	/**
	 * Written by getView for each cell it binds and read only there.
	 */
	private String imageUrl;
	/**
	 * Latest parsed response, set by the success callback and read by photoHandler to decide
	 * whether the list is bound.
	 */
	private PhotoVO photoVo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_image_gridview_activitythi);

		loadingLayout = (LinearLayout) findViewById(R.id.loadingbar);
		loadingLayout.setVisibility(View.VISIBLE);
		serverdatLayout = (LinearLayout) findViewById(R.id.serverdata);
		serverdatLayout.setVisibility(View.GONE);

		gridLayout = (LinearLayout) findViewById(R.id.merchant_gridview);
		gridLayout.setVisibility(View.VISIBLE);

		btnBackLayout = (LinearLayout) findViewById(R.id.back_btn_layout_merchant_image);
		btnBackLayout.setOnClickListener(this);

		finishLayout = (LinearLayout) findViewById(R.id.finish_merchant);
		finishLayout.setOnClickListener(this);
		
		bigImageView = (ImageView) findViewById(R.id.iv_bigsmall);
		bigImageView.setOnClickListener(this);

		Intent intent = getIntent();

		merchantId = intent.getStringExtra("merchantId");
		merchantImg = intent.getStringExtra("merchantImg");
		name = intent.getStringExtra("merchantName");
		phone = intent.getStringExtra("merchantPhone");
		address = intent.getStringExtra("merchantAddress");
		startTime = intent.getStringExtra("merchantOpenTime");
		endTime = intent.getStringExtra("merchantCloseTime");

		// A plain GridView, with no pull-to-refresh; it stays empty until photoHandler attaches an
		// adapter.
		mGridView = (GridView) findViewById(R.id.main_pull_refresh_view);
		mGridView.setSelector(new ColorDrawable(getResources().getColor(R.color.transparent)));

		// The loading bar stays visible until photoHandler handles one of the result codes.
		photoArray();
	}

	/**
	 * Holds whatever list reference it is given; photoHandler can later point mListItems at a new
	 * list.
	 */
	private class MyAdapter extends BaseAdapter {
		private List<String> mListItems;

		public MyAdapter(List<String> listItems) {
			mListItems = listItems;
		}

		public int getCount() {
			return mListItems.size();
		}

		public Object getItem(int position) {
			return mListItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater listContainer = LayoutInflater
					.from(MerchantImagesActivityThi.this);
			View view = null;
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				view = listContainer.inflate(R.layout.merchant_image_grid_item,
						null);
				holder.gItemView = (ImageView) view
						.findViewById(R.id.iv_gridview_item);
				view.setTag(holder);

			} else {
				view = convertView;
			}

			ViewHolder holder = (ViewHolder) view.getTag();

			// Unlike the grid without server data, each cell here loads its own URL, taken by
			// position.
			imageUrl = mListItems.get(position);

			AsynImageLoader.showImageAsyn(holder.gItemView, imageUrl, null,
					null, R.drawable.no_logo);
			
			// Copies the whole list at bind time, so a tap passes every URL plus this cell's
			// index; for example, tapping the third of five cells passes all five URLs and index
			// 2.
			final String[] urls = mListItems.toArray(new String[mListItems.size()]);

			final int needPosition = position;
			holder.gItemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					imageBrower(needPosition,urls);
				}
			});

			return view;
		}

		class ViewHolder {
			ImageView gItemView;
		}
		
		
	}

	/**
	 * 打开图片查看器
	 * 
	 * @param position
	 * @param urls
	 *            当前gridview中的图片urls
	 */
	private void imageBrower(int position, String[] urls) {
		// The viewer receives the URL array under "image_urls" and the start index under
		// "image_index".
		Intent intent = new Intent(MerchantImagesActivityThi.this,
				ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	/**
	 * Click lock for onClick; cleared by UNLOCK_CLICK after the delay each path chooses, from 10
	 * ms to 1000 ms.
	 */
	protected boolean isClick = false;
	private final int UNLOCK_CLICK = 1000;
	protected Handler unlockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UNLOCK_CLICK) {
				isClick = false;
			}
		}
	};

	/**
	 * Only the back and finish buttons reach the switch; the grid cells have their own listeners
	 * set in getView.
	 */
	public void onClick(View v) {
		if (!isClick) {
			isClick = true;

			switch (v.getId()) {
			case R.id.back_btn_layout_merchant_image:
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
				finish();
				break;
			case R.id.finish_merchant:
				Intent intent = new Intent(MerchantImagesActivityThi.this,
						ModifyMerchantActivitySec.class);
				intent.putExtra("merchantId", merchantId);
				intent.putExtra("merchantImg", merchantImg);
				intent.putExtra("merchantName", name);
				intent.putExtra("merchantPhone", phone);
				intent.putExtra("merchantAddress", address);
				intent.putExtra("merchantOpenTime", startTime);
				intent.putExtra("merchantCloseTime", endTime);
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	}

	/** 请求商户照片 */
	private void photoArray() {
		// There are three outcomes, each ending in a photoHandler message: 300 when there is no
		// network, 200 after the success callback, and 400 from the failure callback.
		try {
			// 判断网络状况
			if (!ActivityUtil.isNetWorkAvailable(getApplicationContext())) {
				photoHandler.sendEmptyMessage(300);
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			} else {
				// Relative request path, with merchantId sent as the mid query parameter.
				String url = "app/merchantImage" + "?mid=" + merchantId;

				final GetMerchantPhotoTask task = new GetMerchantPhotoTask(0,
						MerchantImagesActivityThi.this, url);

				task.execute(new Runnable() {
					public void run() {

						JsonPack jsonPack = task.jsonPack;

						// When parsing returns null, mListImages keeps its earlier value (the
						// empty list at first) and 200 is still sent.
						photoVo = ParseJson.getPhotoVO(jsonPack.getObj());
						if (photoVo != null) {
							mListImages = photoVo.merchantImageList;
						}
						photoHandler.sendEmptyMessage(200);
					}
				}, new Runnable() {
					public void run() {
						photoHandler.sendEmptyMessage(400);
						unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					}
				});
			}
		} catch (Exception e) {
			// 如果有异常，解锁
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
		}
	}

	/**
	 * Initialised when the activity object is built, so it is non-null before any callback reads
	 * it.
	 */
	private List<String> mListImages = new ArrayList<String>();

	private Handler photoHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Success code: shows the data area and binds the grid only when the response carries
			// a non-empty image list.
			if (msg.what == 200) {
				super.handleMessage(msg);

				loadingLayout.setVisibility(View.GONE);
				serverdatLayout.setVisibility(View.VISIBLE);

				if (photoVo != null && photoVo.merchantImageList != null
						&& !photoVo.merchantImageList.isEmpty()) {
					// The adapter is created once; a later success only reassigns its list
					// reference.
					if (photoAdapter == null) {
						photoAdapter = new MyAdapter(mListImages);
						mGridView.setAdapter(photoAdapter);
					} else {
						photoAdapter.mListItems = mListImages;
					}
					// 解锁
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				} else {
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
				}
			} else if (msg.what == 300) {
				loadingLayout.setVisibility(View.GONE);
				serverdatLayout.setVisibility(View.VISIBLE);
				Toast.makeText(MerchantImagesActivityThi.this, "亲，没有网哦",
						Toast.LENGTH_SHORT).show();
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);

			} else if (msg.what == 400) {

				// Code sent by the task's failure callback: the same view swap as 300, with a
				// different toast.
				loadingLayout.setVisibility(View.GONE);
				serverdatLayout.setVisibility(View.VISIBLE);
				Toast.makeText(MerchantImagesActivityThi.this, "亲，暂无内容",
						Toast.LENGTH_SHORT).show();

				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			}
		};
	};

}
