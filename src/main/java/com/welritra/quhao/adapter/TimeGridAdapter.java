/*
 * Feeds a grid of appointment times, each drawn as an hour:minute label. getView reuses a recycled
 * cell when one is given, fetching its cached child views from the view tag. It then colors the
 * cell by whether its position equals the index set through setSelectIndex. The selected cell is
 * orange with white text, and every other cell is white with black text.
 */
package com.welritra.quhao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritra.quhao.R;
import com.welritra.quhao.vo.AppointmentTime;

import java.util.List;

public class TimeGridAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	public List<AppointmentTime> times;
	/**
	 * -1 matches no position, so no cell is highlighted until setSelectIndex is called.
	 */
	private int selectIndex = -1;
	private Context context;

	public TimeGridAdapter(Context context, List<AppointmentTime> times) {
		this.mLayoutInflater = LayoutInflater.from(context);
		this.times = times;
		this.context = context;
	}

	@Override
	public int getCount() {
		return times == null ? 0 : times.size();
	}

	@Override
	public Object getItem(int position) {
		return times.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppointmentTime time = (AppointmentTime) getItem(position);
		synchronized (time) {
			MyTimeGridViewHolder holder = null;
			if (convertView == null) {
				holder = new MyTimeGridViewHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.time_gridview_item, null);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.time_view);
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.time_layout);

			}
			// Reached only for a recycled cell, whose holder was stored by an earlier getView call
			// through the setTag at the end.
			if (holder == null) {
				holder = (MyTimeGridViewHolder) convertView.getTag();

			}
			if (position == selectIndex) {
				holder.layout.setBackgroundColor(context.getResources()
						.getColor(R.color.orange));
				holder.timeView.setTextColor(context.getResources().getColor(
						R.color.white));
			} else {
				holder.layout.setBackgroundColor(context.getResources()
						.getColor(R.color.white));
				holder.timeView.setTextColor(context.getResources().getColor(
						R.color.black));
			}

			// Minutes are zero-padded but hours are not: hour 9 with minute 5 gives "9:05", and
			// minute 30 gives "9:30".
			String minute = "";
			if (time.minute < 10) {
				minute = "0" + time.minute;
			} else {
				minute = time.minute + "";
			}
			holder.timeView.setText(time.hour + ":" + minute);
			convertView.setTag(holder);
		}
		return convertView;
	}

	private static class MyTimeGridViewHolder {
		TextView timeView;
		LinearLayout layout;

	}

	public void setSelectIndex(int i) {
		this.selectIndex = i;
	}

}
