/*
 * Signs the account up for a free activity. The phone box is prefilled from the account. Submit
 * checks, in order, login, a non-empty name and a valid phone number, and stops at the first that
 * fails. Then aid, uaid, nickname and mobile go to useractivity/attendForAPP, and the reply is
 * read as an ErrorVO. Only a key of "true" counts as signed up; then the screen's own launching
 * intent is returned with RESULT_OK and the added extra. Every branch releases the click lock with
 * UNLOCK_CLICK.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.task.AttendUserActivityTask;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.util.tool.PhoneTool;
import com.welritra.quhao.vo.ErrorVO;

import java.util.HashMap;
import java.util.Map;

/**
 * 免费活动报名：填姓名和手机，提交 useractivity/attendForAPP，不用支付。
 * 报名成功后带 baoming_result=success 以 RESULT_OK 返回活动详情。
 */
public class UserActivityBaomingActivity extends QuhaoBaseActivity {

	private Intent intent;
	private String uaid;
	private EditText nameView;
	private EditText phoneView;
	private Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_activity_baoming_layout);
		super.onCreate(savedInstanceState);
		intent = getIntent();
		// uaid is read once here and sent unchanged with the request.
		uaid = intent.getStringExtra("uaid");

		btnBack.setOnClickListener(goBack(this));
		nameView = (EditText) findViewById(R.id.name);
		phoneView = (EditText) findViewById(R.id.phone);
		AccountInfo account = QHClientApplication.getInstance().getAccountInfo();
		if (account != null) {
			phoneView.setText(account.getPhone());
		}
		btnSubmit = (Button) findViewById(R.id.submit);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (isClick) {
			return;
		}
		isClick = true;
		switch (v.getId()) {
		case R.id.submit:
			// Checks both the account field and the login flag; if either fails, the user goes to
			// login and nothing is submitted.
			if (QHClientApplication.getInstance().accountInfo == null
					|| !QHClientApplication.getInstance().isLogined) {
				Intent intentLogin = new Intent();
				intentLogin.setClass(this, LoginActivity.class);
				startActivity(intentLogin);
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				break;
			}
			String name = nameView.getText().toString().trim();
			String phone = phoneView.getText().toString().trim();
			if (StringUtils.isNull(name)) {
				Toast.makeText(this, "亲，姓名是必填的哦。", Toast.LENGTH_SHORT).show();
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				break;
			}
			if (!PhoneTool.validatePhoneNumber(phone)) {
				Toast.makeText(this, "亲，请填写正确的手机号。", Toast.LENGTH_SHORT).show();
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				break;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("aid", QHClientApplication.getInstance().getAccountInfo().getAccountId());
			params.put("uaid", uaid);
			params.put("nickname", name);
			params.put("mobile", phone);
			final AttendUserActivityTask task = new AttendUserActivityTask(R.string.waitting, this,
					"useractivity/attendForAPP", params);
			// 第一个 Runnable 在成功时运行，第二个在失败时运行
			task.execute(new Runnable() {
				@Override
				public void run() {
					ErrorVO vo = ParseJson.getErrorVO(task.jsonPack.getObj());
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					// The key is compared ignoring case, so "TRUE" also counts; any other value
					// falls through to cause or to the generic text.
					if (vo != null && "true".equalsIgnoreCase(vo.key)) {
						Toast.makeText(UserActivityBaomingActivity.this, "亲，报名成功！", Toast.LENGTH_SHORT).show();
						// Adds to the intent that started this screen, so the caller gets back its
						// own extras plus baoming_result.
						intent.putExtra("baoming_result", "success");
						setResult(RESULT_OK, intent);
						finish();
					} else if (vo != null && StringUtils.isNotNull(vo.cause)) {
						Toast.makeText(UserActivityBaomingActivity.this, vo.cause, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(UserActivityBaomingActivity.this, "亲，报名失败，请重新报名.", Toast.LENGTH_SHORT).show();
					}
				}
			}, new Runnable() {
				@Override
				public void run() {
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					Toast.makeText(UserActivityBaomingActivity.this, "亲，报名失败，请重新报名.", Toast.LENGTH_SHORT).show();
				}
			});
			break;
		default:
			// Non-submit taps release the lock after 10 ms.
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves touch events to the view's normal handling.
		return false;
	}
}
