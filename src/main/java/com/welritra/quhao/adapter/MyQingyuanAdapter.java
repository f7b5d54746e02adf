/*
 * Lists QingyuanVO entries in rows of my_merchant_xuanshang_qingyuan_list_item showing merchant
 * name, address and description, with a view holder kept in each row's tag. Every bind attaches
 * two click handlers. The share button opens a OnekeyShare dialog whose content is the same for
 * every row. The fangqi button asks for confirmation and then sends a qingyuan/fangqi request
 * through FangqiQingyuanTask. The adapter never removes rows itself; when the server answers with
 * key "true" it hands the row position to deleteListener and leaves removal to it.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.amap.api.location.AMapLocation;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.listener.OnListDeleteItemListener;
import com.welritra.quhao.task.FangqiQingyuanTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.ErrorVO;
import com.welritra.quhao.vo.QingyuanVO;

import java.util.List;

public class MyQingyuanAdapter extends BaseAdapter {
	private Activity activity;
	private ListView listView;
	public List<QingyuanVO> qingyuans;
	/**
	 * May be null; a confirmed request still runs in that case, but no row is removed.
	 */
	private OnListDeleteItemListener deleteListener;
	private String shareImgPath;

	public MyQingyuanAdapter(Activity activity, ListView listView, List<QingyuanVO> qingyuans,
			String shareImgPath, OnListDeleteItemListener deleteListener) {
		this.listView = listView;
		this.qingyuans = qingyuans;
		this.activity = activity;
		this.shareImgPath = shareImgPath;
		this.deleteListener = deleteListener;
	}

	public int getCount() {
		return qingyuans.size();
	}

	public Object getItem(int position) {
		return qingyuans.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final QingyuanVO vo = (QingyuanVO) getItem(position);
		synchronized (vo) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflator.inflate(R.layout.my_merchant_xuanshang_qingyuan_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.reason = (TextView) convertView.findViewById(R.id.reason);
				holder.btnShare = (Button) convertView.findViewById(R.id.btn_share);
				holder.btnFangqi = (Button) convertView.findViewById(R.id.btn_fangqi);
			}

			if (holder == null) {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setTag("name_" + position);
			holder.name.setText("商家名称:" + vo.merchantName);
			holder.address.setTag("address_" + position);
			holder.address.setText("商家地址:" + vo.merchantAddress);
			holder.reason.setTag("reason_" + position);
			holder.reason.setText("请愿原因:" + vo.description);

			// The share handler passes no row data, so every row shares the same text, links and
			// image.
			holder.btnShare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showShare(false, null);
				}
			});

			// Position and qyid are copied into finals at bind time, so the listeners below send
			// the id and report the position of the item this row showed when it was bound.
			final int pos = position;
			final String qyid = vo.qyid;
			holder.btnFangqi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Dialog dialog = new AlertDialog.Builder(activity).setTitle("放弃请愿")
							.setMessage("亲，确定要放弃吗？").setPositiveButton("是", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									String url = "qingyuan/fangqi?qyid=" + qyid;
									final FangqiQingyuanTask task = new FangqiQingyuanTask(R.string.waitting,
											activity, url);
									// The first callback reads the reply from task.jsonPack; the
									// second only shows the network-failure toast.
									task.execute(new Runnable() {

										@Override
										public void run() {
											JsonPack json = task.jsonPack;
											// There are three outcomes. A parsed ErrorVO with key
											// "true" removes the row through the listener. Any
											// other key shows the server's cause text. A reply
											// that yields no ErrorVO shows the same
											// network-failure message as the second callback.
											ErrorVO vo = ParseJson.getErrorVO(json.getObj());
											if (vo != null) {
												if ("true".equals(vo.key)) {
													if (deleteListener != null) {
														deleteListener.deleteItem(pos);
													}
												} else {
													Toast.makeText(activity, vo.cause, Toast.LENGTH_SHORT).show();
												}
											} else {
												Toast.makeText(activity, "亲，网络异常，删除失败哦。", Toast.LENGTH_SHORT).show();
											}
										}
									}, new Runnable() {

										@Override
										public void run() {
											Toast.makeText(activity, "亲，网络异常，删除失败哦。", Toast.LENGTH_SHORT).show();
										}
									});
								}
							}).setNegativeButton("否", new DialogInterface.OnClickListener() {
								// An empty handler is enough, since AlertDialog closes itself
								// after a button click.
								public void onClick(DialogInterface dialog, int whichButton) {

								}
							}).create();

					dialog.show();
				}
			});

			convertView.setTag(holder);
		}
		return convertView;

	}

	/**
	 * Builds and shows a share dialog with a fixed title, text and links. Silent and platform are
	 * applied as passed, and the single caller passes false and null.
	 */
	private void showShare(boolean silent, String platform) {
		OnekeyShare oks = new OnekeyShare();
		oks.setAddress("");
		oks.setTitle("请建议在WiFi下载应用，在悬赏来袭下悬赏请愿中找到你朋友的请愿，狠狠支持下他。");
		// text是分享文本
		oks.setText("我在取号啦发起的请愿，是朋友的就来支持下我。");
		oks.setTitleUrl("http://app.example/xuanshang");
		// The image is attached only when StringUtils.isNotNull accepts shareImgPath; otherwise
		// the share carries only text and links.
		boolean flag = StringUtils.isNotNull(shareImgPath);
		if (flag) {
			oks.setFilePath(shareImgPath);
			oks.setImagePath(shareImgPath);
		}

		oks.setUrl("http://app.example/xuanshang");
		oks.setComment(activity.getString(R.string.share));
		oks.setSite(activity.getString(R.string.app_name));
		oks.setSiteUrl("http://app.example/xuanshang");
		// Location comes from the application singleton and may be null, in which case no
		// coordinates are sent; when present they are narrowed from double to float.
		AMapLocation location = QHClientApplication.getInstance().location;
		if (location != null) {
			oks.setLatitude((float) location.getLatitude());
			oks.setLongitude((float) location.getLongitude());
		}

		// 是否直接分享
		oks.setSilent(silent);
		// 指定分享哪个软件
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setDialogMode();
		oks.show(activity);
	}

	class ViewHolder {
		TextView name;
		TextView address;
		TextView reason;
		Button btnShare;
		Button btnFangqi;
	}
}
