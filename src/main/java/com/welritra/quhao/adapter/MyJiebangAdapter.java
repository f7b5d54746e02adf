/*
 * Shows JieBangVO entries as list rows with a count, merchant name and address, the xuanshangma
 * code and a result label. The label's text and background depend on the shang flag together with
 * status. A tap on a row opens MyJiebangDetailActivity with mid, status, xuanshangma, shang,
 * butongguoyuanyin and renshu as extras. Rows are recycled through a ViewHolder kept in the view
 * tag.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritra.quhao.R;
import com.welritra.quhao.activity.MyJiebangDetailActivity;
import com.welritra.quhao.vo.JieBangVO;

import java.util.List;

/**
 * 揭榜适配器
 * 
 */
public class MyJiebangAdapter extends BaseAdapter {

	private ListView listView;
	public List<JieBangVO> jiebangs;
	private Activity activity;

	public MyJiebangAdapter(Activity activity, ListView listView,
			List<JieBangVO> jiebangs) {
		this.listView = listView;
		this.jiebangs = jiebangs;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return jiebangs.size();
	}

	@Override
	public Object getItem(int position) {
		return this.jiebangs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {

		final JieBangVO vo = (JieBangVO) getItem(position);

		synchronized (vo) {
			ViewHolder holder = null;
			// New rows get a holder here, but it is attached to the row only at the end of the
			// binding.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflator = (LayoutInflater) viewgroup
						.getContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflator
						.inflate(R.layout.my_jiebang_list_item, null);

				holder.shangShumu = (TextView) convertView
						.findViewById(R.id.shumu);
				holder.name = (TextView) convertView
						.findViewById(R.id.merchant_name);
				holder.address = (TextView) convertView
						.findViewById(R.id.merchant_address);
				holder.zhucema = (TextView) convertView
						.findViewById(R.id.merchant_zhucema);
				holder.deal = (TextView) convertView
						.findViewById(R.id.deal_result);
				holder.root = (RelativeLayout) convertView
						.findViewById(R.id.root_item_layout);

			}

			// On reuse the holder is the one stored by the setTag at the end of an earlier bind of
			// this row.
			if (holder == null) {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.shangShumu.setTag("shangShumu_" + position);
			holder.shangShumu.setText(vo.shangShumu);
			holder.name.setTag("name_" + position);
			holder.name.setText(vo.merchantName);
			holder.address.setTag("address_" + position);
			holder.address.setText(vo.merchantAddress);
			// The code text view is tagged "phone_" plus the position, for example "phone_4",
			// while it shows xuanshangma.
			holder.zhucema.setTag("phone_" + position);
			holder.zhucema.setText(vo.xuanshangma);
			// When shang is true, three status values get a green label and any other status
			// clears both text and background. When it is false, two values get a green label and
			// every other status gets the gray label.
			if (vo.shang) {
				if ("Yijiebang".equals(vo.status)) {
					holder.deal.setText("待签约");
					holder.deal.setBackgroundResource(R.drawable.bg_right_title_green);
				} else if ("Yitijiao".equals(vo.status)) {
					holder.deal.setText("待审核");
					holder.deal.setBackgroundResource(R.drawable.bg_right_title_green);
				} else if ("Butongguo".equals(vo.status)) {
					holder.deal.setText("审核不通过");
					holder.deal.setBackgroundResource(R.drawable.bg_right_title_green);
				} else {
					holder.deal.setText("");
					// A resource id of 0 removes the background, so a recycled row drops any green
					// label left over from an earlier bind.
					holder.deal.setBackgroundResource(0);
				}
			} else {
				if ("Yishenhe".equals(vo.status)) {
					holder.deal.setText("发放赏金");
					holder.deal.setBackgroundResource(R.drawable.bg_right_title_green);
				} else if ("Yilingqian".equals(vo.status)) {
					holder.deal.setText("完成");
					holder.deal.setBackgroundResource(R.drawable.bg_right_title_green);
				} else {
					holder.deal.setText("已被攻破");
					holder.deal.setBackgroundResource(R.drawable.bg_right_title_gray);
				}
			}

			// The listener captures this call's vo, so each rebind sends the detail screen the
			// entry the row now shows.
			holder.root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(activity, MyJiebangDetailActivity.class);

					intent.putExtra("mid", vo.mid);
					intent.putExtra("status", vo.status);
					intent.putExtra("xuanshangma", vo.xuanshangma);
					intent.putExtra("shang", vo.shang);
					intent.putExtra("butongguoyuanyin", vo.butongguoyuanyin);
					intent.putExtra("renshu", vo.renshu);
					activity.startActivity(intent);
				}
			});

			// Runs on every bind. For a new row this is the first time the holder is attached, and
			// on reuse it stores the same holder again.
			convertView.setTag(holder);
		}
		return convertView;
	}

	class ViewHolder {
		TextView shangShumu;
		TextView name;
		TextView address;
		TextView zhucema;
		TextView deal;
		RelativeLayout root;
	}
}
