/*
 * Binds a list of CaiVO items to list rows that each show a name and a count-and-price line.
 * getView inflates a row only when no view is recycled, caches the two text views in a ViewHolder
 * stored as the row's tag, then fills them from the item at that position. Count and items are
 * read straight from the list passed to the constructor, with no copy.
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

import com.welritra.quhao.R;
import com.welritra.quhao.vo.CaiVO;

import java.util.List;

public class WodeCaidanAdapter extends BaseAdapter {
	private Activity activity;

	private ListView listView;

	public List<CaiVO> vos;

	public WodeCaidanAdapter(Activity activity, ListView lv, List<CaiVO> vos) {
		this.activity = activity;
		this.listView = lv;
		this.vos = vos;
	}

	 @Override
	 public int getCount() {
	 return vos.size();
	 }
	
	 @Override
	 public Object getItem(int position) {
	 return vos.get(position);
	 }
	
	 @Override
	 public long getItemId(int position) {
	 return position;
	 }

	/**
	 * get display view
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CaiVO vo = (CaiVO) getItem(position);

		synchronized (vo) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) parent
						.getContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.wode_caidan_list_item, null);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.fenshuqian = (TextView) convertView.findViewById(R.id.fenshu_qian);
			}
			// A recycled row skips the inflation branch, so its holder comes from the tag set at
			// the end of the bind that last used it.
			if (viewHolder == null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.name.setTag("name_" + position);
			
			viewHolder.name.setText(vo.name);
			
			viewHolder.fenshuqian.setTag("fenshuqian_" + position);
			
			// The total is count times unit price, rounded to two decimals: fenshu "3" and price
			// "12.5" give 3 × 12.5 = 37.5, times 100 is 3750, rounded and divided by 100.0 back to
			// 37.5, so the text reads "3份/37.5元". Text that does not parse as a number throws.
			viewHolder.fenshuqian.setText(vo.fenshu + "份/" + Math.round(Integer.valueOf(vo.fenshu) * Double.parseDouble(vo.price) * 100) / 100.0 + "元");

			convertView.setTag(viewHolder);
		}

		return convertView;
	}


	 class ViewHolder {

	        public TextView name;

	        public TextView fenshuqian;
	    }
}
