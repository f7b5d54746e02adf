/*
 * Binds a phone number to the logged-in account. The box is prefilled from the stored account. A
 * tap on confirm checks login and the number's format, then posts aid and phone to updatePhone. On
 * success the number is written into the account and saved through the DAO before the screen
 * closes. On failure the server's message, or a network error text, is shown. Every path through a
 * confirm tap posts UNLOCK_CLICK, releasing the click lock taken in onClick.
 */
package com.welritra.quhao.activity;

import java.util.HashMap;
import java.util.Map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.task.UpdatePhoneTask;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.PhoneTool;

/**
 * 绑定手机号：把号码交给服务器 updatePhone 绑到登录的账号上，成功后本地账号也记下这个号码。
 * 取号前没有绑定手机号时从商家页打开。
 */
public class UpdatePhoneActivity extends QuhaoBaseActivity {

	private EditText etPhone;
	private Button btnSure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.update_phone_layout);
		super.onCreate(savedInstanceState);

		btnBack.setOnClickListener(goBack(this));
		etPhone = (EditText) findViewById(R.id.et_phone);
		btnSure = (Button) findViewById(R.id.btn_sure);
		btnSure.setOnClickListener(this);

		AccountInfo accountInfo = QHClientApplication.getInstance().getAccountInfo();
		if (accountInfo != null && StringUtils.isNotNull(accountInfo.getPhone())) {
			etPhone.setText(accountInfo.getPhone());
		}
	}

	@Override
	public void onClick(View v) {
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
			case R.id.btn_sure:
				updatePhone();
				break;
			default:
				// Taps on other views release the lock at once.
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				break;
			}
		}
	}

	private void updatePhone() {
		final AccountInfo accountInfo = QHClientApplication.getInstance().getAccountInfo();
		// When not logged in, this opens login instead, and the number is not sent.
		if (!QHClientApplication.getInstance().isLogined || accountInfo == null) {
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			return;
		}
		final String phone = etPhone.getText().toString().trim();
		if (!PhoneTool.validatePhoneNumber(phone)) {
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("aid", accountInfo.getAccountId());
		params.put("phone", phone);
		final UpdatePhoneTask task = new UpdatePhoneTask(R.string.waitting, this, "updatePhone", params);
		task.execute(new Runnable() {
			@Override
			public void run() {
				// The local account changes only after the server accepts the number;
				// insertOrReplace then persists it.
				accountInfo.setPhone(phone);
				QHClientApplication.getInstance().getDaoSession().getAccountInfoDao().insertOrReplace(accountInfo);
				Toast.makeText(UpdatePhoneActivity.this, "绑定成功", Toast.LENGTH_SHORT).show();
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				finish();
			}
		}, new Runnable() {
			@Override
			public void run() {
				// Falls back to the generic network text when the reply carries no message.
				String msg = task.jsonPack.getMsg();
				Toast.makeText(UpdatePhoneActivity.this,
						StringUtils.isNull(msg) ? getString(R.string.network_error_info) : msg,
						Toast.LENGTH_SHORT).show();
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			}
		});
	}

}
