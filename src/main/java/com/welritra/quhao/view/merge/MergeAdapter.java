package com.welritra.quhao.view.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 把多个适配器和单独的 View 按加入顺序拼成一个列表。setActive(view, false) 让某个 View
 * 暂不出现在列表里。各部分须在交给 ListView 之前加好(条目类型数在那时确定)。
 */
public class MergeAdapter extends BaseAdapter {

	/**
	 * 列表的一段：一个适配器，或一个单独的 View
	 */
	private static class Piece {
		ListAdapter adapter;
		View view;
		boolean active = true;
		int firstViewType;

		int getCount() {
			if (!active) {
				return 0;
			}
			return adapter != null ? adapter.getCount() : 1;
		}
	}

	private List<Piece> pieces = new ArrayList<Piece>();
	private int viewTypeCount = 0;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addAdapter(ListAdapter adapter) {
		Piece piece = new Piece();
		piece.adapter = adapter;
		piece.firstViewType = viewTypeCount;
		viewTypeCount += adapter.getViewTypeCount();
		pieces.add(piece);
		adapter.registerDataSetObserver(observer);
		notifyDataSetChanged();
	}

	public void addView(View view) {
		Piece piece = new Piece();
		piece.view = view;
		pieces.add(piece);
		notifyDataSetChanged();
	}

	public void setActive(View view, boolean isActive) {
		for (Piece piece : pieces) {
			if (piece.view == view) {
				piece.active = isActive;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 找到 position 所在的一段；返回时 offset[0] 为它在这一段里的位置
	 */
	private Piece findPiece(int position, int[] offset) {
		for (Piece piece : pieces) {
			int count = piece.getCount();
			if (position < count) {
				offset[0] = position;
				return piece;
			}
			position -= count;
		}
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Piece piece : pieces) {
			total += piece.getCount();
		}
		return total;
	}

	@Override
	public Object getItem(int position) {
		int[] offset = new int[1];
		Piece piece = findPiece(position, offset);
		return piece.adapter != null ? piece.adapter.getItem(offset[0]) : piece.view;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return Math.max(viewTypeCount, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int[] offset = new int[1];
		Piece piece = findPiece(position, offset);
		if (piece.adapter == null) {
			// 单独的 View 不参与复用
			return IGNORE_ITEM_VIEW_TYPE;
		}
		int type = piece.adapter.getItemViewType(offset[0]);
		return type < 0 ? type : piece.firstViewType + type;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] offset = new int[1];
		Piece piece = findPiece(position, offset);
		return piece.adapter != null ? piece.adapter.isEnabled(offset[0]) : piece.view.isEnabled();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] offset = new int[1];
		Piece piece = findPiece(position, offset);
		return piece.adapter != null ? piece.adapter.getView(offset[0], convertView, parent) : piece.view;
	}
}
