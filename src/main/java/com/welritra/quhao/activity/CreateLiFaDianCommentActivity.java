/*
 * Screen where a user rates a merchant on service, environment and value plus an overall grade,
 * enters an average cost and a review text, and submits it. onCreate reads the ids and merchant
 * details from the intent, shows the merchant, and wires the four rating bars and two buttons.
 * When the isCommented extra is "true", it loads the existing review through getComment, whose
 * result reaches the views by way of commentHandler. onClick checks the input and then picks one
 * of three ways to submit, depending on which id is present. An inherited isClick flag gates
 * clicks and rating changes, and each handled path posts message 1000 to the inherited
 * unlockHandler.
 */
package com.welritra.quhao.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.task.CreateCommentPostTask;
import com.welritra.quhao.task.CreateCommentTask;
import com.welritra.quhao.task.GetCommentByRIdTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.ActivityUtil;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.vo.Comment;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnRatingBarChangeListener so that all four rating bars share one callback, which
 * tells them apart by view id.
 */
public class CreateLiFaDianCommentActivity extends QuhaoBaseActivity implements RatingBar.OnRatingBarChangeListener {
    /**
     * Filled from intent extras in onCreate, and getStringExtra gives null when an extra is
     * missing, replacing the empty default. The first non-empty of rId, yid and did decides both
     * which review getComment loads and which endpoint submit uses; mid is read only when all
     * three are empty.
     */
    private String rId = "";//排队号id
    private String yid = "";//预订id
    private String did = "";//订单id
    private String mid = "";//商户id
    private String mImg;
    private String address;
    private String mname;

    private RatingBar fuwuRatingBar;
    private RatingBar huanjingRatingBar;
    private RatingBar xingjiabiRatingBar;
    private RatingBar gradeRatingbar;

    private Button opinion;//意见反馈
    private EditText commentEdit;//输入框
    private Button submit;// 提交按钮
    private EditText avgCostEdit;//人均消费

    private ImageView merchantImgView;
    private TextView merchantNameView;
    private TextView merchantAddressView;
    /**
     * Written by the fetch callback in getComment and read by commentHandler. If the fetch fails
     * before anything is parsed it stays null, and the handler then shows the network toast
     * instead of filling the form.
     */
    private Comment commentVO;
    /**
     * Holds the three sub-ratings; it starts hidden and is shown only while the overall grade is
     * above zero.
     */
    private LinearLayout otherPingfenLayout;

    /**
     * Only the exact string "true" triggers loading an existing review; null or any other value
     * leaves the form empty.
     */
    private String isCommented;

    /**
     * Copied from the rating bars when submit is clicked and cast to int, which drops fractions:
     * 3.5 stars becomes 3, and 0.5 becomes 0, which then fails the all-ratings check.
     */
    private int xingjiabi;
    private int huanjing;
    private int fuwu;
    private int grade;
    private String averageCost;
    private String comment;
    private int kouwei;

    private DisplayImageOptions options;//图片显示设置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置当前屏幕样式为没有标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature must run before any content is set, or Android throws. The layout
        // is set before super.onCreate, so its views already exist when the base class's onCreate
        // runs.
        setContentView(R.layout.comment_lifadian_create_layout);

        super.onCreate(savedInstanceState);

        // btnBack is declared in the base class and is used only after super.onCreate has run.
        btnBack.setOnClickListener(goBack(this));

        //领取的排队号id
        rId = getIntent().getStringExtra("rId");
        yid = getIntent().getStringExtra("yid");
        did = getIntent().getStringExtra("did");
        mid = getIntent().getStringExtra("mid");
        isCommented = getIntent().getStringExtra("isCommented");
        address = getIntent().getStringExtra("address");
        mname = getIntent().getStringExtra("mname");
        mImg = getIntent().getStringExtra("mImg");

        submit = (Button)findViewById(R.id.submit);
        submit.setOnClickListener(this);

        merchantImgView = (ImageView)findViewById(R.id.merchant_img);
        merchantNameView = (TextView)findViewById(R.id.merchant_name);
        merchantAddressView = (TextView)findViewById(R.id.merchant_address);
        otherPingfenLayout = (LinearLayout)findViewById(R.id.other_pingfen_layout);
        // Hidden until a grade above zero is set, either by the user or by a loaded review.
        otherPingfenLayout.setVisibility(View.GONE);

        if(options == null){
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.no_logo)
                    .showImageForEmptyUri(R.drawable.no_logo)
                    .showImageOnFail(R.drawable.no_logo)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }

        // Loads the logo asynchronously; per options, no_logo shows while loading, for an empty
        // address and on failure, and results are cached in memory and on disk.
        AsynImageLoader.showImageAsyn(merchantImgView, mImg, options,animateFirstListener,R.drawable.no_logo); // 显示画像
        merchantNameView.setText(mname);
        merchantAddressView.setText(address);

        fuwuRatingBar = (RatingBar)findViewById(R.id.fuwu_ratingbar);
        huanjingRatingBar = (RatingBar)findViewById(R.id.huanjing_ratingbar);
        xingjiabiRatingBar = (RatingBar)findViewById(R.id.xingjiabi_ratingbar);
        // Each bar sends its changes to onRatingChanged.
        fuwuRatingBar.setOnRatingBarChangeListener(this);
        huanjingRatingBar.setOnRatingBarChangeListener(this);
        xingjiabiRatingBar.setOnRatingBarChangeListener(this);

        gradeRatingbar = (RatingBar)findViewById(R.id.grade_ratingbar);
        gradeRatingbar.setOnRatingBarChangeListener(this);

        avgCostEdit = (EditText)findViewById(R.id.avg_cost_edit);

        commentEdit = (EditText)findViewById(R.id.comment_edit);

        opinion = (Button)findViewById(R.id.opinion_button);
        opinion.setOnClickListener(this);

        // The literal comes first, so a missing extra (null) simply compares false.
        if("true".equals(isCommented)){
            getComment();
        }
    }

    /**
     * The first id set of rId, yid, did picks the review to load. With none set, nothing is loaded
     * and the form stays empty.
     */
    private void getComment(){
        // For example, with rId empty and yid "y7", url becomes "getCommentById?id=y7&type=yuding"
        // and did is never checked.
        String url = "";
        if(StringUtils.isNotNull(rId)){
            url = "getCommentById?id="+rId+"&type=paidui";
        } else if(StringUtils.isNotNull(yid)){
            url = "getCommentById?id="+yid+"&type=yuding";
        } else if(StringUtils.isNotNull(did)){
            url = "getCommentById?id="+did+"&type=order";
        } else{
            return;
        }

        // Both callbacks post message 200 with commentVO, so the handler runs whether the fetch
        // worked or not. On failure commentVO keeps its earlier value, null on a first load, and
        // the user sees the network toast.
        final GetCommentByRIdTask task = new GetCommentByRIdTask(0, this, url);
        task.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        JsonPack jp = task.jsonPack;
                        // On success the task's JSON object is parsed into a Comment before the
                        // handler is told.
                        commentVO = ParseJson.getComment( jp.getObj());
                        commentHandler.obtainMessage(200, commentVO).sendToTarget();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        commentHandler.obtainMessage(200, commentVO).sendToTarget();
                    }
                }
        );
    }

    /**
     * Created together with the activity on the main thread, so it is bound to that thread's
     * looper. Posting to it moves the view updates onto the main thread, whatever thread the fetch
     * callbacks run on.
     */
    private Handler commentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 200) {
                super.handleMessage(msg);

                if(commentVO != null){
                    // These setRating calls also fire onRatingChanged with fromUser false. That
                    // callback acts only while isClick is false, so the layout visibility is set
                    // explicitly below rather than left to it.
                    fuwuRatingBar.setRating(commentVO.fuwu);
                    huanjingRatingBar.setRating(commentVO.huanjing);
                    xingjiabiRatingBar.setRating(commentVO.xingjiabi);

                    gradeRatingbar.setRating(commentVO.grade);

                    avgCostEdit.setText(commentVO.averageCost);
                    avgCostEdit.clearFocus();
                    commentEdit.setText(commentVO.content);
                    commentEdit.clearFocus();
                    if(commentVO.grade > 0){
                        otherPingfenLayout.setVisibility(View.VISIBLE);
                    } else{
                        otherPingfenLayout.setVisibility(View.GONE);
                    }
                } else{
                    Toast.makeText(CreateLiFaDianCommentActivity.this, "亲，网络不是很好哦！", Toast.LENGTH_SHORT).show();
                }
                // Message 1000 goes out one second after the form is filled, whichever outcome
                // occurred.
                unlockHandler.sendEmptyMessageDelayed(1000, 1000);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // A click is handled only while isClick is false. Every branch below sets off message 1000
        // to unlockHandler, either at once or after a second.
        if(!isClick){
            isClick = true;
            switch (v.getId()) {
                case R.id.submit:
                    // Login is checked before any input is read. Without login, the handler is
                    // unlocked at once and LoginActivity opens on top, leaving this form behind
                    // it.
                    if(!QHClientApplication.getInstance().isLogined
                            || QHClientApplication.getInstance().accountInfo==null){
                        //如果用户未登录，跳到登录界面
                        unlockHandler.sendEmptyMessage(1000);

                        // 提示用户登录
                        Toast.makeText(this, "亲，请先登录!", Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent();
                        intent.setClass(this, LoginActivity.class);
                        this.startActivity(intent);
                        return;
                    }

                    // Both values are trimmed, so input made only of spaces becomes empty before
                    // the checks below.
                    averageCost = avgCostEdit.getText().toString().trim();
                    comment = commentEdit.getText().toString().trim();

                    huanjing = (int)huanjingRatingBar.getRating();
                    fuwu = (int)fuwuRatingBar.getRating();
                    xingjiabi = (int)xingjiabiRatingBar.getRating();
                    grade = (int)gradeRatingbar.getRating();

                    // Checks run in a fixed order: cost, then all four ratings non-zero, then
                    // review text, then network. Each failure shows one toast, unlocks at once and
                    // sends nothing.
                    if(StringUtils.isNull(averageCost)){
                        Toast.makeText(this, "亲，请填写人均消费。", Toast.LENGTH_SHORT).show();
                        unlockHandler.sendEmptyMessage(1000);
                        return;
                    }

                    if(huanjing == 0 || fuwu == 0 || xingjiabi == 0 ||
                            grade == 0){
                        Toast.makeText(this, "亲，评分都要选哦。", Toast.LENGTH_SHORT).show();
                        unlockHandler.sendEmptyMessage(1000);
                    } else if(StringUtils.isNull(comment)){
                        Toast.makeText(this, "亲，要填写评论内容哦。", Toast.LENGTH_SHORT).show();
                        unlockHandler.sendEmptyMessage(1000);
                    } else if (!ActivityUtil.isNetWorkAvailable(this)) {// 当网络不可用
                        Toast.makeText(this, R.string.network_error_info, Toast.LENGTH_SHORT).show();
                        unlockHandler.sendEmptyMessage(1000);
                    } else{
                        String url = "";
                        // The endpoint depends on which id came in, in the order rId, yid, did.
                        // rId updates a queue-number comment, yid a booking comment and did an
                        // order comment. Otherwise a new comment is posted for merchant mid. kouwei
                        // is always sent as 5, since this screen has no rating bar for it.
                        if(StringUtils.isNotNull(rId) || StringUtils.isNotNull(yid)){
                            // Example: rId "r1", environment 4, service 5, value 3, grade 4, cost
                            // "50" and text "good" give
                            // updateComment?rid=r1&kouwei=5&huanjing=4&fuwu=5&xingjiabi=3&grade=4&cost=50&content=good.
                            // Only content passes through Uri.encode, which percent-encodes
                            // spaces, '&' and Chinese text; cost is appended as typed.
                            url = (StringUtils.isNotNull(rId) ? "updateComment?rid="+rId : "updateYuDingComment?yid="+yid)+"&kouwei=5&huanjing="+ huanjing+"&fuwu="+fuwu+"&xingjiabi="+xingjiabi+"&grade="+grade
                                    +"&cost="+averageCost+"&content="+Uri.encode(comment);

                            // On success the screen unlocks, shows a toast and finishes. On
                            // failure it unlocks and shows a toast, and the form stays filled so
                            // the user can submit again.
                            final CreateCommentTask task = new CreateCommentTask(R.string.waitting, this, url);
                            task.execute(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            unlockHandler.sendEmptyMessage(1000);
                                            Toast.makeText(CreateLiFaDianCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    },
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            unlockHandler.sendEmptyMessage(1000);
                                            Toast.makeText(CreateLiFaDianCommentActivity.this, "亲，评论失败，请重新提交。", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                            );
                        } else if(StringUtils.isNotNull(did)){
                            // Same query as the branch above but keyed by did, with the same
                            // success and failure handling.
                            url = "updateCommentForDingdan?did="+did+"&kouwei=5&huanjing="+ huanjing+"&fuwu="+fuwu+"&xingjiabi="+xingjiabi+"&grade="+grade
                                    +"&cost="+averageCost+"&content="+Uri.encode(comment);
                            final CreateCommentTask task = new CreateCommentTask(R.string.waitting, this, url);
                            task.execute(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            unlockHandler.sendEmptyMessage(1000);
                                            Toast.makeText(CreateLiFaDianCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    },
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            unlockHandler.sendEmptyMessage(1000);
                                            Toast.makeText(CreateLiFaDianCommentActivity.this, "亲，评论失败，请重新提交。", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                            );
                        } else{
                            // Posting without a queue number, booking or order needs a logged-in
                            // account with a non-empty account id, sent as aid.
                            if (QHClientApplication.getInstance().getAccountInfo() != null
                                    && !StringUtils.isNull(QHClientApplication.getInstance().getAccountInfo().getAccountId())
                                    && QHClientApplication.getInstance().isLogined) {
                                // Values go into a parameter map handed to CreateCommentPostTask
                                // rather than into the URL, so content is not Uri.encode'd here.
                                String aid = QHClientApplication.getInstance().getAccountInfo().getAccountId();
                                url = "noReservationComment";
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("mid", mid);
                                params.put("aid", aid);
                                params.put("kouwei", String.valueOf(5));
                                params.put("huanjing", String.valueOf(huanjing));
                                params.put("fuwu", String.valueOf(fuwu));
                                params.put("xingjiabi", String.valueOf(xingjiabi));
                                params.put("grade", String.valueOf(grade));
                                params.put("cost", averageCost);
                                params.put("content", comment);
                                final CreateCommentPostTask task = new CreateCommentPostTask(R.string.waitting, this, url, params);
                                task.execute(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                unlockHandler.sendEmptyMessage(1000);
                                                Toast.makeText(CreateLiFaDianCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                                                finish();
                                            }
                                        },
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                unlockHandler.sendEmptyMessage(1000);
                                                Toast.makeText(CreateLiFaDianCommentActivity.this, "亲，评论失败，请重新提交。", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                );
                            } else{
                                // A delay of 0 sends the message at once. FLAG_ACTIVITY_CLEAR_TOP
                                // means that if a LoginActivity is already in the task, the
                                // activities above it are closed and it is brought forward instead
                                // of a new one being stacked.
                                unlockHandler.sendEmptyMessageDelayed(1000, 0);
                                // 未登录，跳转到登录界面
                                Intent intent = new Intent(this, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }

                        }
                    }

                    break;
                case R.id.opinion_button:
                    // Opens the feedback screen and sends message 1000 one second later.
                    unlockHandler.sendEmptyMessageDelayed(1000, 1000);
                    Intent intent = new Intent();
                    intent.setClass(this, OpinionActivity.class);
                    this.startActivity(intent);
                    break;
                default:
                    // Any other clicked view only sets off the delayed message 1000.
                    unlockHandler.sendEmptyMessageDelayed(1000, 1000);
                    break;
            }
        }
    }

    /**
     * Runs before any view sees the touch. Only ACTION_DOWN is checked, so the keyboard is hidden
     * once per tap. The event is always passed on, so the tapped view still receives it.
     */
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
     * Compares the touch against the focused view's window bounds, with strict comparisons.
     * Example: an EditText at left 20, top 300, 200 wide and 50 high keeps the keyboard only for
     * 20<x<220 and 300<y<350, so a touch exactly on an edge counts as outside. If the focus is not
     * an EditText, it returns false and the keyboard is left alone.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的时候
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * A null token, as from a detached view, skips the call. HIDE_NOT_ALWAYS hides the keyboard
     * unless it was shown with SHOW_FORCED.
     */
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so that the touch is never consumed here.
        return false;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Runs for user drags and for setRating calls alike, since fromUser is not checked. Each
        // handled case unlocks straight away.
        if(!isClick){
            isClick = true;
            switch(ratingBar.getId()){
                case R.id.grade_ratingbar:
                    gradeRatingbar.setRating(rating);
                    // Setting the grade back to zero hides the sub-ratings, but they keep their
                    // values and must still be non-zero for submit to pass.
                    if(rating > 0){
                        otherPingfenLayout.setVisibility(View.VISIBLE);
                    } else{
                        otherPingfenLayout.setVisibility(View.GONE);
                    }
                    unlockHandler.sendEmptyMessage(1000);;
                    break;
                case R.id.huanjing_ratingbar:
                    huanjingRatingBar.setRating(rating);
                    unlockHandler.sendEmptyMessage(1000);;
                    break;
                case R.id.fuwu_ratingbar:
                    fuwuRatingBar.setRating(rating);
                    unlockHandler.sendEmptyMessage(1000);;
                    break;
                case R.id.xingjiabi_ratingbar:
                    xingjiabiRatingBar.setRating(rating);
                    unlockHandler.sendEmptyMessage(1000);;
                    break;
                default:
                    unlockHandler.sendEmptyMessage(1000);;
                    break;
            }
        }
    }
}
