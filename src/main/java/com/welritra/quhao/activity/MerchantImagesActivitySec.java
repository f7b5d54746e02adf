/*
 * Shows a merchant's images as a pull-to-refresh grid in which every cell loads the single image
 * URL passed in as the "mImg" extra. onCreate fills the shared mListItems with 30 entries and
 * binds MyAdapter to it; each pull, in either direction, runs GetDataTask, which waits two seconds
 * and then appends more entries and refreshes the grid. Tapping a cell hides the grid and shows
 * the image full size in bigImageView, and tapping that view brings the grid back. The finish
 * button forwards the merchant extras to ModifyMerchantActivitySec. An isClick flag, cleared by
 * unlockHandler, lets only one click through at a time.
 */
package com.welritra.quhao.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welritra.quhao.R;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.view.pulltorefresh.PullToRefreshBase;
import com.welritra.quhao.view.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MerchantImagesActivitySec extends Activity implements
		View.OnClickListener {

	/**
	 * Item id of the only options-menu entry; onPrepareOptionsMenu finds the item by it and
	 * onOptionsItemSelected switches on it.
	 */
	static final int MENU_SET_MODE = 0;
	// 大图展示
	private ImageView bigImageView;
	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;

	private MyAdapter adapter;

	private String merchantId;
	private String merchantImg;
	private String name;
	private String phone;
	private String address;
	private String startTime;
	private String endTime;
	private String mImg;
	private LinearLayout btnBackLayout;
	private LinearLayout finishLayout;

	private LinearLayout gridLayout;

	/**
	 * Backing list shared by MyAdapter and GetDataTask; entries are only ever added, never
	 * removed.
	 */
	private List<String> mListItems;

	private LinearLayout loadingLayout;
	private LinearLayout serverdatLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_image_gridview_activitysec);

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

		// The extras other than mImg are kept only so they can be passed on unchanged when the
		// finish button is clicked.
		Intent intent = getIntent();
		mImg = intent.getStringExtra("mImg");
		merchantId = intent.getStringExtra("merchantId");
		merchantImg = intent.getStringExtra("merchantImg");
		name = intent.getStringExtra("merchantName");
		phone = intent.getStringExtra("merchantPhone");
		address = intent.getStringExtra("merchantAddress");
		startTime = intent.getStringExtra("merchantOpenTime");
		endTime = intent.getStringExtra("merchantCloseTime");

		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.main_pull_refresh_view);
		mGridView = mPullRefreshGridView.getRefreshableView();
		mGridView.setSelector(new ColorDrawable(getResources().getColor(R.color.transparent)));

		// Builds 30 entries that all hold the same URL, so the grid starts with 30 copies of one
		// image.
		mListItems = new ArrayList<String>();
		for (int i = 0; i < 30; i++) {
			mListItems.add(mImg);
		}

		// The list is built locally, so the loading bar is swapped for the data area at once
		// instead of waiting on a request.
		loadingLayout.setVisibility(View.GONE);
		serverdatLayout.setVisibility(View.VISIBLE);
		adapter = new MyAdapter();
		mGridView.setAdapter(adapter);

		// Both directions start the same task, so pulling either way appends entries rather than
		// replacing them.
		mPullRefreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						new GetDataTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						new GetDataTask().execute();
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The title names the mode the item would switch to, and onPrepareOptionsMenu resets it
		// before each display.
		menu.add(
				0,
				MENU_SET_MODE,
				0,
				mPullRefreshGridView.getMode() == PullToRefreshBase.Mode.BOTH ? "Change to MODE_PULL_DOWN"
						: "Change to MODE_PULL_BOTH");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem setModeItem = menu.findItem(MENU_SET_MODE);
		setModeItem
				.setTitle(mPullRefreshGridView.getMode() == PullToRefreshBase.Mode.BOTH ? "Change to MODE_PULL_FROM_START"
						: "Change to MODE_PULL_BOTH");
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SET_MODE:
			// Toggles between BOTH and PULL_FROM_START; any mode other than BOTH also switches to
			// BOTH.
			mPullRefreshGridView
					.setMode(mPullRefreshGridView.getMode() == PullToRefreshBase.Mode.BOTH ? PullToRefreshBase.Mode.PULL_FROM_START
							: PullToRefreshBase.Mode.BOTH);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * doInBackground runs off the UI thread and onPostExecute runs on it, so mListItems is changed
	 * and the adapter notified only on the UI thread.
	 */
	private class GetDataTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			// Simulates a background job.
			try {
				// An interrupt is swallowed, and the task then returns straight away.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return mStringImages;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Each refresh appends 1 + 16 = 17 entries, so the count goes from 30 to 47, then 64.
			mListItems.add(mImg);
			mListItems.addAll(Arrays.asList(result));
			adapter.notifyDataSetChanged();

			// Call onRefreshComplete when the list has been refreshed.
			mPullRefreshGridView.onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	/**
	 * The sixteen-element array every GetDataTask returns; its length sets how many entries a
	 * refresh appends after the single mImg.
	 */
	private String[] mStringImages = { mImg, mImg, mImg, mImg, mImg, mImg,
			mImg, mImg, mImg, mImg, mImg, mImg, mImg, mImg, mImg, mImg };

	private class MyAdapter extends BaseAdapter {
		public int getCount() {
			return mListItems.size();
		}

		public Object getItem(int position) {
			return mListItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView and the ViewHolder stored in its tag. position is never read, so
		 * every cell loads mImg, with no_logo as the fallback drawable.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater listContainer = LayoutInflater
					.from(MerchantImagesActivitySec.this);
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
			AsynImageLoader.showImageAsyn(holder.gItemView, mImg, null,
					null, R.drawable.no_logo);

			// The listener is replaced on every bind. It swaps the grid for the full-size view,
			// and onClick's iv_bigsmall case swaps them back.
			holder.gItemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gridLayout.setVisibility(View.GONE);
					bigImageView.setVisibility(View.VISIBLE);
					AsynImageLoader.showImageAsyn(bigImageView, mImg,
							null,
							null, R.drawable.no_logo);
				}
			});

			return view;
		}

		class ViewHolder {
			ImageView gItemView;
		}

	}

	/**
	 * Click lock: onClick does nothing while this is true; each handled case posts UNLOCK_CLICK,
	 * which clears it 10 ms later.
	 */
	protected boolean isClick = false;
	private final int UNLOCK_CLICK = 1000;
	/**
	 * Created with the activity, so UNLOCK_CLICK messages are handled on the thread that built it,
	 * the same one that runs onClick.
	 */
	protected Handler unlockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UNLOCK_CLICK) {
				isClick = false;
			}
		}
	};

	public void onClick(View v) {
		if (!isClick) {
			isClick = true;

			switch (v.getId()) {
			case R.id.back_btn_layout_merchant_image:
				// The unlock is queued before finish(), so the flag is cleared even though the
				// activity is closing.
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
				finish();
				break;
			case R.id.iv_bigsmall:
				bigImageView.setVisibility(View.GONE);
				gridLayout.setVisibility(View.VISIBLE);
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
				break;
			case R.id.finish_merchant:
				// Forwards the seven merchant extras read in onCreate; mImg is not passed on.
				Intent intent = new Intent(MerchantImagesActivitySec.this,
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

}
