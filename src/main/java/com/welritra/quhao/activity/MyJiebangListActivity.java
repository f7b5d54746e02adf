/*
 * Lists the signed-in account's jiebang entries and reloads them on every resume. getJiebangs runs
 * XuanshangJiebangTask against xuanshang/myJiebang, parses the JSON array with
 * ParseJson.getJiebang, and posts message 200. The handler then hands the list to MyJiebangAdapter
 * and swaps the loading bar for the data area. The top-right button opens
 * MerchantXuanshangListActivity, with double taps blocked by the inherited isClick flag.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.MyJiebangAdapter;
import com.welritra.quhao.task.XuanshangJiebangTask;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.JieBangVO;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的揭榜（xuanshang/myJiebang）：个人中心和揭榜之后来这里。每次回来都重新加载，进度跟着变；
 * 点一条看进度（MyJiebangDetailActivity，由 MyJiebangAdapter 打开），右上角去悬赏榜（MerchantXuanshangListActivity）。
 */
public class MyJiebangListActivity extends QuhaoBaseActivity {

	private ListView jiebangListView;
	private List<JieBangVO> jiebangs = new ArrayList<JieBangVO>();
	private MyJiebangAdapter jiebangAdapter;

	/**
	 * 200：按 jiebangs 刷新列表
	 */
	private Handler jiebangsUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				jiebangAdapter.jiebangs = jiebangs;
				jiebangAdapter.notifyDataSetChanged();
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires requestWindowFeature to be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_jiebang_list_layout);
		super.onCreate(savedInstanceState);
		btnBack.setOnClickListener(goBack(this));
		findViewById(R.id.btn_xuanshang_list).setOnClickListener(this);
		jiebangListView = (ListView) findViewById(R.id.jiebang_list_view);
		jiebangAdapter = new MyJiebangAdapter(this, jiebangListView, jiebangs);
		jiebangListView.setAdapter(jiebangAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from a detail screen or the xuanshang list fetches
		// fresh progress.
		getJiebangs();
	}

	private void getJiebangs() {
		// The loading bar is not shown again for reloads; the old list stays visible until the new
		// one arrives.
		String url = "xuanshang/myJiebang?aid=" + QHClientApplication.getInstance().getAccountInfo().getAccountId();
		final XuanshangJiebangTask task = new XuanshangJiebangTask(0, this, url);
		task.execute(new Runnable() {
			@Override
			public void run() {
				jiebangs = jiebangs(task.jsonPack.getObj());
				jiebangsUpdateHandler.sendEmptyMessage(200);
			}
		}, new Runnable() {
			@Override
			public void run() {
				// On failure the list is cleared, so old entries do not remain after a failed
				// reload.
				Toast.makeText(MyJiebangListActivity.this, R.string.network_error_info, Toast.LENGTH_SHORT).show();
				jiebangs = new ArrayList<JieBangVO>();
				jiebangsUpdateHandler.sendEmptyMessage(200);
			}
		});
	}

	/**
	 * 揭榜数组转成 JieBangVO 列表，不是数组时为空列表
	 */
	private static List<JieBangVO> jiebangs(String buf) {
		List<JieBangVO> list = new ArrayList<JieBangVO>();
		// A body rejected by StringUtils.isNull gives an empty list.
		if (StringUtils.isNull(buf)) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(buf);
			for (int i = 0; i < array.length(); i++) {
				// Entries for which getJiebang returns null are skipped; a JSONException stops the
				// loop but keeps the entries already added.
				JieBangVO vo = ParseJson.getJiebang(array.getJSONObject(i).toString());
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
	public void onClick(View v) {
		if (isClick) {
			return;
		}
		isClick = true;
		// isClick, unlockHandler and UNLOCK_CLICK come from QuhaoBaseActivity; the tap lock is
		// released one second after the tap.
		unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
		if (v.getId() == R.id.btn_xuanshang_list) {
			startActivity(new Intent(this, MerchantXuanshangListActivity.class));
		}
	}

}
