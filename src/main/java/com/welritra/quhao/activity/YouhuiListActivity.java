/*
 * Lists a merchant's coupons. onCreate shows the loading bar and starts getYouhuis. With no
 * network, getYouhuis posts 300 at once; otherwise it fetches youhui?mid=merchantId. A successful
 * reply is parsed into youhuis and posted as 200, and a failed one posts 300. The handler clears
 * the loading bar for any message. On 200 it turns each coupon into one line of text and sets a
 * fresh adapter; on any other code it shows a network toast.
 */
package com.welritra.quhao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritra.quhao.R;
import com.welritra.quhao.task.GetMyPaiduiYudingsTask;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.vo.YouhuiVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户的优惠券（youhui?mid=）：标题和内容，已失效的标出来。
 */
public class YouhuiListActivity extends QuhaoBaseActivity {

	private String merchantId;
	private ListView youhuiListView;
	/**
	 * The ListView shows this when the adapter has no rows, including after an empty or
	 * unparseable reply.
	 */
	private TextView youhuiListEmpty;
	private List<YouhuiVO> youhuis = new ArrayList<YouhuiVO>();

	private Handler youhuiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			findViewById(R.id.loadingbar).setVisibility(View.GONE);
			findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
			if (msg.what == 200) {
				List<String> rows = new ArrayList<String>();
				for (YouhuiVO vo : youhuis) {
					// Example: title "A", enable false and content "B" give "A（已失效）", a newline,
					// then "B"; the whole string goes into the youhui_title view.
					rows.add(vo.title + (vo.enable ? "" : "（已失效）") + "\n" + vo.content);
				}
				youhuiListView.setAdapter(new ArrayAdapter<String>(YouhuiListActivity.this,
						R.layout.youhui_list_item, R.id.youhui_title, rows));
			} else {
				Toast.makeText(YouhuiListActivity.this, "网络不太好哦", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.youhui_list_layout);
		super.onCreate(savedInstanceState);
		btnBack.setOnClickListener(goBack(this));
		merchantId = getIntent().getStringExtra("merchantId");
		youhuiListView = (ListView) findViewById(R.id.youhui_list);
		youhuiListEmpty = (TextView) findViewById(R.id.youhui_list_empty);
		youhuiListView.setEmptyView(youhuiListEmpty);
		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);
		getYouhuis();
	}

	private void getYouhuis() {
		if (!ActivityUtil.isNetWorkAvailable(getApplicationContext())) {
			youhuiHandler.sendEmptyMessage(300);
			return;
		}
		final GetMyPaiduiYudingsTask task = new GetMyPaiduiYudingsTask(0, this, "youhui?mid=" + merchantId);
		task.execute(new Runnable() {
			@Override
			public void run() {
				// Cleared before parsing. A reply that is not a JSON array leaves the list empty,
				// and one that breaks midway keeps the entries read so far.
				youhuis.clear();
				try {
					JSONArray array = new JSONArray(task.jsonPack.getObj());
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						youhuis.add(new YouhuiVO(o.optString("mid"), o.optBoolean("enable"), o.optString("title"),
								o.optString("content")));
					}
				} catch (JSONException e) {
					// 不是列表就当没有优惠
				}
				youhuiHandler.sendEmptyMessage(200);
			}
		}, new Runnable() {
			@Override
			public void run() {
				youhuiHandler.sendEmptyMessage(300);
			}
		});
	}
}
