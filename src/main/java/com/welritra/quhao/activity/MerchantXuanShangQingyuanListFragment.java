/*
 * Loads the current city's qingyuan list each time the fragment resumes, parses the JSON array
 * entry by entry with ParseJson.getQingyuan, and shows the result in a ListView via
 * QingyuanAdapter. getQingyuans shows the loading bar and runs GetQingyuanDetailTask. A callback
 * stores the parsed list and posts message 200, so the handler hands it to the adapter and reveals
 * the data area. The inflated view is kept and reused across tab switches. Tapping a row opens
 * QingyuanDetailActivity with its qyid, and the create button opens CreateQingyuanActivity
 * prefilled with the default city.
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
import com.welritra.quhao.adapter.QingyuanAdapter;
import com.welritra.quhao.task.GetQingyuanDetailTask;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.QingyuanVO;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 本城的请愿（qingyuan/list，顶的人多的在前），MerchantXuanshangListActivity 的"请愿"标签。
 * 每次回到这里都重新加载；点一条看详情（QingyuanDetailActivity），上面的按钮发起请愿（CreateQingyuanActivity）。
 */
public class MerchantXuanShangQingyuanListFragment extends Fragment implements OnItemClickListener,
		View.OnClickListener {

	private View contentView;
	private ListView qingyuanListView;
	/**
	 * Reassigned by each load; the handler gives the same reference to the adapter, and
	 * onItemClick reads qyid from it.
	 */
	private List<QingyuanVO> qingyuans = new ArrayList<QingyuanVO>();
	private QingyuanAdapter qingyuanAdapter;

	/**
	 * 200：按 qingyuans 刷新列表
	 */
	private Handler qingyuansUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				qingyuanAdapter.qingyuans = qingyuans;
				qingyuanAdapter.notifyDataSetChanged();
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
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		contentView = inflater.inflate(R.layout.merchant_qingyuan_list_fragment_layout, container, false);
		contentView.findViewById(R.id.btn_create_qingyuan).setOnClickListener(this);
		qingyuanListView = (ListView) contentView.findViewById(R.id.qingyuan_list_view);
		// 按顶的人数排好，第一条打上人气标识
		qingyuanAdapter = new QingyuanAdapter(getActivity(), qingyuanListView, qingyuans, true);
		qingyuanListView.setAdapter(qingyuanAdapter);
		qingyuanListView.setOnItemClickListener(this);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the detail or create screen fetches the list
		// again.
		getQingyuans();
	}

	/**
	 * 取请愿的地址；为 null 时不取
	 */
	protected String url() {
		return "qingyuan/list?cityCode=" + QHClientApplication.getInstance().defaultCity.cityCode;
	}

	protected void getQingyuans() {
		String url = url();
		// Guards a call made before the view exists; onResume fetches later instead.
		if (contentView == null) {
			return;
		}
		// 没有要取的（还没搜过）时就显示空列表
		if (url == null) {
			qingyuansUpdateHandler.sendEmptyMessage(200);
			return;
		}
		contentView.findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		contentView.findViewById(R.id.serverdata).setVisibility(View.GONE);
		final GetQingyuanDetailTask task = new GetQingyuanDetailTask(0, getActivity(), url);
		// First Runnable on success, second on failure; both post 200 so the loading bar is hidden
		// again either way.
		task.execute(new Runnable() {
			@Override
			public void run() {
				qingyuans = qingyuans(task.jsonPack.getObj());
				qingyuansUpdateHandler.sendEmptyMessage(200);
			}
		}, new Runnable() {
			@Override
			public void run() {
				// Skips the toast when the fragment is no longer attached to an activity.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.network_error_info, Toast.LENGTH_SHORT).show();
				}
				qingyuans = new ArrayList<QingyuanVO>();
				qingyuansUpdateHandler.sendEmptyMessage(200);
			}
		});
	}

	/**
	 * 请愿数组转成 QingyuanVO 列表，不是数组时为空列表
	 */
	private static List<QingyuanVO> qingyuans(String buf) {
		List<QingyuanVO> list = new ArrayList<QingyuanVO>();
		// A body rejected by StringUtils.isNull yields an empty list.
		if (StringUtils.isNull(buf)) {
			return list;
		}
		try {
			// A JSONException stops the loop but keeps what was parsed before it; if index 1 of
			// three elements is not an object, only index 0 is kept.
			JSONArray array = new JSONArray(buf);
			for (int i = 0; i < array.length(); i++) {
				QingyuanVO vo = ParseJson.getQingyuan(array.getJSONObject(i).toString());
				// Entries for which ParseJson.getQingyuan returns null are skipped, so the list
				// can be shorter than the array.
				if (vo != null) {
					list.add(vo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), QingyuanDetailActivity.class);
		// position is used directly as an index into qingyuans.
		intent.putExtra("qyid", qingyuans.get(position).qyid);
		startActivity(intent);
	}

	/**
	 * 发起请愿，城市先填当前城市
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), CreateQingyuanActivity.class);
		// City code and name both come from the application's defaultCity, which is the same city
		// whose list is shown.
		intent.putExtra("cityCode", QHClientApplication.getInstance().defaultCity.cityCode);
		intent.putExtra("cityName", QHClientApplication.getInstance().defaultCity.cityName);
		startActivity(intent);
	}

}
