/*
 * Binds a mixed home-screen list of merchant rows and topic banner rows to a ListView, and turns a
 * tap on a row into starting the matching activity. getItemViewType sorts each HomeVO by its type
 * text into view type 0 (merchant) or 1 (banner), and getViewTypeCount reports those two, so
 * recycled rows come back with the matching layout. getView either reuses a recycled row through
 * the holder kept in its tag, or inflates a fresh row, builds and binds a holder, then stores it
 * in the tag. Binding loads the image through AsynImageLoader with the shared options and
 * listener, fills texts and icons, and sets a new click listener that starts an Intent from the
 * host Activity.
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
import com.welritra.quhao.activity.PeixunzhanhuiMerchantDetailActivity;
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

public class HomeVOAdapter extends BaseAdapter{

	/**
	 * Host screen; it is the context of every Intent built on a row click and the one that starts
	 * it.
	 */
	private Activity activity;
	private ListView listView;
	/**
	 * Rows are read straight from this list by index, so whoever holds it decides which items
	 * show.
	 */
	public List<HomeVO> vos;
	/**
	 * Passed unchanged to AsynImageLoader for every row image, together with animateFirstListener,
	 * so all rows load images the same way.
	 */
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	 /**
	  * Cached child views of a merchant row (layout merchant_list_item), found once when the row
	  * is inflated and kept in the row's tag so rebinding skips findViewById.
	  */
	 class ViewHolderLeft {
		ImageView merchantImg;
		TextView merchantName;
		TextView merchantAddress;
		TextView distance;
		ImageView youhuiImg;
		ImageView yudingImg;
		ImageView quhaoImg;
		ImageView xuanshangImg;
		ImageView shichiImg;
		ImageView daiyanImg;
		TextView merchantRenjun;
		RatingBar grade;
		LinearLayout root;
	}
	 
	/**
	 * Cached image of a topic row (layout home_zhuanti_list_item), kept in the row's tag like
	 * ViewHolderLeft.
	 */
	class ViewHolderRight{
		ImageView image;
	}
	

	/**
	 * Only stores what it is given; nothing is inflated or loaded until the ListView asks for
	 * views.
	 */
	public HomeVOAdapter(Activity activity,ListView listView,List<HomeVO> vos,DisplayImageOptions options,ImageLoadingListener animateFirstListener) {
		this.listView = listView;
		this.vos = vos;
		this.activity = activity;
		this.options = options;
		this.animateFirstListener = animateFirstListener;
	}
	
	/**
	 * The row count is the size of vos, so vos must not be null; an empty list gives no rows.
	 */
	@Override
	public int getCount() {
		return vos.size();
	}


	/**
	 * Returns the HomeVO at position; an index outside 0 to size-1 throws
	 * IndexOutOfBoundsException under the List contract.
	 */
	@Override
	public Object getItem(int position) {
		return vos.get(position);
	}

	/**
	 * The position doubles as the id, so ids shift when items are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A non-null convertView is a recycled row of the same view type, because the ListView keeps
	 * one recycle pool per type, so its tag holds the matching holder class. A null one is
	 * inflated in the second branch. The binding code appears once per branch, and both copies
	 * must change together.
	 */
	@Override
	public View getView(final int position,View convertView, ViewGroup parent) {
		final HomeVO vo = (HomeVO)getItem(position);
		// 0 means a merchant row and 1 a topic row; the item must then be a Merchant or a
		// ZhuantiVO, or the casts below throw ClassCastException.
		final int type = getItemViewType(position);
		// Binding runs while holding the item's monitor, so other code that synchronizes on the
		// same HomeVO cannot run alongside it.
		synchronized (vo) {
			LayoutInflater inflator = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Recycled row: take the holder from the tag and rebind every field, since the row
			// still shows the previous item.
			if(convertView != null){
				switch (type) {
				case 0:
					final ViewHolderLeft merchantHolder = (ViewHolderLeft)convertView.getTag();
					
					final Merchant merchant = (Merchant)vo;
					String imageUrl = merchant.merchantImage;
					// Requests the current item's image on every bind, with R.drawable.no_logo
					// passed along with the URL.
					AsynImageLoader.showImageAsyn(merchantHolder.merchantImg,imageUrl,options,animateFirstListener,R.drawable.no_logo);
					
					// The tags are rewritten with the current position on each bind, so they
					// follow the row when it is recycled for another item.
					merchantHolder.merchantName.setTag("content_"+position);
					merchantHolder.merchantName.setText(merchant.name);
					merchantHolder.merchantAddress.setTag("merchantAddress_"+position);
					merchantHolder.merchantAddress.setText(merchant.address);
					// A disabled merchant shows only the xuanshang icon, when set. An enabled one
					// gets each icon from its flag, and the quhao icon also needs online plus the
					// hours check below.
					if(merchant.enable){
						if(merchant.online){
							Calendar cal = Calendar.getInstance();
							
							// 25 is past any real hour; the lenient Calendar rolls it to 01:00 the
							// next day, so with no open time now is never after openCal and the
							// else branch decides.
							int openHour = 25;
							if(StringUtils.isNotNull(merchant.openTime)){
								// Only the hour before the first colon is used, so "09:30" gives 9
								// and the minutes are dropped. Text without a colon makes
								// substring throw, and a non-numeric hour throws
								// NumberFormatException.
								openHour = Integer.valueOf(merchant.openTime.substring(0,merchant.openTime.indexOf(":")));
							}
							// With no close time, the day is taken to end at 23:00.
							int closeHour = 23;
							if(StringUtils.isNotNull(merchant.closeTime)){
								closeHour = Integer.valueOf(merchant.closeTime.substring(0,merchant.closeTime.indexOf(":")));
							}
							
							// Each bound keeps today's date and the current seconds and
							// milliseconds; only the hour and minute are replaced.
							Calendar openCal = Calendar.getInstance();
							openCal.set(Calendar.HOUR_OF_DAY, openHour);
							openCal.set(Calendar.MINUTE, 0);
							
							Calendar closeCal = Calendar.getInstance();
							closeCal.set(Calendar.HOUR_OF_DAY, closeHour);
							closeCal.set(Calendar.MINUTE, 0);
							// A closing hour from 0 to 4 is read as past midnight and moved to
							// tomorrow. With open 18 and close 2, the window runs from today 18:00
							// to tomorrow 02:00, so at 22:15 the icon shows.
							if(closeHour >= 0 && closeHour <=4 ){
								closeCal.add(Calendar.DAY_OF_MONTH, 1);
							}
							
							// Both comparisons are strict. With no open time this test always
							// fails, and the else branch shows the icon only before the closing
							// hour, which is 23:00 by default.
							if(cal.after(openCal) && cal.before(closeCal)){
								merchantHolder.quhaoImg.setVisibility(View.VISIBLE);
							}else{
								// Outside the window, the icon still shows when now is before
								// today's closing hour and that hour is in the early hours or no
								// open time is set. With close 2, at 01:00 shows it.
								Calendar todayCloseCal = Calendar.getInstance();
								todayCloseCal.set(Calendar.HOUR_OF_DAY,closeHour);
								todayCloseCal.set(Calendar.MINUTE, 0);
								if(cal.before(todayCloseCal) && (closeHour <= 4 || !StringUtils.isNotNull(merchant.openTime))){
									merchantHolder.quhaoImg.setVisibility(View.VISIBLE);
								}else{
									merchantHolder.quhaoImg.setVisibility(View.GONE);
								}
							}
							
						}else{
							merchantHolder.quhaoImg.setVisibility(View.GONE);
						}
						
						if(merchant.yuding){
							merchantHolder.yudingImg.setVisibility(View.VISIBLE);
						}else{
							merchantHolder.yudingImg.setVisibility(View.GONE);
						}
						if(merchant.youhuiExist){
							merchantHolder.youhuiImg.setVisibility(View.VISIBLE);
						}else{
							merchantHolder.youhuiImg.setVisibility(View.GONE);
						}
						if(merchant.xuanshang){
							merchantHolder.xuanshangImg.setVisibility(View.VISIBLE);
						}else{
							merchantHolder.xuanshangImg.setVisibility(View.GONE);
						}
						if(merchant.shichi){
							merchantHolder.shichiImg.setVisibility(View.VISIBLE);
						}else{
							merchantHolder.shichiImg.setVisibility(View.GONE);
						}
						if(merchant.daiyan){
							merchantHolder.daiyanImg.setVisibility(View.VISIBLE);
						}else{
							merchantHolder.daiyanImg.setVisibility(View.GONE);
						}
					}else{
						if(merchant.xuanshang){
							merchantHolder.xuanshangImg.setVisibility(View.VISIBLE);
						}else{
							merchantHolder.xuanshangImg.setVisibility(View.GONE);
						}
						merchantHolder.youhuiImg.setVisibility(View.GONE);
						merchantHolder.quhaoImg.setVisibility(View.GONE);
						merchantHolder.yudingImg.setVisibility(View.GONE);
						merchantHolder.shichiImg.setVisibility(View.GONE);
						merchantHolder.daiyanImg.setVisibility(View.GONE);
					}
					
					merchantHolder.distance.setTag("distance_"+position);
					// A zero or negative distance is taken as no location, and the placeholder
					// text below is shown.
					if(merchant.distance > 0){
						// Above 1000 the value is divided by 1000 and shown in km, with at most
						// one fraction digit in the default locale's number format. Exactly 1000
						// stays in metres as "1000m".
						if(merchant.distance > 1000){
							NumberFormat nf = NumberFormat.getNumberInstance();  
							nf.setMaximumFractionDigits(1);  
							merchantHolder.distance.setText(nf.format(merchant.distance/1000)+"km");
						}else{
							// The int cast drops any fraction of a metre.
							merchantHolder.distance.setText(String.valueOf((int)merchant.distance) +"m");
						}
					}else{
						merchantHolder.distance.setText("未定位");
					}
					
					// Null or "0" gives an empty bar; any other text must parse as a float, or
					// Float.valueOf throws NumberFormatException.
					if(StringUtils.isNull(merchant.grade) || "0".equals(merchant.grade)){
						merchantHolder.grade.setRating(0);
					}else{
						merchantHolder.grade.setRating(Float.valueOf(merchant.grade));
					}
					
					// averageCost must be null or numeric text, or the BigDecimal constructor
					// throws NumberFormatException.
					if(StringUtils.isNull(merchant.averageCost)){
						merchantHolder.merchantRenjun.setText("暂无");
					}else{
						java.math.BigDecimal   bd   =   new   java.math.BigDecimal(merchant.averageCost);   
						bd=bd.setScale(2,BigDecimal.ROUND_HALF_UP);//表示保留2位小数，默认用四舍五入方式   
						// Going through float changes the printed form: "35" becomes 35.00 and
						// shows as "￥35.0/人", while "12.345" rounds to 12.35 and shows as
						// "￥12.35/人".
						merchantHolder.merchantRenjun.setText("￥"+bd.floatValue() + "/人");
					}
					
					// This runs after the yuding branch above, so the booking icon ends up hidden
					// for every merchant, whatever its flag.
					merchantHolder.yudingImg.setVisibility(View.GONE);//不展示预定图标
					
					// For city code "021" the quhao icon is forced visible and the xuanshang icon
					// hidden, overriding the hours check and flags above. It must stay after them
					// to take effect.
					if("021".equals(QHClientApplication.getInstance().defaultCity.cityCode)){
						merchantHolder.quhaoImg.setVisibility(View.VISIBLE);
						merchantHolder.xuanshangImg.setVisibility(View.GONE);
					}
					
					// A new listener is set on each bind so that a click uses the merchant shown
					// now, not the one the recycled row held before.
					merchantHolder.root.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.putExtra("merchantId", merchant.id);
							// cateType is matched ignoring case. A null cateType falls through to
							// MerchantDetailActivity, since equalsIgnoreCase(null) returns false.
							if(merchant.cateType != null && "meifa".equalsIgnoreCase(merchant.cateType)){
								intent.setClass(activity, LiFaShiMerchantDetailActivity.class);
							}else if("peixunzhanhui".equalsIgnoreCase(merchant.cateType)){
								intent.setClass(activity, PeixunzhanhuiMerchantDetailActivity.class);
							}else{
								intent.setClass(activity, MerchantDetailActivity.class);
							}
							activity.startActivity(intent);
						}
					});
					
					break;
				case 1:
					// Only type 1 rows get a ViewHolderRight, so a recycled row of this type
					// carries one in its tag.
					final ZhuantiVO zhuanti = (ZhuantiVO)vo;
					final ViewHolderRight zhuantiHolder = (ViewHolderRight)convertView.getTag();
					

					AsynImageLoader.showImageAsyn(zhuantiHolder.image,zhuanti.image,options,animateFirstListener,R.drawable.no_logo);
					
					
					// The listener is replaced on every bind for the same reason as on merchant
					// rows. The target screen depends on zhuanTiKey, which is read from the
					// captured item when the click happens.
					zhuantiHolder.image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The account is read on every click, but only the choujiang key uses
							// it.
							AccountInfo account = QHClientApplication.getInstance().getAccountInfo();
							
							Intent zhuantiIntent;
							// This check heads the else-if chain below, so for this key only the
							// list screen starts.
							if("yonghuhuodong".equals(zhuanti.zhuanTiKey)){//用户活动列表
								zhuantiIntent = new Intent();
								zhuantiIntent.setClass(activity, UserActivityListActivity.class);
								activity.startActivity(zhuantiIntent);
							}else if("yonghuhuodongxiangqing".equals(zhuanti.zhuanTiKey)){//用户活动详情
								// Keys that need an id or a URL do nothing on click when that
								// field is empty.
								if(StringUtils.isNotNull(zhuanti.userActivityId)){
									zhuantiIntent = new Intent();
									zhuantiIntent.putExtra("isFromMyJoin", false);
									zhuantiIntent.putExtra("uaid",zhuanti.userActivityId);
									zhuantiIntent.setClass(activity, UserActivityDetailActivity.class);
									activity.startActivity(zhuantiIntent);
								}
							}else if("tuijianshanghu".equals(zhuanti.zhuanTiKey)){//推荐商户
								if(StringUtils.isNotNull(zhuanti.mid)){
									zhuantiIntent = new Intent();
									zhuantiIntent.putExtra("merchantId", zhuanti.mid);
									zhuantiIntent.setClass(activity, MerchantDetailActivity.class);
									activity.startActivity(zhuantiIntent);
								}
							}else if("choujiang".equals(zhuanti.zhuanTiKey)){//抽奖活动
								
								// CircleActivity opens only when an account exists and the
								// application is marked as logged in; otherwise LoginActivity
								// opens instead.
								if(account != null && QHClientApplication.getInstance().isLogined){
									Intent intent = new Intent();
									intent.setClass(activity, CircleActivity.class);
									activity.startActivity(intent);
								}else{
									Intent intent = new Intent();
									intent.setClass(activity, LoginActivity.class);
									activity.startActivity(intent);
								}
								
							}else if("zhongyi".equals(zhuanti.zhuanTiKey)){//中医养生
								
								zhuantiIntent = new Intent();
								zhuantiIntent.setClass(activity, YoulechangMainActivity.class);
								activity.startActivity(zhuantiIntent);
								
								
							}else if("shanghu".equals(zhuanti.zhuanTiKey)){//商户详情
								
								if(StringUtils.isNotNull(zhuanti.mid)){
									zhuantiIntent = new Intent();
									zhuantiIntent.putExtra("merchantId", zhuanti.mid);
									zhuantiIntent.setClass(activity, MerchantDetailActivity.class);
									activity.startActivity(zhuantiIntent);
								}
								
							}else if("zhuanti".equals(zhuanti.zhuanTiKey)){
								if(StringUtils.isNotNull(zhuanti.url)){
									zhuantiIntent = new Intent();
									zhuantiIntent.putExtra("zhuantiId",zhuanti.id);
									zhuantiIntent.putExtra("url", zhuanti.url);
									zhuantiIntent.putExtra("title", zhuanti.title);
									zhuantiIntent.putExtra("shareContent", zhuanti.shareContent);
									zhuantiIntent.setClass(activity,ZhuantiDetailWebActivity.class);
									activity.startActivity(zhuantiIntent);
								}
								
							}else if("youhuihuodong".equals(zhuanti.zhuanTiKey)){
								
								// REORDER_TO_FRONT brings an existing instance of this activity in
								// the task to the front instead of stacking a new one.
								Intent zhuantiIntent1 = new Intent(activity,MerchantActivityListActivity.class);
								zhuantiIntent1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								activity.startActivity(zhuantiIntent1);
								
							}else if("youhuixiangqing".equals(zhuanti.zhuanTiKey)){
								if(StringUtils.isNotNull(zhuanti.mid)){
									
									Intent zhuantiIntent2 = new Intent(activity,MerchantActivityDetailActivity.class);
									zhuantiIntent2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									// Here the mid field is sent under the key "maid", not
									// "merchantId".
									zhuantiIntent2.putExtra("maid", zhuanti.mid);
									activity.startActivity(zhuantiIntent2);
									
								}
							}else{
								// Unknown keys fall back on whichever field is set: mid first,
								// then userActivityId, then url. With none set, the click does
								// nothing.
								if(StringUtils.isNotNull(zhuanti.mid)){
									zhuantiIntent = new Intent();
									zhuantiIntent.putExtra("merchantId", zhuanti.mid);
									zhuantiIntent.setClass(activity, MerchantDetailActivity.class);
									activity.startActivity(zhuantiIntent);
								}else if(StringUtils.isNotNull(zhuanti.userActivityId)){
									zhuantiIntent = new Intent();
									zhuantiIntent.putExtra("isFromMyJoin", false);
									zhuantiIntent.putExtra("uaid",zhuanti.userActivityId);
									zhuantiIntent.setClass(activity, UserActivityDetailActivity.class);
									activity.startActivity(zhuantiIntent);
								}else if(StringUtils.isNotNull(zhuanti.url)){
									zhuantiIntent = new Intent();
									zhuantiIntent.putExtra("zhuantiId",zhuanti.id);
									zhuantiIntent.putExtra("url", zhuanti.url);
									zhuantiIntent.putExtra("title", zhuanti.title);
									zhuantiIntent.putExtra("shareContent", zhuanti.shareContent);
									zhuantiIntent.setClass(activity,ZhuantiDetailWebActivity.class);
									activity.startActivity(zhuantiIntent);
								}
							}
						}
					});
					
					break;
				default:
					break;
				}
				
			}else{
				// Fresh row: inflate the layout for this type, cache its children in a holder,
				// bind them as the recycled branch does, then store the holder in the tag.
				switch (type) {
				case 0:
					convertView = inflator.inflate(R.layout.merchant_list_item, null);
					final ViewHolderLeft merchantHolder = new ViewHolderLeft();
					
					merchantHolder.merchantImg = (ImageView)convertView.findViewById(R.id.merchant_img);
					// Lets the ImageView resize its bounds to keep the drawable's aspect ratio.
					merchantHolder.merchantImg.setAdjustViewBounds(true);
					merchantHolder.merchantName = (TextView)convertView.findViewById(R.id.merchant_name);
					merchantHolder.merchantAddress = (TextView)convertView.findViewById(R.id.merchant_address);
					merchantHolder.distance = (TextView)convertView.findViewById(R.id.distance);
					merchantHolder.youhuiImg = (ImageView)convertView.findViewById(R.id.youhui_img);
					merchantHolder.yudingImg = (ImageView)convertView.findViewById(R.id.yuding_img);
					merchantHolder.quhaoImg = (ImageView)convertView.findViewById(R.id.quhao_img);
					merchantHolder.xuanshangImg = (ImageView)convertView.findViewById(R.id.xuanshang_img);
					merchantHolder.shichiImg = (ImageView)convertView.findViewById(R.id.shichi_img);
					merchantHolder.daiyanImg = (ImageView)convertView.findViewById(R.id.daiyan_img);
					merchantHolder.merchantRenjun = (TextView)convertView.findViewById(R.id.merchantRenjun);
					merchantHolder.grade = (RatingBar)convertView.findViewById(R.id.grade);
					merchantHolder.root = (LinearLayout)convertView.findViewById(R.id.root_item_layout);
					final Merchant merchant = (Merchant)vo;
					String imageUrl = merchant.merchantImage;
					AsynImageLoader.showImageAsyn(merchantHolder.merchantImg,imageUrl,options,animateFirstListener,R.drawable.no_logo);
					
					merchantHolder.merchantName.setTag("content_"+position);
					merchantHolder.merchantName.setText(merchant.name);
					merchantHolder.merchantAddress.setTag("merchantAddress_"+position);
					merchantHolder.merchantAddress.setText(merchant.address);
					// Same icon rules as in the recycled branch, including the hours check.
					if(merchant.enable){
						if(merchant.online){
							Calendar cal = Calendar.getInstance();
							
							int openHour = 25;
							if(StringUtils.isNotNull(merchant.openTime)){
								openHour = Integer.valueOf(merchant.openTime.substring(0,merchant.openTime.indexOf(":")));
							}
							int closeHour = 23;
							if(StringUtils.isNotNull(merchant.closeTime)){
								closeHour = Integer.valueOf(merchant.closeTime.substring(0,merchant.closeTime.indexOf(":")));
							}
							
							Calendar openCal = Calendar.getInstance();
							openCal.set(Calendar.HOUR_OF_DAY, openHour);
							openCal.set(Calendar.MINUTE, 0);
							
							Calendar closeCal = Calendar.getInstance();
							closeCal.set(Calendar.HOUR_OF_DAY, closeHour);
							closeCal.set(Calendar.MINUTE, 0);
							if(closeHour >= 0 && closeHour <=4 ){
								closeCal.add(Calendar.DAY_OF_MONTH, 1);
							}
							
							if(cal.after(openCal) && cal.before(closeCal)){
								merchantHolder.quhaoImg.setVisibility(View.VISIBLE);
							}else{
								Calendar todayCloseCal = Calendar.getInstance();
								todayCloseCal.set(Calendar.HOUR_OF_DAY,closeHour);
								todayCloseCal.set(Calendar.MINUTE, 0);
								// With open 10 and close 22 at 23:00, the window test fails and
								// 23:00 is not before today's 22:00, so the icon hides.
								if(cal.before(todayCloseCal) && (closeHour <= 4 || !StringUtils.isNotNull(merchant.openTime))){
									merchantHolder.quhaoImg.setVisibility(View.VISIBLE);
								}else{
									merchantHolder.quhaoImg.setVisibility(View.GONE);
								}
							}
							
						}else{
							merchantHolder.quhaoImg.setVisibility(View.GONE);
						}
						
						if(merchant.yuding){
							merchantHolder.yudingImg.setVisibility(View.VISIBLE);
						}else{
							merchantHolder.yudingImg.setVisibility(View.GONE);
						}
						if(merchant.youhuiExist){
							merchantHolder.youhuiImg.setVisibility(View.VISIBLE);
						}else{
							merchantHolder.youhuiImg.setVisibility(View.GONE);
						}
						if(merchant.xuanshang){
							merchantHolder.xuanshangImg.setVisibility(View.VISIBLE);
						}else{
							merchantHolder.xuanshangImg.setVisibility(View.GONE);
						}
						if(merchant.shichi){
							merchantHolder.shichiImg.setVisibility(View.VISIBLE);
						}else{
							merchantHolder.shichiImg.setVisibility(View.GONE);
						}
						if(merchant.daiyan){
							merchantHolder.daiyanImg.setVisibility(View.VISIBLE);
						}else{
							merchantHolder.daiyanImg.setVisibility(View.GONE);
						}
					}else{
						if(merchant.xuanshang){
							merchantHolder.xuanshangImg.setVisibility(View.VISIBLE);
						}else{
							merchantHolder.xuanshangImg.setVisibility(View.GONE);
						}
						merchantHolder.youhuiImg.setVisibility(View.GONE);
						merchantHolder.quhaoImg.setVisibility(View.GONE);
						merchantHolder.yudingImg.setVisibility(View.GONE);
						merchantHolder.shichiImg.setVisibility(View.GONE);
						merchantHolder.daiyanImg.setVisibility(View.GONE);
					}
					
					merchantHolder.distance.setTag("distance_"+position);
					if(merchant.distance > 0){
						if(merchant.distance > 1000){
							NumberFormat nf = NumberFormat.getNumberInstance();  
							nf.setMaximumFractionDigits(1);  
							merchantHolder.distance.setText(nf.format(merchant.distance/1000)+"km");
						}else{
							merchantHolder.distance.setText(String.valueOf((int)merchant.distance) +"m");
						}
					}else{
						merchantHolder.distance.setText("未定位");
					}
					
					if(StringUtils.isNull(merchant.grade) || "0".equals(merchant.grade)){
						merchantHolder.grade.setRating(0);
					}else{
						merchantHolder.grade.setRating(Float.valueOf(merchant.grade));
					}
					
					if(StringUtils.isNull(merchant.averageCost)){
						merchantHolder.merchantRenjun.setText("暂无");
					}else{
						java.math.BigDecimal   bd   =   new   java.math.BigDecimal(merchant.averageCost);   
						bd=bd.setScale(2,BigDecimal.ROUND_HALF_UP);//表示保留2位小数，默认用四舍五入方式   
						merchantHolder.merchantRenjun.setText("￥"+bd.floatValue() + "/人");
					}
					
					merchantHolder.yudingImg.setVisibility(View.GONE);//不展示预定图标
					// As in the recycled branch, this must follow the flag and hours checks so the
					// "021" override wins.
					if("021".equals(QHClientApplication.getInstance().defaultCity.cityCode)){
						merchantHolder.quhaoImg.setVisibility(View.VISIBLE);
						merchantHolder.xuanshangImg.setVisibility(View.GONE);
					}
					
					merchantHolder.root.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.putExtra("merchantId", merchant.id);
							if(merchant.cateType != null && "meifa".equalsIgnoreCase(merchant.cateType)){
								intent.setClass(activity, LiFaShiMerchantDetailActivity.class);
							}else if("peixunzhanhui".equalsIgnoreCase(merchant.cateType)){
								intent.setClass(activity, PeixunzhanhuiMerchantDetailActivity.class);
							}else{
								intent.setClass(activity, MerchantDetailActivity.class);
							}
							activity.startActivity(intent);
						}
					});
					
					// A later getView call that receives this row reads the tag back as a
					// ViewHolderLeft, so it must be set before the row is returned.
					convertView.setTag(merchantHolder);
					
					break;
				case 1:
					convertView = inflator.inflate(R.layout.home_zhuanti_list_item, null);
					final ViewHolderRight zhuantiHolder = new ViewHolderRight();
					zhuantiHolder.image = (ImageView)convertView.findViewById(R.id.zhuanti_img);
					
					
					final ZhuantiVO zhuanti = (ZhuantiVO)vo;
					AsynImageLoader.showImageAsyn(zhuantiHolder.image,zhuanti.image,options,animateFirstListener,R.drawable.no_logo);
					
					// Same dispatch on zhuanTiKey as in the recycled branch; both copies must list
					// the same keys in the same order.
					zhuantiHolder.image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							AccountInfo account = QHClientApplication.getInstance().getAccountInfo();
							
							Intent zhuantiIntent;
							if("yonghuhuodong".equals(zhuanti.zhuanTiKey)){//用户活动列表
								zhuantiIntent = new Intent();
								zhuantiIntent.setClass(activity, UserActivityListActivity.class);
								activity.startActivity(zhuantiIntent);
							}else if("yonghuhuodongxiangqing".equals(zhuanti.zhuanTiKey)){//用户活动详情
								if(StringUtils.isNotNull(zhuanti.userActivityId)){
									zhuantiIntent = new Intent();
									zhuantiIntent.putExtra("isFromMyJoin", false);
									zhuantiIntent.putExtra("uaid",zhuanti.userActivityId);
									zhuantiIntent.setClass(activity, UserActivityDetailActivity.class);
									activity.startActivity(zhuantiIntent);
								}
							}else if("tuijianshanghu".equals(zhuanti.zhuanTiKey)){//推荐商户
								if(StringUtils.isNotNull(zhuanti.mid)){
									zhuantiIntent = new Intent();
									zhuantiIntent.putExtra("merchantId", zhuanti.mid);
									zhuantiIntent.setClass(activity, MerchantDetailActivity.class);
									activity.startActivity(zhuantiIntent);
								}
							}else if("choujiang".equals(zhuanti.zhuanTiKey)){//抽奖活动
								
								if(account != null && QHClientApplication.getInstance().isLogined){
									Intent intent = new Intent();
									intent.setClass(activity, CircleActivity.class);
									activity.startActivity(intent);
								}else{
									Intent intent = new Intent();
									intent.setClass(activity, LoginActivity.class);
									activity.startActivity(intent);
								}
								
							}else if("zhongyi".equals(zhuanti.zhuanTiKey)){//中医养生
								
								zhuantiIntent = new Intent();
								zhuantiIntent.setClass(activity, YoulechangMainActivity.class);
								activity.startActivity(zhuantiIntent);
								
								
							}else if("shanghu".equals(zhuanti.zhuanTiKey)){//商户详情
								
								if(StringUtils.isNotNull(zhuanti.mid)){
									zhuantiIntent = new Intent();
									zhuantiIntent.putExtra("merchantId", zhuanti.mid);
									zhuantiIntent.setClass(activity, MerchantDetailActivity.class);
									activity.startActivity(zhuantiIntent);
								}
								
							}else if("zhuanti".equals(zhuanti.zhuanTiKey)){
								if(StringUtils.isNotNull(zhuanti.url)){
									zhuantiIntent = new Intent();
									zhuantiIntent.putExtra("zhuantiId",zhuanti.id);
									zhuantiIntent.putExtra("url", zhuanti.url);
									zhuantiIntent.putExtra("title", zhuanti.title);
									zhuantiIntent.putExtra("shareContent", zhuanti.shareContent);
									zhuantiIntent.setClass(activity,ZhuantiDetailWebActivity.class);
									activity.startActivity(zhuantiIntent);
								}
								
							}else if("youhuihuodong".equals(zhuanti.zhuanTiKey)){
								
								Intent zhuantiIntent1 = new Intent(activity,MerchantActivityListActivity.class);
								zhuantiIntent1.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								activity.startActivity(zhuantiIntent1);
								
							}else if("youhuixiangqing".equals(zhuanti.zhuanTiKey)){
								if(StringUtils.isNotNull(zhuanti.mid)){
									
									Intent zhuantiIntent2 = new Intent(activity,MerchantActivityDetailActivity.class);
									zhuantiIntent2.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									zhuantiIntent2.putExtra("maid", zhuanti.mid);
									activity.startActivity(zhuantiIntent2);
									
								}
							}else{
								if(StringUtils.isNotNull(zhuanti.mid)){
									zhuantiIntent = new Intent();
									zhuantiIntent.putExtra("merchantId", zhuanti.mid);
									zhuantiIntent.setClass(activity, MerchantDetailActivity.class);
									activity.startActivity(zhuantiIntent);
								}else if(StringUtils.isNotNull(zhuanti.userActivityId)){
									zhuantiIntent = new Intent();
									zhuantiIntent.putExtra("isFromMyJoin", false);
									zhuantiIntent.putExtra("uaid",zhuanti.userActivityId);
									zhuantiIntent.setClass(activity, UserActivityDetailActivity.class);
									activity.startActivity(zhuantiIntent);
								}else if(StringUtils.isNotNull(zhuanti.url)){
									zhuantiIntent = new Intent();
									zhuantiIntent.putExtra("zhuantiId",zhuanti.id);
									zhuantiIntent.putExtra("url", zhuanti.url);
									zhuantiIntent.putExtra("title", zhuanti.title);
									zhuantiIntent.putExtra("shareContent", zhuanti.shareContent);
									zhuantiIntent.setClass(activity,ZhuantiDetailWebActivity.class);
									activity.startActivity(zhuantiIntent);
								}
							}
							
						}
					});
					
					// Storing the holder lets a recycled topic row rebind without calling
					// findViewById again.
					convertView.setTag(zhuantiHolder);
					break;
				default:
					break;
				}
				
			}
			
			
			// Returns the bound row, recycled or newly inflated, for the ListView to display at
			// position.
			return convertView;
		}
	}
	
	
	
	
	/**
	 * Any type text other than "merchant", null included, maps to 1, so every non-merchant item is
	 * treated as a topic banner.
	 */
	@Override
	public int getItemViewType(int position) {
		HomeVO vo = (HomeVO)getItem(position);
		return "merchant".equals(vo.type) ? 0 : 1;
	}


	/**
	 * Must equal the number of distinct values getItemViewType returns, 0 and 1, so the ListView
	 * keeps one recycle pool per type and hands getView rows of the matching layout.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

}
