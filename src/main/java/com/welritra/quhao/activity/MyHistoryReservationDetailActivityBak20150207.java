/*
 * Shows one past queue reservation: its seat and queue numbers, the merchant's name, address and
 * logo, and, for paid orders, the dishes ordered with order number, payment time and total.
 * onCreate fills the header from intent extras. For a paid order it calls getDiancai, whose task
 * callbacks store the parsed order in vo and post message 1000 to caidanHandler, which decides
 * what shows on the UI thread. onClick lets one click through at a time through isClick and posts
 * message 1000 to unlockHandler afterwards. The confirm button sends the user's "eaten"
 * confirmation for the order in vo.
 */
package com.welritra.quhao.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.WodeCaidanAdapter;
import com.welritra.quhao.data.ReservationData;
import com.welritra.quhao.task.DingdanConfirmTask;
import com.welritra.quhao.task.GetMyPaiduiYudingsTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.ConfirmDingdanVO;
import com.welritra.quhao.vo.QuhaoYudingDingdanDeitalsVO;

import java.util.HashMap;
import java.util.Map;

/**
 * 过去某个预订的详情
 */
public class MyHistoryReservationDetailActivityBak20150207 extends QuhaoBaseActivity {

    private static final int DIANCAI = 101;
    private TextView seatNoView;
    private TextView myNoView;
    private TextView beforeYouView;
    private TextView nextNoView;
    private TextView mNameView, mAddressView;
    private TextView tvZongji;
    /**
     * Reservation parcel from the "rvo" extra; it supplies the displayed numbers, status, payment
     * status, rId and the yidiancai flag.
     */
    private ReservationData data;
    private Button btnCall,btnConfirm;
    private String phone;
    private LinearLayout mLayout;
    private ImageView mImgView;
    private String mImg;
    private String mname;
    private String merchantId;
    /**
     * Order details parsed from the server. The task callbacks write it, setting null on failure,
     * and both caidanHandler and the confirm button read it.
     */
    private QuhaoYudingDingdanDeitalsVO vo;
    /**
     * Prefix put before the displayed queue numbers; a missing extra becomes "" so the text never
     * starts with "null".
     */
    private String seatCode;

    private DisplayImageOptions options;// 异步加载图片

    private LinearLayout caidanLayout;// 订单点的菜布局
    private ListView caidanListView;// 订单点的菜（列表）
    private TextView dingdanhaoView;// 订单号
    private TextView createdTimeView;// 订单付款时间
    private WodeCaidanAdapter caidanAdapter;

    /**
     * Runs on the UI thread; message 1000 is the only one handled, sent by getDiancai after
     * success, failure or no network.
     */
    private Handler caidanHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1000) {
                super.handleMessage(msg);

                // A null vo means the fetch failed or never ran, so the dish section is hidden and
                // the click lock released at once.
                if (vo == null) {
                    caidanLayout.setVisibility(View.GONE);
                    unlockHandler.sendEmptyMessage(1000);
                } else {
                    // The server marks a refusal with key "false"; any other value, null included,
                    // is taken as success.
                    if (!"false".equals(vo.key)) {
                        // The confirm button only appears once the reservation is finished, and is
                        // disabled when the order was already confirmed.
                        if("finished".equals(data.status)){
                            btnConfirm.setVisibility(View.VISIBLE);
                            if(vo.yiqueren){
                                btnConfirm.setEnabled(false);
                                btnConfirm.setText("已确认");
                            }else{
                                btnConfirm.setEnabled(true);
                                btnConfirm.setText("已就餐，请确认");
                            }
                        }else{
                            btnConfirm.setVisibility(View.GONE);
                        }
                        // 加载订单内点的菜内容
                        caidanLayout.setVisibility(View.VISIBLE);
                        // 显示总价和订单号
                        if (vo.dvo != null) {
                            // Only the last six characters of the order id are shown, e.g. id
                            // "5499f1c2ab3de45678" gives "订单号:345678".
                            dingdanhaoView.setText("订单号:" + vo.dvo.id.substring(vo.dvo.id.length() - 6));
                            createdTimeView.setText("付款时间: " + vo.dvo.created);
                            tvZongji.setText("总计:" + vo.dvo.totalPrice + "元");
                        }

                        // The adapter is created once; on a later load only its list is swapped,
                        // and notifyDataSetChanged below redraws it.
                        if (caidanAdapter == null) {
                            caidanAdapter = new WodeCaidanAdapter(MyHistoryReservationDetailActivityBak20150207.this, caidanListView,
                                    vo.caivolist);
                            caidanListView.setAdapter(caidanAdapter);
                        } else {
                            caidanAdapter.vos = vo.caivolist;
                        }

                        // Adds up the height of every row so the ListView can be sized to fit its
                        // content. measure(0, 0) passes an unspecified size in both directions, so
                        // each row reports its natural height.
                        int paiduiTotalHeight = 0;
                        int len = caidanAdapter.getCount();
                        for (int i = 0; i < len; i++) {
                            View listItem = caidanAdapter.getView(i, null, caidanListView);

                            listItem.measure(0, 0); // 计算子项View 的宽高
                            paiduiTotalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
                        }

                        ViewGroup.LayoutParams params = caidanListView.getLayoutParams();
                        // Total height is the row heights plus one divider between each pair, e.g.
                        // three rows of 80 px with 2 px dividers give 240 + 2 × 2 = 244 px.
                        params.height = paiduiTotalHeight + (caidanListView.getDividerHeight() * (caidanListView.getCount() - 1));
                        caidanListView.setLayoutParams(params);
                        caidanAdapter.notifyDataSetChanged();

                        // On success the click lock is released after one second, while the error
                        // paths release it at once.
                        unlockHandler.sendEmptyMessageDelayed(1000, 1000);
                    } else {
                        caidanLayout.setVisibility(View.GONE);
                        unlockHandler.sendEmptyMessage(1000);
                        // Shows the server's cause for the refusal.
                        Toast.makeText(MyHistoryReservationDetailActivityBak20150207.this, vo.cause, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    };

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    protected void onCreate(android.os.Bundle savedInstanceState) {
        // The window title is removed and the layout set before super.onCreate runs.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_history_reservation_detail_layout);

        super.onCreate(savedInstanceState);

        btnBack.setOnClickListener(goBack(this, getClass().getName()));

        // Reservation data and merchant details all come from the launching intent; data is used
        // without a null check, so the "rvo" extra must be present.
        data = getIntent().getParcelableExtra("rvo");
        merchantId = getIntent().getStringExtra("merchantId");
        seatCode = getIntent().getStringExtra("seatCode");
        if (seatCode == null) {
            seatCode = "";
        }
        // 商家地址
        address = getIntent().getStringExtra("address");
        mname = getIntent().getStringExtra("mname");
        mImg = getIntent().getStringExtra("mImg");
        phone = getIntent().getStringExtra("phone");

        seatNoView = (TextView) findViewById(R.id.rvo_seat_no);
        myNoView = (TextView) findViewById(R.id.rvo_my_number);
        beforeYouView = (TextView) findViewById(R.id.rvo_before_you);
        nextNoView = (TextView) findViewById(R.id.rvo_next_number);
        btnCall = (Button) findViewById(R.id.btn_call);
        btnCall.setOnClickListener(this);
        tvZongji = (TextView)findViewById(R.id.tv_zongji);

        seatNoView.setText(data.getSeatNumber());
        // Both queue numbers get the seatCode prefix, e.g. seatCode "A" and number 12 show as
        // "A12".
        myNoView.setText(seatCode + data.getMyNumber());
        beforeYouView.setText(data.getBeforeYou());
        nextNoView.setText(seatCode + data.getCurrentNumber());

        mLayout = (LinearLayout) findViewById(R.id.merchant_layout);
        mLayout.setOnClickListener(this);
        mImgView = (ImageView) findViewById(R.id.merchantImg);
        // 初始化异步加载图片的选项
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_logo).showImageForEmptyUri(R.drawable.no_logo)
                .showImageOnFail(R.drawable.no_logo).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        // The placeholder logo shows while loading and whenever the URL is empty or the load
        // fails; the image is cached in memory and on disk.
        AsynImageLoader.showImageAsyn(mImgView, mImg, options, null, R.drawable.no_logo);

        // 商家名字
        mNameView = (TextView) findViewById(R.id.merchant_name);
        mNameView.setText(mname);

        // 商家地址
        mAddressView = (TextView) findViewById(R.id.merchant_address);
        mAddressView.setText(address);

        // 订单内 点的菜
        caidanLayout = (LinearLayout) findViewById(R.id.dingdan_diancai_list_layout);
        caidanListView = (ListView) findViewById(R.id.dingdan_foods_listview);
        dingdanhaoView = (TextView) findViewById(R.id.dingdan_hao_view);
        createdTimeView = (TextView) findViewById(R.id.time);
        // 加载订单内点的菜内容
        btnConfirm = (Button)findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        // Dishes are fetched only if the reservation has an order and its payment status is one of
        // the four listed, compared without case. When yidiancai is false, neither branch runs and
        // both views keep their layout visibility.
        if (data.yidiancai) {
            if ("SUCCESS".equalsIgnoreCase(data.zhifuzhuangtai) || "TRADE_FINISHED".equalsIgnoreCase(data.zhifuzhuangtai)
                    || "TRADE_SUCCESS".equalsIgnoreCase(data.zhifuzhuangtai) || "WAIT_BUYER_PAY".equalsIgnoreCase(data.zhifuzhuangtai)) {
                caidanLayout.setVisibility(View.VISIBLE);

                getDiancai();

            } else {
                caidanLayout.setVisibility(View.GONE);
                btnConfirm.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the dishes of the current reservation's order. Both task callbacks, and a failure to
     * start the task, end by posting message 1000 so caidanHandler is the single place that
     * updates the UI.
     */
    private void getDiancai() {
        if (ActivityUtil.isNetWorkAvailable(this)) {
            // A user who is not logged in gets a toast and the screen closes; no message is posted
            // in that case.
            if (QHClientApplication.getInstance().isLogined && QHClientApplication.getInstance().getAccountInfo() != null) {


                // The request is a relative path carrying the queue type "paidui" and the
                // reservation's rId.
                String url = "dingdan/chakancaidan?type=paidui&id=" + data.rId;
                try {
                    final GetMyPaiduiYudingsTask task = new GetMyPaiduiYudingsTask(0, this, url);
                    task.execute(new Runnable() {
                        public void run() {
                            // 解析后台传过来的json数据
                            JsonPack jsonPack = task.jsonPack;
                            // The first callback is the success path; whatever the parser returns,
                            // null included, becomes the new vo.
                            vo = ParseJson.getQuhaoYudingDingdanDeitalsVO(jsonPack.getObj());

                            caidanHandler.sendEmptyMessage(1000);

                        }
                    }, new Runnable() {
                        public void run() {
                            // The second callback is the failure path; clearing vo makes
                            // caidanHandler hide the dish section.
                            vo = null;

                            caidanHandler.sendEmptyMessage(1000);


                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    vo = null;
                    caidanHandler.sendEmptyMessage(1000);
                }
            } else {
                Toast.makeText(this, "请先登录后查看", Toast.LENGTH_SHORT).show();
                finish();
            }

        } else {
            Toast.makeText(this, R.string.network_error_info, Toast.LENGTH_SHORT).show();
            // With no network, vo is not changed before the handler runs; on the call from
            // onCreate it is still null, so the dish section is hidden.
            caidanHandler.sendEmptyMessage(1000);
        }
    }

    
    private String address;


    /**
     * Handles the merchant row, call and confirm buttons. isClick makes repeat clicks return at
     * once until it is cleared, and every branch posts message 1000 to unlockHandler, the confirm
     * branch only once its request has finished.
     */
    public void onClick(View v) {
        if (!isClick) {
            isClick = true;

        } else {
            return;
        }

        switch (v.getId()) {
            // Opens the merchant's detail screen, passing the merchantId from the intent.
            case R.id.merchant_layout:
                unlockHandler.sendEmptyMessageDelayed(1000, 0);
                Intent intent2 = new Intent(this, MerchantDetailActivity.class);
                intent2.putExtra("merchantId", merchantId);
                startActivity(intent2);
                break;
            case R.id.btn_call:
                unlockHandler.sendEmptyMessageDelayed(1000, 10);
                if (StringUtils.isNotNull(phone)) {
                    // The phone extra may hold several numbers joined by commas, e.g.
                    // "0571-1234,0571-5678" lists two numbers to pick from. The chosen one opens
                    // the dialer with the number filled in; nothing is called until the user
                    // presses call there.
                    final String[] phones = phone.split(",");
                    new AlertDialog.Builder(this).setTitle("请选择").setItems(phones, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phones[which]));
                            startActivity(phoneIntent);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    Toast.makeText(this, "此商家还未添加联系方式", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_confirm:
                // Confirming needs a logged-in account and a loaded order, because the request
                // sends the account id as "aid" and the order id as "did".
                if(QHClientApplication.getInstance().isLogined && QHClientApplication.getInstance().getAccountInfo() != null){
                    if(vo != null && vo.dvo != null){
                        Map<String,String> params = new HashMap<String,String>();
                        params.put("aid", QHClientApplication.getInstance().getAccountInfo().getAccountId());
                        params.put("did", vo.dvo.id);
                        String url = "dingdan/userConfirm";
                        final DingdanConfirmTask task = new DingdanConfirmTask(R.string.waitting,this, url,params);
                        task.execute(new Runnable() {
                            public void run() {
                                // 解析后台传过来的json数据
                                JsonPack json = task.jsonPack;
                                if(StringUtils.isNotNull(json.getObj())){
                                    // This local vo holds only the confirm response; the field vo
                                    // with the order details is left unchanged.
                                    ConfirmDingdanVO vo = ParseJson.getConfirmDingdanVO(json.getObj());
                                    if(vo != null){
                                        // Only key "true" counts as confirmed; the screen then
                                        // closes, and any other key shows the server's cause.
                                        if("true".equals(vo.key)){
                                            Toast.makeText(MyHistoryReservationDetailActivityBak20150207.this, "确认成功", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }else{
                                            Toast.makeText(MyHistoryReservationDetailActivityBak20150207.this, vo.cause, Toast.LENGTH_SHORT).show();
                                        }
                                    }else{
                                        Toast.makeText(MyHistoryReservationDetailActivityBak20150207.this, "亲，网络异常，确认失败哦。", Toast.LENGTH_SHORT).show();
                                    }
                                }else{
                                    Toast.makeText(MyHistoryReservationDetailActivityBak20150207.this, "亲，网络异常，确认失败哦。", Toast.LENGTH_SHORT).show();
                                }
                               
                                // Every success-callback path falls through to this release, so
                                // the lock is freed whether or not the confirm worked.
                                unlockHandler.sendEmptyMessageDelayed(1000, 0);
                            }
                        }, new Runnable() {
                            public void run() {
                                Toast.makeText(MyHistoryReservationDetailActivityBak20150207.this, "亲，网络异常，确认失败哦。", Toast.LENGTH_SHORT).show();
                                unlockHandler.sendEmptyMessageDelayed(1000, 0);
                            }
                        });
                    }else{
                        // vo or its order is missing, e.g. when the dish fetch failed, so there is
                        // no order id to confirm.
                        Toast.makeText(MyHistoryReservationDetailActivityBak20150207.this, "亲，该号码失效了，请重新进入查看。", Toast.LENGTH_SHORT).show();
                        unlockHandler.sendEmptyMessageDelayed(1000, 0);
                    }
                }else{
                    Toast.makeText(MyHistoryReservationDetailActivityBak20150207.this, "亲，登录状态过期，请返回重新登录！", Toast.LENGTH_SHORT).show();
                    unlockHandler.sendEmptyMessageDelayed(1000, 0);
                }
               
                break;
            default:
                unlockHandler.sendEmptyMessageDelayed(1000, 10);
                break;
        }
    }

    /**
     * Returning false leaves the touch event unconsumed, so normal click handling still runs.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

}
