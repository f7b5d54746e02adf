/*
 * Binds each search-history entry to a list row and reports taps back to the screen: the row shows
 * the entry's search text, and tapping the row passes that same text to the listener given at
 * construction.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.welritra.quhao.R;
import com.welritra.quhao.SearchHistory;
import com.welritra.quhao.listener.OnRefreshSearchListener;

import java.util.List;

/**
 * 用户搜索历史adapter
 * 
 */
public class SearchHistoryAdapter extends CommonAdapter<SearchHistory> {
	private Activity activity;
	private OnRefreshSearchListener listener;

	public SearchHistoryAdapter(Activity activity, List<SearchHistory> mDatas,
			int itemLayoutId, OnRefreshSearchListener listener) {
		super(activity, mDatas, itemLayoutId);
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	public void convert(final CommonViewHolder helper, final SearchHistory item) {
		helper.setText(R.id.search_history_textview, item.getSearchContent());
		LinearLayout root = (LinearLayout) helper.getView(R.id.root_item_layout);
		root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null listener is allowed, and taps are then ignored.
				if(listener!=null){
					listener.refresh(item.getSearchContent());
				}

			}
		});
	}

}
