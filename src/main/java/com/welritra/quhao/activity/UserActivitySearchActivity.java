/*
 * Searches user activities by name and manages the stored search history for that search. Text
 * typed into the search box filters the stored history list. Pressing the key, tapping the search
 * button, pulling the header or calling refresh(String) runs getMoreHotActivities. That method
 * builds a findUserActivity URL from the trimmed, URL-encoded query and runs HuodongHotMoreTask.
 * The task's runnables add parsed results to userActivities and post message 200 to
 * hotMoreUpdateHandler, which then shows either the result list or the no-result layout on the
 * main thread. The isClick and isRefreshing flags and messages to unlockHandler keep clicks and
 * requests from overlapping; noHistory tracks whether the clear-history footer is attached.
 */
package com.welritra.quhao.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welritra.quhao.AccountInfo;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.SearchHistory;
import com.welritra.quhao.adapter.HuodongItemAdapter;
import com.welritra.quhao.adapter.SearchHistoryAdapter;
import com.welritra.quhao.listener.OnRefreshSearchListener;
import com.welritra.quhao.task.HuodongHotMoreTask;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.db.DBHelper;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.view.refresh.PullToRefreshView;
import com.welritra.quhao.vo.UserActivityVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides the two PullToRefreshView callbacks, it implements OnRefreshSearchListener, whose
 * refresh(String) starts a search for a given text.
 */
public class UserActivitySearchActivity extends QuhaoBaseActivity implements
        PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener,OnRefreshSearchListener {

    private LinearLayout noResultLayout;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Results of the current search. A new search replaces it with an empty list, and the task
     * runnable appends parsed entries to it.
     */
    private List<UserActivityVO> userActivities;
    private HuodongItemAdapter huodongAdapter;
    /**
     * Reset to 1 by each new search and increased by a footer pull.
     */
    private int page = 1;
    private ListView searchListView;

    /**
     * Created during activity construction, so it handles messages on the main thread. It receives
     * the task results posted from the runnables in getMoreHotActivities.
     */
    protected Handler hotMoreUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // These steps run for every message before msg.what is checked, so the -1 case only
            // restores the data view and sends 1000 to unlockHandler.
            findViewById(R.id.loadingbar).setVisibility(View.GONE);
            findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
            unlockHandler.sendEmptyMessage(1000);
            switch (msg.what) {
                case -1:
                    break;
                case 200:
                    if (isRefreshing) {
                        isRefreshing = false;
                    }
                    // An empty result shows ll_noresultLayout, hides the list and breaks out
                    // before the query is saved to history.
                    if(userActivities == null || userActivities.isEmpty()){
                        noResultLayout.setVisibility(View.GONE);
                        mPullToRefreshView.setVisibility(View.GONE);
                        ll_noresultLayout.setVisibility(View.VISIBLE);
                        unlockHandler.sendEmptyMessageDelayed(1000, 10);
                        break;
                    }else {
                        ll_noresultLayout.setVisibility(View.GONE);
                    }
                    // Only a search with results is saved, under the key "activity". The account
                    // id is set only when an account is logged in, and an empty trimmed query is
                    // not written.
                    SearchHistory history = new SearchHistory();
                    AccountInfo vo = QHClientApplication.getInstance()
                            .getAccountInfo();
                    if ( vo != null){
                        history.setAid(vo.getAccountId());
                    }
                    history.setSearchKey("activity");
                    history.setSearchContent(editSearch.getText().toString()
                            .trim());
                    if(!history.getSearchContent().equals("")) {
                        DBHelper.getInstance(getApplicationContext()).updateSearchHistory(history);
                    }
                     noResultLayout.setVisibility(View.GONE);
                    mPullToRefreshView.setVisibility(View.VISIBLE);
                    // The adapter is created on the first result. Later results swap in the
                    // current userActivities list before notifyDataSetChanged redraws it.
                    if (huodongAdapter == null) {
                        huodongAdapter = new HuodongItemAdapter(searchListView,userActivities,
                                UserActivitySearchActivity.this, options, animateFirstListener);
                        searchListView.setAdapter(huodongAdapter);
                    } else {
                        huodongAdapter.vos = userActivities;
                    }
                    huodongAdapter.notifyDataSetChanged();
                    // Both complete calls are made so that whichever pull, header or footer,
                    // started the request is ended.
                    mPullToRefreshView.onHeaderRefreshComplete();
                    mPullToRefreshView.onFooterRefreshComplete();
                    unlockHandler.sendEmptyMessageDelayed(1000, 10);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.useractivity_search_list_layout);
        super.onCreate(savedInstanceState);
        btnBack.setOnClickListener(goBack(this, this.getClass().getName()));
        searchListView = ((ListView) findViewById(R.id.search_listview));
        noResultLayout = ((LinearLayout) findViewById(R.id.no_result_for_list));
        noResultLayout.setOnClickListener(this);
        ll_noresultLayout = (LinearLayout) findViewById(R.id.ll_search_noresult_useractivity);
        mPullToRefreshView = ((PullToRefreshView) findViewById(R.id.pull_refresh_view));
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setEnableFooterView(false);
        // The history list must be found before initHistoryList runs, because that method adds its
        // footer to this view.
        searchHistoryListView = ((ListView) this.findViewById(R.id.search_history_list));
        // no_logo is used while loading, for empty URIs and on failure. Images are cached in
        // memory and on disk, and EXIF is respected. These options are passed to
        // HuodongItemAdapter.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_logo)
                .showImageForEmptyUri(R.drawable.no_logo)
                .showImageOnFail(R.drawable.no_logo).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
        initHistoryList();

        editSearch = ((EditText) findViewById(R.id.edit_search1));

        editSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key code 66 on action 0 starts a search; any other key returns false so
                // normal handling goes on.
                if (keyCode != 66 || event.getAction() != 0)
                    return false;
                // Once a key press or click has set isClick, later presses fall through to normal
                // key handling.
                if (isClick) {
                    return false;
                }
                isClick = true;
                editSearch.clearFocus();
                InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput is called only when the input method manager exists and reports
                // active.
                if ((m != null) && (m.isActive()))
                    m.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                // A new list keeps the results from being added to those of the previous search.
                userActivities = new ArrayList<UserActivityVO>();
                getMoreHotActivities();
                searchHistoryListView.setVisibility(View.GONE);
                mPullToRefreshView.setVisibility(View.VISIBLE);
                ll_noresultLayout.setVisibility(View.GONE);

                return true;
            }
        });
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                Log.e("wjzwjz", "onTextChanged text s: " + s + ",start: "
                        + start + ",before: " + before + ",count: " + count);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
              Log.e("wjzwjz", "beforeTextChanged text s: " + s
                        + ",start: " + start + ",after: " + after + ",count: "
                        + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box shows the full stored history and hides both the result list and
                // the no-result layout.
                if ((s == null) || (StringUtils.isNull(s.toString()))) {
                    ll_noresultLayout.setVisibility(View.GONE);
                    searchHistoryListView.setVisibility(View.VISIBLE);
                    mPullToRefreshView.setVisibility(View.GONE);
                    searchHistories = DBHelper.getInstance(getApplicationContext()).getSearchHistorysBySearchKey(searchType);
                    // The footer is always removed first and added back only when history exists,
                    // so at most one footer is attached; noHistory records this.
                    if (noHistory && historyClearView != null) {
                        searchHistoryListView.removeFooterView(historyClearView);
                        noHistory = false;
                    }
                    if (searchHistories == null || searchHistories.isEmpty()) {
                        if (noHistory) {
                            searchHistoryListView.removeFooterView(historyClearView);
                            noHistory = false;
                        }
                    } else {
                        if (!noHistory) {
                            searchHistoryListView.addFooterView(historyClearView);
                            noHistory = true;
                        }
                    }
                    if (searchHistoryAdapter == null) {
                        searchHistoryAdapter = new SearchHistoryAdapter(UserActivitySearchActivity.this, searchHistories, R.layout.search_history_list_item, UserActivitySearchActivity.this);
                        searchHistoryListView.setAdapter(searchHistoryAdapter);
                    } else {
                        searchHistoryAdapter.setMDatas(searchHistories);
                    }
                    searchHistoryAdapter.notifyDataSetChanged();
                } else {
                    ll_noresultLayout.setVisibility(View.GONE);
                    searchHistoryListView.setVisibility(View.VISIBLE);
                    mPullToRefreshView.setVisibility(View.GONE);

                    // A non-empty box keeps only stored entries whose content contains the trimmed
                    // text. For example, "run" keeps "morning run" and "run club". The match is
                    // case-sensitive because it uses String.contains.
                    searchHistories.clear();
                    List<SearchHistory> tempList = new ArrayList<SearchHistory>();
                    List<SearchHistory> lists = DBHelper.getInstance(getApplicationContext()).getSearchHistorysBySearchKey(searchType);
                    for (int i = 0; i < lists.size(); i++) {
                        String temp = editSearch.getText().toString().trim();
                        if(lists.get(i).getSearchContent().contains(temp)){
                            searchHistories.add(lists.get(i));
                        }
                    }

                    if (noHistory && historyClearView != null) {
                        searchHistoryListView.removeFooterView(historyClearView);
                        noHistory = false;
                    }

                    // When nothing matches, the history list is hidden and the result list is
                    // shown instead.
                    if (searchHistories == null || searchHistories.isEmpty()) {
                        if (noHistory) {
                            searchHistoryListView.removeFooterView(historyClearView);
                            noHistory = false;
                        }
                        searchHistoryListView.setVisibility(View.GONE);
                        mPullToRefreshView.setVisibility(View.VISIBLE);
                    } else {
                        if (!noHistory) {
                            searchHistoryListView.addFooterView(historyClearView);
                            noHistory = true;
                        }
                        if (searchHistoryAdapter == null) {
                            searchHistoryAdapter = new SearchHistoryAdapter(UserActivitySearchActivity.this, searchHistories, R.layout.search_history_list_item, UserActivitySearchActivity.this);
                            searchHistoryListView.setAdapter(searchHistoryAdapter);
                        } else {
                            searchHistoryAdapter.setMDatas(searchHistories);
                        }
                        searchHistoryAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // The search button goes through onClick, which shares the isClick guard with the other
        // clickable views.
        searchBtn = ((Button) findViewById(R.id.search_btn));
        searchBtn.setOnClickListener(this);
        // Starts with the loading bar hidden; onClick and onHeaderRefresh show it again before a
        // request.
        findViewById(R.id.loadingbar).setVisibility(View.GONE);
        findViewById(R.id.serverdata).setVisibility(View.VISIBLE);
    }

    /**
     * True while historyClearView is attached as a footer of searchHistoryListView.
     */
    private boolean noHistory;
    private List<SearchHistory> searchHistories = new ArrayList<SearchHistory>();
    private LinearLayout searchFooterViewLayout;
    private View historyClearView;
    private ListView searchHistoryListView;
    private EditText editSearch;
    private Button searchBtn;
    private SearchHistoryAdapter searchHistoryAdapter;
    private LinearLayout ll_noresultLayout;
    private DisplayImageOptions options;
    private ImageLoadingListener animateFirstListener;
    private boolean isRefreshing = false;
    /**
     * Key used to read and delete history rows; saved rows use the literal "activity".
     */
    private String searchType = "activity";

    /**
     * Loads stored history and inflates the clear-history footer only once, with its click routed
     * to onClick. On the first call noHistory is false, so the footer is added whether or not
     * history exists. With no history, the list is also hidden. The adapter is created only if
     * none exists yet.
     */
    public void initHistoryList() {
        //获取搜索历史
        searchHistories = DBHelper.getInstance(getApplicationContext()).getSearchHistorysBySearchKey(searchType);
        if (historyClearView == null) {
            historyClearView = LayoutInflater.from(this).inflate(
                    R.layout.search_history_footerview, null);
            searchFooterViewLayout = (LinearLayout) historyClearView
                    .findViewById(R.id.search_history_footer);
            searchFooterViewLayout.setOnClickListener(this);
        }
        //移除上次添加的清除历史View
        if (noHistory) {
            if (historyClearView != null) {
                searchHistoryListView.removeFooterView(historyClearView);
                noHistory = false;
            }
        }
        //如果没有历史
        if (searchHistories == null || searchHistories.isEmpty()) {
            if (noHistory) {
                searchHistoryListView.removeFooterView(historyClearView);
                noHistory = false;
            } else {
                searchHistoryListView.addFooterView(historyClearView);
                searchHistoryListView.setVisibility(View.GONE);
                noHistory = true;
            }
        } else {
            if (!noHistory) {
                searchHistoryListView.addFooterView(historyClearView);
                noHistory = true;
            }
        }
        //如果历史adapter为空重新设置
        if (searchHistoryAdapter == null) {
            searchHistoryAdapter = new SearchHistoryAdapter(
                    UserActivitySearchActivity.this, searchHistories,
                    R.layout.search_history_list_item, this);
            searchHistoryListView.setAdapter(searchHistoryAdapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getMoreHotActivities() {

        // Each of the first three checks sends 1000 to unlockHandler without a request: no
        // network, an empty query, or a request already running.
        if (!ActivityUtil.isNetWorkAvailable(this)) {
            Toast.makeText(this, "网络不是很好哦", Toast.LENGTH_SHORT).show();
            unlockHandler.sendEmptyMessage(1000);
        } else if (StringUtils.isNull(editSearch.getText().toString().trim())) {
            Toast.makeText(this, "请填写搜索内容", Toast.LENGTH_SHORT).show();
            unlockHandler.sendEmptyMessage(1000);
        } else {
            if (isRefreshing) {
                unlockHandler.sendEmptyMessage(1000);
            } else {
                // Set before the task starts so that a second call cannot start a parallel
                // request; hotMoreUpdateHandler clears it on message 200.
                isRefreshing = true;
                // Example: the query " a b " is trimmed to "a b", and Uri.encode turns it into
                // "useractivity/findUserActivity?name=a%20b".
                String url = "useractivity/findUserActivity?name="+Uri.encode(editSearch.getText().toString().trim());
                final HuodongHotMoreTask task = new HuodongHotMoreTask(0, this, url);
                // Two runnables are passed to the task. Both make sure userActivities is not null
                // and end by posting 200, so the UI is updated through the handler either way.
                task.execute(new Runnable() {
                    public void run() {

                        String buf = task.jsonPack.getObj();
                        // An empty body posts 200 with the list unchanged, so a new search with no
                        // body ends in the no-result layout.
                        if (StringUtils.isNull(buf)) {
                            if (userActivities == null) {
                                userActivities = new ArrayList<UserActivityVO>();
                            }
                            UserActivitySearchActivity.this.hotMoreUpdateHandler
                                    .obtainMessage(200, null)
                                    .sendToTarget();
                        } else {
                            if (userActivities == null) {
                                userActivities = new ArrayList<UserActivityVO>();
                            }
                            List<UserActivityVO> mers = ParseJson.getUserActivities(buf);

                            // Entries are appended, not replaced. Callers that want a fresh result
                            // set create a new userActivities before calling.
                            userActivities.addAll(mers);

                            UserActivitySearchActivity.this.hotMoreUpdateHandler
                                    .obtainMessage(200, null)
                                    .sendToTarget();
                        }


                    }
                }, new Runnable() {
                    public void run() {
                        if (userActivities == null) {
                            userActivities = new ArrayList<UserActivityVO>();
                        }
                        hotMoreUpdateHandler
                                .obtainMessage(200, null)
                                .sendToTarget();
                    }
                });
            }
        }
    }

    public void onClick(View v) {

        // The guard covers all three views handled below, so one click is taken until isClick is
        // cleared.
        if (this.isClick) {
            return;
        }
        this.isClick = true;

        switch (v.getId()) {
            case R.id.search_btn:
                editSearch.clearFocus();
                ll_noresultLayout.setVisibility(View.GONE);
                searchHistoryListView.setVisibility(View.GONE);
                mPullToRefreshView.setVisibility(View.VISIBLE);
                InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if ((m != null) && (m.isActive()))
                    m.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                // The search button starts from page 1 with an empty list, as the key handler
                // does.
                page = 1;
                userActivities = new ArrayList<UserActivityVO>();
                getMoreHotActivities();
                break;
            case R.id.no_result_for_list:
                // Retrying from the no-result view shows the loading bar and keeps the current
                // userActivities, so new results are added to it.
                findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
                findViewById(R.id.serverdata).setVisibility(View.GONE);
                mPullToRefreshView.setVisibility(View.VISIBLE);
                noResultLayout.setVisibility(View.GONE);
                page =1;

                getMoreHotActivities();
                break;
            case R.id.search_history_footer:
                // Deletes every history row for searchType, then reloads and rebinds the list
                // using the same footer logic as afterTextChanged.
                unlockHandler.sendEmptyMessageDelayed(1000, 1000);
                DBHelper.getInstance(getApplicationContext()).deleteSearchHistorysBySearchKey(searchType);
                searchHistories = DBHelper.getInstance(getApplicationContext()).getSearchHistorysBySearchKey(searchType);
                if (noHistory) {
                    if (historyClearView != null) {
                        searchHistoryListView.removeFooterView(historyClearView);
                        noHistory = false;
                    }
                }
                if (searchHistories == null || searchHistories.isEmpty()) {
                    if (noHistory) {
                        searchHistoryListView.removeFooterView(historyClearView);
                        noHistory = false;
                    }
                } else {
                    if (!noHistory) {
                        searchHistoryListView.addFooterView(historyClearView);
                        noHistory = true;
                    }
                }
                if (searchHistoryAdapter == null) {
                    searchHistoryAdapter = new SearchHistoryAdapter(UserActivitySearchActivity.this, searchHistories, R.layout.search_history_list_item, UserActivitySearchActivity.this);
                    searchHistoryListView.setAdapter(searchHistoryAdapter);
                } else {
                    searchHistoryAdapter.setMDatas(searchHistories);
                }
                searchHistoryAdapter.notifyDataSetChanged();
                break;
        }

    }

    /**
     * Returns false so the touch is never consumed here.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Posted to the view's queue. The page number goes up and the results are added to the current
     * list.
     */
    public void onFooterRefresh(PullToRefreshView view) {
        mPullToRefreshView.post(new Runnable() {
            public void run() {
                page++;
                getMoreHotActivities();
            }
        });
    }

    /**
     * Posted to the view's queue. Scrolls the list to the top and starts a fresh list from page 1.
     */
    public void onHeaderRefresh(PullToRefreshView view) {
        mPullToRefreshView.post(new Runnable() {
            public void run() {
                findViewById(R.id.loadingbar).setVisibility(View.VISIBLE);
                findViewById(R.id.serverdata).setVisibility(View.GONE);
                page = 1;
                searchListView.setSelectionFromTop(0, 0);
                userActivities = new ArrayList<UserActivityVO>();
                getMoreHotActivities();
            }
        });
    }

    /**
     * On each press, a touch outside the focused EditText hides the keyboard. The event is still
     * dispatched as usual, so the touched view gets it too.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the touch with the EditText's bounds in window coordinates. Example: a field at
     * (20,100) sized 300×50 counts as hit only when 20<x<320 and 100<y<150. A touch exactly on an
     * edge counts as outside, and a focused view that is not an EditText never hides the keyboard.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if ((event.getX() > left) && (event.getX() < right)
                    && (event.getY() > top) && (event.getY() < bottom))
                return false;
            return true;
        }
        return false;
    }

    private void hideSoftInput(IBinder token) {
        // A view without a window has a null token, so nothing is hidden then.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void refresh(String searchContent) {
        // setText runs afterTextChanged at once, which shows the history list. The visibility
        // calls after it hide that list again, so their order matters.
        editSearch.setText(searchContent);
        searchHistoryListView.setVisibility(View.GONE);
        ll_noresultLayout.setVisibility(View.GONE);
        mPullToRefreshView.setVisibility(View.VISIBLE);
        editSearch.clearFocus();
        hideSoftInput(editSearch.getWindowToken());
        // Unlike hotMoreUpdateHandler, this path saves the query to history before the search,
        // whether or not it returns results.
        SearchHistory history = new SearchHistory();
        AccountInfo vo = QHClientApplication.getInstance()
                .getAccountInfo();
        if ( vo != null){
            history.setAid(vo.getAccountId());
        }
        history.setSearchKey("activity");
        history.setSearchContent(editSearch.getText().toString()
                .trim());
        if(!history.getSearchContent().equals("")) {
            DBHelper.getInstance(getApplicationContext()).updateSearchHistory(history);
        }
        // Starts a fresh search from page 1 with an empty list.
        page = 1;
        userActivities = new ArrayList<UserActivityVO>();
        getMoreHotActivities();
    }
}
