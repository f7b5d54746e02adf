/*
 * Shows a queue number the user holds at a merchant and lets them call the merchant, open its
 * detail screen, go on to order dishes ahead, or cancel the number. onCreate reads everything it
 * shows from the launching Intent, including a ReservationData parcel under "rvo", and fills the
 * views once. Each onResume calls getTodayDingdan, whose task posts a what 300 message to
 * haomaUpdateHandler, which shows or hides the ordered-dish list and sizes it to its rows. onClick
 * returns at once while the inherited isClick flag is set, and its branches post what 1000 to
 * unlockHandler to unlock taps again.
 */
package com.welritra.quhao.activity;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.MyTodayDingdanAdapter;
import com.welritra.quhao.data.ReservationData;
import com.welritra.quhao.task.CancelReservationTask;
import com.welritra.quhao.task.GetTodayDingdanTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.view.dialog.ActionSheetDialog;
import com.welritra.quhao.vo.DingdanVO;

import java.util.ArrayList;

/**
 * 我排队的号码,活动。
 * 
 */
public class MyReservationActivity extends QuhaoBaseActivity {

    /**
     * 当前较外部传入的对象中获取。
     */
    private ReservationData        data;

    /**
     * Passed on to the detail and dish screens; getTodayDingdan makes no request when
     * StringUtils.isNotNull rejects it.
     */
    private String                 merchantId;

    private LinearLayout           merchantInfoLayout;
    private TextView               merchantNameView, merchantAddressView;
    private Button                 btnCall;

    /**
     * Prefix put in front of both my number and the current number, e.g. seatCode "A" and number
     * "12" show as "A12"; a missing extra shows as "null12", because String.valueOf turns a null
     * reference into "null".
     */
    private String                 seatCode;

    // 点菜显示区域
    private LinearLayout           diancaiLayout;
    private Button                 btnDiancai;

    // 已点菜品列表
    private LinearLayout           caidanLayout;
    private ListView               caidanListView;

    private TextView               seatNoView;
    private TextView               myNoView;
    private TextView               beforeYouView;
    private TextView               nextNoView;

    private Button                 btnCancel;
    private TextView               successTipView;

    private String                 address;
    private String                 mname;
    private String                 mImg;

    private String                 mobile;                                              // 商户电话

    private String                 merchantType;

    /**
     * Created on the first non-empty result and reused afterwards, so later results only swap its
     * vos list.
     */
    private MyTodayDingdanAdapter  todayAdapter;

    /**
     * 历史点菜记录更新的handler。
     */
    private Handler                haomaUpdateHandler = new Handler() {
                                                          @Override
                                                          public void handleMessage(Message msg) {
                                                              super.handleMessage(msg);
                                                              // Posted for every message, after 10 ms, so taps are
                                                              // unlocked whenever a result arrives, even one whose
                                                              // what is not 300.
                                                              unlockHandler.sendEmptyMessageDelayed(1000, 10);
                                                              int what = msg.what;
                                                              // 300 is the code that getTodayDingdan posts from
                                                              // both of its runnables, and the second one always
                                                              // sends an empty list.
                                                              if (what == 300) {
                                                                  @SuppressWarnings("unchecked")
                                                                  ArrayList<DingdanVO> vos = (ArrayList<DingdanVO>)msg.obj;
                                                                  // A null or empty list hides the ordered-dish area;
                                                                  // the dish button below is still made visible either
                                                                  // way.
                                                                  if (vos == null || vos.isEmpty()) {
                                                                      // 设置为无历史点菜记录
                                                                      caidanLayout.setVisibility(View.GONE);
                                                                  } else {
                                                                      caidanLayout.setVisibility(View.VISIBLE);
                                                                      // 设置列表信息
                                                                      if (todayAdapter == null) {
                                                                          // Built once, with the list view and the first
                                                                          // non-empty list, and attached to the ListView.
                                                                          todayAdapter = new MyTodayDingdanAdapter(
                                                                                  MyReservationActivity.this,
                                                                                  caidanListView, vos);
                                                                          caidanListView.setAdapter(todayAdapter);
                                                                      } else {
                                                                          // Later results replace the adapter's vos field
                                                                          // directly, and notifyDataSetChanged below makes the
                                                                          // list redraw with them.
                                                                          todayAdapter.vos = vos;
                                                                      }
                                                                      todayAdapter.notifyDataSetChanged();
                                                                      // 手动计算列表高度
                                                                      int totalHeight = 0;
                                                                      // The height is summed by hand from every row so the
                                                                      // ListView gets a fixed height that fits all its
                                                                      // rows rather than scrolling inside itself.
                                                                      int len = todayAdapter.getCount();
                                                                      for (int i = 0; i < len; i++) {
                                                                          // No view to reuse is passed, so each row view is
                                                                          // obtained fresh just for measuring.
                                                                          View listItem = todayAdapter.getView(i, null,
                                                                                  caidanListView);
                                                                          // measure(0, 0) passes MeasureSpec.UNSPECIFIED with
                                                                          // size 0 for both axes, so each row reports its
                                                                          // natural height.
                                                                          listItem.measure(0, 0);
                                                                          totalHeight += listItem.getMeasuredHeight();
                                                                      }
                                                                      ViewGroup.LayoutParams params = caidanListView
                                                                              .getLayoutParams();
                                                                      // Rows plus one divider between each pair plus 10
                                                                      // px; e.g. three rows of 80 px with 2 px dividers
                                                                      // give 240 + 2 × 2 + 10 = 254.
                                                                      params.height = totalHeight
                                                                              + caidanListView.getDividerHeight()
                                                                              * (caidanListView.getCount() - 1) + 10;
                                                                      caidanListView.setLayoutParams(params);
                                                                  }
                                                                  // Runs for empty and non-empty results alike,
                                                                  // setting the same button text that onCreate sets.
                                                                  btnDiancai.setVisibility(View.VISIBLE);
                                                                  btnDiancai.setText("\u63d0\u524d\u70b9\u5355");
                                                              }
                                                          }
                                                      };

    /**
     * Adds nothing to the base finish.
     */
    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Loading here rather than in onCreate refreshes the dish list each time the screen comes back
     * into view, for example after returning from the merchant detail screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 开启历史点菜记录
        getTodayDingdan();
    }

    /**
     * 获得已点菜品记录，列表更新。
     */
    private void getTodayDingdan() {
        // 如果用户已登陆，获取历史点菜记录
        AccountInfo accountInfo = QHClientApplication.getInstance().getAccountInfo();
        // All three checks must pass; otherwise no request is made, the ordered-dish area keeps
        // the GONE state from onCreate and no 300 message is posted.
        if (StringUtils.isNotNull(merchantId) && QHClientApplication.getInstance().isLogined && accountInfo != null) {
            // Relative path with the account id and merchant id as query parameters, handed to
            // GetTodayDingdanTask as is.
            String url = "dingdan/todayDingdan?aid=" + accountInfo.getAccountId() + "&mid=" + merchantId;
            // The first runnable parses task.jsonPack into a list and posts it; the second posts
            // an empty list, so the handler gets the same message code either way.
            final GetTodayDingdanTask task = new GetTodayDingdanTask(0, this, url);
            task.execute(new Runnable() {

                @Override
                public void run() {
                    JsonPack jsonPack = task.jsonPack;
                    ArrayList<DingdanVO> vos = ParseJson.getDingdanVOs(jsonPack.getObj());
                    // 发送更新界面的消息
                    haomaUpdateHandler.obtainMessage(300, vos).sendToTarget();
                }
            }, new Runnable() {

                @Override
                public void run() {
                    // An empty list makes the handler hide the ordered-dish area, the same as a
                    // result with no dishes.
                    ArrayList<DingdanVO> vos = new ArrayList<DingdanVO>();
                    haomaUpdateHandler.obtainMessage(300, vos).sendToTarget();
                }
            });
        }
    }

    /**
     * Adds nothing to the base onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, since window features cannot be
        // requested once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_reservation_layout);
        // super.onCreate runs after the layout is set, and btnBack, which is not declared here, is
        // used only after it returns.
        super.onCreate(savedInstanceState);
        btnBack.setOnClickListener(goBack(this, getClass().getName()));
        // 初始化数据
        data = (ReservationData)this.getIntent().getParcelableExtra("rvo");
        // mobile feeds the call button, merchantType picks the detail screen, and mname, address
        // and mImg are shown or forwarded to the dish screen.
        merchantId = this.getIntent().getStringExtra("merchantId");
        seatCode = this.getIntent().getStringExtra("seatCode");
        address = this.getIntent().getStringExtra("address");
        mname = this.getIntent().getStringExtra("mname");
        mImg = this.getIntent().getStringExtra("mImg");
        mobile = this.getIntent().getStringExtra("mobile");// 商户电话
        merchantType = this.getIntent().getStringExtra("merchantType");

        // The merchant header, call button, cancel button and dish button all route to this
        // activity's onClick.
        merchantInfoLayout = (LinearLayout)this.findViewById(R.id.merchant_info_layout);
        merchantInfoLayout.setOnClickListener(this);
        merchantNameView = (TextView)this.findViewById(R.id.merchant_name);
        merchantAddressView = (TextView)this.findViewById(R.id.merchant_address);
        btnCall = (Button)this.findViewById(R.id.btn_call);
        merchantNameView.setText(mname);
        merchantAddressView.setText(address);
        btnCall.setOnClickListener(this);

        btnCancel = (Button)this.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);

        seatNoView = (TextView)this.findViewById(R.id.rvo_seat_no);
        myNoView = (TextView)this.findViewById(R.id.rvo_my_number);
        beforeYouView = (TextView)this.findViewById(R.id.rvo_before_you);
        nextNoView = (TextView)this.findViewById(R.id.rvo_next_number);
        successTipView = (TextView)this.findViewById(R.id.success_tip_msg);
        // 加载数据
        seatNoView.setText(data.getSeatNumber());
        // Both numbers get the seat prefix; the seat number and before-you count are shown
        // unchanged.
        myNoView.setText(new StringBuilder(String.valueOf(seatCode)).append(data.getMyNumber()).toString());
        beforeYouView.setText(data.getBeforeYou());
        nextNoView.setText(new StringBuilder(String.valueOf(seatCode)).append(data.getCurrentNumber()).toString());
        // tip
        if (Integer.parseInt(data.getBeforeYou()) < 5) {
            // parseInt above needs getBeforeYou to be a decimal integer string; counts below 5
            // pick this text, so "3" lands here and "5" takes the other branch.
            successTipView.setText("\u5728\u4f60\u524d\u9762\u6392\u961f\u7684\u4e0d\u591a\u4e8e5\u4f4d\uff0c\u4e3a\u4e86\u907f\u514d\u6392\u961f\u53f7\u7801\u8fc7\u671f\uff0c\u8bf7\u6293\u7d27\u65f6\u95f4\u524d\u5f80\u5546\u5bb6\u3002");
        } else {
            successTipView.setText("\u5f53\u4f60\u7684\u6392\u53f7\u524d\u8fd8\u52695\u4f4d\u65f6\uff0c\u6211\u4eec\u4f1a\u7528\u77ed\u4fe1\u901a\u77e5\u5230\u4f60\uff0c\u7ee7\u7eed\u4eab\u53d7\u4f60\u7684\u514d\u6392\u961f\u65f6\u95f4\u5427\u3002");
        }
        // 点菜
        diancaiLayout = (LinearLayout)this.findViewById(R.id.diancai_layout);
        btnDiancai = (Button)this.findViewById(R.id.btn_diancai);
        // Set here and again by haomaUpdateHandler after every dish-list result.
        btnDiancai.setText("\u63d0\u524d\u70b9\u5355");
        btnDiancai.setOnClickListener(this);
        // 已点菜
        caidanLayout = (LinearLayout)this.findViewById(R.id.dingdan_list_layout);
        // Hidden until a non-empty result arrives through haomaUpdateHandler.
        caidanLayout.setVisibility(View.GONE);
        caidanListView = (ListView)this.findViewById(R.id.dingdan_list_view);
    }

    @Override
    public void onClick(View v) {
        // The first tap sets isClick and goes on; any later tap while it is set returns at once,
        // so only one action starts until the 1000 message is posted to unlockHandler.
        if (!isClick) {
            isClick = true;
        } else {
            return;
        }
        switch (v.getId()) {
            case R.id.merchant_info_layout:
                // 避免连续点击
                unlockHandler.sendEmptyMessageDelayed(1000, 0);
                Intent intent = new Intent();
                intent.putExtra("merchantId", merchantId);
                // merchantType "meifa" selects LiFaShiMerchantDetailActivity; any other value, or
                // none, opens MerchantDetailActivity, and both get only merchantId.
                if (merchantType != null && "meifa".equals(merchantType)) {
                    intent.setClass(MyReservationActivity.this, LiFaShiMerchantDetailActivity.class);
                } else {
                    intent.setClass(MyReservationActivity.this, MerchantDetailActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.btn_call:
                // 避免连续点击
                unlockHandler.sendEmptyMessageDelayed(1000, 0);
                // With no number no sheet is shown; the unlock was already posted above, so taps
                // keep working.
                if (!StringUtils.isNull(mobile)) {
                    new ActionSheetDialog(MyReservationActivity.this).builder().setCancelable(true)
                            .setCanceledOnTouchOutside(true).addSheetItem(mobile.trim(), ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // Both sheet items build the same ACTION_DIAL intent, which
                                    // opens the dialer with the trimmed number filled in and does
                                    // not place the call itself.
                                    Intent phoneIntent = new Intent("android.intent.action.DIAL",
                                            Uri.parse("tel:" + mobile.trim()));
                                    // 启动
                                    startActivity(phoneIntent);
                                }
                            }).addSheetItem("\u62e8\u6253\u7535\u8bdd", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    Intent phoneIntent = new Intent("android.intent.action.DIAL",
                                            Uri.parse("tel:" + mobile.trim()));
                                    // 启动
                                    startActivity(phoneIntent);
                                }
                            }).show();
                }
                break;
            case R.id.btn_diancai: // 提前点菜
                // 避免连续点击
                unlockHandler.sendEmptyMessageDelayed(1000, 0);
                // The merchant extras are forwarded so the dish screen shows the same merchant,
                // with diancaiType set to "paidui".
                Intent diancaiIntent = new Intent(MyReservationActivity.this, MerchantFoodsActivity.class);
                diancaiIntent.putExtra("merchantId", merchantId);
                diancaiIntent.putExtra("address", address);
                diancaiIntent.putExtra("mImg", mImg);
                diancaiIntent.putExtra("mname", mname);
                diancaiIntent.putExtra("diancaiType", "paidui");
                // 设置我的排号外部id，以便提交点菜带着。
                diancaiIntent.putExtra("externalId", data.rId);
                startActivity(diancaiIntent);
                // Finishing removes this screen once the dish screen starts, so going back does
                // not return here and no onResume reload follows.
                finish();
                break;
            // No unlock is posted here. Clicks stay blocked while the dialog is open, and the
            // unlock is posted only on "no", when the dialog is cancelled or after the cancel task ends.
            case R.id.btn_cancel: { // 取消排单

                String message = "\u60a8\u786e\u5b9a\u8981\u53d6\u6d88\u8be5\u53f7\u7801\u5417\uff1f";
                Dialog dialog = new AlertDialog.Builder(MyReservationActivity.this).setTitle("\u6e29\u99a8\u63d0\u793a").setMessage(message)
                        .setPositiveButton("\u662f", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // The request path carries only the reservation id from data.rId.
                                String url = "cancel?reservationId=" + data.rId;

                                final CancelReservationTask task = new CancelReservationTask(R.string.waitting,
                                        MyReservationActivity.this, url);
                                task.execute(new Runnable() {

                                    @Override
                                    public void run() {
                                        JsonPack json = task.jsonPack;
                                        // Only a response object equal to the string "true" counts
                                        // as cancelled; a null object and any other value show the
                                        // same failure toast.
                                        if (json.getObj() != null) {
                                            if ("true".equals(json.getObj())) {
                                                Toast.makeText(MyReservationActivity.this, "\u53d6\u6d88\u6210\u529f", Toast.LENGTH_SHORT)
                                                        .show();
                                                // Closing the screen on success does not skip the
                                                // unlock posted below.
                                                MyReservationActivity.this.finish();
                                            } else {
                                                Toast.makeText(MyReservationActivity.this, "\u4eb2\uff0c\u7f51\u7edc\u5f02\u5e38\uff0c\u53d6\u6d88\u5931\u8d25\u54e6\u3002",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(MyReservationActivity.this, "\u4eb2\uff0c\u7f51\u7edc\u5f02\u5e38\uff0c\u53d6\u6d88\u5931\u8d25\u54e6\u3002",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                        // 避免连续点击
                                        unlockHandler.sendEmptyMessageDelayed(1000, 0);
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        // Second runnable of the cancel task: it shows the failure
                                        // toast without reading task.jsonPack.
                                        Toast.makeText(MyReservationActivity.this, "\u4eb2\uff0c\u7f51\u7edc\u5f02\u5e38\uff0c\u53d6\u6d88\u5931\u8d25\u54e6\u3002", Toast.LENGTH_SHORT)
                                                .show();
                                        // 避免连续点击
                                        unlockHandler.sendEmptyMessageDelayed(1000, 0);
                                    }
                                });
                            }
                        }).setNegativeButton("\u5426", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // 避免连续点击
                                unlockHandler.sendEmptyMessageDelayed(1000, 0);
                            }

                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // 避免连续点击
                                unlockHandler.sendEmptyMessageDelayed(1000, 0);
                            }

                        }).create();
                // Touches outside cannot dismiss it, so it closes only through its buttons or the
                // back key, and the back key triggers the cancel listener with its unlock.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            }
            // Any other view id posts the unlock after 10 ms, so a tap on it does not leave taps
            // locked.
            default:
                // 避免连续点击
                unlockHandler.sendEmptyMessageDelayed(1000, 10);
        }
    }

    /**
     * Returning false means the touch is not consumed, so any view it is attached to still gets
     * its normal handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

}
