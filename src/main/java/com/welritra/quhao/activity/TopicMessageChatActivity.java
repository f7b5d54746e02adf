/*
 * Joins a topic, then keeps its message list current by polling. join() calls topic/join once. On
 * success it sets isJoined, appends the returned messages and starts the poll loop; on failure it
 * closes the screen. Each poll sends topic/get with the highest index seen, appends what comes
 * back, and schedules the next poll 3 s after the reply, so polls never overlap. Polling runs only
 * while isJoined and isShowing are both true; onPause cancels the pending poll and onResume
 * restarts it. A sent message is appended locally at once and uploaded with topic/say.
 */
package com.welritra.quhao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.TopicMessageAdapter;
import com.welritra.quhao.task.GetJionMessageChatTask;
import com.welritra.quhao.task.SendMessageTask;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.vo.TopicMessageVO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 圈子里聊天（extras topicId、topicName）：进来时加入圈子并取最近的消息（topic/join），
 * 在前台时每 3 秒取别人的新消息（topic/get），发文字或图片（topic/say，图片从 SelectPicActivity 选）。
 */
public class TopicMessageChatActivity extends QuhaoBaseActivity {

	private static final int TO_SELECT_PHOTO = 3;
	private static final int POLL = 300;

	private String topicId;
	private ListView messageListView;
	private EditText chatMsgEdit;
	private Button btnSend;
	private ImageButton btnOther;

	private List<TopicMessageVO> messages = new ArrayList<TopicMessageVO>();
	private TopicMessageAdapter messageAdapter;
	/** 见过的最大消息序号，取新消息时从它往后取 */
	private long index;
	private boolean isJoined = false;
	/** 在前台时为 true，只在前台取新消息 */
	private boolean isShowing = false;

	/**
	 * 200：刷新列表；POLL：取一次新消息
	 */
	private Handler messagesUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				messageAdapter.notifyDataSetChanged();
			} else if (msg.what == POLL) {
				getMessages();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.topic_message_chat_layout);
		super.onCreate(savedInstanceState);
		btnBack.setOnClickListener(goBack(this));
		topicId = getIntent().getStringExtra("topicId");
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("topicName"));
		messageListView = (ListView) findViewById(R.id.topic_message_list_view);
		chatMsgEdit = (EditText) findViewById(R.id.et_sendmessage);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);
		btnOther = (ImageButton) findViewById(R.id.btn_other);
		btnOther.setOnClickListener(this);
		String aid = QHClientApplication.getInstance().getAccountInfo().getAccountId();
		messageAdapter = new TopicMessageAdapter(this, messageListView, messages, aid, null, animateFirstListener);
		messageListView.setAdapter(messageAdapter);
		join();
	}

	private void join() {
		String url = "topic/join?tid=" + topicId + "&aid="
				+ QHClientApplication.getInstance().getAccountInfo().getAccountId();
		final GetJionMessageChatTask task = new GetJionMessageChatTask(R.string.waitting, this, url);
		task.execute(new Runnable() {
			@Override
			public void run() {
				// Set before schedulePoll so that call can actually queue the first poll.
				isJoined = true;
				addMessages(task.jsonPack.getObj());
				schedulePoll();
			}
		}, new Runnable() {
			@Override
			public void run() {
				Toast.makeText(TopicMessageChatActivity.this, "亲，进入圈子失败了。", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	private void getMessages() {
		String url = "topic/get?tid=" + topicId + "&aid="
				+ QHClientApplication.getInstance().getAccountInfo().getAccountId() + "&index=" + index;
		final GetJionMessageChatTask task = new GetJionMessageChatTask(0, this, url);
		task.execute(new Runnable() {
			@Override
			public void run() {
				addMessages(task.jsonPack.getObj());
				schedulePoll();
			}
		}, new Runnable() {
			@Override
			public void run() {
				// A failed request still reschedules, so one error does not end the polling chain.
				schedulePoll();
			}
		});
	}

	/** 在前台时 3 秒后再取一次；只排一个 */
	private void schedulePoll() {
		// Clearing first keeps at most one POLL queued, even when onResume and a finished request
		// both call here.
		messagesUpdateHandler.removeMessages(POLL);
		// If the screen was paused while a request was in flight, its reply arrives with isShowing
		// false and the chain stops until onResume.
		if (isJoined && isShowing) {
			messagesUpdateHandler.sendEmptyMessageDelayed(POLL, 3000);
		}
	}

	/** 把消息数组加到列表后面，记下最大的序号 */
	private void addMessages(String buf) {
		// A null or empty reply adds nothing and skips the refresh.
		if (StringUtils.isNull(buf)) {
			return;
		}
		try {
			JSONArray array = new JSONArray(buf);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				TopicMessageVO vo = new TopicMessageVO(o.optString("tmid"), o.optLong("index"), o.optString("tid"),
						o.optString("uid"), o.optString("name"), o.optString("avatar"), o.optString("content"),
						o.optString("image"));
				messages.add(vo);
				// A missing "index" reads as 0 through optLong, so it never lowers the stored
				// maximum.
				if (index < vo.index) {
					index = vo.index;
				}
			}
		} catch (JSONException e) {
			// Items parsed before a bad entry stay in the list, and the refresh below still runs.
			e.printStackTrace();
		}
		messagesUpdateHandler.sendEmptyMessage(200);
	}

	@Override
	public void onClick(View v) {
		if (isClick) {
			return;
		}
		isClick = true;
		unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
		switch (v.getId()) {
		case R.id.btn_send:
			// Blank text sends nothing. The box is cleared only after sendMessage, because that
			// method reads the text from it.
			if (StringUtils.isNotNull(chatMsgEdit.getText().toString().trim())) {
				sendMessage(null);
				chatMsgEdit.setText("");
			}
			break;
		case R.id.btn_other:
			startActivityForResult(new Intent(this, SelectPicActivity.class), TO_SELECT_PHOTO);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == TO_SELECT_PHOTO) {
			// Whatever text is currently in the box is sent along with the photo.
			sendMessage(data.getStringExtra("photo_path"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 发输入框里的文字和 picPath 这张图（可以没有）；自己的消息先显示在列表里
	 */
	private void sendMessage(String picPath) {
		AccountInfo account = QHClientApplication.getInstance().getAccountInfo();
		String content = chatMsgEdit.getText().toString().trim();
		Map<String, String> params = new HashMap<String, String>();
		params.put("tid", topicId);
		params.put("uid", account.getAccountId());
		params.put("name", account.getNickname());
		params.put("avatar", account.getUserImage());
		params.put("content", content);
		Map<String, File> files = new HashMap<String, File>();
		if (StringUtils.isNotNull(picPath)) {
			// The image param holds the key under which the files map carries the picture.
			params.put("image", "messageImg");
			files.put("messageImg", new File(picPath));
		}
		messages.add(new TopicMessageVO("", index + 1, topicId, account.getAccountId(), account.getNickname(),
				account.getUserImage(), content, StringUtils.isNotNull(picPath) ? "file://" + picPath : ""));
		messageAdapter.notifyDataSetChanged();
		SendMessageTask task = new SendMessageTask(0, this, "topic/say", params, files);
		// There is no success action, only a failure toast; the locally added message stays in the
		// list either way.
		task.execute(null, new Runnable() {
			@Override
			public void run() {
				Toast.makeText(TopicMessageChatActivity.this, "亲，消息没有发出去。", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		isShowing = true;
		schedulePoll();
	}

	@Override
	protected void onPause() {
		isShowing = false;
		// Dropping the queued poll stops the chain while the screen is hidden.
		messagesUpdateHandler.removeMessages(POLL);
		super.onPause();
	}

}
