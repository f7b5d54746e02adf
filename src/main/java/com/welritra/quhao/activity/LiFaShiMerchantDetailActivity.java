/*
 * Shows one hair-salon merchant's detail and lets the user take a queue number, book a stylist,
 * follow, share, call or open related screens. onCreate binds views and sends a one-off mclick
 * request. Each onResume fetches the detail with a Volley GET, parses it into merchantDetail and
 * posts code 100 to mainHandler, which fills the views, puts a plain-queue entry first in the
 * stylist list and sets the take-number buttons by opening hours. getNormalNumber reports its
 * outcome to mainHandler as codes that are shown in dialogs. onClick ignores taps while isClick is
 * set, and its branches post UNLOCK_CLICK to unlockHandler to accept taps again.
 */
package com.welritra.quhao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.system.text.ShortMessage;

import com.amap.api.location.AMapLocation;
import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;
import com.tendcloud.tenddata.TCAgent;
import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.MeiFaAdapter;
import com.welritra.quhao.adapter.MerchantDetailLifashiDetailCommentAdapter;
import com.welritra.quhao.data.MerchantData;
import com.welritra.quhao.task.GetMerchantDetailTask;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.http.CommonHTTPRequest;
import com.welritra.quhao.util.tool.FileUtil;
import com.welritra.quhao.util.tool.ImageUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.util.tool.QuhaoConstant;
import com.welritra.quhao.util.tool.SharedprefUtil;
import com.welritra.quhao.view.dialog.MyAlertDialog;
import com.welritra.quhao.view.listview.horizontal.HorizontalListView;
import com.welritra.quhao.vo.Comment;
import com.welritra.quhao.vo.FaxingshiHaomaVO;
import com.welritra.quhao.vo.Merchant;
import com.welritra.quhao.vo.MerchantDetailVO;
import com.welritra.quhao.vo.ReservationVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * btnBack, isClick and unlockHandler are not declared in this class, and onClick and onTouch are
 * overrides, so the base activity supplies the click and touch listener contracts that
 * setOnClickListenner relies on.
 */
public class LiFaShiMerchantDetailActivity extends QuhaoBaseActivity{

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		// A no-title window must be requested before setContentView, because a window refuses
		// feature requests once content has been added. The layout is also in place before
		// super.onCreate runs.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.merchant_detail_lifashi_layout);
		super.onCreate(savedInstanceState); 	
		
		// The queue is built on the application context rather than the activity. Its requests
		// carry the LOGTAG tag, so onStop can cancel them by tag, and onDestroy stops the whole
		// queue.
		mVolleyQueue = Volley.newRequestQueue(this.getApplicationContext());
		
		Intent intent = this.getIntent();
		// merchantId is joined as-is into the mclick, detail and nahao URLs. If the extra is
		// absent, the text "null" ends up in those URLs.
		merchantId = intent.getStringExtra("merchantId");
		// The saved logo path is used only by showShare, and only when it is non-empty. With no
		// saved path, the share goes out without an image.
		shareImagePath = FileUtil.saveLogo(this);
		this.btnBack.setOnClickListener(goBack(this, this.getClass().getName()));	
		// These options are handed to MeiFaAdapter for the stylist images. no_logo is shown while
		// an image loads, when the URI is empty and when loading fails, and results are cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.no_logo)
		.showImageForEmptyUri(R.drawable.no_logo)
		.showImageOnFail(R.drawable.no_logo)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		 
		findViewById();
		setOnClickListenner();
		
		// The loading bar stays up and the data area stays hidden until mainHandler handles a
		// message. The no-network branch of getLiFaShiMerchantDetail also swaps them.
		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);
		// The click-count request is sent once for each activity creation. The detail itself is
		// fetched again on every onResume.
		mClick();
		
		// Index 0 of the horizontal list is always the plain-queue entry that mainHandler inserts
		// before the stylists, so a tap at position 0 means taking an ordinary number. Any other
		// position means a stylist.
		this.meifalistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This is the same test that mainHandler and getNormalNumber use: a plain queue
				// exists when haoma has a non-empty paiduiList.
				boolean haveNormalPaidui = false;
				if(merchantDetail.haoma != null && merchantDetail.haoma.paiduiList != null && !merchantDetail.haoma.paiduiList.isEmpty()){
					haveNormalPaidui = true;
				}
				// A non-empty rvos means the user already holds a reservation, so a second plain
				// number is refused before any request is sent.
				if(position == 0 && haveNormalPaidui && merchantDetail.rvos != null && merchantDetail.rvos.size() > 0){
					mydialog("您已经取过号了，请不要重复取号哦");
				}else if(position == 0 && haveNormalPaidui && (merchantDetail.rvos == null || merchantDetail.rvos.isEmpty())){
					// The cancel listener is empty, so only the confirm button does anything, and
					// it calls getNormalNumber.
					MyAlertDialog dialog = new MyAlertDialog(LiFaShiMerchantDetailActivity.this)
					.builder()
					.setTitle("不指定理发师")
					.setMsg("确认要取号预约吗？")
					.setNegativeButton("取消", new View.OnClickListener() {
						@Override
						public void onClick(View v) {

						}
					});
					dialog.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//直接取号
							getNormalNumber();
						}
					});
					dialog.show();
				}else{
					//如果可以预约并且该用户没有人在排队，直接提交预约到填写提单的页面
					boolean canYuding = false;
					// Booking is allowed when the merchant is enabled and accepts bookings, or
					// when it is disabled but its cityCode is "021". The GetNumber button case
					// repeats this same rule.
					if(merchantDetail != null && merchantDetail.merchant != null && merchantDetail.merchant.enable && merchantDetail.merchant.yuding){
						canYuding = true;
					}else if(merchantDetail != null && merchantDetail.merchant != null && !merchantDetail.merchant.enable && "021".equals(merchantDetail.merchant.cityCode)){
						//上海的商家直接提交预约
						canYuding = true;
					}
					// With no plain queue but booking allowed, position 0 leads to the appointment
					// form instead. The open and close times are added only when they are
					// non-empty, so the receiver sees those extras as absent rather than empty.
					if(canYuding && !haveNormalPaidui && position == 0){
						Intent intentChat = new Intent(LiFaShiMerchantDetailActivity.this, CreateAppointmentActivity.class);
						intentChat.putExtra("merchantId", merchantDetail.merchant.id);
						intentChat.putExtra("address", merchantDetail.merchant.address);
						intentChat.putExtra("mImg", merchantDetail.merchant.merchantImage);
						intentChat.putExtra("mname", merchantDetail.merchant.name);
						if(StringUtils.isNotNull(merchantDetail.merchant.openTime)){
							intentChat.putExtra("openTime", merchantDetail.merchant.openTime);
						}
						if(StringUtils.isNotNull(merchantDetail.merchant.closeTime)){
							intentChat.putExtra("closeTime", merchantDetail.merchant.closeTime);
						}
						intentChat.putExtra("cateType","meifa");
						intentChat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						LiFaShiMerchantDetailActivity.this.startActivity(intentChat);
					}else if(merchantDetail != null && merchantDetail.merchant != null && merchantDetail.merchant.meiFaVOs != null && !merchantDetail.merchant.meiFaVOs.isEmpty() && merchantDetail.merchant.meiFaVOs.size()-1 >= position-1){
						Intent intent = new Intent();
						intent.setClass(LiFaShiMerchantDetailActivity.this, ZaoXingShiDetailActivity.class);
						intent.putExtra("merchantId", merchantDetail.merchant.id);
						intent.putExtra("merchantImage", merchantDetail.merchant.merchantImage);
						//是否已经取过号了
						boolean isGetnumber = false;
						// The flag tells the stylist screen whether the user already holds a
						// reservation at this merchant, using the same rvos test as the position-0
						// check above.
						if(merchantDetail.rvos != null && !merchantDetail.rvos.isEmpty()){
							isGetnumber = true;
						}
						intent.putExtra("isGetnumber", isGetnumber);
						intent.putExtra("prefix", QHClientApplication.getInstance().getSeatCode(position));
						intent.putExtra("id", merchantDetail.merchant.meiFaVOs.get(position).id);
						intent.putExtra("openTime", merchantDetail.merchant.openTime);
						intent.putExtra("closeTime", merchantDetail.merchant.closeTime);
						LiFaShiMerchantDetailActivity.this.startActivity(intent);
					}
				}	
			}
		});
		// The comment row opens the full comment list only when a latest comment exists. This
		// listener never sets isClick, but it still schedules an unlock.
		comentlListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(merchantDetail != null && merchantDetail.merchant != null && StringUtils.isNotNull(merchantDetail.merchant.commentContent)){
					Log.d("","the commentContent : "+merchantDetail.merchant.commentContent);
					
					Intent intent = new Intent(LiFaShiMerchantDetailActivity.this, CommentsMerchantActivity.class);
					intent.putExtra("merchantId", merchantDetail.merchant.id);
					intent.putExtra("grade", merchantDetail.merchant.grade);
					intent.putExtra("renjun", merchantDetail.merchant.averageCost);
					intent.putExtra("address", merchantDetail.merchant.address);
					intent.putExtra("mImg", merchantDetail.merchant.merchantImage);
					intent.putExtra("mname", merchantDetail.merchant.name);
					intent.putExtra("cateType","meifadian");
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
					LiFaShiMerchantDetailActivity.this.startActivity(intent);
				}		
			}
		});
	}
	/**
	 * This no-argument overload binds every view field. It must run before setOnClickListenner,
	 * which dereferences these fields. Activity.findViewById(int) is still called elsewhere for
	 * the loading bar and data area.
	 */
	public void findViewById(){
		merchantName = (TextView)this.findViewById(R.id.lifashi_merchant_tv_merchentname);
		merchantImg = (ImageView)this.findViewById(R.id.lifashi_merchant_ig_image);
		merchantAddress = (TextView)this.findViewById(R.id.lifashi_merchant_tv_adr);
		merchantBusinessTime = (TextView)this.findViewById(R.id.lifashi_merchant_tv_opentime);
		adressimgclick = (ImageView)this.findViewById(R.id.lifashi_merchant_ig_adrclick);
		phone = (TextView)this.findViewById(R.id.lifashi_merchant_tv_phone);
		phoneclick = (ImageView)this.findViewById(R.id.lifashi_merchant_ig_phoneclick);
		showmorezaoixngshi = (LinearLayout)this.findViewById(R.id.lifashi_merchant_ll_showmore);
		desimgclick = (ImageView)this.findViewById(R.id.lifashi_merchant_ig_dsrclick);
		descraiption = (TextView)this.findViewById(R.id.lifashi_merchant_tv_descraption);
		comentlListView = (ListView)this.findViewById(R.id.lifashi_merchant_lv_comment);
		commentclick = (ImageView)this.findViewById(R.id.lifashi_merchant_ig_commentclick);
		nocomment = (TextView)this.findViewById(R.id.lifashi_merchant_tv_nocoment);
		showmorecomment = (LinearLayout)this.findViewById(R.id.lifashi_merchant_ll_showmorecomment);
		meifalistview = (HorizontalListView)this.findViewById(R.id.lifashi_menchant_horizon_listview);
		merchanttitle = (TextView)this.findViewById(R.id.lifashi_merchant_tv_title);
		btnshared = (ImageView)this.findViewById(R.id.btn_share_img);
		btnattendion= (ImageView)this.findViewById(R.id.btn_attention_img);
		phoneLayout = (LinearLayout)this.findViewById(R.id.lifashi_merchant_ll_myphone);
		youhuiLayout = (LinearLayout)this.findViewById(R.id.youhui_layout);
		adressLayout = (LinearLayout)this.findViewById(R.id.lifashi_merchant_ll_adress);
		deslLayout = (RelativeLayout)this.findViewById(R.id.lifashi_merchant_ll_description);
		btnGetNumber = (Button)this.findViewById(R.id.lifashi_merchangt_ll_GetNumber);
		btnDiandan = (Button)this.findViewById(R.id.btn_diandan);
		zaoxingshiTextView = (TextView)this.findViewById(R.id.lifashi_merchant_tv_zaoxingshi);
	}
	/**
	 * Every registered view is routed to onClick and passes its isClick gate. Five of them have no
	 * case there: showmorecomment, showmorezaoixngshi, desimgclick, phoneclick and adressimgclick.
	 * Those five fall to the default branch, which only releases the lock.
	 */
	public void setOnClickListenner(){
		merchantImg.setOnClickListener(this);
		showmorecomment.setOnClickListener(this);
		showmorezaoixngshi.setOnClickListener(this);
		commentclick.setOnClickListener(this);
		desimgclick.setOnClickListener(this);
		phoneclick.setOnClickListener(this);
		adressimgclick.setOnClickListener(this);
		btnshared.setOnClickListener(this);
		btnattendion.setOnClickListener(this);
		youhuiLayout.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		adressLayout.setOnClickListener(this);
		deslLayout.setOnClickListener(this);
		btnGetNumber.setOnClickListener(this);
		btnDiandan.setOnClickListener(this);
	}	
	/**
	 * LOGTAG is both the log tag and the Volley request tag. That lets onStop cancel only the
	 * requests sent from this screen.
	 */
	private String LOGTAG = LiFaShiMerchantDetailActivity.class.getName();
	private TextView merchantAddress,merchantBusinessTime,phone,descraiption,merchantName,nocomment,merchanttitle,zaoxingshiTextView;
	private ImageView merchantImg,commentclick,adressimgclick,desimgclick,phoneclick,btnshared,btnattendion;
	private ListView comentlListView;
	private LinearLayout showmorezaoixngshi,showmorecomment,phoneLayout,adressLayout,youhuiLayout;
	private RelativeLayout deslLayout;
	/**
	 * merchantDetail is replaced by each detail response. It is read by the list listeners and
	 * onClick, and also by the follow worker thread.
	 */
	private MerchantDetailVO merchantDetail;
	/**
	 * The adapter is created on the first successful load. Later loads swap in the new list
	 * through vos.
	 */
	private MeiFaAdapter meiFaAdapter;
	private RequestQueue mVolleyQueue;
	private HorizontalListView meifalistview;
	private String merchantId,shareImagePath;
	private Button btnGetNumber,btnDiandan;
	private DisplayImageOptions options;
	/**
	 * reservation is set by the nahao response before code 1000 is posted, and it is read when
	 * that code is handled.
	 */
	private ReservationVO reservation;	
	
	/**
	 * UNLOCK_CLICK is only ever sent to unlockHandler. The case 1000 in mainHandler is a different
	 * message on a different handler.
	 */
	private final int UNLOCK_CLICK = 1000;
	
	/**
	 * A Handler built with no looper binds to the thread that creates it. This field is
	 * initialised while the activity is constructed on the main thread, so handleMessage can touch
	 * views. Code 100 is a parsed detail, 200 an empty or unparsable reply, 300 a failed request,
	 * 400 no network, 500–900 take-number failures and 1000 a number taken.
	 */
	private Handler mainHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			//接受到任务完成的消息就解除卡锁防止页面卡死
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			
			// Every code, including the error codes, swaps the loading bar for the data area. The
			// screen therefore never stays on the spinner once any result arrives.
			findViewById(R.id.loadingbar).setVisibility(View.GONE);
			findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
			
			switch (msg.what){
			case 100:
				if(merchantDetail != null ){	
					Merchant merchant = merchantDetail.merchant;
					if(merchant != null){
						//显示logo
						Picasso p = Picasso.with(LiFaShiMerchantDetailActivity.this);
						RequestCreator rq = null;
						// The large image is preferred, then the small one, then the bundled
						// no_logo drawable.
						if(StringUtils.isNotNull(merchant.merchantImageBig)){
							rq = p.load(merchant.merchantImageBig);
						}else if(StringUtils.isNotNull(merchant.merchantImage)){
							rq = p.load(merchant.merchantImage);
						}else{
							rq = p.load(R.drawable.no_logo);
						}
						
						if(rq != null){
							rq.fit().centerCrop();
							// The transform draws ic_shuiyin over the fitted image through
							// createBitmap. When a new bitmap comes back, the input is recycled,
							// because a Picasso transformation that returns a different bitmap
							// must recycle its source. key() names the cached transformed result.
							rq.transform(new Transformation() {
					
								@Override
								public Bitmap transform(Bitmap bitmap) {
									Bitmap logo = BitmapFactory.decodeResource(LiFaShiMerchantDetailActivity.this.getResources(), R.drawable.ic_shuiyin);
									Bitmap bitmap2 =LiFaShiMerchantDetailActivity.createBitmap(
											bitmap, logo, null);
									if (bitmap != bitmap2) {
										bitmap.recycle();
								    }
									return bitmap2;
								}
							
								@Override
								public String key() {
									return "watermark";
								}
						});
					rq.into(merchantImg);
				}
				
				merchantName.setText(merchant.name);
				merchanttitle.setText(merchant.name);
				merchantAddress.setText(merchant.address);
				if(StringUtils.isNull(merchant.address)){
					merchantAddress.setText("暂无地址");
				}
				// The text is built first and then overwritten: with "暂无" if either time is empty,
				// or with "凌晨" before the close time if the close hour is 0–4. For example, 10:00
				// and 02:00 give "营业时间：10:00~ 凌晨 02:00".
				merchantBusinessTime.setText("营业时间：" + merchant.openTime + "~" +merchant.closeTime);
				if(StringUtils.isNull(merchant.openTime) || StringUtils.isNull(merchant.closeTime)){
					merchantBusinessTime.setText("营业时间：暂无");
				}
				if(StringUtils.isNotNull(merchant.openTime) && StringUtils.isNotNull(merchant.closeTime)){
					// The hour is the text before the first colon, so closeTime must contain a
					// colon. With "02:00" this step yields 2.
					Integer closeHour = Integer.valueOf(merchant.closeTime.substring(0, merchant.closeTime.indexOf(":")).toString());
					if(closeHour >= 0 && closeHour<=4){
						merchantBusinessTime.setText("营业时间：" + merchant.openTime + "~ 凌晨 " +merchant.closeTime);
					}
				}
				if(merchant.phone != null ){
					// The phone field may hold several comma-separated numbers. Only the first is
					// shown here, while the call dialog in onClick offers all of them. split
					// always returns at least one element.
					String[] str = merchant.phone.split(",");
					if(str != null && str.length != 0){
						phone.setText(str[0]) ;
					}
				}else{
					phone.setText("暂无联系电话");
					}
				
				descraiption.setText(merchant.description);
				if(StringUtils.isNull(merchant.description)){
					descraiption.setText(R.string.no_desc);
				}
				//是否显示优惠券
				if(merchant.youhuiExist){
					youhuiLayout.setVisibility(View.VISIBLE);
				}else{
					youhuiLayout.setVisibility(View.GONE);
				}
				//构造评论列表
				if(merchant.commentContent != null && merchant.commentDate != null){
					comentlListView.setVisibility(View.VISIBLE);
					nocomment.setVisibility(View.GONE);
					Comment c = new Comment(
							"",
							merchant.commentNickName,
							merchant.id,
							merchant.name,
							merchant.address,
							"",
							"",
							0,
							0,
							0,
							0,
							merchant.commentContent,
							"",
							merchant.commentDate,
							"",
							"",
							"",
							merchant.commentUserImage,
							"",
							""
					);
					
					ArrayList<Comment> cos = new ArrayList<Comment>();
					cos.add(c);
					
					MerchantDetailLifashiDetailCommentAdapter commentAdapter = new MerchantDetailLifashiDetailCommentAdapter(
							LiFaShiMerchantDetailActivity.this, 
							comentlListView, 
							cos
					);
					comentlListView.setAdapter(commentAdapter);
					// The list is sized to hold every row instead of scrolling on its own. Each
					// row is measured with an unspecified spec (measure(0, 0)), and the row
					// heights are summed with the dividers between them. One row of 120 px gives a
					// height of 120, since a single row has no divider.
					int totalHeight = 0;
				    int len = commentAdapter.getCount();
				    for (int i = 0; i < len; i++) { 
				        View listItem = commentAdapter.getView(i, null, comentlListView);
				        listItem.measure(0, 0);
				        totalHeight += listItem.getMeasuredHeight(); 
				    }
				    ViewGroup.LayoutParams params = comentlListView.getLayoutParams();
				    params.height = totalHeight + (comentlListView.getDividerHeight() * (comentlListView.getCount() - 1));
				    comentlListView.setLayoutParams(params);
					commentAdapter.notifyDataSetChanged();
				}else{
					comentlListView.setVisibility(View.GONE);
					nocomment.setVisibility(View.VISIBLE);
				}
				//显示关注图片
				if(merchantDetail.merchant.isAttention){
					btnattendion.setImageResource(R.drawable.ic_xinxing_baise_shiti);
				}else{
					btnattendion.setImageResource(R.drawable.ic_xinxing_baise);
				}
				
				//构造不指定美发师编号
				if(merchantDetail.haoma != null && merchantDetail.haoma.paiduiList != null && !merchantDetail.haoma.paiduiList.isEmpty()){
					int number = 0;
					if(merchantDetail.haoma.paiduiList.get(0).maxNumber != 0){
						number = merchantDetail.haoma.paiduiList.get(0).maxNumber - merchantDetail.haoma.paiduiList.get(0).currentNumber;
						if(number<0){
							number = 0;
						}
					}
					FaxingshiHaomaVO vo = new FaxingshiHaomaVO(
							"",
							"",
							"",
							"", 
							"普通预约",
							"", 
							"drawable://2130838322",
							null, 
							"",
							String.valueOf(number),
							"1",
							"",
							"",
							0,
							0,
							0,
							0,		
							0,		
							false				
					);
					merchant.meiFaVOs.add(0, vo);
				}else{
					//没有排队的
					FaxingshiHaomaVO vo = new FaxingshiHaomaVO(
							"",
							"",
							"",
							"", 
							"普通预约",
							"", 
							"drawable://2130838322",
							null, 
							"",
							"0",
							"1",
							"",
							"",
							0,
							0,
							0,
							0,		
							0,		
							false				
					);
					merchant.meiFaVOs.add(0, vo);
				}
				
				// The count includes the placeholder, so a merchant with two stylists shows
				// "造型师(3)".
				zaoxingshiTextView.setText("造型师"); 
				
				if(merchant.meiFaVOs != null && merchant.meiFaVOs.size() >0){
					zaoxingshiTextView.setText("造型师"+"("+merchant.meiFaVOs.size()+")"); 
					meifalistview.setVisibility(View.VISIBLE);
					// The adapter is set again even when it is reused, so the list view rebinds to
					// the swapped vos.
					if(meiFaAdapter == null){
						meiFaAdapter = new MeiFaAdapter(LiFaShiMerchantDetailActivity.this, meifalistview, merchant.meiFaVOs,options,animateFirstListener);
					}else{
						meiFaAdapter.vos = merchant.meiFaVOs;
					}
					meifalistview.setAdapter(meiFaAdapter);	
					meiFaAdapter.notifyDataSetChanged();
				}
				
				// For an enabled merchant that is online or takes bookings, both buttons follow
				// checkYingyeshijian. If the merchant is neither online nor taking bookings, the
				// buttons keep whatever state they already had. A disabled merchant is usable only
				// when cityCode is "021", and otherwise shows "离线".
				if(merchant.enable){
					if(merchant.online || merchant.yuding){
						if(checkYingyeshijian(merchant.openTime, merchant.closeTime)){	
							btnGetNumber.setEnabled(true);
							btnGetNumber.setText("取号");
							btnDiandan.setEnabled(true);
						}else{
							btnGetNumber.setEnabled(false);
							btnGetNumber.setText("未到营业时间");
							btnDiandan.setEnabled(false);
						}
					}
					Log.d(LOGTAG, "check login state on MerchantDetailActivity, isLogined : " + QHClientApplication.getInstance().isLogined);
				}else{
					if("021".equalsIgnoreCase(merchant.cityCode)){
						btnDiandan.setEnabled(true);
						btnGetNumber.setEnabled(true);
						btnGetNumber.setText("取号");
					}else{
						btnDiandan.setEnabled(false);
						btnGetNumber.setEnabled(false);
						btnGetNumber.setText("离线");
					}
				}
				
			}else{
				//结果为空
				Toast.makeText(LiFaShiMerchantDetailActivity.this, "该商户可能正在维修，不在运营中", Toast.LENGTH_SHORT).show();
			}
				}else{
					Toast.makeText(LiFaShiMerchantDetailActivity.this, "该商户可能正在维修，不在运营中", Toast.LENGTH_SHORT).show();
				}
				// mainHandler already sent an immediate unlock at its start, and this adds a
				// second one 10 ms later for the success path.
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
				break;
			case 200:
				Toast.makeText(LiFaShiMerchantDetailActivity.this, "商户端出现异常，不在运营中", Toast.LENGTH_SHORT).show();
				break;
			case 300:
				Toast.makeText(LiFaShiMerchantDetailActivity.this, "网络不太好哦", Toast.LENGTH_SHORT).show();
				break;
			case 400:
				Toast.makeText(getApplicationContext(), R.string.network_error_info, Toast.LENGTH_SHORT).show();
				break;
			case 500:
				mydialog("亲，该商户暂不支持普通取号哦");
				break;
			case 600:
				mydialog("亲，当前商家已离线。");
				break;
			case 700:
				mydialog("您没有更多的号币了..");
				break;
			case 800:
				mydialog("您已经取过号了，请不要重复取号哦");
				break;
			case 801:
				mydialog("还未到营业时间，暂时不能取号！");
				break;
			case 900:
				mydialog("取号不成功，请您重新取号");
				break;
			case 1000:
				// beforeYou must be a numeric string for parseInt. For example, "3" gives the
				// first dialog, which says fewer than 5 are ahead, and "7" gives the one promising
				// an SMS when 5 remain.
				if(reservation != null && reservation.beforeYou != null){
					if(Integer.parseInt(reservation.beforeYou) < 5){
						mydialog("恭喜，取号成功！在你前面排队的不多于5桌，为了避免排队号码过期，请抓紧时间前往商家。");
					}else{
						mydialog("恭喜，取号成功！当你的排号前还有5位时，我们会用短信通知到你，继续享受你的免排队时间吧。");
					}
				}		
				break;
			}
		}
	};
	
	/**
	 * attentionHandler is also created on the main thread, so it receives the worker's reply there
	 * and can update views. Only what == 200 is handled. A null reply reaches this handler as the
	 * text "null", which is not "success", so it takes the failure branch. A failed reply keeps
	 * isAttention unchanged and redraws the heart to match it.
	 */
	private Handler attentionHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 200){
				super.handleMessage(msg);
				String buf = String.valueOf(msg.obj);							
				if(StringUtils.isNull(buf)){
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					Toast.makeText(LiFaShiMerchantDetailActivity.this, R.string.committing_failed, Toast.LENGTH_SHORT).show();
					if(merchantDetail.merchant.isAttention){
						btnattendion.setImageResource(R.drawable.ic_xinxing_baise_shiti);
					}else{
						btnattendion.setImageResource(R.drawable.ic_xinxing_baise);
					}
				}else{
					if("success".equals(buf)){
						unlockHandler.sendEmptyMessage(UNLOCK_CLICK);

						// A successful reply flips the stored state. The toast and icon are chosen
						// by the state before the flip, so true here means the user has just
						// unfollowed.
						if(merchantDetail.merchant.isAttention){
							Toast.makeText(LiFaShiMerchantDetailActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
							btnattendion.setImageResource(R.drawable.ic_xinxing_baise);
							merchantDetail.merchant.isAttention = false;
						}else{
							Toast.makeText(LiFaShiMerchantDetailActivity.this, "关注商户成功", Toast.LENGTH_SHORT).show();
							btnattendion.setImageResource(R.drawable.ic_xinxing_baise_shiti);
							merchantDetail.merchant.isAttention = true;
						}
					}else{
						unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
						Toast.makeText(LiFaShiMerchantDetailActivity.this, R.string.committing_failed, Toast.LENGTH_SHORT).show();
						if(merchantDetail.merchant.isAttention){
							btnattendion.setImageResource(R.drawable.ic_xinxing_baise_shiti);
						}else{
							btnattendion.setImageResource(R.drawable.ic_xinxing_baise);
						}
					}
				}
			}
			
		}
	};
	
	/**
	 * The 1 s delayed unlock is a fallback for the request path. The checks run in order: network,
	 * a plain queue to join, opening hours, then login. Each early exit unlocks at once, and all
	 * but the login exit also post a code to mainHandler. Only the first paiduiList entry's seatNo
	 * is ever requested.
	 */
	private void getNormalNumber(){
		unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
		if(!ActivityUtil.isNetWorkAvailable(this.getApplicationContext())){
			mainHandler.sendEmptyMessage(400);
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			return;
		}
		
		if(merchantDetail == null || merchantDetail.merchant == null || merchantDetail.haoma == null || merchantDetail.haoma.paiduiList == null || merchantDetail.haoma.paiduiList.isEmpty()){
			mainHandler.sendEmptyMessage(500);
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			return;
		}
		
		if(!checkYingyeshijian(merchantDetail.merchant.openTime, merchantDetail.merchant.closeTime)){
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			mainHandler.sendEmptyMessage(801);
			return;
		}
		AccountInfo account = QHClientApplication.getInstance().getAccountInfo();
		if(account == null || !QHClientApplication.getInstance().isLogined){
			Intent intent = new Intent();
			intent.setClass(this.getApplicationContext(), LoginActivity.class);
			startActivity(intent); 
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			return;
		}
		
		String url = QuhaoConstant.HTTP_URL +"nahao?"+"accountId="+ account.getAccountId()  + "&mid="+ merchantId + "&seatNumber="+ (merchantDetail.haoma.paiduiList.get(0).seatNo); 
    	StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
	        @Override
	        public void onResponse(String response) {       	
	    		// An empty reply or "false" gives 900, and "OFFLINE" gives 600. Anything else is
	    		// parsed as a reservation: tipValue NO_MORE_JIFEN gives 700, ALREADY_HAVE gives
	    		// 800, and any other value gives 1000.
	    		if(StringUtils.isNotNull(response) && !"false".equalsIgnoreCase(response)){
	    			if("OFFLINE".equals(response)){
	    				mainHandler.sendEmptyMessage(600);
	    			}else{
	    				reservation = ParseJson.getReservation(response);
	    				
	    				if("NO_MORE_JIFEN".equalsIgnoreCase(reservation.tipValue)){
	    					mainHandler.sendEmptyMessage(700);
	    				}else if("ALREADY_HAVE".equalsIgnoreCase(reservation.tipValue)){
	    					mainHandler.sendEmptyMessage(800);
	    				}else{
	    					mainHandler.sendEmptyMessage(1000);
	    				}
	    			}
	    			
	    		}else{
	    			mainHandler.sendEmptyMessage(900);
	    		}
	        }
    	}, 
		new Response.ErrorListener() {
	        @Override
	        public void onErrorResponse(VolleyError error) {
	        	 // The type checks have empty bodies, so every Volley error ends up as code 900.
	        	 if (error instanceof NetworkError) {
		  	        } else if (error instanceof ClientError) {
		  	        } else if (error instanceof ServerError) {
		  	        } else if (error instanceof AuthFailureError) {
		  	        } else if (error instanceof ParseError) {
		  	        } else if (error instanceof NoConnectionError) {
		  	        } else if (error instanceof TimeoutError) {
		  	        }
	        	 
	        	mainHandler.sendEmptyMessage(900);
	        }
    	}){
    		// Volley's base getHeaders returns an empty immutable map. This override therefore
    		// builds a new HashMap before adding the user-agent, because putting into the empty
    		// map would throw.
    		@Override
	        public Map<String, String> getHeaders() throws AuthFailureError {
	            Map<String, String> headers = super.getHeaders();
	            if (headers == null || headers.isEmpty()) {
	                headers = new HashMap<String, String>();
	            }
	            headers.put("user-agent", "QuhaoAndroid");
	 
	            return headers;
	        }
    	};
    	// The retry policy allows one retry. Volley grows the timeout by timeout × multiplier, so
    	// the first attempt waits 30 s and the retry waits 60 s.
    	stringRequest.setRetryPolicy(new DefaultRetryPolicy(
    			30000, 
    			1,
    			1.0F));
    	// Caching is off so a queue reply is never served from an earlier response. The tag lets
    	// onStop cancel the request.
    	stringRequest.setShouldCache(false);
    	stringRequest.setTag(LOGTAG);
    	mVolleyQueue.add(stringRequest); 
	}
	
	/**
	 * 在图片右下角画上水印，可选地在左上角写上文字
	 * @param src 原图
	 * @param watermark 水印图片
	 * @param title 水印文字
	 * @return
	 */
	public static Bitmap createBitmap(Bitmap src, Bitmap watermark, String title) {
        // The result is a fresh ARGB_8888 copy of the same size as src, and the caller decides
        // whether to recycle src. A null src gives null.
        if (src == null) {
            return null;
        }

        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);//创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(newb);
        cv.drawBitmap(src, 0, 0, null);//在 0，0坐标开始画入src
        Paint paint = new Paint();
        
        if (watermark != null) {
        	// The watermark is passed to ImageUtil.comp with a sixth of the width. Its
        	// bottom-right corner is then placed 5 px beyond the image edges. For a 600×400 image
        	// and a 100×50 result, it is drawn at (505, 355), so 5 px are cut from the right and
        	// bottom.
        	Bitmap bbb = ImageUtil.comp(watermark, w/6);
            int ww = bbb.getWidth();
            int wh = bbb.getHeight();
            cv.drawBitmap(bbb, w - ww + 5, h - wh + 5, paint);//画入水印
        }

        // The Picasso transform passes null, so the text is drawn only for other callers. Red bold
        // 22 px text is wrapped to the bitmap width and drawn from the top-left corner.
        if (title != null) {
            String familyName = "宋体";
            Typeface font = Typeface.create(familyName, Typeface.BOLD);
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(0xffff0000);
            textPaint.setTypeface(font);
            textPaint.setTextSize(22);
            //这里是自动换行的
            StaticLayout layout = new StaticLayout(title, textPaint, w, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
            layout.draw(cv);
        }

        cv.save(Canvas.ALL_SAVE_FLAG);//保存
        cv.restore();//恢复
        return newb;
    }

	
	@Override
	public void onClick(View v) {
		// Taps are dropped while isClick is true. Each case must schedule UNLOCK_CLICK, or further
		// taps stay ignored.
		if(isClick == true){
			return;
		}
		isClick = true;
		switch(v.getId()){
			//关注商户
			case R.id.btn_attention_img:
				if(merchantDetail != null && merchantDetail.merchant != null && !StringUtils.isNull(merchantDetail.merchant.id)){
					if(QHClientApplication.getInstance().isLogined && QHClientApplication.getInstance().accountInfo != null){
						//在新线程中关注或取消关注商户
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The Toasts are shown on the main thread, and this thread's looper
								// is quit before loop() in finally, so the thread ends after one tap.
								Looper.prepare();
								// The account id here comes from shared preferences, defaulting to
								// "". The login check above uses accountInfo instead.
								String accountId = SharedprefUtil.get(LiFaShiMerchantDetailActivity.this, "ACCOUNT_ID", "");
								String merchantId = merchantDetail.merchant.id;
								int flag = 0;
								boolean isAttention = merchantDetail.merchant.isAttention;
								try {
									// The flag reports the current state: 1 means the merchant is
									// followed now and the request is to unfollow, and 0 means
									// follow. For example, isAttention true sends flag=1, and a
									// "success" reply then shows "取消关注成功".
									flag = isAttention ? 1 : 0;
									Log.v(LOGTAG, "pay attention to merchant, account id  : " + accountId + " , merchant ID : " + merchantId+",flag : "+flag);
									if(!ActivityUtil.isNetWorkAvailable(LiFaShiMerchantDetailActivity.this.getApplicationContext())){
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(LiFaShiMerchantDetailActivity.this.getApplicationContext(), R.string.network_error_info, Toast.LENGTH_SHORT).show();
											}
										});
										unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
										return;
									}	
									
									String buf = CommonHTTPRequest.get("updateAttention?mid="
											+ merchantId
											+ "&accountId="
											+ accountId+"&flag="+flag );
									
									attentionHandler.obtainMessage(200, buf).sendToTarget();
									
									
								}catch (Exception e) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(LiFaShiMerchantDetailActivity.this, R.string.committing_failed, Toast.LENGTH_SHORT).show();
										}
									});
									unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
									e.printStackTrace();
								} finally {
									Looper.myLooper().quit();
									Looper.loop();
								}
							}
						}).start();		
					}else{
						// Without a login, the user goes to LoginActivity with extras naming this
						// activity and merchant.
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
						//用户没有登陆
						Intent intent1 = new Intent(this, LoginActivity.class);
						intent1.putExtra("activityName", LiFaShiMerchantDetailActivity.class.getName());
						intent1.putExtra("notGetNumber", "true");
						intent1.putExtra("merchantId", merchantId);
						intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent1);
					}
				}else{
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
				}
				break;
			case R.id.btn_share_img:
				// Sharing needs a loaded merchant, because showShare reads
				// merchantDetail.merchant.
				if(merchantDetail != null && merchantDetail.merchant != null){
					ShareSDK.initSDK(this);
					showShare(false,null, false); 
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
				}else{
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
				}
				break;
			//立即点单
			case R.id.btn_diandan:
				// Ordering requires a login, and without one only the login screen opens.
				if(merchantDetail != null && merchantDetail.merchant != null){
					if(QHClientApplication.getInstance().isLogined && QHClientApplication.getInstance().accountInfo != null){
						Intent intent1 = new Intent(this, MerchantFoodsActivity.class);
						intent1.putExtra("merchantId", merchantDetail.merchant.id);
						intent1.putExtra("address", merchantDetail.merchant.address);
						intent1.putExtra("mImg", merchantDetail.merchant.merchantImage);
						intent1.putExtra("mname", merchantDetail.merchant.name);
						startActivity(intent1);	
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
					}else{
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
						//用户没有登陆
						Intent intentLogin = new Intent(this,LoginActivity.class);
						startActivity(intentLogin);
					}
				}else{
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
				}
				break;
			//优惠活动
			case R.id.youhui_layout:
				if(merchantDetail != null && merchantDetail.merchant != null){
					// The discount list opens only when youhuiExist is set, which is the same flag
					// that decides whether youhuiLayout is visible.
					if(merchantDetail.merchant.youhuiExist){
						Intent youhuiIntent = new Intent(this,YouhuiListActivity.class);
						youhuiIntent.putExtra("merchantId", merchantDetail.merchant.id);
						startActivity(youhuiIntent);
					}
				}
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
				break;
			//普通取号 
			case R.id.lifashi_merchangt_ll_GetNumber:
				// The unlock is scheduled up front because this branch returns early in several
				// places. The checks run in order: login, a bound phone number, then opening
				// hours.
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
				if(merchantDetail != null && merchantDetail.merchant != null){
					if(!QHClientApplication.getInstance().isLogined || QHClientApplication.getInstance().accountInfo == null){
						Intent intentLogin = new Intent(this, LoginActivity.class);
						intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentLogin);
						return;
					}else{
						if(StringUtils.isNull(QHClientApplication.getInstance().getAccountInfo().getPhone())){
							Toast.makeText(this, "亲，请先绑定手机号", Toast.LENGTH_SHORT).show();
							Intent intentLogin = new Intent(this, UpdatePhoneActivity.class);
							intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intentLogin);
							return;
						}
						//判断营业时间
						if(!checkYingyeshijian(merchantDetail.merchant.openTime, merchantDetail.merchant.closeTime)){
							Toast.makeText(this, "亲，还未到营业时间哦。", Toast.LENGTH_SHORT).show();
							return;
						}
						
						//注意实行跳转
						Intent intentGetNumber = new Intent();
						intentGetNumber.putExtra("merchantId", merchantId);
						intentGetNumber.putExtra("mname", merchantDetail.merchant.name);
						intentGetNumber.putExtra("address", merchantDetail.merchant.address);
						intentGetNumber.putExtra("mImg", merchantDetail.merchant.merchantImage);
						intentGetNumber.putExtra("phone", merchantDetail.merchant.phone);
						intentGetNumber.putExtra("lat", merchantDetail.merchant.lat);
						intentGetNumber.putExtra("lng", merchantDetail.merchant.lng);
						if(StringUtils.isNotNull(merchantDetail.merchant.openTime)){
							intentGetNumber.putExtra("openTime", merchantDetail.merchant.openTime);
						}
						if(StringUtils.isNotNull(merchantDetail.merchant.closeTime)){
							intentGetNumber.putExtra("closeTime", merchantDetail.merchant.closeTime);
						}
						//该店是否支持预约
						boolean canYuding = false;
						if(merchantDetail != null && merchantDetail.merchant != null && merchantDetail.merchant.enable && merchantDetail.merchant.yuding){
							canYuding = true;
						}else if(merchantDetail != null && merchantDetail.merchant != null && !merchantDetail.merchant.enable && "021".equals(merchantDetail.merchant.cityCode)){
							//上海的商家直接提交预约
							canYuding = true;
						}
						intentGetNumber.putExtra("canYuding", canYuding);
						
						String seatNumber = "";
						boolean haveNormalPaidui = false;
						if(merchantDetail.haoma != null && merchantDetail.haoma.paiduiList != null && !merchantDetail.haoma.paiduiList.isEmpty()){
							haveNormalPaidui = true;
							seatNumber = (merchantDetail.haoma.paiduiList.get(0).seatNo);
						}
						intentGetNumber.putExtra("haveNormalPaidui", haveNormalPaidui);
						intentGetNumber.putExtra("seatNumber", seatNumber);
						//是否已经取过号了
						boolean isGetnumber = false;
						// isGetnumber is always false on this path, unlike the list tap, which
						// derives it from rvos.
						intentGetNumber.putExtra("isGetnumber", isGetnumber);
						Bundle bundle = new Bundle();
						// The Serializable list passed on includes the plain-queue placeholder at
						// index 0.
						bundle.putSerializable("faxingshilist", merchantDetail.merchant.meiFaVOs);
						intentGetNumber.putExtras(bundle);
						intentGetNumber.putExtra("cateType","meifa");
						intentGetNumber.setClass(this, FaxingshiListActivity.class);
						LiFaShiMerchantDetailActivity.this.startActivity(intentGetNumber);
					}
				}
				break;
			//到店图片
			case R.id.lifashi_merchant_ig_image:
				if(merchantDetail != null && merchantDetail.merchant != null){
					Intent intentImg = new Intent(this, MerchantImagesActivityThi.class);
					intentImg.putExtra("mImg", merchantDetail.merchant.merchantImage);
					intentImg.putExtra("merchantId", merchantDetail.merchant.id);
					intentImg.putExtra("merchantImg", merchantDetail.merchant.merchantImage);
					intentImg.putExtra("merchantName", merchantDetail.merchant.name);
					intentImg.putExtra("merchantPhone", merchantDetail.merchant.phone);
					intentImg.putExtra("merchantAddress", merchantDetail.merchant.address);
					intentImg.putExtra("merchantOpenTime", merchantDetail.merchant.openTime);
					intentImg.putExtra("merchantCloseTime", merchantDetail.merchant.closeTime);
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
					startActivity(intentImg);
				}
				else{
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);	
				}
				break;
		
			//点击拨打电话按钮 
			case R.id.lifashi_merchant_ll_myphone:
				// The dialog lists every comma-separated number. Choosing one opens the dialer
				// through the DIAL action, which places no call on its own.
				if(merchantDetail != null && merchantDetail.merchant != null && !StringUtils.isNull(merchantDetail.merchant.phone)){
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
					String phoneNO = merchantDetail.merchant.phone;
					if(StringUtils.isNotNull(phoneNO)){
						final String phones[] = phoneNO.split(",");
						AlertDialog dialog = new AlertDialog.Builder(this)
							.setTitle("亲，请选择号码拨打")
							.setItems(phones, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent phoneIntent = new Intent(
											"android.intent.action.DIAL", Uri
													.parse("tel:" + phones[which]));
									startActivity(phoneIntent);
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create();
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}else{
						Toast.makeText(this, "此商家还未添加联系方式", Toast.LENGTH_SHORT).show();
					}
				}else{
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
				}
				break; 
				//地址更多按钮
			case R.id.lifashi_merchant_ll_adress:
				if(merchantDetail != null && merchantDetail.merchant != null && !StringUtils.isNull(merchantDetail.merchant.id)){
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
					// The map screen receives a Parcelable MerchantData built from the merchant's
					// id, image, name, address and coordinates.
					Intent intent = new Intent(this,MerchantLBSActivity.class);  
		  			MerchantData data  = new MerchantData();
		  			data.setId(merchantDetail.merchant.id);
		  			data.setMerchantImage(merchantDetail.merchant.merchantImage);
		  			data.setName(merchantDetail.merchant.name);
		  			data.setAddress(merchantDetail.merchant.address);
		  			data.setLat(merchantDetail.merchant.lat);
		  			data.setLng(merchantDetail.merchant.lng);
		  			Bundle mBundle = new Bundle();  
		  			mBundle.putParcelable("merchant", data);  
		  			intent.putExtras(mBundle);	
					startActivity(intent);
				}else{
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
				}
				break;
			//商户描述
			case R.id.lifashi_merchant_ll_description:
				if(merchantDetail != null && merchantDetail.merchant != null && StringUtils.isNotNull(merchantDetail.merchant.description)){
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
					Log.d("","the commentContent : "+merchantDetail.merchant.commentContent);
					Intent intent = new Intent(this, MerchantDescActivity.class);
					intent.putExtra("merchantDesc",merchantDetail.merchant.description);
		  			startActivity(intent);
				}else{
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
				}
				break;
			case R.id.lifashi_merchant_ig_commentclick:
				if(merchantDetail != null && merchantDetail.merchant != null){
					// A new comment is started with an empty rId and isCommented "false". The
					// merchant id passed is the one from the intent, not from the parsed detail.
					Intent intentComment = new Intent();
					intentComment.putExtra("rId", "");
					intentComment.putExtra("mid",merchantId);
					intentComment.putExtra("isCommented", "false");
					intentComment.putExtra("address", merchantDetail.merchant.address);
					intentComment.putExtra("mImg", merchantDetail.merchant.merchantImage);
					intentComment.putExtra("mname", merchantDetail.merchant.name);
					intentComment.setClass(this, CreateLiFaDianCommentActivity.class);
					LiFaShiMerchantDetailActivity.this.startActivity(intentComment);
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
				}else{
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
				}
				break;
			// Registered views without a case land here and only release the click lock.
			default:
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
		}
}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	// Returning false leaves any touch this listener receives to normal handling.
	return false;
	}


	@Override
	public void finish() {
		super.finish();
	}	
	@Override
	protected void onResume() {
		// The detail is fetched on every resume, so returning from login, follow or comment
		// screens shows current data. An event is also recorded with TCAgent.
		ShareSDK.initSDK(this);
		super.onResume();
		getLiFaShiMerchantDetail();
		TCAgent.onEvent(this, "商家详情");
	}
	/**
	 * accountId stays "" when logged out and is null only if getAccountId returns null, in which
	 * case no request is sent. The task receives two empty callbacks, so nothing here reacts to
	 * its reply. Any exception only releases the click lock.
	 */
	private void mClick(){
		try{
			String accountId = "";
			if(QHClientApplication.getInstance().accountInfo != null){
				accountId = QHClientApplication.getInstance().getAccountInfo().getAccountId();
			}
			
			if(accountId != null){		
				if(!ActivityUtil.isNetWorkAvailable(this.getApplicationContext())){
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				}else{
					String url = "mclick?mid=" + merchantId;
					GetMerchantDetailTask task = new GetMerchantDetailTask(0,this, url);
					task.execute(new Runnable(){@Override public void run(){}}, new Runnable(){@Override public void run(){}});
				}
			}
		}catch(Exception e){
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 2);
		}
	}
	private void getLiFaShiMerchantDetail(){
		try{				
			AccountInfo info = QHClientApplication.getInstance().getAccountInfo();
			String aid = "";
			if(info != null){
				aid = info.getAccountId();
			}
			
			// aid is empty when logged out, and isLogined is sent as "true" or "false".
			String url = QuhaoConstant.HTTP_URL +"querytMerchantDetail?merchantId="+merchantId+"&accountId="+aid+"&isLogined="+String.valueOf(QHClientApplication.getInstance().isLogined);
			// Without a network, the data area is shown directly and no code is posted, so the
			// views keep their layout defaults.
			if(!ActivityUtil.isNetWorkAvailable(this.getApplicationContext())){
				Toast.makeText(this.getApplicationContext(), R.string.network_error_info, Toast.LENGTH_SHORT).show();
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);	
				return;
			}
			StringRequest stringRequest = new StringRequest(Request.Method.GET, 
		    		url, 
		     new Response.Listener<String>() {
		        @Override
		        public void onResponse(String response) {       	
		    		// A non-empty reply that parses to a detail posts 100. An empty reply or a
		    		// failed parse posts 200, and a transport error posts 300.
		    		if(StringUtils.isNotNull(response) ){
						Log.e(LOGTAG, response);
						merchantDetail = ParseJson.getMerchantDetail(response);
						if(merchantDetail != null){
							mainHandler.sendEmptyMessage(100);
						}else{
							mainHandler.sendEmptyMessage(200);
						}
		    		}else{			
		    			mainHandler.sendEmptyMessage(200);
		    		}
		        }
	    	}, 
			new Response.ErrorListener() {
		        @Override
		        public void onErrorResponse(VolleyError error) {
		        	 if (error instanceof NetworkError) {
			  	        } else if (error instanceof ClientError) {
			  	        } else if (error instanceof ServerError) {
			  	        } else if (error instanceof AuthFailureError) {
			  	        } else if (error instanceof ParseError) {
			  	        } else if (error instanceof NoConnectionError) {
			  	        } else if (error instanceof TimeoutError) {
			  	        }
		        	
		        	mainHandler.sendEmptyMessage(300);
		        }
	    	}){
	    		@Override
		        public Map<String, String> getHeaders() throws AuthFailureError {
		            Map<String, String> headers = super.getHeaders();
		            if (headers == null || headers.isEmpty()) {
		                headers = new HashMap<String, String>();
		            }
		            headers.put("user-agent", "QuhaoAndroid");
		            return headers;
		        }
	    	};
	    	stringRequest.setRetryPolicy(new DefaultRetryPolicy(
	    			30000, 
	    			1,
	    			1.0F));
	    	stringRequest.setShouldCache(false);
	    	stringRequest.setTag(LOGTAG);
	    	mVolleyQueue.add(stringRequest); 
		}catch(Exception e){
			// Any exception while building or queueing the request is reported the same way as a
			// network failure.
			mainHandler.sendEmptyMessage(300);
		}
	}
 
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override 
	public void onStop() {
		super.onStop();
		// Cancelling by tag in onStop stops pending listeners from firing while the screen is
		// stopped, and the next onResume fetches again.
		mVolleyQueue.cancelAll(LOGTAG);
	}
	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this); 
		mVolleyQueue.stop();
		super.onDestroy(); 
	}
	
	/**
	 * Opening and closing default to 10:00 and 20:00. Only the hour is used, so 10:30 counts as
	 * 10:00. The hour must come before a colon.
	 */
	private boolean checkYingyeshijian(String openTimeTemp, String closeTimeTemp){
		//获取营业时间，如果没有就给它默认的时间
		String openTime = "10:00";
		String closeTime = "20:00";
		if(StringUtils.isNotNull(openTimeTemp)){
			openTime = openTimeTemp;
		}
		if(StringUtils.isNotNull(closeTimeTemp)){
			closeTime = closeTimeTemp;
		}
	
		//当前时间
		Calendar cal=Calendar.getInstance();
		
		//开始开时时间
		int openHour = 25;
		if(StringUtils.isNotNull(openTime)){
			openHour = Integer.valueOf(openTime.substring(0, openTime.indexOf(":")).toString());
		}
		//结束的时间
		int closeHour = 23;
		if(StringUtils.isNotNull(closeTime)){
			 closeHour = Integer.valueOf(closeTime.substring(0, closeTime.indexOf(":")).toString());
		}
		
		Calendar openCal=Calendar.getInstance();  
		openCal.set(Calendar.HOUR_OF_DAY, openHour);
		openCal.set(Calendar.MINUTE, 0);
		Calendar closeCal=Calendar.getInstance();  
		closeCal.set(Calendar.HOUR_OF_DAY, closeHour); 
		closeCal.set(Calendar.MINUTE, 0);
		
		// A close hour of 0–4 means closing after midnight. With 10:00 and 02:00, at 01:30 the
		// opening moves to yesterday and the shop is open, and at 23:00 the closing moves to
		// tomorrow and it is open. At 05:00 the closing moves to tomorrow, but 05:00 is before
		// 10:00, so it is closed.
		if(closeHour >= 0 && closeHour<=4){//到第二天的几点
			if(openHour > closeHour && cal.before(closeCal)){
				openCal.add(Calendar.DAY_OF_MONTH,-1);
			}else{
				closeCal.add(Calendar.DAY_OF_MONTH,1);
			}
		}
		
		//超过开始时间，并且在闭店时间之前
		if(cal.after(openCal) && cal.before(closeCal)){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * onClick calls this with silent false and no platform, so the user picks a platform from a
	 * dialog and the text-message platform is hidden. The text names the merchant when one is
	 * loaded. The image is attached only when a logo was saved, and coordinates only when a
	 * location is known.
	 */
	private void showShare(boolean silent, String platform,boolean captureView) {
		final OnekeyShare oks = new OnekeyShare();
       
        oks.setAddress("");
    
		oks.setTitle("取号啦--不止于排队！");
		oks.setTitleUrl("http://www.queue-app.example/autodowndown?type=android");
		if(merchantDetail.merchant != null){
				oks.setText("#取号啦# 发现个超牛逼的APP，再也不担心排多长的队了。我在\""+merchantDetail.merchant.name+"\"用手机直接拿号不用排队，还可以和一起排队的人扯淡聊天，快去体验全新的排队模式吧。@取号啦");
		}else{
				oks.setText("#取号啦# 发现个超牛逼的APP，再也不担心排多长的队了。我用手机直接拿号不用排队，还可以和一起排队的人扯淡聊天，快去体验全新的排队模式吧。@取号啦");	
		}
		if(StringUtils.isNotNull(shareImagePath)){
			oks.setImagePath(shareImagePath); 
			oks.setFilePath(shareImagePath);
		}
		
		oks.setUrl("http://www.queue-app.example/autodowndown?type=android");
		oks.setComment(this.getString(R.string.share));
		oks.setSite(this.getString(R.string.app_name));
		oks.setSiteUrl("http://www.queue-app.example/autodowndown?type=android");
		AMapLocation location = QHClientApplication.getInstance().location;
		if(location != null ){
			oks.setLatitude((float) location.getLatitude());
			oks.setLongitude((float)location.getLongitude());
		}
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}

		 
		oks.setDialogMode();  
		oks.addHiddenPlatform(ShortMessage.NAME);
		oks.show(this);		
	} 
	/**
	 * This is a plain notice with one confirm button. Its listener is empty, and mainHandler and
	 * the list's position-0 check use it for outcome messages.
	 */
	public void mydialog(String response){
		MyAlertDialog dialog = new MyAlertDialog(this)
		.builder()
		.setTitle("温馨提示")
		.setMsg(response)
		.setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		dialog.show();

	}
}
