/*
 * Shows one merchant's detail page, fetching it over Volley on every resume and rendering it in
 * mainHandler, which also turns status codes into toasts or dialogs. The "ordinary queue" entry is
 * put at position 0 of the trainer list, ahead of the trainers the server returned. The horizontal
 * list, the buttons and the click handlers all read the shared merchantDetail and route from it to
 * taking a number, booking, the trainer pages, comments, maps, dialing, sharing and following.
 * Click handlers set isClick first and later post UNLOCK_CLICK to unlockHandler. Network results
 * come back on Volley's callbacks or on a worker thread, and then reach the UI through mainHandler
 * or attentionHandler.
 */
package com.welritra.quhao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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
import com.android.volley.Request.Method;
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
import com.welritra.quhao.adapter.MerchantDetailPeixunDetailCommentAdapter;
import com.welritra.quhao.data.MerchantData;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.http.CommonHTTPRequest;
import com.welritra.quhao.util.tool.FileUtil;
import com.welritra.quhao.util.tool.ImageUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.util.tool.QuhaoConstant;
import com.welritra.quhao.util.tool.SharedprefUtil;
import com.welritra.quhao.util.volley.StringRequestListener;
import com.welritra.quhao.util.volley.VolleyRequestManager;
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
 * Screen for a merchant in the "peixunzhanhui" category, where the people listed are trainers. Its
 * state is mostly merchantDetail, which is replaced on each load, and reservation, which is set by
 * the last take-a-number response.
 */
public class PeixunzhanhuiMerchantDetailActivity extends QuhaoBaseActivity {
	/**
	 * Used both as the Volley request tag, so onStop can cancel this screen's requests, and as the
	 * log tag.
	 */
	private String LOGTAG = PeixunzhanhuiMerchantDetailActivity.class.getName();
	private RequestQueue mVolleyQueue;
	/**
	 * Filled by the detail response in getPeixunMerchantDetail. It is null until the first
	 * successful load, and every click path checks it before use.
	 */
	private MerchantDetailVO merchantDetail;
	/**
	 * Set only by the take-a-number response in getNormalNumber. mainHandler reads its beforeYou
	 * field for message 1000.
	 */
	private ReservationVO reservation;
	/**
	 * Display options for the adapter's image loader: loading, empty-URI and failure all show
	 * no_logo, with memory and disk caching and EXIF orientation applied.
	 */
	private DisplayImageOptions options;
	private TextView merchantName;
	private ImageView merchantImg;
	private TextView merchantAddress;
	private ImageView adressimgclick;
	private TextView phone;
	private ImageView phoneclick;
	private String merchantId;
	private TextView descraiption;
	private ImageView desimgclick;
	private TextView zaoxingshiTextView;
	private ListView comentlListView;
	private ImageView commentclick;
	private LinearLayout showmorecomment;
	private LinearLayout showmorezaoixngshi;
	private TextView nocomment;
	private HorizontalListView meifalistview;
	private LinearLayout adressLayout;
	private RelativeLayout deslLayout;
	private TextView merchantBusinessTime;
	private TextView merchanttitle;
	private ImageView btnattendion;
	
	private ImageView btnshared;
	private LinearLayout youhuiLayout;
	private LinearLayout phoneLayout;
	private Button btnGetNumber;
	private Button btnDiandan;

	/**
	 * Created on the first successful load. Later loads only swap its vos list, so the same
	 * adapter instance is kept.
	 */
	private MeiFaAdapter meiFaAdapter;
	/**
	 * Builds the UI and click wiring, sends a click-count hit and installs the list listeners. The
	 * detail itself is not loaded here but in onResume, which runs right after this and again
	 * whenever the user returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 // Android requires requestWindowFeature to be called before any content is set, so the
		 // no-title feature comes first and setContentView second.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setContentView(R.layout.merchant_detail_peixunzhanhui_layout);
		 
		super.onCreate(savedInstanceState);
		mVolleyQueue = Volley.newRequestQueue(getApplicationContext());
		merchantId = getIntent().getStringExtra("merchantId");
		// Path of a saved logo image. showShare attaches it as both image and file whenever it is
		// non-empty.
		shareImagePath = FileUtil.saveLogo(this);
		
		btnBack.setOnClickListener(goBack(this,getClass().getName()));
		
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
		// The loading bar stays up and the data area hidden until mainHandler handles any message,
		// or until the offline branch of getPeixunMerchantDetail swaps them.
		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);
		
		//点击量计数
		mClick();
		meifalistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int positionRef, long id) {

				// 是否存在理发店开的普通号码
				boolean haveNormalPaidui = false;
				// A merchant has an ordinary queue when haoma.paiduiList is non-empty. Its first
				// seat is the one getNormalNumber asks for.
				if (merchantDetail.haoma != null
						&& merchantDetail.haoma.paiduiList != null
						&& !merchantDetail.haoma.paiduiList.isEmpty()) {
					haveNormalPaidui = true;
				}
				
				// Position 0 is the "普通预约" entry that mainHandler inserts at the head of meiFaVOs.
				// A non-empty rvos means the account already holds a reservation here, so a second
				// number is refused with a dialog.
				if (positionRef == 0 && haveNormalPaidui
						&& merchantDetail.rvos != null
						&& merchantDetail.rvos.size() > 0) {
					// 已经取过号
					mydialog("您已经取过号了，请不要重复取号哦");
				} else if (positionRef == 0 && haveNormalPaidui
						&& (merchantDetail.rvos == null || merchantDetail.rvos
								.isEmpty())) {
					// 普通预约
					final MyAlertDialog dialog = new MyAlertDialog(PeixunzhanhuiMerchantDetailActivity.this)
							.builder().setTitle("不指定理发师").setMsg("确认要取号预约吗？")
							.setNegativeButton("取消", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							});
					dialog.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getNormalNumber();

						}
					});
					dialog.show();

				} else {

					// 可以预定，排除理发店可以开普通取号的情况
					boolean canYuding = false;
					// Booking is allowed for an enabled merchant with yuding set, or for a
					// disabled merchant whose cityCode is "021". The same rule is repeated in
					// onClick for the take-number button.
					if (merchantDetail != null
							&& merchantDetail.merchant != null
							&& merchantDetail.merchant.enable
							&& merchantDetail.merchant.yuding) {
						canYuding = true;
					} else if (merchantDetail != null
							&& merchantDetail.merchant != null
							&& !merchantDetail.merchant.enable
							&& "021".equals(merchantDetail.merchant.cityCode)) {
						canYuding = true;
					}

					// When there is no ordinary queue but booking is allowed, position 0 opens the
					// appointment screen instead. Opening and closing times are passed only when
					// present, so the target sees them missing rather than empty.
					if (canYuding && !haveNormalPaidui && positionRef == 0) {
						Intent intentChat = new Intent(
								PeixunzhanhuiMerchantDetailActivity.this,
								CreateAppointmentActivity.class);
						intentChat.putExtra("merchantId",
								merchantDetail.merchant.id);
						intentChat.putExtra("address",
								merchantDetail.merchant.address);
						intentChat.putExtra("mImg",
								merchantDetail.merchant.merchantImage);
						intentChat.putExtra("mname",
								merchantDetail.merchant.name);
						if (StringUtils.isNotNull(merchantDetail.merchant.openTime)) {
							intentChat.putExtra("openTime",
									merchantDetail.merchant.openTime);
						}
						if (StringUtils.isNotNull(merchantDetail.merchant.closeTime)) {
							intentChat.putExtra("closeTime",
									merchantDetail.merchant.closeTime);
						}
						intentChat.putExtra("cateType", "peixunzhanhui");
						startActivity(intentChat);

					} else if (merchantDetail != null
							&& merchantDetail.merchant != null
							&& merchantDetail.merchant.meiFaVOs != null
							&& !merchantDetail.merchant.meiFaVOs.isEmpty()
							&& (merchantDetail.merchant.meiFaVOs.size() - 1) >= positionRef - 1 ) {

						// Trainer entries open the trainer detail screen. It gets the seat prefix
						// that the application maps from this list position, and isGetnumber,
						// which is true when rvos shows the account already holds a reservation.
						Intent intent = new Intent();
						intent.setClass(PeixunzhanhuiMerchantDetailActivity.this,
								PeiXunShiDetailActivity.class);
								intent.putExtra("merchantId",
										merchantDetail.merchant.id);
								intent.putExtra("merchantImage",
										merchantDetail.merchant.merchantImage);
								boolean isGetnumber = false;
								if (merchantDetail.rvos != null
										&& !merchantDetail.rvos.isEmpty()) {
									isGetnumber = true;
								}
								intent.putExtra("isGetnumber", isGetnumber);
								intent.putExtra("prefix", QHClientApplication
										.getInstance().getSeatCode(positionRef));
								intent.putExtra("id",
										merchantDetail.merchant.meiFaVOs
												.get(positionRef).id);
								intent.putExtra("openTime",
										merchantDetail.merchant.openTime);
								intent.putExtra("closeTime",
										merchantDetail.merchant.closeTime);
								startActivity(intent);

							
						
					}

				}
			}
        });
		// The comment list shows at most one sample comment. Tapping it opens the full comment
		// screen only when the merchant has comment content, and passes grade and average cost
		// along with the basic merchant fields.
		comentlListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(merchantDetail != null && merchantDetail.merchant != null && StringUtils.isNotNull(merchantDetail.merchant.commentContent)){
					Log.d("","the commentContent : " +merchantDetail.merchant.commentContent );
					Intent intent = new Intent(PeixunzhanhuiMerchantDetailActivity.this, CommentsMerchantActivity.class);
					intent.putExtra("merchantId",merchantDetail.merchant.id);
					intent.putExtra("grade",merchantDetail.merchant.grade);
					intent.putExtra("renjun",merchantDetail.merchant.averageCost);
					intent.putExtra("address",merchantDetail.merchant.address);
					intent.putExtra("mImg",merchantDetail.merchant.merchantImage);
					intent.putExtra("mname",merchantDetail.merchant.name);
					intent.putExtra("cateType", "meifadian");
					// Posts the unlock shortly before the new screen starts. This listener does
					// not check or set isClick itself.
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
					startActivity(intent);
					
				}
			}
			
		});
	}
	/**
	 * Overload of the framework lookup that binds every view field from the peixun layout. It must
	 * run before setOnClickListenner, which dereferences these fields.
	 */
	public void findViewById(){
		
		merchantName = (TextView) findViewById(R.id.peixun_merchant_tv_merchentname);
		merchantImg = (ImageView) findViewById(R.id.peixun_merchant_ig_image);
		merchantAddress = (TextView) findViewById(R.id.peixun_merchant_tv_adr);
		merchantBusinessTime = (TextView) findViewById(R.id.peixun_merchant_tv_opentime);
		adressimgclick = (ImageView) findViewById(R.id.peixun_merchant_ig_adrclick);
		phone = (TextView) findViewById(R.id.peixun_merchant_tv_phone);
		phoneclick = (ImageView) findViewById(R.id.peixun_merchant_ig_phoneclick);
		showmorezaoixngshi = (LinearLayout) findViewById(R.id.peixun_merchant_ll_showmore);
		desimgclick = (ImageView) findViewById(R.id.peixun_merchant_ig_dsrclick);
		descraiption = (TextView) findViewById(R.id.peixun_merchant_tv_descraption);
		comentlListView = (ListView) findViewById(R.id.peixun_merchant_lv_comment);
		commentclick = (ImageView) findViewById(R.id.peixun_merchant_ig_commentclick);
		nocomment = (TextView) findViewById(R.id.peixun_merchant_tv_nocoment);
		showmorecomment = (LinearLayout) findViewById(R.id.peixun_merchant_ll_showmorecomment);
		meifalistview = (HorizontalListView) findViewById(R.id.peixun_menchant_horizon_listview);
		merchanttitle = (TextView) findViewById(R.id.peixunzhanhui_merchant_tv_title);
		btnshared = (ImageView)findViewById(R.id.btn_share_img);
		btnattendion = (ImageView)findViewById(R.id.btn_attention_img);
		phoneLayout = (LinearLayout)findViewById(R.id.peixun_merchant_ll_myphone);
		youhuiLayout = (LinearLayout)findViewById(R.id.youhui_layout);
		adressLayout = (LinearLayout)findViewById(R.id.peixun_merchant_ll_adress);
		deslLayout = (RelativeLayout)findViewById(R.id.peixun_merchant_ll_description); 
		btnGetNumber = (Button)findViewById(R.id.peixun_merchangt_ll_GetNumber);
		btnDiandan = (Button)findViewById(R.id.btn_diandan);
		zaoxingshiTextView = (TextView)findViewById(R.id.peixun_merchant_tv_zaoxingshi);
	}
	
	/**
	 * Routes all of these views to this activity's onClick, which switches on view id. Views whose
	 * ids have no case there, such as the show-more rows and the small arrow icons, reach the
	 * default branch, which only posts UNLOCK_CLICK.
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
	
	// 普通取号
	private void getNormalNumber() {
		// Queues an unlock one second out as a backstop. The failure branches below also unlock
		// immediately, so the button is freed at once when no request is sent.
		unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
		// Checks run in order: network first (message 400), then whether an ordinary queue exists
		// (message 500 if not), then opening hours (message 801), then login. A missing login
		// opens LoginActivity instead of sending a request.
		if (!ActivityUtil.isNetWorkAvailable(getApplicationContext())) {
			mainHandler.sendEmptyMessage(400);
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
		} else if (merchantDetail != null && merchantDetail.merchant != null
				&& merchantDetail.haoma != null
				&& merchantDetail.haoma.paiduiList != null
				&& !merchantDetail.haoma.paiduiList.isEmpty()) {
			if (!checkYingyeshijian(merchantDetail.merchant.openTime,
					merchantDetail.merchant.closeTime)) {
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				mainHandler.sendEmptyMessage(801);
			} else {
				AccountInfo account = QHClientApplication.getInstance().getAccountInfo();
				if (account != null && QHClientApplication.getInstance().isLogined) {
					// Requests a number for the first seat in paiduiList, identified by account id
					// and merchant id in the query string.
					String url = QuhaoConstant.HTTP_URL + "nahao?accountId="
							+ account.getAccountId() + "&mid=" + merchantId
							+ "&seatNumber=" + merchantDetail.haoma.paiduiList.get(0).seatNo;
					StringRequest stringRequest = new StringRequest(Method.GET,
							url,
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									// An empty body or "false" maps to 900, and "OFFLINE" maps to
									// 600. Any other body is parsed as a reservation, whose
									// tipValue picks 700 (no points left), 800 (already holding a
									// number) or 1000 (success). For example, a reservation with
									// tipValue "ALREADY_HAVE" ends in the duplicate-number dialog.
									if (StringUtils.isNotNull(response) && !"false".equalsIgnoreCase(response)) {
										if ("OFFLINE".equals(response)) {
											mainHandler.sendEmptyMessage(600);
										} else {
											reservation = ParseJson.getReservation(response);
											if ("NO_MORE_JIFEN".equalsIgnoreCase(reservation.tipValue)) {
												mainHandler.sendEmptyMessage(700);
											} else if ("ALREADY_HAVE".equalsIgnoreCase(reservation.tipValue)) {
												mainHandler.sendEmptyMessage(800);
											} else {
												mainHandler.sendEmptyMessage(1000);
											}
										}
									} else {
										mainHandler.sendEmptyMessage(900);
									}
								}
							},
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									// Any Volley failure, including a timeout after the single
									// retry, is shown as the "try again" dialog.
									mainHandler.sendEmptyMessage(900);
								}
							}) {

						@Override
						public Map<String, String> getHeaders()
								throws AuthFailureError {
							// The base headers may be null or an immutable empty map, so a fresh
							// HashMap is used in that case before the user-agent is added.
							Map<String, String> headers = super.getHeaders();

							if (headers == null || headers.isEmpty()) {
								headers = new HashMap<String, String>();
							}

							headers.put("user-agent", "QuhaoAndroid");

							return headers;
						}
					};
					// A 30-second timeout with one retry and a backoff multiplier of 1.0, so the
					// retry also waits up to 30 seconds. Caching is off so each take-a-number call
					// reaches the server.
					stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0F));
					stringRequest.setShouldCache(false);
					stringRequest.setTag(LOGTAG);
					mVolleyQueue.add(stringRequest);
				} else {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				}
			}
		} else {
			mainHandler.sendEmptyMessage(500);
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
		}
	}
	
	/**
	 * Single entry for every registered view. The isClick guard drops taps while one is being
	 * handled, and the cases post UNLOCK_CLICK to unlockHandler, either at once or after 1 to 10
	 * ms.
	 */
	@Override
	public void onClick(View v) {
		
		if(!isClick){
			isClick = true;
		switch (v.getId()) {
		//关注或取消关注
		case R.id.btn_attention_img:
			// Follow or unfollow needs a loaded merchant with an id. When not logged in, it sends
			// the user to LoginActivity with this activity's name, a notGetNumber flag and the
			// merchant id, and clears the activities above it.
			if(merchantDetail != null && merchantDetail.merchant != null && !StringUtils.isNull(merchantDetail.merchant.id)){
				
				//判断是否登陆  
				if(QHClientApplication.getInstance().isLogined && QHClientApplication.getInstance().accountInfo!=null){	

				new Thread(new Runnable(){
					@Override
					public void run() {
						// The Toasts are shown on the main thread, and this thread's looper is
						// quit before loop() in finally, so the thread ends after one tap.
						Looper.prepare();
						// The account id comes from shared preferences here, not from the
						// in-memory accountInfo checked above.
						String accountId = SharedprefUtil.get(PeixunzhanhuiMerchantDetailActivity.this, "ACCOUNT_ID", "");
						String merchantId = merchantDetail.merchant.id;
						boolean isAttention = merchantDetail.merchant.isAttention;
						String buf = "";
						// flag 1 asks the server to unfollow, because the merchant is currently
						// followed; flag 0 asks it to follow. The current isAttention is only
						// changed later, in attentionHandler, and only on a "success" reply.
						int flag = 0;
						try{
							if(isAttention){
								flag = 1;
							}
							Log.v(LOGTAG, "pay attention to merchant, account id  : " + accountId  + " , merchant ID : " + merchantId + ",flag : " + flag );
							if(!ActivityUtil.isNetWorkAvailable(getApplicationContext())){
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), R.string.network_error_info, Toast.LENGTH_SHORT).show();
									}
								});
								unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
								return ;
							}
							//调用关注接口
							buf = CommonHTTPRequest.get("updateAttention?mid="+merchantId+"&accountId="+accountId+"&flag="+flag);
							// The raw reply goes to attentionHandler as message 200. The UI is
							// updated there on the main thread.
							attentionHandler.obtainMessage(200,buf).sendToTarget();
							}catch(Exception e){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(PeixunzhanhuiMerchantDetailActivity.this, R.string.committing_failed, Toast.LENGTH_SHORT).show();
								}
							});
							// On an exception the follow state is left unchanged. The user only
							// sees the failure toast.
							unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
							e.printStackTrace();
							return;
						}finally{
							Looper.myLooper().quit();
							Looper.loop();
						}
					}
				}).start();
				} else {
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
					Intent intent = new Intent(this,LoginActivity.class);
					intent.putExtra("activityName", PeixunzhanhuiMerchantDetailActivity.class.getName());
					intent.putExtra("notGetNumber", "true");
					intent.putExtra("merchantId", merchantId);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				
			}else{
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
			}
			break;
		// ShareSDK is initialised again before every share, in addition to onResume.
		case R.id.btn_share_img:
			if(merchantDetail != null && merchantDetail.merchant != null){
				ShareSDK.initSDK(this);
				showShare(false, null, false);
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
			}else{
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
			}
			break;
		// Ordering from the menu needs a loaded merchant and a login. Without a login it opens
		// LoginActivity with no extras.
		case R.id.btn_diandan:
			if(merchantDetail != null && merchantDetail.merchant != null){
				//判断是否登陆  
				if(QHClientApplication.getInstance().isLogined && QHClientApplication.getInstance().accountInfo!=null){
					// 菜单点单
					Intent intent = new Intent(this, MerchantFoodsActivity.class);
					intent.putExtra("merchantId", merchantDetail.merchant.id);
					intent.putExtra("address", merchantDetail.merchant.address);
					intent.putExtra("mImg", merchantDetail.merchant.merchantImage);
					intent.putExtra("mname", merchantDetail.merchant.name);
					startActivity(intent);
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
				}else{
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
					Intent intentLogin = new Intent(this, LoginActivity.class);
					startActivity(intentLogin);
				}
			}else{
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
			}
		break;
		case R.id.youhui_layout:
			// The offers list opens only when the merchant reports youhuiExist. The same flag
			// controls whether this row is visible in mainHandler.
			if(merchantDetail != null && merchantDetail.merchant != null && merchantDetail.merchant.youhuiExist){
				Intent youhuiIntent = new Intent(this,YouhuiListActivity.class);
				youhuiIntent.putExtra("merchantId", merchantDetail.merchant.id);
				startActivity(youhuiIntent);
			}
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
			break;
		case R.id.peixun_merchangt_ll_GetNumber:
			// Unlocks at the start because several branches below return or end without posting
			// it. Those branches are the phone-binding redirect, the closed-hours toast and the
			// login redirect.
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
			if(merchantDetail != null && merchantDetail.merchant != null){
				if(QHClientApplication.getInstance().isLogined && QHClientApplication.getInstance().accountInfo!=null){
					// A logged-in account without a bound phone number is sent to
					// UpdatePhoneActivity first. Taking a number does not continue in that case.
					if(StringUtils.isNull(QHClientApplication.getInstance().getAccountInfo().getPhone())){
						Toast.makeText(this, "亲，请先绑定手机号", Toast.LENGTH_SHORT).show();
						Intent intentLogin= new Intent(this, UpdatePhoneActivity.class);
						intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentLogin);
						return;
					}
					if(checkYingyeshijian(merchantDetail.merchant.openTime,merchantDetail.merchant.closeTime)){
						Intent intentGetNumber = new Intent();
						intentGetNumber.putExtra("merchantId", merchantId);
						intentGetNumber.putExtra("mname", merchantDetail.merchant.name);
						intentGetNumber.putExtra("address", merchantDetail.merchant.address);
						intentGetNumber.putExtra("mImg", merchantDetail.merchant.merchantImage);
						intentGetNumber.putExtra("phone", merchantDetail.merchant.phone);
						intentGetNumber.putExtra("lat", merchantDetail.merchant.lat);
						intentGetNumber.putExtra("lng", merchantDetail.merchant.lng);
						if (StringUtils.isNotNull(merchantDetail.merchant.openTime)) {
							intentGetNumber.putExtra("openTime", merchantDetail.merchant.openTime);
						}
						if (StringUtils.isNotNull(merchantDetail.merchant.closeTime)) {
							intentGetNumber.putExtra("closeTime", merchantDetail.merchant.closeTime);
						}
						
						boolean canYuding = false;
						if(merchantDetail!=null && merchantDetail.merchant!=null && merchantDetail.merchant.enable && merchantDetail.merchant.yuding){
							canYuding = true;
						} else if (merchantDetail != null
								&& merchantDetail.merchant != null
								&& !merchantDetail.merchant.enable
								&& "021".equals(merchantDetail.merchant.cityCode)) {
							canYuding = true;
						}
						
						intentGetNumber.putExtra("canYuding", canYuding);
					
						// seatNumber stays "" and haveNormalPaidui false when the merchant has no
						// ordinary queue. The list screen receives both, so it can tell these
						// cases apart.
						String seatNumber = "";
						boolean haveNormalPaidui = false;
						if (merchantDetail.haoma != null
								&& merchantDetail.haoma.paiduiList != null
								&& !merchantDetail.haoma.paiduiList.isEmpty()) {
							haveNormalPaidui = true;
							seatNumber = merchantDetail.haoma.paiduiList
									.get(0).seatNo;
						}
						intentGetNumber
								.putExtra("haveNormalPaidui", haveNormalPaidui);
						intentGetNumber.putExtra("seatNumber", seatNumber);
						
						// Always passes false here, unlike the trainer item path, which derives it
						// from rvos.
						boolean isGetnumber = false;
						intentGetNumber.putExtra("isGetnumber", isGetnumber); 
						
						Bundle bundle = new Bundle();
						// meiFaVOs already includes the inserted "普通预约" entry at index 0 once the
						// detail has been shown.
						bundle.putSerializable("faxingshilist", merchantDetail.merchant.meiFaVOs); // 发型师数据
						intentGetNumber.putExtras(bundle);
						
						intentGetNumber.putExtra("cateType", "peixunzhanhui");
						intentGetNumber.setClass(this, PeixunshiListActivity.class);
						startActivity(intentGetNumber);

					}else{
						Toast.makeText(this, "亲，还未到营业时间哦。", Toast.LENGTH_SHORT).show();
					}
				}else{
					Intent intentLogin= new Intent(this, LoginActivity.class);
					intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intentLogin);
				}
			}
		break;
		case R.id.peixun_merchant_ig_image:
			if(merchantDetail != null && merchantDetail.merchant != null){
				Intent intentImg= new Intent(this, MerchantImagesActivityThi.class);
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
			}else{
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
			}
			
		break;
		case R.id.peixun_merchant_ll_myphone:
			// The phone field may hold several numbers separated by commas. For example, "111,222"
			// becomes a two-item picker. ACTION_DIAL only opens the dialer with the chosen number
			// filled in; it does not place the call.
			if(merchantDetail!=null && merchantDetail.merchant !=null  && !StringUtils.isNull(merchantDetail.merchant.phone)){
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
				 String phoneNO = merchantDetail.merchant.phone;
				if(StringUtils.isNotNull(phoneNO)){
					final String[] phones = phoneNO.split(",");
					AlertDialog dialog = new AlertDialog.Builder(this).
							setTitle("亲，请选择号码拨打").
							setItems(phones, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent phoneIntent = new Intent("android.intent.action.DIAL",
											Uri.parse("tel:"+phones[which]));  
									startActivity(phoneIntent);
								}
							}).
							setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).
							create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				} else{
					Toast.makeText(this, "此商家还未添加联系方式", Toast.LENGTH_SHORT).show();
				}
			}
			else{
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
			}
		break;
		case R.id.peixun_merchant_ll_adress://地址
		// Opens the map screen with a Parcelable MerchantData holding id, image, name, address and
		// coordinates.
		if(merchantDetail != null && merchantDetail.merchant != null && !StringUtils.isNull(merchantDetail.merchant.id)){
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
				Intent intent3 = new Intent(this, MerchantLBSActivity.class);
				MerchantData data = new MerchantData();
				data.setId(merchantDetail.merchant.id);
				data.setMerchantImage(merchantDetail.merchant.merchantImage);
				data.setName(merchantDetail.merchant.name);
				data.setAddress(merchantDetail.merchant.address);
				data.setLat(merchantDetail.merchant.lat);
				data.setLng(merchantDetail.merchant.lng);
				Bundle mBundle = new Bundle();  
		        mBundle.putParcelable("merchant", data);
		        intent3.putExtras(mBundle);  
				startActivity(intent3);
			}else {
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
		}
			break;
		//商家描述
		case R.id.peixun_merchant_ll_description:
			// The description screen opens only when a description exists. The log line prints the
			// comment content, not the description.
			if(merchantDetail != null && merchantDetail.merchant != null&& StringUtils.isNotNull(merchantDetail.merchant.description)){
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
				Log.d("","the commentContent : " +merchantDetail.merchant.commentContent );
				Intent intent3 = new Intent(this, MerchantDescActivity.class);
				intent3.putExtra("merchantDesc",merchantDetail.merchant.description);
				startActivity(intent3);
			}else {
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
		}
		break;
		//点击去评论
		case R.id.peixun_merchant_ig_commentclick:
		// Opens the comment-writing screen with an empty reservation id and isCommented "false",
		// so the comment is not tied to a reservation.
		if(merchantDetail != null && merchantDetail.merchant != null){
				Intent intentComment = new Intent();
				intentComment.putExtra("rId", "");
				intentComment.putExtra("mid", merchantId);
				intentComment.putExtra("isCommented", "false"); 
				intentComment.putExtra("address", merchantDetail.merchant.address);
				intentComment.putExtra("mImg", merchantDetail.merchant.merchantImage);
				intentComment.putExtra("mname", merchantDetail.merchant.name);
				intentComment.setClass(this, CreateLiFaDianCommentActivity.class);
				startActivity(intentComment);
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
			}else {
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
			}break;
		default:
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
		break;
		
		}
	}
	}
	
	/**
	 * Message code posted to unlockHandler throughout. It has the same value as mainHandler's
	 * success code 1000, but the two handlers are separate, so the codes do not clash.
	 */
	private final int UNLOCK_CLICK = 1000;
	
	/**
	 * 关注Handler
	 */
	private Handler attentionHandler = new Handler(){
		
		// Handles the follow reply sent from the worker thread. Only "success" flips isAttention
		// and swaps the heart icon. An empty or other reply shows the failure toast and redraws
		// the icon from the unchanged state.
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 200){
				super.handleMessage(msg);
		
				String buf = String.valueOf(msg.obj);
				if(StringUtils.isNull(buf)){
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					Toast.makeText(PeixunzhanhuiMerchantDetailActivity.this, R.string.committing_failed, Toast.LENGTH_SHORT).show();
					if(merchantDetail.merchant.isAttention){
						btnattendion.setImageResource(R.drawable.ic_xinxing_baise_shiti);
					}else{
						btnattendion.setImageResource(R.drawable.ic_xinxing_baise);
					}
				}else if("success".equals(buf)){
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					if(merchantDetail.merchant.isAttention){
						Toast.makeText(PeixunzhanhuiMerchantDetailActivity.this, "取消关注成功", Toast.LENGTH_SHORT).show();
						btnattendion.setImageResource(R.drawable.ic_xinxing_baise);
						merchantDetail.merchant.isAttention = false;
					}else{
						Toast.makeText(PeixunzhanhuiMerchantDetailActivity.this, "关注商户成功", Toast.LENGTH_SHORT).show();
						btnattendion.setImageResource(R.drawable.ic_xinxing_baise_shiti);
						merchantDetail.merchant.isAttention = true;
					}
				}else{
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					Toast.makeText(PeixunzhanhuiMerchantDetailActivity.this, R.string.committing_failed, Toast.LENGTH_SHORT).show();
					if(merchantDetail.merchant.isAttention){
						btnattendion.setImageResource(R.drawable.ic_xinxing_baise_shiti);
					}else{
						btnattendion.setImageResource(R.drawable.ic_xinxing_baise);
					}
				}
			}
		}
	};
	
	
	/**
	 * Returns false so touches are never consumed here and reach normal click handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void finish() {

		super.finish();
	}
	
	
	/**
	 * Reloads the detail on every resume. Returning from login, booking or commenting therefore
	 * redraws follow state, buttons and lists from fresh server data.
	 */
	@Override
    protected void onResume() {
		ShareSDK.initSDK(this);
		super.onResume();
		
		getPeixunMerchantDetail();
		TCAgent.onEvent(this, "商家详情");
    }

	/**
	 * Renders the detail and shows result dialogs on the main thread. Every message, whatever its
	 * code, first posts an unlock and swaps the loading bar for the data area.
	 */
	private Handler mainHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			
			findViewById(R.id.loadingbar).setVisibility(View.GONE);
			findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
			
			switch (msg.what) {
			case 100:
				if (merchantDetail != null ) {
					
					Merchant merchant = merchantDetail.merchant;
					
					if(merchant != null){
						// Picks the big image, then the normal image, then the bundled no_logo,
						// and scales it to fit the view with a center crop.
						Picasso p = Picasso.with(PeixunzhanhuiMerchantDetailActivity.this);
						RequestCreator rq = null;
						if(StringUtils.isNotNull(merchant.merchantImageBig)){
							rq = p.load(merchant.merchantImageBig);
						}else if(StringUtils.isNotNull(merchant.merchantImage)){
							rq = p.load(merchant.merchantImage);
						}else{
							rq = p.load(R.drawable.no_logo);
						}
						if(rq != null){
							rq.fit().centerCrop();
							// Stamps the ic_shuiyin mark onto the loaded bitmap through
							// createBitmap. When a new bitmap comes back, Picasso's contract
							// requires the input to be recycled. The constant key keeps the
							// watermarked result apart from plain cached copies in Picasso's
							// cache.
							rq.transform(new Transformation(){
								@Override
								public Bitmap transform(Bitmap bitmap) {
									Bitmap logo = BitmapFactory.decodeResource(PeixunzhanhuiMerchantDetailActivity.this.getResources(),
											R.drawable.ic_shuiyin);
									Bitmap bitmap1 = createBitmap(bitmap, logo, null);
									if (bitmap != bitmap1) {
										bitmap.recycle();
									}
									return  bitmap1;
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
						// Shows "open~close", or "暂无" when either time is missing. When both times
						// exist and the closing hour is 0 to 4, it labels the close as early
						// morning. For example, 22:00 and 02:00 shows "营业时间：22:00~ 凌晨 02:00".
						merchantBusinessTime.setText("营业时间："+merchant.openTime +"~"+merchant.closeTime);
						
						if(StringUtils.isNull(merchant.openTime) || StringUtils.isNull(merchant.closeTime)){
							merchantBusinessTime.setText("营业时间："+"暂无");
						}
						if(StringUtils.isNotNull(merchant.openTime)&&StringUtils.isNotNull(merchant.closeTime)){
							// Only the hour before the first colon is parsed. For example, "02:30"
							// gives 2.
							Integer closeHour = Integer.valueOf(merchant.closeTime.substring(0, merchant.closeTime.indexOf(":")));
							if (closeHour >= 0 && closeHour <=4) {
								merchantBusinessTime.setText("营业时间："+merchant.openTime +"~ 凌晨 "+merchant.closeTime);
							}
						}
						
					
						String []str = null;
						// Only the first comma-separated number is shown. The phone row's click
						// handler offers all of them.
						if(merchant.phone != null){
							str = merchant.phone.split(",");
							if(str != null && str.length != 0){
								phone.setText(str[0]);
							}
						}else{
							phone.setText("暂无联系电话");
						}
						
						descraiption.setText(merchant.description);
						if(StringUtils.isNull(merchant.description)){
							descraiption.setText(R.string.no_desc);
						}
						//根据是否有优惠信息是否显示优惠信息
						if(merchant.youhuiExist){
							youhuiLayout.setVisibility(View.VISIBLE);
						}else{
							youhuiLayout.setVisibility(View.GONE);
						}
						// Needs both content and date. The single comment is built from the
						// merchant's latest-comment fields, and the remaining Comment fields are
						// filled with empty strings or zeros.
						if ((merchant.commentContent != null) && (merchant.commentDate != null)) {
							comentlListView.setVisibility(View.VISIBLE);
							nocomment.setVisibility(View.GONE);
							Comment c = new Comment("", merchant.commentNickName, merchant.id,
								merchant.name, merchant.address, "", "",
								0, 0, 0, 0, merchant.commentContent, "", merchant.commentDate, "", "", "",
								merchant.commentUserImage,"","");
							ArrayList<Comment> cos = new ArrayList<Comment>();
							cos.add(c);
							MerchantDetailPeixunDetailCommentAdapter commentAdapter = new MerchantDetailPeixunDetailCommentAdapter(PeixunzhanhuiMerchantDetailActivity.this,
									comentlListView, cos);
							comentlListView.setAdapter(commentAdapter);
							
							// The ListView sits inside a scrolling layout, so its height is set to
							// the measured height of every row plus the dividers between them.
							// With the single row used here, the divider term is divider × 0.
							int totalHeight = 0;
							int len = commentAdapter.getCount();
						    for (int i = 0; i < len; i++) {
						        View listItem = commentAdapter.getView(i, null, comentlListView);
						        listItem.measure(0, 0);
						        totalHeight += listItem.getMeasuredHeight(); 
						    }
						    ViewGroup.LayoutParams params = comentlListView.getLayoutParams();
						    params.height = totalHeight+ (comentlListView.getDividerHeight() * (comentlListView.getCount() - 1));
						    comentlListView.setLayoutParams(params);
						    commentAdapter.notifyDataSetChanged();
						} else {
							comentlListView.setVisibility(View.GONE);
							nocomment.setVisibility(View.VISIBLE);
						}
						//关注状态
						if(merchantDetail.merchant.isAttention){
							btnattendion.setImageResource(R.drawable.ic_xinxing_baise_shiti);
						}else
							btnattendion.setImageResource(R.drawable.ic_xinxing_baise);	
						
						
						 //普通预约加入美发师列表
						 if (merchantDetail.haoma != null
									&& merchantDetail.haoma.paiduiList != null
									&& !merchantDetail.haoma.paiduiList.isEmpty()) {
							 // Remaining count for the ordinary queue is maxNumber −
							 // currentNumber, floored at 0. It is left at 0 when maxNumber is 0.
							 // For example, max 50 and current 38 give "12". A merchant without a
							 // queue still gets the entry, with count "0".
							 int number = 0;
							 if(	merchantDetail.haoma.paiduiList.get(0).maxNumber != 0){
								 number = (merchantDetail.haoma.paiduiList.get(0).maxNumber - merchantDetail.haoma.paiduiList
											.get(0).currentNumber);
								 if (number < 0) {
										number = 0;
									}
							 }
								
								
								FaxingshiHaomaVO vo = new FaxingshiHaomaVO("","", "", "",
										"普通预约", "", "drawable://2130838322", null, "",
										 number
												+ "", "1","","",0,0,0,0,0,false);
								// Inserting at index 0 is what makes list position 0 mean the
								// ordinary queue in the item click listener and in the seat-code
								// lookup.
								merchant.meiFaVOs.add(0, vo);
						}else{
							FaxingshiHaomaVO vo = new FaxingshiHaomaVO("","", "", "",
									"普通预约", "", "drawable://2130838322", null, "",
									"0", "1","","",0,0,0,0,0,false);
							merchant.meiFaVOs.add(0, vo);
						}
						
						zaoxingshiTextView.setText("培训师");
						//设置美发师列表
						if (merchant.meiFaVOs != null
								&& merchant.meiFaVOs.size() > 0) {
							// The title counts the inserted queue entry as well. A merchant with
							// three trainers therefore shows "培训师(4)".
							zaoxingshiTextView.setText("培训师("+merchant.meiFaVOs.size()+")");
							meifalistview.setVisibility(View.VISIBLE);
							
							if (meiFaAdapter == null) {
								meiFaAdapter = new MeiFaAdapter(
										PeixunzhanhuiMerchantDetailActivity.this,
										meifalistview, merchant.meiFaVOs, options,
										animateFirstListener);
							} else {
								meiFaAdapter.vos = merchant.meiFaVOs;
							}
							meifalistview.setAdapter(meiFaAdapter);
							meiFaAdapter.notifyDataSetChanged();
						}
						
						// An enabled merchant that is online or takes bookings gets both buttons
						// enabled only within opening hours. If it is neither, the buttons keep
						// their current state. A disabled merchant is still usable when cityCode
						// is "021"; otherwise the buttons are disabled and labelled "离线".
						if(merchant.enable){
							if(merchant.online || merchant.yuding){
								
								if (checkYingyeshijian(merchant.openTime,
										merchant.closeTime)) {
									btnGetNumber.setEnabled(true);
									btnGetNumber.setText("取号");
									btnDiandan.setEnabled(true);
								} else {
									btnGetNumber.setEnabled(false);
									btnGetNumber.setText("未到营业时间");
									btnDiandan.setEnabled(false);
								}
							}
								
							
							Log.d(LOGTAG,
									"check login state on MerchantDetailActivity, isLogined : "
											+ QHClientApplication.getInstance().isLogined);
						}else{
							if("021".equalsIgnoreCase(merchant.cityCode)){
								btnDiandan.setEnabled(true);
								btnGetNumber.setEnabled(true);
								btnGetNumber.setText("取号");
							} else {
								btnDiandan.setEnabled(false);
								btnGetNumber.setEnabled(false);
								btnGetNumber.setText("离线");
							}
						}
					}else{
						Toast.makeText(PeixunzhanhuiMerchantDetailActivity.this, "该商户可能正在维修，不在运营中", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(PeixunzhanhuiMerchantDetailActivity.this, "该商户可能正在维修，不在运营中", Toast.LENGTH_SHORT).show();
				}
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,10);
				break;
			case 200:
				// Sent when the detail body is empty or cannot be parsed into a MerchantDetailVO.
				Toast.makeText(PeixunzhanhuiMerchantDetailActivity.this, "商户端出现异常，不在运营中", Toast.LENGTH_SHORT).show();
				break;
			case 300:
				// Sent for any Volley error on the detail request, or for an exception while
				// building it.
				Toast.makeText(PeixunzhanhuiMerchantDetailActivity.this, "网络不太好哦", Toast.LENGTH_SHORT).show();
				break;
			case 400:
				Toast.makeText(getApplicationContext(),
						R.string.network_error_info, Toast.LENGTH_SHORT).show();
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
				// 取号系列
			case 801:
				mydialog("还未到营业时间，暂时不能取号！");
				break;
			case 900:
				mydialog("取号不成功，请您重新取号");
				break;
			case 1000:
				if(reservation!=null && reservation.beforeYou!=null){
					// beforeYou is parsed as an integer. Fewer than 5 people ahead, for example
					// "3", shows the hurry-up text; 5 or more, for example "7", shows the
					// SMS-notice text. A null reservation or beforeYou shows nothing.
					if(Integer.parseInt(reservation.beforeYou) < 5){ 
						mydialog("恭喜，取号成功！在你前面排队的不多于5桌，为了避免排队号码过期，请抓紧时间前往商家。");
					}else{
					mydialog("恭喜，取号成功！当你的排号前还剩5位时，我们会用短信通知到你，继续享受你的免排队时间吧。");
					}
				}
				
				break;
			default:
				break;

			}
		}
	};
	
	//点击量计数接口
	private void mClick() {
		// Sends the hit only when the network is up and merchantId is set. Both the success and
		// the error callbacks are empty, so the outcome never affects the screen.
		try {
			if (!ActivityUtil
					.isNetWorkAvailable(getApplicationContext())) {
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);

			} else if (StringUtils.isNull(merchantId)) {
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			} else {

				String url = QuhaoConstant.HTTP_URL + "mclick?mid=" + merchantId;

				VolleyRequestManager.getString(url, this,
						new StringRequestListener() {

							@Override
							public void requestSuccess(String response) {

							}

							@Override
							public void requestError(VolleyError e) {

							}

						});
			}
		} catch (Exception e1) {
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 2);
		}
	}


	/**
	 * Loads the merchant detail for the current account, sending an empty accountId and
	 * isLogined=false when logged out. The result goes to mainHandler as 100 (parsed), 200 (empty
	 * or unparsable) or 300 (request error).
	 */
	private void getPeixunMerchantDetail() {
		try {
			
			AccountInfo info = QHClientApplication.getInstance().getAccountInfo();
			String aid = "";
			if(info != null){
				aid = info.getAccountId();
			}
			String url = QuhaoConstant.HTTP_URL + "querytMerchantDetail?merchantId="
					+ merchantId + "&accountId="+aid+"&isLogined=" + QHClientApplication.getInstance().isLogined;
			//判断网络是否可用
			if (!ActivityUtil
					.isNetWorkAvailable(getApplicationContext())) {
				Toast.makeText(getApplicationContext(),
						R.string.network_error_info, Toast.LENGTH_SHORT).show();
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				return;
			}
			
			StringRequest stringRequest = new StringRequest(Method.GET,
					url,

					// Response listener anonymous inner class
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							if (StringUtils.isNotNull(response)) {
								Log.e(LOGTAG, response);
								// The previous merchantDetail is replaced whether or not parsing
								// succeeds, so a failed parse leaves it null.
								merchantDetail = ParseJson
										.getMerchantDetail(response);
								if (merchantDetail != null) {
									mainHandler.sendEmptyMessage(100);
								} else {
									mainHandler.sendEmptyMessage(200);
								}
							} else {
								mainHandler.sendEmptyMessage(200);
							}
						}

					},

					// Error listener anonymous inner class
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// None of the error branches do anything specific, so every Volley
							// failure type ends in message 300.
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
					}) {

				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					Map<String, String> headers = super.getHeaders();

					if (headers == null || headers.isEmpty()) {
						headers = new HashMap<String, String>();
					}

					headers.put("user-agent", "QuhaoAndroid");

					return headers;
				}
			};
			
			// Same policy as the take-a-number request: a 30-second timeout, one retry and no
			// growth in the timeout.
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
					1,
					1.0F));
			stringRequest.setShouldCache(false);
			
			
			stringRequest.setTag(LOGTAG);

			// Add the request to the RequestQueue.
			mVolleyQueue.add(stringRequest);
		} catch (Exception e1) {
			mainHandler.sendEmptyMessage(300);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	
	/**
	 * Cancels pending requests tagged with LOGTAG, so no response for this screen is handled after
	 * it stops. onResume issues a new load when the screen returns.
	 */
	@Override
	public void onStop() {
		super.onStop();
		mVolleyQueue.cancelAll(LOGTAG);
	}
	
	@Override
	protected void onDestroy() {
		// Stops the queue created in onCreate, so no further requests run on it.
		ShareSDK.stopSDK(this);
		mVolleyQueue.stop();
		super.onDestroy();
	}
	
	/**
	 * 检查营业时间
	 * 
	 * @param openTimeTemp
	 * @param closeTimeTemp
	 * @return
	 */
	private boolean checkYingyeshijian(String openTimeTemp, String closeTimeTemp) {
		// Missing times default to 10:00 and 20:00. Only hours are compared: minutes in the given
		// times are ignored, and both boundaries are set to minute 0 of today.
		String openTime = "10:00";
		String closeTime = "20:00";
		if (StringUtils.isNotNull(openTimeTemp)) {
			openTime = openTimeTemp;
		}
		if (StringUtils.isNotNull(closeTimeTemp)) {
			closeTime = closeTimeTemp;
		}

		Calendar cal = Calendar.getInstance();

		int openHour = 25;
		if (StringUtils.isNotNull(openTime)) {
			openHour = Integer.valueOf(openTime.substring(0,
					openTime.indexOf(":")));
		}
		int closeHour = 23;
		if (StringUtils.isNotNull(closeTime)) {
			closeHour = Integer.valueOf(closeTime.substring(0,
					closeTime.indexOf(":")));
		}

		Calendar openCal = Calendar.getInstance();
		openCal.set(Calendar.HOUR_OF_DAY, openHour);
		openCal.set(Calendar.MINUTE, 0);

		Calendar closeCal = Calendar.getInstance();
		closeCal.set(Calendar.HOUR_OF_DAY, closeHour);
		closeCal.set(Calendar.MINUTE, 0);
		
		// A closing hour of 0 to 4 is treated as past midnight. For times 09:00 and 02:00 checked
		// at 01:00, now is before today's 02:00, so the open time moves to yesterday 09:00 and the
		// result is true. Checked at 15:00, the close moves to tomorrow 02:00, and 15:00 falls
		// inside the range.
		if (closeHour>=0 && closeHour<=4) {
			if (openHour > closeHour && cal.before(closeCal)) {
				openCal.add(Calendar.DATE, -1);
			} else {
				closeCal.add(Calendar.DATE, 1);
			}
		}

		// Both bounds are exclusive. For example, with 10:00–20:00 the check is false at exactly
		// the boundary instants, and true at 10:00:01.
		if (cal.after(openCal) && cal.before(closeCal)) {
			return true;
		} else {
			return false;
		}
	}
	private String shareImagePath;
	/**
	 * Builds the one-key share dialog with fixed title and links. The text includes the merchant
	 * name when a merchant is loaded, and the image is the saved logo when one exists. The user's
	 * last known location is attached when available. With platform null the user picks a target
	 * in dialog mode, and the SMS platform is hidden.
	 */
	private void showShare(boolean silent, String platform,
			boolean captureView) {
		// 启动分享GUI
		OnekeyShare oks = new OnekeyShare();
		oks.setAddress("");
				oks.setTitle("取号啦--不止于排队！");
				oks.setTitleUrl("http://www.share-app.example/autodowndown?type=android");
				
				if(merchantDetail.merchant != null)
				oks.setText("#取号啦# 发现个超牛逼的APP，再也不担心排多长的队了。我在\""+merchantDetail.merchant.name+"\"用手机直接拿号不用排队，还可以和一起排队的人扯淡聊天，快去体验全新的排队模式吧。@取号啦");
				else oks.setText("#取号啦# 发现个超牛逼的APP，再也不担心排多长的队了。我用手机直接拿号不用排队，还可以和一起排队的人扯淡聊天，快去体验全新的排队模式吧。@取号啦");
				if(StringUtils.isNotNull(shareImagePath)){
					oks.setImagePath(shareImagePath);
					oks.setFilePath(shareImagePath);
				}
				oks.setUrl("http://www.share-app.example/autodowndown?type=android");
				oks.setComment(getString(R.string.share));
				oks.setSite(getString(R.string.app_name));
				oks.setSiteUrl("http://www.share-app.example/autodowndown?type=android");

				AMapLocation location = QHClientApplication.getInstance().location;
				if (location != null) {
					oks.setLatitude((float) location.getLatitude());
					oks.setLongitude((float) location.getLongitude());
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
	 * Shows a one-button notice dialog with the given text. The button only closes it.
	 */
	public void mydialog(String response){
		final MyAlertDialog dialog = new MyAlertDialog(PeixunzhanhuiMerchantDetailActivity.this).builder()
				.setTitle("温馨提示").setMsg(response).setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				});
		dialog.show();
		
	}
	
	/**
	 * Returns a new ARGB_8888 copy of src, the same size, with an optional watermark and caption
	 * drawn on top. Null src gives null. Picasso's transform relies on getting back a different
	 * bitmap, so that it can recycle the original.
	 */
	public static Bitmap createBitmap(Bitmap src,Bitmap watermark, String title) {
	    if (src == null) {
	        return null;
	    }
	    int w = src.getWidth();
	    int h = src.getHeight();
	    Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
	    Canvas cv = new Canvas(newb);
	    cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入src
	 
	    Paint paint = new Paint();
	    // 加入图片
	    if (watermark != null) {
	    	// The watermark is scaled by ImageUtil.comp with a target of one sixth of the source
	    	// width. It is drawn with its corner 5 px past the bottom-right edge. For a 600×400
	    	// image the target width is 100, and a 100×50 mark is placed at (505, 355).
	    	int width = w/6;
	    	Bitmap bbb = ImageUtil.comp(watermark, width);
	    	
	        int ww = bbb.getWidth();
	        int wh = bbb.getHeight();
	        
	        cv.drawBitmap(bbb, w - ww +5 , h - wh + 5, paint);// 在src的右下角画入水印
	    }
	    // 加入文字
	    if (title != null) {
	    	// The optional caption is drawn in red, bold, at size 22, from the top-left.
	    	// StaticLayout wraps it to the image width.
	    	Typeface font = Typeface.create("宋体", Typeface.BOLD);  
	    	TextPaint textPaint=new TextPaint(); 
	        textPaint.setColor(Color.RED);  
	        textPaint.setTypeface(font);  
	        textPaint.setTextSize(22);
	        //这里是自动换行的 
	        StaticLayout layout = new StaticLayout(title,textPaint,w, Layout.Alignment.ALIGN_NORMAL,1.0F,0.0F,true); 
	        layout.draw(cv);
	    }
	    // The save and restore are paired with nothing drawn between them, so the canvas state is
	    // unchanged and the drawn bitmap is returned as it is.
	    cv.save( Canvas.ALL_SAVE_FLAG );// 保存
	    cv.restore();
	    
	    return newb;
	}
	
}
