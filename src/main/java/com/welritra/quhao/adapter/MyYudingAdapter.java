/*
 * Shows the user's reservations in a ListView, mapping each YudingVO status string to a label, a
 * background, the visibility of the cancel button and share area, and an optional reason line.
 * Rows are recycled through a ViewHolder kept in the row tag. The cancel button asks for
 * confirmation, then runs CancelYudingTask against a cancel URL built from the reservation id and
 * the current account id; on a "true" result the position is handed to the
 * OnListDeleteItemListener. The share area opens a OnekeyShare dialog describing the reservation.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;

import com.amap.api.location.AMapLocation;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.listener.OnListDeleteItemListener;
import com.welritra.quhao.task.CancelYudingTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.vo.YudingVO;

import java.util.List;

public class MyYudingAdapter extends BaseAdapter {
	private ListView listView;
	private Activity activity;
	/**
	 * Read live by getCount and getItem; the positions passed to the delete listener index into
	 * this list.
	 */
	public List<YudingVO> vos;
	private OnListDeleteItemListener deleteListener;
	/**
	 * Image attached to shares only when StringUtils.isNotNull accepts it.
	 */
	private String shareImgPath;
	
	public MyYudingAdapter(Activity activity, ListView listView, List<YudingVO> vos,
			OnListDeleteItemListener deleteListener,String shareImgPath) {
		this.activity = activity;
		this.listView = listView;
		this.vos = vos;
		this.deleteListener=deleteListener;
		this.shareImgPath=shareImgPath;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Declared final so the share and cancel click listeners created below can capture this
		// row's item.
		final YudingVO vo = (YudingVO) getItem(position);
		synchronized (vo) {
			ViewHolder holder = null;
			// Only a freshly inflated row looks up its views; a recycled row gets its holder from
			// the tag below.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.my_appointment_list_item, null);
				holder.shijian = (TextView) convertView .findViewById(R.id.shijian);
				holder.merchantName = (TextView) convertView.findViewById(R.id.merchant_name);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.share_layout);
				holder.renshu = (TextView) convertView .findViewById(R.id.renshu);
				holder.status = (TextView) convertView.findViewById(R.id.status);
				holder.option = (Button) convertView.findViewById(R.id.btn_option);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.phone = (TextView) convertView.findViewById(R.id.phone);
				holder.baoxiang = (TextView) convertView.findViewById(R.id.baoxiang);
				holder.yudingNumber = (TextView) convertView.findViewById(R.id.yuding_number);
				
				holder.reasonLayout=(LinearLayout)convertView.findViewById(R.id.reason_layout);
				holder.reason = (TextView) convertView.findViewById(R.id.reason);
				
			}
			if (holder == null) {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.shijian.setTag("shijian_" + position);
			holder.shijian.setText("预约时间:"+vo.shijian);
			
			holder.merchantName.setTag("merchantName_" + position);
			holder.merchantName.setText(vo.merchantName);
			
			holder.address.setTag("address_" + position);
			holder.address.setText(vo.address);
			
			holder.renshu.setTag("renshu_" + position);
			holder.renshu.setText("预约人数:" + vo.renshu);
			
			holder.name.setTag("name_" + position);
			holder.name.setText("姓名:" + vo.xing);
			
			holder.phone.setTag("phone_" + position);
			holder.phone.setText("预约电话:" + vo.mobile);
			
			holder.yudingNumber.setTag("yudingNumber_" + position);
			// Only the last six characters of the id are shown, so vo.id must be non-null and at
			// least six characters long; an id of ten characters shows its characters 5 to 10.
			holder.yudingNumber.setText("预约号码:" + vo.id.substring(vo.id.length() - 6));
			
			holder.baoxiang.setTag("baoxiang_" + position);
			// baojianOptional is consulted only when baojian is true, choosing between "private
			// room preferred, hall acceptable" and "private room only"; when baojian is false the
			// label says either is fine.
			if (vo.baojian) {
				if (vo.baojianOptional) {
					holder.baoxiang.setText("包厢情况:优先包房，可以接受大厅");
				} else {
					holder.baoxiang.setText("包厢情况:只要包房");
				}
			} else {
				holder.baoxiang.setText("包厢情况:包房，大厅皆可");
			}
			
			// Each known status sets label text, background, cancel-button and share-area
			// visibility together so a recycled row carries nothing over; only "created" and
			// "confirmed" leave cancelling and sharing available.
			if ("created".equals(vo.status)) {// 处理中
				holder.status.setText("处理中...");
				holder.status.setBackgroundResource(R.drawable.btn_bg_cycle_yellow);
				holder.option.setVisibility(View.VISIBLE);//设置可以操作
				
				holder.shareLayout.setVisibility(View.VISIBLE);
				// The listener is replaced on every bind, so it always shares the item now shown
				// in this row.
				holder.shareLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						showShare(false, null, vo);
					}
				});
				
			} else if ("canceled".equals(vo.status)) {//已取消
				holder.status.setText("已取消");
				holder.status.setBackgroundResource(R.drawable.btn_bg_cycle_green);
				holder.option.setVisibility(View.GONE);
				
				holder.shareLayout.setVisibility(View.GONE);
			} else if ("confirmed".equals(vo.status)) {//预定成功
				holder.status.setText("预订成功");
				holder.status.setBackgroundResource(R.drawable.btn_bg_cycle_yellow);
				holder.option.setVisibility(View.VISIBLE);//设置可以操作
				
				holder.shareLayout.setVisibility(View.VISIBLE);
				holder.shareLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						showShare(false, null, vo);
					}
				});
			} else if ("rejected".equals(vo.status)) {//预定失败
				holder.status.setText("预订失败");
				holder.status.setBackgroundResource(R.drawable.btn_bg_cycle_blue);
				holder.option.setVisibility(View.GONE);
				
				holder.shareLayout.setVisibility(View.GONE);

			} else if ("finished".equals(vo.status)) {
				holder.status.setText("已完成");
				holder.status.setBackgroundResource(R.drawable.btn_bg_cycle_yellow);
				holder.option.setVisibility(View.GONE);
				
				holder.shareLayout.setVisibility(View.GONE);
				
			} else if ("cancelTemp".equals(vo.status)) {
				holder.status.setText("已取消");
				holder.status.setBackgroundResource(R.drawable.btn_bg_cycle_green);
				holder.option.setVisibility(View.GONE);
				
				holder.shareLayout.setVisibility(View.GONE);
			} else if ("expired".equals(vo.status)) {
				holder.status.setText("已过期");
				holder.status.setBackgroundResource(R.drawable.btn_bg_cycle_blue);
				holder.option.setVisibility(View.GONE);
				
				holder.shareLayout.setVisibility(View.GONE);
			}
			
			holder.reasonLayout.setTag("reasonLayout_" + position);
			// The reason line appears for rejected and cancelTemp, both reading rejectReason; any
			// other status hides the whole layout, which also clears a reason left over from a
			// recycled row.
			if ("rejected".equals(vo.status)) {// 预订失败
				holder.reasonLayout.setVisibility(View.VISIBLE);
				
				holder.reason.setTag("reason_" + position);
				holder.reason.setText("原因:" + vo.rejectReason);
			} else if ("cancelTemp".equals(vo.status)) {
				holder.reasonLayout.setVisibility(View.VISIBLE);
				holder.reason.setTag("reason_" + position);
				holder.reason.setText("原因:" + vo.rejectReason);
			}else{
				holder.reasonLayout.setVisibility(View.GONE);
			}
			
			// Copied into finals for the dialog callbacks; pos is the position at bind time and is
			// what the delete listener receives when the task finishes.
			final int pos=position;
			final String id = vo.id;
			holder.option.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Dialog dialog = new AlertDialog.Builder(activity)
							.setTitle("温馨提示").setMessage("您确定要取消该号码吗？")
							.setPositiveButton("是", new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										dialog.dismiss();
										// The account id is read when the user confirms, not when
										// the row is bound.
										String accountId = QHClientApplication.getInstance().getAccountInfo().getAccountId();
										String url = "yuding/cancel?yid=" + id +"&aid="+accountId;
										final CancelYudingTask task = new CancelYudingTask(R.string.waitting, activity, url);
										// execute is given two Runnables: the first inspects
										// task.jsonPack after the request, the second only shows
										// the failure toast.
										task.execute(new Runnable() {
											public void run() {
												JsonPack json = task.jsonPack;
												// Only an object equal to the string "true" counts
												// as success and removes the row through the
												// listener; a null object or any other value shows
												// the failure toast instead.
												if(json.getObj() != null){
													if("true".equals(json.getObj())){
														if(deleteListener != null){
															deleteListener.deleteItem(pos);
														}
													}else{
														Toast.makeText(activity, "亲，网络异常，取消失败哦。", Toast.LENGTH_SHORT).show();
													}
												}else{
													Toast.makeText(activity, "亲，网络异常，取消失败哦。", Toast.LENGTH_SHORT).show();
												}
											}
										}, 
										new Runnable() {
											public void run() {
												Toast.makeText(activity, "亲，网络异常，取消失败哦。", Toast.LENGTH_SHORT).show();
											}
										});
										}
									})
							.setNegativeButton("否", new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											
										}
									}).create();
					dialog.show();
				}
			});
			
			// Storing the holder on every bind lets a freshly inflated row be recovered from its
			// tag when it is recycled.
			convertView.setTag(holder);
		}
		return convertView;
	}


	class ViewHolder {
		
		TextView shijian;
		TextView merchantName;
		TextView address;
		TextView renshu;
		TextView status;
		Button option;
		TextView name;
		TextView phone;
		TextView baoxiang;
		TextView yudingNumber;
		LinearLayout shareLayout;
		LinearLayout reasonLayout;
		TextView reason;
		
	}
	
	// 分享功能
			private void showShare(boolean silent, String platform,YudingVO vo) {
				
				// Both callers here pass false and null, so the dialog always opens for the user
				// to choose a platform; the title URL, URL and site URL all point to the
				// reservation's share page keyed by vo.id.
				OnekeyShare oks = new OnekeyShare();
				oks.setAddress("");
				oks.setTitle("聚会预定已解决，伙伴们记得准时参加，餐厅："+vo.merchantName + "," + vo.address+", 时间:" + vo.shijian);
				oks.setText("取号啦温馨提示，你的聚会预定已通过取号啦一键解决，请不要再问餐厅预约哪家强");
				oks.setTitleUrl("http://www.share-host.example/yuding/share?yid="+vo.id);

				
				// Without an accepted image path, no file or image is attached and the share
				// carries only text and links.
				if(StringUtils.isNotNull(shareImgPath)){
					oks.setFilePath(shareImgPath);
					oks.setImagePath(shareImgPath);
				}
				
				oks.setUrl("http://www.share-host.example/yuding/share?yid="+vo.id);
				oks.setComment(activity.getString(R.string.share));
				oks.setSite(activity.getString(R.string.app_name));
				oks.setSiteUrl("http://www.share-host.example/yuding/share?yid="+vo.id);
				

				// Location is optional: when the application has no location yet, latitude and
				// longitude are left unset.
				AMapLocation location = QHClientApplication.getInstance().location;
				if (location != null) {
					oks.setLatitude((float) location.getLatitude());
					oks.setLongitude((float) location.getLongitude());
				}
				oks.setSilent(silent);
				if (platform != null) {
					oks.setPlatform(platform);
				}

				// These three platforms are removed from the share menu, and setDialogMode shows
				// the menu in dialog mode.
				oks.addHiddenPlatform(SinaWeibo.NAME);
				oks.addHiddenPlatform(QZone.NAME);
				oks.addHiddenPlatform(WechatFavorite.NAME);
				oks.setDialogMode();

				// 启动分享GUI
				oks.show(activity);
				
			}
}
