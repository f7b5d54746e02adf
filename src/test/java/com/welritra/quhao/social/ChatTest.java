/*
 * Tests the public chat wall and topics by playing two accounts in turn against the test server.
 * The account is switched on the application singleton, and each account's chat screen is driven
 * through its lifecycle. Messages are checked both in the screens' adapters and in the server
 * store. Since the logged-in account is global, each screen is paused or destroyed before another
 * account takes over. The static helpers login, tap and open are shared with XuanshangTest.
 */
package com.welritra.quhao.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;
import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.ServerTest;
import com.welritra.quhao.activity.ChatMainActivity;
import com.welritra.quhao.activity.CreateTopicActivity;
import com.welritra.quhao.activity.TopicMessageChatActivity;
import com.welritra.quhao.activity.TopicSearchActivity;
import com.welritra.quhao.vo.MessageVO;
import com.welritra.quhao.vo.TopicVO;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ServerTest {

	/**
	 * Replaces the application's account and logged-in flag. Every screen built or resumed
	 * afterwards acts as this account.
	 */
	static void login(String accountId, String nickname) {
		QHClientApplication app = QHClientApplication.getInstance();
		app.accountInfo = new AccountInfo(null, accountId, "", nickname, "");
		app.isLogined = true;
	}

	/** Taps a view, then lets the screen's click lock run out. */
	static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The screen `from` started last, which must be a `type`, shown. */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		// Takes the next started intent off the queue and fails if it targets another screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	private static List<String> contents(ListView list) {
		List<String> out = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		// A list with no adapter yet yields an empty result, so callers can poll contents before
		// the first load.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Every item is cast to MessageVO, so this suits only message lists.
			out.add(((MessageVO) adapter.getItem(i)).content);
		}
		return out;
	}

	private static void say(ChatMainActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		tap(chat, R.id.btn_send);
	}

	@Test
	public void twoAccountsSeeEachOthersMessages() throws Exception {
		login("100001", "小明");
		ActivityController<ChatMainActivity> mine = Robolectric.buildActivity(ChatMainActivity.class).setup();
		ListView myList = mine.get().findViewById(R.id.chat_listview);
		waitFor(() -> contents(myList).contains("大家好"));
		// a smiley from the emoji panel goes into the text
		mine.get().onEmojiconClicked(Emojicon.fromCodePoint(0x1f604));
		// The emoji is already in the input, so its text comes before the typed words. U+1F604 is
		// the surrogate pair D83D DE04 in the stored content.
		say(mine.get(), ((EditText) mine.get().findViewById(R.id.et_sendmessage)).getText() + "你好，我是小明");
		// Two messages: the seeded 大家好 and this one.
		waitFor(() -> server.store.all("messages").size() == 2);
		JSONObject sent = server.store.all("messages").get(1);
		assertEquals("\uD83D\uDE04你好，我是小明", sent.getString("content"));
		assertEquals("100001", sent.getString("uid"));
		// Paused so that only one account's screen is active while 小红 is logged in.
		mine.pause();

		login("100002", "小红");
		ActivityController<ChatMainActivity> hers = Robolectric.buildActivity(ChatMainActivity.class).setup();
		ListView herList = hers.get().findViewById(R.id.chat_listview);
		waitFor(() -> contents(herList).contains("\uD83D\uDE04你好，我是小明"));
		say(hers.get(), "欢迎小明");
		waitFor(() -> server.store.all("messages").size() == 3);
		hers.pause().stop().destroy();

		// 小明 back on his screen gets 小红's answer once (his own message is not repeated)
		login("100001", "小明");
		mine.resume();
		waitFor(() -> contents(myList).contains("欢迎小明"));
		// Exactly one message starts with the emoji, so the resumed screen added only what was
		// new.
		assertEquals(1, contents(myList).stream().filter(c -> c.startsWith("\uD83D\uDE04")).count());
		mine.pause().stop().destroy();
	}

	@Test
	public void onAnEmptyWallAMessagePostedBetweenTwoPollsArrives() throws Exception {
		// Empties the wall so the first poll finds nothing.
		for (JSONObject m : server.store.all("messages")) {
			server.store.remove("messages", m);
		}
		login("100001", "小明");
		ActivityController<ChatMainActivity> mine = Robolectric.buildActivity(ChatMainActivity.class).setup();
		ListView myList = mine.get().findViewById(R.id.chat_listview);
		// the first poll (1 s after opening) has found nothing; some seconds pass
		Thread.sleep(2000);
		// Real time passes in the sleep and simulated time in the idle, so both clocks move past
		// the first poll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

		login("100002", "小红");
		ActivityController<ChatMainActivity> hers = Robolectric.buildActivity(ChatMainActivity.class).setup();
		say(hers.get(), "有人吗");
		// 小红's screen is gone before 小明 is set back, so the message can reach 小明 only through his
		// own screen's later poll.
		hers.pause().stop().destroy();
		login("100001", "小明");
		waitFor(() -> contents(myList).contains("有人吗"));
		mine.pause().stop().destroy();
	}

	@Test
	public void aPictureWhoseUploadFailedIsNotSentAgainWithTheNextText() throws Exception {
		login("100001", "小明");
		ActivityController<ChatMainActivity> chat = Robolectric.buildActivity(ChatMainActivity.class).setup();
		waitFor(() -> contents(chat.get().findViewById(R.id.chat_listview)).contains("大家好"));
		File photo = File.createTempFile("photo", ".jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A real 40 × 30 JPEG gives the picture step a readable file.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		tap(chat.get(), R.id.btn_other);
		Intent toPick = shadowOf(chat.get()).getNextStartedActivityForResult().intent;
		// The server stops before the picked photo is delivered, so the upload that follows fails.
		stopServer();
		shadowOf(chat.get()).receiveResult(toPick, Activity.RESULT_OK, new Intent().putExtra("photo_path", photo.getPath()));
		// the tasks run one after another: this one ends after the failed upload
		AtomicBoolean uploadEnded = new AtomicBoolean();
		// AsyncTask's serial executor runs tasks one at a time, so this marker runs only after the
		// upload task has ended. Idling the main looper then delivers that task's result.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> uploadEnded.set(true));
		waitFor(uploadEnded::get);
		shadowOf(Looper.getMainLooper()).idle();

		// The server restarts on its old port, so the screen's address still reaches it.
		server.start(server.port());
		say(chat.get(), "刚才的照片没发出去");
		waitFor(() -> server.store.all("messages").size() == 2);
		// The text goes out with an empty image field, so the failed picture was not attached
		// again.
		assertEquals("", server.store.all("messages").get(1).getString("image"));
		chat.pause().stop().destroy();
	}

	@Test
	public void aDistanceShowsOnlyTheMessagesNearby() throws Exception {
		// someone about 20 km away wrote earlier (index 0: older than 小红's 大家好 at the same point as 小明)
		server.store.add("messages", new JSONObject("{index: 0, uid: '100003', name: '小刚', content: '远处的人',"
				+ " image: '', avatar: '', cityCode: '010', x: 116.60, y: 40.05}"));
		login("100001", "小明");
		ActivityController<ChatMainActivity> chat = Robolectric.buildActivity(ChatMainActivity.class).setup();
		ListView list = chat.get().findViewById(R.id.chat_listview);
		waitFor(() -> contents(list).contains("大家好"));
		tap(chat.get(), R.id.btn_distance_select);
		ListView distances = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView);
		// The second distance entry (position 1) sets the button to 1000米 and keeps only 大家好,
		// posted at 小明's own position.
		distances.performItemClick(null, 1, 1);
		waitFor(() -> contents(list).equals(List.of("大家好")));
		assertEquals("1000米", ((TextView) chat.get().findViewById(R.id.btn_distance_select)).getText().toString());

		tap(chat.get(), R.id.btn_distance_select);
		// Position 0 widens the filter enough for the distant message to show again.
		distances.performItemClick(null, 0, 0);
		waitFor(() -> contents(list).contains("远处的人"));
		chat.pause().stop().destroy();
	}

	@Test
	public void aTopicCreatedIsFoundBySearchTalkedInAndDeleted() throws Exception {
		login("100001", "小明");
		ActivityController<ChatMainActivity> chat = Robolectric.buildActivity(ChatMainActivity.class).setup();
		tap(chat.get(), R.id.btn_create_topic_layout);
		CreateTopicActivity create = open(chat.get(), CreateTopicActivity.class).get();
		((EditText) create.findViewById(R.id.topic_name)).setText("读书会");
		((EditText) create.findViewById(R.id.topic_description)).setText("每周读一本书");
		tap(create, R.id.submit);
		// The create screen closes once the topic has been submitted.
		waitFor(create::isFinishing);

		tap(chat.get(), R.id.btn_search_topic);
		TopicSearchActivity search = open(chat.get(), TopicSearchActivity.class).get();
		((EditText) search.findViewById(R.id.edit_search1)).setText("读书");
		tap(search, R.id.search_btn);
		ListView found = search.findViewById(R.id.topics_listView);
		// The search for 读书 matches the new topic 读书会 and nothing else.
		waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
		assertEquals("读书会", ((TopicVO) found.getAdapter().getItem(0)).name);
		found.performItemClick(null, 0, 0);
		// The topic chat is built from the intent that the result click started, and it titles
		// itself with the topic's name.
		ActivityController<TopicMessageChatActivity> talk = open(search, TopicMessageChatActivity.class);
		assertEquals("读书会", ((TextView) talk.get().findViewById(R.id.title)).getText().toString());
		((EditText) talk.get().findViewById(R.id.et_sendmessage)).setText("第一本读什么？");
		tap(talk.get(), R.id.btn_send);
		waitFor(() -> server.store.all("topicMessages").size() == 1);
		talk.pause().stop().destroy();

		// 我的圈子 lists it after 小明's older one; with only its creator talking it can be deleted
		tap(chat.get(), R.id.btn_my_chats);
		ListView mine = chat.get().findViewById(R.id.topic_list_view);
		waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 2);
		assertEquals("读书会", ((TopicVO) mine.getAdapter().getItem(1)).name);
		// The delete control sits in the row, so it is clicked on a row built from the adapter and
		// then confirmed in the dialog.
		mine.getAdapter().getView(1, null, mine).findViewById(R.id.delete_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> mine.getAdapter().getCount() == 1);
		// Deleting a topic removes it from the store, whereas history entries are only flagged.
		assertTrue(server.store.findAll("topics", "name", "读书会").isEmpty());
		chat.pause().stop().destroy();
	}
}
