/*
 * Shows one stylist's detail page and lets the signed-in user take a queue number for them.
 * onCreate reads the intent extras, shows the loading bar and sends a Volley GET whose parsed
 * result goes into meiFaVO. Both requests report back only by posting message codes to
 * mainHandler: 100, 200 or 300 for the detail load, and 400 or 600 to 900 for taking a number.
 * That handler fills the views or shows a toast or dialog. Taking a number needs the detail
 * loaded, the queue enabled, a login, a bound phone and the current time within business hours, in
 * that order.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tendcloud.tenddata.TCAgent;
import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.PeixunshiZuopinAdapter;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.util.tool.ImageUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.util.tool.QuhaoConstant;
import com.welritra.quhao.view.dialog.MyAlertDialog;
import com.welritra.quhao.view.image.CircularImage;
import com.welritra.quhao.view.listview.horizontal.HorizontalListView;
import com.welritra.quhao.vo.FaxingshiHaomaVO;
import com.welritra.quhao.vo.ReservationVO;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class PeiXunShiDetailActivity extends QuhaoBaseActivity {
	/**
	 * Used both as the log tag and as the tag on every Volley request, so onStop can cancel all of
	 * this screen's requests with one cancelAll call.
	 */
	private String LOGTAG = PeiXunShiDetailActivity.class.getName();

	/**
	 * Message code posted to the inherited unlockHandler after each click path and each request
	 * outcome, once isClick has been set.
	 */
	private final int UNLOCK_CLICK = 1000;

	private TextView nextnumber;
	private TextView waitnumber;
	private TextView goodfor;
	private TextView jianjie;
	private TextView merchanttitle;
	private TextView maxnumber;
	private TextView workyear;
	private TextView name;
	private TextView nocoment;
	private ImageView titleimage;

	private CircularImage touxiang;
	private ReservationVO reservation;

	private ListView commentlistview;
	private HorizontalListView workshowlistview;
	private PeixunshiZuopinAdapter zuopinAdapter;
	private ImageView commentclick;

	private Button getnumber;

	private RequestQueue mVolleyQueue;

	/**
	 * Stays null until a detail response parses, so onClick and the work-gallery click test it
	 * before reading any field.
	 */
	private FaxingshiHaomaVO meiFaVO = null;

	/**
	 * Filled from the intent extras in onCreate; prefix is put in front of the displayed numbers
	 * and is also sent as a query parameter when taking a number.
	 */
	private String zaoxingshiid = "";
	private String merchantId = "";
	private String merchantImage = "";
	private String merchantName = "";
	private String prefix = "";
	private String openTime = "";
	private String closeTime = "";

	/**
	 * Shows a modal notice whose confirm button has an empty listener, so tapping it only closes
	 * the dialog.
	 */
	public void mydialog(String response) {
		MyAlertDialog myalert = new MyAlertDialog(PeiXunShiDetailActivity.this)
				.builder().setTitle("温馨提示").setMsg(response)
				.setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		myalert.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content is set, so this call
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.peixunshi_detail_layout);
		super.onCreate(savedInstanceState);

		// One queue belongs to this activity; onStop cancels its tagged requests and onDestroy
		// stops it.
		mVolleyQueue = Volley.newRequestQueue(getApplicationContext());

		zaoxingshiid = this.getIntent().getStringExtra("id");
		prefix = this.getIntent().getStringExtra("prefix");
		merchantImage = this.getIntent().getStringExtra("merchantImage");
		merchantName = this.getIntent().getStringExtra("merchantName");
		merchantId = this.getIntent().getStringExtra("merchantId");
		openTime = this.getIntent().getStringExtra("openTime");
		closeTime = this.getIntent().getStringExtra("closeTime");
		btnBack.setOnClickListener(goBack(this, this.getClass().getName()));
		findViewById();
		setOnClickListenner();
		// The loading bar stays visible until mainHandler handles 100, 200 or 300; onRestart uses
		// that visibility to decide whether to load again.
		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);
		getLiFaShiMerchantDetail();

	}

	public void findViewById() {
		touxiang = (CircularImage) findViewById(R.id.zaoxinshi_merchant_ig_touxiang);
		maxnumber = (TextView) findViewById(R.id.zaoxingshi_merchant_tv_lastnum);
		nextnumber = (TextView) findViewById(R.id.zaoxingshi_merchant_tv_nextnum);
		waitnumber = (TextView) findViewById(R.id.zaoxingshi_merchant_tv_waitnum);
		workyear = (TextView) findViewById(R.id.zaoxingshi_merchant_tv_zlnum);
		goodfor = (TextView) findViewById(R.id.zaoxingshi_merchant_tv_sctext);
		jianjie = (TextView) findViewById(R.id.zaoxingshi_merchant_tv_jjtext);
		commentclick = (ImageView) findViewById(R.id.zaoxinshi_merchant_ig_commentclick);
		merchanttitle = (TextView) findViewById(R.id.zaoxingshi_merchant_tv_title);
		workshowlistview = (HorizontalListView) findViewById(R.id.zaoxinshi_menchant_horizon_listview);
		workshowlistview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Clicks on positions past the end of imgSrc are ignored; otherwise the
						// list is copied into an array, because the pager activity takes the URLs
						// as a String[] extra.
						if (null != meiFaVO && null != meiFaVO.imgSrc
								&& !meiFaVO.imgSrc.isEmpty()
								&& position <= meiFaVO.imgSrc.size() - 1) {
							int length = meiFaVO.imgSrc.size();
							String[] imgs = new String[length];

							for (int i = 0; i < length; i++) {
								imgs[i] = meiFaVO.imgSrc.get(i);
							}
							imageBrower(position, imgs);
						}
					}
				});
		getnumber = (Button) findViewById(R.id.zaoxinshi_merchangt_ll_GetNumber);
		name = (TextView) findViewById(R.id.lifashi_merchant_tv_zaoxingshiname);
		commentlistview = (ListView) findViewById(R.id.zaoxinshi_merchant_lv_comment);
		nocoment = (TextView) findViewById(R.id.zaoxinshi_merchant_tv_nocomment);
		titleimage = (ImageView) findViewById(R.id.zaoxinshi_merchant_ig_image);
	}

	private void imageBrower(int position, String[] urls) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	public void setOnClickListenner() {
		commentclick.setOnClickListener(this);
		getnumber.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are dropped while isClick is set; every branch below posts UNLOCK_CLICK,
		// including branches that do nothing else.
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
			case R.id.zaoxinshi_merchant_ig_commentclick:
				if (meiFaVO == null) {
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
				} else {
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
				}
				break;
			case R.id.zaoxinshi_merchangt_ll_GetNumber:
				// With no detail or no pList, only the unlock is posted; the checks that follow
				// run in order and each stops at its first failure.
				if (meiFaVO != null && meiFaVO.pList != null) {
					if (!meiFaVO.pList.enable) {
						mydialog("亲，" + meiFaVO.name + "现在太忙了，请稍等下");
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
						break;
					}

					AccountInfo info = QHClientApplication.getInstance()
							.getAccountInfo();
					// A missing account or a false isLogined both send the user to login instead
					// of taking a number.
					if (!(QHClientApplication.getInstance().isLogined && null != info)) {
						Intent intentLogin = new Intent();
						intentLogin.setClass(PeiXunShiDetailActivity.this,
								LoginActivity.class);
						startActivity(intentLogin);
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
						break;
					}

					// The unlock is posted before the phone-binding screen is started; the
					// CLEAR_TOP flag reuses that activity if it is already in the back stack.
					if (StringUtils.isNull(info.getPhone())) {
						Toast.makeText(PeiXunShiDetailActivity.this,
								"亲，请先绑定手机号", Toast.LENGTH_SHORT).show();
						Intent intentLogin = new Intent();
						intentLogin.setClass(PeiXunShiDetailActivity.this,
								UpdatePhoneActivity.class);
						intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
						startActivity(intentLogin);
						break;
					}

					// A missing open or close time counts as closed, so that merchant cannot take
					// a number at all.
					boolean istime = checkYingyeshijian(openTime, closeTime);

					if (!istime) {
						mydialog("亲，还未到营业时间哦。");
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
						break;
					}

					// The request runs asynchronously; its outcome arrives later through
					// mainHandler, which posts its own unlock as well.
					getNumber(prefix);
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
					break;
				} else {
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
				}
				break;
			default:
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves every touch event unconsumed, so normal click handling still
		// happens.
		return false;
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onResume() {
		// The SDK is initialised on every resume and stopped only in onDestroy.
		ShareSDK.initSDK(this);
		super.onResume();
		TCAgent.onEvent(this, "造型师");
	}

	private void getLiFaShiMerchantDetail() {
		try {
			String url = QuhaoConstant.HTTP_URL + "meifa/findOneFaxingshi?fxsid="
					+ zaoxingshiid;
			boolean isNetAvailable = ActivityUtil
					.isNetWorkAvailable(getApplicationContext());
			if (!isNetAvailable) {
				Toast.makeText(getApplicationContext(),
						R.string.network_error_info, Toast.LENGTH_SHORT).show();
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
			} else {
				// 请求
				StringRequest stringRequst = new StringRequest(Method.GET, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								// An empty body is reported like a parse failure (200); the unlock
								// is posted with a 2 ms delay.
								if (!StringUtils.isNotNull(response)) {
									mainHandler.sendEmptyMessage(200);
									unlockHandler.sendEmptyMessageDelayed(
											UNLOCK_CLICK, 2);
								} else {
									Log.e(LOGTAG, response);
									// A body that ParseJson cannot turn into a detail object
									// yields null and also ends in 200.
									meiFaVO = ParseJson.getMeiFaVO(response);
									if (null == meiFaVO) {
										mainHandler.sendEmptyMessage(200);
									} else {
										mainHandler.sendEmptyMessage(100);
									}
								}
							}
						}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Every error type, whatever its class, ends in message 300 and a delayed
						// unlock.
						if (error instanceof NetworkError) {
						} else if (error instanceof ClientError) {
						} else if (error instanceof ServerError) {
						} else if (error instanceof AuthFailureError) {
						} else if (error instanceof ParseError) {
						} else if (error instanceof NoConnectionError) {
						} else if (error instanceof TimeoutError) {
						}
						mainHandler.sendEmptyMessage(300);
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 2);
					}
				}) {
					@Override
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						// The headers from super may be empty, so a fresh HashMap is used in that
						// case before the fixed user-agent is added.
						Map<String, String> map = super.getHeaders();
						if (null == map || map.isEmpty()) {
							map = new HashMap<String, String>();
						}
						map.put("user-agent", "QuhaoAndroid");
						return map;
					}
				};
				// 超时设置
				stringRequst.setRetryPolicy(new DefaultRetryPolicy(
						30000, 1, 1.0f));
				// The retry policy just above allows one retry and the 1.0 multiplier grows the
				// timeout: 30000 ms for the first try, then 30000 + 30000 × 1.0 = 60000 ms for the
				// retry. Caching is off, so each load reaches the server.
				stringRequst.setShouldCache(false);
				// 设置TAG
				stringRequst.setTag(LOGTAG);
				// 执行
				mVolleyQueue.add(stringRequst);
			}
		} catch (Exception e) {
			// An exception while building or queuing the request is handled like a network failure
			// (300).
			mainHandler.sendEmptyMessage(300);
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 2);
		}
	}

	/**
	 * Called only after onClick has confirmed a login, so info is expected to be non-null; the URL
	 * carries the account, merchant, stylist and prefix.
	 */
	private void getNumber(String prefix) {
		try {
			AccountInfo info = QHClientApplication.getInstance()
					.getAccountInfo();
			String url = QuhaoConstant.HTTP_URL + "meifa/nahao?accountId="
					+ info.getAccountId() + "&mid=" + merchantId + "&fxsid="
					+ zaoxingshiid + "&prefix=" + prefix;
			boolean isNetAvailable = ActivityUtil
					.isNetWorkAvailable(getApplicationContext());
			if (!isNetAvailable) {
				Toast.makeText(getApplicationContext(),
						R.string.network_error_info, Toast.LENGTH_SHORT).show();
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			} else {
				// 请求
				StringRequest stringRequst = new StringRequest(Method.GET, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Log.e(LOGTAG, response);
								// The checks run in order: an empty body or "false" (any case)
								// gives 900, and a raw "OFFLINE" body gives 600. Otherwise the
								// body is parsed and tipValue decides the code: "NO_MORE_JIFEN"
								// gives 700, "ALREADY_HAVE" gives 800 (both case-insensitive),
								// "OFFLINE" gives 600, and anything else is a success (400).
								if (!StringUtils.isNotNull(response)
										|| "false"
												.equalsIgnoreCase(response)) {
									mainHandler.sendEmptyMessage(900);
								} else {
									if ("OFFLINE".equals(response)) {
										mainHandler.sendEmptyMessage(600);
									} else {
										reservation = ParseJson
												.getReservation(response);
										if ("NO_MORE_JIFEN"
												.equalsIgnoreCase(reservation.tipValue)) {
											mainHandler.sendEmptyMessage(700);
										} else if ("ALREADY_HAVE"
												.equalsIgnoreCase(reservation.tipValue)) {
											mainHandler.sendEmptyMessage(800);
										} else if ("OFFLINE".equals(reservation.tipValue)) {
											mainHandler.sendEmptyMessage(600);
										} else {
											mainHandler.sendEmptyMessage(400);
										}
									}
								}
							}
						}, new Response.ErrorListener() {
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
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 2);
					}
				}) {
					@Override
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						Map<String, String> map = super.getHeaders();
						if (null == map || map.isEmpty()) {
							map = new HashMap<String, String>();
						}
						map.put("user-agent", "QuhaoAndroid");
						return map;
					}
				};
				// 超时设置
				stringRequst.setRetryPolicy(new DefaultRetryPolicy(
						30000, 1, 1.0f));
				stringRequst.setShouldCache(false);
				// 设置TAG
				stringRequst.setTag(LOGTAG);
				// 执行
				mVolleyQueue.add(stringRequst);
			}
		} catch (Exception e) {
			mainHandler.sendEmptyMessage(300);
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 2);
		}
	}

	/**
	 * Runs on the thread that created the activity, so the Volley callbacks can post here and
	 * leave every view change to this thread; each message posts an unlock before the switch.
	 */
	private Handler mainHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			switch (msg.what) {
			case 100:
				// 加载数据成功
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				// Case 100 fills the screen from meiFaVO; the same display options, with no_logo
				// for loading, empty and failed images, are reused for all three image loads.
				if (meiFaVO != null) {
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.no_logo).showImageForEmptyUri(R.drawable.no_logo).showImageOnFail(R.drawable.no_logo)
							.cacheInMemory(true).cacheOnDisk(true)
							.considerExifParams(true).build();
					name.setText(meiFaVO.name);
					merchanttitle.setText(merchantName);
					workyear.setText(meiFaVO.yeerWorking + "");
					goodfor.setText(meiFaVO.skilled + "");
					jianjie.setText(meiFaVO.description + "");
					// pList is read here without a null check, unlike in onClick.
					Integer maxnum = meiFaVO.pList.maxNumber;
					maxnumber.setText(prefix + maxnum);
					Integer currentnum = meiFaVO.pList.currentNumber;
					nextnumber.setText(prefix + currentnum);
					// paiduiShu is shown only if positive: "3" becomes "3人", while "0" or "-1"
					// becomes "0人".
					int dengdaishu = 0;
					if (StringUtils.isNotNull(meiFaVO.paiduiShu)) {
						int shu = Integer
								.valueOf(meiFaVO.paiduiShu);
						if (shu > 0) {
							dengdaishu = shu;
						}
					}
					waitnumber.setText(dengdaishu + "人");
					// Once the merchant image has loaded, it is redrawn with the ic_shuiyin
					// overlay in the bottom-right corner; if that produces null, the image already
					// shown is kept.
					AsynImageLoader.showImageAsyn(titleimage, merchantImage,
							options, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									Bitmap up = loadedImage;
									Bitmap down = BitmapFactory
											.decodeResource(getResources(),
													R.drawable.ic_shuiyin);
									Bitmap newBitmap = createBitmap(up, down,
											null);
									if (null != newBitmap) {
										titleimage.setImageBitmap(newBitmap);
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							}, R.drawable.no_logo);

					if (meiFaVO.avatar != null) {
						AsynImageLoader.showImageAsyn(touxiang,
								meiFaVO.avatar, options, animateFirstListener, R.drawable.no_logo);
					}

					// The adapter is created on the first load only; later loads replace its vos
					// list and then notify it.
					if (meiFaVO.imgSrc != null && meiFaVO.imgSrc.size() > 0) {
						workshowlistview.setVisibility(View.VISIBLE);
						if (zuopinAdapter == null) {
							zuopinAdapter = new PeixunshiZuopinAdapter(
									PeiXunShiDetailActivity.this,
									workshowlistview, meiFaVO.imgSrc,options,animateFirstListener);
							workshowlistview.setAdapter(zuopinAdapter);
						} else {
							zuopinAdapter.vos = meiFaVO.imgSrc;
						}
						zuopinAdapter.notifyDataSetChanged();
					}
					// The comment list is always hidden and the "no comments" text is always
					// shown.
					nocoment.setVisibility(View.VISIBLE);
					commentlistview.setVisibility(View.GONE);
					nocoment.setText("暂无评论");
				}
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
				break;
			case 200:
				// 加载数据失败
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				Toast.makeText(PeiXunShiDetailActivity.this, "商户端异常，暂不提供服务",
						Toast.LENGTH_SHORT).show();
				break;
			case 300:
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				Toast.makeText(PeiXunShiDetailActivity.this, "网络不太好哦",
						Toast.LENGTH_SHORT).show();
				break;
			case 600:
				mydialog("亲，当前商家已离线。");
				break;
			case 400:
				if (reservation != null && reservation.beforeYou != null) {
					// beforeYou is compared as a number: "3" gives the hurry-up message, while "5"
					// or more gives the SMS-notice message.
					if (Integer.parseInt(reservation.beforeYou) < 5) {
						mydialog("恭喜，取号成功！在你前面排队的不多于5位，为了避免排队号码过期，请抓紧时间前往商家。");
					} else {
						mydialog("恭喜，取号成功！当你的排号前还剩5位时，我们会用短信通知到你，继续享受你的免排队时间吧。");
					}
				}
				break;
			case 500:
				mydialog("亲，该商户暂不支持普通取号哦");
				break;
			case 700:
				mydialog("您没有更多的号币了..");
				break;
			case 800:
				mydialog("您已经取过号了，请不要重复取号哦");
				break;
			case 900:
				mydialog("取号不成功，请您重新取号");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// onStop cancels in-flight requests, so if the detail never arrived the bar is still
		// visible and the load is repeated here.
		if (findViewById(R.id.loadingbar).getVisibility() == View.VISIBLE) {
			getLiFaShiMerchantDetail();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancelling by tag stops this screen's pending responses from being delivered after it
		// leaves the foreground.
		mVolleyQueue.cancelAll(LOGTAG);
	}

	@Override
	protected void onDestroy() {
		ShareSDK.stopSDK(this);
		mVolleyQueue.stop();
		super.onDestroy();
	}

	/**
	 * Only the hour is used: it is the text before the first colon, so both strings must contain
	 * one. Minutes are set to 0, while seconds come from the current time. A close hour from 0 to
	 * 4 is moved to the next day. Example: open "10:00", close "02:00" at 01:00 moves the open
	 * time to yesterday 10:00, which gives true. At 22:00 the close time moves to tomorrow 02:00,
	 * which also gives true. With open "09:00" and close "21:00", 21:30 is past the close time and
	 * gives false.
	 */
	private boolean checkYingyeshijian(String openTime, String closeTime) {
		boolean result = true;
		if (StringUtils.isNull(openTime) || StringUtils.isNull(closeTime)) {
			result = false;
		} else {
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
			// closing hours between 0 and 4 belong to the day after the opening
			if (closeHour >= 0 && closeHour <= 4) {
				if (openHour > closeHour
						&& cal.get(Calendar.HOUR_OF_DAY) < closeHour) {
					openCal.add(Calendar.DAY_OF_MONTH, -1);
				} else {
					closeCal.add(Calendar.DAY_OF_MONTH, 1);
				}
			}

			if (cal.after(openCal) && cal.before(closeCal)) {

			} else {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Copies src onto a new ARGB_8888 bitmap of the same size. The watermark is scaled with w / 6
	 * passed in (100 for a 600 px wide image) and drawn bottom-right, 5 px past each edge, so its
	 * last 5 px are clipped. A non-null title is drawn as red bold 22 px text wrapped to width w.
	 * A null src returns null, which the caller checks.
	 */
	public static Bitmap createBitmap(Bitmap src, Bitmap watermark, String title) {
		if (src == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		canvas.drawBitmap(src, 0, 0, null);
		Paint paint = new Paint();
		if (watermark != null) {
			Bitmap cmpImage = ImageUtil.comp(watermark, w / 6);
			int ww = cmpImage.getWidth();
			int wh = cmpImage.getHeight();
			canvas.drawBitmap(cmpImage, w - ww + 5, h - wh + 5, paint);
		}
		if (title != null) {
			String familyName = "宋体";
			Typeface font = Typeface.create(familyName, Typeface.BOLD);
			TextPaint textPaint = new TextPaint();
			textPaint.setColor(Color.RED);
			textPaint.setTypeface(font);
			textPaint.setTextSize(22);
			StaticLayout layout = null;
			layout = new StaticLayout(title, textPaint, w, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
			layout.draw(canvas);
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return newBitmap;
	}
}
