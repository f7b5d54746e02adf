/*
 * Feeds a ListView with XuanShangVO rows, one inflated row per item, filling merchant text fields
 * and a handled or unhandled badge. Recycled rows are reused through a ViewHolder stored as the
 * row tag, so findViewById runs only when a row is first inflated. The backing list is held by
 * reference and read live by getCount and getItem.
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
import com.welritra.quhao.vo.XuanShangVO;

import java.util.List;

public class MyXuanShangAdapter extends BaseAdapter {
	private ListView listView;
	private Activity activity;
	/**
	 * Public and held by reference; getCount and getItem read it on every call, so its size must
	 * cover any position the list asks for.
	 */
	public List<XuanShangVO> xuanshangs;
	
	
	public MyXuanShangAdapter(Activity activity, ListView listView, List<XuanShangVO> xuanshangs) {
		this.listView = listView;
		this.xuanshangs = xuanshangs;
		this.activity=activity;
	}
	
	public int getCount() {
		return xuanshangs.size();
	}

	public Object getItem(int position) {
		return xuanshangs.get(position);
	}

	public long getItemId(int position) {
		// The position itself serves as the id, so ids are not stable when items are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		XuanShangVO vo = (XuanShangVO) getItem(position);
		synchronized (vo) {
			ViewHolder holder = null;
			// A null convertView means no recycled row: inflate one and look up its five text
			// views once; otherwise holder stays null and is taken from the tag below.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.my_merchant_xuanshang_list_item, null);
				holder.shangShumu = (TextView) convertView .findViewById(R.id.shumu);
				holder.name = (TextView) convertView.findViewById(R.id.merchant_name);
				holder.address = (TextView) convertView.findViewById(R.id.merchant_address);
				holder.phone = (TextView) convertView.findViewById(R.id.merchant_phone);
				holder.deal = (TextView) convertView.findViewById(R.id.deal_result);
			}
			if (holder == null) {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.shangShumu.setTag("shangShumu_" + position);
			holder.shangShumu.setText(vo.shumu);
			
			holder.name.setTag("name_" + position);
			holder.name.setText(vo.merchantName);
			
			holder.address.setTag("address_" + position);
			holder.address.setText(vo.merchantAddress);
			
			holder.phone.setTag("phone_" + position);
			holder.phone.setText(vo.merchantContact);
			
			// Both branches set text and background, so a recycled row never keeps the badge of
			// its previous item.
			if(vo.handled){//已处理
				holder.deal.setText("已处理");
				holder.deal.setBackgroundResource(R.drawable.bg_right_title_gray);
			}else{
				holder.deal.setText("未处理");
				holder.deal.setBackgroundResource(R.drawable.bg_right_title_green);
			}
			
			// Storing the holder on every call gives a newly inflated row its tag, which it lacks
			// until here.
			convertView.setTag(holder);
		}
		return convertView;
	}


	class ViewHolder {
		TextView name;
		TextView address;
		TextView phone;
		TextView deal;
		TextView shangShumu;
		
	}
}
