/*
 * Supplies the "all topics" tab's hooks to TopicListFragment: the request URL, the adapter to
 * build, and how a fresh list reaches that adapter.
 */
package com.welritra.quhao.activity;

import java.util.List;

import android.widget.BaseAdapter;
import android.widget.ListView;

import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.adapter.TopicAdapter;
import com.welritra.quhao.vo.TopicVO;

/**
 * 本城的全部圈子（topic/all），ChatMainActivity 的"全部圈子"标签。
 */
public class AllTopicListFragment extends TopicListFragment {

	@Override
	protected String topicsUrl() {
		// The city code is read on each call, so a later city change affects the next request.
		return "topic/all?cityCode=" + QHClientApplication.getInstance().defaultCity.cityCode;
	}

	@Override
	protected BaseAdapter createAdapter(ListView listView, List<TopicVO> topics) {
		return new TopicAdapter(getActivity(), listView, topics, null, null);
	}

	@Override
	protected void showTopics(BaseAdapter adapter, List<TopicVO> topics) {
		((TopicAdapter) adapter).topics = topics;
	}

}
