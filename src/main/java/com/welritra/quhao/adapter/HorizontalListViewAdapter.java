/*
 * ArrayAdapter over AppointmentDateTime entries; each row shows a Chinese weekday label above a
 * month-day date. The position set through setSelectIndex is drawn in red_text and every other row
 * in black_little. The initial -1 highlights nothing. A row's color changes only when getView runs
 * for it again.
 */
package com.welritra.quhao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritra.quhao.R;
import com.welritra.quhao.vo.AppointmentDateTime;

import java.util.List;

public class HorizontalListViewAdapter extends ArrayAdapter<AppointmentDateTime> 
{
	private int selectIndex = -1;
	private LayoutInflater mInflater;
	public HorizontalListViewAdapter(Context context, List<AppointmentDateTime> objects)
	{
		// The layout passed to super is the same one getView inflates itself, so ArrayAdapter's
		// default row binding is never used.
		super(context, R.layout.yuding_datetime_select_horizontal_list_item, objects);
		mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		AppointmentDateTime dateTime = getItem(position);
		
		synchronized (dateTime)
		{
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.yuding_datetime_select_horizontal_list_item, null);
				// build holder items
				holder.dayOfWeekView = (TextView) convertView.findViewById(R.id.day_of_week_view);
				holder.dateView = (TextView) convertView.findViewById(R.id.date_view);
				holder.dayLayout = (LinearLayout) convertView.findViewById(R.id.day_layout);
			}
			if (holder == null) {
				holder = (ViewHolder) convertView.getTag();
			}
			if(position == selectIndex){
				holder.dayOfWeekView.setTextColor(getContext().getResources().getColor(R.color.red_text));
				holder.dateView.setTextColor(getContext().getResources().getColor(R.color.red_text));
			}else{
				holder.dayOfWeekView.setTextColor(getContext().getResources().getColor(R.color.black_little));
				holder.dateView.setTextColor(getContext().getResources().getColor(R.color.black_little));
			}
			
			String dayOfWeek = "";
			// 1 is Sunday (周日) through 7 Saturday (周六); any other number leaves the label empty.
			switch(dateTime.dayOfWeek){
				case 1:	dayOfWeek = "周日";break;
				case 2:	dayOfWeek = "周一";break;
				case 3:	dayOfWeek = "周二";break;
				case 4:	dayOfWeek = "周三";break;
				case 5:	dayOfWeek = "周四";break;
				case 6:	dayOfWeek = "周五";break;
				case 7:	dayOfWeek = "周六";break;
			}
			holder.dayOfWeekView.setText(dayOfWeek);
			// Month and day are joined as given; for example, 5 and 12 show "5-12".
			holder.dateView.setText(dateTime.month + "-" + dateTime.day);
			
			convertView.setTag(holder);
		}
		
		return convertView;
	}
	static class ViewHolder {
		private TextView dayOfWeekView;
		private TextView dateView;
		private LinearLayout dayLayout;
	}
	
	/**
	 * Only stores the index; the list must redraw, for example after notifyDataSetChanged, before
	 * the highlight moves.
	 */
	public void setSelectIndex(int i){
		selectIndex = i;
	}
}
