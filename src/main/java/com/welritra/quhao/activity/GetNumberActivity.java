/*
 * Lets the user pick a table type at one merchant and take a queue number for it. onCreate reads
 * the merchant fields from the Intent and starts getPaiduiList, which fills paiduiList from the
 * merchant detail and preselects a row. getNumber then sends the nahao request for the selected
 * row's seatNo. Both network paths end in a message to mainHandler, which releases the click lock,
 * swaps the loading bar for the content, and shows the list or a dialog. The selected index is
 * shared by the list click listener, the adapter's checkboxes and getNumber.
 */
package com.welritra.quhao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.ViewHolderGetNoPaidui;
import com.welritra.quhao.task.GetMerchantDetailTask;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.util.tool.QuhaoConstant;
import com.welritra.quhao.view.dialog.MyAlertDialog;
import com.welritra.quhao.vo.MerchantDetailVO;
import com.welritra.quhao.vo.Paidui;
import com.welritra.quhao.vo.ReservationVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 取号：列出商户的各种桌型（当前号），选一种后取号（nahao）。
 * 商户可以预订时（canYuding）下面还有预订按钮。
 */
public class GetNumberActivity extends QuhaoBaseActivity {

	/**
	 * Tag put on every nahao request so that onStop can cancel any that are still pending.
	 */
	private static final String TAG = GetNumberActivity.class.getName();

	private String merchantId;
	private String mname;
	private String address;
	private String mImg;
	private String openTime;
	private String closeTime;
	/**
	 * Decides whether the reservation row is shown; it is false when the extra is absent.
	 */
	private boolean canYuding;

	private ListView paiduiListView;
	private TextView paiduiListEmpty;
	private Button btnGetNumber;
	private LinearLayout yuyueLayout;
	private Button btnYuyue;

	/**
	 * Filled in place by getPaiduiList and never replaced, so the adapter, which reads it on every
	 * call, always sees the current rows.
	 */
	private List<Paidui> paiduiList = new ArrayList<Paidui>();
	private PaiduiAdapter adapter;
	/** 选中的桌型在 paiduiList 中的下标，-1 为没有选 */
	private int selected = -1;
	/**
	 * Set by the nahao response listener just before message 1000 is sent, so case 1000 can read
	 * beforeYou from it.
	 */
	private ReservationVO reservation;

	/**
	 * 100 排队情况取到了，300 取不到；600–1000 是取号的结果（同商户详情页）。
	 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message ends a request started from onCreate or from a click, so the click
			// lock taken in onClick is released first, whatever the case.
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			// The loading bar shown by onCreate is hidden here whatever the outcome, so a failed
			// load does not leave the screen stuck on it.
			findViewById(R.id.loadingbar).setVisibility(View.GONE);
			findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
			switch (msg.what) {
			case 100:
				adapter.notifyDataSetChanged();
				// With no rows there is nothing to select, so the get-number button is disabled; a
				// later load that has rows enables it again.
				if (paiduiList.isEmpty()) {
					paiduiListEmpty.setVisibility(View.VISIBLE);
					btnGetNumber.setEnabled(false);
				} else {
					paiduiListEmpty.setVisibility(View.GONE);
					btnGetNumber.setEnabled(true);
				}
				break;
			case 300:
				Toast.makeText(GetNumberActivity.this, "网络不太好哦", Toast.LENGTH_SHORT).show();
				break;
			case 600:
				dialog("亲，当前商家已离线。", false);
				break;
			case 700:
				dialog("您没有更多的号币了..", false);
				break;
			case 800:
				dialog("您已经取过号了，请不要重复取号哦", false);
				break;
			case 900:
				dialog("取号不成功，请您重新取号", false);
				break;
			case 1000:
				// beforeYou 为数字串，前面不到 5 位时提醒赶紧过去
				if (StringUtils.isNotNull(reservation.beforeYou) && Integer.parseInt(reservation.beforeYou) < 5) {
					// Example: beforeYou "3" picks this text, while "7", or a null or empty value,
					// picks the SMS text below; both close the screen on OK.
					dialog("恭喜，取号成功！在你前面排队的不多于5桌，为了避免排队号码过期，请抓紧时间前往商家。", true);
				} else {
					dialog("恭喜，取号成功！当你的排号前还有5位时，我们会用短信通知到你，继续享受你的免排队时间吧。", true);
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_number_layout);
		super.onCreate(savedInstanceState);
		btnBack.setOnClickListener(goBack(this));

		Intent intent = getIntent();
		merchantId = intent.getStringExtra("merchantId");
		mname = intent.getStringExtra("mname");
		address = intent.getStringExtra("address");
		mImg = intent.getStringExtra("mImg");
		openTime = intent.getStringExtra("openTime");
		closeTime = intent.getStringExtra("closeTime");
		canYuding = intent.getBooleanExtra("canYuding", false);

		((TextView) findViewById(R.id.merchantName)).setText(mname);
		((TextView) findViewById(R.id.merchantAddress)).setText(address);

		paiduiListView = (ListView) findViewById(R.id.paidui_condition_list);
		paiduiListEmpty = (TextView) findViewById(R.id.paidui_list_empty);
		adapter = new PaiduiAdapter();
		paiduiListView.setAdapter(adapter);
		paiduiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows with enable false keep the current selection, so selected only ever points
				// at an enabled row or is -1.
				if (paiduiList.get(position).enable) {
					selected = position;
					// Redraws all rows, so the previous checkbox is cleared and the new one is
					// checked.
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(GetNumberActivity.this, "亲，这种桌型暂停取号了", Toast.LENGTH_SHORT).show();
				}
			}
		});

		btnGetNumber = (Button) findViewById(R.id.btn_GetNumber);
		btnGetNumber.setOnClickListener(this);
		yuyueLayout = (LinearLayout) findViewById(R.id.yuyue_layout);
		yuyueLayout.setVisibility(canYuding ? View.VISIBLE : View.GONE);
		btnYuyue = (Button) findViewById(R.id.btn_yuyue);
		btnYuyue.setOnClickListener(this);

		// The loading bar stays until mainHandler handles message 100 or 300, or until
		// getPaiduiList returns early for lack of a network.
		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);
		getPaiduiList();
	}

	/**
	 * 排队情况取自商户详情（querytMerchantDetail 的 haoma）。
	 */
	private void getPaiduiList() {
		// Offline, no request is made and no message will reach mainHandler, so the loading state
		// is undone here and the list stays empty.
		if (!ActivityUtil.isNetWorkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), R.string.network_error_info, Toast.LENGTH_SHORT).show();
			findViewById(R.id.loadingbar).setVisibility(View.GONE);
			findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
			return;
		}
		AccountInfo info = QHClientApplication.getInstance().getAccountInfo();
		// Without a stored account, accountId is sent empty; isLogined is appended as true or
		// false.
		String url = "querytMerchantDetail?merchantId=" + merchantId + "&accountId="
				+ (info == null ? "" : info.getAccountId()) + "&isLogined="
				+ QHClientApplication.getInstance().isLogined;
		final GetMerchantDetailTask task = new GetMerchantDetailTask(0, this, url);
		task.execute(new Runnable() {
			@Override
			public void run() {
				MerchantDetailVO detail = ParseJson.getMerchantDetail(task.jsonPack.getObj());
				// Old rows are cleared even when detail or haoma is null, so a failed parse leaves
				// an empty list and case 100 disables the button.
				paiduiList.clear();
				if (detail != null && detail.haoma != null) {
					paiduiList.addAll(detail.haoma.paiduiList);
				}
				// 默认选第一种可以取号的桌型
				selected = -1;
				// Example: enable flags false, true, true give selected 1; if all are false it
				// stays -1, and getNumber asks the user to choose.
				for (int i = 0; i < paiduiList.size(); i++) {
					if (paiduiList.get(i).enable) {
						selected = i;
						break;
					}
				}
				mainHandler.sendEmptyMessage(100);
			}
		}, new Runnable() {
			@Override
			public void run() {
				// Only a toast is shown; rows from an earlier load stay as they were.
				mainHandler.sendEmptyMessage(300);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// isClick is the click lock: while one click is being handled, further clicks are ignored
		// until UNLOCK_CLICK is sent.
		if (isClick) {
			return;
		}
		isClick = true;
		switch (v.getId()) {
		case R.id.btn_GetNumber:
			// getNumber releases the lock itself on each early return; otherwise mainHandler
			// releases it when the response arrives.
			getNumber();
			break;
		case R.id.btn_yuyue:
			// Opening CreateAppointmentActivity waits for no response, so the lock is released at
			// once.
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			Intent intentChat = new Intent(this, CreateAppointmentActivity.class);
			intentChat.putExtra("merchantId", merchantId);
			intentChat.putExtra("address", address);
			intentChat.putExtra("mImg", mImg);
			intentChat.putExtra("mname", mname);
			intentChat.putExtra("openTime", openTime);
			intentChat.putExtra("closeTime", closeTime);
			// If a CreateAppointmentActivity is already in the task, CLEAR_TOP closes the
			// activities above it instead of stacking a second copy.
			intentChat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentChat);
			break;
		default:
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			break;
		}
	}

	private void getNumber() {
		AccountInfo info = QHClientApplication.getInstance().getAccountInfo();
		// Checks run in this order: login, then selection, then network. Each failure releases the
		// lock and returns before any request is built.
		if (info == null || !QHClientApplication.getInstance().isLogined) {
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			// Opens login without activityName, so after logging in LoginActivity just finishes
			// and this screen shows again.
			Intent intentLogin = new Intent(this, LoginActivity.class);
			startActivity(intentLogin);
			return;
		}
		if (selected < 0) {
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			Toast.makeText(this, "亲，请先选择桌型", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!ActivityUtil.isNetWorkAvailable(getApplicationContext())) {
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			Toast.makeText(getApplicationContext(), R.string.network_error_info, Toast.LENGTH_SHORT).show();
			return;
		}
		// The seat count of the selected row identifies the table type; selected was checked
		// above, so get never receives -1.
		String url = QuhaoConstant.HTTP_URL + "nahao?accountId=" + info.getAccountId() + "&mid=" + merchantId
				+ "&seatNumber=" + paiduiList.get(selected).seatNo;
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// 空或 "false" 为失败，"OFFLINE" 为商家离线，其余是号码，tipValue 说明取不到的原因
				if (StringUtils.isNull(response) || "false".equalsIgnoreCase(response)) {
					mainHandler.sendEmptyMessage(900);
				} else if ("OFFLINE".equals(response)) {
					mainHandler.sendEmptyMessage(600);
				} else {
					reservation = ParseJson.getReservation(response);
					// A body that ParseJson cannot turn into a ReservationVO is reported as
					// failure 900.
					if (reservation == null) {
						mainHandler.sendEmptyMessage(900);
					} else if ("NO_MORE_JIFEN".equalsIgnoreCase(reservation.tipValue)) {
						mainHandler.sendEmptyMessage(700);
					} else if ("ALREADY_HAVE".equalsIgnoreCase(reservation.tipValue)) {
						mainHandler.sendEmptyMessage(800);
					} else {
						mainHandler.sendEmptyMessage(1000);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Timeouts and HTTP errors both end as failure 900, once the retry policy is used
				// up.
				mainHandler.sendEmptyMessage(900);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Copies Volley's default headers into a mutable map before adding the client's
				// user-agent.
				Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
				headers.put("user-agent", "QuhaoAndroid");
				return headers;
			}
		};
		// The first attempt waits 30 s and there is one retry, whose timeout Volley grows by the
		// 1.0 multiplier to 60 s, so a silent server reports 900 after about 90 s.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
		// Each take must reach the server; a cached answer would repeat an old result.
		stringRequest.setShouldCache(false);
		stringRequest.setTag(TAG);
		QHClientApplication.getInstance().getMyVolleyQueue().add(stringRequest);
	}

	/**
	 * 单按钮提示框；取号成功时点确定回到商户页。
	 */
	private void dialog(String msg, final boolean finishAfter) {
		// Error cases pass false, so the user stays on the list to choose again.
		new MyAlertDialog(this).builder().setTitle("温馨提示").setMsg(msg)
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (finishAfter) {
							finish();
						}
					}
				}).show();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Drops pending nahao requests, so a late response cannot open a dialog on a stopped
		// screen.
		QHClientApplication.getInstance().getMyVolleyQueue().cancelAll(TAG);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touch events pass through unconsumed.
		return false;
	}

	/**
	 * 桌型行：勾选框、前缀和桌型、当前号。
	 */
	private class PaiduiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paiduiList.size();
		}

		@Override
		public Object getItem(int position) {
			return paiduiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Paidui paidui = paiduiList.get(position);
			ViewHolderGetNoPaidui holder = null;
			if (convertView == null) {
				holder = new ViewHolderGetNoPaidui();
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.get_number_paidui_item, null);
				holder.seatNo = (TextView) convertView.findViewById(R.id.seat_no);
				holder.currentNo = (TextView) convertView.findViewById(R.id.current_number);
				holder.cb = (CheckBox) convertView.findViewById(R.id.cb_seat);
				convertView.setTag(holder);
			}
			// A fresh view builds its holder above; a recycled one reads it from its tag, which is
			// why holder starts as null.
			if (holder == null) {
				holder = (ViewHolderGetNoPaidui) convertView.getTag();
			}
			// The code prefix comes from the row position, not from the Paidui. Example: with code
			// X, seatNo 4 and currentNumber 12, the row shows "X  4人桌" and "当前 X12".
			String code = QHClientApplication.getInstance().getSeatCode(position);
			holder.seatNo.setText(code + "  " + paidui.seatNo + "人桌");
			holder.currentNo.setText(paidui.enable ? "当前 " + code + paidui.currentNumber : "暂停取号");
			// Both checkbox states are set on every bind, so a recycled row never keeps the state
			// of the row it showed before.
			holder.cb.setChecked(position == selected);
			holder.cb.setEnabled(paidui.enable);
			return convertView;
		}
	}
}
