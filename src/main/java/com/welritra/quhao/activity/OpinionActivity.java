/*
 * Sends user feedback. submit trims the text, rejects it when empty, and posts aid and content to
 * opinion through OpinionTask. The isClick lock set in onClick stays on until a callback or the
 * empty-text branch sends UNLOCK_CLICK. This keeps a second tap from sending the same feedback
 * again while the request runs.
 */
package com.welritra.quhao.activity;

import java.util.HashMap;
import java.util.Map;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.task.OpinionTask;
import com.welritra.quhao.util.StringUtils;

/**
 * 意见反馈：内容交给服务器 opinion，登录时带上账号。
 */
public class OpinionActivity extends QuhaoBaseActivity {

	private EditText etOpinion;
	private Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because the base class looks up btnBack in it
		// there.
		setContentView(R.layout.opinion_layout);
		super.onCreate(savedInstanceState);

		btnBack.setOnClickListener(goBack(this));
		etOpinion = (EditText) findViewById(R.id.et_opinion);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
			case R.id.btn_submit:
				submit();
				break;
			default:
				// Other views release the lock at once, since they start no request.
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				break;
			}
		}
	}

	private void submit() {
		// The text is trimmed first, so input made only of spaces reaches the check as an empty
		// string.
		String content = etOpinion.getText().toString().trim();
		if (StringUtils.isNull(content)) {
			Toast.makeText(this, "请填写您的意见", Toast.LENGTH_SHORT).show();
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			return;
		}
		AccountInfo accountInfo = QHClientApplication.getInstance().getAccountInfo();
		Map<String, String> params = new HashMap<String, String>();
		// Signed-out users send an empty aid, so feedback can be sent without an account.
		params.put("aid", QHClientApplication.getInstance().isLogined && accountInfo != null ? accountInfo.getAccountId() : "");
		params.put("content", content);
		final OpinionTask task = new OpinionTask(R.string.waitting, this, "opinion", params);
		task.execute(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(OpinionActivity.this, "谢谢您的反馈", Toast.LENGTH_SHORT).show();
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				// Success unlocks, then closes the screen.
				finish();
			}
		}, new Runnable() {
			@Override
			public void run() {
				Toast.makeText(OpinionActivity.this, R.string.committing_failed, Toast.LENGTH_SHORT).show();
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			}
		});
	}

}
