/*
 * Shows DingdanVO orders as list rows with a merchant image, name and address, a status label
 * chosen from onstate, and one of two comment buttons chosen by isCommented. A tap on the row
 * opens DingdanDetailActivity with the whole vo as the "dingdan" extra. A tap on either comment
 * button opens CreateLiFaDianCommentActivity when merchantType is "meifa" and
 * YlcCreateCommentActivity otherwise. The button passes the order id, the comment state as a
 * string, and the merchant fields. Rows are recycled through a ViewHolder kept in the view tag.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welritra.quhao.R;
import com.welritra.quhao.activity.YlcCreateCommentActivity;
import com.welritra.quhao.activity.CreateLiFaDianCommentActivity;
import com.welritra.quhao.activity.DingdanDetailActivity;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.vo.DingdanVO;

import java.util.List;

/**
 * 订单适配器
 * 
 */
public class MyDingdanAdapter extends BaseAdapter {

	private ListView listView;
	public List<DingdanVO> vos;
	private Activity activity;
	/**
	 * Passed along with animateFirstListener to AsynImageLoader for every merchant image.
	 */
	private DisplayImageOptions options = null;
	private ImageLoadingListener animateFirstListener;

	public MyDingdanAdapter(Activity activity, ListView listView,
			List<DingdanVO> vos, DisplayImageOptions options,
			ImageLoadingListener animateFirstListener) {
		this.activity = activity;
		this.listView = listView;
		this.vos = vos;
		this.options = options;
		this.animateFirstListener = animateFirstListener;
	}

	@Override
	public int getCount() {
		return vos.size();
	}

	@Override
	public Object getItem(int position) {
		return this.vos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {

		final DingdanVO vo = (DingdanVO) getItem(position);

		// The vo is declared final here so the click listeners below can capture this exact order.
		synchronized (vo) {

			ViewHolder holder = null;
			// Only a newly inflated row gets a holder; a recycled row keeps the one stored by
			// setTag here.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflator = (LayoutInflater) viewgroup
						.getContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflator.inflate(R.layout.my_dingdan_list_item,
						null);
				holder.merchantImg = (ImageView) convertView
						.findViewById(R.id.merchantImg);
				holder.merchantName = (TextView) convertView
						.findViewById(R.id.merchantName);
				holder.commentBtn = (Button) convertView
						.findViewById(R.id.btn_comment);
				holder.isComment = (Button) convertView
						.findViewById(R.id.is_comment);
				holder.address = (TextView) convertView
						.findViewById(R.id.address);
				holder.status = (TextView) convertView
						.findViewById(R.id.dingdan_status);
				holder.rootLayout = (LinearLayout) convertView
						.findViewById(R.id.root_layout);

				convertView.setTag(holder);
			}

			// holder is still null only when convertView was recycled, and then it is read from
			// the tag set when that row was first inflated.
			if (holder == null) {
				holder = (ViewHolder) convertView.getTag();
			}
			// Called on every bind, including reuse, so a recycled row does not keep the previous
			// order's picture.
			AsynImageLoader.showImageAsyn(holder.merchantImg,
					vo.merchantImage, options, animateFirstListener,
					R.drawable.no_logo);
			// A new listener replaces the old one on each bind, so a recycled row opens the order
			// it now shows.
			holder.rootLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(activity, DingdanDetailActivity.class);

					intent.putExtra("dingdan", vo);

					activity.startActivity(intent);
				}
			});
			// Tags are keyed by position; for example, position 2 gives "merchantNamer_2" and
			// "address_2".
			holder.merchantName.setTag("merchantNamer_" + position);
			holder.merchantName.setText(vo.merchantName);
			holder.address.setTag("address_" + position);
			holder.address.setText(vo.merchantAddress);
			// The constant is written first, so a null onstate fails both checks and lands in the
			// INVISIBLE branch without an exception.
			if ("WEISHIYONG".equals(vo.onstate)) {
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText("未使用");
				Drawable left = activity.getResources().getDrawable(
						R.drawable.ic_yes_gray_thirty);
				// setCompoundDrawables draws using the drawable's bounds, so bounds are set first,
				// here to its minimum width and height. Without them the icon would not appear at
				// its proper size.
				left.setBounds(0, 0, left.getMinimumWidth(),
						left.getMinimumHeight());
				holder.status.setCompoundDrawables(left, null, null, null);
			} else if ("YISHIYONG".equals(vo.onstate)) {
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText("已使用");
				Drawable left = activity.getResources().getDrawable(
						R.drawable.ic_yes_orange_thirty);
				left.setBounds(0, 0, left.getMinimumWidth(),
						left.getMinimumHeight());
				holder.status.setCompoundDrawables(left, null, null, null);
			} else {
				// INVISIBLE, not GONE, keeps the label's space, so row layout is the same whatever
				// the state.
				holder.status.setVisibility(View.INVISIBLE);
			}

			// Exactly one of the two comment buttons is visible, and both branches set both
			// visibilities so a recycled row cannot show both.
			if (vo.isCommented) {

				holder.isComment.setVisibility(View.VISIBLE);
				holder.commentBtn.setVisibility(View.GONE);
				final String dingdanId = vo.id;

				holder.isComment
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								try {
									Intent intent = new Intent();
									intent.putExtra("did", dingdanId);
									// Passed as the string "true" or "false", not as a boolean, so
									// the receiving activity must read it as a String extra.
									intent.putExtra("isCommented", "true");
									intent.putExtra("address",
											vo.merchantAddress);
									intent.putExtra("mImg", vo.merchantImage);
									intent.putExtra("mname", vo.merchantName);
									// The null check is redundant with "meifa".equals, which
									// already returns false for null. Any merchantType other than
									// "meifa" goes to YlcCreateCommentActivity.
									if (vo.merchantType != null
											&& "meifa"
													.equals(vo.merchantType)) {
										intent.setClass(
												activity,
												CreateLiFaDianCommentActivity.class);
									} else {
										intent.setClass(activity,
												YlcCreateCommentActivity.class);
									}
									activity.startActivity(intent);
								} catch (Exception e) {
									// An exception thrown while starting the activity is printed
									// and the tap does nothing more.
									e.printStackTrace();
								}

							}

						});
			} else {
				holder.isComment.setVisibility(View.GONE);
				holder.commentBtn.setVisibility(View.VISIBLE);
				// Re-enabled on each bind, so the button is enabled whatever state a recycled row
				// left it in.
				holder.commentBtn.setEnabled(true);
				final String dingdanId = vo.id;

				holder.commentBtn
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								try {
									Intent intent = new Intent();
									intent.putExtra("did", dingdanId);
									intent.putExtra("isCommented", "false");
									intent.putExtra("address",
											vo.merchantAddress);
									intent.putExtra("mImg", vo.merchantImage);
									intent.putExtra("mname", vo.merchantName);

									if (vo.merchantType != null
											&& "meifa"
													.equals(vo.merchantType)) {
										intent.setClass(
												activity,
												CreateLiFaDianCommentActivity.class);
									} else {
										intent.setClass(activity,
												YlcCreateCommentActivity.class);
									}
									activity.startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

						});

			}

		}

		return convertView;
	}

	/**
	 * Child views of one row, found once at inflate time and reused while the row is recycled.
	 */
	class ViewHolder {
		public ImageView merchantImg;
		public TextView merchantName;
		public TextView address;
		public TextView status;
		public Button commentBtn;
		public Button isComment;
		public LinearLayout rootLayout;
	}

}
