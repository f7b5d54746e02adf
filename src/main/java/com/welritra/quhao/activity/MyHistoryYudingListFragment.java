/*
 * Shows the signed-in account's past reservations (YudingVO) in a pull-to-refresh list, loading
 * them by page number from "yuding/myHistory" and deleting a chosen set through
 * "yuding/delHistory". onResume and header pulls reset to page 1 and call initData. The task
 * callbacks in initData rebuild or extend the vos list and pass it to vosUpdateHandler, which
 * updates the adapter, the empty-result footer and the delete button. The fragment and the adapter
 * share vos, and bulk changes end by assigning adapter.vos and calling notifyDataSetChanged. The
 * adapter's isShowDelete string decides whether an item click opens the detail screen or toggles
 * that item's selection.
 */
package com.welritra.quhao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.adapter.HistoryYudingAdapter;
import com.welritra.quhao.adapter.ViewHolderHistoryYuding;
import com.welritra.quhao.listener.OnListShareItemListener;
import com.welritra.quhao.task.DeleteHistoryYudingTask;
import com.welritra.quhao.task.GetCurrentPaiduiListTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.FileUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.view.refresh.PullToRefreshView;
import com.welritra.quhao.vo.YudingVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Also acts as the share listener handed to the adapter, so the adapter can report a share through
 * shareItem.
 */
public class MyHistoryYudingListFragment extends Fragment implements View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, OnListShareItemListener{

    /**
     * Created once, when the view is first built; its isShowDelete field ("true"/"false" as
     * strings) is the delete-mode switch used throughout this class.
     */
    private HistoryYudingAdapter adapter;

    private PullToRefreshView mPullToRefreshView;
    private ListView yudingListView;
    private Button deleteBtn;
    /**
     * Click lock: onClick ignores taps while this is true, and unlockHandler clears it after a
     * delay.
     */
    private boolean isClick;
    private Button selectAllBtn;
    private Button deselectAllBtn;
    private Button cancelBtn;
    private LinearLayout deleteLayout;

    /**
     * Backing list shared with the adapter; it is replaced with new lists on refresh or empty
     * results, so any replacement must be pushed back through adapter.vos.
     */
    private List<YudingVO> vos;
    /**
     * Kept across view recreation so onCreateView can hand back the same tree instead of inflating
     * again.
     */
    private View contentView;

    /**
     * Message code unlockHandler reacts to; sending it with a delay defines how long the click
     * lock lasts.
     */
    private static final int UNLOCK_CLICK = 1000;

    /**
     * Path returned by FileUtil.saveLogo and passed to every adapter instance as the share image.
     */
    private String shareImgPath;
    private ViewGroup group;
    private int clickNum;

    //是否可以加载下一页标志位
    private boolean needToLoad = true;
    //当前页码
    private int page = 1;
    //下拉刷新标志位
    private boolean isHeadRefreshing = false;
    //标记是否是分享操作
    private boolean sharing = false;


    /**
     * 解锁
     */
    protected Handler unlockHandler = new Handler(){
        // Handlers built with the no-argument constructor use the looper of the thread that
        // creates the fragment, so this runs there and not inside the task.
        public void handleMessage(android.os.Message msg) {
            if(msg.what == UNLOCK_CLICK) {
                isClick = false;
            }
        };
    };

    //    =============================================去掉footer中的提示信息============================
    protected Handler footerViewHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            // Code 200 is the only message acted on; initData sends it so the empty-result footer
            // added by an earlier update is taken off before new data arrives.
            if(msg.what == 200) { //去掉footerview
                if (footerView != null) {
                    yudingListView.removeFooterView(footerView);
                }
            }
        };
    };

    private View footerView;
//    ===================================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Only warns; the view is still built without a network connection, and initData checks
        // again before loading.
        if(!ActivityUtil.isNetWorkAvailable(getActivity())){
        	Toast.makeText(getActivity(), R.string.network_error_info, Toast.LENGTH_SHORT).show();
        }
        // A cached view may still belong to the old container, and a view can have only one
        // parent, so it is detached before being returned again.
        if(contentView != null){
            ViewGroup vg = (ViewGroup) contentView.getParent();
            if(vg != null){
                vg.removeView(contentView);
            }
            
        }else{
	        // Everything in this branch runs once per fragment instance, on the first call when
	        // contentView is still null.
	        shareImgPath = FileUtil.saveLogo(getActivity());
	        this.group = container;
	        page = 1;
	        needToLoad = true;
	        contentView = inflater.inflate(R.layout.my_yuding_history_list_layout, container, false);
	        //获取listview
	        vos = new ArrayList<YudingVO>();
	        yudingListView = (ListView)contentView.findViewById(R.id.yuding_list_view); 
	        //没有数据
	        if(vos == null || vos.isEmpty()){
	            // The footer is registered before setAdapter so that the list wraps the adapter in
	            // a form that accepts later addFooterView and removeFooterView calls, which older
	            // platform versions require.
	            footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_view_no_result_layout, null);
	            yudingListView.addFooterView(footerView);
	        } 
	        if(adapter == null){ //第一次进入此界面
	            adapter = new HistoryYudingAdapter(getActivity(),yudingListView,vos, shareImgPath, this);
	            yudingListView.setAdapter(adapter);
	        }
	        // Removed right after the adapter is set, so the empty-result footer only appears when
	        // vosUpdateHandler adds it for an empty load.
	        yudingListView.removeFooterView(footerView);
	        yudingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int index,
	                    long id) {
	                if(adapter != null){
	                    // Positions at or beyond vos.size() are skipped; with 3 items a tap on
	                    // index 3 (a footer row) does nothing.
	                    if(vos != null && vos.size() > index){
	                        if("true".equals(adapter.isShowDelete)){ //删除状态，则选中一项
	                            // In delete mode the row's checkbox is toggled through its view
	                            // holder, and the new state is copied into the item's isChecked
	                            // string that the delete, select-all and invert actions read.
	                            ViewHolderHistoryYuding holder = (ViewHolderHistoryYuding)view.getTag();
	                            holder.cb.toggle();
	                            if(holder.cb.isChecked()){
	                                vos.get(index).isChecked = "true";
	                            }else {
	                                vos.get(index).isChecked = "false";
	                            }
	                        }else{ //进入详情页面
	                            Intent intent = new Intent(getActivity(),MyYudingDetailActivity.class);
	                            Bundle bundle = new Bundle();
	                            // The item goes to MyYudingDetailActivity as a Serializable extra,
	                            // with "from"="history" marking which list opened it.
	                            bundle.putSerializable("yuding", (Serializable) vos.get(index));
	                            intent.putExtras(bundle);
	                            intent.putExtra("from", "history");
	                            startActivity(intent);
	                        }
	                    }
	                }
	            }
	        });
	        
	        mPullToRefreshView = (PullToRefreshView)contentView.findViewById(R.id.main_pull_refresh_view);
	        mPullToRefreshView.setOnHeaderRefreshListener(this);
	        mPullToRefreshView.setOnFooterRefreshListener(this);
	        deleteBtn = (Button)contentView.findViewById(R.id.btn_delete);
	        deleteBtn.setOnClickListener(this);
	        deleteBtn.setVisibility(View.GONE);
	        selectAllBtn = (Button)contentView.findViewById(R.id.bt_selectall);
	        selectAllBtn.setOnClickListener(this);
	        deselectAllBtn = (Button)contentView.findViewById(R.id.bt_deselectall);
	        deselectAllBtn.setOnClickListener(this);
	        cancelBtn = (Button)contentView.findViewById(R.id.bt_cancel);
	        cancelBtn.setOnClickListener(this);
	        deleteLayout = (LinearLayout)contentView.findViewById(R.id.deleteMenuLayout);
	        deleteLayout.setVisibility(View.GONE);
	        deleteLayout.setVisibility(View.GONE);
	        // Shows the content area and hides the loading bar at first; onResume reverses this
	        // until the first load finishes.
	        contentView.findViewById(R.id.loadingbar).setVisibility(View.GONE);
	        contentView.findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
        
        }
        return contentView;
    }

    //    前台异步加载数据
    private void initData() {
        //立即去掉footerview
        footerViewHandler.sendEmptyMessage(200);
        if(!ActivityUtil.isNetWorkAvailable(getActivity())){
            isHeadRefreshing = false;
            mPullToRefreshView.onHeaderRefreshComplete();
        	Toast.makeText(getActivity(), R.string.network_error_info, Toast.LENGTH_SHORT).show();
        	// On the offline path the header spinner is stopped here, because vosUpdateHandler is
        	// not reached.
        	unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000L);
        }else{
            String accountId = QHClientApplication.getInstance().getAccountInfo().getAccountId();
            // The page number goes into the query; after two footer pulls from page 1 this ends in
            // "&page=3".
            String url = "yuding/myHistory" + "?aid=" + accountId +"&page="+page;
            // execute takes a success callback and a failure callback; both read or replace vos.
            final GetCurrentPaiduiListTask task = new GetCurrentPaiduiListTask(R.string.waitting,getActivity(),url);
            task.execute(new Runnable() {
                @Override
                public void run() {
                    // A header refresh throws away the pages collected so far, so page 1 starts
                    // from an empty list.
                    if(isHeadRefreshing){
                        vos = new ArrayList<YudingVO>();
                        isHeadRefreshing = false;
                    }
                    JsonPack jsonPack = task.jsonPack;
                    // A null, "null" or "[]" payload means no reservations; vos becomes empty, so
                    // the handler shows the no-result footer even if earlier pages had loaded.
                    if(StringUtils.isNull(jsonPack.getObj()) || "null".equals(jsonPack.getObj()) || "[]".equals(jsonPack.getObj())){ //没有更多预订
                        vos = new ArrayList<YudingVO>();
                        vosUpdateHandler.obtainMessage(200, vos).sendToTarget();
                        unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000L);
                    }else{ //追加返回的预订记录
                        if(vos == null){
                            vos = new ArrayList<YudingVO>();
                        }
                        // Parsed records are appended, so successive footer pages pile up in one
                        // list.
                        vos.addAll(ParseJson.getYudingVOs(jsonPack.getObj()));
                        vosUpdateHandler.obtainMessage(200, vos).sendToTarget();
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if(isHeadRefreshing){
                        vos = new ArrayList<YudingVO>();
                        isHeadRefreshing = false;
                    }
                    // On failure, paging is marked finished and the list is cleared, which shows
                    // the empty-result state.
                    needToLoad = false; //不能够继续下一页数据
                    vos = new ArrayList<YudingVO>();
                    vosUpdateHandler.obtainMessage(200, vos).sendToTarget();
                    unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000L);
                }
            });
        }
    }

    //异步处理器，将数据放到前端页面
    private Handler vosUpdateHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            if(msg.what == 200){
                super.handleMessage(msg);
                // A non-empty list makes the delete button visible; an empty one shows the
                // no-result footer and hides the button.
                if(vos != null && !vos.isEmpty()){
                	deleteBtn.setVisibility(View.VISIBLE);
                }else{
                	// Each empty update inflates and adds a fresh footer; the code 200 message
                	// from the next initData removes the one stored in footerView.
                	footerView = LayoutInflater.from(yudingListView.getContext()).inflate(R.layout.footer_view_no_result_layout, null);
                	yudingListView.addFooterView(footerView);
                	deleteBtn.setVisibility(View.GONE);
                }
                if(adapter == null){
                	adapter = new HistoryYudingAdapter(getActivity(), yudingListView, vos, shareImgPath, MyHistoryYudingListFragment.this);
                	yudingListView.setAdapter(adapter);
                } else {
                    // The adapter gets whichever list object vos now points to, because both
                    // callbacks may have replaced it.
                    adapter.vos = vos;
                }
                adapter.notifyDataSetChanged();
                contentView.findViewById(R.id.loadingbar).setVisibility(View.GONE);
                contentView.findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
                // Both header and footer spinners are stopped here, whichever pull started the
                // load.
                mPullToRefreshView.onHeaderRefreshComplete();
                mPullToRefreshView.onFooterRefreshComplete();
                if(!needToLoad){//不可以加载更多数据
                	mPullToRefreshView.setEnableFooterView(false);
                }else{
                	mPullToRefreshView.setEnableFooterView(false); //设置底部不可用
                }
                // Releases the click lock one second after the list is shown.
                unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,1000);
            }
        };
    };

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
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
    	// After a share the screen returns without reloading; the flag set in shareItem is
    	// consumed here instead.
    	if(!sharing){
    		// Until vosUpdateHandler runs, the loading bar replaces the list.
    		contentView.findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
        	contentView.findViewById(R.id.serverdata).setVisibility(View.GONE);
        	 deleteBtn.setText(R.string.delete);
             deleteLayout.setVisibility(View.GONE);
             if(adapter != null){
            	 // Each visible return leaves delete mode, so selections from before the pause are
            	 // not shown as pending.
            	 adapter.isShowDelete = "false";
             }
    		page = 1;
    		// Marks the load as a header refresh so the success callback starts from an empty
    		// list, not appending to old pages.
    		isHeadRefreshing = true;
	        initData();
    	}else{
    		sharing = false;
    	}
        super.onResume();
    }
    @Override
    public void onClick(View v) {
        // Taps arriving while the lock is held are dropped; each branch below that schedules
        // UNLOCK_CLICK releases it after 10 ms.
        if(!isClick){
            isClick = true;
            switch (v.getId()) {
                case R.id.btn_delete : //删除按钮，转变该按钮状态和解决删除事件
                    // The delete button has two roles: the first press enters delete mode (the
                    // else-if below), the second sends the checked items for deletion.
                    if(adapter != null && "true".equals(adapter.isShowDelete)){ //删除状态，执行删除
                        deleteBtn.setText(R.string.delete);
                        deleteLayout.setVisibility(View.GONE);
                        adapter.isShowDelete = "false";
                        String ridStr = "";
                        if(vos != null && !vos.isEmpty()){
                            for(int i = 0; i < vos.size(); i++){
                                if("true".equals(vos.get(i).isChecked)){ //选中状态，取其资源对应的id
                                    // Ids are joined with a trailing comma; with checked ids 3 and
                                    // 7 the request carries ids="3,7,".
                                    ridStr += vos.get(i).id+","; //每个id后添加“，”
                                }
                            }
                        }
                        // Nothing checked leaves delete mode with a toast and sends no request.
                        if(StringUtils.isNull(ridStr)){
                                Toast.makeText(getActivity(), "没有内容！", Toast.LENGTH_SHORT).show();
                                unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 10L);
                        }else{
                            Map<String,String> params = new HashMap<String,String>();
                            params.put("ids", ridStr);
                            String url = "yuding/delHistory";
                            final DeleteHistoryYudingTask task = new DeleteHistoryYudingTask(R.string.waitting,getActivity(),url,params);
                            task.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // On success the checked items are dropped from the local list
                                    // through the iterator, so the screen matches the server
                                    // without a reload.
                                    for(Iterator<YudingVO> iterator = vos.iterator(); iterator.hasNext();){
                                        if("true".equals(iterator.next().isChecked)){
                                            iterator.remove();
                                        }
                                    }
                                    if(!vos.isEmpty()){
                                        for(int i = 0; i < vos.size();i++){
                                            vos.get(i).isChecked = "false";
                                        }
                                    }
                                    adapter.vos = vos;
                                    adapter.notifyDataSetChanged();
                                    unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,10);
                                    Toast.makeText(getActivity(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    // On failure nothing is removed; all checks are cleared, so
                                    // the user has to select again.
                                    if(!vos.isEmpty()){
                                        for(int i = 0; i < vos.size();i++){
                                            vos.get(i).isChecked = "false";
                                        }
                                    }
                                    adapter.vos = vos;
                                    adapter.notifyDataSetChanged();
                                    Toast.makeText(getActivity(), R.string.delete_failed, Toast.LENGTH_SHORT).show();
                                    unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,10);
                                }
                            });
                        }
                    }else if(adapter != null && "false".equals(adapter.isShowDelete)){ //编辑状态，转变为删除状态
                        deleteBtn.setText(R.string.confirm_delete);
                        deleteLayout.setVisibility(View.VISIBLE);
                        adapter.isShowDelete = "true";
                        adapter.notifyDataSetChanged();
                        unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,10);
                    }
                    break;
                case R.id.bt_selectall : //全部选择
                    // Select-all and invert act only in delete mode; outside it they just release
                    // the lock.
                    if(adapter != null && "true".equals(adapter.isShowDelete)){
                        deleteLayout.setVisibility(View.VISIBLE);
                        if(vos == null){
                            vos = new ArrayList<YudingVO>();
                        }
                        if(!vos.isEmpty()){
                            for(int i = 0; i < vos.size();i++){
                                vos.get(i).isChecked = "true";
                            }
                            adapter.vos = vos;
                            adapter.notifyDataSetChanged();
                        }
                    }
                    unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,10);
                    break;
                case R.id.bt_deselectall : //反选
                    if(adapter != null && "true".equals(adapter.isShowDelete)){
                        deleteLayout.setVisibility(View.VISIBLE);
                        if(vos == null){
                            vos = new ArrayList<YudingVO>();
                        }
                        if(!vos.isEmpty()){
                            for(int i = 0; i < vos.size();i++){
                                // Inverts each item instead of clearing all; with checks [true,
                                // false, false] the result is [false, true, true].
                                if("true".equals(vos.get(i).isChecked)){ //选中状态，取消选择
                                    vos.get(i).isChecked = "false";
                                }else{ //非选中状态，改为选中
                                    vos.get(i).isChecked = "true";
                                }
                            }
                            adapter.vos = vos;
                            adapter.notifyDataSetChanged();
                        }
                    }
                    unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,10);
                    break;
                case R.id.bt_cancel : //取消操作
                    if(adapter != null && "true".equals(adapter.isShowDelete)){
                        deleteBtn.setText(R.string.delete);
                        deleteLayout.setVisibility(View.GONE);
                        if(vos == null){
                            vos = new ArrayList<YudingVO>();
                        }
                        // Cancelling leaves delete mode and unchecks every item locally, without
                        // any request.
                        adapter.isShowDelete = "false";
                        if(!vos.isEmpty()){ //所有取消选择
                            for(int i = 0; i < vos.size();i++){
                                vos.get(i).isChecked = "false";
                            }
                            adapter.vos = vos;
                            adapter.notifyDataSetChanged();
                        }
                    }
                    unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,10);
                    break;
                default :
                    unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK,10);
                    break;
            }
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // A header pull restarts paging at page 1 and, through isHeadRefreshing, replaces the list
        // instead of extending it.
        page = 1;
        needToLoad = true;
        isHeadRefreshing = true;
        initData();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Moves to the next page; the success callback appends its records to the current list.
        page++;
        initData();
    }

    @Override
    public void shareItem(int position) {
        // The adapter calls this when an item is shared; the flag makes the next onResume skip its
        // reload.
        sharing = true;
    }
}
