package com.welritra.quhao.home;

import java.util.ArrayList;
import java.util.List;

import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.welritra.quhao.adapter.MerchantAdapter;
import com.welritra.quhao.vo.Merchant;

/**
 * Test helper: what a list shows (ids are null while it has no adapter; "-" marks a row that is no merchant).
 */
final class Lists {

	private Lists() {
	}

	static List<String> ids(ListView list) {
		Adapter adapter = wrapped(list);
		if (adapter == null) {
			return null;
		}
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			ids.add(item instanceof Merchant ? ((Merchant) item).id : "-");
		}
		return ids;
	}

	static List<Merchant> merchants(ListView list) {
		return ((MerchantAdapter) wrapped(list)).merchants;
	}

	/** The row the list's own adapter draws for item position (header rows not counted). */
	static View row(ListView list, int position) {
		return wrapped(list).getView(position, null, list);
	}

	private static Adapter wrapped(ListView list) {
		Adapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter;
	}
}
