/*
 * Hosts an order list screen with two title tabs over one content frame, and both tabs show a
 * MyFoodsOrderListAllFragment tagged all. onCreate sets up the tabs with the first one highlighted
 * and places the fragment. A tab click recolors the tabs and swaps the fragment only when the
 * current one is of a different class. isClick, together with unlockHandler, drops repeated taps
 * until the unlock message runs.
 */
package com.welritra.quhao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritra.quhao.R;

/**
 * @desc 我的预订列表Activity
 */
public class MyFoodsOrderListActivity extends FragmentActivity implements
        View.OnClickListener {

    /** 返回按钮 */
    protected Button btnBack;

    /**
     * Tap lock set by onClick and cleared when unlockHandler receives UNLOCK_CLICK.
     */
    protected boolean isClick = false;
    protected final int UNLOCK_CLICK = 1000;

    private Fragment mContent;

    private RelativeLayout paiduiTitleLayout;
    private ImageView paiduiTitleImg;
    private TextView paiduiTitleText;

    private RelativeLayout yudingTitleLayout;
    private ImageView yudingTitleImg;
    private TextView yudingTitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must run before setContentView, because window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_foods_order_layout);
        super.onCreate(savedInstanceState);
        btnBack = (Button) findViewById(R.id.back_btn);
        btnBack.setOnClickListener(this);

        paiduiTitleLayout = (RelativeLayout) findViewById(R.id.paidui_title_layout);
        paiduiTitleText = (TextView) findViewById(R.id.paidui_title_text);
        paiduiTitleImg = (ImageView) findViewById(R.id.paidui_title_img);
        paiduiTitleLayout.setOnClickListener(this);

        yudingTitleLayout = (RelativeLayout) findViewById(R.id.yuding_title_layout);
        yudingTitleText = (TextView) findViewById(R.id.yuding_title_text);
        yudingTitleImg = (ImageView) findViewById(R.id.yuding_title_img);
        yudingTitleLayout.setOnClickListener(this);

        // The first tab starts selected, with red text and its marker image shown; the second is
        // black with its image hidden.
        paiduiTitleText.setTextColor(getResources().getColor(R.color.red_text));
        paiduiTitleImg.setVisibility(View.VISIBLE);

        yudingTitleText.setTextColor(getResources().getColor(R.color.black_little));
        yudingTitleImg.setVisibility(View.GONE);


        // After recreation, the fragment stored under key all in the saved state is reused if
        // present; otherwise a new one is created.
        if (savedInstanceState != null) {
            mContent = getSupportFragmentManager().getFragment(
                    savedInstanceState, "all");
        }
        if (mContent == null) {
            mContent = new MyFoodsOrderListAllFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The tag all lets onClick find this fragment again with findFragmentByTag, and
        // commitAllowingStateLoss lets the commit go through even after state was saved.
        ft.replace(R.id.content_frame, mContent, "all");
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        if(isClick){
            return;
        }
        isClick = true;

        FragmentTransaction ft;
        ft = getSupportFragmentManager().beginTransaction();
        switch (v.getId()) {
            case R.id.back_btn:
                // The unlock is queued before leaving; onBackPressed then closes the activity.
                unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
                onBackPressed();
                finish();
                break;
            case R.id.paidui_title_layout:
                paiduiTitleText.setTextColor(getResources().getColor(R.color.red_text));
                paiduiTitleImg.setVisibility(View.VISIBLE);

                yudingTitleText.setTextColor(getResources().getColor(R.color.black_little));
                yudingTitleImg.setVisibility(View.GONE);
                // When mContent already holds this fragment class there is nothing to swap, so
                // only the tab colors change and the lock is released at once.
                if (mContent instanceof MyFoodsOrderListAllFragment) {
                    unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
                    return;
                }
                mContent = getSupportFragmentManager().findFragmentByTag("all");
                if (mContent == null) {
                    mContent = new MyFoodsOrderListAllFragment();
                }
                ft.replace(R.id.content_frame, mContent, "all");
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
                break;
            case R.id.yuding_title_layout:
                paiduiTitleText.setTextColor(getResources().getColor(R.color.black_little));
                paiduiTitleImg.setVisibility(View.GONE);

                yudingTitleText.setTextColor(getResources().getColor(R.color.red_text));
                yudingTitleImg.setVisibility(View.VISIBLE);
                // Same check and fragment as the first tab, so while this fragment is shown the
                // second tab only changes colors.
                if (mContent instanceof MyFoodsOrderListAllFragment) {
                    unlockHandler.sendEmptyMessage(UNLOCK_CLICK);
                    return;
                }
                mContent = getSupportFragmentManager().findFragmentByTag("all");
                if (mContent == null) {
                    mContent = new MyFoodsOrderListAllFragment();
                }
                ft.replace(R.id.content_frame, mContent, "all");
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
                break;
            default:
                unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
                break;
        }
    }

    /**
     * Clears isClick when UNLOCK_CLICK arrives; the delay of each send sets how long taps stay
     * blocked.
     */
    protected Handler unlockHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == UNLOCK_CLICK) {
                isClick = false;
            }
        };
    };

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
        // Default back handling may only pop a back-stack entry added by addToBackStack; the
        // finish afterwards makes back always close this screen.
        super.onBackPressed();
        finish();
    }

}
