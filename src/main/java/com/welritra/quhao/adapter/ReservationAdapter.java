/*
 * Shows the user's own numbers at one merchant, one row per ReservationVO, with a prefix chosen
 * for each row. Rows are inflated once and their child views are cached in a ViewHolder on the
 * view tag. codes is matched to rvos by index and may be null or shorter than rvos.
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
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.vo.ReservationVO;

import java.util.List;

/**
 * 我在这家商户取到的号码：号码（前缀加号码）、桌型、当前叫到的号、前面还有几位。
 * codes 是各号码的前缀，与 rvos 一一对应；缺的用 rvo.prefix。
 */
public class ReservationAdapter extends BaseAdapter {

	private Activity activity;
	private ListView listView;
	/**
	 * Public, and read on every getCount and getItem call.
	 */
	public List<ReservationVO> rvos;
	/**
	 * Optional list of prefixes matched to rvos by index; an accepted entry overrides rvo.prefix.
	 */
	public List<String> codes;

	public ReservationAdapter(Activity activity, ListView listView, List<ReservationVO> rvos, List<String> codes) {
		this.activity = activity;
		this.listView = listView;
		this.rvos = rvos;
		this.codes = codes;
	}

	@Override
	public int getCount() {
		return rvos.size();
	}

	@Override
	public Object getItem(int position) {
		return rvos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ReservationVO rvo = (ReservationVO) getItem(position);
		synchronized (rvo) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.reservation_item, null);
				holder.myNumber = (TextView) convertView.findViewById(R.id.myNumber);
				holder.seatNumber = (TextView) convertView.findViewById(R.id.seatNumber);
				holder.currentNumber = (TextView) convertView.findViewById(R.id.currentNumber);
				holder.beforeYou = (TextView) convertView.findViewById(R.id.beforeYou);
				convertView.setTag(holder);
			}
			if (holder == null) {
				holder = (ViewHolder) convertView.getTag();
			}
			// Falls back to rvo.prefix. A code replaces it only if codes exists, is long enough
			// and StringUtils.isNotNull accepts the entry. For example, codes of size 1 at
			// position 2 keeps rvo.prefix.
			String code = rvo.prefix;
			if (codes != null && position < codes.size() && StringUtils.isNotNull(codes.get(position))) {
				code = codes.get(position);
			}
			// The chosen prefix is joined to both myNumber and currentNumber with no separator,
			// e.g. prefix A with number 12 shows A12.
			holder.myNumber.setText("我的号码：" + code + rvo.myNumber);
			holder.seatNumber.setText(rvo.seatNumber + "人桌");
			holder.currentNumber.setText("当前：" + code + rvo.currentNumber);
			holder.beforeYou.setText("前面还有 " + rvo.beforeYou + " 位");
		}
		return convertView;
	}

	class ViewHolder {
		TextView myNumber;
		TextView seatNumber;
		TextView currentNumber;
		TextView beforeYou;
	}
}
