/*
 * Runs one chat room. onCreate reads uid, user, image and port from the launching intent and binds
 * the rows list to an ArrayAdapter. onResume starts polling chat/get for messages past lastIndex,
 * and the send button posts the typed text to chat/say. refreshHandler joins the parts: code 200
 * redraws the list and scrolls to its end, and code 100 starts the next poll only while resumed is
 * true. onPause drops the queued poll, so the loop runs between onResume and onPause, and a
 * successful send triggers an extra poll at once.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritra.quhao.R;
import com.welritra.quhao.task.GetMyPaiduiYudingsTask;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.MessageVO;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 商户聊天室：port 是 chat?mid= 给的房间号。进来后每 5 秒取一次新消息（chat/get），
 * 自己说的话发到 chat/say。
 */
public class MerchantChatActivity extends QuhaoBaseActivity {

	/**
	 * Wait in milliseconds between the end of one poll and the start of the next; the success and
	 * the failure callback both schedule code 100 with this delay.
	 */
	private static final long REFRESH_INTERVAL = 5000;

	private String uid;
	private String user;
	private String image;
	private String port;

	private ListView messageListView;
	private EditText contentEdit;
	private Button btnSend;
	private List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> messageAdapter;
	/** 已经显示的最后一条消息的 index */
	private long lastIndex = 0;
	/**
	 * Set true in onResume and false in onPause; a code 100 still delivered after pause is ignored
	 * through this flag, so no poll starts while the screen is paused.
	 */
	private boolean resumed;

	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 200) {
				messageAdapter.notifyDataSetChanged();
				messageListView.setSelection(rows.size() - 1);
			} else if (msg.what == 100 && resumed) {
				getMessages();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.merchant_chat_layout);
		super.onCreate(savedInstanceState);
		btnBack.setOnClickListener(goBack(this));

		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		user = intent.getStringExtra("user");
		image = intent.getStringExtra("image");
		port = intent.getStringExtra("port");
		((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("merchantName"));

		messageListView = (ListView) findViewById(R.id.message_list);
		messageAdapter = new ArrayAdapter<String>(this, R.layout.merchant_chat_item, R.id.message_content, rows);
		messageListView.setAdapter(messageAdapter);
		contentEdit = (EditText) findViewById(R.id.chat_content);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		getMessages();
	}

	@Override
	protected void onPause() {
		resumed = false;
		refreshHandler.removeMessages(100);
		super.onPause();
	}

	private void getMessages() {
		refreshHandler.removeMessages(100);
		// Asks only for messages after the highest index seen. Example: with lastIndex 12 the
		// request is chat/get?port=<port>&index=12, and a reply holding indexes 13 and 14 leaves
		// lastIndex at 14.
		final GetMyPaiduiYudingsTask task = new GetMyPaiduiYudingsTask(0, this, "chat/get?port=" + port + "&index="
				+ lastIndex);
		task.execute(new Runnable() {
			@Override
			public void run() {
				for (MessageVO vo : ParseJson.getMessages(task.jsonPack.getObj())) {
					// A message is added only if its index is above lastIndex, so repeated
					// messages are not shown twice; in a reply that is not in ascending order, a
					// later lower index is skipped. Example: with lastIndex 2, indexes 5 then 3
					// add 5 and skip 3.
					if (vo.index > lastIndex) {
						lastIndex = vo.index;
						// The sender is shown as "我" when its uid equals the uid from the intent,
						// otherwise by its name; uid must be non-null here or equals throws.
						rows.add((uid.equals(vo.uid) ? "我" : vo.name) + "：" + vo.content);
					}
				}
				refreshHandler.sendEmptyMessage(200);
				refreshHandler.sendEmptyMessageDelayed(100, REFRESH_INTERVAL);
			}
		}, new Runnable() {
			@Override
			public void run() {
				refreshHandler.sendEmptyMessageDelayed(100, REFRESH_INTERVAL);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// A tap is ignored until unlockHandler receives UNLOCK_CLICK; every branch below posts it,
		// including the empty-text, encoding-error and both send callbacks.
		if (isClick) {
			return;
		}
		isClick = true;
		switch (v.getId()) {
		case R.id.btn_send:
			String content = contentEdit.getText().toString().trim();
			if (StringUtils.isNull(content)) {
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				Toast.makeText(this, "亲，说点什么吧", Toast.LENGTH_SHORT).show();
				break;
			}
			String url;
			try {
				// Name, avatar and content are URL-encoded as UTF-8 so spaces, "&" and non-ASCII
				// text keep their meaning in the query; a null or empty user or image is sent as
				// an empty value, while port and uid go in unencoded.
				url = "chat/say?port=" + port + "&uid=" + uid + "&name=" + URLEncoder.encode(StringUtils.isNull(user) ? "" : user, "UTF-8")
						+ "&avatar=" + URLEncoder.encode(StringUtils.isNull(image) ? "" : image, "UTF-8")
						+ "&content=" + URLEncoder.encode(content, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				break;
			}
			final GetMyPaiduiYudingsTask task = new GetMyPaiduiYudingsTask(0, this, url);
			task.execute(new Runnable() {
				@Override
				public void run() {
					// On success the box is cleared and a poll runs at once, so the sent message
					// shows without waiting up to REFRESH_INTERVAL; on failure the text stays for
					// another try.
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					contentEdit.setText("");
					getMessages();
				}
			}, new Runnable() {
				@Override
				public void run() {
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					Toast.makeText(MerchantChatActivity.this, "发送失败，网络不太好哦", Toast.LENGTH_SHORT).show();
				}
			});
			break;
		default:
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			break;
		}
	}
}
