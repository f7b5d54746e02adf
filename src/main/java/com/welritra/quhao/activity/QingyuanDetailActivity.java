/*
 * Shows one petition fetched from the server by the "qyid" intent extra and lets a logged-in user
 * up-vote it. getData runs GetQingyuanDetailTask, stores the parsed result in qingyuanVO and posts
 * message 200 so qingyuanDetailHandler fills the views on the UI thread. The up button runs
 * CreateQingyuanNiceTask, writes the outcome into errorVO and qingyuanVO, and refreshNiceHandler
 * redraws the button from those shared fields. Clicks are gated by the inherited isClick flag, and
 * touches outside a focused EditText hide the soft keyboard.
 */
package com.welritra.quhao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.task.CreateQingyuanNiceTask;
import com.welritra.quhao.task.GetQingyuanDetailTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.ErrorVO;
import com.welritra.quhao.vo.QingyuanVO;

public class QingyuanDetailActivity extends QuhaoBaseActivity {

	public static final int TO_SELECT_CITY = 123;

	private TextView name, faqiren, address, reason;
	private Button btnUp;
	private QingyuanVO qingyuanVO;
	private ErrorVO errorVO;
	private String qyid;// 请愿ID
	/**
	 * Both task callbacks post 200 here, so the loading bar is always swapped for the content once
	 * the request ends; a null qingyuanVO means the request failed or parsed to nothing, so the
	 * screen shows a toast and closes.
	 */
	private Handler qingyuanDetailHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				super.handleMessage(msg);
				QingyuanDetailActivity.this.findViewById(R.id.loadingbar)
						.setVisibility(View.GONE);
				QingyuanDetailActivity.this.findViewById(R.id.serverdata)
						.setVisibility(View.VISIBLE);
				if (qingyuanVO != null) {
					name.setText(qingyuanVO.merchantName);
					faqiren.setText(qingyuanVO.userName);
					address.setText(qingyuanVO.merchantAddress);
					reason.setText(qingyuanVO.description);
					if (qingyuanVO.shareNiced) {
						btnUp.setText("已顶过(" + qingyuanVO.up + ")");
						btnUp.setEnabled(false);
					} else {
						btnUp.setText("顶一个(" + qingyuanVO.up + ")");
						btnUp.setEnabled(true);
					}
				} else {
					Toast.makeText(QingyuanDetailActivity.this,
							"亲，该请愿不存在了哦", Toast.LENGTH_SHORT).show();
					finish();
				}
				// Posts 1000 to the inherited unlockHandler after one second; its handling is in
				// the base class.
				unlockHandler.sendEmptyMessageDelayed(1000, 1000);
			}

		};
	};
	private LinearLayout merchantNameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, and btnBack, which this
		// class never assigns, is used only after super.onCreate has run.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qingyuan_detail_layout);
		super.onCreate(savedInstanceState);
		btnBack.setOnClickListener(goBack(this));
		qyid = getIntent().getStringExtra("qyid");
		faqiren = (TextView) findViewById(R.id.faqiren);
		name = (TextView) findViewById(R.id.name);
		merchantNameLayout = (LinearLayout) findViewById(R.id.merchant_name_layout);
		merchantNameLayout.setOnClickListener(this);
		address = (TextView) findViewById(R.id.address);
		reason = (TextView) findViewById(R.id.reason);
		btnUp = (Button) findViewById(R.id.btn_up);
		btnUp.setOnClickListener(this);
		findViewById(R.id.loadingbar).setVisibility(View.GONE);
		findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
		getData();
		// The task reports back through handler messages, so this loading state holds until
		// qingyuanDetailHandler runs and reverses it; the toggle just before getData is overridden
		// at once.
		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);
	}

	private void getData() {
		// qyid is concatenated as-is, so a missing extra puts the text "null" into the query.
		String url = "qingyuan/detail?qyid=" + qyid;
		final GetQingyuanDetailTask task = new GetQingyuanDetailTask(R.string.waitting, QingyuanDetailActivity.this,
				url);
		task.execute(new Runnable() {
			@Override
			public void run() {
				JsonPack jsonPack = task.jsonPack;
				qingyuanVO = ParseJson.getQingyuan(jsonPack.getObj());
				qingyuanDetailHandler.sendEmptyMessage(200);
			}
		}, new Runnable() {
			@Override
			public void run() {
				qingyuanVO = null;
				qingyuanDetailHandler.sendEmptyMessage(200);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// isClick is set here and never cleared by this class itself; each branch below posts 1000
		// to unlockHandler.
		if (isClick) {
			return;
		} else {
			isClick = true;
		}
		switch (v.getId()) {
		case R.id.merchant_name_layout:
			unlockHandler.sendEmptyMessage(1000);
			// Only a petition tied to a merchant id opens the merchant screen; an empty mid means
			// the petition was entered by hand, so only a toast is shown.
			if (qingyuanVO != null && !StringUtils.isNull(qingyuanVO.mid)) {
				Intent intentM = new Intent();
				intentM.setClass(QingyuanDetailActivity.this,
						MerchantDetailActivity.class);
				intentM.putExtra("merchantId", qingyuanVO.mid);
				startActivity(intentM);
			} else {
				Toast.makeText(QingyuanDetailActivity.this,
						"亲，该请愿是自己录入的哦，没有相对应商家。", Toast.LENGTH_SHORT)
						.show();
				unlockHandler.sendEmptyMessage(1000);
			}
			break;
		case R.id.btn_up:
			unlockHandler.sendEmptyMessage(1000);
			// Both the account object and the login flag are required; otherwise the user is sent
			// to LoginActivity and no request is made.
			if (QHClientApplication.getInstance().accountInfo != null
					&& QHClientApplication.getInstance().isLogined) {
				String accountId = QHClientApplication.getInstance()
						.getAccountInfo().getAccountId();
				String url = "qingyuan/up?qyid=" + qyid + "&aid=" + accountId;
				final CreateQingyuanNiceTask parentCommTask = new CreateQingyuanNiceTask(R.string.waitting,
						QingyuanDetailActivity.this, url);
				parentCommTask.execute(new Runnable() {
					@Override
					public void run() {
						JsonPack jsonPack = parentCommTask.jsonPack;
						if (jsonPack != null
								&& StringUtils.isNotNull(jsonPack.getObj())) {
							errorVO = ParseJson.getErrorVO(jsonPack.getObj());
							if (errorVO != null) {
								// A key of "true" counts a new vote, so for example up 5 becomes 6
								// and the button reads "已顶过(6)"; any other key also marks the vote
								// as done, without counting, and refreshNiceHandler shows
								// errorVO.cause.
								if ("true".equals(errorVO.key)) {
									qingyuanVO.shareNiced = true;
									qingyuanVO.up = qingyuanVO.up + 1;
									refreshNiceHandler.sendEmptyMessage(200);
								} else {
									qingyuanVO.shareNiced = true;
									refreshNiceHandler.sendEmptyMessage(200);
								}
							} else {
								// A reply that doesn't parse, an empty reply or a failed task
								// leaves the vote undone, so the button is re-enabled for another
								// try.
								qingyuanVO.shareNiced = false;
								refreshNiceHandler.sendEmptyMessage(200);
							}
						} else {
							qingyuanVO.shareNiced = false;
							refreshNiceHandler.sendEmptyMessage(200);
						}
					}
				}, new Runnable() {
					@Override
					public void run() {
						qingyuanVO.shareNiced = false;
						refreshNiceHandler.sendEmptyMessage(200);
					}
				});
			} else {
				Intent intent = new Intent();
				intent.setClass(QingyuanDetailActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		default:
			unlockHandler.sendEmptyMessageDelayed(1000, 1000);
			break;
		}
	}

	/**
	 * Branches on the errorVO field as last assigned, rather than on the message, to choose
	 * between the voted state and the network-error state.
	 */
	private Handler refreshNiceHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (errorVO != null) {
				if ("true".equals(errorVO.key)) {
					// 刷新ui
					btnUp.setText("已顶过(" + qingyuanVO.up + ")");
					btnUp.setEnabled(false);
					qingyuanVO.shareNiced = true;
				} else {
					// 刷新ui
					btnUp.setText("已顶过(" + qingyuanVO.up + ")");
					btnUp.setEnabled(false);
					qingyuanVO.shareNiced = true;
					Toast.makeText(QingyuanDetailActivity.this,
							errorVO.cause, Toast.LENGTH_SHORT).show();
				}
			} else {
				// 刷新ui
				btnUp.setText("顶一个(" + qingyuanVO.up + ")");
				Toast.makeText(QingyuanDetailActivity.this,
						"亲，网络有点异常哦。", Toast.LENGTH_SHORT)
						.show();
				btnUp.setEnabled(true);
				qingyuanVO.shareNiced = false;
			}
		}

	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the touch is never consumed here.
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The check runs only on ACTION_DOWN, so a gesture triggers it once, before the views
		// below get the event.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Only a focused EditText counts; with no focus or another view type the keyboard is left
		// as it is. Example: an EditText at (100,200) sized 300x50 spans x 100 to 400 and y 200 to
		// 250, so a tap at (150,220) keeps the keyboard and a tap at (50,220) hides it. The
		// comparisons are strict, so a tap exactly on an edge counts as outside.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftInput(IBinder token) {
		// A null token means the view is not attached to a window, so nothing is hidden.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves a keyboard that the user forced open explicitly on screen.
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
