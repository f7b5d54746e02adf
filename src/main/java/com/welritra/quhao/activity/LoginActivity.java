/*
 * Checks the two fields, sends them through LoginTask and, on success, builds an AccountInfo from
 * the returned JSON. The isClick lock taken in onClick is released on every path: an empty field,
 * an unparseable reply, a server refusal, or success. saveAccount runs before backToCaller, so the
 * next screen already sees the logged-in state.
 */
package com.welritra.quhao.activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.AccountInfoDao;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.task.LoginTask;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.SharedprefUtil;

/**
 * 登录：账号（登录名或手机号）和密码交给服务器 login 核对，成功后账号存进 AccountInfo 表
 * （先删掉旧的）、QHClientApplication 和 SharedPreferences 的 ACCOUNT_ID，再回到调用的界面。
 * 调用方带 activityName 时，登录后打开这个界面并带上 merchantId、notGetNumber；
 * 它已在栈中时回到原来那个，不重新创建。
 */
public class LoginActivity extends QuhaoBaseActivity {

	private EditText etAccount;
	private EditText etPassword;
	private Button btnLogin;

	private String activityName;
	private String merchantId;
	private String notGetNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.login_layout);
		super.onCreate(savedInstanceState);

		btnBack.setOnClickListener(goBack(this));

		Intent intent = getIntent();
		activityName = intent.getStringExtra("activityName");
		merchantId = intent.getStringExtra("merchantId");
		notGetNumber = intent.getStringExtra("notGetNumber");

		etAccount = (EditText) findViewById(R.id.et_account);
		etPassword = (EditText) findViewById(R.id.et_password);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
			case R.id.btn_login:
				login();
				break;
			default:
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				break;
			}
		}
	}

	private void login() {
		// The account name is trimmed but the password is kept as typed, so spaces in it count.
		String loginName = etAccount.getText().toString().trim();
		String password = etPassword.getText().toString();
		if (StringUtils.isNull(loginName)) {
			Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			return;
		}
		if (StringUtils.isNull(password)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("loginName", loginName);
		params.put("password", password);
		final LoginTask task = new LoginTask(R.string.waitting, this, "login", params);
		task.execute(new Runnable() {
			@Override
			public void run() {
				AccountInfo accountInfo;
				try {
					// accountId is required, and a missing key throws and is reported as a failed
					// login; phone, nickname and userImage fall back to empty strings when absent.
					JSONObject jo = new JSONObject(task.jsonPack.getObj());
					accountInfo = new AccountInfo(null, jo.getString("accountId"), jo.optString("phone"),
							jo.optString("nickname"), jo.optString("userImage"));
				} catch (JSONException e) {
					Toast.makeText(LoginActivity.this, "登录失败，请稍后再试", Toast.LENGTH_SHORT).show();
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					return;
				}
				// Saved before navigating, so the screen opened by backToCaller finds the account
				// in QHClientApplication.
				saveAccount(accountInfo);
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				backToCaller();
			}
		}, new Runnable() {
			@Override
			public void run() {
				// 服务器拒绝时 msg 是它的说明（如密码错误），连不上时为空
				String msg = task.jsonPack.getMsg();
				Toast.makeText(LoginActivity.this,
						StringUtils.isNull(msg) ? getString(R.string.network_error_info) : msg,
						Toast.LENGTH_SHORT).show();
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			}
		});
	}

	/**
	 * 只保留这一个账号
	 */
	private void saveAccount(AccountInfo accountInfo) {
		AccountInfoDao accountInfoDao = QHClientApplication.getInstance().getDaoSession().getAccountInfoDao();
		// insertOrReplace alone would keep other accounts' rows; the deleteAll before it is what
		// leaves this account as the only one.
		accountInfoDao.deleteAll();
		accountInfoDao.insertOrReplace(accountInfo);
		QHClientApplication.getInstance().accountInfo = accountInfo;
		QHClientApplication.getInstance().isLogined = true;
		SharedprefUtil.put(this, "ACCOUNT_ID", accountInfo.getAccountId());
	}

	private void backToCaller() {
		// Without activityName the screen just closes and returns to whatever started it.
		if (StringUtils.isNotNull(activityName)) {
			Intent intent = new Intent();
			intent.setClassName(this, activityName);
			// Extras are forwarded only when the caller passed them, so the target sees them
			// present or absent just as they were sent.
			if (merchantId != null) {
				intent.putExtra("merchantId", merchantId);
			}
			if (notGetNumber != null) {
				intent.putExtra("notGetNumber", notGetNumber);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		// Runs on both paths, so the login screen does not stay in the back stack after success.
		finish();
	}

}
