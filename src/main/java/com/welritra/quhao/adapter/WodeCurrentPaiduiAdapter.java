/*
 * Binds a list of ReservationVO entries to rows showing the merchant name, the queue number with a
 * seat prefix, and the beforeYou text. Each bind also replaces the row's click listener. A click
 * checks login state on the application singleton. It then either opens MyReservationActivity with
 * a parcelable copy of the reservation plus extras, or opens LoginActivity. The seat prefix is
 * worked out twice by the same rules: once for display and once when clicked.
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

import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.activity.LoginActivity;
import com.welritra.quhao.activity.MyReservationActivity;
import com.welritra.quhao.data.ReservationData;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.vo.ReservationVO;

import java.util.List;

public class WodeCurrentPaiduiAdapter extends BaseAdapter {
	private Activity activity;

	private ListView listView;

	public List<ReservationVO> rvos;

	public WodeCurrentPaiduiAdapter(Activity activity, ListView lv, List<ReservationVO> rvos) {
		this.activity = activity;
		this.listView = lv;
		this.rvos = rvos;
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

	/**
	 * get display view
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ReservationVO rvo = (ReservationVO) getItem(position);

		synchronized (rvo) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) parent
						.getContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.wode_paidui_current_list_item, null);
				viewHolder.rootLayout = (LinearLayout)convertView.findViewById(R.id.root_paidui_item_layout);
				viewHolder.merchantName = (TextView) convertView
						.findViewById(R.id.merchantName);
				viewHolder.myNumber = (TextView) convertView.findViewById(R.id.myNumber);
				viewHolder.beforeYou = (TextView) convertView.findViewById(R.id.beforeYou);
			}
			// A recycled row skips inflation, so its holder comes from the tag set at the end of
			// its previous bind.
			if (viewHolder == null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.merchantName.setTag("merchantName_" + position);
			
			viewHolder.merchantName.setText(rvo.merchantName);
			
			// A prefix on the reservation that passes StringUtils.isNotNull wins. With no prefix
			// and a null or empty seatType, the prefix stays empty. Otherwise the loop finds the
			// first index n whose seatType entry compares == to seatNumber parsed as an Integer,
			// and asks the application for the seat code at n. If nothing matches, the prefix
			// stays empty. With prefix "A" and myNumber "12", the row shows "A12".
			String prefix = "";
			if(StringUtils.isNotNull(rvo.prefix)){
				prefix = rvo.prefix ;
			} else if(rvo.seatType == null || rvo.seatType.isEmpty()){

			} else {
				int len = rvo.seatType.size();
				for(int n =0;n<len;n++){
					if(rvo.seatType.get(n) == Integer.valueOf(rvo.seatNumber)){
						prefix = QHClientApplication.getInstance().getSeatCode(n);
						break;
					}
				}
			}
			
			viewHolder.myNumber.setTag("myNumber_" + position);
			viewHolder.myNumber.setText(prefix + rvo.myNumber);

			viewHolder.beforeYou.setTag("beforeYou_" + position);
			
			viewHolder.beforeYou.setText(rvo.beforeYou);
			
			// Set on every bind, so a recycled row's listener refers to the reservation now at
			// this position rather than the one it showed before.
			viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both the login flag and non-null account info are required; otherwise the
					// click goes to LoginActivity and no reservation data is built.
					if (QHClientApplication.getInstance().isLogined
							&& QHClientApplication.getInstance().getAccountInfo() != null) {
						
						// putParcelable needs a Parcelable, so the fields are copied one by one
						// into a ReservationData, which travels under the key "rvo".
						ReservationData dataRvo = new ReservationData() ;
						dataRvo.setAccountId(rvo.accountId); 
						dataRvo.setBeforeYou(rvo.beforeYou);
						dataRvo.setCurrentNumber(rvo.currentNumber);
						dataRvo.setMerchantAddress(rvo.merchantAddress);
						dataRvo.setMerchantId(rvo.merchantId);
						dataRvo.setMerchantImage(rvo.merchantImage);
						dataRvo.setMerchantName(rvo.merchantName);
						dataRvo.setMyNumber(rvo.myNumber);
						dataRvo.setrId(rvo.rId);
						dataRvo.setSeatNumber(rvo.seatNumber);
						dataRvo.setYidiancai(rvo.yidiancai);
						dataRvo.setZhifuzhuangtai(rvo.zhifuzhuangtai);
						dataRvo.setValid(rvo.valid);
						dataRvo.setStatus(rvo.status);
						dataRvo.setCommented(rvo.isCommented);
						
						Intent intentMyNo = new Intent();
						Bundle bundle = new Bundle();
						bundle.putParcelable("rvo", dataRvo);
						intentMyNo.putExtras(bundle);
						intentMyNo.putExtra("merchantId", rvo.merchantId);
						intentMyNo.putExtra("mobile", rvo.mobile);
						intentMyNo.putExtra("merchantType", rvo.merchantType);
						
						// Same prefix rules as the row text, recomputed from the reservation at
						// click time and sent as the seatCode extra; a change to one copy of these
						// rules has to be made to the other.
						String prefix = "";
						if(StringUtils.isNotNull(rvo.prefix)){
							prefix = rvo.prefix ;
						} else if(rvo.seatType == null || rvo.seatType.isEmpty()){

						} else {
							int len = rvo.seatType.size();
							for(int n =0;n<len;n++){
								if(rvo.seatType.get(n) == Integer.valueOf(rvo.seatNumber)){
									prefix = QHClientApplication.getInstance().getSeatCode(n);
									break;
								}
							}
						}
						
						intentMyNo.putExtra("seatCode", prefix);
						// These three extras repeat values already inside the parcel and are read
						// back from the copy.
						intentMyNo.putExtra("address", dataRvo.merchantAddress);
				        intentMyNo.putExtra("mImg", dataRvo.merchantImage) ;
				        intentMyNo.putExtra("mname", dataRvo.merchantName) ;
				        
						intentMyNo.setClass(activity, MyReservationActivity.class);
						activity.startActivity(intentMyNo);
					} else {
						Intent intent = new Intent();
						intent.setClass(activity, LoginActivity.class);
						activity.startActivity(intent);
					}
				}
			});

			convertView.setTag(viewHolder);
		}

		return convertView;
	}


	 class ViewHolder {
		public LinearLayout rootLayout ;

		public TextView merchantName;

		public TextView myNumber;

		public TextView beforeYou;
	}
}
