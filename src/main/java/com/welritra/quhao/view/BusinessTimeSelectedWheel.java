/*
 * Compound view with four wheels for a start and an end time of day, one wheel each for hour and
 * minute, inflated from business_time_wheel_layout. Each wheel's change listener stores the new
 * index in a selected*Item field. The submit button reads those fields to build "hour:minute"
 * strings and passes them to OnBusinessTimeWheelListener. When end time is disabled, the end
 * wheels are hidden and the end string is empty. Titles come only from the five-argument
 * constructor; the XML constructors leave them null.
 */
package com.welritra.quhao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritra.quhao.R;
import com.welritra.quhao.view.wheel.OnWheelChangedListener;
import com.welritra.quhao.view.wheel.WheelView;
import com.welritra.quhao.view.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public class BusinessTimeSelectedWheel extends RelativeLayout {

	private Context mContext;
	private TextView titleView;
	private TextView subLeftTitleView;
	private TextView subRightTitleView;
	private WheelView startHourWheelView;
	private WheelView startMinWheelView;
	private LinearLayout endWheelLayout;
	private WheelView endHourWheelView;
	private WheelView endMinWheelView;
	private boolean endTimeEnabled = true;
	private OnBusinessTimeWheelListener onBusinessTimeWheelListener;
	private Button submit;
	private String title;
	private String subLeftTitle;
	private String subRightTitle;
	/**
	 * Field initializers run after super() and before each constructor body, so these lists exist
	 * by the time init reads them; each wheel gets its own list.
	 */
	private List<String> startHours=getHours();
	private List<String> startMins=getMins();
	private List<String> endHours=getHours();
	private List<String> endMins=getMins();
	/**
	 * Each value is an index into its matching list and changes only through a wheel change
	 * listener; all four start at 0, meaning hour "0" and minute "0".
	 */
	private int selectedStartHourItem;
	private int selectedStartMinItem;
	private int selectedEndHourItem;
	private int selectedEndMinItem;

	public BusinessTimeSelectedWheel(Context context,AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BusinessTimeSelectedWheel(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	/**
	 * The fields are assigned before init, because init copies the titles and endTimeEnabled into
	 * the views straight away.
	 */
	public BusinessTimeSelectedWheel(Context context,boolean endTimeEnabled,String title,String subLeftTitle,String subRightTitle){
		super(context);
		this.endTimeEnabled=endTimeEnabled;
		this.title=title;
		this.subLeftTitle=subLeftTitle;
		this.subRightTitle=subRightTitle;
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot set to true makes the layout's views children of this view,
		// so the findViewById calls below can find them.
		layoutInflater.inflate(R.layout.business_time_wheel_layout, this, true);

		titleView = (TextView) findViewById(R.id.business_title);
		titleView.setText(title);
		subLeftTitleView = (TextView) findViewById(R.id.business_sub_left_title);
		subLeftTitleView.setText(subLeftTitle);
		subRightTitleView = (TextView) findViewById(R.id.business_sub_right_title);
		subRightTitleView.setText(subRightTitle);
		startHourWheelView = (WheelView) findViewById(R.id.start_hour);
		startHourWheelView.setVisibleItems(5);
		startHourWheelView.setWheelBackground(R.drawable.person_count_wheel_bg_holo);
		startHourWheelView.setWheelForeground(R.drawable.person_count_wheel_val_holo);
		startHourWheelView.setShadowColor(0xFF000000, 0x88000000, 0x00000000);
		startHourWheelView.setViewAdapter(new BusinessTimeWheelAdapter(mContext,startHours));
		
		// The selection is tracked through this listener; the submit button never reads the wheel
		// itself.
		startHourWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedStartHourItem=newValue;
			}
		});
		// selectedStartHourItem is still 0 at this point, so the wheel opens on "0".
		if(selectedStartHourItem<startHours.size())
			startHourWheelView.setCurrentItem(selectedStartHourItem);

		startMinWheelView = (WheelView) findViewById(R.id.start_minute);
		startMinWheelView.setVisibleItems(5);
		startMinWheelView.setWheelBackground(R.drawable.person_count_wheel_bg_holo);
		startMinWheelView.setWheelForeground(R.drawable.person_count_wheel_val_holo);
		startMinWheelView.setShadowColor(0xFF000000, 0x88000000, 0x00000000);
		startMinWheelView.setViewAdapter(new BusinessTimeWheelAdapter(mContext,startMins));
		startMinWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedStartMinItem=newValue;
			}
		});
		if(selectedStartMinItem<startMins.size())
			startMinWheelView.setCurrentItem(selectedStartMinItem);

		endHourWheelView = (WheelView) findViewById(R.id.end_hour);
		endHourWheelView.setVisibleItems(5);
		endHourWheelView.setWheelBackground(R.drawable.person_count_wheel_bg_holo);
		endHourWheelView.setWheelForeground(R.drawable.person_count_wheel_val_holo);
		endHourWheelView.setShadowColor(0xFF000000, 0x88000000, 0x00000000);
		endHourWheelView.setViewAdapter(new BusinessTimeWheelAdapter(mContext,endHours));
		
		endHourWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedEndHourItem=newValue;
			}
		});
		if(selectedEndHourItem<endHours.size())
			endHourWheelView.setCurrentItem(selectedEndHourItem);

		endMinWheelView = (WheelView) findViewById(R.id.end_minute);
		endMinWheelView.setVisibleItems(5);
		endMinWheelView.setWheelBackground(R.drawable.person_count_wheel_bg_holo);
		endMinWheelView.setWheelForeground(R.drawable.person_count_wheel_val_holo);
		endMinWheelView.setShadowColor(0xFF000000, 0x88000000, 0x00000000);
		endMinWheelView.setViewAdapter(new BusinessTimeWheelAdapter(mContext,endMins));
		endMinWheelView.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				selectedEndMinItem=newValue;
			}
		});
		endWheelLayout=(LinearLayout) findViewById(R.id.end_wheel_layout);
		if(selectedEndMinItem<endMins.size())
			endMinWheelView.setCurrentItem(selectedEndMinItem);
		
		// Both the container and each end wheel are hidden, and GONE also frees the space they
		// took in the layout.
		if(!endTimeEnabled){
			endWheelLayout.setVisibility(View.GONE);
			endHourWheelView.setVisibility(View.GONE);
			endMinWheelView.setVisibility(View.GONE);
		}

		submit = (Button) findViewById(R.id.business_time_select_submit);
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the click does nothing. Example: hour index 9 and minute
				// index 1 give "9:5", because the list entries are not zero-padded.
				if (onBusinessTimeWheelListener != null) {
					String startTime=startHours.get(selectedStartHourItem)+":"+startMins.get(selectedStartMinItem);
					// Stays empty when end time is disabled, so the end wheels' indexes are then
					// ignored.
					String endTime="";
					if(endTimeEnabled)
						endTime=endHours.get(selectedEndHourItem)+":"+endMins.get(selectedEndMinItem);
					onBusinessTimeWheelListener.onBusinessTimeSubmitClick(v, startTime,endTime);
				}
			}
		});
	}
	/**
	 * Builds the entries "0" to "23", one for each hour.
	 */
	private List<String> getHours() {
		List<String> hours=new ArrayList<String>();
		for(int i=0;i<24;i++){
			hours.add(i+"");
		}
		return hours;
	}
	/**
	 * Builds 12 entries in steps of five, "0", "5", … "55", so index i stands for i*5 minutes.
	 */
	private List<String> getMins() {
		List<String> mins=new ArrayList<String>();
		for(int i=0;i<12;i++){
			mins.add((i*5)+"");
		}
		return mins;
	}
	public OnBusinessTimeWheelListener getOnBusinessTimeWheelListener() {
		return onBusinessTimeWheelListener;
	}

	public void setOnBusinessTimeWheelListener(
			OnBusinessTimeWheelListener onBusinessTimeWheelListener) {
		this.onBusinessTimeWheelListener = onBusinessTimeWheelListener;
	}

	/**
	 * Adapter for the hour and minute wheels.
	 */
	private class BusinessTimeWheelAdapter extends AbstractWheelTextAdapter {
		/**
		 * The list this adapter shows; its size is the wheel's item count.
		 */
		final List<String> times;
		protected BusinessTimeWheelAdapter(Context context,List<String> times) {
			// Each item inflates business_time_wheel_holo_layout. The text resource is first
			// passed as NO_RESOURCE and then set to business_item_name, the view inside that
			// layout that receives the item text.
			super(context, R.layout.business_time_wheel_holo_layout,NO_RESOURCE);
			setItemTextResource(R.id.business_item_name);
			this.times=times;
		}

		/**
		 * Returns the base class's view unchanged.
		 */
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			return view;
		}

		@Override
		public int getItemsCount() {
			return times.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return times.get(index);
		}
	}

}
