/*
 * Shows a screen with a back button and two rows that open either the user activity list or the
 * merchant activity list. All clicks pass through one guard flag: onClick ignores taps while
 * isClick is true, sets it, and queues an UNLOCK_CLICK message that clears it 10 ms later.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welritra.quhao.R;

/**
 * 活动
 *
 */
public class MyActivityActivity extends FragmentActivity implements View.OnClickListener {

    protected Button btnBack;
    private LinearLayout yonghuhuodong;
    private LinearLayout shanghuhuodong;

    /**
     * 解锁
     */
    protected boolean isClick = false;
    protected final int UNLOCK_CLICK = 1000;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so the
     * flag is cleared on that same thread; message codes other than UNLOCK_CLICK are ignored.
     */
    protected Handler unlockHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UNLOCK_CLICK:
                    isClick = false;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_activity_layout);
        super.onCreate(savedInstanceState);

        btnBack = (Button) findViewById(R.id.back_btn);
        btnBack.setOnClickListener(this);

        yonghuhuodong=(LinearLayout) findViewById(R.id.yonghuhuodong_layout);
        yonghuhuodong.setOnClickListener(this);

        shanghuhuodong=(LinearLayout)findViewById(R.id.shanghuhuodong_layout);
        shanghuhuodong.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A second tap that arrives before the unlock message is handled (within about 10 ms) is
        // dropped, so a quick double tap starts at most one list screen.
        if (!isClick) {
            isClick = true;
            switch (v.getId()) {
                case R.id.back_btn:
                    unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
                    finish();
                    break;

                case R.id.yonghuhuodong_layout:
                    unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
                    Intent intentCurrent = new Intent();
                    // The user list receives queryCondition set to "publish"; the merchant branch
                    // below passes no extra.
                    intentCurrent.putExtra("queryCondition", "publish");
                    intentCurrent.setClass(MyActivityActivity.this, MyUserActivityListActivity.class);
                    startActivity(intentCurrent);
                    break;
                case R.id.shanghuhuodong_layout:
                    unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
                    Intent intentM = new Intent();
                    intentM.setClass(MyActivityActivity.this, MyMerchantActivityListActivity.class);//商户活动
                    startActivity(intentM);
                    break;
                default:
                    // Clicks from any other view must still queue the unlock, or isClick would
                    // stay true and block every later click.
                    unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
