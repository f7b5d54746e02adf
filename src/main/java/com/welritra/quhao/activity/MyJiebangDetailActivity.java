/*
 * Shows one task record, identified by the xuanshangma and mid extras, as five numbered step
 * panels plus a sixth panel, chosen from the status, shang and renshu extras read in onCreate.
 * initView colours the five step tabs and picks the visible panel through setupSteps.
 * setupStepsText fills every panel's text for the same status, and getProfile asks the server for
 * saved personal data, whose reply arrives through personalInfoHandler. Tab clicks go through
 * setupStepsHandler, the link and share buttons build links from xuanshangma, and the submit
 * button checks five fields and posts them, with the reply handled by jiebangshenheHandler. The
 * isClick flag and messages with what 1000 sent to unlockHandler gate onClick on all these paths.
 */
package com.welritra.quhao.activity;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.amap.api.location.AMapLocation;
import com.welritra.quhao.QHClientApplication;
import com.welritra.quhao.R;
import com.welritra.quhao.task.CreateJiebangGerenziliaoShareTask;
import com.welritra.quhao.task.GetUserActivityDetailTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.FileUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.util.tool.PhoneTool;
import com.welritra.quhao.vo.ErrorVO;
import com.welritra.quhao.vo.XuanshangPersonalInfoVO;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen state lives in the fields below and is set once in onCreate; after that only tab clicks,
 * the profile reply and the submit reply change it, each through its own Handler.
 */
public class MyJiebangDetailActivity extends QuhaoBaseActivity {
	
	/**
	 * The copy, share and open link buttons are visible only in the Yijiebang and Butongguo
	 * states, and btnShare with its title btnShareText only in Yilingqian. btnSubmit's enabled
	 * state always follows the five EditText fields through changeEnableEditText.
	 */
	private Button btnCopyUrl, btnShareUrl, btnWebUrl, btnSubmit, btnShare;
	private TextView btnShareText;

	/**
	 * Image path for both share dialogs, taken from FileUtil.saveLogo in onCreate; each share
	 * method attaches it only when StringUtils.isNotNull accepts it.
	 */
	private String shareImgPath;
	
	/**
	 * Only the values Yijiebang, Yitijiao, Butongguo, Yishenhe and Yilingqian change the screen;
	 * any other value, null included, leaves the panel texts, tab colours and panel visibility as
	 * the layout defines them.
	 */
	private String status;
	/**
	 * Embedded in the share and web links and sent with submitted data; the step-one text measures
	 * its length, so every matched branch of setupStepsText needs it non-null.
	 */
	private String xuanshangma;
	/**
	 * Shown in step three only in the Butongguo state.
	 */
	private String butongguoyuanyin;
	/**
	 * Sent as the mid query parameter in getProfile.
	 */
	private String mid;
	/**
	 * Defaults to 0 when the extra is absent; 0 selects the plain label, any other value is shown
	 * in red and also appears in the Yishenhe and Yilingqian step-three text.
	 */
	private int renshu;
	/**
	 * Chooses between the coloured scheme with panel two or three shown and the gray scheme with
	 * the sixth panel; it has no effect for Yishenhe and Yilingqian, which initView handles after
	 * that branch.
	 */
	private boolean shang;
	
	/**
	 * Six alternative panels; setupSteps keeps at most one visible, with panels one to five
	 * matching the five tabs and the sixth used when shang is false.
	 */
	private LinearLayout stepOneLayout;
	private LinearLayout stepTwoLayout;
	private LinearLayout stepThreeLayout;
	private LinearLayout stepFourLayout;
	private LinearLayout stepFiveLayout;
	private LinearLayout stepBeiqiangLayout;

	private TextView stepOneTitleText, stepOneText;
	private TextView stepTwoTitleText, stepTwoTextOne, stepTwoTextTwo;
	private TextView stepThreeTitleText, stepThreeShenhebutongguoTitle, stepThreeShenhebutongguo, stepThreeText;
	private TextView stepFourTitleText, stepFourText;
	private TextView stepFiveTitleText, stepFiveText;
	
	/**
	 * Five step tabs, all routed to onClick; enableStatusText toggles them together.
	 */
	private TextView jiebang, qianyue, shenhe, lingshang, wancheng;
	/**
	 * Data sent by the submit path; editable only while status is Yishenhe and the server has not
	 * returned saved data with key true.
	 */
	private EditText name, phone, shenfenzheng, kaihuhang, kahao;
	private TextView renshuView;
	
	/**
	 * Result of getProfile, null when the request takes its second path; read only inside
	 * personalInfoHandler.
	 */
	private XuanshangPersonalInfoVO personalInfo;
	/**
	 * Result of the submit request, null when it takes its second path; read only by
	 * jiebangshenheHandler.
	 */
	private ErrorVO errorVO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires the window feature to be requested before setContentView adds content,
		// otherwise it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_jiebang_detail_layout);
		super.onCreate(savedInstanceState);
		btnBack.setOnClickListener(goBack(this));
		// The logo path is reused by showShare and showShare2; ShareSDK is initialised here and
		// again before each share.
		shareImgPath = FileUtil.saveLogo(this);
		ShareSDK.initSDK(this);
		// Every extra has a fallback: missing strings become null, shang becomes false and renshu
		// becomes 0.
		Intent intent = getIntent();
		status = intent.getStringExtra("status");
		xuanshangma = intent.getStringExtra("xuanshangma");
		mid = intent.getStringExtra("mid");
		shang = intent.getBooleanExtra("shang", false);
		butongguoyuanyin = intent.getStringExtra("butongguoyuanyin");
		renshu = intent.getIntExtra("renshu", 0);
		
		jiebang = (TextView)findViewById(R.id.my_xuanshang_jiebang);
		jiebang.setOnClickListener(this);
		qianyue = (TextView)findViewById(R.id.my_xuanshang_qianyue);
		qianyue.setOnClickListener(this);
		shenhe = (TextView)findViewById(R.id.my_xuanshang_shenhe);
		shenhe.setOnClickListener(this);
		lingshang = (TextView)findViewById(R.id.my_xuanshang_lingshang);
		lingshang.setOnClickListener(this);
		wancheng = (TextView)findViewById(R.id.my_xuanshang_wancheng);
		wancheng.setOnClickListener(this);

		name = (EditText)findViewById(R.id.my_name);
		phone = (EditText)findViewById(R.id.my_phone);
		shenfenzheng = (EditText)findViewById(R.id.shenfenzheng);
		kaihuhang = (EditText)findViewById(R.id.kaihuhang);
		kahao = (EditText)findViewById(R.id.kahao);
		
		name.clearFocus();
		phone.clearFocus();
		shenfenzheng.clearFocus();
		kaihuhang.clearFocus();
		kahao.clearFocus();
		
		renshuView = (TextView)findViewById(R.id.my_xuanshang_renshu);
		// renshu 0 gives the plain message; otherwise the count is wrapped in a red font tag and
		// parsed as HTML, so renshu 3 shows the digit 3 in red inside the sentence.
		if (renshu == 0){
			renshuView.setText("还没有跟你竞争哦");	
		} else {
			renshuView.setText(Html.fromHtml("目前你有<font color='red'>" + renshu + "</font>名竞争对手，加油！"));
		}

		// Panels are found once here; setupSteps only toggles their visibility afterwards.
		stepOneLayout = (LinearLayout)findViewById(R.id.step_one_layout);
		stepTwoLayout = (LinearLayout)findViewById(R.id.step_two_layout);
		stepThreeLayout = (LinearLayout)findViewById(R.id.step_three_layout);
		stepFourLayout = (LinearLayout)findViewById(R.id.step_four_layout);
		stepFiveLayout = (LinearLayout)findViewById(R.id.step_five_layout);
		stepBeiqiangLayout = (LinearLayout)findViewById(R.id.step_beiqiang_layout);

		stepOneTitleText = (TextView)findViewById(R.id.step_one_title_textview);
		stepOneText = (TextView)findViewById(R.id.step_one_textview);
		
		stepTwoTitleText = (TextView)findViewById(R.id.step_two_title_textview);
		stepTwoTextOne = (TextView)findViewById(R.id.step_two_textview_one);
		stepTwoTextTwo = (TextView)findViewById(R.id.step_two_textview_two);
		
		stepThreeTitleText = (TextView)findViewById(R.id.step_three_title_textview);
		stepThreeText = (TextView)findViewById(R.id.step_three_textview);
		stepThreeShenhebutongguoTitle = (TextView)findViewById(R.id.step_three_butongguoyuanyin_title);
		stepThreeShenhebutongguo = (TextView)findViewById(R.id.step_three_butongguoyuanyin);

		stepFourTitleText = (TextView)findViewById(R.id.step_four_title_textview);
		stepFourText = (TextView)findViewById(R.id.step_four_textview);

		stepFiveTitleText = (TextView)findViewById(R.id.step_five_title_textview);
		stepFiveText = (TextView)findViewById(R.id.step_five_textview);

		// Each button is dispatched by id inside onClick; btnShareText gets no listener and only
		// follows btnShare's visibility.
		btnCopyUrl = (Button)findViewById(R.id.btn_copy_url);
		btnCopyUrl.setOnClickListener(this);
		btnShareUrl = (Button)findViewById(R.id.btn_share_url);
		btnShareUrl.setOnClickListener(this);
		btnWebUrl = (Button)findViewById(R.id.btn_web_url);
		btnWebUrl.setOnClickListener(this);
		btnSubmit = (Button)findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		btnShareText = (TextView)findViewById(R.id.btn_share_title);
		btnShare = (Button)findViewById(R.id.btn_share);
		btnShare.setOnClickListener(this);
		
		// All views must be found before these three calls. initView sets tab colours, the panel
		// and field enabling, setupStepsText fills the text, and getProfile's later reply may
		// change the field enabling again.
		initView();
		setupStepsText();
		getProfile();
	}
	
	/**
	 * Fills all five panels at once, whichever is visible, so a tab click only has to switch
	 * visibility. Every matched branch uses the same step-one text with xuanshangma highlighted
	 * and the same step-four text; all but Yilingqian share the step-five text. The branches
	 * differ in step two, in whether the link buttons show, in step three and in the share button.
	 * An unmatched status leaves every text as the layout defines it.
	 */
	private void setupStepsText(){
		if ("Yijiebang".equals(status)){
			stepOneTitleText.setText("1.揭榜");
			SpannableString stepOne = new SpannableString(
					"揭榜已经完成,请在指引下进行下一个环节。您的悬赏码是："
							+ xuanshangma);
			// The highlight starts right after the fixed prefix and runs for the code's length:
			// with a prefix of P characters and the code AB12, the span covers P up to P+4.
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the colour.
			stepOne.setSpan(new ForegroundColorSpan(Color.rgb(61, 118, 129)),
					new String("揭榜已经完成,请在指引下进行下一个环节。您的悬赏码是：").length(),
					new String("揭榜已经完成,请在指引下进行下一个环节。您的悬赏码是：").length()
							+ xuanshangma.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			stepOneText.setText(stepOne);
			stepOneText.setMovementMethod(LinkMovementMethod.getInstance());
			
			stepTwoTitleText.setText("2.签约入驻");
			SpannableString stepTwo = new SpannableString(
					"我来帮助商家完成注册");
			stepTwoTextOne.setText(stepTwo);
			stepTwoTextOne.setMovementMethod(LinkMovementMethod.getInstance());
			stepTwoTextOne.setVisibility(View.VISIBLE);
			stepTwoTextTwo.setVisibility(View.VISIBLE);
			// Link buttons are visible in this state and again in Butongguo only.
			btnWebUrl.setVisibility(View.VISIBLE);
			btnShareUrl.setVisibility(View.VISIBLE);
			btnCopyUrl.setVisibility(View.VISIBLE);
			
			stepThreeTitleText.setText("3.审核");
			SpannableString stepThree = new SpannableString(
					"快去协助商户签约入驻啦，我在这里等着审核哦。");
			stepThreeText.setText(stepThree);
			stepThreeText.setMovementMethod(LinkMovementMethod.getInstance());
			// The reason views stay hidden here; only Butongguo shows them.
			stepThreeShenhebutongguoTitle.setVisibility(View.GONE);
			stepThreeShenhebutongguo.setVisibility(View.GONE);
			
			stepFourTitleText.setText("4.领赏");
			SpannableString stepFour = new SpannableString(
					"为了保证你能顺利领到赏金，请完善你的信息。");
			stepFourText.setText(stepFour);
			stepFourText.setMovementMethod(LinkMovementMethod.getInstance());
			
			stepFiveTitleText.setText("5.完成");
			stepFiveText.setText("加油，期待你谈下大商家，包揽高赏金，顺利走上人生巅峰，不用想都很激动。");
			
			// The completion share appears only in Yilingqian.
			btnShareText.setVisibility(View.GONE);
			btnShare.setVisibility(View.GONE);
		} else if ("Yitijiao".equals(status)){
			stepOneTitleText.setText("1.揭榜");
			SpannableString stepOne = new SpannableString(
					"揭榜已经完成,请在指引下进行下一个环节。您的悬赏码是："
							+ xuanshangma);
			stepOne.setSpan(new ForegroundColorSpan(Color.rgb(61, 118, 129)),
					new String("揭榜已经完成,请在指引下进行下一个环节。您的悬赏码是：").length(),
					new String("揭榜已经完成,请在指引下进行下一个环节。您的悬赏码是：").length()
							+ xuanshangma.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			stepOneText.setText(stepOne);
			stepOneText.setMovementMethod(LinkMovementMethod.getInstance());
			
			stepTwoTitleText.setText("2.签约入驻");
			SpannableString stepTwo = new SpannableString(
					"你的上传的信息我们已经收到，赏金就在前面加油");
			stepTwoTextOne.setText(stepTwo);
			stepTwoTextOne.setMovementMethod(LinkMovementMethod.getInstance());
			stepTwoTextOne.setVisibility(View.VISIBLE);
			// Yitijiao, Yishenhe and Yilingqian use this same step-two text and hide the second
			// line and all three link buttons.
			stepTwoTextTwo.setVisibility(View.GONE);
			btnWebUrl.setVisibility(View.GONE);
			btnShareUrl.setVisibility(View.GONE);
			btnCopyUrl.setVisibility(View.GONE);
			
			stepThreeTitleText.setText("3.审核");
			SpannableString stepThree = new SpannableString(
					"我们还在努力审核中，有新的消息我们会很快通知你的，请随时查看你的动态。");
			stepThreeText.setText(stepThree);
			stepThreeText.setMovementMethod(LinkMovementMethod.getInstance());
			stepThreeShenhebutongguoTitle.setVisibility(View.GONE);
			stepThreeShenhebutongguo.setVisibility(View.GONE);
			
			stepFourTitleText.setText("4.领赏");
			SpannableString stepFour = new SpannableString(
					"为了保证你能顺利领到赏金，请完善你的信息。");
			stepFourText.setText(stepFour);
			stepFourText.setMovementMethod(LinkMovementMethod.getInstance());
			
			stepFiveTitleText.setText("5.完成");
			stepFiveText.setText("加油，期待你谈下大商家，包揽高赏金，顺利走上人生巅峰，不用想都很激动。");
			
			btnShareText.setVisibility(View.GONE);
			btnShare.setVisibility(View.GONE);
		} else if ("Butongguo".equals(status)){
			stepOneTitleText.setText("1.揭榜");
			SpannableString stepOne = new SpannableString(
					"揭榜已经完成,请在指引下进行下一个环节。您的悬赏码是："
							+ xuanshangma);
			stepOne.setSpan(new ForegroundColorSpan(Color.rgb(61, 118, 129)),
					new String("揭榜已经完成,请在指引下进行下一个环节。您的悬赏码是：").length(),
					new String("揭榜已经完成,请在指引下进行下一个环节。您的悬赏码是：").length()
							+ xuanshangma.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			stepOneText.setText(stepOne);
			stepOneText.setMovementMethod(LinkMovementMethod.getInstance());
			
			stepTwoTitleText.setText("2.签约入驻");
			SpannableString stepTwo = new SpannableString(
					"协助商户签约:");
			stepTwoTextOne.setText(stepTwo);
			stepTwoTextOne.setMovementMethod(LinkMovementMethod.getInstance());
			stepTwoTextOne.setVisibility(View.VISIBLE);
			stepTwoTextTwo.setVisibility(View.VISIBLE);
			btnWebUrl.setVisibility(View.VISIBLE);
			btnShareUrl.setVisibility(View.VISIBLE);
			btnCopyUrl.setVisibility(View.VISIBLE);
			
			stepThreeTitleText.setText("3.审核");
			SpannableString stepThree = new SpannableString(
					"对不起，你提交的以下环节信息还不够完整，清晰。请在签约下重新完善商家信息。");
			// Colours only the two characters by which the second measured string exceeds the
			// first, the range from the shorter prefix's length up to that length plus 2.
			stepThree.setSpan(new ForegroundColorSpan(Color.rgb(61, 118, 129)),
					new String("对不起，你提交的以下环节信息还不够完整，清晰。请在").length(),
					new String("对不起，你提交的以下环节信息还不够完整，清晰。请在签约").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			stepThreeText.setText(stepThree);
			stepThreeText.setMovementMethod(LinkMovementMethod.getInstance());
			stepThreeShenhebutongguoTitle.setVisibility(View.VISIBLE);
			// A null reason, when the extra is missing, makes TextView show empty text.
			stepThreeShenhebutongguo.setText(butongguoyuanyin);
			stepThreeShenhebutongguo.setVisibility(View.VISIBLE);
			
			stepFourTitleText.setText("4.领赏");
			SpannableString stepFour = new SpannableString(
					"为了保证你能顺利领到赏金，请完善你的信息。");
			stepFourText.setText(stepFour);
			stepFourText.setMovementMethod(LinkMovementMethod.getInstance());
			
			stepFiveTitleText.setText("5.完成");
			stepFiveText.setText("加油，期待你谈下大商家，包揽高赏金，顺利走上人生巅峰，不用想都很激动。");
			
			btnShareText.setVisibility(View.GONE);
			btnShare.setVisibility(View.GONE);
		} else if ("Yishenhe".equals(status)){
			stepOneTitleText.setText("1.揭榜");
			SpannableString stepOne = new SpannableString(
					"揭榜已经完成,请在指引下进行下一个环节。您的悬赏码是："
							+ xuanshangma);
			stepOne.setSpan(new ForegroundColorSpan(Color.rgb(61, 118, 129)),
					new String("揭榜已经完成,请在指引下进行下一个环节。您的悬赏码是：").length(),
					new String("揭榜已经完成,请在指引下进行下一个环节。您的悬赏码是：").length()
							+ xuanshangma.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			stepOneText.setText(stepOne);
			stepOneText.setMovementMethod(LinkMovementMethod.getInstance());
			
			stepTwoTitleText.setText("2.签约入驻");
			SpannableString stepTwo = new SpannableString(
					"你的上传的信息我们已经收到，赏金就在前面加油");
			stepTwoTextOne.setText(stepTwo);
			stepTwoTextOne.setMovementMethod(LinkMovementMethod.getInstance());
			stepTwoTextOne.setVisibility(View.VISIBLE);
			stepTwoTextTwo.setVisibility(View.GONE);
			btnWebUrl.setVisibility(View.GONE);
			btnShareUrl.setVisibility(View.GONE);
			btnCopyUrl.setVisibility(View.GONE);
			
			stepThreeTitleText.setText("3.审核");
			SpannableString stepThree = new SpannableString(
					"恭喜，你已击败" + renshu + "位小伙伴，帮助餐厅顺利完成入驻签约，快来领赏吧！");
			// renshu is appended in decimal, so the span from the end of the 7-character prefix to
			// the end of its digits colours only the number: renshu 12 gives the range 7 to 9.
			stepThree.setSpan(new ForegroundColorSpan(Color.rgb(61, 118, 129)),
					new String("恭喜，你已击败").length(),
					new String("恭喜，你已击败" + renshu).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			stepThreeText.setText(stepThree);
			stepThreeText.setMovementMethod(LinkMovementMethod.getInstance());
			stepThreeShenhebutongguoTitle.setVisibility(View.GONE);
			stepThreeShenhebutongguo.setVisibility(View.GONE);
			
			stepFourTitleText.setText("4.领赏");
			SpannableString stepFour = new SpannableString(
					"为了保证你能顺利领到赏金，请完善你的信息。");
			stepFourText.setText(stepFour);
			stepFourText.setMovementMethod(LinkMovementMethod.getInstance());
			
			stepFiveTitleText.setText("5.完成");
			stepFiveText.setText("加油，期待你谈下大商家，包揽高赏金，顺利走上人生巅峰，不用想都很激动。");
			
			btnShareText.setVisibility(View.GONE);
			btnShare.setVisibility(View.GONE);
		} else if ("Yilingqian".equals(status)){
			stepOneTitleText.setText("1.揭榜");
			SpannableString stepOne = new SpannableString(
					"揭榜已经完成,请在指引下进行下一个环节。您的悬赏码是："
							+ xuanshangma);
			stepOne.setSpan(new ForegroundColorSpan(Color.rgb(61, 118, 129)),
					new String("揭榜已经完成,请在指引下进行下一个环节。您的悬赏码是：").length(),
					new String("揭榜已经完成,请在指引下进行下一个环节。您的悬赏码是：").length()
							+ xuanshangma.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			stepOneText.setText(stepOne);
			stepOneText.setMovementMethod(LinkMovementMethod.getInstance());
			
			stepTwoTitleText.setText("2.签约入驻");
			SpannableString stepTwo = new SpannableString(
					"你的上传的信息我们已经收到，赏金就在前面加油");
			stepTwoTextOne.setText(stepTwo);
			stepTwoTextOne.setMovementMethod(LinkMovementMethod.getInstance());
			stepTwoTextOne.setVisibility(View.VISIBLE);
			stepTwoTextTwo.setVisibility(View.GONE);
			btnWebUrl.setVisibility(View.GONE);
			btnShareUrl.setVisibility(View.GONE);
			btnCopyUrl.setVisibility(View.GONE);
			
			stepThreeTitleText.setText("3.审核");
			SpannableString stepThree = new SpannableString(
					"恭喜，你已击败" + renshu + "位小伙伴，帮助餐厅顺利完成入驻签约，快来领赏吧！");
			stepThree.setSpan(new ForegroundColorSpan(Color.rgb(61, 118, 129)),
					new String("恭喜，你已击败").length(),
					new String("恭喜，你已击败" + renshu).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			stepThreeText.setText(stepThree);
			stepThreeText.setMovementMethod(LinkMovementMethod.getInstance());
			stepThreeShenhebutongguoTitle.setVisibility(View.GONE);
			stepThreeShenhebutongguo.setVisibility(View.GONE);
			
			stepFourTitleText.setText("4.领赏");
			SpannableString stepFour = new SpannableString(
					"为了保证你能顺利领到赏金，请完善你的信息。");
			stepFourText.setText(stepFour);
			stepFourText.setMovementMethod(LinkMovementMethod.getInstance());
			
			stepFiveTitleText.setText("5.完成");
			// Only Yilingqian changes the step-five text and shows the share button.
			stepFiveText.setText("恭喜你，在你迅雷不及掩耳盗铃的攻势下，悬赏已经完成，赏金也已发放到你提供的银行卡号，请查收。");
			
			btnShareText.setVisibility(View.VISIBLE);
			btnShare.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * initView disables the tabs only when shang is false and status is neither Yishenhe nor
	 * Yilingqian; every other path enables them.
	 */
	private void enableStatusText(boolean flag){
		jiebang.setEnabled(flag);
		qianyue.setEnabled(flag);
		shenhe.setEnabled(flag);
		lingshang.setEnabled(flag);
		wancheng.setEnabled(flag);
	}

	/**
	 * Hides all six panels, then shows the one for step: 1 to 5 match the tabs and 6 is the sixth
	 * panel. Any other number, such as 0, leaves every panel hidden, because the switch has no
	 * default.
	 */
	private void setupSteps(int step){
		stepOneLayout.setVisibility(View.GONE);
		stepTwoLayout.setVisibility(View.GONE);
		stepThreeLayout.setVisibility(View.GONE);
		stepFourLayout.setVisibility(View.GONE);
		stepFiveLayout.setVisibility(View.GONE);
		stepBeiqiangLayout.setVisibility(View.GONE);
		
		switch (step) {
		case 1:
			stepOneLayout.setVisibility(View.VISIBLE);
			break;
		case 2: 
			stepTwoLayout.setVisibility(View.VISIBLE);
			break;
		case 3:
			stepThreeLayout.setVisibility(View.VISIBLE);
			break;
		case 4:
			stepFourLayout.setVisibility(View.VISIBLE);
			break;
		case 5:
			stepFiveLayout.setVisibility(View.VISIBLE);
			break;
		case 6:
			stepBeiqiangLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Sets tab colours, tab enabling, renshuView visibility and the visible panel from shang and
	 * status. Green marks steps passed and red the current one; ahead of it the tabs are white
	 * with dark blue text when shang is true and gray otherwise. For example, shang true with
	 * Yitijiao paints tabs one and two green and tab three red, and shows panel 3. Field enabling
	 * is decided last, and only Yishenhe allows editing.
	 */
	private void initView(){
		// Both halves match only three statuses; for any other status this branch changes just
		// renshuView and tab enabling.
		if (shang){
			renshuView.setVisibility(View.VISIBLE);
			enableStatusText(true);
			if ("Yijiebang".equals(status)){
				jiebang.setBackgroundResource(R.drawable.bg_cycle_shadow_green);
				jiebang.setTextColor(getResources().getColor(R.color.white));
				qianyue.setBackgroundResource(R.drawable.bg_cycle_shadow_red);
				qianyue.setTextColor(getResources().getColor(R.color.white));
				shenhe.setBackgroundResource(R.drawable.bg_cycle_shadow_white);
				shenhe.setTextColor(getResources().getColor(R.color.blue_deep));
				lingshang.setBackgroundResource(R.drawable.bg_cycle_shadow_white);
				lingshang.setTextColor(getResources().getColor(R.color.blue_deep));
				wancheng.setBackgroundResource(R.drawable.bg_cycle_shadow_white);
				wancheng.setTextColor(getResources().getColor(R.color.blue_deep));
				setupSteps(2);
			} else if ("Yitijiao".equals(status)){
				jiebang.setBackgroundResource(R.drawable.bg_cycle_shadow_green);
				jiebang.setTextColor(getResources().getColor(R.color.white));
				qianyue.setBackgroundResource(R.drawable.bg_cycle_shadow_green);
				qianyue.setTextColor(getResources().getColor(R.color.white));
				shenhe.setBackgroundResource(R.drawable.bg_cycle_shadow_red);
				shenhe.setTextColor(getResources().getColor(R.color.white));
				lingshang.setBackgroundResource(R.drawable.bg_cycle_shadow_white);
				lingshang.setTextColor(getResources().getColor(R.color.blue_deep));
				wancheng.setBackgroundResource(R.drawable.bg_cycle_shadow_white);
				wancheng.setTextColor(getResources().getColor(R.color.blue_deep));
				
				setupSteps(3);
			} else if ("Butongguo".equals(status)){
				jiebang.setBackgroundResource(R.drawable.bg_cycle_shadow_green);
				jiebang.setTextColor(getResources().getColor(R.color.white));
				qianyue.setBackgroundResource(R.drawable.bg_cycle_shadow_green);
				qianyue.setTextColor(getResources().getColor(R.color.white));
				shenhe.setBackgroundResource(R.drawable.bg_cycle_shadow_red);
				shenhe.setTextColor(getResources().getColor(R.color.white));
				lingshang.setBackgroundResource(R.drawable.bg_cycle_shadow_white);
				lingshang.setTextColor(getResources().getColor(R.color.blue_deep));
				wancheng.setBackgroundResource(R.drawable.bg_cycle_shadow_white);
				wancheng.setTextColor(getResources().getColor(R.color.blue_deep));
				
				setupSteps(3);
			}
		} else {
			// INVISIBLE rather than GONE, so the label keeps its space in the layout.
			renshuView.setVisibility(View.INVISIBLE);
			enableStatusText(false);
			if ("Yijiebang".equals(status)){
				jiebang.setBackgroundResource(R.drawable.bg_cycle_shadow_green);
				jiebang.setTextColor(getResources().getColor(R.color.white));
				qianyue.setBackgroundResource(R.drawable.bg_cycle_shadow_gray);
				qianyue.setTextColor(getResources().getColor(R.color.white));
				shenhe.setBackgroundResource(R.drawable.bg_cycle_shadow_gray);
				shenhe.setTextColor(getResources().getColor(R.color.white));
				lingshang.setBackgroundResource(R.drawable.bg_cycle_shadow_gray);
				lingshang.setTextColor(getResources().getColor(R.color.white));
				wancheng.setBackgroundResource(R.drawable.bg_cycle_shadow_gray);
				wancheng.setTextColor(getResources().getColor(R.color.white));
				
				// Every status matched in this half shows the sixth panel rather than the step
				// reached.
				setupSteps(6);
			} else if ("Yitijiao".equals(status)){
				jiebang.setBackgroundResource(R.drawable.bg_cycle_shadow_green);
				jiebang.setTextColor(getResources().getColor(R.color.white));
				qianyue.setBackgroundResource(R.drawable.bg_cycle_shadow_green);
				qianyue.setTextColor(getResources().getColor(R.color.white));
				shenhe.setBackgroundResource(R.drawable.bg_cycle_shadow_gray);
				shenhe.setTextColor(getResources().getColor(R.color.white));
				lingshang.setBackgroundResource(R.drawable.bg_cycle_shadow_gray);
				lingshang.setTextColor(getResources().getColor(R.color.white));
				wancheng.setBackgroundResource(R.drawable.bg_cycle_shadow_gray);
				wancheng.setTextColor(getResources().getColor(R.color.white));
				
				setupSteps(6);
			} else if ("Butongguo".equals(status)){
				jiebang.setBackgroundResource(R.drawable.bg_cycle_shadow_green);
				jiebang.setTextColor(getResources().getColor(R.color.white));
				qianyue.setBackgroundResource(R.drawable.bg_cycle_shadow_green);
				qianyue.setTextColor(getResources().getColor(R.color.white));
				shenhe.setBackgroundResource(R.drawable.bg_cycle_shadow_gray);
				shenhe.setTextColor(getResources().getColor(R.color.white));
				lingshang.setBackgroundResource(R.drawable.bg_cycle_shadow_gray);
				lingshang.setTextColor(getResources().getColor(R.color.white));
				wancheng.setBackgroundResource(R.drawable.bg_cycle_shadow_gray);
				wancheng.setTextColor(getResources().getColor(R.color.white));
				
				setupSteps(6);
			}
		}
		// Checked after the shang branch, so these settings apply whatever shang holds and
		// override its renshuView and tab enabling.
		if ("Yishenhe".equals(status)){
			renshuView.setVisibility(View.INVISIBLE);
			enableStatusText(true);
			jiebang.setBackgroundResource(R.drawable.bg_cycle_shadow_green);
			jiebang.setTextColor(getResources().getColor(R.color.white));
			qianyue.setBackgroundResource(R.drawable.bg_cycle_shadow_green);
			qianyue.setTextColor(getResources().getColor(R.color.white));
			shenhe.setBackgroundResource(R.drawable.bg_cycle_shadow_green);
			shenhe.setTextColor(getResources().getColor(R.color.white));
			lingshang.setBackgroundResource(R.drawable.bg_cycle_shadow_red);
			lingshang.setTextColor(getResources().getColor(R.color.white));
			wancheng.setBackgroundResource(R.drawable.bg_cycle_shadow_white);
			wancheng.setTextColor(getResources().getColor(R.color.blue_deep));
			
			setupSteps(4);
		} else if ("Yilingqian".equals(status)){
			renshuView.setVisibility(View.INVISIBLE);
			enableStatusText(true);
			jiebang.setBackgroundResource(R.drawable.bg_cycle_shadow_green);
			jiebang.setTextColor(getResources().getColor(R.color.white));
			qianyue.setBackgroundResource(R.drawable.bg_cycle_shadow_green);
			qianyue.setTextColor(getResources().getColor(R.color.white));
			shenhe.setBackgroundResource(R.drawable.bg_cycle_shadow_green);
			shenhe.setTextColor(getResources().getColor(R.color.white));
			lingshang.setBackgroundResource(R.drawable.bg_cycle_shadow_green);
			lingshang.setTextColor(getResources().getColor(R.color.white));
			wancheng.setBackgroundResource(R.drawable.bg_cycle_shadow_green);
			wancheng.setTextColor(getResources().getColor(R.color.white));
			
			setupSteps(5);
		}
		
		// This is only the initial field state; personalInfoHandler may later lock the fields even
		// for Yishenhe once saved data arrives.
		if ("Yishenhe".equals(status)){
			changeEnableEditText(true);
		} else {
			changeEnableEditText(false);
		}

	}

	/**
	 * btnSubmit changes together with the fields, and its enabled state is set only here, so the
	 * button and the fields always share one state.
	 */
	private void changeEnableEditText(boolean flag){
		name.setEnabled(flag);
		phone.setEnabled(flag);
		shenfenzheng.setEnabled(flag);
		kaihuhang.setEnabled(flag);
		kahao.setEnabled(flag);
		btnSubmit.setEnabled(flag);
	}
	
	/**
	 * onResume only delegates to the base class.
	 */
	@Override
	protected void onResume() {
		super.onResume();		
	}
	
	/**
	 * Receives tab clicks from onClick: what 200 carries the step number boxed as an Integer in
	 * obj, and any other what is ignored. The no-argument Handler binds to the Looper of the
	 * thread that creates the activity.
	 */
	protected Handler setupStepsHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 200) {
				setupSteps((Integer)msg.obj);
			}
        }
    };
	
	/**
	 * Sends a request only when the application holds account info; without it nothing is sent and
	 * the fields keep the state initView gave them. Both runnables post what 200 to
	 * personalInfoHandler: the first after parsing task.jsonPack into personalInfo, the second
	 * after clearing it. The handler therefore runs on either path and decides from personalInfo
	 * alone.
	 */
	private void getProfile() {
		if (QHClientApplication.getInstance().accountInfo != null){
			// The query carries aid and mid; a missing mid is appended as the text null.
			String url = "xuanshang/ziliaoCheck?aid=" + QHClientApplication.getInstance().getAccountInfo().getAccountId()
					+ "&mid=" + mid;
			GetUserActivityDetailTask task = new GetUserActivityDetailTask(R.string.waitting, this, url);
			task.execute(new Runnable() {
				@Override
				public void run() {
					JsonPack jsonPack = task.jsonPack;
					personalInfo = ParseJson.getXuanshangPersonalInfo(jsonPack.getObj());
					personalInfoHandler.obtainMessage(200, null).sendToTarget();
				}
			}, new Runnable() {
				@Override
				public void run() {
					personalInfo = null;
					personalInfoHandler.obtainMessage(200, null).sendToTarget();
				}
			});
		}
	}
	
	/**
	 * Applies the getProfile result. Data with key true fills the five fields and locks them; a
	 * null result or any other key falls back to the status rule, which makes the fields editable
	 * only in Yishenhe. Either way, what 1000 then goes to unlockHandler after one second.
	 */
	private Handler personalInfoHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				super.handleMessage(msg);
				if (personalInfo != null){
					if ("true".equals(personalInfo.key)){
						changeEnableEditText(false);
						name.setText(personalInfo.name);
						phone.setText(personalInfo.mobile);
						shenfenzheng.setText(personalInfo.shenfenzheng);
						kaihuhang.setText(personalInfo.kaihuhang);
						kahao.setText(personalInfo.kahao);
					} else {
						if ("Yishenhe".equals(status)){
							changeEnableEditText(true);
						} else {
							changeEnableEditText(false);
						}
					}
				} else {
					if ("Yishenhe".equals(status)){
						changeEnableEditText(true);
					} else {
						changeEnableEditText(false);
					}
				}
				unlockHandler.sendEmptyMessageDelayed(1000, 1000L);
			}
		}
	};
	
	/**
	 * isClick is set before the switch, so further clicks do nothing while it stays true. Every
	 * branch posts what 1000 to unlockHandler: the tabs with zero delay, the links and shares
	 * after one second, and the submit path at once.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
			case R.id.my_xuanshang_jiebang:
				// The tab does not call setupSteps directly but posts its step number through
				// setupStepsHandler; this tab sends 1 and so shows panel one.
				setupStepsHandler.obtainMessage(200, 1).sendToTarget();
				unlockHandler.sendEmptyMessageDelayed(1000, 0);
				break;
			case R.id.my_xuanshang_qianyue:
				setupStepsHandler.obtainMessage(200, 2).sendToTarget();
				unlockHandler.sendEmptyMessageDelayed(1000, 0);
				break;
			case R.id.my_xuanshang_shenhe:
				setupStepsHandler.obtainMessage(200, 3).sendToTarget();
				unlockHandler.sendEmptyMessageDelayed(1000, 0);
				break;
			case R.id.my_xuanshang_lingshang:
				setupStepsHandler.obtainMessage(200, 4).sendToTarget();
				unlockHandler.sendEmptyMessageDelayed(1000, 0);
				break;
			case R.id.my_xuanshang_wancheng:
				setupStepsHandler.obtainMessage(200, 5).sendToTarget();
				unlockHandler.sendEmptyMessageDelayed(1000, 0);
				break;
			case R.id.btn_web_url:
				// Opens the link in whatever app handles ACTION_VIEW for it, with xuanshangma and
				// os in the query.
				Uri uri = Uri.parse("http://reward-app.example/shang?" + "xuanshangma="	+ xuanshangma + "&os=android");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				unlockHandler.sendEmptyMessageDelayed(1000, 1000L);
				break;
			case R.id.btn_share_url:
				// The false, null and false arguments ask for a non-silent dialog with no preset
				// platform.
				ShareSDK.initSDK(this);
				showShare(false, null, false);
				unlockHandler.sendEmptyMessageDelayed(1000, 1000L);
				break;
			case R.id.btn_copy_url:
				// Copies the same link that btn_web_url opens, then confirms with a toast.
				ClipboardManager cpm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cpm.setText("http://reward-app.example/shang?" + "xuanshangma=" + xuanshangma + "&os=android");
				Toast.makeText(this, "亲，复制成功", Toast.LENGTH_SHORT).show();
				unlockHandler.sendEmptyMessageDelayed(1000, 1000L);
				break;
			case R.id.btn_share: 
				ShareSDK.initSDK(this);
				// showShare2 shares the fixed completion link rather than the per-task one.
				showShare2(false, null, false);
				unlockHandler.sendEmptyMessageDelayed(1000, 1000L);
				break;
			case R.id.btn_submit:
				// Without account info the user is sent to LoginActivity instead of submitting.
				if (QHClientApplication.getInstance().accountInfo != null){
					// Submission is allowed only in the Yishenhe state, matching the field
					// enabling in initView. Checks run in order: name, phone (first non-empty,
					// then PhoneTool.validatePhoneNumber), shenfenzheng, kaihuhang, kahao. The
					// first failure shows its message, posts what 1000 and breaks out of the
					// switch, so no request is sent.
					if (!StringUtils.isNull(status) && "Yishenhe".equals(status)){
						if (StringUtils.isNull(name.getText().toString().trim())){
							Toast.makeText(this, "亲，姓名必须填写", Toast.LENGTH_SHORT).show();
							unlockHandler.sendEmptyMessage(1000);
							break;
						}
						if (StringUtils.isNull(phone.getText().toString().trim())){
							Toast.makeText(this, "亲，手机号码必须填写", Toast.LENGTH_SHORT).show();
							unlockHandler.sendEmptyMessage(1000);
							break;
						}
						if (!PhoneTool.validatePhoneNumber(phone.getText().toString().trim())){
							Toast.makeText(this, "亲，必须填写正确的手机号码", Toast.LENGTH_SHORT).show();
							unlockHandler.sendEmptyMessage(1000);
							break;
						}								
						if (StringUtils.isNull(shenfenzheng.getText().toString().trim())){
							Toast.makeText(this, "亲，身份证号码必须填写", Toast.LENGTH_SHORT).show();
							unlockHandler.sendEmptyMessage(1000);
							break;
						}
						if (StringUtils.isNull(kaihuhang.getText().toString().trim())){
							Toast.makeText(this, "亲，开户行必须填写", Toast.LENGTH_SHORT).show();
							unlockHandler.sendEmptyMessage(1000);
							break;
						}
						if (StringUtils.isNull(kahao.getText().toString().trim())){
							Toast.makeText(this, "亲，银行卡号必须填写", Toast.LENGTH_SHORT).show();
							unlockHandler.sendEmptyMessage(1000);
							break;
						}
						// Seven parameters: every form value is trimmed the same way it was
						// checked, aid comes from the account and xuanshangma from the intent.
						String url = "xuanshang/gerenziliao";
						Map<String, String> params = new HashMap<String, String>();
						params.put("aid", QHClientApplication.getInstance().getAccountInfo().getAccountId());
						params.put("xuanshangma", xuanshangma);
						params.put("name", name.getText().toString().trim());
						params.put("mobile", phone.getText().toString().trim());
						params.put("shenfenzheng", shenfenzheng.getText().toString().trim());
						params.put("kahao", kahao.getText().toString().trim());
						params.put("kaihuhang", kaihuhang.getText().toString().trim());
						CreateJiebangGerenziliaoShareTask task = new CreateJiebangGerenziliaoShareTask(R.string.waitting, this, url, params);
						// As in getProfile, both runnables post what 200; the second clears
						// errorVO so the handler reports a failure.
						task.execute(new Runnable() {
							@Override
							public void run() {
								JsonPack jsonPack = task.jsonPack;
								errorVO = ParseJson.getErrorVO(jsonPack.getObj());
								jiebangshenheHandler.obtainMessage(200, null).sendToTarget();
							}
						}, new Runnable() {
							@Override
							public void run() {
								errorVO = null;
								jiebangshenheHandler.obtainMessage(200, null).sendToTarget();
							}
						});
					} else {
						Toast.makeText(this, "不是审核状态，不能填写资料", Toast.LENGTH_SHORT).show();
						unlockHandler.sendEmptyMessage(1000);
						break;
					}
				} else {
					Intent intent2 = new Intent();
					intent2.setClass(this, LoginActivity.class);
					startActivity(intent2);
				}
				// Reached after starting the request or opening login; it posts what 1000 at once,
				// before any reply arrives.
				unlockHandler.sendEmptyMessage(1000);
				break;
			// Clicks on any other view only post the unlock message after one second.
			default:
				unlockHandler.sendEmptyMessageDelayed(1000, 1000L);
				break;
			}

		}
	}
	
	/**
	 * Reports the submit result. A null errorVO means the request failed, and the fields are
	 * re-enabled for another try; key true means the data was saved, and the fields lock. Any
	 * other key shows errorVO.cause and also locks the fields. what 1000 then goes to
	 * unlockHandler after one second.
	 */
	private Handler jiebangshenheHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 200) {
				super.handleMessage(msg);
				if (errorVO == null){
					Toast.makeText(MyJiebangDetailActivity.this,  "上传资料失败，请重新提交", Toast.LENGTH_SHORT).show();
					changeEnableEditText(true);
				} else {
					if ("true".equals(errorVO.key)){
						Toast.makeText(MyJiebangDetailActivity.this,  "上传资料成功。", Toast.LENGTH_SHORT).show();
						changeEnableEditText(false);
					} else {
						Toast.makeText(MyJiebangDetailActivity.this,  errorVO.cause, Toast.LENGTH_SHORT).show();
						changeEnableEditText(false);
					}
				}
				unlockHandler.sendEmptyMessageDelayed(1000, 1000L);
			}
		}
	};
	
	/**
	 * This shares the completion message with a fixed link. No platform is hidden, and the image
	 * path goes in through setImagePath.
	 */
	private void showShare2(boolean silent, String platform, boolean captureView) {
		// A fresh OnekeyShare is built on each call, so settings never carry over between the two
		// share methods.
		final OnekeyShare oks = new OnekeyShare();
		oks.setAddress("");		
		oks.setTitle("赏金已到手，不要太easy");
		oks.setText("活动还在进行，百万赏金等你来拿");
		oks.setTitleUrl("http://reward-app.example/xuanshang");
		if (StringUtils.isNotNull(shareImgPath)) {
			oks.setImagePath(shareImgPath);
		}
		oks.setUrl("http://reward-app.example/xuanshang");
		oks.setComment(getString(R.string.share));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://reward-app.example/xuanshang");
		// Coordinates are narrowed from double to float; when the application has no location,
		// none are set.
		AMapLocation location=QHClientApplication.getInstance().location;
		if (location!=null){
			oks.setLatitude((float)location.getLatitude());
			oks.setLongitude((float)location.getLongitude());
		}
		
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setDialogMode();
		oks.show(this);
	}
	
	/**
	 * Returns false, so the touch is not consumed and normal handling continues.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	/**
	 * onPause and onStop add nothing to the base class behaviour.
	 */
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
		// 退出时释放SDK中的资源信息
		ShareSDK.stopSDK(this);
		
		// super.onDestroy runs after stopSDK, which pairs with the initSDK calls made in onCreate
		// and before each share.
		super.onDestroy();
	}
	
	/**
	 * Shares the per-task link: the title, text, title URL, URL and site URL all embed
	 * xuanshangma. The logo goes in through setFilePath rather than setImagePath, and the
	 * SinaWeibo, QZone, WechatFavorite and WechatMoments platforms are hidden from the chooser.
	 */
	private void showShare(boolean silent, String platform, boolean captureView) {
		final OnekeyShare oks = new OnekeyShare();
		oks.setAddress("");		
		oks.setTitle("点击" + "http://reward-app.example/shang?" + "xuanshangma=" + xuanshangma + "&os=android，来完善签约信息。");
		oks.setTitleUrl("http://reward-app.example/shang?" + "xuanshangma=" + xuanshangma + "&os=android");
		oks.setText("点击" + "http://reward-app.example/shang?" + "xuanshangma=" + xuanshangma + "&os=android，来完善签约信息。");
		if (StringUtils.isNotNull(shareImgPath)) {
			oks.setFilePath(shareImgPath);
		}
		oks.setUrl("http://reward-app.example/shang?" + "xuanshangma=" + xuanshangma + "&os=android");
		oks.setComment(getString(R.string.share));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://reward-app.example/shang?" + "xuanshangma=" + xuanshangma + "&os=android");
		AMapLocation location=QHClientApplication.getInstance().location;
		if (location!=null){
			oks.setLatitude((float)location.getLatitude());
			oks.setLongitude((float)location.getLongitude());
		}
		
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.addHiddenPlatform(SinaWeibo.NAME);
		oks.addHiddenPlatform(QZone.NAME);
		oks.addHiddenPlatform(WechatFavorite.NAME);
		oks.addHiddenPlatform(WechatMoments.NAME);
		oks.setDialogMode();
		oks.show(this);
	}
	
	/**
	 * On each ACTION_DOWN, hides the keyboard when an EditText has focus and the touch falls
	 * outside it. The event always continues to super, so the tap still reaches its target.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				// v is non-null here, because isShouldHideInput returns true only for a non-null
				// EditText.
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时没必要隐藏
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// The touch is compared with the field's location in the window using strict bounds: with
		// left 20 and width 300, an x of 20 or 320 counts as outside and hides the keyboard. A
		// null or non-EditText focus never hides it.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取InputMethodManager，隐藏软键盘
	 */
	private void hideSoftInput(IBinder token) {
		// A null token, as for a view not attached to a window, skips hiding; HIDE_NOT_ALWAYS
		// leaves a keyboard that was shown with SHOW_FORCED.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
