/*
 * Shows one merchant's page and routes every action on it. onResume calls getMerchantDetail, whose
 * success callback parses the reply into merchantDetail and hands off to merchantUpdateHandler;
 * that handler fills texts, rating, the queue list through handlerPaidui and the user's
 * reservations, and sets which buttons are enabled, while failure paths use two small handlers to
 * show empty sections. onClick reads the same merchantDetail to open number taking, reservations,
 * appointments, chat, map, comments and sharing, each behind the isClick tap guard that
 * UNLOCK_CLICK releases. Following runs on a worker thread and reports to attentionHandler, the
 * only code here that changes isAttention.
 */
package com.welritra.quhao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.system.text.ShortMessage;

import com.amap.api.location.AMapLocation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tendcloud.tenddata.TCAgent;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.PaiduiConditionAdapter;
import com.welritra.quhao.adapter.ReservationAdapter;
import com.welritra.quhao.data.MerchantData;
import com.welritra.quhao.data.ReservationData;
import com.welritra.quhao.task.GetChatPortTask;
import com.welritra.quhao.task.GetMerchantDetailTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.http.CommonHTTPRequest;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.util.tool.FileUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.util.tool.QuhaoConstant;
import com.welritra.quhao.util.tool.SharedprefUtil;
import com.welritra.quhao.view.viewbadger.BadgeView;
import com.welritra.quhao.vo.Haoma;
import com.welritra.quhao.vo.Merchant;
import com.welritra.quhao.vo.MerchantDetailVO;
import com.welritra.quhao.vo.ReservationVO;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MerchantDetailActivity extends QuhaoBaseActivity {
	private String LOGTAG = MerchantDetailActivity.class.getName();
	/**
	 * Latest parsed reply of querytMerchantDetail; null until the first successful fetch and
	 * replaced on each later one. Every click path checks it and its merchant field before use,
	 * and merchantUpdateHandler and handlerPaidui read this field rather than a message.
	 */
	private MerchantDetailVO merchantDetail;
	/**
	 * Besides the detail request and login redirects, this value is sent with mclick, to
	 * GetNumberActivity and to the new comment screen, where the other screens get merchant.id
	 * from the reply instead.
	 */
	private String merchantId;// 商户ID

	/************ BEGIN 控件 ************/
	private ImageView merchantImg; // logo
	private TextView merchantAddress; // 地址
	private TextView merchantName; // 商户名称
	private TextView categoryName;// 商户分类名称
	private Button btnDiandan; // 点单
	private Button btnGetNumber; // 取号
	private ImageView ivGrid;
	/************ END 控件 ************/

	/*********************** 营业时间 ***************************/
	private TextView merchantBusinessTime;

	/*********************** 商户描述信息 ***************************/
	private LinearLayout descLayout; // 描述信息Layout
	private TextView merchantDesc; // 商户描述
	private TextView merchantAverageCost; // 商户人均消费

	/*********************** 综合评价 ***************************/
	private RatingBar zongtipingjia; // 综合评价

	/*********************** 拍队用户信息 ***************************/
	private LinearLayout currentQuHaoLayout; // 取号信息
	private ListView reservationListView;
	private TextView reservationListEmpty;
	private ReservationAdapter reservationAdapter;

	/*********************** 拍队情况 ***************************/
	private LinearLayout paiduiConditionLayout; // 拍队情况
	private ListView paiduiListView;
	private TextView paiduiListEmpty;
	private PaiduiConditionAdapter paiduiAdapter;

	/********************** 评价 *******************************/
	private LinearLayout critiqueLayout;

	/********************** 分享 *******************************/
	private LinearLayout btnShare; // 分享
	private String shareImagePath; // 保存在本地的商户logo文件路径

	/********************** 订座预定 ********************************/
	private Button btnAppointment;

	/*************** 电话 *************************/
	private Button btnCall;

	/******************* 关注 *******************************/
	private ImageView btnAttentionImg;
	private LinearLayout btnAttentionLayout;

	/******************** 查看优惠活动 ************************/
	private BadgeView youhuihuodongView;
	private Button btnYouhuiHuodong;

	/******************** 评论 **********************************/
	private Button btnCreateComment;

	/******************** 地图 **************************/
	private LinearLayout mapLayout;

	/**
	 * Message code this class posts to unlockHandler to release the isClick guard, mostly with a
	 * 10 ms delay.
	 */
	private final int UNLOCK_CLICK = 1000;

	/**
	 * 取号情况的Handler
	 */
	private Handler paiduiConditionLayoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Used only by the failure and exception paths of getMerchantDetail: code 200 shows
			// the queue section and any other code is dropped.
			if (msg.what == 200) {
				super.handleMessage(msg);
				paiduiConditionLayout.setVisibility(View.VISIBLE);

			} else {
				return;
			}
		}

	};

	/**
	 * 我的取号
	 */
	private Handler currentQuHaoLayoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Used on the same failure paths: code 200 hides the block with the user's own
			// numbers, which has no data to show without a detail reply.
			if (msg.what == 200) {
				super.handleMessage(msg);
				currentQuHaoLayout.setVisibility(View.GONE);

			} else {
				return;
			}
		}

	};

	/**
	 * 商户信息
	 */
	private Handler merchantUpdateHandler = new Handler() {
		@SuppressWarnings("deprecation")

		@Override
		public void handleMessage(Message msg) {
			// Receives HTTP_OK from the success callback of getMerchantDetail; it reads the
			// merchantDetail field, set just before the message is sent, not msg.obj, and any
			// other code does nothing.
			if (msg.what == 200) {
				super.handleMessage(msg);
				// The loading bar is swapped for the content first, so the page shows even when
				// the merchant data is missing.
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
				// The queue list is built first, also when merchantDetail is null, in which case
				// handlerPaidui shows only its empty view.
				handlerPaidui();
				if (merchantDetail != null) {
					Merchant merchant = merchantDetail.merchant;
					if (merchant != null) {
						// 显示logo
						if (StringUtils.isNull(merchant.merchantImage)) {
							// A missing image shows no_logo at once; the loader below is still
							// called and uses no_logo for an empty URI, while loading and on
							// failure.
							merchantImg.setImageResource(R.drawable.no_logo);
						}

						@SuppressWarnings("deprecation")
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.showImageOnLoading(R.drawable.no_logo)
								.showImageForEmptyUri(R.drawable.no_logo)
								.showImageOnFail(R.drawable.no_logo)
								.cacheInMemory(true).cacheOnDisk(true)
								.considerExifParams(true).build();
						AsynImageLoader.showImageAsyn(merchantImg,
								merchant.merchantImage, options,
								animateFirstListener, R.drawable.no_logo);

						merchantName.setText(merchant.name);

						merchantAddress.setText(merchant.address);

						if (StringUtils.isNull(merchant.address)) {
							merchantAddress.setText("暂无地址");
						}

						// The text is set first as open~close and the checks below may overwrite
						// it. Example: openTime null and closeTime "22:00" first give
						// "null~22:00", then "暂无".
						merchantBusinessTime.setText(merchant.openTime + "~"
								+ merchant.closeTime);

						if (StringUtils.isNull(merchant.openTime)
								|| StringUtils.isNull(merchant.closeTime)) {
							merchantBusinessTime.setText("暂无");
						}

						/*
						 * 如果是 00~4 点 营业时间 XX:XX~ 凌晨 XX:XX
						 */
						if (StringUtils.isNotNull(merchant.openTime)
								&& StringUtils.isNotNull(merchant.closeTime)) {
							// Only the hour before ':' is checked; closeTime must contain ':' or
							// substring throws. Example: "10:00" and "02:00" give closeHour 2,
							// shown as "10:00~ 凌晨 02:00".
							Integer closeHour = Integer.valueOf(merchant.closeTime
									.substring(0,
											merchant.closeTime.indexOf(":")));
							if (closeHour >= 0 && closeHour <= 4) {
								merchantBusinessTime.setText(merchant.openTime
										+ "~ 凌晨 " + merchant.closeTime);
							}
						}

						merchantDesc.setText(merchant.description);

						if (StringUtils.isNull(merchant.description)) {
							merchantDesc.setText(R.string.no_desc);
						}

						// 设置优惠按钮状态

						if (merchant.youhuiExist) {
							btnYouhuiHuodong.setEnabled(true);

						} else {
							btnYouhuiHuodong.setEnabled(false);
						}

						if (StringUtils.isNull(merchant.averageCost)) {
							merchantAverageCost.setText("暂无人均");
						} else {
							// averageCost must be numeric or BigDecimal throws. It is rounded half
							// up to 2 places, then printed through float, so trailing zeros drop.
							// Example: "35.456" shows "￥35.46元/人"; "35.50" shows "￥35.5元/人".
							BigDecimal bd = new BigDecimal(
									merchant.averageCost);
							bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);

							merchantAverageCost.setText("￥"
									+ bd.floatValue()
									+ "元/人");
						}
						// A null grade and the string "0" both give an empty rating. Any other
						// value must be numeric. Example: "4.256" becomes 4.26.
						if (StringUtils.isNull(merchant.grade)
								|| "0".equals(merchant.grade)) {
							zongtipingjia.setRating(0);
						} else {
							BigDecimal bd = new BigDecimal(merchant.grade);
							bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
							zongtipingjia.setRating(bd.floatValue());
						}

						// critiqueLayout is found and given its listener only here, so taps on the
						// latest comment do nothing until a merchant has loaded.
						critiqueLayout = (LinearLayout) findViewById(R.id.critiqueLayout);
						TextView commentContent = (TextView) critiqueLayout
								.findViewById(R.id.comment_content);
						TextView commentDate = (TextView) findViewById(R.id.comment_date);
						commentContent.setText(merchant.commentContent);
						commentDate.setText(merchant.commentDate);
						critiqueLayout.setOnClickListener(MerchantDetailActivity.this);
						// The follow toggle is enabled only when merchant data is present; both
						// null branches below disable it and show the empty heart icon.
						btnAttentionLayout.setEnabled(true);
						if (merchant.isAttention) {
							btnAttentionImg
									.setImageResource(R.drawable.ic_xinxing_baise_shiti);
						} else {
							btnAttentionImg
									.setImageResource(R.drawable.ic_xinxing_baise);
						}

						// A disabled merchant with cityCode "021" can still take numbers during
						// business hours. An enabled merchant with neither online nor yuding
						// leaves the number buttons as the layout set them.
						if (merchant.enable) {
							// 如果商户允许订座且在营业时间内，则可以取号
							if (merchant.online || merchant.yuding) {
								// These button states reflect the time of this load and are set
								// again only when onResume fetches a fresh detail;
								// checkYingyeshijian needs both times with a colon after the hour.
								boolean flag = checkYingyeshijian(
										merchant.openTime, merchant.closeTime);
								if (flag) {
									btnGetNumber.setEnabled(true);
									btnGetNumber
											.setText("取号");
									btnDiandan.setEnabled(true);
								} else {
									btnGetNumber.setEnabled(false);
									btnGetNumber.setText("离线");
									btnDiandan.setEnabled(false);
								}
							}

							Log.d(LOGTAG, "check login state on MerchantDetailActivity, isLogined : "+QHClientApplication.getInstance().isLogined);
							/*
							 * 设置当前可用的排队情况
							 */
							if (QHClientApplication.getInstance().isLogined
									&& QHClientApplication.getInstance()
											.accountInfo != null) {
								// The reservation block shows only for a logged-in user with
								// account info; otherwise the list, its empty view and the block
								// are all hidden.
								currentQuHaoLayout.setVisibility(View.VISIBLE);
								reservationListView
										.setVisibility(View.VISIBLE);
								if (merchantDetail.rvos != null
										&& !merchantDetail.rvos.isEmpty()) {
									// The same layout params are set back so the list lays itself
									// out again with the new data.
									LinearLayout.LayoutParams reservationsParams = (android.widget.LinearLayout.LayoutParams) reservationListView
											.getLayoutParams();

									reservationListView
											.setLayoutParams(reservationsParams);
									reservationListView.invalidate();
									// Each queue entry adds at most one code, and the codes follow
									// the order of paiduiList rather than rvos. The code for entry
									// i comes from getSeatCode(i).
									List<String> codes = new ArrayList<String>();
									/* 设置用户排队订座的 code */
									int length = merchantDetail.haoma.paiduiList
											.size();
									// Precondition: when rvos is non-empty, haoma and
									// haoma.paiduiList are present, since both are read here
									// without a null check.
									for (int i = 0; i < length; i++) {
										int size = merchantDetail
												.rvos.size();
										for (int j = 0; j < size; j++) {
											if (merchantDetail.haoma.paiduiList
													.get(i).seatNo
													.equals(merchantDetail
															.rvos
															.get(j)
															.seatNumber)) {
												// Example: paiduiList seatNo values "2", "4", "6"
												// and rvos seatNumber values "6", "4" give codes
												// getSeatCode(1) then getSeatCode(2), following
												// paiduiList order.
												codes.add(QHClientApplication
														.getInstance()
														.getSeatCode(i));
												break;
											}
										}
									}
									// rvos and codes go to the adapter side by side; codes is
									// shorter than rvos when a reservation's seat number matches
									// no queue entry, and its order follows paiduiList.
									reservationAdapter = new ReservationAdapter(
											MerchantDetailActivity.this,
											reservationListView,
											merchantDetail.rvos, codes);
									reservationListView
											.setAdapter(reservationAdapter);
									reservationAdapter.notifyDataSetChanged();
									reservationListView.getEmptyView()
											.setVisibility(View.GONE);
									// The guard is released here once the list is built; the post
									// at the end of the handler releases it a second time.
									unlockHandler.sendEmptyMessageDelayed(
											UNLOCK_CLICK, 10L);
								} else {
									// Logged in with no reservations: the list hides and its empty
									// view shows instead.
									reservationListView
											.setVisibility(View.GONE);
									reservationListView.getEmptyView()
											.setVisibility(View.VISIBLE);
								}
							} else {
								reservationListView.getEmptyView()
										.setVisibility(View.GONE);
								reservationListView.setVisibility(View.GONE);
								currentQuHaoLayout.setVisibility(View.GONE);
							}

							// The appointment button follows yuding alone, without the
							// business-hour check used for taking a number.
							if (merchant.yuding) {
								btnAppointment.setEnabled(true);
							} else {
								btnAppointment.setEnabled(false);
							}
						} else {
							// A disabled merchant starts with every action off and the text "离线";
							// only the "021" check below can turn number taking back on.
							btnDiandan.setEnabled(false);
							btnGetNumber.setEnabled(false);
							btnGetNumber.setText("离线");
							btnAppointment.setEnabled(false);
							currentQuHaoLayout.setVisibility(View.GONE);
							if ("021".equals(merchant.cityCode)) {
								boolean flag = checkYingyeshijian(
										merchant.openTime, merchant.closeTime);
								if (flag) {
									btnGetNumber.setEnabled(true);
									btnGetNumber
											.setText("取号");
								} else {
									btnGetNumber.setEnabled(false);
									btnGetNumber.setText("离线");
								}
							} else {

								btnGetNumber.setEnabled(false);
								btnGetNumber.setText("离线");
							}
						}

					} else {
						// No merchant in the reply: the same state as when nothing was parsed,
						// with follow, number, order and appointment off and no reservation block.
						btnAttentionLayout.setEnabled(false);
						btnAttentionImg
								.setImageResource(R.drawable.ic_xinxing_baise);
						btnGetNumber.setEnabled(false);
						btnDiandan.setEnabled(false);
						btnAppointment.setEnabled(false);
						currentQuHaoLayout.setVisibility(View.GONE);
					}
				} else {
					btnAttentionLayout.setEnabled(false);
					btnAttentionImg
							.setImageResource(R.drawable.ic_xinxing_baise);
					btnDiandan.setEnabled(false);
					btnGetNumber.setEnabled(false);
					btnAppointment.setEnabled(false);
					currentQuHaoLayout.setVisibility(View.GONE);
				}
				// The tap guard is released on every HTTP_OK path, even when no merchant was
				// loaded.
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,
						10L);
			}
		}

	};

	/**
	 * 重新拉取商户排队情况
	 */
	private Handler updatePaiduiListHandler = new Handler() {
		// Code 0 reloads only the queue list from the merchantDetail already held; nothing is
		// fetched.
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0)
				handlerPaidui();
		}
	};

	/**
	 * Description : 商户关注的Handler
	 */
	private Handler attentionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				super.handleMessage(msg);
				// msg.obj is the raw reply; String.valueOf turns a null reply into "null", which
				// falls to the last branch with the same failure toast, not the empty one.
				String buf = String.valueOf(msg.obj);

				if (StringUtils.isNull(buf)) {
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					Toast.makeText(MerchantDetailActivity.this,
							R.string.committing_failed, Toast.LENGTH_SHORT)
							.show();
					// On an empty reply the icon is set back from the stored state, which stays
					// unchanged.
					if (merchantDetail.merchant.isAttention) {
						btnAttentionImg
								.setImageResource(R.drawable.ic_xinxing_baise_shiti);
					} else {
						btnAttentionImg
								.setImageResource(R.drawable.ic_xinxing_baise);
					}

				} else if ("success".equals(buf)) {
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					// Toast and icon follow the state before the toggle: a merchant that was
					// followed becomes unfollowed, and isAttention is flipped to match.
					if (merchantDetail.merchant.isAttention) {
						Toast.makeText(MerchantDetailActivity.this, "取消关注成功",
								Toast.LENGTH_SHORT).show();
						btnAttentionImg
								.setImageResource(R.drawable.ic_xinxing_baise);
						merchantDetail.merchant.isAttention = false;
					} else {
						Toast.makeText(MerchantDetailActivity.this, "关注商户成功",
								Toast.LENGTH_SHORT).show();
						btnAttentionImg
								.setImageResource(R.drawable.ic_xinxing_baise_shiti);
						merchantDetail.merchant.isAttention = true;
					}
				} else {
					unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
					Toast.makeText(MerchantDetailActivity.this,
							R.string.committing_failed, Toast.LENGTH_SHORT)
							.show();
					if (merchantDetail.merchant.isAttention) {
						btnAttentionImg
								.setImageResource(R.drawable.ic_xinxing_baise_shiti);
					} else {
						btnAttentionImg
								.setImageResource(R.drawable.ic_xinxing_baise);
					}
				}
			} else {
				return;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.merchant_detail);
		super.onCreate(savedInstanceState);

		shareImagePath = FileUtil.saveLogo(MerchantDetailActivity.this);

		btnBack.setOnClickListener(goBack(
				MerchantDetailActivity.this,
				getClass().getName()));

		FileUtil.saveLogo(MerchantDetailActivity.this);

		// merchantId comes from the launching intent and is used in every detail request and login
		// redirect.
		merchantId = getIntent().getStringExtra("merchantId");
		mapLayout = (LinearLayout) findViewById(R.id.mapLayout);
		mapLayout.setOnClickListener(this);

		merchantImg = (ImageView) findViewById(R.id.merchantImg);
		ivGrid=(ImageView)findViewById(R.id.iv_grid_activity);
		ivGrid.setOnClickListener(this);

		merchantAddress = (TextView) findViewById(R.id.merchantAddress);
		merchantName = (TextView) findViewById(R.id.merchant_detail_merchantName);

		btnAttentionLayout = (LinearLayout) findViewById(R.id.btn_attention_layout);
		btnAttentionImg = (ImageView) findViewById(R.id.btn_attention_img);
		btnAttentionLayout.setOnClickListener(this);
		/******************** 点单 ********************************/
		btnGetNumber = (Button) findViewById(R.id.btn_GetNumber);
		btnGetNumber.setOnClickListener(this);

		btnDiandan = (Button) findViewById(R.id.btn_diandan);
		btnDiandan.setOnClickListener(this);

		btnShare = (LinearLayout) findViewById(R.id.btn_share_layout);
		btnShare.setOnClickListener(this);

		btnCall = (Button) findViewById(R.id.btn_call_merchant);
		btnCall.setOnClickListener(this);
		categoryName = (TextView) findViewById(R.id.category_name);
		// INVISIBLE hides the category but keeps its space in the layout; nothing in this class
		// makes it visible again.
		categoryName.setVisibility(View.INVISIBLE);
		/******************* 营业时间 **********************/
		merchantBusinessTime = (TextView) findViewById(R.id.merchantBusinessTime);
		/****************** 商户描述 ***************************/
		descLayout = (LinearLayout) findViewById(R.id.desc_layout);
		descLayout.setOnClickListener(this);
		merchantDesc = (TextView) findViewById(R.id.description);
		merchantAverageCost = (TextView) findViewById(R.id.merchant_details_AverageCost);
		/******************** 评分评级 **************************/
		zongtipingjia = (RatingBar) findViewById(R.id.zongtipingjia);

		/********************* 取号情况 *****************************/

		currentQuHaoLayout = (LinearLayout) findViewById(R.id.currentQuHaoLayout);
		reservationListView = (ListView) findViewById(R.id.reservationListView);
		reservationListEmpty = (TextView) findViewById(R.id.reservation_list_empty);
		// With setEmptyView the ListView shows reservationListEmpty while its adapter is empty;
		// this class also sets both visibilities directly.
		reservationListView.setEmptyView(reservationListEmpty);

		/********************* 排队情况 ****************************/
		// 排队情况ListView
		paiduiConditionLayout = (LinearLayout) findViewById(R.id.paidui_condition_layout);
		paiduiListView = (ListView) findViewById(R.id.paidui_condition_list);
		paiduiListEmpty = (TextView) findViewById(R.id.paidui_list_empty);
		paiduiListView.setEmptyView(paiduiListEmpty);

		/******************** 订座预定 ***********************/
		btnAppointment = (Button) findViewById(R.id.btn_appointment);
		btnAppointment.setOnClickListener(this);

		/********************* 创建评论 ********************************/
		btnCreateComment = (Button) findViewById(R.id.btn_create_comment);
		btnCreateComment.setOnClickListener(this);

		/******************** 查看优惠活动 ************************/
		btnYouhuiHuodong = (Button) findViewById(R.id.btn_youhuihuodong);
		btnYouhuiHuodong.setOnClickListener(this);

		/*************************************/
		findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
		findViewById(R.id.serverdata).setVisibility(View.GONE);
		// mClick runs once per creation, while the detail fetch runs on every onResume.
		mClick();

	}

	/**
	 * 判断营业时间
	 */
	private boolean checkYingyeshijian(String openTime, String closeTime) {
		// Missing times count as closed. Both strings must start with the hour followed by ":", or
		// substring or valueOf throws.
		if (StringUtils.isNull(openTime) || StringUtils.isNull(closeTime)) {
			return false;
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
			// Only hour and minute are replaced, so minutes in the strings are ignored. Example:
			// "09:30" opens at 09:00 and "21:45" closes at 21:00.
			openCal.set(Calendar.HOUR_OF_DAY, openHour);
			openCal.set(Calendar.MINUTE, 0);

			Calendar closeCal = Calendar.getInstance();
			closeCal.set(Calendar.HOUR_OF_DAY, closeHour);
			closeCal.set(Calendar.MINUTE, 0);

			// A close hour of 0 to 4 means closing after midnight, so the close moves to the next
			// day. Example: "17:00" to "02:00" gives today 17:00 to tomorrow 02:00.
			if (closeHour >= 0 && closeHour <= 4) {
				// The first branch covers the hours after midnight. Example: open "17:00", close
				// "02:00", now 01:00: now is before today 02:00, so the open moves to yesterday
				// 17:00 and 01:00 counts as open. At 03:00 the else branch gives today 17:00 to
				// tomorrow 02:00, so it counts as closed.
				if (openHour > closeHour && cal.before(closeCal)) {
					openCal.add(Calendar.DAY_OF_MONTH, -1);
				} else {
					closeCal.add(Calendar.DAY_OF_MONTH, 1);
				}
			}

			// Both comparisons are strict, and the current seconds are kept on all three
			// calendars, so the result is true only strictly between open and close.
			if (cal.after(openCal) && cal.before(closeCal)) {
				return true; // 营业中
			} else {
				return false;// 打烊
			}
		}

	}

	/**
	 * 获取处理排队情况
	 */
	protected void handlerPaidui() {
		// Called from merchantUpdateHandler and updatePaiduiListHandler; both branches leave the
		// section visible, and each call with data builds a new adapter over haoma.paiduiList.
		paiduiConditionLayout.setVisibility(View.VISIBLE);
		if (merchantDetail != null && merchantDetail.haoma != null
				&& merchantDetail.haoma.paiduiList != null
				&& merchantDetail.haoma.paiduiList.size() > 0) {
			Haoma haoma = merchantDetail.haoma;
			paiduiListView.getEmptyView().setVisibility(View.GONE);
			this.paiduiAdapter = new PaiduiConditionAdapter(
					MerchantDetailActivity.this, paiduiListView,
					haoma.paiduiList);
			paiduiListView.setAdapter(paiduiAdapter);
			// Every row is measured and the list gets a fixed height, so it shows all queue rows
			// without scrolling itself. measure(0, 0) means no size limit. Example: 3 rows of 60px
			// with a 2px divider give 180 + 2 * 2 = 184.
			int totalHeight = 0;
			int len = paiduiAdapter.getCount();
			for (int i = 0; i < len; i++) {
				// A null convertView makes the adapter build a fresh row only to measure it; these
				// rows are not added to the list.
				View listItem = paiduiAdapter.getView(i, null, paiduiListView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = paiduiListView.getLayoutParams();
			params.height = totalHeight
					+ (paiduiListView.getDividerHeight() * (paiduiListView
							.getCount() - 1));
			paiduiListView.setLayoutParams(params);
			paiduiAdapter.notifyDataSetChanged();
		} else {
			// With no queue data the section stays visible and only the empty view is shown.
			paiduiConditionLayout.setVisibility(View.VISIBLE);
			paiduiListView.getEmptyView().setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored while isClick is true. Nothing in this method sets it back to false;
		// each case below posts UNLOCK_CLICK to unlockHandler instead. A new branch that skips
		// that post leaves every later tap on this screen ignored.
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
			case R.id.iv_grid_activity:{
				// The image screen gets the merchant's id, image, name, phone, address and hours;
				// without merchant data only the guard is released.
				if (merchantDetail != null && merchantDetail.merchant != null) {
					Intent intent = new Intent(MerchantDetailActivity.this,
							MerchantImagesActivityThi.class);
					intent.putExtra("mImg", merchantDetail.merchant.merchantImage);
					intent.putExtra("merchantId", this.merchantDetail.merchant.id);
					intent.putExtra("merchantImg",
							merchantDetail.merchant.merchantImage);
					intent.putExtra("merchantName",
							merchantDetail.merchant.name);
					intent.putExtra("merchantPhone",
							merchantDetail.merchant.phone);
					intent.putExtra("merchantAddress",
							merchantDetail.merchant.address);
					intent.putExtra("merchantOpenTime",
							merchantDetail.merchant.openTime);
					intent.putExtra("merchantCloseTime",
							merchantDetail.merchant.closeTime);
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,10L);
					startActivity(intent);
				} else {
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,
							10L);
				}
				break;
			}
			// Order of checks: login, then a bound phone, then an existing reservation, then the
			// queue list, then the no-seat path. Unlock is posted first, so the early returns
			// further down still release the tap guard.
			case R.id.btn_GetNumber: {
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10L);
				// With no merchant data the unlock posted above is the only effect of this tap.
				if (merchantDetail != null && merchantDetail.merchant != null) {
					if (QHClientApplication.getInstance().isLogined
							&& QHClientApplication.getInstance().accountInfo != null) {
						// Logged in but no phone bound: the phone screen opens instead of taking a
						// number.
						if (StringUtils.isNull(QHClientApplication
								.getInstance().getAccountInfo().getPhone())) {
							Toast.makeText(
									MerchantDetailActivity.this,
									"亲，请先绑定手机号",
									Toast.LENGTH_SHORT).show();

							Intent intentLogin = new Intent(
									MerchantDetailActivity.this,
									UpdatePhoneActivity.class);
							// CLEAR_TOP makes an existing instance of the target come forward and
							// closes the activities above it, instead of stacking a new one.
							intentLogin.setFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intentLogin);

						} else {
							// An existing reservation takes priority: the first entry of rvos
							// opens MyReservationActivity instead of taking a new number.
							if(merchantDetail.rvos != null && !merchantDetail.rvos.isEmpty()){
								ReservationVO rvo = merchantDetail.rvos.get(0);
								// The reservation is copied field by field into ReservationData so
								// it can travel in the intent as a Parcelable under "rvo".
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
								Intent intentMyNo = new Intent();
								Bundle bundle = new Bundle();
								bundle.putParcelable("rvo", dataRvo);
								intentMyNo.putExtras(bundle);
								intentMyNo.putExtra("merchantId",
										merchantDetail.merchant.id);
								if (StringUtils
										.isNotNull(merchantDetail.merchant.openTime)) {
									intentMyNo
											.putExtra(
													"openTime",
													merchantDetail.merchant.openTime);
								}
								if (StringUtils
										.isNotNull(merchantDetail.merchant.closeTime)) {
									intentMyNo
											.putExtra(
													"closeTime",
													merchantDetail.merchant.closeTime);
								}

								// 设置排队code
								int length = merchantDetail.haoma.paiduiList
										.size();
								String code = "";
								// Same seat matching as in merchantUpdateHandler: the code is
								// getSeatCode of the first paiduiList index whose seatNo equals
								// the reservation's seatNumber.
								for (int i = 0; i < length; i++) {
									if (merchantDetail.haoma.paiduiList.get(i).seatNo
											.equals(dataRvo.seatNumber)) {
										code = QHClientApplication.getInstance()
												.getSeatCode(i);
										break;
									}
								}
								// When no queue entry matches, the extra is still put, with the
								// value "".
								intentMyNo.putExtra("seatCode", code);
								// In this path canYuding also needs the merchant to be inside
								// business hours. The GetNumberActivity path below leaves the hour
								// check out.
								boolean canYuding = false;
								if (merchantDetail != null
										&& merchantDetail.merchant != null) {
									if (merchantDetail.merchant.enable) {
										if (merchantDetail.merchant.yuding
												&& checkYingyeshijian(
														merchantDetail.merchant.openTime,
														merchantDetail.merchant.closeTime)) {
											canYuding = true;
										}
									} else {
										if ("021"
												.equals(merchantDetail.merchant.cityCode)) {
											if (checkYingyeshijian(
													merchantDetail.merchant.openTime,
													merchantDetail.merchant.closeTime)) {// 上海商家
												canYuding = true;
											}
										}
									}
								}
								intentMyNo.putExtra("canYuding", canYuding);

								intentMyNo.putExtra("address",
										merchantDetail.merchant.address);
								intentMyNo.putExtra("mImg",
										merchantDetail.merchant.merchantImage);
								intentMyNo.putExtra("mname",
										merchantDetail.merchant.name);
								intentMyNo.putExtra("phone",
										merchantDetail.merchant.phone);
								// 设置lat，lng
								intentMyNo.putExtra("lat",
										merchantDetail.merchant.lat);
								intentMyNo.putExtra("lng",
										merchantDetail.merchant.lng);
								intentMyNo.setClass(
										MerchantDetailActivity.this,
										MyReservationActivity.class);
								startActivity(intentMyNo);
							} else if(merchantDetail.haoma!=null && merchantDetail.haoma.paiduiList != null && !merchantDetail.haoma.paiduiList.isEmpty()){
								/*
								 * 防止在歇业时间获取到号码
								 */
								if (!checkYingyeshijian(
										merchantDetail.merchant.openTime,
										merchantDetail.merchant.closeTime)) {
									Toast.makeText(
											MerchantDetailActivity.this,
											"亲，还未到营业时间哦。",
											Toast.LENGTH_SHORT).show();
									return;
								} else {
									if (merchantDetail != null && merchantDetail.merchant != null) {
										// A merchant that is disabled or not online cannot give a
										// number directly. It falls back to
										// CreateAppointmentActivity when cityCode is "021" or
										// yuding is set; otherwise it only shows a toast.
										if(!merchantDetail.merchant.enable || !merchantDetail.merchant.online){ //歇业的情况
											if ("021".equals(merchantDetail.merchant.cityCode)) { // 上海
												Intent intentChat = new Intent(MerchantDetailActivity.this,
														CreateAppointmentActivity.class);
												intentChat.putExtra("merchantId",
														merchantDetail.merchant.id);
												intentChat.putExtra("address",
														merchantDetail.merchant.address);
												intentChat.putExtra("mImg",
														merchantDetail.merchant.merchantImage);
												intentChat.putExtra("mname",
														merchantDetail.merchant.name);
												if (StringUtils
														.isNotNull(merchantDetail.merchant.openTime)) {
													intentChat
															.putExtra(
																	"openTime",
																	merchantDetail.merchant.openTime);
												}
												if (StringUtils
														.isNotNull(merchantDetail.merchant.closeTime)) {
													intentChat
															.putExtra(
																	"closeTime",
																	merchantDetail.merchant.closeTime);
												}
												intentChat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intentChat);
											}else if (merchantDetail.merchant.yuding) {
												Intent intentChat = new Intent(MerchantDetailActivity.this,
														CreateAppointmentActivity.class);
												intentChat.putExtra("merchantId",
														merchantDetail.merchant.id);
												intentChat.putExtra("address",
														merchantDetail.merchant.address);
												intentChat.putExtra("mImg",
														merchantDetail.merchant.merchantImage);
												intentChat.putExtra("mname",
														merchantDetail.merchant.name);
												if (StringUtils
														.isNotNull(merchantDetail.merchant.openTime)) {
													intentChat
															.putExtra(
																	"openTime",
																	merchantDetail.merchant.openTime);
												}
												if (StringUtils
														.isNotNull(merchantDetail.merchant.closeTime)) {
													intentChat
															.putExtra(
																	"closeTime",
																	merchantDetail.merchant.closeTime);
												}
												intentChat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												startActivity(intentChat);
											} else {
												Toast.makeText(
														MerchantDetailActivity.this,
														"商家原因，暂时无法取号。",
														Toast.LENGTH_SHORT).show();
											}
										} else {
											// This sends the merchantId field from the launching
											// intent, where the other paths send merchant.id from
											// the reply.
											Intent intentGetNumber = new Intent();
											intentGetNumber.putExtra("merchantId",
													merchantId);
											intentGetNumber.putExtra("mname",
													merchantDetail.merchant.name);
											intentGetNumber.putExtra("address",
													merchantDetail.merchant.address);
											intentGetNumber.putExtra("mImg",
													merchantDetail.merchant.merchantImage);
											intentGetNumber.putExtra("phone",
													merchantDetail.merchant.phone);
											// 设置lat，lng
											intentGetNumber.putExtra("lat",
													merchantDetail.merchant.lat);
											intentGetNumber.putExtra("lng",
													merchantDetail.merchant.lng);
											// 最外层的营业时间
											if (StringUtils
													.isNotNull(merchantDetail.merchant.openTime)) {
												intentGetNumber
														.putExtra(
																"openTime",
																merchantDetail.merchant.openTime);
											}
											if (StringUtils
													.isNotNull(merchantDetail.merchant.closeTime)) {
												intentGetNumber
														.putExtra(
																"closeTime",
																merchantDetail.merchant.closeTime);
											}
											boolean canYuding = false;
											if (merchantDetail != null
													&& merchantDetail.merchant != null) {
												if (merchantDetail.merchant.enable) {
													if (merchantDetail.merchant.yuding) {
														canYuding = true;
													}
												} else {
													if ("021".equals(merchantDetail.merchant.cityCode)){
														canYuding = true;
													}
												}
											}
											intentGetNumber.putExtra("canYuding",
													canYuding);
											intentGetNumber.setClass(
													MerchantDetailActivity.this,
													GetNumberActivity.class);

											startActivity(intentGetNumber);
										}
									} else {
										Toast.makeText(
												MerchantDetailActivity.this,
												"商家原因，暂时无法取号。",
												Toast.LENGTH_SHORT).show();
									}
								}
							}else{//没有座位
								/*
								 * 防止在歇业时间获取到号码
								 */
								if (!checkYingyeshijian(
										merchantDetail.merchant.openTime,
										merchantDetail.merchant.closeTime)) {
									Toast.makeText(
											MerchantDetailActivity.this,
											"亲，还未到营业时间哦。",
											Toast.LENGTH_SHORT).show();
									return;
								} else {
									// Reached with no reservation and no queue entries, inside
									// business hours. A disabled merchant with cityCode "021"
									// opens the appointment screen whatever yuding says; any other
									// merchant needs both enable and yuding, or only a toast
									// shows.
									if ("021".equals(merchantDetail.merchant.cityCode)
											&& !merchantDetail.merchant.enable) { // 上海
										Intent intentChat = new Intent(MerchantDetailActivity.this,
												CreateAppointmentActivity.class);
										intentChat.putExtra("merchantId",
												merchantDetail.merchant.id);
										intentChat.putExtra("address",
												merchantDetail.merchant.address);
										intentChat.putExtra("mImg",
												merchantDetail.merchant.merchantImage);
										intentChat.putExtra("mname",
												merchantDetail.merchant.name);
										if (StringUtils
												.isNotNull(merchantDetail.merchant.openTime)) {
											intentChat
													.putExtra(
															"openTime",
															merchantDetail.merchant.openTime);
										}
										if (StringUtils
												.isNotNull(merchantDetail.merchant.closeTime)) {
											intentChat
													.putExtra(
															"closeTime",
															merchantDetail.merchant.closeTime);
										}
										intentChat
												.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intentChat);
									} else {
										if (merchantDetail.merchant.enable && merchantDetail.merchant.yuding) {
											Intent intentChat = new Intent(MerchantDetailActivity.this,
													CreateAppointmentActivity.class);
											intentChat.putExtra("merchantId",
													merchantDetail.merchant.id);
											intentChat.putExtra("address",
													merchantDetail.merchant.address);
											intentChat.putExtra("mImg",
													merchantDetail.merchant.merchantImage);
											intentChat.putExtra("mname",
													merchantDetail.merchant.name);
											if (StringUtils
													.isNotNull(merchantDetail.merchant.openTime)) {
												intentChat
														.putExtra(
																"openTime",
																merchantDetail.merchant.openTime);
											}
											if (StringUtils
													.isNotNull(merchantDetail.merchant.closeTime)) {
												intentChat
														.putExtra(
																"closeTime",
																merchantDetail.merchant.closeTime);
											}
											intentChat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intentChat);
										} else {
											Toast.makeText(
													MerchantDetailActivity.this,
													"商家原因，暂时无法取号。",
													Toast.LENGTH_SHORT).show();
										}
									}
								}
							
							}

						}

					} else {
						// Not logged in: the login screen gets this class name and merchantId;
						// unlike the follow and appointment redirects, no notGetNumber extra is
						// set.
						Intent intentLogin = new Intent(MerchantDetailActivity.this,
								LoginActivity.class);
						intentLogin.putExtra("activityName",
                                MerchantDetailActivity.class.getName());
						intentLogin.putExtra("merchantId", merchantId);
						intentLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentLogin);
					}
				}
				break;
			}
			case R.id.btn_attention_layout: {
				// Without a merchant id there is nothing to follow, so the guard is released and
				// the method returns.
				if (merchantDetail == null || merchantDetail.merchant == null
						|| StringUtils.isNull(merchantDetail.merchant.id)) {
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10L);
					return;
				} else {
					if (QHClientApplication.getInstance().isLogined
							&& QHClientApplication.getInstance().accountInfo != null) {

						// 发送关注请求
						new Thread(new Runnable() {

							@Override
							public void run() {
								// The toasts below are shown on the main thread, and this thread's
								// looper is quit before loop() in finally, so the thread ends.
								Looper.prepare();
								// CommonHTTPRequest.get below returns the reply directly, so the
								// whole request runs on this new thread and only the result goes
								// back to the main thread. The account id comes from shared
								// preferences under "ACCOUNT_ID", with "" when absent.
								String accountId = SharedprefUtil.get(
										MerchantDetailActivity.this, "ACCOUNT_ID", "");
								// Local copy of merchant.id that shadows the merchantId field
								// inside this run method.
								String merchantId = merchantDetail.merchant.id;
								int flag = 0;
								// The follow state is read once here to build flag;
								// attentionHandler reads isAttention again when the reply arrives
								// and flips it then.
								boolean isAttention = merchantDetail.merchant.isAttention;
								try {
									// 没有关注 flag 为0， 已经关注flag为 1
									flag = isAttention ? 1 : 0;
									Log.v(LOGTAG,
											"pay attention to merchant, account id  : "
													+ accountId
													+ " , merchant ID : "
													+ merchantId + ",flag : "
													+ flag);
									if (!ActivityUtil
											.isNetWorkAvailable(getApplicationContext())) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(
														getApplicationContext(),
														R.string.network_error_info,
														Toast.LENGTH_SHORT).show();
											}
										});
										// No network: a toast and an immediate unlock, with no
										// request and no icon change.
										unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
									} else {
										String tt = "updateAttention?mid="
												+ merchantId + "&accountId="
												+ accountId + "&flag=" + flag;

										String buf = CommonHTTPRequest.get(tt);
										// The reply goes through attentionHandler, so the icon and
										// isAttention change on the main thread.
										attentionHandler.obtainMessage(
												HttpURLConnection.HTTP_OK, buf)
												.sendToTarget();
									}
								} catch (Exception e) {

									// Any exception from the request shows committing_failed on
									// the main thread and releases the guard; the icon and
									// isAttention stay as they were.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													MerchantDetailActivity.this,
													R.string.committing_failed,
													Toast.LENGTH_SHORT).show();
										}
									});
									unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10L);
									e.printStackTrace();
								} finally {
									Looper.myLooper().quit();
									Looper.loop();
								}
							}

						}).start();
					} else {
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10L);
						// Not logged in: the login screen opens with notGetNumber "true" along
						// with this class name and merchantId.
						Intent intent = new Intent(this, LoginActivity.class);
						intent.putExtra("activityName",
                                MerchantDetailActivity.class.getName());
						intent.putExtra("notGetNumber", "true");
						intent.putExtra("merchantId", merchantId);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
				break;
			}
			case R.id.btn_share_layout: {
				if (merchantDetail != null && merchantDetail.merchant != null) {
					// The SDK is started again before each share, besides the start in onResume.
					ShareSDK.initSDK(this);
					// Not silent and no fixed platform, so the share dialog opens for the user to
					// pick one.
					showShare(false, null, false);
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10L);
				} else {
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10L);
				}
				break;
			}

			case R.id.btn_youhuihuodong:
				// The youhuiExist check matches the enabled state of the button set in
				// merchantUpdateHandler.
				if (merchantDetail != null && merchantDetail.merchant != null
						&& this.merchantDetail.merchant.youhuiExist) {
					Intent youhuiIntent = new Intent(MerchantDetailActivity.this,
							YouhuiListActivity.class);
					youhuiIntent.putExtra("merchantId",
							merchantDetail.merchant.id);
					startActivity(youhuiIntent);
				}
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10L);
				break;

			// Unlock is posted first, so every branch of this case releases the guard.
			case R.id.btn_appointment:
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10L);
				if (QHClientApplication.getInstance().isLogined
						&& QHClientApplication.getInstance().getAccountInfo() != null) {

					// The appointment screen opens only when yuding is true; otherwise a toast
					// says booking is offline.
					if (merchantDetail != null && merchantDetail.merchant != null && merchantDetail.merchant.yuding) {
						Intent intentChat = new Intent(MerchantDetailActivity.this,
								CreateAppointmentActivity.class);
						intentChat.putExtra("merchantId",
								merchantDetail.merchant.id);
						intentChat.putExtra("address",
								merchantDetail.merchant.address);
						intentChat.putExtra("mImg",
								merchantDetail.merchant.merchantImage);
						intentChat.putExtra("mname",
								merchantDetail.merchant.name);
						// Both hours are put even when empty, unlike the number-taking paths,
						// which add them only when set.
						intentChat.putExtra("openTime",
								merchantDetail.merchant.openTime);
						intentChat.putExtra("closeTime",
								merchantDetail.merchant.closeTime);
						intentChat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentChat);
					} else {
						Toast.makeText(MerchantDetailActivity.this,
								"亲，商家现在暂时下线预定了哦。", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Intent intentChat = new Intent(MerchantDetailActivity.this,
							LoginActivity.class);
					intentChat.putExtra("activityName",
                            MerchantDetailActivity.class.getName());
					intentChat.putExtra("merchantId", merchantId);
					intentChat.putExtra("notGetNumber", "true");
					intentChat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intentChat);

				}
				break;
			case R.id.btn_call_merchant:
				// A non-empty phone is needed; otherwise the tap only releases the guard.
				if (merchantDetail != null && merchantDetail.merchant != null
						&& !StringUtils.isNull(merchantDetail.merchant.phone)) {
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10L);
					final String phoneNO = merchantDetail.merchant.phone;
					if (StringUtils.isNotNull(phoneNO)) {
						// Several numbers may be stored comma-separated. Example: "123,456" offers
						// two choices in the dialog.
						final String[] phones = phoneNO.split(",");
						AlertDialog dialog = new AlertDialog.Builder(
                                MerchantDetailActivity.this)
								.setTitle("亲，请选择号码拨打")
								.setItems(phones,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

												// ACTION_DIAL opens the dialer with the number
												// filled in and does not place the call itself.
												Intent phoneIntent = new Intent(
														"android.intent.action.DIAL",
														Uri.parse("tel:"
																+ phones[which]));

												startActivity(phoneIntent);
											}
										})
								.setNegativeButton(
										"取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create();
						// Only the cancel button closes the dialog, not a touch outside it.
						dialog.setCanceledOnTouchOutside(false);

						dialog.show();

					} else {
						Toast.makeText(MerchantDetailActivity.this,
								"此商家还未添加联系方式", Toast.LENGTH_SHORT).show();
					}
				} else {
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10L);
				}
				break;

			case R.id.mapLayout:
				// The map screen gets a MerchantData Parcelable under "merchant" with id, image,
				// name, address and coordinates.
				if (merchantDetail != null && merchantDetail.merchant != null && !StringUtils.isNull(merchantDetail.merchant.id)) {
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10L);
					Intent intent = new Intent(MerchantDetailActivity.this,
							MerchantLBSActivity.class);
					MerchantData data = new MerchantData();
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
				} else {
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10L);
				}
				break;

			case R.id.desc_layout:
				// The description screen opens only for a non-empty description; otherwise the tap
				// just releases the guard.
				if (merchantDetail != null && merchantDetail.merchant != null
						&& StringUtils.isNotNull(merchantDetail.merchant.description)) {
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10L);
					Log.d("", "the commentContent : "
							+ merchantDetail.merchant.commentContent);
					Intent intent = new Intent(MerchantDetailActivity.this,
							MerchantDescActivity.class);
					intent.putExtra("merchantDesc",
							merchantDetail.merchant.description);
					startActivity(intent);
				} else {
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,
							10L);
				}
				break;
			case R.id.critiqueLayout:
				// The comments screen opens only when the merchant has a latest comment; grade and
				// averageCost go as their raw strings, under "grade" and "renjun".
				if (merchantDetail != null && merchantDetail.merchant != null) {
					if (StringUtils
							.isNotNull(merchantDetail.merchant.commentContent)) {
						Log.d("", "the commentContent : "
								+ merchantDetail.merchant.commentContent);
						Intent intent = new Intent(MerchantDetailActivity.this,
								CommentsMerchantActivity.class);
						intent.putExtra("merchantId",
								merchantDetail.merchant.id);
						intent.putExtra("grade", merchantDetail.merchant.grade);
						intent.putExtra("renjun",
								merchantDetail.merchant.averageCost);
						intent.putExtra("address",
								merchantDetail.merchant.address);
						intent.putExtra("mImg",
								merchantDetail.merchant.merchantImage);
						intent.putExtra("mname", merchantDetail.merchant.name);
						intent.putExtra("cateType",
								merchantDetail.merchant.cateType);
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,
								10L);
						startActivity(intent);
					} else {
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,
								10L);
					}
				} else {
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,
							10L);
				}

				break;
			case R.id.btn_create_comment:
				if (merchantDetail != null && merchantDetail.merchant != null) {
					Intent intentComment = new Intent();

					// An empty rId and "false" for isCommented start a comment that is not tied to
					// any reservation.
					intentComment.putExtra("rId", "");
					// mid is the merchantId field from the launching intent, not merchant.id from
					// the reply.
					intentComment.putExtra("mid", merchantId);
					intentComment.putExtra("isCommented", "false");
					intentComment.putExtra("address",
							merchantDetail.merchant.address);
					intentComment.putExtra("mImg",
							merchantDetail.merchant.merchantImage);
					intentComment.putExtra("mname",
							merchantDetail.merchant.name);
					intentComment.setClass(MerchantDetailActivity.this,
							YlcCreateCommentActivity.class);
					startActivity(intentComment);

					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,
							10L);
				} else {
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,
							10L);
				}
				break;

			case R.id.btn_diandan:
				if (merchantDetail != null && merchantDetail.merchant != null) {
					// Ordering food needs a login; this login redirect passes no extras, unlike
					// the others in this method.
					if (QHClientApplication.getInstance().isLogined
							&& QHClientApplication.getInstance().accountInfo != null) {
						Intent intent = new Intent(MerchantDetailActivity.this,
								MerchantFoodsActivity.class);
						intent.putExtra("merchantId",
								merchantDetail.merchant.id);
						intent.putExtra("address",
								merchantDetail.merchant.address);
						intent.putExtra("mImg",
								merchantDetail.merchant.merchantImage);
						intent.putExtra("mname", merchantDetail.merchant.name);
						startActivity(intent);
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,
								10L);
					} else {
						unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,
								10L);
						Intent intentLogin = new Intent(
                                MerchantDetailActivity.this,
								LoginActivity.class);
						startActivity(intentLogin);
					}
				} else {
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,
							10L);
				}
				break;

			case R.id.btn_chat:
				// Asks chat?mid= for a room port; unless the reply is "false",
				// MerchantChatActivity opens with the port, the account id as uid, the phone as
				// user, the image path and the merchant name.
				if (merchantDetail != null && merchantDetail.merchant != null) {

					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,
							10L);
					if (QHClientApplication.getInstance().isLogined
							&& QHClientApplication.getInstance().accountInfo != null) {
						if (merchantDetail != null
								&& merchantDetail.merchant != null) {
							final GetChatPortTask task = new GetChatPortTask(
									R.string.waitting,
									MerchantDetailActivity.this, "chat?mid="
											+ merchantDetail.merchant.id);
							task.execute(new Runnable() {
								public void run() {

									JsonPack jsonPack = task.jsonPack;
									// The task must deliver its object as a String here, or the
									// cast throws.
									String port = (String) jsonPack.getObj();
									// The reply "false" means the room is full; any other reply is
									// used as the chat port.
									if ("false".equals(port)) {
										Toast.makeText(
												MerchantDetailActivity.this,
												"亲，房间人数已满，请稍后再来。",
												Toast.LENGTH_SHORT).show();
									} else {
										Intent intentChat = new Intent();
										String image = QHClientApplication
												.getInstance().getAccountInfo()
												.getUserImage();
										// Turns an absolute image URL into a path from "/".
										// Example: HTTP_URL followed by "img/a.png" becomes
										// "/img/a.png".
										if (StringUtils.isNotNull(image)
												&& image.contains(QuhaoConstant.HTTP_URL)) {
											image = "/"
													+ image.substring(QuhaoConstant.HTTP_URL
															.length());
										}
										if (QHClientApplication.getInstance().accountInfo == null) {
											Toast.makeText(
													MerchantDetailActivity.this,
													"亲，账号登录过期了哦",
													Toast.LENGTH_SHORT).show();
										} else {
											intentChat
													.putExtra(
															"uid",
															QHClientApplication
																	.getInstance()
																	.getAccountInfo()
																	.getAccountId());
											intentChat.putExtra("image", image);
											intentChat.putExtra("mid",
													merchantDetail.merchant.id);
											intentChat
													.putExtra(
															"user",
															QHClientApplication
																	.getInstance()
																	.getAccountInfo()
																	.getPhone());
											intentChat
													.putExtra(
															"merchantName",
															merchantDetail.merchant.name);
											intentChat.putExtra("port", port);
											intentChat
													.setClass(
															MerchantDetailActivity.this,
															MerchantChatActivity.class);
											startActivity(intentChat);
										}
									}
								}
							}, new Runnable() {

								// A failed port request shows the same room-full message as a
								// "false" reply.
								@Override
								public void run() {
									Toast.makeText(
											MerchantDetailActivity.this,
											"亲，房间人数已满，请稍后再来。",
											Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							Toast.makeText(MerchantDetailActivity.this,
									"亲，该商家还没有开通。",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Intent intentChat = new Intent(
                                MerchantDetailActivity.this,
								LoginActivity.class);
						intentChat.putExtra("activityName",
                                MerchantDetailActivity.class.getName());
						intentChat.putExtra("merchantId", merchantId);
						intentChat.putExtra("notGetNumber", "true");
						intentChat.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intentChat);
					}
				} else {
					unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,
							10L);
				}
				break;

			default:
				unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,
						10L);
				break;
			}

		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the touch event is not consumed and normal handling goes on.
		return false;
	}

	/**
	 * The progress dialog is closed before the window goes, so no dialog stays attached to a
	 * finished activity.
	 */
	@Override
	public void finish() {
		if (progressDialogUtil != null)
			progressDialogUtil.closeProgress();
		super.finish();
	}

	/**
	 * Runs on every return to this screen, so the detail is reloaded after a login or a new number
	 * elsewhere. The SDK is started here because onDestroy stops it.
	 */
	@Override
	protected void onResume() {
		ShareSDK.initSDK(this);
		getMerchantDetail();
		super.onResume();
		// Records a "商家详情" event with TCAgent on every resume.
		TCAgent.onEvent(this, "商家详情");
	}

	/**
	 * Sends a "mclick" request for this merchant. Both callbacks are empty, so the reply does not
	 * change the screen.
	 */
	private void mClick() {
		try {
			String accountId = ""; // 用户ID
			if (QHClientApplication.getInstance().accountInfo != null) {
				accountId = QHClientApplication.getInstance()
						.getAccountInfo().getAccountId();
			}

			// Without network nothing is sent and only the guard is released; an exception also
			// only releases it.
			if (!ActivityUtil.isNetWorkAvailable(getApplicationContext())) {
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
			} else {
				String url = "mclick?mid=" + merchantId;

				GetMerchantDetailTask task = new GetMerchantDetailTask(0,
                        MerchantDetailActivity.this, url);
				task.execute(new Runnable() {
					public void run() {

					}
				}, new Runnable() {
					@Override
					public void run() {

					}

				});
			}
		} catch (Exception e1) {
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,
					10L);
		}

	}

	/**
	 * Each path here leaves the page shown: success through merchantUpdateHandler, and no network,
	 * task failure or an exception by swapping the loading bar for serverdata directly.
	 */
	private void getMerchantDetail() {
		try {
			String accountId = ""; // 用户ID
			if (QHClientApplication.getInstance().accountInfo != null) {
				accountId = QHClientApplication.getInstance()
						.getAccountInfo().getAccountId();
			}
			Log.v(LOGTAG, "MerchantDetailActivity.this.merchantId : "
					+ merchantId + ",account ID : " + accountId);
			// Without network the toast shows and the page opens; the queue and reservation
			// handlers are not posted here, so those sections keep their layout state.
			if (!ActivityUtil.isNetWorkAvailable(getApplicationContext())) {
				Toast.makeText(getApplicationContext(),
						R.string.network_error_info, Toast.LENGTH_SHORT).show();
				unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
				findViewById(R.id.loadingbar).setVisibility(View.GONE);
				findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
			} else {
				// isLogined is sent as the text "true" or "false".
				String url = "querytMerchantDetail?merchantId=" + merchantId
						+ "&accountId=" + accountId + "&isLogined="
						+ String.valueOf(QHClientApplication.getInstance().isLogined);
				Log.v(LOGTAG, "get merchant details form server begin");
				final GetMerchantDetailTask task = new GetMerchantDetailTask(0,
                        MerchantDetailActivity.this, url);
				// The first runnable handles success and passes the parsed result through
				// merchantUpdateHandler. The second handles failure: it shows the page, the queue
				// section and the empty states, and releases the tap guard.
				task.execute(new Runnable() {
					public void run() {
						JsonPack jsonPack = task.jsonPack;
						// The field is replaced before the message is sent, so
						// merchantUpdateHandler reading the field sees this result; a parse that
						// gives null leads to the all-disabled branch.
						merchantDetail = ParseJson
								.getMerchantDetail(jsonPack.getObj());
						merchantUpdateHandler.obtainMessage(
								HttpURLConnection.HTTP_OK, merchantDetail)
								.sendToTarget();

					}
				}, new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.loadingbar)
								.setVisibility(View.GONE);
						findViewById(R.id.serverdata).setVisibility(
								View.VISIBLE);
						paiduiConditionLayoutHandler
								.sendEmptyMessage(HttpURLConnection.HTTP_OK);
						currentQuHaoLayoutHandler
								.sendEmptyMessage(HttpURLConnection.HTTP_OK);
						unlockHandler.sendEmptyMessageDelayed(
								UNLOCK_CLICK, 10L);
					}
				});
			}
		} catch (Exception e) {
			// Same recovery as the failure callback, plus the stack trace.
			findViewById(R.id.loadingbar).setVisibility(View.GONE);
			findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
			paiduiConditionLayoutHandler
					.sendEmptyMessage(HttpURLConnection.HTTP_OK);
			currentQuHaoLayoutHandler
					.sendEmptyMessage(HttpURLConnection.HTTP_OK);
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,
					10L);
			e.printStackTrace();

		}

	}

	/**
	 * The progress dialog is closed here too, since the screen may stop without finish().
	 */
	public void onPause() {
		if (progressDialogUtil != null)
			progressDialogUtil.closeProgress();
		super.onPause();
	}

	public void onStop() {
		super.onStop();
	}

	/**
	 * Pairs with ShareSDK.initSDK in onResume and the share tap.
	 */
	protected void onDestroy() {
		ShareSDK.stopSDK(this);

		super.onDestroy();

	}

	/**
	 * The caller checks that merchantDetail is not null; only merchant may be null here. SMS is
	 * hidden from the share list. The logo image is attached only when a local path was saved, and
	 * the location only when one is known.
	 */
	private void showShare(boolean silent, String platform,
			boolean captureView) {
		final OnekeyShare oks = new OnekeyShare();
		oks.setAddress("");
		oks.setTitle("取号啦--不止于排队！");
		oks.setTitleUrl("http://download.example/autodowndown?type=android");
		if (merchantDetail.merchant != null) {
			oks.setText("#取号啦# 发现个超牛逼的APP，再也不担心排多长的队了。我在\""
					+ merchantDetail.merchant.name
					+ "\"用手机直接拿号不用排队，还可以和一起排队的人"
					+ "扯淡聊天，快去体验全新的排队模式吧。@取号啦");
		} else {
			oks.setText("#取号啦# 发现个超牛逼的APP，再也不担心排多长的队了。我用手机直接拿号不用排队，还可以和一起排队的人"
					+ "扯淡聊天，快去体验全新的排队模式吧。@取号啦");
		}

		if (StringUtils.isNotNull(shareImagePath)) {
			oks.setImagePath(shareImagePath);
			oks.setFilePath(shareImagePath);
		}

		oks.setUrl("http://download.example/autodowndown?type=android");
		oks.setComment(this.getString(R.string.share));
		oks.setSite(this.getString(R.string.app_name));
		oks.setSiteUrl("http://download.example/autodowndown?type=android");

		AMapLocation location = QHClientApplication
				.getInstance().location;

		if (location != null) {
			// The coordinates come from the application's location field and are narrowed from
			// double to float.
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

}
