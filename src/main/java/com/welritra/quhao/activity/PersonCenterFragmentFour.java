/*
 * Personal-center tab that shows the account and routes its entries. onResume calls showAccount,
 * which resets the balance fields and shows either the signed-out placeholder or the cached
 * profile. When signed in, it also fetches account/info to fill hongbao, zhifubao and the point
 * count. onClick blocks double taps and sends signed-out users to LoginActivity. Withdrawal needs
 * the hongbao from that fetch and starts a new fetch while it is still null.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.task.GetMyPaiduiYudingsTask;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.view.image.CircularImage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心，主界面的第四个标签。未登录时点头像或任何入口都去登录；登录后显示昵称、手机号、
 * 红包余额和号币（account/info），并进入我的号码、历史记录、我的订单、我的预订、我的活动、
 * 我的揭榜和红包提现。每次回到这个标签都按当前账号重新显示。
 */
public class PersonCenterFragmentFour extends Fragment implements OnClickListener {

	/**
	 * Message code that clears isClick; onClick posts it one second after each accepted tap.
	 */
	private static final int UNLOCK_CLICK = 1000;

	/** 防止连点：第一次点击置位，UNLOCK_CLICK 清除 */
	private boolean isClick = false;

	private View contentView;
	private CircularImage userImage;
	private TextView nicknameText;
	private TextView phoneText;
	private TextView hongbaoText;
	private TextView jifenText;

	/** 账号的红包余额（元）和上次提现用的支付宝账号，未取到时为 null */
	private String hongbao;
	private String zhifubao;

	protected Handler unlockHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UNLOCK_CLICK) {
				isClick = false;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is kept across recreation. It is removed from any old parent first, because a
		// View may have only one parent.
		if (contentView != null) {
			ViewGroup vg = (ViewGroup) contentView.getParent();
			if (vg != null) {
				vg.removeView(contentView);
			}
			return contentView;
		}
		contentView = inflater.inflate(R.layout.person_center_fragment_four_layout, container, false);
		userImage = (CircularImage) contentView.findViewById(R.id.user_image);
		nicknameText = (TextView) contentView.findViewById(R.id.nickname_text);
		phoneText = (TextView) contentView.findViewById(R.id.phone_text);
		hongbaoText = (TextView) contentView.findViewById(R.id.hongbao_text);
		jifenText = (TextView) contentView.findViewById(R.id.jifen_text);
		// Every listed view goes to onClick, which tells them apart by id.
		int[] clickable = { R.id.person_info_layout, R.id.btn_tixian, R.id.entry_current, R.id.entry_history,
				R.id.entry_dingdan, R.id.entry_yuding, R.id.entry_activity, R.id.entry_jiebang };
		for (int id : clickable) {
			contentView.findViewById(id).setOnClickListener(this);
		}
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		showAccount();
	}

	/**
	 * 按登录状态显示账号；登录时再向服务器取红包余额和号币
	 */
	private void showAccount() {
		// Clearing hongbao first blocks withdrawal until this refresh returns, so TixianActivity
		// never gets a balance left from an earlier account.
		hongbao = null;
		hongbaoText.setText("--");
		jifenText.setText("--");
		AccountInfo accountInfo = QHClientApplication.getInstance().getAccountInfo();
		if (!QHClientApplication.getInstance().isLogined || accountInfo == null) {
			nicknameText.setText("点击登录");
			phoneText.setText("");
			userImage.setImageResource(R.drawable.img_no_user_cycle);
			return;
		}
		nicknameText.setText(accountInfo.getNickname());
		phoneText.setText(accountInfo.getPhone());
		AsynImageLoader.showImageAsyn(userImage, accountInfo.getUserImage(), null, null, R.drawable.img_no_user_cycle);

		final String accountId = accountInfo.getAccountId();
		final GetMyPaiduiYudingsTask task = new GetMyPaiduiYudingsTask(0, getActivity(), "account/info?aid=" + accountId);
		task.execute(new Runnable() {
			@Override
			public void run() {
				AccountInfo now = QHClientApplication.getInstance().getAccountInfo();
				// 等结果期间退出或换了账号，这个结果不再显示
				if (now == null || !accountId.equals(now.getAccountId())) {
					return;
				}
				try {
					JSONObject info = new JSONObject(task.jsonPack.getObj());
					// optInt yields 0 when the key is missing or not a number. A reply without
					// hongbao therefore shows 0元 and still allows withdrawal.
					hongbao = String.valueOf(info.optInt("hongbao"));
					// optString gives an empty string when zhifubao is absent from the reply.
					zhifubao = info.optString("zhifubao");
					hongbaoText.setText(hongbao + "元");
					jifenText.setText(String.valueOf(info.optInt("jifen")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
				// The fragment may be detached by the time the request fails, leaving getActivity
				// null.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.network_error_info, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (isClick) {
			return;
		}
		isClick = true;
		// The lock lifts after one second whatever the tap leads to, including the login branch
		// and the early returns.
		unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);

		boolean logined = QHClientApplication.getInstance().isLogined
				&& QHClientApplication.getInstance().getAccountInfo() != null;
		// 未登录时，头像和所有入口都先去登录
		if (!logined) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
			return;
		}

		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.entry_current:
			intent.setClass(getActivity(), MyCurrentQuhaoListActivity.class);
			break;
		case R.id.entry_history:
			intent.setClass(getActivity(), MyHistoryQuhaoListActivity.class);
			break;
		case R.id.entry_dingdan:
			intent.setClass(getActivity(), MyDingdanListActivity.class);
			break;
		case R.id.entry_yuding:
			intent.setClass(getActivity(), MyFoodsOrderListActivity.class);
			break;
		case R.id.entry_activity:
			intent.setClass(getActivity(), MyActivityActivity.class);
			break;
		case R.id.entry_jiebang:
			intent.setClass(getActivity(), MyJiebangListActivity.class);
			break;
		case R.id.btn_tixian:
			// 余额还没取到时不能提现（TixianActivity 要用它核对金额）
			if (hongbao == null) {
				Toast.makeText(getActivity(), "正在获取红包余额，请稍候", Toast.LENGTH_SHORT).show();
				// A retry re-runs showAccount, which also resets both balance texts to -- until
				// the reply arrives.
				showAccount();
				return;
			}
			intent.setClass(getActivity(), TixianActivity.class);
			// Both values travel as strings; zhifubao is empty when the reply lacked it.
			intent.putExtra("hongbao", hongbao);
			intent.putExtra("zhifubao", zhifubao);
			break;
		default:
			// 已登录时点头像不做什么
			return;
		}
		startActivity(intent);
	}

}
