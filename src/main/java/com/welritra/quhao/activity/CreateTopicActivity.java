/*
 * Creates a discussion group from a name and an optional description. It posts them with the
 * account id and current city to topic/create. Success closes the screen. Failure shows the
 * server's message, or a network error when there is none, and unlocks the button for another try.
 */
package com.welritra.quhao.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.task.SendMessageTask;
import com.welritra.quhao.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 建圈子（topic/create）：名称和介绍，建好后回到聊天页。ChatMainActivity 登录后才打开这里。
 */
public class CreateTopicActivity extends QuhaoBaseActivity {

	private EditText topicName;
	private EditText topicDescription;
	private Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_topic_layout);
		super.onCreate(savedInstanceState);
		btnBack.setOnClickListener(goBack(this));
		topicName = (EditText) findViewById(R.id.topic_name);
		topicDescription = (EditText) findViewById(R.id.topic_description);
		btnSubmit = (Button) findViewById(R.id.submit);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// isClick drops taps that arrive while a submit is in progress. The lock is released only
		// on a validation failure or on the failure callback; success closes the screen instead.
		if (isClick) {
			return;
		}
		isClick = true;
		switch (v.getId()) {
		case R.id.submit:
			if (StringUtils.isNull(topicName.getText().toString().trim())) {
				Toast.makeText(this, "亲，圈子名称要填写哦！", Toast.LENGTH_SHORT).show();
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				break;
			}
			Map<String, String> params = new HashMap<String, String>();
			// getAccountInfo is dereferenced without a check, so this screen must only be reached
			// while logged in.
			params.put("aid", QHClientApplication.getInstance().getAccountInfo().getAccountId());
			params.put("name", topicName.getText().toString().trim());
			params.put("description", topicDescription.getText().toString().trim());
			// The group belongs to the city in effect when the form is submitted.
			params.put("cityCode", QHClientApplication.getInstance().defaultCity.cityCode);
			final SendMessageTask task = new SendMessageTask(R.string.waitting, this, "topic/create", params, null);
			task.execute(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(CreateTopicActivity.this, "亲，圈子建好了。", Toast.LENGTH_SHORT).show();
					finish();
				}
			}, new Runnable() {
				@Override
				public void run() {
					// 服务器说明原因（如圈子已经存在）时照说，连不上时说网络
					String cause = task.jsonPack.getMsg();
					Toast.makeText(CreateTopicActivity.this,
							StringUtils.isNull(cause) ? getString(R.string.network_error_info) : cause,
							Toast.LENGTH_SHORT).show();
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				}
			});
			break;
		default:
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
			break;
		}
	}

}
