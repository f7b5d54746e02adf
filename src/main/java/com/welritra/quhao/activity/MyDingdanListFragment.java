/*
 * Shows the logged-in user's orders in a pull-to-refresh ListView and pages through a server
 * endpoint, treating a page of fewer than ten orders as the last one. Each resume, header pull or
 * tap on the empty layout resets to page 1 and calls getDingdans, while a footer pull asks for the
 * next page. getDingdans queues a Volley GET whose callbacks fill the shared dingdans list and
 * then post message 200 to merchantsUpdateHandler. That handler hands the list to the adapter and
 * switches the loading, footer and empty views. The isRefreshing flag blocks overlapping loads,
 * and isClick, cleared later by unlockHandler, drops repeated taps.
 */
package com.welritra.quhao.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.MyDingdanAdapter;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.util.tool.QuhaoConstant;
import com.welritra.quhao.view.refresh.PullToRefreshView;
import com.welritra.quhao.vo.DingdanVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * @Description 我的订单fragment
 */
public class MyDingdanListFragment extends Fragment implements
        AdapterView.OnItemClickListener, View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    /**
     * Message code that unlockHandler answers by clearing isClick, reopening taps after the delay
     * given at each send (0, 10 or 1000 ms).
     */
    private static final int UNLOCK_CLICK = 1000;
    /** Tag，用于标记网络请求 */
    private static final String TAG = MyDingdanListFragment.class.getName();

    /** contentView */
    private View contentView;

    /** listView列表 */
    protected ListView dingdanListView;

    /** adapter */
    private MyDingdanAdapter myDingdanAdapter;

    /** list的数据 */
    private ArrayList<DingdanVO> dingdans;

    /** 是否继续加载 */
    private boolean needToLoad = true;

    /** 页码 */
    private int page = 1;

    /** 下拉控件 */
    private PullToRefreshView mPullToRefreshView;

    /**
     * true:头部下拉刷新, false:加载更多
     */
    private boolean isHeadRefreshing = false;

    /**
     * True from the moment getDingdans starts a load until merchantsUpdateHandler handles message
     * 200, or until an early return in getDingdans clears it; while set, header and footer pulls
     * are ignored and further getDingdans calls only schedule an unlock.
     */
    private boolean isRefreshing = false;

    /**
     * Shared by every adapter this fragment creates, so an image fades in only on its first
     * display.
     */
    private AnimateFirstDisplayListener listener = new AnimateFirstDisplayListener();

    /** 列表为空布局文件 */
    private LinearLayout noResultLayout;

    /**
     * Tap lock set by onItemClick and onClick and cleared only through unlockHandler, so taps that
     * arrive before the unlock message runs are dropped.
     */
    private boolean isClick;

    /***
     * @Description 复用已创建的view，否则初始化view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The warning is only shown; inflation goes on, and the actual load waits for onResume.
        if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.network_error_info,
                    Toast.LENGTH_SHORT).show();
        }
        // A view can have only one parent, so the cached view is detached from its old container
        // before it is returned again; the list, adapter and paging state are kept as they are.
        if (contentView != null) {
            ViewGroup vg = (ViewGroup) contentView.getParent();
            if (vg != null) {
                vg.removeView(contentView);
            }
            return contentView;
        }
        page = 1;
        needToLoad = true;
        contentView = inflater.inflate(R.layout.my_dingdan_list_layout,
                container, false);
        noResultLayout = (LinearLayout) contentView
                .findViewById(R.id.no_result_layout);
        noResultLayout.setOnClickListener(this);
        // The adapter is built with this list, and later loads hand it newer lists through
        // adapter.vos.
        dingdans = new ArrayList<DingdanVO>();
        dingdanListView = (ListView) contentView
                .findViewById(R.id.dingdan_list_view);

        dingdanListView.setOnItemClickListener(this);

        if(myDingdanAdapter == null){
            // Logos are cached in memory and on disk, with no_logo shown while loading, for an
            // empty URI or on failure.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.no_logo).showImageForEmptyUri(R.drawable.no_logo)
                    .showImageOnFail(R.drawable.no_logo).cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(true).build();
            myDingdanAdapter = new MyDingdanAdapter(getActivity(), dingdanListView, dingdans, options, listener);
            dingdanListView.setAdapter(myDingdanAdapter);
        }

        mPullToRefreshView = (PullToRefreshView) contentView
                .findViewById(R.id.main_pull_refresh_view);

        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // The loading bar stays visible and the data area hidden until merchantsUpdateHandler
        // swaps them after the first result.
        contentView.findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.serverdata).setVisibility(View.GONE);
        return contentView;
    }

    /**
     * @Description 获取我的订单列表
     */
    private void getDingdans() {

        // Re-entry while a load is in flight only reopens taps shortly after, so a tap that led to
        // this call is not left locked.
        if(isRefreshing){
            unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
            return;
        }
        // Set before the checks below so onFooterRefresh can tell whether a request was really
        // queued; both early exits reset it to false.
        isRefreshing = true;

        if (!ActivityUtil.isNetWorkAvailable(getActivity())) {
            isHeadRefreshing = false;
            isRefreshing = false;
            // Message 200 still runs, so the spinners stop and the current list, possibly empty,
            // is shown.
            merchantsUpdateHandler.obtainMessage(200, null).sendToTarget();
            Toast.makeText(getActivity(), R.string.network_error_info,
                    Toast.LENGTH_SHORT).show();
            unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
            return;
        }

        AccountInfo account = QHClientApplication.getInstance().getAccountInfo();
        if(account == null || !QHClientApplication.getInstance().isLogined){
            isHeadRefreshing = false;
            isRefreshing = false;
            merchantsUpdateHandler.obtainMessage(200, null).sendToTarget();
            Toast.makeText(getActivity(), "亲，请先登录哦。",
                    Toast.LENGTH_SHORT).show();
            unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10);
            return;
        }
        try {
            // page is 1-based; the account id and page number are the only query parameters.
            String url = QuhaoConstant.HTTP_URL + "merchantapp/customerDingdan?uid="
                    + account.getAccountId() + "&page=" + page;
            Log.e("wjzwjz", "my dingdan begin" + url);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("wjzwjz", "my dingdan response : " + response);

                            // A header refresh drops the old orders only when its answer arrives,
                            // so the list stays on screen during the pull.
                            if (isHeadRefreshing) {
                                dingdans = new ArrayList<DingdanVO>();
                                isHeadRefreshing = false;
                            }

                            // An empty body, the literal text null or an empty JSON array all
                            // count as no orders.
                            if (!StringUtils.isNull(response) && !"null".equals(response) && !"[]".equals(response)) {
                                if (dingdans == null) {
                                    dingdans = new ArrayList<DingdanVO>();
                                }
                                List<DingdanVO> temps = ParseJson.getDingdanVOs(response);
                                // Fewer than ten orders marks the last page: for example, 7
                                // results set needToLoad false and the handler then disables the
                                // footer, while exactly 10 keep paging on.
                                if (temps == null || temps.size() < 10) {
                                    needToLoad = false;
                                } else {
                                    needToLoad = true;
                                }
                                if (temps != null) {
                                    // Appends, so after pages 1 and 2 with 10 orders each the list
                                    // holds 20.
                                    dingdans.addAll(temps);
                                }

                                merchantsUpdateHandler.obtainMessage(200, null).sendToTarget();

                            } else {
                                // An empty answer replaces the whole list, even when it was for
                                // page 2 or later, so message 200 shows the empty layout.
                                dingdans = new ArrayList<DingdanVO>();
                                merchantsUpdateHandler.obtainMessage(200, null).sendToTarget();
                                unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(error instanceof NetworkError){}
                    else if(error instanceof ClientError){}
                    else if(error instanceof ServerError){}
                    else if(error instanceof AuthFailureError){}
                    else if(error instanceof ParseError){}
                    else if(error instanceof NoConnectionError){}
                    else if(error instanceof TimeoutError){}

                    Log.e("wjzwjz", "my dingdan response : error");
                    // Any error clears the list and stops paging, so message 200 shows the empty
                    // layout; tapping it starts a new page-1 load.
                    if (isHeadRefreshing) {
                        dingdans = new ArrayList<DingdanVO>();
                        isHeadRefreshing = false;
                    }
                    needToLoad = false;
                    dingdans = new ArrayList<DingdanVO>();
                    merchantsUpdateHandler.obtainMessage(200, null).sendToTarget();
                    unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Volley's default header map is empty and unmodifiable, so a new HashMap is
                    // used whenever nothing came back, and only then is the user-agent added.
                    Map<String, String> headers = super.getHeaders();

                    if (null == headers || headers.isEmpty()) {
                        headers = new HashMap<String, String>();
                    }
                    headers.put("user-agent", "QuhaoAndroid");
                    return headers;
                }
            };
            // 30 s timeout, one retry and a backoff multiplier of 1, so the retry also waits 30 s:
            // up to about a minute before an error reaches the listener.
            stringRequest.setRetryPolicy(
                    new DefaultRetryPolicy(30000, 1, 1f));
            // The response is not cached, so every load goes to the server; the tag lets onResume
            // cancel pending requests.
            stringRequest.setShouldCache(false);
            stringRequest.setTag(TAG);
            QHClientApplication.getInstance().getMyVolleyQueue().add(stringRequest);
        } catch (Exception e) {
            // Exceptions thrown while building or queueing the request are handled like a request
            // error.
            if (isHeadRefreshing) {
                dingdans = new ArrayList<DingdanVO>();
                isHeadRefreshing = false;
            }
            Log.e("wjzwjz", "my dingdan response : exception");
            needToLoad = false;
            dingdans = new ArrayList<DingdanVO>();
            merchantsUpdateHandler.obtainMessage(200, null).sendToTarget();
            unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
        }

    }

    /**
     * Clears the tap lock when UNLOCK_CLICK arrives; a delayed send keeps taps blocked for that
     * long.
     */
    protected Handler unlockHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == UNLOCK_CLICK) {
                isClick = false;
            }
        };
    };


    /**
     * @Description 订单列表数据更新后回调此方法
     */
    private Handler merchantsUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only code 200 is handled; every path of getDingdans ends by posting it, and this is
            // where isRefreshing is cleared after a queued request.
            if (msg.what == 200) {
                isRefreshing = false;
                super.handleMessage(msg);
                // 更新listView的adapter
                if (myDingdanAdapter == null) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.no_logo).showImageForEmptyUri(R.drawable.no_logo)
                            .showImageOnFail(R.drawable.no_logo).cacheInMemory(true).cacheOnDisk(true)
                            .considerExifParams(true).build();
                    myDingdanAdapter = new MyDingdanAdapter(getActivity(), dingdanListView, dingdans, options, listener);
                    dingdanListView.setAdapter(myDingdanAdapter);
                } else {
                    // The callbacks may have replaced dingdans with a new list object, so the
                    // adapter is pointed at the current one before it is notified.
                    myDingdanAdapter.vos = dingdans;
                }

                myDingdanAdapter.notifyDataSetChanged();
                contentView.findViewById(R.id.loadingbar).setVisibility(View.GONE);
                contentView.findViewById(R.id.serverdata).setVisibility(View.VISIBLE);

                // Both refresh indicators are closed whichever pull started the load.
                mPullToRefreshView.onHeaderRefreshComplete();
                mPullToRefreshView.onFooterRefreshComplete();
                // The footer stays enabled only while the last page brought ten or more orders.
                if (!needToLoad) {
                    mPullToRefreshView.setEnableFooterView(false);
                } else {
                    mPullToRefreshView.setEnableFooterView(true);
                }

                // 如果结果为空，则显示为空布局文件；否则不显示
                if (dingdans == null || dingdans.isEmpty()) {
                    noResultLayout.setVisibility(View.VISIBLE);
                    mPullToRefreshView.setVisibility(View.GONE);
                } else {
                    noResultLayout.setVisibility(View.GONE);
                    mPullToRefreshView.setVisibility(View.VISIBLE);
                }

                // Taps reopen one second after the list is redrawn.
                unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
                return;

            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Ignored while an earlier tap is still locked.
        if (isClick) {
            return;
        }
        isClick = true;

        // A position past the loaded list, such as position 5 with 5 orders, is dropped and the
        // lock released at once.
        if(dingdans == null || dingdans.size() < position + 1){
            unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
            return;
        }

        DingdanVO vo = dingdans.get(position);

        Intent intent = new Intent();
        // Orders whose merchantType is meifa open LiFaShiMerchantDetailActivity; all others,
        // including a null type, open MerchantDetailActivity, and each gets the order's mid as
        // merchantId.
        if(vo.merchantType != null && "meifa".equals(vo.merchantType)){
            intent.setClass(getActivity(), LiFaShiMerchantDetailActivity.class);
        }else{
            intent.setClass(getActivity(), MerchantDetailActivity.class);
        }
        intent.putExtra("merchantId",

                vo.mid);
        startActivity(intent);
        // The unlock is posted, so it runs only after this click has returned.
        unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
        return;
    }

    @Override
    public void onResume() {
        // Every resume starts over at page 1: tagged requests still pending are cancelled so a
        // late answer cannot append to the new list, and isRefreshing is cleared so getDingdans is
        // not blocked by the cancelled load.
        page = 1;
        needToLoad = true;
        isHeadRefreshing = false;
        QHClientApplication.getInstance().getMyVolleyQueue().cancelAll(TAG);
        isRefreshing = false;
        dingdans = new ArrayList<DingdanVO>();
        getDingdans();
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        if (isClick) {
            return;
        }
        isClick = true;
        switch (v.getId()) {
            // Shows the loading bar and reloads page 1; isClick stays set until message 200 or an
            // early exit schedules the unlock.
            case R.id.no_result_layout:
                contentView.findViewById(R.id.loadingbar)
                        .setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.serverdata).setVisibility(View.GONE);
                page = 1;
                dingdans = new ArrayList<DingdanVO>();
                getDingdans();
                break;
            default:
                unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 0);
                break;
        }

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A pull during a load is ignored; message 200 from the running load closes the indicator
        // later.
        if (isRefreshing) {
            return;
        }

        // isHeadRefreshing makes the response replace the list rather than append to it.
        page = 1;
        needToLoad = true;
        isHeadRefreshing = true;
        getDingdans();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        if (isRefreshing) {
            return;
        }
        // page is advanced first because getDingdans builds the URL from it; if getDingdans
        // returned without queueing (no network or not logged in), isRefreshing is already false
        // and the page is rolled back, for example from 2 to 1.
        page += 1;
        getDingdans();
        if (!isRefreshing) {
            page -= 1;
        }
    }

    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * Static, so a URI that has faded in once is shown without animation in every later list
         * of the process.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            // Only a loaded bitmap is animated: a 500 ms fade on the URI's first display, after
            // which the URI is remembered.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

}
