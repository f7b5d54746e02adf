/*
 * Shows one entertainment merchant's detail screen: each onResume requests the detail by the
 * "yuleId" extra, parses the reply into merchantDetail, and merchantUpdateHandler draws it on the
 * main thread. The click handlers read that same merchantDetail to choose where to go next (login,
 * phone binding, an existing reservation, taking a number, an appointment, ordering, comments or
 * following) from the login state, business hours and the merchant's enable, online and yuding
 * flags. Photo sharing runs through showChooseDialog, then onActivityResult, then goToShare, which
 * hands one compressed file to SharePicture. currentTime links the camera's output file name
 * across those calls and is kept in the saved instance state.
 */
package com.welritra.quhao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.PaiduiConditionAdapter;
import com.welritra.quhao.adapter.YlcReservationAdapter;
import com.welritra.quhao.data.ReservationData;
import com.welritra.quhao.task.GetMerchantDetailTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.ScreenInfo;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.http.CommonHTTPRequest;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.util.tool.FileUtil;
import com.welritra.quhao.util.tool.ImageUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.util.tool.SharedprefUtil;
import com.welritra.quhao.view.expandtextview.ExpandableTextViewSec;
import com.welritra.quhao.vo.Haoma;
import com.welritra.quhao.vo.Merchant;
import com.welritra.quhao.vo.MerchantDetailVO;
import com.welritra.quhao.vo.ReservationVO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class YlcMerchantDetailActivity extends QuhaoBaseActivity {
	/**
	 * Tag for every Log call in this class; it is the fully qualified class name.
	 */
	private String TAG = YlcMerchantDetailActivity.class.getName();

	private TextView YlcMerchantName;
	private ImageView YlcMerchantImage;
	private TextView YlcMerchantTime;
	private TextView YlcMerchantDescription;

	private String YlcMerchantId;
	private ImageView YlcMap;
	private LinearLayout creatCommonLayout;
	private LinearLayout ylcCommentLayout;
	private Button btnQuhao;
	private Button btnXiadan;
	private Button btnPaizhao;
	private LinearLayout myNumberLayout;
	private ImageView btnAttentionImg;
	private LinearLayout btnAttentionLayout;
	private ListView paiduiListView;
	private PaiduiConditionAdapter paiduiAdapter;
	private LinearLayout ylcPaiduiLayout;
	private ListView reservationListView;
	private TextView tvPaiduiEmpty;
	private TextView reservationListEmpty;
	/**
	 * Parsed server reply; it stays null until the first load succeeds, and every click handler
	 * checks it, or its merchant, before using it.
	 */
	private MerchantDetailVO merchantDetail;
	private YlcReservationAdapter reservationAdapter;
	
	/**
	 * Timestamp used only to build the camera file name; showChooseDialog and onActivityResult
	 * must see the same value, or the result would point at a file that was never written.
	 */
	private String currentTime;
	/**
	 * What value the message carries; unlockHandler receives it all through this class, delayed by
	 * 0 or 10 ms or sent at once.
	 */
	protected final int UNLOCK_CLICK = 1000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, and btnBack is used straight after it.
		setContentView(R.layout.ylc_merchant_detail_layout);
		super.onCreate(savedInstanceState);

		btnBack.setOnClickListener(goBack(this));
		Intent intent = getIntent();
		// Merchant id used in the detail, click and attention URLs and passed on to the activities
		// that are started; it is null if the intent lacks the "yuleId" extra.
		YlcMerchantId = intent.getStringExtra("yuleId");
		
		// A screen rebuilt while the camera was open keeps the capture's file name.
		currentTime = savedInstanceState == null ? String.valueOf(System.currentTimeMillis()) : savedInstanceState.getString("currentTime");
		
		YlcMerchantName = (TextView) findViewById(R.id.category_type_title);
		YlcMerchantImage = (ImageView) findViewById(R.id.iv_game_item);
		YlcMerchantTime = (TextView) findViewById(R.id.tv_kfsj);
		YlcMerchantDescription = (TextView) findViewById(R.id.tv_yxjs_detail);
		
		myNumberLayout = (LinearLayout) findViewById(R.id.my_get_number_layout);
		
		creatCommonLayout = (LinearLayout) findViewById(R.id.creat_common_layout);
		creatCommonLayout.setOnClickListener(this);
		
		ylcCommentLayout = (LinearLayout) findViewById(R.id.ylc_comment_layout);
		ylcCommentLayout.setOnClickListener(this);
		
		btnAttentionLayout = (LinearLayout) findViewById(R.id.btn_ylc_attention_layout);
		btnAttentionImg = (ImageView) findViewById(R.id.btn_ylc_attention_img);
		
		btnAttentionLayout.setOnClickListener(this);
		
		paiduiListView = (ListView) findViewById(R.id.paidui_condition_list);
		tvPaiduiEmpty = (TextView)findViewById(R.id.ylc_paidui_list_empty);
		paiduiListView.setEmptyView(tvPaiduiEmpty);
		
		ylcPaiduiLayout = (LinearLayout) findViewById(R.id.paidui_condition_layout);
		
		reservationListView = (ListView)findViewById(R.id.reservationListView);
		reservationListEmpty = (TextView)findViewById(R.id.reservation_list_empty);
		reservationListView.setEmptyView(reservationListEmpty);
		
		YlcMap = (ImageView) findViewById(R.id.im_item_map);

		btnBack.setOnClickListener(goBack(this));
		btnQuhao = (Button) findViewById(R.id.one_quhao);
		btnQuhao.setOnClickListener(this);
		btnXiadan = (Button) findViewById(R.id.two_xiadan);
		btnXiadan.setOnClickListener(this);
		btnPaizhao = (Button) findViewById(R.id.three_paizhao);
		btnPaizhao.setOnClickListener(this);
		
		// The loading bar stays up and the data pane hidden until the load ends in
		// merchantUpdateHandler, or in a failure path of getMerchantDetail.
		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);
		
		// Only sends the click request here; the detail itself is loaded in onResume, which runs
		// after onCreate.
		mClick();
	}
	
	/**
	 * Shows the queue section and fills it from merchantDetail.haoma.paiduiList, or shows the
	 * empty view when the detail, haoma or the list is null or the list is empty.
	 */
	@SuppressWarnings("deprecation")
	private void handerPaidui(){
		
		ylcPaiduiLayout.setVisibility(View.VISIBLE);
		
		if( null != merchantDetail && null != merchantDetail.haoma && null != merchantDetail.haoma.paiduiList && merchantDetail.haoma.paiduiList.size() > 0){
			Haoma haoma = merchantDetail.haoma;
			
			// The empty view was attached in onCreate, so getEmptyView() is not null here.
			paiduiListView.getEmptyView().setVisibility(View.GONE);
			
			
			paiduiAdapter = new PaiduiConditionAdapter(YlcMerchantDetailActivity.this, paiduiListView, haoma.paiduiList);
			paiduiListView.setAdapter(paiduiAdapter);
			
			// Sums the measured height of every row so the ListView can be sized to show all rows
			// at once; measure(0, 0) passes unspecified specs, so each row reports its natural
			// height.
			int totalHeight = 0;
			int len = paiduiAdapter.getCount();
	        for (int i = 0; i < len; i++) { 
	            View listItem = paiduiAdapter.getView(i, null, paiduiListView);
	            listItem.measure(0, 0);
	            totalHeight += listItem.getMeasuredHeight();
	        } 

	        ViewGroup.LayoutParams params = paiduiListView.getLayoutParams();
	        // Adds one divider between each pair of rows: three rows of 60 px with a 1 px divider
	        // give 180 + 1 * (3 - 1) = 182 px.
	        params.height = totalHeight + (paiduiListView.getDividerHeight() * (paiduiListView.getCount() - 1));
	       
	        paiduiListView.setLayoutParams(params);
			
	        paiduiAdapter.notifyDataSetChanged();
		}else{
			ylcPaiduiLayout.setVisibility(View.VISIBLE);
			paiduiListView.getEmptyView().setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Sends an "mclick" request for this merchant with two empty callbacks, so its reply changes
	 * nothing on screen; without a network, or on any exception, it only posts UNLOCK_CLICK.
	 */
	private void mClick(){
		try {
			//获取accountId,如果尚未登录,则为空
			String accountId = "";
			// accountId is computed here but is not part of the mclick URL.
			if(null!=QHClientApplication.getInstance().accountInfo)
			accountId = QHClientApplication.getInstance().getAccountInfo().getAccountId();
			if(!ActivityUtil.isNetWorkAvailable(this.getApplicationContext())){
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			}else{
				String url = "mclick?mid="+YlcMerchantId;
				GetMerchantDetailTask task = new GetMerchantDetailTask(0, this, url);
				task.execute(new Runnable() {
					@Override
					public void run() {
					}
				}, new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		} catch (Exception e) {
		    unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
		}
	}
		 
	
	/**
	 * Requests the full merchant detail; onResume calls it, so the screen reloads each time it
	 * returns to the front, for example after login or after taking a number.
	 */
	private void getMerchantDetail() {
		try {
			//获取accountId,如果尚未登录,则为空
			String accountId = "";
			// When no account is loaded, accountId stays "", and the URL then carries an empty
			// accountId parameter.
			if(null!=QHClientApplication.getInstance().accountInfo)
			accountId = QHClientApplication.getInstance().getAccountInfo().getAccountId();
			
			if(!ActivityUtil.isNetWorkAvailable(this.getApplicationContext())){
				Toast.makeText(this.getApplicationContext(), R.string.network_error_info, Toast.LENGTH_SHORT).show();
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
			}else{
				// For merchant 42 and a logged-out user, the path is
				// "querytMerchantDetail?merchantId=42&accountId=&isLogined=false".
				String url = "querytMerchantDetail?merchantId="+YlcMerchantId+"&accountId="+accountId+"&isLogined="+QHClientApplication.getInstance().isLogined;
				GetMerchantDetailTask task = new GetMerchantDetailTask(0, this, url);
				// The first callback reads the task's JsonPack, stores the parsed result in
				// merchantDetail, and posts it to merchantUpdateHandler with what = 200.
				task.execute(new Runnable() {
					@Override
					public void run() {
						JsonPack jsonPack = task.jsonPack;
						merchantDetail= ParseJson.getMerchantDetail(jsonPack.getObj());
						merchantUpdateHandler.obtainMessage(200,merchantDetail).sendToTarget();
					}
				}, new Runnable() {
					// The second callback ends the loading state without data: the pane is shown,
					// the queue section is forced visible through its handler, and the my-number
					// section is hidden.
					@Override
					public void run() {
						findViewById(R.id.loadingbar).setVisibility(View.GONE);
						findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
						
						//处理排队情况
						ylcPaiduiLayoutHandler.sendEmptyMessage(200);
						
						myNumberLayoutHandler.sendEmptyMessage(200);
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
						
					}
				});
			}
		} catch (Exception e) {
			findViewById(R.id.loadingbar).setVisibility(View.GONE);
			findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
			e.printStackTrace();
		}
	}
	
	/**
	 * getMerchantDetail runs before super.onResume; as a result, every return to this screen sends
	 * a new detail request.
	 */
	protected void onResume() {
		getMerchantDetail();
		Log.d(TAG, "onResume");
		super.onResume();
	}

	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the camera file's timestamp so that onCreate can restore it when the activity is
		// rebuilt while the camera is open.
		outState.putString("currentTime", currentTime);
	}
	@Override
	public void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
	}
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * Draws merchantDetail on the main thread once the load succeeds; it handles only what = 200.
	 * It first hides the loading bar and fills the queue list, then sets text, image and button
	 * states, and always ends by posting UNLOCK_CLICK.
	 */
	private Handler merchantUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				super.handleMessage(msg);
				
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				
				handerPaidui();
				if (null != merchantDetail) {
					Merchant merchant = merchantDetail.merchant;
					if (null != merchant) {
						YlcMerchantName.setText(merchant.name);
						ScreenInfo screenInfo = new ScreenInfo(YlcMerchantDetailActivity.this);
	
						// The merchant image gets the full width and one third of the screen
						// height, for example 640 px on a 1920 px tall screen.
						ViewGroup.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, screenInfo.getHeight() / 3);
						YlcMerchantImage.setLayoutParams(ll);
						DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.no_logo) // 设置图片下载期间显示的图片
						.showImageForEmptyUri(R.drawable.no_logo) // 设置图片Uri为空或是错误的时候显示的图片
						.showImageOnFail(R.drawable.no_logo) // 设置图片加载或解码过程中发生错误显示的图片
						.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
						.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
						.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
						.imageScaleType(ImageScaleType.EXACTLY) // 设置图片以如何的编码方式显示
						.build();
						AsynImageLoader.showImageAsyn(YlcMerchantImage, merchant.merchantImage, options, animateFirstListener,
								R.drawable.no_logo);
	
						// Shown as "开放时间:" followed by openTime~closeTime, so both values appear
						// exactly as the server sent them.
						YlcMerchantTime.setText("开放时间:"+merchant.openTime+"~"+merchant.closeTime);
						YlcMerchantDescription.setText(merchant.description);
						// An empty image URL is replaced by the no_logo drawable directly, in
						// addition to the loader's showImageForEmptyUri fallback.
						if (StringUtils.isNull(merchant.merchantImage)) {
							YlcMerchantImage.setImageResource(R.drawable.no_logo);
						}
						
						ExpandableTextViewSec comment = (ExpandableTextViewSec)findViewById(R.id.ylc_comment_content);
						TextView commentDate = (TextView) findViewById(R.id.ylc_comment_date);
						comment.setText(merchant.commentContent);
						commentDate.setText(merchant.commentDate);
						
						// The follow button is enabled only in this branch; the branches with no
						// detail or no merchant disable it and show the outline heart.
						btnAttentionLayout.setEnabled(true);
						//判断是否已经关注
						if (merchant.isAttention) {
							btnAttentionImg.setImageResource(R.drawable.ic_xinxing_baise_shiti);
						}else {
							btnAttentionImg.setImageResource(R.drawable.ic_xinxing_baise);
						}
						
						
						
						// For an enabled merchant, the buttons depend on online or yuding and on
						// business hours; when neither flag is set, both buttons keep their
						// previous state.
						if(merchant.enable){
							if(merchant.online || merchant.yuding){
								boolean flag = checkYingyeshijian(merchant.openTime, merchant.closeTime);
								if(flag){
									btnQuhao.setEnabled(true);
									btnQuhao.setText("取号");
									btnXiadan.setEnabled(true);
								}else{
									btnQuhao.setEnabled(false);
									btnQuhao.setText("离线");
									btnXiadan.setEnabled(false);
								}
							}
							
							// A guest sees no reservation list and no my-number section; a
							// logged-in user sees the list, or its empty view when rvos is null or
							// empty.
							if(!QHClientApplication.getInstance().isLogined || null==QHClientApplication.getInstance().accountInfo ){
								reservationListView.getEmptyView().setVisibility(View.GONE);
								reservationListView.setVisibility(View.GONE);
								myNumberLayout.setVisibility(View.GONE);
							}else{
								myNumberLayout.setVisibility(View.VISIBLE);
								reservationListView.setVisibility(View.VISIBLE);
								if(merchantDetail.rvos == null || merchantDetail.rvos.isEmpty()){
									reservationListView.setVisibility(View.GONE);
									reservationListView.getEmptyView().setVisibility(View.VISIBLE);
								}else{
									// The same layout params object is set back on the view; the
									// view's size does not change.
									LinearLayout.LayoutParams reservations = (LinearLayout.LayoutParams) reservationListView.getLayoutParams();
									reservationListView.setLayoutParams(reservations);
									reservationListView.invalidate();
									
									Haoma haoma = merchantDetail.haoma;
									 
									// Builds one seat code per queue row whose seatNo matches any
									// reservation's seatNumber, so the codes follow queue order,
									// not rvos order; with rows A, B, C and a reservation on C,
									// the list is [getSeatCode(2)].
									List<String> codeList = new ArrayList<String>();
									for(int i=0,k=haoma.paiduiList.size();i<k;i++){
										for(int j=0,l=merchantDetail.rvos.size();j<l;j++){
											if(haoma.paiduiList.get(i).seatNo.equals(merchantDetail.rvos.get(j).seatNumber)){
												// The row index i is what picks the code, so the
												// codes line up with the positions in paiduiList.
												String code = QHClientApplication.getInstance().getSeatCode(i);
												codeList.add(code);
												break;
											}
										}
									}
									
									reservationAdapter = new YlcReservationAdapter(YlcMerchantDetailActivity.this,reservationListView,merchantDetail.rvos,codeList);
									reservationListView.setAdapter(reservationAdapter);
									reservationAdapter.notifyDataSetChanged();
									reservationListView.getEmptyView().setVisibility(View.GONE);
									unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
								}
								
							}
						}else{
							// Disabled merchants start with both buttons off; only a merchant with
							// cityCode "021" that is inside business hours gets the take-number
							// button back. Ordering stays disabled either way.
							btnXiadan.setEnabled(false);
							btnQuhao.setEnabled(false);
							btnQuhao.setText("离线");
							
							myNumberLayout.setVisibility(View.GONE);
							//判断是否是上海地区 商户
							if("021".equals(merchant.cityCode) && checkYingyeshijian(merchant.openTime, merchant.closeTime)){
								btnQuhao.setEnabled(true);
								btnQuhao.setText("取号");
							}else{
								btnQuhao.setEnabled(false);
								btnQuhao.setText("离线");
							}
							
						}
					}else{
						// Detail loaded but with no merchant: every action is turned off.
						btnAttentionLayout.setEnabled(false);
						btnAttentionImg.setImageResource(R.drawable.ic_xinxing_baise);
						btnQuhao.setEnabled(false);
						btnXiadan.setEnabled(false);
						myNumberLayout.setVisibility(View.GONE);
					}
				}else{
					// No parsed detail at all: same disabled state as when the merchant is
					// missing.
					btnAttentionLayout.setEnabled(false);
					btnAttentionImg.setImageResource(R.drawable.ic_xinxing_baise);
					btnXiadan.setEnabled(false);
					btnQuhao.setEnabled(false);
					myNumberLayout.setVisibility(View.GONE);
				}
				// Releases the click lock after every render, whatever branch ran above.
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
			}
		}
	};
	/**
	 * 检查营业时间
	 */
	private boolean checkYingyeshijian(String openTime,String closeTime) {
		// Returns true only when the current time lies strictly between the opening and closing
		// hour. Only the digits before ':' are read, so "09:30" counts as 09:00. Either time being
		// empty gives false.
		boolean flag = false;
		if(StringUtils.isNull(openTime)||StringUtils.isNull(closeTime)){
			return flag;
		}
		Calendar cal = Calendar.getInstance();
		// The isNull check above has already returned for empty times, so both parses below always
		// run and these starting values are replaced.
		int openHourAtDay = 25;
		if(StringUtils.isNotNull(openTime))
		 openHourAtDay = Integer.valueOf(openTime.substring(0, openTime.indexOf(":")));
		int closeHourAtDay = 23;
		if(StringUtils.isNotNull(closeTime))
		closeHourAtDay = Integer.valueOf(closeTime.substring(0, closeTime.indexOf(":")));
		// Both bounds are set on today's date with minute 0; the current seconds and milliseconds
		// are kept from getInstance.
		Calendar openTimeCal = Calendar.getInstance();
		openTimeCal.set(Calendar.HOUR_OF_DAY, openHourAtDay);
		openTimeCal.set(Calendar.MINUTE, 0);
		Calendar closeTimeCal = Calendar.getInstance();
		closeTimeCal.set(Calendar.HOUR_OF_DAY, closeHourAtDay);
		closeTimeCal.set(Calendar.MINUTE, 0);
		//如果关闭时间在0点~4点之间,则后推一天
		if(closeHourAtDay>=0&&closeHourAtDay<=4)
			if(openHourAtDay>closeHourAtDay&&cal.before(closeTimeCal))
				openTimeCal.add(Calendar.DAY_OF_MONTH, -1);
			else
				closeTimeCal.add(Calendar.DAY_OF_MONTH, 1);
		// Both comparisons are strict, so a time equal to a bound gives false.
		if(cal.after(openTimeCal)&&cal.before(closeTimeCal))
			flag = true; 
		return flag;
	}

	/**
	 * Routes clicks from the buttons and layouts this class registered. The isClick flag blocks a
	 * second click until an UNLOCK_CLICK message is handled.
	 */
	@Override
	public void onClick(View view) {
		if(!isClick){
			isClick = true;
			switch (view.getId()) {
			case R.id.one_quhao:{
				// The lock release is posted at once for take-number, so the early exits below
				// need no message of their own.
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				// Any break inside this block leaves the whole switch, since the case body is in
				// braces and break applies to the switch.
				if (null != merchantDetail && null != merchantDetail.merchant) {
					//判断是否登录
					if (QHClientApplication.getInstance().isLogined && null != QHClientApplication.getInstance().accountInfo) {
						
						//判断是否已经录入手机号
						if(StringUtils.isNull(QHClientApplication.getInstance().getAccountInfo().getPhone())){
							// A logged-in user with no phone bound is sent to UpdatePhoneActivity,
							// and no number is taken.
							Toast.makeText(this, "亲，请先绑定手机号", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(this, UpdatePhoneActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							break;
						}
						
						// An existing reservation takes priority: the first one in rvos opens
						// MyReservationActivity, and no new number is taken.
						if (null != merchantDetail.rvos && !merchantDetail.rvos.isEmpty()) {
							//跳转到我的号码页面
							ReservationVO rvo = merchantDetail.rvos.get(0);
							ReservationData dataRvo = new ReservationData();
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
							Intent intent1 = new Intent();
							Bundle b = new Bundle();
							b.putParcelable("rvo", dataRvo);
							intent1.putExtras(b);
							intent1.putExtra("merchantId", merchantDetail.merchant.id);
							if(StringUtils.isNotNull(merchantDetail.merchant.openTime))
							intent1.putExtra("openTime", merchantDetail.merchant.openTime);
							if(StringUtils.isNotNull(merchantDetail.merchant.closeTime))
							intent1.putExtra("closeTime", merchantDetail.merchant.closeTime);
							// Finds the seat code of the queue row that matches the reservation's
							// seatNumber; it stays "" when no row matches.
							String code = "";
							for(int i=0,k=merchantDetail.haoma.paiduiList.size();i<k;i++){
								if(merchantDetail.haoma.paiduiList.get(i).seatNo.equals(dataRvo.seatNumber)){
									code = QHClientApplication.getInstance().getSeatCode(i);
									break;
								}
							}
							intent1.putExtra("seatCode", code);
							
							// In this branch canYuding also needs business hours, while the
							// GetNumberActivity branch below checks only the merchant flags and
							// city code.
							boolean canYuding = false;
							if( null != merchantDetail && null!=merchantDetail.merchant && merchantDetail.merchant.enable && merchantDetail.merchant.yuding && checkYingyeshijian(merchantDetail.merchant.openTime, merchantDetail.merchant.closeTime))
								canYuding = true;
							else if( null != merchantDetail && null!=merchantDetail.merchant && !merchantDetail.merchant.enable && "021".equals(merchantDetail.merchant.cityCode) && checkYingyeshijian(merchantDetail.merchant.openTime, merchantDetail.merchant.closeTime)){
								canYuding = true;
							}
							intent1.putExtra("canYuding", canYuding);
							intent1.putExtra("address", merchantDetail.merchant.address);
							intent1.putExtra("mImg", merchantDetail.merchant.merchantImage);
							intent1.putExtra("mname", merchantDetail.merchant.name);
							intent1.putExtra("phone", merchantDetail.merchant.phone);
							intent1.putExtra("lat", merchantDetail.merchant.lat);
							intent1.putExtra("lng", merchantDetail.merchant.lng);
							intent1.putExtra("mType", merchantDetail.merchant.yuleType);
							intent1.setClass(this, MyReservationActivity.class);
							this.startActivity(intent1);
							
						} else if(null!=merchantDetail.haoma && null!=merchantDetail.haoma.paiduiList && !merchantDetail.haoma.paiduiList.isEmpty()){
							//判断营业时间
							if(!checkYingyeshijian(merchantDetail.merchant.openTime, merchantDetail.merchant.closeTime)){
								Toast.makeText(this, "亲，还未到营业时间哦。", Toast.LENGTH_SHORT).show();
								break;
							}
							
							// Outside this check, a merchant that is disabled or offline gives no
							// number. The warning is shown only when the merchant is neither in
							// "021" nor bookable; otherwise the click does nothing.
							if( null != merchantDetail && null!=merchantDetail.merchant && (!merchantDetail.merchant.enable||!merchantDetail.merchant.online)){
								if(!"021".equals(merchantDetail.merchant.cityCode) && !merchantDetail.merchant.yuding){
									Toast.makeText(this, "商家原因，暂时无法取号。", Toast.LENGTH_SHORT).show();
								}
								break;
							}
							
							//进入取号页面
							Intent intent = new Intent();
							intent.putExtra("merchantId", YlcMerchantId);
							intent.putExtra("mname", merchantDetail.merchant.name);
							intent.putExtra("address", merchantDetail.merchant.address);
							intent.putExtra("mImg", merchantDetail.merchant.merchantImage);
							intent.putExtra("phone", merchantDetail.merchant.phone);
							intent.putExtra("lat", merchantDetail.merchant.lat);
							intent.putExtra("lng", merchantDetail.merchant.lng);
							if(StringUtils.isNotNull(merchantDetail.merchant.openTime))
								intent.putExtra("openTime", merchantDetail.merchant.openTime);
							if(StringUtils.isNotNull(merchantDetail.merchant.closeTime))
								intent.putExtra("closeTime", merchantDetail.merchant.closeTime);
							// canYuding is true for an enabled merchant that takes bookings, or
							// for a disabled merchant in "021"; hours are already checked above.
							boolean canYuding = false;
							if( null != merchantDetail && null!=merchantDetail.merchant && merchantDetail.merchant.enable && merchantDetail.merchant.yuding)
								canYuding = true;
							else if( null != merchantDetail && null!=merchantDetail.merchant && !merchantDetail.merchant.enable && "021".equals(merchantDetail.merchant.cityCode)){
								canYuding = true;
							}
							intent.putExtra("canYuding", canYuding);
							// This screen always passes the fixed type "ylcmerchant", while
							// MyReservationActivity receives the merchant's yuleType.
							intent.putExtra("mType", "ylcmerchant");
							intent.setClass(this, GetNumberActivity.class);
							this.startActivity(intent);
						}else{
							//判断营业时间
							if(!checkYingyeshijian(merchantDetail.merchant.openTime, merchantDetail.merchant.closeTime)){
								Toast.makeText(this, "亲，还未到营业时间哦。", Toast.LENGTH_SHORT).show();
								break;
							}
							
							// With no queue rows, an appointment is offered to a disabled "021"
							// merchant or to an enabled merchant that takes bookings; any other
							// merchant gets the warning.
							if("021".equals(merchantDetail.merchant.cityCode) && merchantDetail.merchant.enable == false){
								//免费预约
									Intent intent2 = new Intent(this, CreateAppointmentActivity.class);
									intent2.putExtra("merchantId", merchantDetail.merchant.id);
									intent2.putExtra("address", merchantDetail.merchant.address);
									intent2.putExtra("mImg", merchantDetail.merchant.merchantImage);
									intent2.putExtra("mname", merchantDetail.merchant.name);
									if(StringUtils.isNotNull(merchantDetail.merchant.openTime))
									intent2.putExtra("openTime", merchantDetail.merchant.openTime);
									if(StringUtils.isNotNull(merchantDetail.merchant.closeTime))
									intent2.putExtra("closeTime", merchantDetail.merchant.closeTime);
									intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent2);
							}else if(merchantDetail.merchant.enable && merchantDetail.merchant.yuding){
									Intent intent2 = new Intent(this, CreateAppointmentActivity.class);
									intent2.putExtra("merchantId", merchantDetail.merchant.id);
									intent2.putExtra("address", merchantDetail.merchant.address);
									intent2.putExtra("mImg", merchantDetail.merchant.merchantImage);
									intent2.putExtra("mname", merchantDetail.merchant.name);
									if(StringUtils.isNotNull(merchantDetail.merchant.openTime))
									intent2.putExtra("openTime", merchantDetail.merchant.openTime);
									if(StringUtils.isNotNull(merchantDetail.merchant.closeTime))
									intent2.putExtra("closeTime", merchantDetail.merchant.closeTime);
									intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent2);
							}else{
								Toast.makeText(this, "商家原因，暂时无法取号。", Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						//跳转到登陆界面
						
						Intent intent = new Intent(this, LoginActivity.class);
						// The login screen gets this class name and the merchant id.
						intent.putExtra("activityName", YlcMerchantDetailActivity.class.getName());
						intent.putExtra("merchantId", YlcMerchantId);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
			}
				break;
			case R.id.two_xiadan:
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				// Before the detail has loaded (or when its load failed) there is no merchant to order from.
				if (null == merchantDetail || null == merchantDetail.merchant) {
					break;
				}
				//判断是否登陆
					if (QHClientApplication.getInstance().isLogined && null != QHClientApplication.getInstance().accountInfo) {
							// Ordering needs login; a guest is sent to LoginActivity with no
							// extras and no flags.
							Intent intent2 = new Intent(this, MerchantFoodsActivity.class);
							intent2.putExtra("merchantId", YlcMerchantId);
							intent2.putExtra("address", merchantDetail.merchant.address);
							intent2.putExtra("mImg", merchantDetail.merchant.merchantImage);
							intent2.putExtra("mname", merchantDetail.merchant.name);
							startActivity(intent2);
					}else{
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
						Intent intent = new Intent(this, LoginActivity.class);
						startActivity(intent);
					}
				break;
			case R.id.three_paizhao:
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				// A fresh timestamp for each photo action, so every capture writes to a new file
				// name.
				currentTime = String.valueOf(System.currentTimeMillis());
				showChooseDialog();
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				break;
			case R.id.im_item_map:
				
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				break;
			case R.id.btn_ylc_attention_layout:
				// Following needs a loaded merchant and a non-empty merchant id; otherwise the
				// click only releases the lock.
				if(null != merchantDetail && null != merchantDetail.merchant && !StringUtils.isNull(YlcMerchantId)){
					//判断是否登陆
					if (QHClientApplication.getInstance().isLogined && null != QHClientApplication.getInstance().accountInfo) {
						//在此对关注操作进行处理
						//如果用户已经关注商家,则此时点击,为取消关注,反之则为关注
						
						
							new Thread(new Runnable() {

								@Override
								public void run() {
									// The Toasts are shown on the main thread, and this thread's
									// looper is quit before loop() in finally, so the thread ends.
									Looper.prepare();
									String accountId = SharedprefUtil.get(YlcMerchantDetailActivity.this, "ACCOUNT_ID", "");
									String merchantId = YlcMerchantId;
									// flag 1 means the merchant is followed now, so the request
									// cancels the follow; flag 0 asks to follow. The stored state
									// changes only after attentionHandler sees "success".
									int flag = merchantDetail.merchant.isAttention?1:0;
									try {
										//请求服务器操作
										Log.v(TAG, "pay attention to merchant, account id  : "+accountId+" , merchant ID : "+merchantId+",flag : "+flag);
										
										
										if (!ActivityUtil.isNetWorkAvailable(YlcMerchantDetailActivity.this.getApplicationContext())) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(YlcMerchantDetailActivity.this.getApplicationContext(), R.string.network_error_info, Toast.LENGTH_SHORT).show();
												}
											});
											unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
											return;
										}
										
										// The account id comes from shared preferences here, not
										// from accountInfo as in the detail request.
										String url = "updateAttention?mid="+merchantId+"&accountId="+accountId+"&flag="+flag;
										String buf = CommonHTTPRequest.get(url);
										
										// The raw reply text goes to attentionHandler on the main
										// thread, which shows the result and releases the lock.
										attentionHandler.obtainMessage(200,buf).sendToTarget();
									} catch (Exception e) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(YlcMerchantDetailActivity.this, R.string.committing_failed, Toast.LENGTH_SHORT).show();
											}
										});
										unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
										e.printStackTrace();
									}finally{
										Looper.myLooper().quit();
										Looper.loop();
									}
								}
							}).start();
							
					}else{
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
						//跳转到登陆界面
						Intent intent = new Intent(this, LoginActivity.class);
						intent.putExtra("activityName", YlcMerchantDetailActivity.class.getName());
						intent.putExtra("notGetNumber", "true");
						intent.putExtra("merchantId", YlcMerchantId);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}else{
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
				}
					break;
			case R.id.creat_common_layout:
			    if( null == merchantDetail || null == merchantDetail.merchant){
			        unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
			        return;
			    }
				// Writing a comment needs no login check and passes an empty rId, with isCommented
				// set to "false".
				Intent intent = new Intent();
					//无需登录验证
				intent.putExtra("rId", "");
				intent.putExtra("mid", YlcMerchantId);
				intent.putExtra("isCommented", "false");
				intent.putExtra("address", merchantDetail.merchant.address);
				intent.putExtra("mImg", merchantDetail.merchant.merchantImage);
				intent.putExtra("mname", merchantDetail.merchant.name);
				intent.setClass(this, YlcCreateCommentActivity.class);
				startActivity(intent);
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				break;
			case R.id.ylc_comment_layout:
				// The comment list opens only when the merchant already has comment text.
				if(null != merchantDetail && null != merchantDetail.merchant && StringUtils.isNotNull(merchantDetail.merchant.commentContent)){
					Log.d("", "the commentContent : "+merchantDetail.merchant.commentContent);
					Intent intent2 = new Intent(this, CommentsMerchantActivity.class);
					intent2.putExtra("merchantId", merchantDetail.merchant.id);
					intent2.putExtra("grade", merchantDetail.merchant.grade);
					intent2.putExtra("renjun", merchantDetail.merchant.averageCost);
					intent2.putExtra("address", merchantDetail.merchant.address);
					intent2.putExtra("mImg", merchantDetail.merchant.merchantImage);
					intent2.putExtra("mname", merchantDetail.merchant.name);
					intent2.putExtra("mType", "ylcMerchant");
					intent2.putExtra("cateType", merchantDetail.merchant.cateType);
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
					this.startActivity(intent2);
				}else{
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
				}
				break;
			default:
				break;
		}
		}
	}
	 
	//关注操作接口调用结果
	private Handler attentionHandler = new Handler() {
		// Applies the reply of the follow request for what = 200. Only the exact text "success"
		// flips merchant.isAttention and the heart icon. Any other reply keeps the stored state,
		// redraws the icon from it, and shows committing_failed.
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				super.handleMessage(msg);
				String buf = String.valueOf(msg.obj);
				if(StringUtils.isNull(buf)){
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					Toast.makeText(YlcMerchantDetailActivity.this, R.string.committing_failed, Toast.LENGTH_SHORT).show();
					if (merchantDetail.merchant.isAttention) {
						btnAttentionImg.setImageResource(R.drawable.ic_xinxing_baise_shiti);
					}else {
						btnAttentionImg.setImageResource(R.drawable.ic_xinxing_baise);
					}
				}else if("success".equals(buf)){
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					if (merchantDetail.merchant.isAttention) {
						Toast.makeText(YlcMerchantDetailActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
						btnAttentionImg.setImageResource(R.drawable.ic_xinxing_baise);
						merchantDetail.merchant.isAttention = false;
					}else {
						Toast.makeText(YlcMerchantDetailActivity.this, "关注商户成功", Toast.LENGTH_SHORT).show();
						btnAttentionImg.setImageResource(R.drawable.ic_xinxing_baise_shiti);
						merchantDetail.merchant.isAttention = true;
					}
				}else{
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					Toast.makeText(YlcMerchantDetailActivity.this, R.string.committing_failed, Toast.LENGTH_SHORT).show();
					if (merchantDetail.merchant.isAttention) {
						btnAttentionImg.setImageResource(R.drawable.ic_xinxing_baise_shiti);
					}else {
						btnAttentionImg.setImageResource(R.drawable.ic_xinxing_baise);
					}
				}
			}
		}
	};

	/**
	 * Used by the load-failure callback to hide the my-number section.
	 */
	private Handler myNumberLayoutHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                super.handleMessage(msg);
                myNumberLayout.setVisibility(View.GONE);
            }
        }
	};
	
	/**
	 * Used by the load-failure callback so the queue section, and its empty view, stay visible
	 * without data.
	 */
	private Handler ylcPaiduiLayoutHandler = new Handler(){
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                super.handleMessage(msg);
                ylcPaiduiLayout.setVisibility(View.VISIBLE);
            }
        }
	};
	
	/**
	 * The item index is also the request code: 0 opens the gallery and 1 opens the camera, and
	 * onActivityResult tells them apart by that number.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };  
	 
	/**
	 * Shows the gallery or camera choice. The dialog stays open on outside touches and closes only
	 * by choosing an item or pressing the cancel button.
	 */
	private void showChooseDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选择图片分享")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent();
							intentFromGallery.setType("image/*"); // 设置文件类型
							intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intentFromGallery, 0);
							break;
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可以用，可用进行存储
							if (FileUtil.hasSdcard()) {
								// The capture target is "<ACCOUNT_ID>_<currentTime>_ylczp.jpg" in
								// the app cache directory, the same name onActivityResult rebuilds
								// for request 1.
								File appDir = StorageUtils.getCacheDirectory(YlcMerchantDetailActivity.this);
								intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(appDir,SharedprefUtil.get(YlcMerchantDetailActivity.this, "ACCOUNT_ID", "")+"_"+currentTime+"_"+"ylczp.jpg")));
							}
							// Without an SD card, no output file is set; the camera is still
							// started, but the result for request 1 is then ignored.
							startActivityForResult(intentFromCapture, 1);
							break;
							default:
								break;
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				}).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
	}

	private String picPath = null;

	// 调用相册或相机后拿到图片地址
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result other than RESULT_CANCELED is handled, keyed by the request codes 0 and 1
		// from showChooseDialog.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case 0:
				try {
					// The gallery Uri is resolved to a file path through the MediaStore DATA
					// column; any failure, for example null data, is only printed, and nothing is
					// shared.
					Uri originalUri = data.getData(); // 获得图片的uri
					String[] proj = { MediaStore.Images.Media.DATA };
					// 好像是android多媒体数据库的封装接口，具体的看Android文档
					Cursor cursor = managedQuery(originalUri, proj, null, null,
							null);
					// 按我个人理解 这个是获得用户选择的图片的索引值
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// 将光标移至开头 ，这个很重要，不小心很容易引起越界
					cursor.moveToFirst();
					// 最后根据索引值获取图片路径
					String path = cursor.getString(column_index);
					goToShare(path);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case 1:
				// The photo file is found by rebuilding its name from currentTime, which is why
				// that value must match the one used when the camera started.
				if (FileUtil.hasSdcard()) {
					File appDir = StorageUtils.getCacheDirectory(YlcMerchantDetailActivity.this);
					File tempFile = new File(appDir,SharedprefUtil.get(this, "ACCOUNT_ID", "") + "_" + currentTime+"_"+"ylczp.jpg");
					goToShare(tempFile.toString());
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 分享图片
	 */
	private void goToShare(String path) {
		// Reads the EXIF rotation first, then decodes the image; the rotation is applied to the
		// bitmap before it is compressed.
		int degree = ImageUtil.readPictureDegree(path);
		Bitmap bmp = ImageUtil.getimage(path);
		FileOutputStream fos = null;
		try {
			// Every share writes to the same cache file, "temp.jpg", which replaces the one before
			// it.
			File appDir = StorageUtils.getCacheDirectory(YlcMerchantDetailActivity.this);
			File image = new File(appDir,"temp.jpg");
			if (!image.exists()) {
				image.createNewFile();
			}
			fos = new FileOutputStream(image);
			if (bmp != null) {
				Matrix m = new Matrix();
				// Rotates by the EXIF angle; createBitmap returns a new bitmap of the rotated
				// size.
				m.setRotate(degree, (float) bmp.getWidth(),
						(float) bmp.getHeight());
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), m, true);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				// The loop repeats at quality 100 once and then lowers it by 10 per pass until the
				// JPEG is 50 KB or less: a first result of 120 KB is encoded again at 100, then at
				// 90, 80 and so on.
				int options = 100;
				// 压缩到50KB以内
				while (baos.toByteArray().length / 1024 > 50) {
					baos.reset();
					bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
					options -= 10;
				}
				fos.write(baos.toByteArray());
				fos.flush();
				fos.close();
				// picPath is set only when a bitmap was decoded; otherwise it keeps its earlier
				// value, which is null before the first share.
				picPath = image.getAbsolutePath();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// SharePicture is started in every case, even when writing failed, with whatever picPath
		// holds.
		Intent intent = new Intent(YlcMerchantDetailActivity.this, SharePicture.class);
		intent.putExtra("path", picPath);
		startActivity(intent);
	}

	/**
	 * Returns false, so touch events are never consumed here and pass on to normal handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
