/*
 * Shows the account's reservation history ten per page, with pull-down refresh and pull-up paging.
 * initData fetches paidui/myHistory for the current page and parses it with
 * MyCurrentPaiduiListFragment.reservations. It either replaces rvos, when isHeadRefreshing was set
 * by resume or pull-down, or appends to it. Message 200 carries a count in arg1, so the handler
 * enables pulling up only for a count of ten or more. isRefreshing blocks overlapping loads and
 * isClick blocks double taps, and unlockHandler clears both. deleteItem is the
 * OnListDeleteItemListener hook given to HistoryPaiduiAdapter, and a row tap packs the reservation
 * into a ReservationData parcel for the detail screen.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.HistoryPaiduiAdapter;
import com.welritra.quhao.data.ReservationData;
import com.welritra.quhao.listener.OnListDeleteItemListener;
import com.welritra.quhao.task.GetCurrentPaiduiListTask;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.view.refresh.PullToRefreshView;
import com.welritra.quhao.view.refresh.PullToRefreshView.OnFooterRefreshListener;
import com.welritra.quhao.view.refresh.PullToRefreshView.OnHeaderRefreshListener;
import com.welritra.quhao.vo.ReservationVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 排队历史（paidui/myHistory，每页10条），MyHistoryQuhaoListActivity 的"排队"标签。
 * 左滑一行可删除（HistoryPaiduiAdapter），点一行进入 MyHistoryReservationDetailActivity。
 */
public class MyHistoryPaiduiListFragment2 extends Fragment implements OnHeaderRefreshListener,
		OnFooterRefreshListener, OnListDeleteItemListener, OnItemClickListener {

	/**
	 * Message code that clears both isClick and isRefreshing.
	 */
	private static final int UNLOCK_CLICK = 1000;

	private View contentView;
	private ListView paiduiListView;
	private PullToRefreshView mPullToRefreshView;
	private View footerView;

	private List<ReservationVO> rvos;
	private HistoryPaiduiAdapter adapter;

	/**
	 * 1-based page sent to the server; set to 1 on resume and pull-down, and incremented by
	 * pull-up.
	 */
	private int page = 1;
	/** 下拉刷新或重新进入时，结果替换整个列表而不是追加 */
	private boolean isHeadRefreshing = false;
	/**
	 * True while a request runs; initData returns early while it is set.
	 */
	private boolean isRefreshing = false;
	/**
	 * Blocks a second row tap until unlockHandler runs one second later.
	 */
	private boolean isClick = false;

	protected Handler unlockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UNLOCK_CLICK) {
				// One message clears both flags.
				isClick = false;
				isRefreshing = false;
			}
		}
	};

	/**
	 * 200：按 rvos 刷新列表；msg.arg1 为这一页的条数，不满10条时不再加载下一页
	 */
	private Handler rvosUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null) {
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				return;
			}
			if (msg.what == 200) {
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
				// Both spinners are stopped because this one update serves both pull-down and
				// pull-up loads.
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				// For example, arg1 of 10 keeps paging on and 4 turns it off; failed loads send 0,
				// which turns it off.
				mPullToRefreshView.setEnableFooterView(msg.arg1 >= 10);
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (contentView != null) {
			ViewGroup vg = (ViewGroup) contentView.getParent();
			if (vg != null) {
				vg.removeView(contentView);
			}
			return contentView;
		}
		contentView = inflater.inflate(R.layout.my_paidui_history_list_layout, container, false);
		rvos = new ArrayList<ReservationVO>();
		paiduiListView = (ListView) contentView.findViewById(R.id.paidui_list_view);
		paiduiListView.setOnItemClickListener(this);
		// Added before setAdapter and removed right after, so the list accepts the no-result
		// footer being added later.
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view_no_result_layout, null);
		paiduiListView.addFooterView(footerView);
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_logo)
				.showImageForEmptyUri(R.drawable.no_logo).showImageOnFail(R.drawable.no_logo).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		adapter = new HistoryPaiduiAdapter(getActivity(), paiduiListView, rvos, options, null, this);
		paiduiListView.setAdapter(adapter);
		paiduiListView.removeFooterView(footerView);
		footerView = null;
		mPullToRefreshView = (PullToRefreshView) contentView.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从号码详情或评价回来时重新加载第一页
		page = 1;
		// The next result then replaces the list instead of being appended.
		isHeadRefreshing = true;
		initData();
	}

	private void initData() {
		if (isRefreshing) {
			return;
		}
		isRefreshing = true;
		if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
			// Cleared so that a later pull-up result appends; the load lock stays on for one
			// second.
			isHeadRefreshing = false;
			Toast.makeText(getActivity(), R.string.network_error_info, Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			return;
		}
		String accountId = QHClientApplication.getInstance().getAccountInfo().getAccountId();
		final GetCurrentPaiduiListTask task = new GetCurrentPaiduiListTask(0, getActivity(),
				"paidui/myHistory?aid=" + accountId + "&page=" + page);
		task.execute(new Runnable() {
			@Override
			public void run() {
				List<ReservationVO> temps = MyCurrentPaiduiListFragment.reservations(task.jsonPack.getObj());
				// Page 1 after a resume or pull-down starts a new list, and later pages are
				// appended; for example, three pages give 10 + 10 + 3 = 23 rows.
				if (isHeadRefreshing) {
					rvos = new ArrayList<ReservationVO>();
					isHeadRefreshing = false;
				}
				rvos.addAll(temps);
				// arg1 is this page's count, not the total, so the handler can judge whether
				// another page may exist.
				rvosUpdateHandler.obtainMessage(200, temps.size(), 0).sendToTarget();
			}
		}, new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) {
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					return;
				}
				Toast.makeText(getActivity(), R.string.network_error_info, Toast.LENGTH_SHORT).show();
				// A failed head refresh empties the list, while a failed page load keeps the
				// earlier rows.
				if (isHeadRefreshing) {
					rvos = new ArrayList<ReservationVO>();
					isHeadRefreshing = false;
				}
				// arg1 of 0 turns off pull-up paging after any failure.
				rvosUpdateHandler.obtainMessage(200, 0, 0).sendToTarget();
			}
		});
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		isHeadRefreshing = true;
		initData();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Already loading, so the footer spinner is just closed.
		if (isRefreshing) {
			mPullToRefreshView.onFooterRefreshComplete();
			return;
		}
		// Without network, page is not advanced; initData then shows the network toast and unlocks
		// after a second.
		if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
			initData();
			return;
		}
		page++;
		initData();
	}

	/**
	 * 服务器删掉这条历史后，列表里也去掉
	 */
	@Override
	public void deleteItem(int position) {
		// Positions outside rvos are ignored.
		if (position < rvos.size()) {
			rvos.remove(position);
			// Passes the remaining total as arg1, so with fewer than 10 rows left, pulling up is
			// disabled.
			rvosUpdateHandler.obtainMessage(200, rvos.size(), 0).sendToTarget();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (isClick) {
			return;
		}
		isClick = true;
		// footer 行没有号码，只解锁
		if (position < rvos.size()) {
			ReservationVO rvo = rvos.get(position);
			ReservationData data = new ReservationData();
			data.setrId(rvo.rId);
			data.setAccountId(rvo.accountId);
			data.setMerchantId(rvo.merchantId);
			data.setMerchantName(rvo.merchantName);
			data.setMerchantAddress(rvo.merchantAddress);
			data.setMerchantImage(rvo.merchantImage);
			data.setSeatNumber(rvo.seatNumber);
			data.setMyNumber(rvo.myNumber);
			data.setCurrentNumber(rvo.currentNumber);
			data.setBeforeYou(rvo.beforeYou);
			data.setStatus(rvo.status);
			data.setValid(rvo.valid);
			data.setCommented(rvo.isCommented);

			// 号码前缀：有 prefix 用 prefix，否则用 seatNumber 在 seatType 中位置对应的桌型代码
			String seatCode = "";
			// For example, seatType [2, 4, 6] with seatNumber "4" matches index 1, so the code is
			// getSeatCode(1); with no match the code stays empty.
			if (StringUtils.isNotNull(rvo.prefix)) {
				seatCode = rvo.prefix;
			} else if (rvo.seatType != null) {
				for (int n = 0; n < rvo.seatType.size(); n++) {
					if (String.valueOf(rvo.seatType.get(n)).equals(rvo.seatNumber)) {
						seatCode = QHClientApplication.getInstance().getSeatCode(n);
						break;
					}
				}
			}

			Intent intent = new Intent(getActivity(), MyHistoryReservationDetailActivity.class);
			Bundle bundle = new Bundle();
			// The ReservationData parcel carries the reservation, and the merchant details are
			// also sent as separate extras.
			bundle.putParcelable("rvo", data);
			intent.putExtras(bundle);
			intent.putExtra("merchantId", rvo.merchantId);
			intent.putExtra("seatCode", seatCode);
			intent.putExtra("address", rvo.merchantAddress);
			intent.putExtra("mname", rvo.merchantName);
			intent.putExtra("mImg", rvo.merchantImage);
			intent.putExtra("phone", rvo.mobile);
			intent.putExtra("merchantType", rvo.merchantType);
			startActivity(intent);
		}
		// Sent for every tap, including ignored footer taps, so isClick clears one second later in
		// every case.
		unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
	}

}
