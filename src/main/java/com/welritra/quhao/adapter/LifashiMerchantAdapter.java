/*
 * Feeds a ListView that mixes merchant rows and topic image rows drawn from one shared list of
 * HomeVO items. getItemViewType sorts each item into one of two row layouts by its type string,
 * and getView either inflates that layout and caches its child views in a holder stored on the
 * view's tag, or reuses a recycled view and reads the holder back from the tag. Merchant rows show
 * name, address, distance, rating, average cost and a set of feature icons, including one whose
 * visibility depends on the merchant's opening and closing hours. Tapping a merchant row opens its
 * detail screen. Tapping a topic image picks a destination screen from the topic's key.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.activity.CircleActivity;
import com.welritra.quhao.activity.LiFaShiMerchantDetailActivity;
import com.welritra.quhao.activity.LoginActivity;
import com.welritra.quhao.activity.MerchantActivityDetailActivity;
import com.welritra.quhao.activity.MerchantActivityListActivity;
import com.welritra.quhao.activity.MerchantDetailActivity;
import com.welritra.quhao.activity.UserActivityDetailActivity;
import com.welritra.quhao.activity.UserActivityListActivity;
import com.welritra.quhao.activity.YoulechangMainActivity;
import com.welritra.quhao.activity.ZhuantiDetailWebActivity;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.vo.HomeVO;
import com.welritra.quhao.vo.Merchant;
import com.welritra.quhao.vo.ZhuantiVO;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;

/**
 * The two layouts use separate recycle pools, set up by getViewTypeCount and getItemViewType. As a
 * result, a convertView handed to getView was built for the same type as the current position, and
 * the holder cast in getView matches.
 */
public class LifashiMerchantAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * getCount and getItem read this list directly on every call. Code that changes it from
	 * outside must then notify the adapter before the ListView reads it again.
	 */
	public List<HomeVO> vos;
	/**
	 * Passed unchanged, together with animateFirstListener, to every AsynImageLoader call in
	 * getView.
	 */
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	private ListView listView;

	public LifashiMerchantAdapter(Activity activity, ListView listView,
			List<HomeVO> vos, DisplayImageOptions options,
			ImageLoadingListener animateFirstListener) {
		this.listView = listView;
		this.vos = vos;
		this.activity = activity;
		this.options = options;
		this.animateFirstListener = animateFirstListener;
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
		// The id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The item's concrete class must agree with the type chosen by getItemViewType: type 0 is
		// cast to Merchant and type 1 to ZhuantiVO.
		final HomeVO vo = (HomeVO) getItem(position);

		final int type = getItemViewType(position);

		// Holds the item's monitor while its row is bound, so any other code synchronizing on the
		// same HomeVO object waits until binding finishes.
		synchronized (vo) {
			final LayoutInflater inflator = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A recycled view already carries its holder in its tag, so only data and listeners
			// are rebound here. The child views are not looked up again.
			if (convertView != null) {
				switch (type) {
				case 0:// 处理店铺
					final ViewHolderLeft merchantHolder = (ViewHolderLeft) convertView.getTag();

					final Merchant merchant = (Merchant) vo;
					String imageUrl = merchant.merchantImage;
					AsynImageLoader.showImageAsyn(merchantHolder.merchantImg,
							imageUrl, options, animateFirstListener,
							R.drawable.no_logo);

					// The tags are rewritten on every bind so they carry the current position, not
					// the position the view was first created for.
					merchantHolder.merchantName.setTag("content_" + position);
					merchantHolder.merchantName.setText(merchant.name);

					merchantHolder.merchantAddress.setTag("merchantAddress_"
							+ position);
					merchantHolder.merchantAddress.setText(merchant.address);

					// A disabled merchant can show only the xuanshang icon. Every other feature
					// icon is hidden in the else branch.
					if (merchant.enable) {

						if (merchant.online) {
							Calendar cal = Calendar.getInstance();
							// HOUR_OF_DAY 25 is accepted by the lenient default Calendar and rolls
							// over to 01:00 the next day. With no open time, openCal therefore
							// lies in the future and the window test below fails.
							int openHour = 25;// 默认业务还未开始
							if (StringUtils.isNotNull(merchant.openTime)) {
								// Only the text before the first colon is parsed, so "09:30" gives
								// 9 and the minutes are dropped. A value with no colon makes
								// indexOf return -1 and substring throw. Non-digits before the
								// colon throw NumberFormatException.
								openHour = Integer
										.valueOf(merchant.openTime.substring(0,
												merchant.openTime.indexOf(":")));
							}

							int closeHour = 23;// 默认业务已经结束
							if (StringUtils.isNotNull(merchant.closeTime)) {
								closeHour = Integer
										.valueOf(merchant.closeTime.substring(
												0, merchant.closeTime
														.indexOf(":")));
							}
							// Only hour and minute are set. Seconds and milliseconds are kept from
							// the current time, so opening hour 10 is compared as 10:00 with the
							// current second and millisecond.
							Calendar openCal = Calendar.getInstance();
							openCal.set(Calendar.HOUR_OF_DAY, openHour);
							openCal.set(Calendar.MINUTE, 00);
							Calendar closeCal = Calendar.getInstance();
							closeCal.set(Calendar.HOUR_OF_DAY, closeHour);
							closeCal.set(Calendar.MINUTE, 00);
							// Closing hours 0 to 4 are moved to tomorrow so the window can cross
							// midnight. With open 10 and close 2, at 23:00 openCal is 10:00 today
							// and closeCal is 02:00 tomorrow, so the icon shows. Close 5 stays on
							// today. With open 18 and close 5, at 20:00 the window test fails.
							if (closeHour >= 0 && closeHour <= 4) {// 凌晨0-4点
								closeCal.add(Calendar.DATE, 1);
							}
							// Both comparisons are strict, so a current time equal to either
							// boundary instant counts as outside the window.
							if (cal.after(openCal) && cal.before(closeCal)) {// 当前的时间处于开始取号和结束取号时间之间
								merchantHolder.quhaoImg.setVisibility(View.VISIBLE);
							} else {// 当前的时间不处于开始取号和结束取号时间之间
								// Outside the window the icon still shows while now is before
								// today's closing hour, when that hour is in the early hours or no
								// open time is set. This covers the small hours of a window that
								// crosses midnight: with open 10 and close 2, at 01:00 the test
								// above fails, but 01:00 is before today's 02:00.
								Calendar todayCloseCal = Calendar.getInstance();
								todayCloseCal.set(Calendar.HOUR_OF_DAY,
										closeHour);
								todayCloseCal.set(Calendar.MINUTE, 00);
								if (cal.before(todayCloseCal) && (closeHour <= 4
										|| !StringUtils.isNotNull(merchant.openTime))) {
									merchantHolder.quhaoImg.setVisibility(View.VISIBLE);
								} else {
									merchantHolder.quhaoImg.setVisibility(View.GONE);
								}
							}
						} else {
							merchantHolder.quhaoImg.setVisibility(View.GONE);
						}

						// Each flag sets both VISIBLE and GONE because a recycled view may still
						// show an icon from the row it last displayed.
						if (merchant.yuding) {
							merchantHolder.yudingImg.setVisibility(View.VISIBLE);
						} else {
							merchantHolder.yudingImg.setVisibility(View.GONE);
						}

						if (merchant.youhuiExist) {
							merchantHolder.youhuiImg.setVisibility(View.VISIBLE);
						} else {
							merchantHolder.youhuiImg.setVisibility(View.GONE);
						}

						if (merchant.xuanshang) {
							merchantHolder.xuanshangImg.setVisibility(View.VISIBLE);
						} else {
							merchantHolder.xuanshangImg.setVisibility(View.GONE);
						}

						if (merchant.shichi) {
							merchantHolder.shichiImg.setVisibility(View.VISIBLE);
						} else {
							merchantHolder.shichiImg.setVisibility(View.GONE);
						}

						if (merchant.daiyan) {
							merchantHolder.daiyanImg.setVisibility(View.VISIBLE);
						} else {
							merchantHolder.daiyanImg.setVisibility(View.GONE);
						}
					} else {
						if (merchant.xuanshang) {
							merchantHolder.xuanshangImg.setVisibility(View.VISIBLE);
						} else {
							merchantHolder.xuanshangImg.setVisibility(View.GONE);
						}
						// These icons are hidden explicitly for the same recycling reason, since
						// the view may come from an enabled merchant's row.
						merchantHolder.youhuiImg.setVisibility(View.GONE);
						merchantHolder.quhaoImg.setVisibility(View.GONE);
						merchantHolder.yudingImg.setVisibility(View.GONE);
						merchantHolder.shichiImg.setVisibility(View.GONE);
						merchantHolder.daiyanImg.setVisibility(View.GONE);
					}

					merchantHolder.distance.setTag("distance_" + position);
					// Zero or negative distances show fixed text instead of a number. Exactly 1000
					// still takes the metre branch, so 850 shows "850m" and 1000 shows "1000m".
					// Larger values are divided by 1000 and formatted with the default locale's
					// number format, with at most one fraction digit.
					if (merchant.distance > 0) {
						if (merchant.distance > 1000) {
							NumberFormat nf = NumberFormat.getNumberInstance();
							nf.setMaximumFractionDigits(1);
							merchantHolder.distance.setText(nf.format(merchant.distance / 1000)
											+ "km");
						} else {
							merchantHolder.distance
									.setText(String.valueOf((int) merchant.distance)
											+ "m");
						}
					} else {
						merchantHolder.distance.setText("未定位");
					}

					// A null grade or the string "0" gives an empty rating bar. Any other value
					// goes through Float.valueOf and throws if it is not numeric.
					if (!StringUtils.isNull(merchant.grade)
							&& !"0".equals(merchant.grade)) {
						merchantHolder.grade.setRating(Float.valueOf(merchant.grade));
					} else {
						merchantHolder.grade.setRating(0);
					}

					if (StringUtils.isNull(merchant.averageCost)) {
						merchantHolder.merchantRenjun.setText("暂无");
					} else {
						// The cost is rounded half-up to two decimals, then printed through
						// floatValue. For example, "35.456" becomes 35.46 and shows "35.46", while
						// "35" becomes 35.00 and shows "35.0".
						BigDecimal bd = new BigDecimal(merchant.averageCost);
						bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
						merchantHolder.merchantRenjun
								.setText("￥" + bd.floatValue() + "/人");
					}

					// This runs after the flag checks above, so yudingImg ends up hidden whatever
					// merchant.yuding holds.
					merchantHolder.yudingImg.setVisibility(View.GONE);

					// For city code "021" this overrides the earlier results: quhaoImg is shown
					// and xuanshangImg hidden, even for a disabled or offline merchant. The city
					// is read at bind time, so rows bound after a city change pick up the new
					// value.
					if ("021".equals(QHClientApplication.getInstance().defaultCity.cityCode)) {
						merchantHolder.quhaoImg.setVisibility(View.VISIBLE);
						merchantHolder.xuanshangImg.setVisibility(View.GONE);
					}
					// The listener is replaced on every bind and captures the current merchant, so
					// a recycled row opens the merchant it now shows.
					merchantHolder.root.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.putExtra("merchantId", merchant.id);
							intent.setClass(activity,
									LiFaShiMerchantDetailActivity.class);
							activity.startActivity(intent);
						}
					});
					break;
				case 1:// 处理专题
					// ViewHolderRight holds only the image, and the whole row acts through its
					// click listener.
					final ViewHolderRight zhuantiHolder = (ViewHolderRight) convertView.getTag();
					final ZhuantiVO zhuanti = (ZhuantiVO) vo;
					AsynImageLoader.showImageAsyn(zhuantiHolder.image, zhuanti.image, options,
							animateFirstListener, R.drawable.no_logo);
					zhuantiHolder.image.setOnClickListener(new View.OnClickListener() {

						public void onClick(View arg0) {
							// The account is read on every tap, but only the choujiang branch uses
							// it.
							AccountInfo account = QHClientApplication.getInstance().getAccountInfo();

							// This test heads the else-if chain below, so a "yonghuhuodong" key
							// opens only the activity list screen.
							if ("yonghuhuodong".equals(zhuanti.zhuanTiKey)) {
								Intent zhuantiIntent = new Intent();
								zhuantiIntent.setClass(activity,
										UserActivityListActivity.class);
								activity.startActivity(zhuantiIntent);
							} else if ("yonghuhuodongxiangqing".equals(zhuanti.zhuanTiKey)) {
								if (StringUtils.isNotNull(zhuanti.userActivityId)) {
									Intent zhuantiIntent = new Intent();
									zhuantiIntent.putExtra("isFromMyJoin", false);
									zhuantiIntent.putExtra("uaid", zhuanti.userActivityId);
									zhuantiIntent.setClass(activity,
											UserActivityDetailActivity.class);
									activity.startActivity(zhuantiIntent);
								}
							} else if ("tuijianshanghu".equals(zhuanti.zhuanTiKey)) {
								if (StringUtils.isNotNull(zhuanti.mid)) {
									Intent zhuantiIntent = new Intent();
									zhuantiIntent.putExtra("merchantId", zhuanti.mid);
									zhuantiIntent.setClass(activity,
											MerchantDetailActivity.class);
									activity.startActivity(zhuantiIntent);
								}
							} else if ("choujiang".equals(zhuanti.zhuanTiKey)) {
								// Both a non-null account and the application's logged-in flag are
								// needed. Otherwise the tap opens the login screen instead.
								if (account != null
										&& QHClientApplication.getInstance().isLogined) {
									Intent intent = new Intent();
									intent.setClass(activity, CircleActivity.class);
									activity.startActivity(intent);
								} else {
									Intent intent = new Intent();
									intent.setClass(activity, LoginActivity.class);
									activity.startActivity(intent);
								}
							} else if ("zhongyi".equals(zhuanti.zhuanTiKey)) {
								Intent zhuantiIntent = new Intent();
								zhuantiIntent.setClass(activity,
										YoulechangMainActivity.class);
								activity.startActivity(zhuantiIntent);
							} else if ("shanghu".equals(zhuanti.zhuanTiKey)) {
								if (StringUtils.isNotNull(zhuanti.mid)) {
									Intent zhuantiIntent = new Intent();
									zhuantiIntent.putExtra("merchantId", zhuanti.mid);
									zhuantiIntent.setClass(activity,
											MerchantDetailActivity.class);
									activity.startActivity(zhuantiIntent);
								}
							}else if ("zhuanti".equals(zhuanti.zhuanTiKey)) {
								if (StringUtils.isNotNull(zhuanti.url)) {
									Intent zhuantiIntent = new Intent();
									zhuantiIntent.putExtra("zhuantiId", zhuanti.id);
									zhuantiIntent.putExtra("url", zhuanti.url);
									zhuantiIntent.putExtra("title", zhuanti.title);
									zhuantiIntent.putExtra("shareContent", zhuanti.shareContent);
									zhuantiIntent.setClass(activity,ZhuantiDetailWebActivity.class);
									activity.startActivity(zhuantiIntent);
								}
							}else if ("youhuihuodong".equals(zhuanti.zhuanTiKey)) {
								Intent zhuantiIntent = new Intent(activity,MerchantActivityListActivity.class);
								// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of
								// the list screen in this task to the front instead of stacking a
								// new one.
								zhuantiIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								activity.startActivity(zhuantiIntent);
							}else if ("youhuixiangqing".equals(zhuanti.zhuanTiKey)) {
								if (StringUtils.isNotNull(zhuanti.mid)) {
									Intent zhuantiIntent = new Intent(activity,MerchantActivityDetailActivity.class);
									zhuantiIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									// Here mid is sent under the extra "maid", not "merchantId".
									zhuantiIntent.putExtra("maid", zhuanti.mid);
									activity.startActivity(zhuantiIntent);
								}
							}
							else {
								// An unknown or null key lands here. Checks run in order: mid,
								// then userActivityId, then url. For example, a topic with both
								// mid and url opens the merchant detail screen. A topic with none
								// of the three ignores the tap.
								if (StringUtils.isNotNull(zhuanti.mid)) {
									Intent zhuantiIntent = new Intent();
									zhuantiIntent.putExtra("merchantId", zhuanti.mid);
									zhuantiIntent.setClass(activity,
											MerchantDetailActivity.class);
									activity.startActivity(zhuantiIntent);
								}else if (StringUtils.isNotNull(zhuanti.userActivityId)) {
									Intent zhuantiIntent = new Intent();
									zhuantiIntent.putExtra("isFromMyJoin", false);
									zhuantiIntent.putExtra("uaid", zhuanti.userActivityId);
									zhuantiIntent.setClass(activity,
											UserActivityDetailActivity.class);
									activity.startActivity(zhuantiIntent);
								}else {
									// The extras match the "zhuanti" branch, so both routes open
									// the web screen with the same data.
									if (StringUtils.isNotNull(zhuanti.url)) {
										Intent zhuantiIntent = new Intent();
										zhuantiIntent.putExtra("zhuantiId", zhuanti.id);
										zhuantiIntent.putExtra("url", zhuanti.url);
										zhuantiIntent.putExtra("title", zhuanti.title);
										zhuantiIntent.putExtra("shareContent", zhuanti.shareContent);
										zhuantiIntent.setClass(activity,ZhuantiDetailWebActivity.class);
										activity.startActivity(zhuantiIntent);
									}
									
								}

							}
						}
					});
					break;
				default:
					break;
				}

			} else {
				// No view to recycle, so the layout for this type is inflated and a new holder is
				// filled before binding.
				switch (type) {
				case 0:// 处理店铺
					// Inflating with a null parent means the layout params declared on the item
					// layout's root are not applied.
					convertView = inflator.inflate(R.layout.merchant_list_item,
							null);
					// Each child view is looked up once per inflated view, and the holder keeps
					// the references for every later bind.
					final ViewHolderLeft merchantHolder = new ViewHolderLeft();
					merchantHolder.merchantImg = (ImageView) convertView
							.findViewById(R.id.merchant_img);
					// Set only here because the setting stays with the ImageView across recycling.
					// It makes the view resize to keep the drawable's aspect ratio.
					merchantHolder.merchantImg.setAdjustViewBounds(true);
					merchantHolder.merchantName = (TextView) convertView
							.findViewById(R.id.merchant_name);

					merchantHolder.merchantAddress = (TextView) convertView
							.findViewById(R.id.merchant_address);
					merchantHolder.distance = (TextView) convertView
							.findViewById(R.id.distance);
					merchantHolder.youhuiImg = (ImageView) convertView
							.findViewById(R.id.youhui_img);
					merchantHolder.yudingImg = (ImageView) convertView
							.findViewById(R.id.yuding_img);
					merchantHolder.quhaoImg = (ImageView) convertView
							.findViewById(R.id.quhao_img);
					merchantHolder.xuanshangImg = (ImageView) convertView
							.findViewById(R.id.xuanshang_img);
					merchantHolder.shichiImg = (ImageView) convertView
							.findViewById(R.id.shichi_img);
					merchantHolder.daiyanImg = (ImageView) convertView
							.findViewById(R.id.daiyan_img);
					merchantHolder.merchantRenjun = (TextView) convertView
							.findViewById(R.id.merchantRenjun);
					merchantHolder.grade = (RatingBar) convertView
							.findViewById(R.id.grade);
					merchantHolder.root = (LinearLayout) convertView
							.findViewById(R.id.root_item_layout);

					// From here the binding matches the recycled branch line for line, so a change
					// to a row's display has to be made in both places.
					final Merchant merchant = (Merchant) vo;
					String imageUrl = merchant.merchantImage;
					AsynImageLoader.showImageAsyn(merchantHolder.merchantImg,
							imageUrl, options, animateFirstListener,
							R.drawable.no_logo);

					merchantHolder.merchantName.setTag("content_" + position);
					merchantHolder.merchantName.setText(merchant.name);

					merchantHolder.merchantAddress.setTag("merchantAddress_"
							+ position);
					merchantHolder.merchantAddress.setText(merchant.address);

					if (merchant.enable) {

						if (merchant.online) {
							Calendar cal = Calendar.getInstance();
							// Example with no open time and close "18:00": openCal rolls to 01:00
							// tomorrow and the window test fails. The fallback then shows the icon
							// at 15:00, because that is before 18:00 today and no open time is
							// set. At 19:00 the icon is hidden.
							int openHour = 25;// 默认业务还未开始
							if (StringUtils.isNotNull(merchant.openTime)) {
								openHour = Integer
										.valueOf(merchant.openTime.substring(0,
												merchant.openTime.indexOf(":")));
							}

							// Example with open "09:00" and no close time: the window runs from
							// 09:00 to 23:00 today.
							int closeHour = 23;// 默认业务已经结束
							if (StringUtils.isNotNull(merchant.closeTime)) {
								closeHour = Integer
										.valueOf(merchant.closeTime.substring(
												0, merchant.closeTime
														.indexOf(":")));
							}
							Calendar openCal = Calendar.getInstance();
							openCal.set(Calendar.HOUR_OF_DAY, openHour);
							openCal.set(Calendar.MINUTE, 00);
							Calendar closeCal = Calendar.getInstance();
							closeCal.set(Calendar.HOUR_OF_DAY, closeHour);
							closeCal.set(Calendar.MINUTE, 00);
							if (closeHour >= 0 && closeHour <= 4) {// 凌晨0-4点
								closeCal.add(Calendar.DATE, 1);
							}
							if (cal.after(openCal) && cal.before(closeCal)) {// 当前的时间处于开始取号和结束取号时间之间
								merchantHolder.quhaoImg.setVisibility(View.VISIBLE);
							} else {// 当前的时间不处于开始取号和结束取号时间之间
								// The default closing hour 23 is above 4. So when an open time is
								// present but no close time, this fallback shows the icon only if
								// the current time is before today's closing hour.
								Calendar todayCloseCal = Calendar.getInstance();
								todayCloseCal.set(Calendar.HOUR_OF_DAY,
										closeHour);
								todayCloseCal.set(Calendar.MINUTE, 00);
								if (cal.before(todayCloseCal) && (closeHour <= 4
										|| !StringUtils.isNotNull(merchant.openTime))) {
									merchantHolder.quhaoImg.setVisibility(View.VISIBLE);
								} else {
									merchantHolder.quhaoImg.setVisibility(View.GONE);
								}
							}
						} else {
							merchantHolder.quhaoImg.setVisibility(View.GONE);
						}

						if (merchant.yuding) {
							merchantHolder.yudingImg.setVisibility(View.VISIBLE);
						} else {
							merchantHolder.yudingImg.setVisibility(View.GONE);
						}

						if (merchant.youhuiExist) {
							merchantHolder.youhuiImg.setVisibility(View.VISIBLE);
						} else {
							merchantHolder.youhuiImg.setVisibility(View.GONE);
						}

						if (merchant.xuanshang) {
							merchantHolder.xuanshangImg.setVisibility(View.VISIBLE);
						} else {
							merchantHolder.xuanshangImg.setVisibility(View.GONE);
						}

						if (merchant.shichi) {
							merchantHolder.shichiImg.setVisibility(View.VISIBLE);
						} else {
							merchantHolder.shichiImg.setVisibility(View.GONE);
						}

						if (merchant.daiyan) {
							merchantHolder.daiyanImg.setVisibility(View.VISIBLE);
						} else {
							merchantHolder.daiyanImg.setVisibility(View.GONE);
						}
					} else {
						if (merchant.xuanshang) {
							merchantHolder.xuanshangImg.setVisibility(View.VISIBLE);
						} else {
							merchantHolder.xuanshangImg.setVisibility(View.GONE);
						}
						merchantHolder.youhuiImg.setVisibility(View.GONE);
						merchantHolder.quhaoImg.setVisibility(View.GONE);
						merchantHolder.yudingImg.setVisibility(View.GONE);
						merchantHolder.shichiImg.setVisibility(View.GONE);
						merchantHolder.daiyanImg.setVisibility(View.GONE);
					}

					merchantHolder.distance.setTag("distance_" + position);
					if (merchant.distance > 0) {
						if (merchant.distance > 1000) {
							NumberFormat nf = NumberFormat.getNumberInstance();
							nf.setMaximumFractionDigits(1);
							merchantHolder.distance.setText(nf.format(merchant.distance / 1000)
											+ "km");
						} else {
							merchantHolder.distance
									.setText(String.valueOf((int) merchant.distance)
											+ "m");
						}
					} else {
						merchantHolder.distance.setText("未定位");
					}

					if (!StringUtils.isNull(merchant.grade)
							&& !"0".equals(merchant.grade)) {
						merchantHolder.grade.setRating(Float.valueOf(merchant.grade));
					} else {
						merchantHolder.grade.setRating(0);
					}

					if (StringUtils.isNull(merchant.averageCost)) {
						merchantHolder.merchantRenjun.setText("暂无");
					} else {
						BigDecimal bd = new BigDecimal(merchant.averageCost);
						bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
						merchantHolder.merchantRenjun
								.setText("￥" + bd.floatValue() + "/人");
					}

					merchantHolder.yudingImg.setVisibility(View.GONE);

					if ("021".equals(QHClientApplication.getInstance().defaultCity.cityCode)) {
						merchantHolder.quhaoImg.setVisibility(View.VISIBLE);
						merchantHolder.xuanshangImg.setVisibility(View.GONE);
					}

					// Built after all flags are set. It captures the final merchant local so the
					// tap opens this item.
					merchantHolder.root.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.putExtra("merchantId", merchant.id);
							intent.setClass(activity,
									LiFaShiMerchantDetailActivity.class);
							activity.startActivity(intent);
						}
					});

					// The holder must be stored here, because a later recycled bind of this view
					// casts the tag back to ViewHolderLeft.
					convertView.setTag(merchantHolder);
					break;
				case 1:// 处理专题
					// Topic rows use their own layout, which holds only the zhuanti_img image.
					convertView = inflator.inflate(
							R.layout.home_zhuanti_list_item, null);
					final ViewHolderRight zhuantiHolder = new ViewHolderRight();
					zhuantiHolder.image = (ImageView) convertView
							.findViewById(R.id.zhuanti_img);

					final ZhuantiVO zhuanti = (ZhuantiVO) vo;

					AsynImageLoader.showImageAsyn(zhuantiHolder.image, zhuanti.image, options,
							animateFirstListener, R.drawable.no_logo);
					// The dispatch on zhuanTiKey matches the recycled branch, so new keys must be
					// added in both listeners.
					zhuantiHolder.image.setOnClickListener(new View.OnClickListener() {

						public void onClick(View arg0) {
							AccountInfo account = QHClientApplication.getInstance().getAccountInfo();

							if ("yonghuhuodong".equals(zhuanti.zhuanTiKey)) {
								Intent zhuantiIntent = new Intent();
								zhuantiIntent.setClass(activity,
										UserActivityListActivity.class);
								activity.startActivity(zhuantiIntent);
							} else if ("yonghuhuodongxiangqing".equals(zhuanti.zhuanTiKey)) {
								if (StringUtils.isNotNull(zhuanti.userActivityId)) {
									Intent zhuantiIntent = new Intent();
									zhuantiIntent.putExtra("isFromMyJoin", false);
									zhuantiIntent.putExtra("uaid", zhuanti.userActivityId);
									zhuantiIntent.setClass(activity,
											UserActivityDetailActivity.class);
									activity.startActivity(zhuantiIntent);
								}
							} else if ("tuijianshanghu".equals(zhuanti.zhuanTiKey)) {
								if (StringUtils.isNotNull(zhuanti.mid)) {
									Intent zhuantiIntent = new Intent();
									zhuantiIntent.putExtra("merchantId", zhuanti.mid);
									zhuantiIntent.setClass(activity,
											MerchantDetailActivity.class);
									activity.startActivity(zhuantiIntent);
								}
							} else if ("choujiang".equals(zhuanti.zhuanTiKey)) {
								if (account != null
										&& QHClientApplication.getInstance().isLogined) {
									Intent intent = new Intent();
									intent.setClass(activity, CircleActivity.class);
									activity.startActivity(intent);
								} else {
									Intent intent = new Intent();
									intent.setClass(activity, LoginActivity.class);
									activity.startActivity(intent);
								}
							} else if ("zhongyi".equals(zhuanti.zhuanTiKey)) {
								Intent zhuantiIntent = new Intent();
								zhuantiIntent.setClass(activity,
										YoulechangMainActivity.class);
								activity.startActivity(zhuantiIntent);
							} else if ("shanghu".equals(zhuanti.zhuanTiKey)) {
								if (StringUtils.isNotNull(zhuanti.mid)) {
									Intent zhuantiIntent = new Intent();
									zhuantiIntent.putExtra("merchantId", zhuanti.mid);
									zhuantiIntent.setClass(activity,
											MerchantDetailActivity.class);
									activity.startActivity(zhuantiIntent);
								}
							}else if ("zhuanti".equals(zhuanti.zhuanTiKey)) {
								if (StringUtils.isNotNull(zhuanti.url)) {
									Intent zhuantiIntent = new Intent();
									zhuantiIntent.putExtra("zhuantiId", zhuanti.id);
									zhuantiIntent.putExtra("url", zhuanti.url);
									zhuantiIntent.putExtra("title", zhuanti.title);
									zhuantiIntent.putExtra("shareContent", zhuanti.shareContent);
									zhuantiIntent.setClass(activity,ZhuantiDetailWebActivity.class);
									activity.startActivity(zhuantiIntent);
								}
							}else if ("youhuihuodong".equals(zhuanti.zhuanTiKey)) {
								Intent zhuantiIntent = new Intent(activity,MerchantActivityListActivity.class);
								zhuantiIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								activity.startActivity(zhuantiIntent);
							}else if ("youhuixiangqing".equals(zhuanti.zhuanTiKey)) {
								if (StringUtils.isNotNull(zhuanti.mid)) {
									Intent zhuantiIntent = new Intent(activity,MerchantActivityDetailActivity.class);
									zhuantiIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									zhuantiIntent.putExtra("maid", zhuanti.mid);
									activity.startActivity(zhuantiIntent);
								}
							}
							else {
								if (StringUtils.isNotNull(zhuanti.mid)) {
									Intent zhuantiIntent = new Intent();
									zhuantiIntent.putExtra("merchantId", zhuanti.mid);
									zhuantiIntent.setClass(activity,
											MerchantDetailActivity.class);
									activity.startActivity(zhuantiIntent);
								}else if (StringUtils.isNotNull(zhuanti.userActivityId)) {
									Intent zhuantiIntent = new Intent();
									zhuantiIntent.putExtra("isFromMyJoin", false);
									zhuantiIntent.putExtra("uaid", zhuanti.userActivityId);
									zhuantiIntent.setClass(activity,
											UserActivityDetailActivity.class);
									activity.startActivity(zhuantiIntent);
								}else {
									if (StringUtils.isNotNull(zhuanti.url)) {
										Intent zhuantiIntent = new Intent();
										zhuantiIntent.putExtra("zhuantiId", zhuanti.id);
										zhuantiIntent.putExtra("url", zhuanti.url);
										zhuantiIntent.putExtra("title", zhuanti.title);
										zhuantiIntent.putExtra("shareContent", zhuanti.shareContent);
										zhuantiIntent.setClass(activity,ZhuantiDetailWebActivity.class);
										activity.startActivity(zhuantiIntent);
									}
									
								}

							}
						}
					});

					// Stored so that a recycled topic view can recover its holder through the cast
					// in the reuse branch.
					convertView.setTag(zhuantiHolder);
					break;
				default:
					break;
				}
			}
		}

		// getItemViewType returns only 0 or 1, so the default cases never run, and the returned
		// view is always inflated or reused for the item's type.
		return convertView;

	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns, 0 and 1, or the
		// recycle pools would not line up.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {

		final HomeVO vo = (HomeVO) getItem(position);

		// Only the exact string "merchant" gives type 0. Any other type, including null, gives
		// type 1, so that item must be a ZhuantiVO.
		if ("merchant".equals(vo.type)) {// 商户
			return 0;
		} else {// 专题
			return 1;
		}

	}

	/**
	 * Caches the merchant row's child views so a recycled row needs no findViewById calls.
	 */
	class ViewHolderLeft {
		ImageView merchantImg;
		TextView merchantName;

		TextView merchantAddress;
		TextView merchantRenjun;
		TextView distance;
		ImageView youhuiImg;
		ImageView yudingImg;
		ImageView quhaoImg;
		ImageView xuanshangImg;
		ImageView shichiImg;
		ImageView daiyanImg;
		RatingBar grade;
		LinearLayout root;

	}

	/**
	 * Caches the topic row's single image view, stored on the row's tag like ViewHolderLeft.
	 */
	class ViewHolderRight {
		ImageView image;
	}

}
