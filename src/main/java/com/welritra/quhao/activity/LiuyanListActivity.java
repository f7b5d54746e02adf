/*
 * Shows a paged list of messages for the externalId and externalType in the launching intent's
 * extras, and lets a logged-in user post a new message or reply to a tapped item. List loads and
 * posts go out as Volley POST requests tagged with TAG. Their callbacks turn the server's key, or
 * a network error, into a numeric message for myMessageHandler, which updates the adapter, the
 * pull-to-refresh mode, the page number and the input panel. The page and liuyanVOs fields are
 * shared by the pull gestures, getData and the handler: a pull-down or a successful post resets to
 * page 1 with a fresh list, a pull-up moves to the next page, and isRefreshing keeps one list load
 * in flight at a time. The input panel and keyboard follow isLiuyanInputShowingFrom, which button
 * taps, item taps and outside touches move between its three values.
 */
package com.welritra.quhao.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.UserActivityLiuYanAdapter;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.util.tool.QuhaoConstant;
import com.welritra.quhao.view.dialog.LoadingDialog;
import com.welritra.quhao.view.pulltorefresh.PullToRefreshBase;
import com.welritra.quhao.view.pulltorefresh.PullToRefreshBase.Mode;
import com.welritra.quhao.view.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.welritra.quhao.view.pulltorefresh.PullToRefreshListView;
import com.welritra.quhao.vo.LiuyanVO;
import com.welritra.quhao.vo.UserActivityLiuyanListVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class LiuyanListActivity extends QuhaoBaseActivity {

	/**
	 * Also set as the tag on every request this screen queues, so onStop can cancel them all with
	 * one cancelAll call.
	 */
	private String TAG = LiuyanListActivity.class.getName();

	/**
	 * True from the moment getData queues a list request until myMessageHandler handles any
	 * message; getData drops calls while it is set.
	 */
	private boolean isRefreshing = false;

	private PullToRefreshListView mPullRefreshListView;
	private UserActivityLiuyanListVO liuyanlistvo;
	/**
	 * The list the current load appends into; it is replaced by a new empty list on each reset to
	 * page 1 and reaches the adapter only when a 200 message arrives.
	 */
	private ArrayList<LiuyanVO> liuyanVOs; // 留言集合
	private UserActivityLiuYanAdapter adapter;

	private String externalId;
	private String externalType;

	// 发起留言
	private LinearLayout liuyanLayout;
	private EditText liuyan_edit;
	private Button liuyan_send;
	private Button btnToLiuyan;
	/**
	 * Reply target sent with a post: the tapped item's id and aid, or "1" for both when the panel
	 * is opened from btnToLiuyan.
	 */
	private String huifuLiuyanId;
	private String huifuId;

	private LoadingDialog mProgress;

	private RequestQueue mVolleyQueue;

	/**
	 * One-based page number sent as the page parameter; a pull-up adds one and a failed load (400)
	 * takes one back.
	 */
	private int page = 1;

	/**
	 * Which control opened the input panel: "" when closed, "liuyanImg" for btnToLiuyan,
	 * "liuyanItem" for a list item.
	 */
	private String isLiuyanInputShowingFrom = "";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires the title feature to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.liuyan_list_layout);
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras; these two values are read once and sent with
		// every load and post.
		externalId = bundle.getString("externalId");
		externalType = bundle.getString("externalType");

		findViewById();

		liuyanVOs = new ArrayList<LiuyanVO>();

		btnBack.setOnClickListener(goBack(this));

		// One queue per activity instance; onDestroy stops it.
		mVolleyQueue = Volley.newRequestQueue(this);

		// 留言列表
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		// BOTH allows pull-down to reload and pull-up for the next page; the handler narrows it to
		// PULL_FROM_START once the server reports no more data.
		mPullRefreshListView.setMode(Mode.BOTH);
		// Set a listener to be invoked when the list should be
		// refreshed.
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down restarts from page 1 and restores BOTH, so pull-up works again after
				// an end-of-list message.
				page = 1;
				mPullRefreshListView.setMode(Mode.BOTH);
				liuyanVOs = new ArrayList<LiuyanVO>();
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载更多
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The page only advances when a load will actually be sent, since getData drops
				// the call otherwise and the page would be skipped; with page 2 loaded, a pull-up
				// requests page 3.
				if (!isRefreshing) {
					page++;
				}
				getData();
			}
		});

		mPullRefreshListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Logged-out users are sent to LoginActivity instead of opening the reply panel.
				if (QHClientApplication.getInstance().getAccountInfo() == null
						|| !QHClientApplication.getInstance().isLogined) {
					unlockHandler.sendEmptyMessage(1000);
					Toast.makeText(LiuyanListActivity.this, "亲，请先登录!", Toast.LENGTH_SHORT).show();
					Intent intent1 = new Intent();
					intent1.setClass(LiuyanListActivity.this, LoginActivity.class);
					startActivity(intent1);
				} else {
					// Rows are offset by one from the data, so position 1 is liuyanVOs index 0;
					// positions past the last entry are ignored.
					if (liuyanVOs != null && (position - 1) <= liuyanVOs.size() - 1) {
						liuyanLayout.setVisibility(View.VISIBLE);
						liuyan_edit.setFocusable(true);
						liuyan_edit.setFocusableInTouchMode(true);
						liuyan_edit.requestFocus();
						liuyan_edit.setText("");

						LiuyanVO liuyanVO = liuyanVOs.get(position - 1);
						huifuLiuyanId = liuyanVO.id;
						huifuId = liuyanVO.aid;

						liuyan_edit.setHint("回复：" + liuyanVO.aNickname);

						// If the panel came from btnToLiuyan, an item tap only retargets the
						// reply; if it came from an item, the tap closes the panel and keyboard;
						// if it was closed, the keyboard is shown.
						if ("liuyanImg".equals(isLiuyanInputShowingFrom)) {
							isLiuyanInputShowingFrom = "liuyanItem";
						} else if ("liuyanItem".equals(isLiuyanInputShowingFrom)) {
							InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							im.hideSoftInputFromWindow(liuyan_edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							isLiuyanInputShowingFrom = "";
							liuyanLayout.setVisibility(View.GONE);
						} else {
							InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							im.showSoftInput(liuyan_edit, InputMethodManager.SHOW_IMPLICIT);
							isLiuyanInputShowingFrom = "liuyanItem";
						}
					}
				}
			}
		});

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		// The adapter is built with the first empty list; liuyanVOs is replaced just below, and
		// the handler's 200 branch passes the filled list to adapter.vos.
		adapter = new UserActivityLiuYanAdapter(this, actualListView, liuyanVOs, externalId);
		actualListView.setAdapter(adapter);

		// The loading bar stays up and serverdata stays hidden until the first handler message
		// swaps them.
		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);
		page = 1;
		liuyanVOs = new ArrayList<LiuyanVO>();
		getData();
	}

	/**
	 * Binds the reply-panel views and routes both buttons' clicks to onClick; onCreate calls it
	 * before the listeners that use these fields are set.
	 */
	public void findViewById() {
		liuyanLayout = (LinearLayout) this.findViewById(R.id.liuyan_ll_editsec);
		liuyan_edit = (EditText) this.findViewById(R.id.liuyan_editsec);
		liuyan_send = (Button) this.findViewById(R.id.liuyan_btn_send);
		liuyan_send.setOnClickListener(this);

		btnToLiuyan = (Button) this.findViewById(R.id.btn_to_liuyan);
		btnToLiuyan.setOnClickListener(this);

	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 留言列表
	@SuppressLint("HandlerLeak")
	private Handler myMessageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Whatever the code, every message clears the load guard, posts 1000 to unlockHandler
			// and shows the list area.
			isRefreshing = false;
			unlockHandler.sendEmptyMessageDelayed(1000, 10);
			findViewById(R.id.loadingbar).setVisibility(View.GONE);
			findViewById(R.id.serverdata).setVisibility(View.VISIBLE);

			if (msg.what == 200) {
				// Hands over the list that onResponse appended into, because liuyanVOs may be a
				// newer object than the one the adapter was built with.
				adapter.vos = liuyanVOs;
				adapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
			} else if (msg.what == 300) {
				mPullRefreshListView.onRefreshComplete();
				// On no results, pull-up stays disabled until a pull-down or a successful post
				// restores BOTH; page is left unchanged.
				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
			} else if (msg.what == 400) {
				mPullRefreshListView.onRefreshComplete();
				// A failed page is taken back so the next pull-up retries it: if page 3 fails,
				// page becomes 2, while page 1 stays 1.
				if (page > 1) {
					page--;
				}
				Toast.makeText(LiuyanListActivity.this, "网络不太好", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 500) {
				// 没有更多了
				mPullRefreshListView.onRefreshComplete();
				mPullRefreshListView.setMode(Mode.PULL_FROM_START);
				Toast.makeText(LiuyanListActivity.this, "没有更多", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 501) { // 发送成功
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}

				liuyanLayout.setVisibility(View.GONE);
				// 隐藏输入框
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(liuyan_edit.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

				Toast.makeText(LiuyanListActivity.this, "发送成功！", Toast.LENGTH_SHORT).show();
				// After a post the whole list is reloaded from page 1 with pull-up re-enabled.
				page = 1;
				mPullRefreshListView.setMode(Mode.BOTH);
				liuyanVOs = new ArrayList<LiuyanVO>();
				getData();
			} else if (msg.what == 502) { // 发送失败
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
				Toast.makeText(LiuyanListActivity.this, "发送失败！", Toast.LENGTH_SHORT).show();
				unlockHandler.sendEmptyMessageDelayed(1000, 10);
			} else if (msg.what == 503) {
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
				Toast.makeText(LiuyanListActivity.this, "网络不是很好哦！", Toast.LENGTH_SHORT).show();
				unlockHandler.sendEmptyMessageDelayed(1000, 10);
			}
		};
	};

	/**
	 * Queues one POST for the current page; the response appends to whatever list liuyanVOs holds
	 * when it arrives, then posts a code to myMessageHandler.
	 */
	private void getData() {
		// A load requested while one is in flight is dropped, not queued; isRefreshing is cleared
		// by myMessageHandler, or by onRestart before it resends a load that onStop cancelled.
		if (isRefreshing) {
			unlockHandler.sendEmptyMessage(1000);
			return;
		}
		isRefreshing = true;

		String getLiuyanListPath = QuhaoConstant.HTTP_URL + "liuyan/userActivityLiuyanListPage";

		StringRequest stringRequest = new StringRequest(Method.POST, getLiuyanListPath, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e(TAG, response);
				// The parsed key picks the outcome: error gives 400, noresult gives 300, success
				// appends the page and gives 200, and error1 gives 500.
				liuyanlistvo = ParseJson.getUserActivityLiuyanListVO(response);
				if ("error".equals(liuyanlistvo.key)) {
					// 网络有问题
					myMessageHandler.sendEmptyMessage(400);
				} else if ("noresult".equals(liuyanlistvo.key)) {
					// 到最底部了，没有更多
					myMessageHandler.sendEmptyMessage(300);
				} else if ("success".equals(liuyanlistvo.key)) {
					// 处理正常
					liuyanVOs.addAll(liuyanlistvo.liuyans);
					myMessageHandler.sendEmptyMessage(200);
				} else if ("error1".equals(liuyanlistvo.key)) {
					// 到最后一页了
					myMessageHandler.sendEmptyMessage(500);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error instanceof NetworkError) {
				} else if (error instanceof ClientError) {
				} else if (error instanceof ServerError) {
				} else if (error instanceof AuthFailureError) {
				} else if (error instanceof ParseError) {
				} else if (error instanceof NoConnectionError) {
				} else if (error instanceof TimeoutError) {
				}
				// Every Volley failure, whatever its subclass, is reported as 400, the same as a
				// server error key.
				myMessageHandler.obtainMessage(400, error.getMessage()).sendToTarget();
			}
		}) { // 拼接post参数

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Volley's base getHeaders returns an empty immutable map, so an empty result is
				// replaced by a new HashMap before put, which would otherwise throw
				// UnsupportedOperationException.
				Map<String, String> headers = super.getHeaders();
				if (headers == null || headers.isEmpty()) {
					headers = new HashMap<String, String>();
				}
				headers.put("user-agent", "QuhaoAndroid");

				return headers;
			}

			protected Map<String, String> getParams() throws AuthFailureError {
				/*********** 设置参数 ************/
				Map<String, String> params = new HashMap<String, String>();
				// With no externalId the params are null, and Volley then sends the POST with no
				// form body.
				if (StringUtils.isNull(externalId)) {
					params = null;
				} else {
					params.put("externalId", externalId);
					params.put("externalType", externalType);
					params.put("page", page + "");
				}

				return params;
			}
		};

		// 30 s timeout with one retry; with a multiplier of 1.0, Volley grows the retry's timeout
		// by 30000 × 1.0, so the second attempt waits 60 s.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
		// Responses are not cached, so each page and each reload goes to the server.
		stringRequest.setShouldCache(false);
		stringRequest.setTag(TAG);
		mVolleyQueue.add(stringRequest);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while isClick is set. This method sets it, and each branch posts 1000
		// to unlockHandler, either directly or, for a queued post, through myMessageHandler.
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
			case R.id.btn_to_liuyan:
				// 显示输入框啊
				liuyanLayout.setVisibility(View.VISIBLE);
				liuyan_edit.setFocusable(true);
				liuyan_edit.setFocusableInTouchMode(true);
				liuyan_edit.requestFocus();

				liuyan_edit.setText("");
				// Both reply ids are set to "1" when the panel is opened for a new message rather
				// than a reply to an item.
				huifuLiuyanId = "1";
				huifuId = "1";
				// From liuyanImg nothing changes; from liuyanItem the state becomes liuyanImg
				// without showing the keyboard again; from closed, the keyboard is shown.
				if ("liuyanImg".equals(isLiuyanInputShowingFrom)) {
					liuyan_edit.setHint("亲，说点啥吧");
					unlockHandler.sendEmptyMessage(1000);
				} else if ("liuyanItem".equals(isLiuyanInputShowingFrom)) {
					liuyan_edit.setHint("亲，说点啥吧");

					isLiuyanInputShowingFrom = "liuyanImg";

					unlockHandler.sendEmptyMessage(1000);
				} else {
					liuyan_edit.setHint("亲，说点啥吧");
					InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					im.showSoftInput(liuyan_edit, InputMethodManager.SHOW_IMPLICIT);
					isLiuyanInputShowingFrom = "liuyanImg";
					unlockHandler.sendEmptyMessage(1000);
				}
				break;

			case R.id.liuyan_btn_send:
				if (QHClientApplication.getInstance().getAccountInfo() == null
						|| !QHClientApplication.getInstance().isLogined) {
					unlockHandler.sendEmptyMessage(1000);
					Toast.makeText(this, "亲，请先登录!", Toast.LENGTH_SHORT).show();
					Intent intent1 = new Intent();
					intent1.setClass(this, LoginActivity.class);
					startActivity(intent1);
				} else {
					AccountInfo accountInfo = QHClientApplication.getInstance().getAccountInfo();
					String liuyan = liuyan_edit.getText().toString().trim();
					// The check runs on the trimmed text, and sendLiuyan trims again, so leading
					// and trailing spaces are never sent.
					if (StringUtils.isNull(liuyan)) {
						Toast.makeText(this, "评论不能为空哦", Toast.LENGTH_SHORT).show();
						unlockHandler.sendEmptyMessage(1000);
						return;
					} else {

						/* 调用发送留言的方法 */
						sendLiuyan(huifuLiuyanId, accountInfo, huifuId);
					}
				}
				break;
			// Sends a logged-out user to LoginActivity; every path then posts 1000.
			case R.id.btn_baoming:
				// 判断登录
				if (QHClientApplication.getInstance().accountInfo != null
						&& QHClientApplication.getInstance().isLogined) {
					if (StringUtils.isNull(externalId)) {
					} else {
					}
				} else {
					// 跳转登录
					Intent intent = new Intent();
					intent.setClass(this, LoginActivity.class);
					startActivity(intent);
				}
				unlockHandler.sendEmptyMessage(1000);
				break;
			default:
				// Other view ids post 1000 to unlockHandler after 10 ms.
				unlockHandler.sendEmptyMessageDelayed(1000, 10);
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
		// Cancelled requests deliver no callback, so isRefreshing stays set and onRestart resends
		// the list load; a cancelled post is not resent, and its dialog is closed just above.
		mVolleyQueue.cancelAll(TAG);
		unlockHandler.sendEmptyMessage(1000);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A list load that onStop cancelled is sent again for the same page.
		if (isRefreshing) {
			isRefreshing = false;
			getData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's cache and network dispatchers, so nothing still queued is processed
		// afterwards.
		mVolleyQueue.stop();
	}

	/**
	 * Posts the trimmed text as a new message or a reply, with loudzhuLiuyanId and finalHuifuId as
	 * the reply ids. The result arrives as 501 on success, 502 for a rejected or empty response,
	 * or 503 for a network error; an exception while building the request is also reported as 503.
	 */
	private void sendLiuyan(final String loudzhuLiuyanId, final AccountInfo accountInfo, final String finalHuifuId) {
		try {
			final String liuyan = liuyan_edit.getText().toString().trim();
			if (liuyan == null) {
				Toast.makeText(LiuyanListActivity.this, "必须输入留言内容喔", Toast.LENGTH_SHORT).show();
				unlockHandler.sendEmptyMessage(1000);
				return;
			}

			// The dialog is created once and reused; the user cannot dismiss it, so only the
			// handler's 501 to 503 branches or onStop close it.
			if (mProgress == null) {
				mProgress = new LoadingDialog(this);
				mProgress.setCanceledOnTouchOutside(false);
				mProgress.setCancelable(false);
			}
			mProgress.show();

			String createPath = QuhaoConstant.HTTP_URL + "liuyan/createOne";

			StringRequest stringRequest = new StringRequest(Method.POST, createPath, new Listener<String>() {
				@Override
				public void onResponse(String response) {
					if (StringUtils.isNotNull(response)) {
						LiuyanVO vo = ParseJson.getLiuyanVO(response);
						// A null parse result and any key other than success are both treated as a
						// failed post (502).
						if (vo != null && "success".equals(vo.key)) {
							myMessageHandler.sendEmptyMessage(501);
						} else {
							myMessageHandler.sendEmptyMessage(502);
						}
					} else {
						myMessageHandler.sendEmptyMessage(502);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (error instanceof NetworkError) {
					} else if (error instanceof ClientError) {
					} else if (error instanceof ServerError) {
					} else if (error instanceof AuthFailureError) {
					} else if (error instanceof ParseError) {
					} else if (error instanceof NoConnectionError) {
					} else if (error instanceof TimeoutError) {
					}
					myMessageHandler.sendEmptyMessage(503);
				}
			}) { // 拼接post参数

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = super.getHeaders();
					if (headers == null || headers.isEmpty()) {
						headers = new HashMap<String, String>();
					}
					headers.put("user-agent", "QuhaoAndroid");

					return headers;
				}

				protected Map<String, String> getParams() throws AuthFailureError {
					/*********** 设置参数 ************/
					Map<String, String> map = new HashMap<String, String>();
					map.put("externalId", externalId);
					map.put("externalType", externalType);
					map.put("type", "quhaola");
					map.put("aid", accountInfo.getAccountId());
					map.put("huifuLiuyanId", loudzhuLiuyanId);
					map.put("huifuId", finalHuifuId);
					map.put("content", liuyan);

					return map;
				}
			};

			stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
			stringRequest.setShouldCache(false);
			stringRequest.setTag(TAG);
			mVolleyQueue.add(stringRequest);
		} catch (Exception e) {
			myMessageHandler.sendEmptyMessage(503);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, and the event is always passed on, so hiding the keyboard
		// never blocks the touch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when an EditText has focus and the touch lies outside it and outside the
	 * send button, btnToLiuyan and the list. The bounds are strict: for a view at left 20 with
	 * width 100, x must be above 20 and below 120. getLocationInWindow gives window coordinates,
	 * which match the event's coordinates at the activity's dispatch.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (liuyan_send != null) {
			int[] l = { 0, 0 };
			liuyan_send.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + liuyan_send.getHeight(), right = left + liuyan_send.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击liuyan发送按钮，不隐藏键盘
				return false;
			}
		}

		if (btnToLiuyan != null) {
			int[] l = { 0, 0 };
			btnToLiuyan.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + btnToLiuyan.getHeight(), right = left + btnToLiuyan.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击liuyan按钮，不隐藏键盘
				return false;
			}
		}

		// Touches on the list are excluded so item taps reach onItemClick with the panel state
		// intact; otherwise the state would reset to "" first, and tapping an item a second time
		// would reopen the panel instead of closing it.
		if (mPullRefreshListView != null) {
			int[] l = { 0, 0 };
			mPullRefreshListView.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + mPullRefreshListView.getHeight(), right = left
					+ mPullRefreshListView.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击listview，不隐藏键盘
				return false;
			}
		}

		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			}
			else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}

	/**
	 * A null token does nothing; otherwise the keyboard, the panel and the state are all closed
	 * together.
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
			if (liuyanLayout != null) {
				isLiuyanInputShowingFrom = "";
				liuyanLayout.setVisibility(View.GONE);
			}
		}
	}
}
