/*
 * Shows DingdanVO orders as rows of my_today_dingdan_list_item with creation time and total price.
 * Rows are reused through a view holder stored in the row's tag when the row is first inflated.
 * Tapping a row's root layout starts DingdanDetailActivity with that row's order under the extra
 * key "dingdan".
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welritra.quhao.R;
import com.welritra.quhao.activity.DingdanDetailActivity;
import com.welritra.quhao.vo.DingdanVO;

import java.util.List;

public class MyTodayDingdanAdapter extends BaseAdapter {
	private Activity activity;
	private ListView listView;
	public List<DingdanVO> vos;

	public MyTodayDingdanAdapter(Activity activity, ListView listView, List<DingdanVO> vos
			) {
		this.listView = listView;
		this.vos = vos;
		this.activity = activity;
	}

	public int getCount() {
		return vos.size();
	}

	public Object getItem(int position) {
		return vos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		final DingdanVO vo = (DingdanVO) getItem(position);
		synchronized (vo) {
			ViewHolder holder = null;
			if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflator.inflate(R.layout.my_today_dingdan_list_item, null);
                holder.time=(TextView) convertView.findViewById(R.id.xiadan_time);
				holder.jine=(TextView) convertView.findViewById(R.id.xiadan_jine);
				holder.root=(LinearLayout)convertView.findViewById(R.id.root_layout);
                // The tag is set once at creation rather than on each bind, which is enough
                // because a row's holder never changes.
                convertView.setTag(holder);
            }

            if (holder == null) {
                holder = (ViewHolder) convertView.getTag();
            }
            
            holder.time.setTag("time_" + position);
            holder.time.setText(vo.created);
            holder.jine.setTag("jine_" + position);
            holder.jine.setText(vo.totalPrice);
            // A new listener is attached on each bind, replacing the one from the row's previous
            // item, and it captures the final vo, so a tap opens the order currently shown.
            holder.root.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent  intent=new Intent();
					intent.setClass(activity, DingdanDetailActivity.class);
					// This putExtra call compiles only because DingdanVO is Serializable or
					// Parcelable, and the order is packed into the Intent under that type.
					intent.putExtra("dingdan", vo);
					activity.startActivity(intent);
				}
			});
		}
		return convertView;

	}

	class ViewHolder  {
		public TextView jine;
		public TextView time;
		public LinearLayout root;
	}

}
