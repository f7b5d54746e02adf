/*
 * Displays one user-created activity, fetched by the "uaid" intent extra, and lets the viewer sign
 * up, comment, call, share or, as creator, edit and cancel it. onCreate builds the pull-to-zoom
 * layout, binds views and calls getData, whose task callbacks store userActivityVO and post 200 to
 * userActivityDetailHandler, which renders every section and sets the button states. Clicks go
 * through onClick under the inherited isClick flag, released by posting 1000 to unlockHandler.
 * Comment posts go through Volley and return as message 300 or 400; the sign-up and edit screens
 * report back through onActivityResult.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.favorite.WechatFavorite;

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
import com.welritra.quhao.adapter.UserActivityAttenderAdapter;
import com.welritra.quhao.adapter.UserActivityLiuYanAdapter;
import com.welritra.quhao.task.CancelUserActivityTask;
import com.welritra.quhao.task.CheckUserActivityBaomingTask;
import com.welritra.quhao.task.GetUserActivityDetailTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.FileUtil;
import com.welritra.quhao.util.tool.ImageUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.util.tool.QuhaoConstant;
import com.welritra.quhao.view.dialog.LoadingDialog;
import com.welritra.quhao.view.gridview.NoScrollGridView;
import com.welritra.quhao.view.pulltozoom.PullToZoomScrollViewEx;
import com.welritra.quhao.vo.ErrorVO;
import com.welritra.quhao.vo.LiuyanVO;
import com.welritra.quhao.vo.UserActivityAttenerVO;
import com.welritra.quhao.vo.UserActivityVO;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 用户活动详情
 */
public class UserActivityDetailActivity extends QuhaoBaseActivity {

    /**
     * Activity id read from the launching intent; getData and goToBaoming put it into their
     * request URLs. A missing extra leaves it null, which string concatenation turns into the text
     * "null".
     */
    private String uaid;

    /**
     * Pull-to-zoom container holding the inflated head, zoom and content views; findViewById()
     * reaches most widgets through its root, zoom or header view, so it must be assigned before
     * that method runs.
     */
    private PullToZoomScrollViewEx scrollView;
    private ImageView img; // 图片
    private LinearLayout liuYanInputLayout;
    private EditText liuyanInput; // 留言输入框
    private Button liuYanSend; // 发送按钮
    /**
     * Icon that opens the comment input row for a top-level comment; see the liuyan_image case in
     * onClick.
     */
    private ImageView liuyanImageView;
    private ListView liuYanListView;
    private TextView liuYanEmpty;
    /**
     * Shows the sign-up count: "count/limit人" when a limit above zero is set, otherwise
     * "count人报名".
     */
    private TextView baoming;
    /**
     * Visible for the creator and for visitors coming from their joined list; it shows the last
     * six characters of uaid.
     */
    private RelativeLayout serialNoLayout; // 编号layout
    private TextView serialNo; // 编号
    private TextView faqiren;
    private TextView zhuti; // 主题
    private TextView day;
    private TextView time;
    private TextView didian;
    private TextView chengshi;
    private WebView huodongshuoming;
    private TextView feiyongshuoming;
    private TextView zhifujine;
    private Button btnBaoming;
    private Button btnCall;
    private Button btnShare;
    private Button btnMerchant; // 商家按钮
    private Button btnEdit;
    private Button btnCancel;
    /**
     * Made visible on every successful render by message 200.
     */
    private LinearLayout attendersLayout; // 报名布局
    private NoScrollGridView attenderListView;
    /**
     * Registered as the grid's empty view in onCreate; message 200 also toggles it directly
     * through getEmptyView().
     */
    private TextView attenderListEmpty;

    /**
     * Created on the first render that has attendees, then reused with its vos list replaced on
     * later reloads.
     */
    private UserActivityAttenderAdapter attenderAdapter;
    private UserActivityLiuYanAdapter liuyanAdaper;
    /**
     * One Volley queue per activity instance, used by sendLiuyan and stopped in onDestroy.
     */
    private RequestQueue mQueue;

    /**
     * Latest parsed detail. It is null before the first load returns and after a failed load, and
     * most click branches return early when it is null.
     */
    private UserActivityVO userActivityVO;
    /**
     * True when the launching intent says the page was opened from the user's joined activities;
     * then the proof image shows and the sign-up button is fixed as "已报名" for non-creators.
     */
    private boolean isFromMyJoin;

    /**
     * Created lazily on the first comment send and reused; messages 300 and 400 dismiss it.
     */
    private LoadingDialog mProgress;
    /**
     * Link to the full attendee list; shown only when more than eight attendees exist.
     */
    private TextView baoMingShowMore;
    /**
     * Link to the full comment screen; shown whenever at least one comment exists.
     */
    private TextView liuYanShowMore;
    private ImageView proof;
    /**
     * Shown only when the signed-in account created the activity and it is neither canceled nor
     * finished.
     */
    private LinearLayout updateLayout;
    private DisplayImageOptions options;

    /**
     * Request codes for startActivityForResult; onActivityResult branches on them to read the
     * returned extras.
     */
    private int TO_NORMAL_BAOMING = 56;
    private int TO_PAY_BAOMING = 57;
    private int TO_UPDATE_USERACTIVITY = 58;

    /**
     * Path returned by FileUtil.saveLogo in onCreate; showShare uses it as the share image only
     * when the activity has no picture URL.
     */
    private String shareImagePath;

    /**
     * 留言输入框由哪个控件打开（"liuyanImg"、"liuyanItem"，未显示时为空）
     */
    private String isLiuyanInputShowingFrom =  "";

    /**
     * 正在回复留言的ID
     */
    private String hfuLiuyanId;
    /**
     * 正在回复留言者的ID
     */
    private String hfuId;

    /**
     * Main-thread handler for load and send results. what 200 renders userActivityVO or closes the
     * page when it is null, 300 handles a sent comment and reloads, 400 reports a failed send, and
     * 205 and 206 only post the unlock message, 206 after a toast.
     */
    private Handler userActivityDetailHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                if (userActivityVO != null) {
                    Picasso p = Picasso.with(UserActivityDetailActivity.this);
                    RequestCreator rq = null;
                    // Header image source: the activity's picture URL when present, else a bundled
                    // large image picked by type. Any other type leaves rq null, so no header
                    // image is loaded and no watermark applied.
                    if (StringUtils.isNotNull(userActivityVO.picture)) {
                        rq = p.load(userActivityVO.picture);
                    } else {
                        if ("jucan".equals(userActivityVO.type)) {
                            rq = p.load(R.drawable.img_jucan_big);
                        } else if ("huodong".equals(userActivityVO.type)) {
                            rq = p.load(R.drawable.img_zuzhi_big);
                        } else if ("ktv".equals(userActivityVO.type)) {
                            rq = p.load(R.drawable.img_kge_big);
                        } else if ("yundong".equals(userActivityVO.type)) {
                            rq = p.load(R.drawable.img_yundong_big);
                        }
                    }
                    if (rq != null) {
                    // fit() defers the load until the ImageView has a measured size; centerCrop
                    // fills the 16:9 header set up in onCreate.
                    rq.fit().centerCrop();
                    // Stamps the watermark resource onto every decoded bitmap. createBitmap
                    // returns a new bitmap for any non-null source, so the input is recycled as
                    // Picasso requires when a transformation returns a different bitmap.
                    rq.transform(new Transformation() {

                        @Override
                        public Bitmap transform(Bitmap bitmap) {
                            Bitmap logo = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.ic_shuiyin);
                            Bitmap result = createBitmap(bitmap, logo, null);

                            if (bitmap != result) {
                                bitmap.recycle();
                            }

                            return result;
                        }

                        @Override
                        public String key() {
                            // Picasso folds this key into its cache key, so every image loaded
                            // with this transformation is cached under the same transform
                            // identity.
                            return "watermark";
                        }
                    });
                    rq.into(img);
                    }

                    // Count is the attendee list size, or 0 when the list is null or empty.
                    // Example: 3 attendees with renshulimit 10 shows "3/10人"; with renshulimit 0
                    // it shows "3人报名".
                    int baomingrenshu = 0;
                    if(userActivityVO.list!=null && !userActivityVO.list.isEmpty()) {
                        baomingrenshu = userActivityVO.list.size();
                    }

                    if(userActivityVO.renshulimit > 0) {
                        baoming.setText(new StringBuilder().append(baomingrenshu).append("/").append(userActivityVO.renshulimit).append("人").toString());
                    } else {
                        baoming.setText(new StringBuilder().append(baomingrenshu).append("人报名").toString());
                    }

                    faqiren.setText(userActivityVO.faqiren);
                    zhuti.setText(userActivityVO.title);
                    btnCall.setText(userActivityVO.zixun);

                    // zhifu decides between the payment notice with the amount and the free-entry
                    // text; goToBaoming uses the same flag to pick the sign-up screen.
                    if (userActivityVO.zhifu) {
                        zhifujine.setText(new StringBuilder().append("参加活动需要支付").append(userActivityVO.money).append("元").toString());
                    } else {
                        zhifujine.setText("可直接参加，无需支付");
                    }

                    if (StringUtils.isNotNull(userActivityVO.starttime)) {

                        // Start time must match "yyyy-MM-dd HH:mm". Calendar months are
                        // zero-based, hence the +1, and hour and minute are zero-padded, so 9 and
                        // 5 become "09:05开始". A parse failure hides both views; an empty starttime
                        // leaves them as they were.
                        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                        try {
                            day.setVisibility(View.VISIBLE);
                            time.setVisibility(View.VISIBLE);
                            Date date = format.parse(userActivityVO.starttime);
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(date);
                            String dayStr = new StringBuilder().append(cal.get(Calendar.MONTH) + 1).append("月").append(cal.get(Calendar.DATE)).append("日").toString();
                            day.setText(dayStr);
                            String timeStr = String.format(Locale.CHINA, "%02d:%02d开始", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

                            time.setText(timeStr);
                        } catch (ParseException e) {
                            day.setVisibility(View.GONE);
                            time.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                    didian.setText(userActivityVO.address);
                    // Renders the description as HTML with no base URL; loading images on old
                    // devices is deferred by the WebViewClient set in findViewById().
                    huodongshuoming.loadDataWithBaseURL(null, userActivityVO.huodongshuoming, "text/html", "utf-8", null);
                    feiyongshuoming.setText(new StringBuilder().append(userActivityVO.feiyongshuoming).toString());
                    chengshi.setText(userActivityVO.cityName);

                    if (userActivityVO.list == null || userActivityVO.list.isEmpty()) { // 没有报名
                        attenderListView.getEmptyView().setVisibility(View.VISIBLE);
                        baoMingShowMore.setVisibility(View.GONE);
                    } else {
                        List<UserActivityAttenerVO> temps;
                        // Only the first eight attendees go to the grid. subList is a view backed
                        // by the full list, and the show-more link appears only above eight, the
                        // same bound onClick checks before opening the full list.
                        if(userActivityVO.list.size() > 8) {
                            temps = userActivityVO.list.subList(0,8);
                            baoMingShowMore.setVisibility(View.VISIBLE);
                        } else {
                            temps = userActivityVO.list;
                            baoMingShowMore.setVisibility(View.GONE);
                        }
                        attenderListView.getEmptyView().setVisibility(View.GONE);
                        // The first render builds the adapter; later renders swap its vos, and
                        // setAdapter plus notifyDataSetChanged refresh the grid in both cases.
                        if (attenderAdapter == null) {
                            attenderAdapter = new UserActivityAttenderAdapter(UserActivityDetailActivity.this, attenderListView, temps, userActivityVO.aid);
                        } else {
                            attenderAdapter.vos = temps;
                        }
                        attenderListView.setAdapter(attenderAdapter);
                        attenderAdapter.notifyDataSetChanged();
                    }

                    if (userActivityVO.liuyanlist == null || userActivityVO.liuyanlist.isEmpty()) { // 没有留言
                        liuYanEmpty.setVisibility(View.VISIBLE);
                        liuYanListView.setVisibility(View.GONE);
                        liuYanShowMore.setVisibility(View.GONE);
                    } else { // 有留言
                        liuYanEmpty.setVisibility(View.GONE);
                        liuYanListView.setVisibility(View.VISIBLE);
                        // The comment adapter is created and attached once; later reloads replace
                        // its vos before the height is recomputed below.
                        if(liuyanAdaper==null) {
                            liuyanAdaper = new UserActivityLiuYanAdapter(UserActivityDetailActivity.this, liuYanListView, userActivityVO.liuyanlist, userActivityVO.aid);
                            liuYanListView.setAdapter(liuyanAdaper);
                        } else {
                            liuyanAdaper.vos = userActivityVO.liuyanlist;
                        }

                        //解决ListView和ScrollView嵌套产生的问题
                        int totalHeight = 0;
                        // Each row is inflated fresh and measured with MeasureSpec 0, that is
                        // UNSPECIFIED with size 0, so the heights reflect the current comment
                        // list.
                        int len = liuyanAdaper.getCount();
                        for (int i = 0; i < len; i++) {
                            View listItem = liuyanAdaper.getView(i, null, liuYanListView);
                            listItem.measure(0, 0);
                            totalHeight += listItem.getMeasuredHeight();
                        }

                        ViewGroup.LayoutParams params = liuYanListView.getLayoutParams();
                        // Height is the summed row heights plus one divider between each pair of
                        // rows. Example: 3 rows of 100 px with 1 px dividers give 300 + 1 × 2 =
                        // 302.
                        params.height = totalHeight + liuYanListView.getDividerHeight() * (liuYanListView.getCount() - 1);
                        liuYanListView.setLayoutParams(params);
                        liuyanAdaper.notifyDataSetChanged();

                        liuYanShowMore.setVisibility(View.VISIBLE);
                    }

                    btnShare.setVisibility(View.VISIBLE);

                    // Matches the signed-in account against the creator id aid. Only the creator
                    // sees the update layout; the sign-up button is hidden for them.
                    if (QHClientApplication.getInstance().getAccountInfo() != null && QHClientApplication.getInstance().getAccountInfo().getAccountId().equals(userActivityVO.aid)) { // 本人发起的活动（隐藏报名按钮）
                    	serialNoLayout.setVisibility(View.VISIBLE);
                        // Serial number is the last six characters of uaid, so uaid needs at least
                        // six characters here.
                        serialNo.setText(userActivityVO.uaid.substring(userActivityVO.uaid.length() - 6));

                        // 显示修改按钮
                    	btnBaoming.setVisibility(View.GONE);
                    	updateLayout.setVisibility(View.VISIBLE);
                    } else { // 活动参与者
                    	updateLayout.setVisibility(View.GONE);

                        // Trusts the launching intent: the button is locked as joined without
                        // scanning the attendee list.
                        if (isFromMyJoin) { // 我参与的活动
                        	serialNoLayout.setVisibility(View.VISIBLE);
                             serialNo.setText(userActivityVO.uaid.substring(userActivityVO.uaid.length() - 6));
                             btnBaoming.setVisibility(View.VISIBLE);
                             btnBaoming.setText("已报名");
                             btnBaoming.setEnabled(false);
                        } else {

                        	// Other visitors get the serial text set but its layout hidden.
                        	serialNoLayout.setVisibility(View.GONE);
                             serialNo.setText(userActivityVO.uaid.substring(userActivityVO.uaid.length() - 6));

                            // The button is marked joined only when logged in and some attendee's
                            // non-empty aid equals the current account id; the loop stops at the
                            // first match.
                            boolean isBaoming = false;
                            if (userActivityVO.list != null && !userActivityVO.list.isEmpty()) { // 当前活动有人报名

                                if (QHClientApplication.getInstance().getAccountInfo() != null && QHClientApplication.getInstance().isLogined) { // 先登录过
                                    int temlen = userActivityVO.list.size();
                                    for (int i = 0; i < temlen; i++) {
                                        if (StringUtils.isNotNull(userActivityVO.list.get(i).aid) && userActivityVO.list.get(i).aid.equals(QHClientApplication.getInstance().getAccountInfo().getAccountId())) {
                                            isBaoming = true;
                                            break;
                                        }
                                    }
                                }
                            }

                            btnBaoming.setVisibility(View.VISIBLE);
                            if (isBaoming) {
                                btnBaoming.setEnabled(false);
                                btnBaoming.setText("已报名");
                            } else {
                                btnBaoming.setEnabled(true);
                                btnBaoming.setText("报名");
                            }
                        }

                        // Applies only to non-creators. A start time already past overrides any
                        // earlier sign-up state with a disabled "已结束"; an unparseable start time
                        // leaves sd null and skips the check.
                        if (StringUtils.isNotNull(userActivityVO.starttime)) { // 当前活动的开始时间如果已过，则显示活动已过期，禁止报名
                            Date sd = null;
                            try {
                                DateFormat df =new SimpleDateFormat("yyyy-MM-dd HH:mm");
                                sd = df.parse(userActivityVO.starttime);
                            } catch (ParseException e) {

                            }

                            if (sd != null && sd.before(new Date()) ) {
                                btnBaoming.setVisibility(View.VISIBLE);
                                btnBaoming.setEnabled(false);
                                btnBaoming.setText("已结束");
                            }
                        }
                    }
                    attendersLayout.setVisibility(View.VISIBLE);

                    // Checked last, so a canceled or finished activity overrides every earlier
                    // button state, including for the creator, and hides the update layout. When
                    // both flags are set, "已取消" wins.
                    if(userActivityVO.canceled || userActivityVO.finished) {
                        btnBaoming.setVisibility(View.VISIBLE);
                        btnBaoming.setEnabled(false);
                        if(userActivityVO.canceled)
                            btnBaoming.setText("已取消");
                        else if(userActivityVO.finished)
                            btnBaoming.setText("已完成");
                        updateLayout.setVisibility(View.GONE);
                    }

                    // Merchant button appears only when the activity carries a merchant id; the
                    // onClick branch checks the same field.
                    if(StringUtils.isNotNull(userActivityVO.mid)) {
                        btnMerchant.setVisibility(View.VISIBLE);
                    } else {
                        btnMerchant.setVisibility(View.GONE);
                    }

                    // Swaps the loading bar for the content, the reverse of the initial state set
                    // in onCreate.
                    findViewById(R.id.loadingbar).setVisibility(View.GONE);
                    findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
                } else {
                    // A null detail, from a failed request or a parse that returned null, closes
                    // the page.
                    Toast.makeText(UserActivityDetailActivity.this, "亲，该活动已不存在！", Toast.LENGTH_SHORT).show();
                    finish();
                }
                //延迟操作
                unlockHandler.sendEmptyMessageDelayed(1000, 10L);
            } else if (msg.what == 300) {
                // Comment sent: dismiss the progress dialog, hide the input row and keyboard, then
                // reload so the new comment arrives through message 200, which also posts the
                // unlock message.
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                liuYanInputLayout.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(liuyanInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                Toast.makeText(UserActivityDetailActivity.this, "发送成功！", Toast.LENGTH_SHORT).show();
                getData();
            } else if (msg.what == 400) {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                // On failure the input row stays open with its text, so the user can send again.
                Toast.makeText(UserActivityDetailActivity.this, "发送失败！", Toast.LENGTH_SHORT).show();
                //延迟操作
                unlockHandler.sendEmptyMessageDelayed(1000, 10L);
            }  else if (msg.what == 205) {
                if (userActivityVO != null) {
                    StringUtils.isNotNull(userActivityVO.huodongshuoming);
                }
                unlockHandler.sendEmptyMessageDelayed(1000, 10L);
            }  else if (msg.what == 206) {
                Toast.makeText(UserActivityDetailActivity.this, "活动说明图片加载失败", Toast.LENGTH_SHORT).show();
                unlockHandler.sendEmptyMessageDelayed(1000, 10L);
            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView, as Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_activity_detail_main_layout);

        super.onCreate(savedInstanceState);
        // The queue is created before any click can call sendLiuyan.
        mQueue = Volley.newRequestQueue(this);
        shareImagePath = FileUtil.saveLogo(this);

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_logo)        //加载图片时的图片
                .showImageForEmptyUri(R.drawable.no_logo)    //没有图片资源时默认图片
                .showImageOnFail(R.drawable.no_logo)            //加载失败时的图片
                .cacheInMemory(true)                            //启用内存缓存
                .cacheOnDisk(true)                                //启用外存缓存
                .considerExifParams(true)                       //启用EXIF和JPEG图像格式
                .build(); //创建配置过得DisplayImageOption对象

        // btnBack is not assigned in this class; it is wired right after setContentView and
        // super.onCreate.
        btnBack.setOnClickListener(goBack(this));
        ShareSDK.initSDK(this);

        Intent intent = getIntent();
        // Both values come only from the launching intent; isFromMyJoin defaults to false.
        uaid = intent.getStringExtra("uaid");
        isFromMyJoin = intent.getBooleanExtra("isFromMyJoin", false);

        // Order matters: the head, zoom and content views must be attached before findViewById()
        // searches through scrollView, and setOnClickListener needs the fields that lookup fills.
        loadViewForCode();
        scrollView = (PullToZoomScrollViewEx) findViewById(R.id.serverdata);
        scrollView.setParallax(true);

        findViewById();
        setOnClickListener();

        // The grid shows attenderListEmpty whenever its adapter is empty.
        attenderListView.setEmptyView(attenderListEmpty);

        // The proof image is shown only when coming from the joined list.
        if (isFromMyJoin) {
            proof.setVisibility(View.VISIBLE);
        } else {
            proof.setVisibility(View.GONE);
        }

        findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
        findViewById(R.id.serverdata).setVisibility(View.GONE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int mScreenWidth = displayMetrics.widthPixels;
        // Header height is 9/16 of the screen width, truncated to int: a 1080 px wide screen gives
        // 1080 / 16 × 9 = 607.5, so 607 px.
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(mScreenWidth, (int) (9 * (mScreenWidth / 16.0f)));
        scrollView.setHeaderLayoutParams(headerParams);
        // The first load starts here; onActivityResult and message 300 call getData again to
        // refresh.
        getData();
    }

    /**
     * Inflates the three parts with a null parent, so their root layout_* attributes are not
     * applied, and hands them to the zoom scroll view. The local scrollView shadows the field,
     * which is assigned after this call.
     */
    private void loadViewForCode() {
        PullToZoomScrollViewEx scrollView = (PullToZoomScrollViewEx) findViewById(R.id.serverdata);
        View headView = LayoutInflater.from(this).inflate(R.layout.user_activity_detail_head_view, null, false);
        View zoomView = LayoutInflater.from(this).inflate(R.layout.user_activity_detail_zoom_view, null, false);
        View contentView = LayoutInflater.from(this).inflate(R.layout.user_activity_detail_content_view, null, false);
        scrollView.setHeaderView(headView);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);
    }

    /**
     * Looks views up both through the scroll view's tree and through the activity's own hierarchy;
     * the input row, send button, share, edit and cancel buttons use the activity lookup. The
     * no-argument name overloads Activity.findViewById(int), so the int calls inside still reach
     * the framework method.
     */
    private void findViewById() {
        baoMingShowMore = (TextView)scrollView.getRootView().findViewById(R.id.baoming_showmore);
        liuYanShowMore = (TextView)scrollView.getRootView().findViewById(R.id.liuyan_showmore);

        liuYanInputLayout = (LinearLayout) findViewById(R.id.ll_liuyan_edit);
        liuyanInput = (EditText) findViewById(R.id.edit_liuyan);
        liuYanSend = (Button) findViewById(R.id.liuyan_btn_send);
        liuYanInputLayout.setVisibility(View.GONE);
        liuyanImageView = (ImageView) scrollView.getRootView().findViewById(R.id.liuyan_image);
        liuYanListView = (ListView) scrollView.getRootView().findViewById(R.id.liuyan_lv);
        liuYanEmpty = (TextView)scrollView.getRootView().findViewById(R.id.liuyan_list_empty);

        // The header image sits in the zoom view; its click opens the full-size viewer.
        img = (ImageView)scrollView.getZoomView().findViewById(R.id.user_activity_img);
        img.setOnClickListener(this);

        baoming = (TextView) scrollView.getRootView().findViewById(R.id.baoming);
        serialNoLayout = (RelativeLayout)scrollView.getRootView().findViewById(R.id.activity_serial_no_layout);
        serialNo = (TextView) scrollView.getRootView().findViewById(R.id.activity_serial_no);
        faqiren = (TextView)scrollView.getRootView().findViewById(R.id.faqiren);
        // The title lives in the header view, not in the content view.
        zhuti = (TextView)scrollView.getHeaderView().findViewById(R.id.zhuti);
        day = (TextView)scrollView.getRootView().findViewById(R.id.day);
        time = (TextView)scrollView.getRootView().findViewById(R.id.time);
        didian = (TextView)scrollView.getRootView().findViewById(R.id.didian);
        chengshi = (TextView)scrollView.getRootView().findViewById(R.id.chengshi);
        huodongshuoming = (WebView)scrollView.getRootView().findViewById(R.id.huodongshuoming);
        //支持javascript
        huodongshuoming.getSettings().setJavaScriptEnabled(true);
        WebSettings ws = huodongshuoming.getSettings();
        ws.setDomStorageEnabled(false);
        ws.setLoadWithOverviewMode(true);//自适应屏幕
        huodongshuoming.getSettings().setSupportZoom(false);
        huodongshuoming.getSettings().setBuiltInZoomControls(false);
        //不使用缓存，只从网络获取数据.
        huodongshuoming.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Starts with an empty page; message 200 loads the real description later.
        huodongshuoming.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

        //低版本系统先不加载图片，页面加载完成后再加载
        if (Build.VERSION.SDK_INT >= 19) {
            huodongshuoming.getSettings().setLoadsImagesAutomatically(true);
        } else {
            huodongshuoming.getSettings().setLoadsImagesAutomatically(false);
        }

        // 页面加载完成后开启图片自动加载
        huodongshuoming.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The flag is turned on at the first finished page, which can be the empty page
                // loaded during setup; it then stays on for later loads.
                if (!huodongshuoming.getSettings().getLoadsImagesAutomatically()) {
                    huodongshuoming.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        });

        feiyongshuoming = (TextView)scrollView.getRootView().findViewById(R.id.feiyongshuoming);
        zhifujine = (TextView)scrollView.getRootView().findViewById(R.id.zhifujine);
        btnBaoming = (Button)scrollView.getRootView().findViewById(R.id.btn_baoming);
        btnCall = (Button)scrollView.getRootView().findViewById(R.id.btn_call);
        btnShare = (Button)findViewById(R.id.btn_share);
        btnMerchant = (Button)scrollView.getRootView().findViewById(R.id.btn_merchant);
        attendersLayout = (LinearLayout)scrollView.getRootView().findViewById(R.id.user_activity_attender_layout);
        attenderListView = (NoScrollGridView) scrollView.getRootView().findViewById(R.id.user_activity_attender_listview);
        attenderListEmpty = (TextView)scrollView.getRootView().findViewById(R.id.attender_list_empty);
        proof = (ImageView)scrollView.getRootView().findViewById(R.id.proof);
        updateLayout = (LinearLayout)scrollView.getRootView().findViewById(R.id.update_layout);
        btnEdit = (Button)findViewById(R.id.btn_edit);
        btnCancel = (Button)findViewById(R.id.btn_cancel);
    }

    private void setOnClickListener() {
        // This activity handles every click; the header image's listener is set in findViewById().
        btnBaoming.setOnClickListener(this);
        btnCall.setOnClickListener(this);
        baoMingShowMore.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        liuyanImageView.setOnClickListener(this);
        liuYanSend.setOnClickListener(this);
        liuYanShowMore.setOnClickListener(this);
        btnMerchant.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    /**
     * Fetches the detail; success parses jsonPack's object into userActivityVO and failure sets it
     * to null. Both callbacks post 200, so the handler decides between rendering and closing the
     * page.
     */
    private void getData(){
        String url = "useractivity/attendDetails?uaid=" + uaid;
        GetUserActivityDetailTask task = new GetUserActivityDetailTask(0,
                this, url);
        task.execute(new Runnable() {
            @Override
            public void run() {
                JsonPack jsonPack = task.jsonPack;
                userActivityVO = ParseJson.getUserActivityDetail(jsonPack.getObj());
                userActivityDetailHandler.obtainMessage(200, null).sendToTarget();
            }
        }, new Runnable() {
            @Override
            public void run() {
                userActivityVO = null;
                userActivityDetailHandler.obtainMessage(200, null).sendToTarget();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs an analytics event through TCAgent on every resume, not only on first display.
        TCAgent.onEvent(this, "活动详情");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both sign-up screens return "baoming_result"; only "success" reaches baomingBtnHandler,
        // which locks the button without reloading.
        if(resultCode == RESULT_OK &&  requestCode == TO_NORMAL_BAOMING) {
            String baomingResult = data.getStringExtra("baoming_result");
            if(StringUtils.isNotNull(baomingResult) && baomingResult.equals("success")){
                baomingBtnHandler.obtainMessage(200, baomingResult).sendToTarget();
            }
        } else if(resultCode == RESULT_OK &&  requestCode == TO_PAY_BAOMING) {
            String baomingResult = data.getStringExtra("baoming_result");
            if(StringUtils.isNotNull(baomingResult) && baomingResult.equals("success")){
                baomingBtnHandler.obtainMessage(200, baomingResult).sendToTarget();
            }
        } else if(resultCode == RESULT_OK &&  requestCode == TO_UPDATE_USERACTIVITY) {
            // The edit screen returns "updateStatus"; only "success" reloads the detail.
            String updateStatus = data.getStringExtra("updateStatus");
            if(StringUtils.isNotNull(updateStatus) && updateStatus.equals("success")){
                getData();
            }
        }
        // super is called after the own handling for every result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Needs a logged-in account, which onClick checks first. Server key "true" opens the paid or
     * free sign-up screen according to zhifu; "YIZHIFU" or "YICANJIA" only toasts; "WEIZHIFU" on a
     * paid activity reopens payment with fields locked; any other key, a null parse or a failed
     * request shows the network toast.
     */
    private void goToBaoming() { // 报名之前先检查当前用户是否报名
        String url = "useractivity/check?aid="+QHClientApplication.getInstance().getAccountInfo().getAccountId()+"&uaid="+uaid;
        CheckUserActivityBaomingTask task = new CheckUserActivityBaomingTask(R.string.waitting,
                this, url);
        task.execute(new Runnable() {
            @Override
            public void run() {
                JsonPack jsonPack = task.jsonPack;
                ErrorVO vo = ParseJson.getErrorVO(jsonPack.getObj());
                if (vo != null) {
                    if("true".equalsIgnoreCase(vo.key)) { // 未报名
                        if(userActivityVO.zhifu) { // 需要支付
                            Intent intent = new Intent();
                            intent.setClass(UserActivityDetailActivity.this, UserActivityZhifuBaomingActivity.class);
                            intent.putExtra("uaid", userActivityVO.uaid);
                            intent.putExtra("title", userActivityVO.title);
                            intent.putExtra("money", userActivityVO.money);
                            intent.putExtra("name", "");
                            intent.putExtra("phone", "");
                            intent.putExtra("uaaid", "");
                            // A new paid sign-up starts with empty prefill and editable fields.
                            intent.putExtra("canModify", true);

                            startActivityForResult(intent,TO_PAY_BAOMING);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(UserActivityDetailActivity.this, UserActivityBaomingActivity.class);
                            intent.putExtra("uaid", userActivityVO.uaid);
                            startActivityForResult(intent,TO_NORMAL_BAOMING);
                        }
                    }  else if("YIZHIFU".equalsIgnoreCase(vo.key) || "YICANJIA".equalsIgnoreCase(vo.key)) { // 已报名
                        Toast.makeText(UserActivityDetailActivity.this, "已经参加过， 无需再参加", Toast.LENGTH_SHORT).show();
                    } else if("WEIZHIFU".equalsIgnoreCase(vo.key) && userActivityVO.zhifu) { // 已报名未支付
                        String name = "";
                        String phone = "";
                        String uaaid = "";
                        if(StringUtils.isNotNull(vo.cause)) { // uaaid_phone_name
                            // Missing parts stay "". Example: cause "a_b" gives uaaid "a", phone
                            // "b" and name ""; with more than three parts only the third becomes
                            // the name.
                            String[] strs = vo.cause.split("_");
                            if(strs.length > 0)
                                uaaid = strs[0];

                            if(strs.length > 1)
                                phone = strs[1];

                            if(strs.length > 2)
                                name = strs[2];
                        }
                        Intent intent = new Intent();
                        intent.setClass(UserActivityDetailActivity.this, UserActivityZhifuBaomingActivity.class);
                        intent.putExtra("uaid", userActivityVO.uaid);
                        intent.putExtra("title", userActivityVO.title);
                        intent.putExtra("money", userActivityVO.money);
                        intent.putExtra("name", name);
                        intent.putExtra("phone", phone);
                        intent.putExtra("uaaid", uaaid);
                        // canModify false keeps the prefilled name and phone from being edited on
                        // the payment screen.
                        intent.putExtra("canModify", false);

                        startActivityForResult(intent,TO_PAY_BAOMING);
                    } else {
                        Toast.makeText(UserActivityDetailActivity.this, "亲，网络异常!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(UserActivityDetailActivity.this, "亲，网络异常!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UserActivityDetailActivity.this, "亲，网络异常!", Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The first tap sets isClick and later taps are ignored until it is released. Each branch
        // posts 1000 to unlockHandler, at once or after 10 ms, on every return path.
        if (!isClick) {
            isClick = true;
            switch (v.getId()) {
                case R.id.user_activity_img: // 点击查看大图
                    if (userActivityVO == null) {
                        unlockHandler.sendEmptyMessage(1000);
                        return;
                    }
                    String[] urls = new String[1];
                    if(StringUtils.isNotNull(userActivityVO.picture)) {
                        urls[0] = userActivityVO.picture;
                    } else {
                        if("jucan".equals(userActivityVO.type)) {
                            urls[0] = "drawable://2130838283";
                        } else if("huodong".equals(userActivityVO.type)) {
                            urls[0] = "drawable://2130838292";
                        } else if("ktv".equals(userActivityVO.type)) {
                            urls[0] = "drawable://2130838285";
                        } else if("yundong".equals(userActivityVO.type)) {
                            urls[0] = "drawable://2130838290";
                        } else {
                            urls[0] = "drawable://2130838458";
                        }
                    }
                    Intent intentImg = new Intent(this, ImagePagerActivity.class);
                    intentImg.putExtra("image_urls", urls);
                    intentImg.putExtra("image_index", 0);
                    startActivity(intentImg);

                    unlockHandler.sendEmptyMessageDelayed(1000, 10L);
                    break;
                case R.id.btn_call : // 联系她

                    //延迟操作
                    unlockHandler.sendEmptyMessageDelayed(1000, 10L);

                    // Unlock is posted first so every return path releases the click. zixun may
                    // hold several comma-separated numbers, each shown as a dialog item.
                    if (userActivityVO == null || StringUtils.isNull(userActivityVO.zixun)) {
                        return;
                    }
                    String phoneNO = userActivityVO.zixun;
                    if(StringUtils.isNotNull(phoneNO)) {
                        final String[] phones = phoneNO.split(",");
                        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("亲，请选择号码拨打")
                                .setItems(phones, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // ACTION_DIAL only opens the dialer with the chosen number
                                        // filled in; nothing is dialed automatically.
                                        Intent phoneIntent =  new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phones[which]));
                                        startActivity(phoneIntent);
                                    }
                                })
                                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } else {
                        Toast.makeText(UserActivityDetailActivity.this, "亲，暂时没有联系方式哦", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.btn_share: // 分享
                    if(userActivityVO == null) {
                        unlockHandler.sendEmptyMessage(1000);
                        return;
                    }

                    // The share SDK is initialized again before each share, besides the call in
                    // onCreate.
                    ShareSDK.initSDK(this);
                    showShare(false, null, false);
                    //延迟操作
                    unlockHandler.sendEmptyMessageDelayed(1000, 10L);
                    break;
                case R.id.liuyan_btn_send: // 发送留言
                    if (userActivityVO == null) {
                        unlockHandler.sendEmptyMessage(1000);
                        return;
                    }

                    AccountInfo info = QHClientApplication.getInstance().getAccountInfo();
                    // Requires both an account and the logged-in flag; otherwise the login screen
                    // opens and the comment text stays in the box.
                    if (info != null && QHClientApplication.getInstance().isLogined) { // 已经登录
                        if (StringUtils.isNull(liuyanInput.getText().toString().trim())) {
                            Toast.makeText(UserActivityDetailActivity.this, "评论不能为空哦", Toast.LENGTH_SHORT).show();
                            unlockHandler.sendEmptyMessage(1000);
                            return;
                        }
                        // Passes the current reply target; after opening from the icon both fields
                        // are "1".
                        sendLiuyan(hfuLiuyanId, info, hfuId);
                    } else {
                        unlockHandler.sendEmptyMessage(1000);
                        Toast.makeText(this, "亲，请先登录!", Toast.LENGTH_SHORT).show();
                        Intent intent2 = new Intent();
                        intent2.setClass(UserActivityDetailActivity.this, LoginActivity.class);
                        startActivity(intent2);
                    }
                    break;
                case R.id.btn_baoming: // 报名
                    // A visitor who is not logged in goes to the login screen and has to tap again
                    // afterwards.
                    if(QHClientApplication.getInstance().accountInfo == null || !QHClientApplication.getInstance().isLogined) {
                        Intent intent1 = new Intent();
                        intent1.setClass(this, LoginActivity.class);
                        startActivity(intent1);

                        unlockHandler.sendEmptyMessage(1000);
                        return;
                    }

                    if(userActivityVO == null || StringUtils.isNull(userActivityVO.uaid)) {
                        unlockHandler.sendEmptyMessage(1000);
                        return;
                    }

                    // goToBaoming runs asynchronously; the lock is released right after the
                    // request starts, not when it returns.
                    goToBaoming();
                    unlockHandler.sendEmptyMessage(1000);
                    break;
                case R.id.liuyan_showmore: // 显示更多留言
                    if(userActivityVO == null) {
                        unlockHandler.sendEmptyMessage(1000);
                        return;
                    }
                    // Opens the full comment list for this activity with the same externalType
                    // that sendLiuyan posts with.
                    Intent intentL = new Intent();
                    intentL.setClass(this, LiuyanListActivity.class);
                    intentL.putExtra("externalId", userActivityVO.uaid);
                    intentL.putExtra("externalType", "yonghuhuodong");
                    startActivity(intentL);

                    unlockHandler.sendEmptyMessage(1000);
                    break;
                case R.id.btn_cancel:
                    if(userActivityVO == null) {
                        unlockHandler.sendEmptyMessage(1000);
                        return;
                    }
                    // Asks for confirmation; "是" sends the cancel request and closes this page on
                    // success, failure only shows a toast, and "否" just lets the dialog close.
                    new AlertDialog.Builder(UserActivityDetailActivity.this)
                            .setTitle("")
                            .setMessage("亲，确定要取消吗？")
                            .setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    String url = "useractivity/cancel?uaid="+userActivityVO.uaid;
                                    CancelUserActivityTask task = new CancelUserActivityTask(R.string.waitting,
                                            UserActivityDetailActivity.this, url);
                                    task.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(UserActivityDetailActivity.this, "亲，取消成功", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    }, new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(UserActivityDetailActivity.this, "亲，网络异常，取消失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            })
                            .setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).create().show();
                    //延迟操作
                    unlockHandler.sendEmptyMessageDelayed(1000, 10L);
                    break;
                case R.id.btn_merchant: // 跳转到商家详情
                    // Unlock is posted before validation, so the early return needs no unlock of
                    // its own.
                    unlockHandler.sendEmptyMessage(1000);
                    if(userActivityVO == null || StringUtils.isNull(userActivityVO.mid)) {
                        return;
                    }

                    Intent intent1 = new Intent();
                    intent1.putExtra("merchantId", userActivityVO.mid);
                    intent1.setClass(this, MerchantDetailActivity.class);
                    startActivity(intent1);
                    break;
                case R.id.baoming_showmore: // 显示全部报名的用户
                    // The full list opens only above eight attendees, the same bound the grid uses
                    // for its show-more link.
                    if(userActivityVO == null || userActivityVO.list == null ||  userActivityVO.list.size() <= 8) { // 8 个显示头像
                        unlockHandler.sendEmptyMessage(1000);
                        return;
                    }
                    Intent intentBaoming = new Intent();
                    intentBaoming.setClass(this, UserActivityAttenderListActivity.class);
                    Bundle bundle = new Bundle();
                    // The list travels as a Serializable extra together with the title and creator
                    // id.
                    bundle.putSerializable("list", userActivityVO.list);
                    intentBaoming.putExtra("title", userActivityVO.title);
                    intentBaoming.putExtra("aid", userActivityVO.aid);
                    intentBaoming.putExtras(bundle);
                    startActivity(intentBaoming);
                    unlockHandler.sendEmptyMessage(1000);
                    break;
                case R.id.liuyan_image: // 留言回复图标
                    if (userActivityVO == null) {
                        unlockHandler.sendEmptyMessage(1000);
                        return;
                    }
                    //显示键盘
                    liuYanInputLayout.setVisibility(View.VISIBLE);
                    liuyanInput.setFocusable(true);
                    liuyanInput.setFocusableInTouchMode(true);
                    liuyanInput.requestFocus();
                    liuyanInput.setText("");
                    // Both reply fields are set to "1" whenever the box is opened from this icon,
                    // replacing any reply target chosen before.
                    hfuLiuyanId = "1";
                    hfuId = "1";

                    // If the box is already open, only the hint is reset and the state becomes
                    // "liuyanImg"; the keyboard is requested only when the state was empty.
                    if("liuyanImg".equals(isLiuyanInputShowingFrom)) {
                        liuyanInput.setHint("亲，说点啥吧");
                        unlockHandler.sendEmptyMessage(1000);
                        return;
                    } else if("liuyanItem".equals(isLiuyanInputShowingFrom)) {
                        liuyanInput.setHint("亲，说点啥吧");
                        isLiuyanInputShowingFrom = "liuyanImg";
                        unlockHandler.sendEmptyMessage(1000);
                        return;
                    }

                    liuyanInput.setHint("亲，说点啥吧");
                    InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    im.showSoftInput(liuyanInput, InputMethodManager.SHOW_IMPLICIT);
                    // Recorded so the next icon tap skips the keyboard request; hideSoftInput
                    // clears it.
                    isLiuyanInputShowingFrom = "liuyanImg";

                    unlockHandler.sendEmptyMessage(1000);
                    break;
                case R.id.btn_edit:
                    if(userActivityVO == null) {
                        unlockHandler.sendEmptyMessage(1000);
                        return;
                    }
                    // Asks for confirmation, then starts the edit screen for a result; a returned
                    // "success" triggers a reload in onActivityResult.
                    new AlertDialog.Builder( UserActivityDetailActivity.this)
                            .setTitle("")
                            .setMessage("亲，请慎重修改哦！")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent();
                                    intent.putExtra("uaid", userActivityVO.uaid);
                                    intent.setClass(UserActivityDetailActivity.this, UpdateUserActivityActivity.class);
                                    startActivityForResult(intent,TO_UPDATE_USERACTIVITY);
                                }
                            })
                            .setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).create().show();
                    //延迟操作
                    unlockHandler.sendEmptyMessageDelayed(1000, 10L);
                    break;
                case R.id.btn_share_two: // 底部分享
                    if(userActivityVO == null) {
                        unlockHandler.sendEmptyMessage(1000);
                        return;
                    }

                    ShareSDK.initSDK(this);
                    // Shares exactly like the top share button.
                    showShare(false, null, false);
                    unlockHandler.sendEmptyMessage(1000);
                    break;
                default:
                    // Any other view only releases the click lock.
                    unlockHandler.sendEmptyMessageDelayed(1000, 10L);
            }
        }
    }

    /**
     * Receives a sign-up screen's "success": the button is locked as joined without reloading, so
     * the attendee count and grid keep their old values until the next load. The unlock here waits
     * one second.
     */
    private Handler baomingBtnHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                super.handleMessage(msg);
                String result = (String) msg.obj;
                if("success".equals(result)) {
                    btnBaoming.setEnabled(false);
                    btnBaoming.setText("已报名");
                }
                //延迟操作
                unlockHandler.sendEmptyMessageDelayed(1000, 1000L);
            }
        }
    };

    /**
     * 发送留言
     *
     * @param huifuLiuyanId
     * @param info
     * @param huifuId
     */
    private void sendLiuyan(String huifuLiuyanId, AccountInfo info, String huifuId) {
        try {
            // Trimmed text; onClick already rejects blank input before calling.
            final String content = liuyanInput.getText().toString().trim();
            if(content==null) {
                Toast.makeText(UserActivityDetailActivity.this, "必须输入留言内容喔", Toast.LENGTH_SHORT).show();
                return;
            }
            // The dialog cannot be dismissed by the user, so it stays until message 300 or 400
            // arrives.
            if (mProgress == null) {
                mProgress = new LoadingDialog(this);
                mProgress.setCancelable(false);
                mProgress.setCanceledOnTouchOutside(false);
            }
            mProgress.show();

            // POST to the base URL plus "liuyan/createOne"; the form body comes from getParams
            // below.
            String url = new StringBuilder(String.valueOf(QuhaoConstant.HTTP_URL)).append("liuyan/createOne").toString();

            // Final copies let the anonymous request read the arguments.
            final AccountInfo fhuiInfo = info;
            final String fhuifuLiuyanId = huifuLiuyanId;
            final String fhuifuId = huifuId;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Success needs a non-empty body whose parsed key is "success"; an
                            // empty body or any other key posts 400.
                            if (StringUtils.isNotNull(response)) {
                                LiuyanVO liuyan = ParseJson.getLiuyanVO(response);

                                if (liuyan != null && "success".equals(liuyan.key)) {
                                    userActivityDetailHandler.sendEmptyMessage(300);
                                } else {
                                    userActivityDetailHandler.sendEmptyMessage(400);
                                }
                            } else {
                                userActivityDetailHandler.sendEmptyMessage(400);
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    boolean isNetworkError = error instanceof NetworkError;
                    boolean isClientError = error instanceof ClientError;
                    boolean isServerError = error instanceof ServerError;
                    boolean isAuthFailureError = error instanceof AuthFailureError;
                    boolean isParseError = error instanceof ParseError;
                    boolean isNoConnectionError = error instanceof NoConnectionError;
                    boolean isTimeout = error instanceof TimeoutError;
                    // Every Volley error, whatever its subclass, is reported as message 400.
                    userActivityDetailHandler.sendEmptyMessage(400);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Volley's default header map is an immutable empty map, so it is replaced by
                    // a HashMap before the user-agent is added.
                    Map<String, String> headers = super.getHeaders();

                    if (headers == null
                            || headers.isEmpty()) {
                        headers = new HashMap<String, String>();
                    }

                    headers.put("user-agent", "QuhaoAndroid");
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Built when Volley encodes the body, so userActivityVO.uaid is read at that
                    // moment. externalType "yonghuhuodong" matches the one the full comment screen
                    // receives.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("externalId", userActivityVO.uaid);
                    params.put("externalType", "yonghuhuodong");
                    params.put("type", "quhaola");
                    params.put("aid", fhuiInfo.getAccountId());
                    params.put("huifuLiuyanId", fhuifuLiuyanId);
                    params.put("huifuId", fhuifuId);
                    params.put("content", content);

                    return params;
                }
            };

            // 30 s timeout, one retry, backoff multiplier 1.0, so the retry also waits 30 s; the
            // response is never cached.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
            stringRequest.setShouldCache(false);
            // The class name serves as the request tag.
            stringRequest.setTag(UserActivityDetailActivity.class.getName());
            mQueue.add(stringRequest);

        } catch (Exception e) {
            // Any exception while building the request becomes message 400, which dismisses the
            // progress dialog.
            userActivityDetailHandler.sendEmptyMessage(400);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so touches are never consumed here.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // 退出时停止分享sdk操作
        ShareSDK.stopSDK(this);
        // Stops the queue's dispatchers when the page is destroyed.
        mQueue.stop();

        super.onDestroy();
    }

    /**
     * Copies src into a new ARGB_8888 bitmap of the same size, stamps the watermark reduced
     * through ImageUtil.comp with w / 6 near the bottom-right corner, and, when title is non-null,
     * draws it wrapped to width w in bold red 22 px text from the top-left. Returns null only for
     * a null src; otherwise the result is always a new bitmap.
     */
    public  static Bitmap createBitmap(Bitmap src, Bitmap watermark, String title) {
        if (src == null) {
            return null;
        }

        int w = src.getWidth();
        int h = src.getHeight();

        // create the new blank bitmap
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
        Canvas canvas = new Canvas(newBitmap);
        // draw src into
        canvas.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入src

        Paint paint = new Paint();

        // draw watermark into
        if (watermark != null) {
            Bitmap scaled = ImageUtil.comp(watermark, w/6);
            int ww = scaled.getWidth();
            int wh = scaled.getHeight();
            // Offset: for a 600 × 400 source and a 100 × 50 scaled mark the mark is drawn at (505,
            // 355), so 5 px of it extend past the right and bottom edges and are cut off.
            canvas.drawBitmap(scaled, w - ww + 5, h -wh + 5, paint);// 在src的右下角画入水印
        }

        // draw text into
        if (title != null) {
            Typeface font = Typeface.create("宋体", Typeface.BOLD);
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.RED);
            textPaint.setTypeface(font);
            textPaint.setTextSize(22.0f);
            //这里是自动换行的
            StaticLayout layout = new StaticLayout(title, textPaint, w, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            layout.draw(canvas);
        }

        canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
        // store
        canvas.restore();// 存储

        return newBitmap;
    }

    /**
     * 一般分享
     */
    private void showShare(boolean silent, String platform, boolean captureView) {
        // Builds the share card: title and text from the activity, the web page of this uaid as
        // title link, URL and site URL, the picture URL or the saved logo as image, and the last
        // known location. SMS and WeChat Favorite are hidden. userActivityVO is read after the
        // null branch, so callers must pass the null check first, as onClick does.
        final OnekeyShare oks = new OnekeyShare();

        // address是接收人地址
        oks.setAddress("");
        // 标题和文本
        if(userActivityVO != null) {
            oks.setTitle(userActivityVO.title);
            oks.setText("我分享了一个活动，赶快去看看吧："+userActivityVO.title);
        } else {
            oks.setTitle("我用  取号啦  发布了一个活动,大家快来 猛戳我 来参加吧 :)");
            oks.setText("我用  取号啦  发布了一个活动,大家快来 猛戳我 来参加吧 :)");
        }

        // titleUrl是标题的网络链接
        oks.setTitleUrl(new StringBuilder(String.valueOf(QuhaoConstant.HTTP_URL)).append("useractivity/userActivityForWeb?uaid=").append(userActivityVO.uaid).toString());

        if(StringUtils.isNotNull(userActivityVO.picture)) {
            oks.setImageUrl(userActivityVO.picture);
        } else {
            if(StringUtils.isNotNull(shareImagePath)) {
                oks.setFilePath(shareImagePath);
                oks.setImagePath(shareImagePath);
            }
        }
        // 分享链接
        oks.setUrl(new StringBuilder(String.valueOf(QuhaoConstant.HTTP_URL)).append("useractivity/userActivityForWeb?uaid=").append(userActivityVO.uaid).toString());
        // comment是我对这条分享的评论
        oks.setComment(getString(R.string.share));
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(new StringBuilder(String.valueOf(QuhaoConstant.HTTP_URL)).append("useractivity/userActivityForWeb?uaid=").append(userActivityVO.uaid).toString());

        // Location is the application's last AMap fix, if any, narrowed to float.
        AMapLocation location = QHClientApplication.getInstance().location;
        if (location != null) {
            oks.setLatitude((float) location.getLatitude());
            oks.setLongitude((float) location.getLongitude());
        }

        // Sharing is called with silent false and no platform, so the editor dialog opens with the
        // platform list.
        oks.setSilent(silent);
        if (platform != null) {
            oks.setPlatform(platform);
        }

        // 编辑页面显示为Dialog模式
        oks.setDialogMode();

        // 隐藏短信和微信收藏平台
        oks.addHiddenPlatform(ShortMessage.NAME);
        oks.addHiddenPlatform(WechatFavorite.NAME);

        oks.show(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN the keyboard and comment row are hidden when the focused view is an
        // EditText and the touch lands outside it and outside the send button, the comment icon
        // and the comment list. The event always goes on to super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     *
     * @param v
     * @param event
     * @return
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Hit tests use window coordinates with strict bounds: for a button at left 100 and width
        // 50, touches at x 100 or x 150 count as outside.
        if (liuYanSend != null) {
            int[] l = {0, 0};
            liuYanSend.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + liuYanSend.getHeight();
            int right = left + liuYanSend.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击区域为发送按钮
                return false;
            }
        }

        if (liuyanImageView != null) {
            int[] l = {0, 0};
            liuyanImageView.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + liuyanImageView.getHeight();
            int right = left + liuyanImageView.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击区域为回复留言按钮
                return false;
            }
        }

        // Touches on the comment list keep the keyboard, so a list row can be tapped while typing.
        if (liuYanListView != null) {
            int[] l = {0, 0};
            liuYanListView.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + liuYanListView.getHeight();
            int right = left + liuYanListView.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击区域为留言列表
                return false;
            }
        }

        // Only a focused EditText can lead to hiding; any other focus, or none, returns false.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击区域为输入框
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    /**
     * 获取InputMethodManager，隐藏软键盘, token 依从点击事件传入
     * @param token
     */
    private void hideSoftInput(IBinder token) {
        // A null token does nothing. Otherwise the keyboard is hidden, the open-state is cleared
        // so the next icon tap requests the keyboard again, and the input row is hidden.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);

            if(liuYanInputLayout != null) {
                isLiuyanInputShowingFrom = "";
                liuYanInputLayout.setVisibility(View.GONE);
            }

        }
    }

}
