/*
 * Shows the fixed choices 1 to 20 in a list and returns the one the user picks as the
 * selectedPersonCount extra. The incoming selectedPersonCount preselects a row and scrolls to it.
 * Each row tap replaces selectedPersonCount and repaints the list, so the inner PersonCountAdapter
 * colours the matching row. Submit then puts the value on the launching intent as the result.
 */
package com.welritra.quhao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welritra.quhao.R;
import com.welritra.quhao.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 人数选择
 * 
 */
public class SelectPersonCountActivity extends QuhaoBaseActivity implements AdapterView.OnItemClickListener {

	private ListView personCountListView;
	
	private Button btnSubmit;

	private String selectedPersonCount;

	private PersonCountAdapter personCountAdapter;

	/**
	 * Values are strings, so matching against selectedPersonCount compares text such as "3";
	 * initView replaces this list, and the adapter reads the field directly.
	 */
	private List<String> personCounts = new ArrayList<String>();

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_person_count_layout);
		super.onCreate(savedInstanceState);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		intent = getIntent();
		// May be null when the caller sends no count; submit then returns without setting a
		// result.
		selectedPersonCount = intent.getStringExtra("selectedPersonCount");
		personCountListView = (ListView)findViewById(R.id.person_count_list_view);
		personCountListView.setOnItemClickListener(this);
		initView();
	}

	private void initView() {
		personCounts = new ArrayList<String>();
		personCounts.add("1");
		personCounts.add("2");
		personCounts.add("3");
		personCounts.add("4");
		personCounts.add("5");
		personCounts.add("6");
		personCounts.add("7");
		personCounts.add("8");
		personCounts.add("9");
		personCounts.add("10");
		personCounts.add("11");
		personCounts.add("12");
		personCounts.add("13");
		personCounts.add("14");
		personCounts.add("15");
		personCounts.add("16");
		personCounts.add("17");
		personCounts.add("18");
		personCounts.add("19");
		personCounts.add("20");
		
		if (personCountAdapter == null) {
			personCountAdapter = new PersonCountAdapter(this);
			personCountListView.setAdapter(personCountAdapter);
		}
		// indexOf gives -1 when the preset value is absent or is not one of the 20 strings;
		// setSelectionFromTop places the found row 1 pixel below the top.
		int position = personCounts.indexOf(selectedPersonCount);
		personCountAdapter.notifyDataSetChanged();
		personCountListView.setSelectionFromTop(position, 1);
	}

	@Override
	public void onClick(View v) {
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
				case R.id.btn_submit:
					// Message 1000 is posted to unlockHandler one second later on every path,
					// including the early return below.
					unlockHandler.sendEmptyMessageDelayed(1000, 1000);
					if (selectedPersonCount == null || selectedPersonCount == null) {
						return;
					}
					intent.putExtra("selectedPersonCount", selectedPersonCount);
					setResult(Activity.RESULT_OK, intent);
					finish();
					break;
				default:
					unlockHandler.sendEmptyMessageDelayed(1000, 1000);
					break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (null != personCountAdapter) {
			// Only the selected string changes; notifyDataSetChanged makes getView recolour every
			// visible row.
			selectedPersonCount = personCounts.get(position);
			personCountAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Holds a row's views so a recycled row needs no findViewById.
	 */
	class ViewHolder {
		TextView personCountItem;
		LinearLayout personCountItemLayout;
	}

	private class PersonCountAdapter extends BaseAdapter {

		private Activity activity;

		public PersonCountAdapter(Activity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return personCounts.size();
		}

		@Override
		public Object getItem(int position) {
			return personCounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String item = (String) getItem(position);
			synchronized (item) {
				ViewHolder holder = null;
				// A freshly inflated row gets a new holder; a recycled row reuses the holder
				// stored in its tag, which is set again at the end of every call.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.person_count_list_item, null);
					holder.personCountItem = (TextView) convertView.findViewById(R.id.person_count_item_name);
					holder.personCountItemLayout = (LinearLayout) convertView.findViewById(R.id.person_count_item_layout);
				}

				if (null == holder) {
					holder = (ViewHolder) convertView.getTag();
				}

				// The selected count is drawn in red_text and all others in black_little, so a
				// recycled row never keeps a stale colour.
				if (StringUtils.isNotNull(selectedPersonCount) && selectedPersonCount.equals(item)) {
					holder.personCountItem.setTextColor(getResources().getColor(R.color.red_text));
				} else {
					holder.personCountItem.setTextColor(getResources().getColor(R.color.black_little));
				}
				// The text view is tagged with its position, for example person_count_4 for the
				// row showing "5".
				holder.personCountItem.setTag("person_count_" + position);
				holder.personCountItem.setText(item);
				convertView.setTag(holder);
			}
			return convertView;
		}
	}

}
