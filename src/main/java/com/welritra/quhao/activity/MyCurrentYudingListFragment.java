/*
 * Shows the current yuding records for the account held by QHClientApplication in a
 * pull-to-refresh ListView and opens MyYudingDetailActivity for a tapped row. initData runs
 * GetCurrentYudingListTask against "yuding/myCurrent?aid=<accountId>" with two Runnables: the
 * first parses task.jsonPack into YudingVO items, and the second resets the list to empty. Both
 * post what=200 to appointmentsUpdateHandler, which hands the list to MyYudingAdapter, ends the
 * refresh animations and schedules UNLOCK_CLICK. isRefreshing blocks overlapping loads and isClick
 * blocks repeated taps; unlockHandler clears both a second after each load or tap.
 */
package com.welritra.quhao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.MyYudingAdapter;
import com.welritra.quhao.listener.OnListDeleteItemListener;
import com.welritra.quhao.task.GetCurrentYudingListTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.FileUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.view.refresh.PullToRefreshView;
import com.welritra.quhao.view.refresh.PullToRefreshView.OnFooterRefreshListener;
import com.welritra.quhao.view.refresh.PullToRefreshView.OnHeaderRefreshListener;
import com.welritra.quhao.vo.YudingVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyCurrentYudingListFragment extends Fragment implements OnClickListener, OnHeaderRefreshListener,
		OnFooterRefreshListener, OnListDeleteItemListener, OnItemClickListener {

	/**
	 * Set true by onHeaderRefresh; the task callbacks set it to false.
	 */
	private boolean needToLoad = true;// 标记后面是否还需要加载
	private PullToRefreshView mPullToRefreshView;

	private boolean isClick; // 用来防止狂点界面出现的错误

	private static final int UNLOCK_CLICK = 1000;

	private int page = 1; // 页号

	/**
	 * True from the start of initData until unlockHandler clears it; an initData call in that
	 * window only ends the header animation and returns.
	 */
	private boolean isRefreshing = false;
	/**
	 * Set by onHeaderRefresh so the next task callback replaces the list instead of appending to
	 * it.
	 */
	private boolean isHeadRefreshing = false;

	private View footerView;

	protected Handler unlockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UNLOCK_CLICK) {
				isClick = false;
				isRefreshing = false;
			}
		}
	};
	/**
	 * Message 200 detaches the "no result" footer before a new load; nothing is removed while no
	 * footer has been inflated.
	 */
	protected Handler footerViewHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				if (footerView != null)
					appointListView.removeFooterView(footerView);
			}
		}
	};
	private ListView appointListView;
	private List<YudingVO> appointmentVOs;
	private MyYudingAdapter myAppointmentAdapter;

	private View contentView;

	/**
	 * All view changes for a load happen here; the task Runnables change appointmentVOs but reach
	 * the views only by posting what=200.
	 */
	private Handler appointmentsUpdateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				super.handleMessage(msg);
				// An empty result adds the "no result" footer; footerViewHandler takes it off at
				// the start of the next initData.
				if (appointmentVOs == null || appointmentVOs.isEmpty()) {
					footerView = LayoutInflater.from(appointListView.getContext()).inflate(
							R.layout.footer_view_no_result_layout, null);
					appointListView.addFooterView(footerView);

				}

				// The adapter is made once; later updates swap its vos reference, which matters
				// because the callbacks often assign appointmentVOs a new ArrayList.
				if (myAppointmentAdapter == null) {
					myAppointmentAdapter = new MyYudingAdapter(getActivity(), appointListView, appointmentVOs,
							MyCurrentYudingListFragment.this, shareImgPath);
					appointListView.setAdapter(myAppointmentAdapter);

				} else {
					myAppointmentAdapter.vos = appointmentVOs;
				}
				myAppointmentAdapter.notifyDataSetChanged();

				contentView.findViewById(R.id.loadingbar).setVisibility(View.GONE);
				contentView.findViewById(R.id.serverdata).setVisibility(View.VISIBLE);

				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();

				if (!needToLoad) {
					mPullToRefreshView.setEnableFooterView(false);
				} else {
					mPullToRefreshView.setEnableFooterView(false);
				}

				// Frees isClick and isRefreshing one second after the list is shown, which also
				// spaces out the next refresh.
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			}
		}

	};
	private ViewGroup group;

	private String shareImgPath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
			Toast.makeText(getActivity(), R.string.network_error_info, Toast.LENGTH_SHORT).show();
		}
		// When the fragment returns from the back stack, the cached contentView is detached from
		// its old parent and reused, so the data and adapter survive and no new load starts.
		if (contentView != null) {
			/** 把contentView从其父组件中移除，然后添加到创建的View中 */
			ViewGroup vg = (ViewGroup) contentView.getParent();
			if (vg != null) {
				vg.removeView(contentView);
			}
		} else {
			// Only the first onCreateView reaches this branch; the path from FileUtil.saveLogo is
			// handed to the adapter.
			shareImgPath = FileUtil.saveLogo(getActivity());
			group = container;
			page = 1;
			needToLoad = true;
			contentView = inflater.inflate(R.layout.my_yuding_current_list_layout, container, false);
			appointmentVOs = new ArrayList<YudingVO>();

			appointListView = (ListView) contentView.findViewById(R.id.yuding_list_view);
			appointListView.setOnItemClickListener(this);

			if (appointmentVOs == null || appointmentVOs.isEmpty()) {
				footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view_no_result_layout, null);
				appointListView.addFooterView(footerView);
			}
			if (myAppointmentAdapter == null) {
				myAppointmentAdapter = new MyYudingAdapter(getActivity(), appointListView, appointmentVOs,
						MyCurrentYudingListFragment.this, shareImgPath);
				appointListView.setAdapter(myAppointmentAdapter);

			}
			appointListView.removeFooterView(footerView);
			mPullToRefreshView = (PullToRefreshView) contentView.findViewById(R.id.main_pull_refresh_view);
			mPullToRefreshView.setOnHeaderRefreshListener(this);
			mPullToRefreshView.setOnFooterRefreshListener(this);

			// The loading bar is hidden right away; the update handler sets the same state again
			// after each load.
			contentView.findViewById(R.id.loadingbar).setVisibility(View.GONE);
			contentView.findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
			initData();
		}

		return contentView;
	}

	private void initData() {
		if (!isRefreshing) {
			isRefreshing = true;
		} else {
			isHeadRefreshing = false;
			mPullToRefreshView.onHeaderRefreshComplete();
			return;
		}

		// Removes the previous "no result" footer whether or not the network is available.
		footerViewHandler.sendEmptyMessage(200);
		// With no network no task runs, so the lock is released here after a second and the list
		// is left as it was.
		if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
			isHeadRefreshing = false;
			mPullToRefreshView.onHeaderRefreshComplete();
			Toast.makeText(getActivity(), R.string.network_error_info, Toast.LENGTH_SHORT).show();
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
		} else {

			String accountId = QHClientApplication.getInstance().getAccountInfo().getAccountId();
			String url = "yuding/myCurrent?aid=" + accountId;
			final GetCurrentYudingListTask task = new GetCurrentYudingListTask(R.string.waitting, getActivity(), url);
			task.execute(new Runnable[] { new Runnable() {
				@Override
				public void run() {
					// A pending head refresh starts from a fresh list, so the parsed items below
					// replace the old ones.
					if (isHeadRefreshing) {
						appointmentVOs = new ArrayList<YudingVO>();
						isHeadRefreshing = false;
					}
					JsonPack jsonPack = task.jsonPack;
					// A missing body, "null", "[]" or "false" all count as no records: the list is
					// emptied and the update shows the "no result" footer.
					if (StringUtils.isNull(jsonPack.getObj()) || "null".equals(jsonPack.getObj())
							|| "[]".equals(jsonPack.getObj()) || "false".equals(jsonPack.getObj())) {
						appointmentVOs = new ArrayList<YudingVO>();
						appointmentsUpdateHandler.obtainMessage(200, null).sendToTarget();
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
					} else {
						if (appointmentVOs == null) {
							appointmentVOs = new ArrayList<YudingVO>();
						}

						// Parsed items are appended to appointmentVOs, so without a head refresh
						// each load adds to what is already listed.
						List<YudingVO> temps = ParseJson.getYudingVOs(jsonPack.getObj());

						if (temps == null || temps.size() < 10) {// 没有更多了，所以需要把那个加载更多功能去掉
							needToLoad = false;
						} else {
							needToLoad = false;
						}

						appointmentVOs.addAll(temps);
						appointmentsUpdateHandler.obtainMessage(200, null).sendToTarget();

					}
				}
			}, new Runnable() {

				@Override
				public void run() {
					// This callback always ends with an empty list, so the update shows the "no
					// result" footer.
					if (isHeadRefreshing) {
						appointmentVOs = new ArrayList<YudingVO>();
						isHeadRefreshing = false;
					}
					needToLoad = false;
					appointmentVOs = new ArrayList<YudingVO>();

					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
					appointmentsUpdateHandler.obtainMessage(200, null).sendToTarget();
				}
			} });
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Every id falls to default, so a click only takes the lock and frees it a second later.
	 */
	@Override
	public void onClick(View v) {

		if (isClick == false) {
			isClick = true;
		} else {
			return;
		}

		switch (v.getId()) {
		default:
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			break;

		}
	}

	/**
	 * Pull-down starts over; the flag makes the next callback drop the old list before adding the
	 * fresh one.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		needToLoad = true;
		isHeadRefreshing = true;
		initData();
	}

	/**
	 * Pull-up runs the same request, and the new items are appended to the current list.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		page++;
		initData();
	}

	/**
	 * Removes every entry sharing the id of the row at position, so duplicates go together; e.g.
	 * ids [a,b,a] with position 2 leave [b]. A null entry or one with no id stays, but the update
	 * is still posted; an out-of-range position does nothing.
	 */
	@Override
	public void deleteItem(int position) {
		if (appointmentVOs != null && appointmentVOs.size() > position) {
			YudingVO vo = appointmentVOs.get(position);
			Iterator<YudingVO> it = appointmentVOs.iterator();
			if (vo != null && StringUtils.isNotNull(vo.id)) {
				while (it.hasNext()) {
					YudingVO tmp = it.next();
					if (tmp != null && vo.id.equals(tmp.id)) {
						it.remove();
					}
				}
			}

			appointmentsUpdateHandler.obtainMessage(200, null).sendToTarget();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i("test", "test");
		// Taps before unlockHandler clears isClick are dropped, so a double tap cannot open two
		// detail screens.
		if (isClick == false) {
			isClick = true;
		} else {
			return;
		}

		// position + 1 <= size keeps the index inside the list; a tap on the footer row, or any
		// other position past the end, only releases the lock.
		if (appointmentVOs != null && appointmentVOs.size() >= position + 1) {
			YudingVO app = appointmentVOs.get(position);
			Intent intent = new Intent();
			intent.setClass(getActivity(), MyYudingDetailActivity.class);
			Bundle bundle = new Bundle();
			// The record goes in as a Serializable under "yuding", with "from" set to "current".
			bundle.putSerializable("yuding", app);
			intent.putExtras(bundle);
			intent.putExtra("from", "current");
			startActivity(intent);
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);

		} else {
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
		}
	}
}
