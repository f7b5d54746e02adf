/*
 * Binds a list of Merchant records to the rows of a ListView, inflating each row from
 * merchant_list_item and reusing rows through a ViewHolder kept in the row's tag. getView fills in
 * name, address, a logo loaded by AsynImageLoader with no_logo as fallback, service icons,
 * distance, rating and cost per person. The queue icon is shown only for merchants that are
 * enabled and online and whose opening window, taken from the hour part of openTime and closeTime,
 * contains the current time.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welritra.quhao.R;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.vo.Merchant;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;

public class MerchantQingyuanAdapter extends BaseAdapter {

	/**
	 * Backs getCount and getItem directly, so changes to this list show up on the next redraw.
	 */
	public List<Merchant> merchants;

	private Activity activity;

	// 异步加载图像
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

	/**
	 * Passed unchanged to AsynImageLoader for every row, together with options.
	 */
	private ImageLoadingListener animateFirstListener;

	/**
	 * Caches the row's child views so that a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		ImageView merchantImg;
		TextView merchantName;
		TextView merchantAddress;
		TextView distance;
		TextView merchantRenjun; //人均
		ImageView youhuiImg;//优惠
		ImageView yudingImg;//预定
		ImageView quhaoImg;
		ImageView xuanshangImg;
		ImageView shichiImg;
		ImageView daiyanImg;
		RatingBar grade;//商家评分
		
		LinearLayout root;
	}

	public MerchantQingyuanAdapter(Activity activity, ListView listView,
			List<Merchant> merchants, DisplayImageOptions options,
			ImageLoadingListener animateFirstListener) {

		this.listView = listView;

		this.merchants = merchants;
		this.activity = activity;
		this.options = options;
		this.animateFirstListener = animateFirstListener;
	}

	public int getCount() {
		return merchants.size();
	}

	public Object getItem(int position) {
		return merchants.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private ListView listView;

	/**
	 * A new row is inflated only when convertView is null; otherwise the holder stored by setTag
	 * at the end of an earlier call is reused, and every field is set again because the row may
	 * have shown another merchant.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		final Merchant merchant = (Merchant) getItem(position);
		synchronized (merchant) {
			View vi = convertView;
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();

				LayoutInflater inflator = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflator.inflate(R.layout.merchant_list_item, null);
				convertView = vi;

				holder.merchantImg = (ImageView) vi
						.findViewById(R.id.merchant_img);
				holder.merchantImg.setAdjustViewBounds(true);
				holder.merchantName = (TextView) vi
						.findViewById(R.id.merchant_name);
				holder.merchantAddress = (TextView) vi
						.findViewById(R.id.merchant_address);
				holder.distance = (TextView) vi.findViewById(R.id.distance);
				holder.youhuiImg = (ImageView) vi.findViewById(R.id.youhui_img);
				holder.yudingImg = (ImageView) vi.findViewById(R.id.yuding_img);
				holder.quhaoImg = (ImageView) vi.findViewById(R.id.quhao_img);
				holder.xuanshangImg = (ImageView) vi
						.findViewById(R.id.xuanshang_img);
				holder.shichiImg = (ImageView) vi.findViewById(R.id.shichi_img);
				holder.daiyanImg = (ImageView) vi.findViewById(R.id.daiyan_img);
				holder.merchantRenjun = (TextView) vi.findViewById(R.id.merchantRenjun);
				holder.grade =(RatingBar) vi.findViewById(R.id.grade);

				holder.root = (LinearLayout) vi
						.findViewById(R.id.root_item_layout);
			}

			// Non-null only on the recycle path, where the tag was set by an earlier call to this
			// method.
			if (holder == null) {
				holder = (ViewHolder) vi.getTag();
			}

			String imageUrl = merchant.merchantImage;

			AsynImageLoader.showImageAsyn(holder.merchantImg, imageUrl,
					options, animateFirstListener, R.drawable.no_logo);
			// Tags carry the position, so a view can be found later by its row index.
			holder.merchantName.setTag("content_" + position);
			holder.merchantName.setText(merchant.name);

			holder.merchantAddress.setTag("merchantAddress_" + position);
			holder.merchantAddress.setText(merchant.address);
			// Disabled merchants skip the hours check and may show only the bounty icon.
			if (merchant.enable) {
				// 可用
				if (merchant.online) {
					// 开启排号
					Calendar cal = Calendar.getInstance();

					// 从字符串解析到时间
					int openHour = 25;
					// Only the text before the first ':' is read as the hour, so "10:30" gives 10
					// and minutes are dropped; without openTime the open hour stays 25.
					if (StringUtils.isNotNull(merchant.openTime)) {
						openHour = Integer.valueOf(merchant.openTime
								.substring(0,
										merchant.openTime.indexOf(":")));
					}

					int closeHour = 23;
					if (StringUtils.isNotNull(merchant.closeTime)) {
						closeHour = Integer.valueOf(merchant.closeTime
								.substring(0, merchant.closeTime.indexOf(":")));
					}
					// Both bounds are today's date with the parsed hour and minute 0.
					Calendar openCal = Calendar.getInstance();
					openCal.set(Calendar.HOUR_OF_DAY, openHour);
					openCal.set(Calendar.MINUTE, 0);

					Calendar closeCal = Calendar.getInstance();
					closeCal.set(Calendar.HOUR_OF_DAY, closeHour);
					closeCal.set(Calendar.MINUTE, 0);

					// A close hour from 0 to 4 counts as after midnight, so the window ends the
					// next day. With open "10:00" and close "2:00", the window runs from 10:00
					// today to 02:00 tomorrow, and at 15:30 the icon is visible.
					if (closeHour >= 0 && closeHour <= 4) {
						// 凌晨都当做昨天营业
						closeCal.add(Calendar.DAY_OF_MONTH, 1);
					}

					if (cal.after(openCal) && cal.before(closeCal)) {
						// 还没到关店时间
						holder.quhaoImg.setVisibility(View.VISIBLE);
					} else {
						// Outside that window the icon still shows when now is before today's
						// close hour and that hour is in the early hours or no openTime is set.
						// With close 2, that covers 01:00, the tail of the previous day.
						Calendar todayCloseCal = Calendar.getInstance();
						todayCloseCal.set(Calendar.HOUR_OF_DAY, closeHour);
						todayCloseCal.set(Calendar.MINUTE, 0);

						if (cal.before(todayCloseCal) && (closeHour <= 4
								|| !StringUtils.isNotNull(merchant.openTime))) {
							holder.quhaoImg.setVisibility(View.VISIBLE);
						} else {
							holder.quhaoImg.setVisibility(View.GONE);
						}
					}
				} else {
					holder.quhaoImg.setVisibility(View.GONE);
				}

				// The remaining icons follow their flags one by one while the merchant is enabled.
				if (merchant.yuding) {
					holder.yudingImg.setVisibility(View.VISIBLE);
				} else {
					holder.yudingImg.setVisibility(View.GONE);
				}

				if (merchant.youhuiExist) {
					holder.youhuiImg.setVisibility(View.VISIBLE);
				} else {
					holder.youhuiImg.setVisibility(View.GONE);
				}

				if (merchant.xuanshang) {
					holder.xuanshangImg.setVisibility(View.VISIBLE);
				} else {
					holder.xuanshangImg.setVisibility(View.GONE);
				}

				if (merchant.shichi) {
					holder.shichiImg.setVisibility(View.VISIBLE);
				} else {
					holder.shichiImg.setVisibility(View.GONE);
				}

				if (merchant.daiyan) {
					holder.daiyanImg.setVisibility(View.VISIBLE);
				} else {
					holder.daiyanImg.setVisibility(View.GONE);
				}

			} else {
				// 商家暂停服务
				if (merchant.xuanshang) {
					holder.xuanshangImg.setVisibility(View.VISIBLE);
				} else {
					holder.xuanshangImg.setVisibility(View.GONE);
				}

				// A paused merchant hides every service icon except the bounty one.
				holder.youhuiImg.setVisibility(View.GONE);
				holder.quhaoImg.setVisibility(View.GONE);
				holder.yudingImg.setVisibility(View.GONE);

				holder.shichiImg.setVisibility(View.GONE);
				holder.daiyanImg.setVisibility(View.GONE);
			}
			
			
			holder.distance.setTag("distance_" + position);
			// Stays hidden; the text below is still set, so a recycled row never keeps an old
			// distance.
			holder.distance.setVisibility(View.GONE);

			// Zero or negative counts as no known location and shows "未定位".
			if (merchant.distance > 0) {
				// Distances above 1000 are shown in km with at most one fractional digit; others
				// are cut to a whole number of metres.
				if (merchant.distance > 1000) {
					NumberFormat nf = NumberFormat.getNumberInstance();
					nf.setMaximumFractionDigits(1);
					holder.distance.setText(nf.format(merchant.distance / 1000)
							+ "km");
				} else {
					holder.distance.setText(String.valueOf((int) merchant.distance)
							+ "m");
				}

			} else {
				holder.distance.setText("未定位");
			}

			// Null, empty or "0" grades show no stars; any other value is parsed as a float.
			if (!StringUtils.isNull(merchant.grade) && !"0".equals(merchant.grade)) {
				holder.grade.setRating(Float.valueOf(merchant.grade));
			} else {
				holder.grade.setRating(0);
			}

			
			
			if (StringUtils.isNull(merchant.averageCost)) {
				holder.merchantRenjun.setText("暂无");
			} else {
				// Rounded half-up to two decimals, then shown as a float, which drops trailing
				// zeros: "35.5" becomes "￥35.5/人".
				BigDecimal bd = new BigDecimal(merchant.averageCost);
				bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
				holder.merchantRenjun.setText("￥"+bd.floatValue()+"/人");
			}

			// Stores the holder so that the recycle path can find it when this row is reused.
			vi.setTag(holder);

		}
		// On the inflate path convertView was set to the new row, so this returns the row that was
		// filled in.
		return convertView;
	}
}
