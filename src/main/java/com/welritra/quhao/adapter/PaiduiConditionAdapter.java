/*
 * Shows one row per Paidui. The row's index is used to fetch the number prefix from
 * QHClientApplication.getSeatCode, so list order must match prefix order. Each row shows the table
 * size, the current number with its prefix and the count still waiting, or a paused label when
 * enable is false. Rows reuse a ViewHolder cached on the view tag.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.vo.Paidui;

import java.util.List;

/**
 * 商户的排队情况：每种桌型一行，显示号码前缀和桌型、当前叫到的号、还在等的桌数。
 * 行的下标就是号码前缀的下标（getSeatCode）。
 */
public class PaiduiConditionAdapter extends BaseAdapter {

	private Activity activity;
	private ListView listView;
	/**
	 * Public, and read on every getCount and getItem call.
	 */
	public List<Paidui> paiduiList;

	public PaiduiConditionAdapter(Activity activity, ListView listView, List<Paidui> paiduiList) {
		this.activity = activity;
		this.listView = listView;
		this.paiduiList = paiduiList;
	}

	@Override
	public int getCount() {
		return paiduiList.size();
	}

	@Override
	public Object getItem(int position) {
		return paiduiList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Paidui paidui = (Paidui) getItem(position);
		synchronized (paidui) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.paidui_condition_item, null);
				holder.seatNo = (TextView) convertView.findViewById(R.id.seat_no);
				holder.currentNumber = (TextView) convertView.findViewById(R.id.current_number);
				holder.waitNumber = (TextView) convertView.findViewById(R.id.wait_number);
				convertView.setTag(holder);
			}
			if (holder == null) {
				holder = (ViewHolder) convertView.getTag();
			}
			// The prefix is looked up by row position, not by any field of paidui, so reordering
			// paiduiList changes which prefix a row shows.
			String code = QHClientApplication.getInstance().getSeatCode(position);
			holder.seatNo.setText(code + "  " + paidui.seatNo + "人桌");
			// Null counters count as 0, so unboxing cannot fail. For example, currentNumber null
			// and maxNumber 5 shows current 0 and 5 waiting.
			int current = paidui.currentNumber == null ? 0 : paidui.currentNumber;
			int max = paidui.maxNumber == null ? 0 : paidui.maxNumber;
			// A disabled table shows the paused label and blanks the waiting text, which also
			// clears text left from a recycled row.
			if (!paidui.enable) {
				holder.currentNumber.setText("暂停取号");
				holder.waitNumber.setText("");
			} else {
				holder.currentNumber.setText("当前 " + code + current);
				// 已发出的最大号减去当前号就是还在等的桌数，没有人等时为 0
				int wait = max - current;
				// A negative difference is clamped: current 12 with max 10 shows 0 tables, while
				// current 7 with max 10 shows 3.
				holder.waitNumber.setText("等待 " + (wait > 0 ? wait : 0) + " 桌");
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView seatNo;
		TextView currentNumber;
		TextView waitNumber;
	}
}
