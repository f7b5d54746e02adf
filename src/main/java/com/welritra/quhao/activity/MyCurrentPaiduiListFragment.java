/*
 * Shows the signed-in account's current queue reservations, reloaded on every resume and on
 * pull-down. initData requests paidui/myCurrent for the account, parses the array with
 * reservations(), and posts message 200. The handler replaces the adapter's list, shows a
 * no-result footer when the list is empty, ends the pull-to-refresh, and then releases the
 * isRefreshing lock through unlockHandler. reservations() is package-visible so the history
 * fragment reuses the same parsing.
 */
package com.welritra.quhao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.WodeCurrentPaiduiAdapter;
import com.welritra.quhao.task.GetCurrentPaiduiListTask;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.view.refresh.PullToRefreshView;
import com.welritra.quhao.view.refresh.PullToRefreshView.OnHeaderRefreshListener;
import com.welritra.quhao.vo.ReservationVO;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 我当前的排队号码（paidui/myCurrent），MyCurrentQuhaoListActivity 的"排队"标签。
 * 每次回到这个标签都重新加载，取消了的号码就不再显示；点一行进入 MyReservationActivity。
 */
public class MyCurrentPaiduiListFragment extends Fragment implements OnHeaderRefreshListener {

	/**
	 * Message code that clears isRefreshing; it is sent right after a list update, or one second
	 * after a no-network attempt.
	 */
	private static final int UNLOCK_CLICK = 1000;

	private View contentView;
	private ListView paiduiListView;
	private PullToRefreshView mPullToRefreshView;
	private View footerView;

	private List<ReservationVO> rvos;
	private WodeCurrentPaiduiAdapter adapter;

	/** 加载中不再发起新的加载 */
	private boolean isRefreshing = false;

	/**
	 * Clears the load lock on the main thread, either right after the list update or after the
	 * posted delay.
	 */
	protected Handler unlockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UNLOCK_CLICK) {
				isRefreshing = false;
			}
		}
	};

	/**
	 * 200：按 rvos 刷新列表，没有号码时在列表底部显示"暂无记录"
	 */
	private Handler rvosUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once the fragment has left its activity, the view is not touched and only the lock
			// is released, so a later resume can load.
			if (getActivity() == null) {
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				return;
			}
			if (msg.what == 200) {
				// The old footer is removed first, so at most one no-result footer is attached.
				if (footerView != null) {
					paiduiListView.removeFooterView(footerView);
					footerView = null;
				}
				if (rvos.isEmpty()) {
					footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view_no_result_layout, null);
					paiduiListView.addFooterView(footerView);
				}
				adapter.rvos = rvos;
				adapter.notifyDataSetChanged();
				contentView.findViewById(R.id.loadingbar).setVisibility(View.GONE);
				contentView.findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				mPullToRefreshView.onHeaderRefreshComplete();
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 切换标签时保留已建好的界面，先从旧的父布局上取下来
		if (contentView != null) {
			ViewGroup vg = (ViewGroup) contentView.getParent();
			if (vg != null) {
				vg.removeView(contentView);
			}
			return contentView;
		}
		contentView = inflater.inflate(R.layout.my_paidui_current_list_layout, container, false);
		rvos = new ArrayList<ReservationVO>();
		paiduiListView = (ListView) contentView.findViewById(R.id.paidui_list_view);
		// 先加一次 footer 再 setAdapter，列表才能在以后加减 footer
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view_no_result_layout, null);
		paiduiListView.addFooterView(footerView);
		adapter = new WodeCurrentPaiduiAdapter(getActivity(), paiduiListView, rvos);
		paiduiListView.setAdapter(adapter);
		// Removed again right away; the handler re-adds it only when the list is empty.
		paiduiListView.removeFooterView(footerView);
		footerView = null;
		mPullToRefreshView = (PullToRefreshView) contentView.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// Only pull-down refresh is used, because this list has no paging.
		mPullToRefreshView.setEnableFooterView(false);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	private void initData() {
		if (isRefreshing) {
			return;
		}
		// Set before the network check, so every exit path has to release it through UNLOCK_CLICK.
		isRefreshing = true;
		// Without network the spinner is stopped and the lock is held for one second, so repeated
		// pulls within that second do nothing.
		if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
			Toast.makeText(getActivity(), R.string.network_error_info, Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onHeaderRefreshComplete();
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			return;
		}
		String accountId = QHClientApplication.getInstance().getAccountInfo().getAccountId();
		final GetCurrentPaiduiListTask task = new GetCurrentPaiduiListTask(0, getActivity(),
				"paidui/myCurrent?aid=" + accountId);
		task.execute(new Runnable() {
			@Override
			public void run() {
				rvos = reservations(task.jsonPack.getObj());
				rvosUpdateHandler.sendEmptyMessage(200);
			}
		}, new Runnable() {
			@Override
			public void run() {
				// If the fragment is detached when the request fails, there is no toast and no
				// list update, only the unlock.
				if (getActivity() == null) {
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					return;
				}
				Toast.makeText(getActivity(), R.string.network_error_info, Toast.LENGTH_SHORT).show();
				rvos = new ArrayList<ReservationVO>();
				rvosUpdateHandler.sendEmptyMessage(200);
			}
		});
	}

	/**
	 * 号码数组转成 ReservationVO 列表，不是数组时为空列表
	 */
	static List<ReservationVO> reservations(String buf) {
		List<ReservationVO> list = new ArrayList<ReservationVO>();
		// A body rejected by StringUtils.isNull gives an empty list, which the handler shows as
		// the no-result footer.
		if (StringUtils.isNull(buf)) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(buf);
			for (int i = 0; i < array.length(); i++) {
				ReservationVO rvo = ParseJson.getReservation(array.getJSONObject(i).toString());
				// Entries for which ParseJson.getReservation returns null are skipped.
				if (rvo != null) {
					list.add(rvo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		initData();
	}

}
