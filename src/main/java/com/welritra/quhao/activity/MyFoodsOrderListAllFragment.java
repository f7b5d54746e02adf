/*
 * Shows the signed-in account's current "yuding" entries in a pull-to-refresh list, with a
 * placeholder footer when there are none. onCreateView inflates the layout once and caches it,
 * wires the adapter, and calls initData. initData requests "yuding/myCurrent" through
 * GetCurrentYudingListTask. Its success and failure callbacks rebuild appointmentVOs and send
 * message 200 to appointmentsUpdateHandler, which rebinds the adapter, ends the refresh indicators
 * and schedules the click unlock. A header refresh sets isHeadRefreshing so the next response
 * replaces the list instead of extending it.
 */
package com.welritra.quhao.activity;

import android.app.Activity;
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
import com.welritra.quhao.adapter.MyYudingAdapter;
import com.welritra.quhao.listener.OnListDeleteItemListener;
import com.welritra.quhao.task.GetCurrentYudingListTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.FileUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.view.refresh.PullToRefreshView;
import com.welritra.quhao.vo.YudingVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyFoodsOrderListAllFragment extends Fragment implements
		View.OnClickListener , PullToRefreshView.OnHeaderRefreshListener , PullToRefreshView.OnFooterRefreshListener, OnListDeleteItemListener{
	
	private PullToRefreshView mPullToRefreshView;  
	
	/**
	 * Cached after the first onCreateView so the same view tree and adapter are reused when the
	 * fragment's view is created again.
	 */
	private View contentView;
	private ViewGroup group;
	private boolean needToLoad = true;
	/**
	 * Click lock set by onClick and cleared by unlockHandler's UNLOCK_CLICK message, delivered
	 * 1000 ms later.
	 */
	private boolean isClick;
	private MyYudingAdapter myAppointmentAdapter;
	/**
	 * The adapter reads this list through its vos field, so any reassignment here must be followed
	 * by a message 200 to appointmentsUpdateHandler.
	 */
	private List<YudingVO> appointmentVOs;
	private View footerView;
	private ListView appointListView;
	private String shareImgPath;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * 点击锁定 1秒钟后解锁
	 */
	private static final int UNLOCK_CLICK = 1000;
	protected Handler unlockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UNLOCK_CLICK) {
				isClick = false;
			}
		}
	};

	/**
	 * Removes the current no-result footer on message 200; initData sends this before every
	 * request so a footer from an earlier empty load does not linger.
	 */
	protected Handler footerViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				if (footerView != null) {
					appointListView.removeFooterView(footerView);
				}
			}
		}
	};
	private Handler appointmentsUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 填充数据
			if (msg.what == 200) {
				super.handleMessage(msg);
				// An empty result gets a freshly inflated no-result footer; the previous one was
				// already removed by footerViewHandler.
				if (appointmentVOs == null || appointmentVOs.isEmpty()) {
					footerView = LayoutInflater.from(appointListView.getContext())
							.inflate(R.layout.footer_view_no_result_layout,
									null);
					appointListView.addFooterView(footerView);
				}
				if (myAppointmentAdapter == null) {
					myAppointmentAdapter = new MyYudingAdapter(getActivity(),
							appointListView, appointmentVOs,MyFoodsOrderListAllFragment.this,shareImgPath);
					appointListView.setAdapter(myAppointmentAdapter);
				} else {
					// The callbacks may have assigned a new ArrayList, so the existing adapter is
					// pointed at the current instance before it is notified.
					myAppointmentAdapter.vos = appointmentVOs;
				}
				myAppointmentAdapter.notifyDataSetChanged();
				contentView.findViewById(R.id.loadingbar).setVisibility(View.GONE);
				contentView.findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				// Both indicators are ended whichever gesture started the load, since header and
				// footer refresh share one request path.
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();

				// 判断是否加载一次
				if (!needToLoad) {

					MyFoodsOrderListAllFragment.this.mPullToRefreshView
							.setEnableFooterView(false);
				} else {
					MyFoodsOrderListAllFragment.this.mPullToRefreshView
							.setEnableFooterView(false);
				}
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
			Toast.makeText(getActivity(), R.string.network_error_info,
					Toast.LENGTH_SHORT).show();
		}
		// A view can have only one parent, so the cached view is detached from its old container
		// before being returned; no new request is made on this path.
		if (contentView != null) {
			ViewGroup vg = (ViewGroup) contentView.getParent();
			vg.removeView(contentView);
			return contentView;
		}
		shareImgPath = FileUtil.saveLogo(getActivity());
		group = container;
		page = 1;
		needToLoad = true;
		contentView = inflater.inflate(R.layout.my_foods_order_list_layout,
				container, false);
		appointmentVOs = new ArrayList<YudingVO>();

		appointListView = (ListView) contentView
				.findViewById(R.id.yuding_list_view);
		// The list was just created empty, so this always adds a footer. It is added before
		// setAdapter, which older ListView versions require for footer support, and is removed
		// again once the adapter is set.
		if (appointmentVOs == null || appointmentVOs.isEmpty()) {
			footerView = LayoutInflater.from(getActivity()).inflate(
					R.layout.footer_view_no_result_layout, null);
			appointListView.addFooterView(footerView);
		}
		if (myAppointmentAdapter == null) {
			myAppointmentAdapter = new MyYudingAdapter(getActivity(),
					appointListView, appointmentVOs,this,shareImgPath);
			appointListView.setAdapter(myAppointmentAdapter);}
		appointListView.removeFooterView(footerView);
		mPullToRefreshView = (PullToRefreshView) contentView
				.findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		contentView.findViewById(R.id.loadingbar).setVisibility(View.GONE);
		contentView.findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
		initData();
		return contentView;
	}

	/**
	 * 该函数执行请求数据，获取数据后填充Adapter，并向Main(Handler)发送更新的消息。
	 */
	private void initData() {
		footerViewHandler.sendEmptyMessage(200);
		// With no network, the header flag is reset so a later response cannot wipe the list, the
		// spinner stops and clicks unlock after 1 s.
		if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
			isHeadRefreshing = false;
			mPullToRefreshView.onHeaderRefreshComplete();
			Toast.makeText(getActivity(), R.string.network_error_info, Toast.LENGTH_SHORT).show();
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
		} else {
			String accountId = QHClientApplication.getInstance().getAccountInfo().getAccountId();// 用户id
			// Only the account id is sent; page is not part of this URL.
			String url = "yuding/myCurrent" + "?aid=" + accountId;
			final GetCurrentYudingListTask task = new GetCurrentYudingListTask(R.string.waitting, getActivity(), url);
			task.execute(new Runnable() {
				@Override
				public void run() {
					// A pending header refresh swaps in an empty list first, so the results
					// replace the old entries instead of appending to them.
					if(isHeadRefreshing){
						appointmentVOs = new ArrayList<YudingVO>();
						isHeadRefreshing = false;
					}
					JsonPack jsonPack = task.jsonPack;
					// A blank body, the literal text "null", "[]" or "false" all count as no data:
					// the list is cleared and the empty state is displayed.
					if (StringUtils.isNull(jsonPack.getObj()) || "null".equals(jsonPack.getObj()) 
							|| "[]".equals(jsonPack.getObj()) || "false".equals(jsonPack.getObj())) {
						appointmentVOs = new ArrayList<YudingVO>();
						// 没有更多未发布的预约
						appointmentsUpdateHandler.obtainMessage(200, null).sendToTarget();
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
					} else {
						if (appointmentVOs == null) {
							appointmentVOs = new ArrayList<YudingVO>();
						}
						List<YudingVO> temps = ParseJson.getYudingVOs(jsonPack.getObj());
						if (temps != null && temps.size() >= 10) {
							needToLoad = false;
						} else {
							needToLoad = false;
						}
						// Parsed entries are appended: with 3 entries already shown and 10 parsed,
						// the list holds 13.
						appointmentVOs.addAll(temps);
						appointmentsUpdateHandler.obtainMessage(200, null).sendToTarget();
					}
				}
			}, new Runnable() {
				@Override
				public void run() {
					// On request failure the list is emptied and an update is still posted, so the
					// no-result footer appears and both indicators stop.
					if(isHeadRefreshing){
						appointmentVOs = new ArrayList<YudingVO>();
						isHeadRefreshing = false;
					}
					needToLoad = false;
					appointmentVOs = new ArrayList<YudingVO>();
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
					appointmentsUpdateHandler.obtainMessage(200, null).sendToTarget();
				}
			});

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

	@Override
	public void onClick(View v) {
		// A second click within 1 s of the first returns here without effect.
		if (isClick) {
			return;
		}
		isClick = true;
		v.getId();
		unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
	}
	
	/**
	 * 判断是否是刷新状态
	 */
	private boolean isHeadRefreshing = false;
	
	/**
	 * 页码
	 */
	private int page = 1;
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting page and setting isHeadRefreshing makes the next response replace the list.
		page = 1;
		needToLoad = true;
		isHeadRefreshing = true;
		initData();
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Moves to the next page and repeats the same request as a header refresh.
		page++;
		initData();
	}

	@Override
	public void deleteItem(int position) {
		// The position must fall inside the list; otherwise nothing is removed and no update is
		// posted.
		if (appointmentVOs != null && appointmentVOs.size() > position) {
			YudingVO vo = appointmentVOs.get(position);
			Iterator<YudingVO> it = appointmentVOs.iterator();
			// Every entry sharing the chosen id is removed: for ids A, B, A, deleting position 0
			// leaves only B. An entry without an id removes nothing, but the list is still
			// redrawn.
			if(vo !=null && StringUtils.isNotNull(vo.id)){
				while (it.hasNext()) {
					YudingVO tmp = it.next();
					if (tmp != null && vo.id.equals(tmp.id)) {
						it.remove();
					}
				}
			}
			appointmentsUpdateHandler.obtainMessage(200, null)
					.sendToTarget();
		}
	}
}
