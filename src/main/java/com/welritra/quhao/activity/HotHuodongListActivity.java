/*
 * Shows the list of activities for the id passed in the starting intent, with a loading indicator
 * until the fetch ends and a tappable no-result panel when nothing comes back. Each onResume
 * starts a fetch with a fresh list. getMoreHotActivities sends the request and, on every path,
 * posts message 200 to hotMoreUpdateHandler. That handler swaps the loading indicator for the
 * content and binds the list to a single adapter. Clicks pass through the inherited isClick flag,
 * so further taps are ignored while it is set.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.HuodongItemAdapter;
import com.welritra.quhao.task.HuodongHotMoreTask;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.UserActivityVO;

import java.util.ArrayList;
import java.util.List;

public class HotHuodongListActivity extends QuhaoBaseActivity {
	private static String TAG = HotHuodongListActivity.class.getName();
	/**
	 * Optional heading from the intent; a null or empty value falls back to the default heading in
	 * onCreate.
	 */
	private String title;
	/**
	 * Sent as the hhaid query parameter of every request.
	 */
	private String hhid;
	/**
	 * Replaced by a new empty list on each onResume and then filled by appending parsed results,
	 * so a retry from the no-result panel adds to whatever the list already holds.
	 */
	private List<UserActivityVO> userActivities;

	private ListView hotMoreView;
	private LinearLayout noResultLayout;

	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	private HuodongItemAdapter huodongAdapter;
	private Button btnSearch;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before any content is set, which is why these two
		// calls come first.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.huodong_hot_list);

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		hhid = intent.getStringExtra("hhid");
		
		btnBack.setOnClickListener(goBack(this,super.getClass().getName()));
		btnSearch = (Button) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
		hotMoreView = (ListView) findViewById(R.id.hot_more_list_view);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		if (StringUtils.isNull(title)) {
			tvTitle.setText("热门活动");
		} else {
			tvTitle.setText(title);
		}

		noResultLayout = (LinearLayout) findViewById(R.id.hot_more_no_result_for_list);
		noResultLayout.setOnClickListener(this);

		// One placeholder image covers loading, an empty URI and a failed load, and results are
		// cached both in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_logo).showImageForEmptyUri(R.drawable.no_logo)
				.showImageOnFail(R.drawable.no_logo).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

		// 显示菊花状
		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resetting here means that returning to the screen reloads from scratch instead of
		// appending to the old list.
		userActivities = new ArrayList<UserActivityVO>();
		getMoreHotActivities();

	}

	private void getMoreHotActivities() {

		// Without a network no request is made and the handler is told directly.
		if (ActivityUtil.isNetWorkAvailable(this)) {

			String url = "useractivity/hotActivityClick?hhaid=" + hhid;
			final HuodongHotMoreTask task = new HuodongHotMoreTask(0, this, url);
			// The first callback reads the response body from task.jsonPack and the second reads
			// none. Both, and the offline branch, end in message 200, so the loading indicator is
			// cleared on every path.
			task.execute(new Runnable() {
				@Override
				public void run() {
					String buf = task.jsonPack.getObj();
					// A null or empty body counts as an empty result: nothing is appended, and the
					// handler shows the no-result panel if the list is still empty.
					if (StringUtils.isNull(buf)) {
						if (userActivities == null) {
							userActivities = new ArrayList<UserActivityVO>();
						}
						hotMoreUpdateHandler.obtainMessage(200, null).sendToTarget();
					} else {
						if (userActivities == null) {
							userActivities = new ArrayList<UserActivityVO>();
						}

						List<UserActivityVO> mers = ParseJson.getUserActivities(buf);

						userActivities.addAll(mers);

						hotMoreUpdateHandler.obtainMessage(200, null).sendToTarget();
					}
				}
			}, new Runnable() {
				@Override
				public void run() {
					if (userActivities == null) {
						userActivities = new ArrayList<UserActivityVO>();
					}
					hotMoreUpdateHandler.obtainMessage(200, null).sendToTarget();
				}
			});
		} else {
			hotMoreUpdateHandler.obtainMessage(200, null).sendToTarget();
		}
	}

	/**
	 * Created on the main thread without an explicit Looper, so it runs on the main looper and can
	 * safely touch views when messages arrive from the task callbacks.
	 */
	protected Handler hotMoreUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				super.handleMessage(msg);

				// 隐藏菊花状
				HotHuodongListActivity.this.findViewById(R.id.loadingbar).setVisibility(View.GONE);
				HotHuodongListActivity.this.findViewById(R.id.serverdata).setVisibility(View.VISIBLE);

				if (userActivities == null || userActivities.isEmpty()) {
					noResultLayout.setVisibility(View.VISIBLE);
					unlockHandler.sendEmptyMessageDelayed(1000, 10);
				} else {
					noResultLayout.setVisibility(View.GONE);
					// The adapter is made only once. Later loads point its vos at the current
					// list, because onResume replaces the list object and the adapter would
					// otherwise keep the old one.
					if (huodongAdapter == null) {
						huodongAdapter = new HuodongItemAdapter(hotMoreView, userActivities, HotHuodongListActivity.this, options,
								animateFirstListener);

						hotMoreView.setAdapter(huodongAdapter);
					} else {
						huodongAdapter.vos = userActivities;
					}

					huodongAdapter.notifyDataSetChanged();
					unlockHandler.sendEmptyMessageDelayed(1000, 10);
				}
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves touch events to the views' default handling.
		return false;
	}

	@Override
	public void onClick(View v) {
		// isClick is the inherited guard, so taps are ignored while it is true.
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {

			case R.id.btn_search: {
				Intent intentSearch = new Intent(this, UserActivitySearchActivity.class);
				startActivity(intentSearch);
				unlockHandler.sendEmptyMessageDelayed(1000, 10);
			}
				break;
			// This is the retry path. It shows the loading indicator again and refetches into the
			// existing list, and the update handler later sends the unlock message.
			case R.id.hot_more_no_result_for_list:

				// 显示菊花状
				findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
				findViewById(R.id.serverdata).setVisibility(View.GONE);
				noResultLayout.setVisibility(View.GONE);

				getMoreHotActivities();
				break;

			}
		}

	}

}
