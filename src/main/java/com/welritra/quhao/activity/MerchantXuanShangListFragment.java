/*
 * Loads the current city's xuanshang list from the server each time the fragment resumes, and
 * shows it in a ListView through MyXuanShangAdapter. getXuanshangs shows the loading bar and runs
 * GetXuanshangjineTask. A callback parses the returned JSON array into XuanShangVO objects, then
 * posts message 200 so the handler passes the list to the adapter and reveals the data area. The
 * view is inflated once and reused across tab switches. Subclasses change the request by
 * overriding url(); a null url skips the request and shows whatever xuanshangs holds. Tapping a
 * row opens MerchantXuanshangBaomingActivity with that entry's mid and merchant name.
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

import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.MyXuanShangAdapter;
import com.welritra.quhao.task.GetXuanshangjineTask;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.vo.XuanShangVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 本城的悬赏（xuanshang/list），MerchantXuanshangListActivity 的"悬赏"标签。
 * 每次回到这里都重新加载；点一条去揭榜（MerchantXuanshangBaomingActivity）。
 */
public class MerchantXuanShangListFragment extends Fragment implements OnItemClickListener {

	private View contentView;
	private ListView xuanshangListView;
	/**
	 * Each load assigns a new list here, and the handler then gives the same reference to the
	 * adapter, so row positions and onItemClick indices refer to one list.
	 */
	private List<XuanShangVO> xuanshangs = new ArrayList<XuanShangVO>();
	private MyXuanShangAdapter xuanshangAdapter;

	/**
	 * 200：按 xuanshangs 刷新列表
	 */
	private Handler xuanshangsUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				xuanshangAdapter.xuanshangs = xuanshangs;
				xuanshangAdapter.notifyDataSetChanged();
				contentView.findViewById(R.id.loadingbar).setVisibility(View.GONE);
				contentView.findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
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
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		contentView = inflater.inflate(R.layout.merchant_xuanshang_list_fragment_layout, container, false);
		xuanshangListView = (ListView) contentView.findViewById(R.id.xuanshang_list_view);
		xuanshangAdapter = new MyXuanShangAdapter(getActivity(), xuanshangListView, xuanshangs);
		xuanshangListView.setAdapter(xuanshangAdapter);
		xuanshangListView.setOnItemClickListener(this);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from another screen fetches the list again.
		getXuanshangs();
	}

	/**
	 * 取悬赏的地址；为 null 时不取
	 */
	protected String url() {
		return "xuanshang/list?cityCode=" + QHClientApplication.getInstance().defaultCity.cityCode;
	}

	protected void getXuanshangs() {
		String url = url();
		// Guards calls made before onCreateView, such as a subclass passing a keyword early;
		// nothing is fetched then, and the next onResume fetches instead.
		if (contentView == null) {
			return;
		}
		// 没有要取的（还没搜过）时就显示空列表
		if (url == null) {
			xuanshangsUpdateHandler.sendEmptyMessage(200);
			return;
		}
		contentView.findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		contentView.findViewById(R.id.serverdata).setVisibility(View.GONE);
		final GetXuanshangjineTask task = new GetXuanshangjineTask(0, getActivity(), url);
		// The first Runnable handles success and the second handles failure; either one ends by
		// posting 200, so the handler hides the loading bar in both cases.
		task.execute(new Runnable() {
			@Override
			public void run() {
				xuanshangs = xuanshangs(task.jsonPack.getObj());
				xuanshangsUpdateHandler.sendEmptyMessage(200);
			}
		}, new Runnable() {
			@Override
			public void run() {
				// getActivity() is null once the fragment has been detached, so the toast is
				// skipped then.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.network_error_info, Toast.LENGTH_SHORT).show();
				}
				xuanshangs = new ArrayList<XuanShangVO>();
				xuanshangsUpdateHandler.sendEmptyMessage(200);
			}
		});
	}

	/**
	 * 悬赏数组转成 XuanShangVO 列表，不是数组时为空列表
	 */
	private static List<XuanShangVO> xuanshangs(String buf) {
		List<XuanShangVO> list = new ArrayList<XuanShangVO>();
		// A body rejected by StringUtils.isNull gives an empty list without attempting to parse
		// it.
		if (StringUtils.isNull(buf)) {
			return list;
		}
		try {
			// A JSONException ends the loop but keeps the entries already added; for example, if
			// index 1 of a three-element array is not an object, only index 0 is returned.
			JSONArray array = new JSONArray(buf);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// Missing string fields become empty strings and a missing handled becomes false,
				// as optString and optBoolean define.
				list.add(XuanShangVO.build(o.optString("xsid"), o.optString("mid"), o.optString("aid"),
						o.optString("cityCode"), o.optString("shumu"), o.optString("merchantName"),
						o.optString("merchantAddress"), o.optString("merchantContact"), o.optString("userName"),
						o.optString("userContact"), o.optBoolean("handled")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		XuanShangVO vo = xuanshangs.get(position);
		Intent intent = new Intent(getActivity(), MerchantXuanshangBaomingActivity.class);
		intent.putExtra("mid", vo.mid);
		intent.putExtra("merchantName", vo.merchantName);
		startActivity(intent);
	}

}
