/*
 * Binds each YudingVO in a list held by the caller to an appointment-history row. A row shows the
 * time, merchant, address, party size, the last six characters of the id and a status label with
 * an icon. It also has a comment control that opens CreateLiFaDianCommentActivity or
 * YlcCreateCommentActivity. The public isShowDelete string switches rows into an edit mode that
 * shows a checkbox and hides the comment controls. Callers change isShowDelete and the items'
 * isChecked values, and each row picks up the change the next time it is bound.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welritra.quhao.R;
import com.welritra.quhao.activity.YlcCreateCommentActivity;
import com.welritra.quhao.activity.CreateLiFaDianCommentActivity;
import com.welritra.quhao.listener.OnListShareItemListener;
import com.welritra.quhao.vo.YudingVO;

import java.util.List;

public class HistoryYudingAdapter extends BaseAdapter {
	private Activity activity;
	private ListView listView;
	public List<YudingVO> vos;
	private String shareImgPath;
	/**
	 * Compared with "true" only; any other value, including null, means normal mode. Starts as
	 * "false".
	 */
	public String isShowDelete;
	private OnListShareItemListener listener;
	public HistoryYudingAdapter(Activity activity, ListView listView,
			List<YudingVO> vos,String shareImgPath,OnListShareItemListener listener) {
		this.activity = activity;
		this.listView = listView;
		this.vos = vos;
		this.shareImgPath = shareImgPath;
		this.listener = listener;
		this.isShowDelete = "false";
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
		// Built only for a fresh row; a recycled row gets it back from the tag written at the end
		// of this method.
		ViewHolderHistoryYuding holder = null;
		final YudingVO vo = (YudingVO) getItem(position);

		synchronized (vo) {
		if (convertView == null) {
			holder = new ViewHolderHistoryYuding();
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.yuding_history_list_item, null);
			// build holder items
			holder.shijian = (TextView) convertView
					.findViewById(R.id.shijian);
			holder.merchantName = (TextView) convertView
					.findViewById(R.id.merchant_name);
			holder.address = (TextView) convertView
					.findViewById(R.id.address);
			holder.renshu = (TextView) convertView
					.findViewById(R.id.renshu);
			holder.status = (TextView) convertView
					.findViewById(R.id.status);
			holder.yudingNumber = (TextView) convertView
					.findViewById(R.id.yuding_number);
			holder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
			holder.cbLayout = (LinearLayout) convertView.findViewById(R.id.cb_layout);
			holder.commentBtn = (Button) convertView
					.findViewById(R.id.btn_comment);
			holder.isComment = (Button)convertView.findViewById(R.id.is_comment);
		}

		if (holder == null) {
			holder = (ViewHolderHistoryYuding) convertView.getTag();
		}
		
		//因为可能产生列表的回收使用
		if("true".equals(isShowDelete)){
			holder.cbLayout.setVisibility(View.VISIBLE);
			holder.cb.setVisibility(View.VISIBLE);
			// isChecked is a string and only "true" ticks the box. Outside edit mode the box keeps
			// whatever state it had and is just hidden.
			holder.cb.setChecked("true".equals( vo.isChecked ) ? true : false);
		}else{
			holder.cbLayout.setVisibility(View.GONE);
			holder.cb.setVisibility(View.GONE);
		}
		
		holder.shijian.setTag("shijian_" + position);
		holder.shijian.setText("预约时间:"+vo.shijian);

		holder.merchantName.setTag("merchantName_" + position);
		holder.merchantName.setText(vo.merchantName);

		holder.address.setTag("address_" + position);
		holder.address.setText(vo.address);
		
		holder.renshu.setTag("renshu_" + position);
		holder.renshu.setText("预约人数:" + vo.renshu);
		
		holder.yudingNumber.setTag("yudingNumber_"+position);
		// Shows only the last six characters; for example, id "20140512000123" gives "000123". An
		// id shorter than six characters makes substring throw StringIndexOutOfBoundsException.
		holder.yudingNumber.setText("预约号码:" + vo.id.substring(vo.id.length()-6));
		
		// The visibilities set first in each branch are defaults, and the isShowDelete check that
		// follows overrides the one for the control in use.
		if(vo.isCommented){
			holder.isComment.setVisibility(View.VISIBLE);
			holder.commentBtn.setVisibility(View.GONE);
			//已评论选项不显示，编辑状态不可用
			if("true".equals(isShowDelete)){
				holder.isComment.setVisibility(View.GONE);
				holder.isComment.setEnabled(false);
			}else{
				holder.isComment.setVisibility(View.VISIBLE);
				holder.isComment.setEnabled(true);
			}
		
			final String yid = vo.id;
			// The listener reads vo's fields at click time, not at bind time. cateType "meifa"
			// opens CreateLiFaDianCommentActivity; every other value, including null, opens
			// YlcCreateCommentActivity. Both read the booking's id as "yid".
			holder.isComment.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						Intent intent = new Intent();
						intent.putExtra("yid", yid);
						intent.putExtra("isCommented", "true");
						intent.putExtra("address",vo.address);
						intent.putExtra("mImg", vo.merchantImage);
						intent.putExtra("mname", vo.merchantName);
						if(vo.cateType!= null && "meifa".equals(vo.cateType)){
							intent.setClass(activity,CreateLiFaDianCommentActivity.class);
						}else{
							intent.setClass(activity,YlcCreateCommentActivity.class);
						}					
						activity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}else{
			holder.isComment.setVisibility(View.GONE);
			holder.commentBtn.setVisibility(View.VISIBLE);
			holder.commentBtn.setEnabled(true);
			// Same extras and target choice as the commented branch except that "isCommented" is
			// "false". The listener is attached even in edit mode, where the button is hidden and
			// disabled.
			final String yid = vo.id;
			//编辑状态时不可用
			if("true".equals(isShowDelete)){
				holder.commentBtn.setEnabled(false);
				holder.commentBtn.setVisibility(View.GONE);
			}else{
				holder.commentBtn.setEnabled(true);
				holder.commentBtn.setVisibility(View.VISIBLE);
			}
			holder.commentBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						Intent intent = new Intent();
						intent.putExtra("yid", yid);
						intent.putExtra("isCommented", "false");
						intent.putExtra("address",vo.address);
						intent.putExtra("mImg", vo.merchantImage);
						intent.putExtra("mname", vo.merchantName);
						if(vo.cateType!= null && "meifa".equals(vo.cateType)){
							intent.setClass(activity,CreateLiFaDianCommentActivity.class);
						}else{
							intent.setClass(activity,YlcCreateCommentActivity.class);
						}						
						activity.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		
		}
		
		// Seven status strings each set a label and an icon. created, confirmed and finished use
		// the orange icon; canceled, rejected, cancelTemp and expired use the gray one, and
		// canceled and cancelTemp share a label. Any other value, null included, leaves the label
		// and icon from the row this view showed before.
		if ("created".equals(vo.status)) {
			holder.status.setText("处理中");
			Drawable drawable=activity.getResources().getDrawable(R.drawable.ic_yes_orange_thirty);
			// setCompoundDrawables draws the drawable at its own bounds, so the bounds must be set
			// first or the icon has no size. Here they come from its minimum width and height.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.status.setCompoundDrawables(drawable, null, null, null);
		} else if ("canceled".equals(vo.status)) {
			holder.status.setText("已取消");
			Drawable drawable=activity.getResources().getDrawable(R.drawable.ic_yes_gray_thirty);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.status.setCompoundDrawables(drawable, null, null, null);
		} else if ("confirmed".equals(vo.status)) {
			holder.status.setText("成功");
			Drawable drawable=activity.getResources().getDrawable(R.drawable.ic_yes_orange_thirty);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.status.setCompoundDrawables(drawable, null, null, null);
		} else if ("rejected".equals(vo.status)) {
			holder.status.setText("被拒绝");
			Drawable drawable=activity.getResources().getDrawable(R.drawable.ic_yes_gray_thirty);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.status.setCompoundDrawables(drawable, null, null, null);
		} else if ("finished".equals(vo.status)) {
			holder.status.setText("已完成");
			Drawable drawable=activity.getResources().getDrawable(R.drawable.ic_yes_orange_thirty);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.status.setCompoundDrawables(drawable, null, null, null);
		} else if ("cancelTemp".equals(vo.status)) {
			holder.status.setText("已取消");
			Drawable drawable=activity.getResources().getDrawable(R.drawable.ic_yes_gray_thirty);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.status.setCompoundDrawables(drawable, null, null, null);
		}
		else if("expired".equals(vo.status)){
			holder.status.setText("已过期");
			Drawable drawable=activity.getResources().getDrawable(R.drawable.ic_yes_gray_thirty);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.status.setCompoundDrawables(drawable, null, null, null);
		}
		// Written last so that the next getView call that recycles this view can read the holder
		// back.
		convertView.setTag(holder);
		}
		return convertView;
	}

}
