/*
 * Fills a GridView of activity attenders, each cell showing a name and an avatar. getView builds
 * or reuses a cell through a ViewHolder kept in the view's tag, then attaches a click listener to
 * the cell root. A click acts only when the signed-in account id from QHClientApplication equals
 * the aid given at construction. It then opens an action sheet offering the attender's mobile
 * number, a dial entry and an SMS entry.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.view.dialog.ActionSheetDialog;
import com.welritra.quhao.view.dialog.ActionSheetDialog.OnSheetItemClickListener;
import com.welritra.quhao.view.dialog.ActionSheetDialog.SheetItemColor;
import com.welritra.quhao.vo.UserActivityAttenerVO;

import java.util.List;

public class UserActivityAttenderAdapter extends BaseAdapter{
	private GridView listView;
	private Activity activity;
	public List<UserActivityAttenerVO> vos;
	/**
	 * Account id that must match the signed-in account before a cell click offers contact actions.
	 */
	private String aid;	
	private DisplayImageOptions options;
	public UserActivityAttenderAdapter(Activity activity,GridView listView,List<UserActivityAttenerVO> vos,String aid) {
		this.listView = listView;
		this.vos = vos;
		this.activity = activity;
		this.aid = aid;
		 // Options are built here, once per adapter: the same default figure is shown while
		 // loading, for an empty URI and on failure, EXIF orientation is honoured, and RGB_565
		 // uses two bytes per pixel instead of ARGB_8888's four.
		 if (options == null) {
	        options = new DisplayImageOptions.Builder()
	            .showImageOnLoading(R.drawable.more_mine_man) 
	            .showImageForEmptyUri(R.drawable.more_mine_man) 
	            .showImageOnFail(R.drawable.more_mine_man) 
	            .considerExifParams(true) 
	            .bitmapConfig(Bitmap.Config.RGB_565) 
	            .build();
		 }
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UserActivityAttenerVO vo = (UserActivityAttenerVO) getItem(position);
		synchronized (vo) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflator = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflator.inflate(
						R.layout.user_activity_attender_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.attender_name);
				holder.img = (ImageView) convertView.findViewById(R.id.attender_img);
				holder.root = (LinearLayout) convertView.findViewById(R.id.root_item_layout);
			}
			if (holder == null) {
				holder = (ViewHolder) convertView.getTag();
			}
			// Tag is rewritten on each bind, e.g. attender_name_5 for the sixth cell.
			holder.name.setTag("attender_name_"+position);
			holder.name.setText(vo.name);
			AsynImageLoader.showImageAsyn(holder.img, vo.userImage, options, null,  R.drawable.more_mine_man);
			// The mobile number is held in a one-element array so the nested listeners can read
			// it.
			final String[] phones = new String[]{vo.mobile};
			if(phones != null && phones.length >0){
				// A new listener replaces the previous one on each bind, so a recycled cell acts
				// on the current attender's number.
				holder.root.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// accountInfo is checked first so getAccountInfo is not used for a signed-out
					// user; when the check fails the click does nothing.
					if(QHClientApplication.getInstance().accountInfo != null && QHClientApplication.getInstance().getAccountInfo().getAccountId().equals(aid)){
						new ActionSheetDialog(activity).builder()
								.setCancelable(true).setCanceledOnTouchOutside(true)
								.addSheetItem(phones[0],SheetItemColor.Red,
										new OnSheetItemClickListener() {
											@Override
											public void onClick(int which) {
												// ACTION_DIAL only opens the dialer with the number
												// filled in and the user still places the call; the
												// first two sheet entries do the same thing.
												Intent phoneIntent = new Intent("android.intent.action.DIAL",Uri.parse("tel:" + phones[0]));
												activity.startActivity(phoneIntent);
											}
										}).addSheetItem("拨打电话",SheetItemColor.Blue, new OnSheetItemClickListener() {
											@Override
											public void onClick(int which) {
												Intent phoneIntent = new Intent("android.intent.action.DIAL",Uri.parse("tel:" + phones[0]));
												activity.startActivity(phoneIntent);
											}
										}).addSheetItem("发送短信",SheetItemColor.Blue, new OnSheetItemClickListener() {
										@Override
										public void onClick(int which) {
											// ACTION_SENDTO with an smsto: URI opens a messaging
											// app addressed to the number, with an empty body.
											Uri uri = Uri.parse("smsto:"+phones[0]);  
											Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
											intent.putExtra("sms_body", ""); 
											activity.startActivity(intent);
										}
							}).show();
					}
				}});
			}
			convertView.setTag(holder);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView name;
		LinearLayout root;
	}
}
