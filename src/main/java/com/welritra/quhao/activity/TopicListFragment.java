/*
 * Base for the topic-list tabs. Each resume fetches the list from the subclass's topicsUrl(),
 * parses it into TopicVO objects and posts message 200. The handler then passes the list to the
 * subclass, refreshes the adapter and swaps the loading bar for the data view. Subclasses supply
 * the URL, build the adapter once in onCreateView, and push each new list into it through
 * showTopics. A failed fetch shows a network toast and posts an empty list, so the loading bar is
 * cleared either way. Tapping a row opens the chat for that topic.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.welritra.quhao.R;
import com.welritra.quhao.task.TopicSearchTask;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.TopicVO;

import java.util.ArrayList;
import java.util.List;

/**
 * ChatMainActivity 的圈子标签（AllTopicListFragment、MyTopicListFragment）：每次回到标签都按
 * topicsUrl() 重新加载；点一个圈子进去聊天（TopicMessageChatActivity）。
 */
public abstract class TopicListFragment extends Fragment implements OnItemClickListener {

	private View contentView;
	private ListView topicListView;
	/**
	 * Each load replaces this list rather than filling it in place, so the adapter built in
	 * createAdapter keeps the first list; showTopics is how a subclass receives the current one.
	 */
	private List<TopicVO> topics = new ArrayList<TopicVO>();
	private BaseAdapter topicAdapter;

	/**
	 * 200：按 topics 刷新列表
	 */
	private Handler topicsUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				showTopics(topicAdapter, topics);
				topicAdapter.notifyDataSetChanged();
				// The loading bar is hidden only here, so both fetch outcomes must post 200 to
				// leave the loading state.
				contentView.findViewById(R.id.loadingbar).setVisibility(View.GONE);
				contentView.findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 切换标签时保留已建好的界面，先从旧的父布局上取下来
		if (contentView != null) {
			ViewGroup vg = (ViewGroup) contentView.getParent();
			if (vg != null) {
				vg.removeView(contentView);
			}
			// Returning the same view keeps the adapter and its rows; onResume still reloads the
			// data.
			return contentView;
		}
		contentView = inflater.inflate(R.layout.topic_list_fragment_layout, container, false);
		topicListView = (ListView) contentView.findViewById(R.id.topic_list_view);
		topicAdapter = createAdapter(topicListView, topics);
		topicListView.setAdapter(topicAdapter);
		topicListView.setOnItemClickListener(this);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including on return from a chat, not only when the view is first
		// created.
		getTopics();
	}

	private void getTopics() {
		final TopicSearchTask task = new TopicSearchTask(0, getActivity(), topicsUrl());
		task.execute(new Runnable() {
			@Override
			public void run() {
				topics = ParseJson.getTopics(task.jsonPack.getObj());
				topicsUpdateHandler.sendEmptyMessage(200);
			}
		}, new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.network_error_info, Toast.LENGTH_SHORT).show();
				}
				topics = new ArrayList<TopicVO>();
				topicsUpdateHandler.sendEmptyMessage(200);
			}
		});
	}

	protected abstract String topicsUrl();

	protected abstract BaseAdapter createAdapter(ListView listView, List<TopicVO> topics);

	protected abstract void showTopics(BaseAdapter adapter, List<TopicVO> topics);

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads from the latest loaded list, the same one last passed to showTopics.
		TopicVO topic = topics.get(position);
		Intent intent = new Intent(getActivity(), TopicMessageChatActivity.class);
		intent.putExtra("topicId", topic.id);
		intent.putExtra("topicName", topic.name);
		startActivity(intent);
	}

}
