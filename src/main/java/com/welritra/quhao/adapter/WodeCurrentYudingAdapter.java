/*
 * Binds a list of YudingVO entries to rows showing merchant name, address, a bracketed time, the
 * renshu value and a status badge. Views are inflated only when none is recycled; the holder is
 * tagged onto the row at creation and read back otherwise. Each bind sets a click listener that
 * opens MyYudingDetailActivity with the whole entry as a Serializable extra.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welritra.quhao.R;
import com.welritra.quhao.activity.MyYudingDetailActivity;
import com.welritra.quhao.util.DateUtils;
import com.welritra.quhao.vo.YudingVO;

import java.util.List;

public class WodeCurrentYudingAdapter extends BaseAdapter {
	private Activity activity;

	private ListView listView;

	public List<YudingVO> ydvos;

	public WodeCurrentYudingAdapter(Activity activity, ListView lv, List<YudingVO> ydvos) {
		this.activity = activity;
		this.listView = lv;
		this.ydvos = ydvos;
	}

	 @Override
	 public int getCount() {
	 return ydvos.size();
	 }
	
	 @Override
	 public Object getItem(int position) {
	 return ydvos.get(position);
	 }
	
	 @Override
	 public long getItemId(int position) {
	 return position;
	 }

	/**
	 * get display view
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final YudingVO vo = (YudingVO) getItem(position);

		synchronized (vo) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) parent
						.getContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.wode_yuding_current_list_item, null);
				viewHolder.rootLayout = (LinearLayout)convertView.findViewById(R.id.yuding_root_layout);
				viewHolder.status = (TextView) convertView
						.findViewById(R.id.status);
				viewHolder.merchantName = (TextView) convertView.findViewById(R.id.merchantName);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.renshu = (TextView) convertView.findViewById(R.id.renshu);
				viewHolder.address = (TextView) convertView.findViewById(R.id.address);

				convertView.setTag(viewHolder);
			}
			// A recycled row already carries the holder tagged when it was created.
			if (viewHolder == null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.merchantName.setTag("merchantNamer_" + position);
			
			viewHolder.merchantName.setText(vo.merchantName);
			
			viewHolder.address.setTag("address_" + position);
			
			viewHolder.address.setText(vo.address);
			
			viewHolder.time.setTag("time_" + position);
			
			// DateUtils reformats shijian and the result is wrapped in full-width brackets.
			viewHolder.time.setText("【" + DateUtils.yyyyMMddHHmm2MMddHHmm(vo.shijian) + "】");
			
			viewHolder.renshu.setTag("renshu_" + position);
			
			// Appending "" makes the argument a String, so setText never gets a bare int that it
			// would read as a string resource id.
			viewHolder.renshu.setText(vo.renshu + "");
			
			// Only "created" and "confirmed" make the status view visible with a label and a
			// coloured background. Every other status, including null or unknown, leaves the
			// status view blank, as it is when inflated.
			viewHolder.status.setText("");
			viewHolder.status.setBackgroundDrawable(null);
			if ("created".equals(vo.status)) {
				viewHolder.status.setVisibility(View.VISIBLE);
				viewHolder.status.setText("待确认");
				// Badge colour is blue for created and yellow for confirmed; the drawable is
				// fetched from the activity's resources on each bind.
				viewHolder.status.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_bg_cycle_blue)) ;
			} else if ("canceled".equals(vo.status)) {
			} else if ("confirmed".equals(vo.status)) {
				viewHolder.status.setVisibility(View.VISIBLE);
				viewHolder.status.setText("已确认");
				viewHolder.status.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_bg_cycle_yellow)) ;
			} else if ("rejected".equals(vo.status)) {
			} else if ("finished".equals(vo.status)) {
			} else if ("cancelTemp".equals(vo.status)) {
			} else if ("expired".equals(vo.status)) {
			} else {
			}
			
			// Replaced on every bind, so a click always opens the entry now at this position; the
			// listener captures the final vo.
			viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(activity, MyYudingDetailActivity.class);
					Bundle bundle = new Bundle();
					// putSerializable requires YudingVO to be Serializable; the whole entry goes
					// under "yuding", and the extra "from" carries "current".
					bundle.putSerializable("yuding", vo);
					intent.putExtras(bundle);
					intent.putExtra("from", "current");
					activity.startActivity(intent);
				}
			});
		}

		return convertView;
	}


	 class ViewHolder {
		 
		 public LinearLayout rootLayout;

		    public TextView merchantName;

		    public TextView time;

		    public TextView renshu;

		    public TextView address;

		    public TextView status;
	    }
}
