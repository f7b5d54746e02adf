/*
 * Topic list for the circles the account created, filling in the URL, adapter and list-swap hooks
 * of TopicListFragment.
 */
package com.welritra.quhao.activity;

import java.util.List;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.adapter.MyTopicAdapter;
import com.welritra.quhao.vo.TopicVO;

/**
 * 我建的圈子（topic/my），ChatMainActivity 的"我的圈子"标签，可以删掉（MyTopicAdapter）。
 */
public class MyTopicListFragment extends TopicListFragment {

	@Override
	protected String topicsUrl() {
		// Reads the account id directly, so this tab expects a signed-in account.
		return "topic/my?aid=" + QHClientApplication.getInstance().getAccountInfo().getAccountId();
	}

	@Override
	protected BaseAdapter createAdapter(ListView listView, List<TopicVO> topics) {
		return new MyTopicAdapter(getActivity(), listView, topics, null, null);
	}

	/**
	 * Only repoints the adapter's list. The cast holds because createAdapter here always returns a
	 * MyTopicAdapter.
	 */
	@Override
	protected void showTopics(BaseAdapter adapter, List<TopicVO> topics) {
		((MyTopicAdapter) adapter).topics = topics;
	}

}
