/*
 * Shows a web page from the url extra, with title as the header, and shares it on demand. Links
 * clicked inside the page load in the same WebView, and Back walks the WebView's history before
 * closing the screen. The share button initializes ShareSDK and opens a one-key share sheet. Its
 * title, text and links are built from the url, title and shareContent extras.
 */
package com.welritra.quhao.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.welritra.quhao.R;
import com.welritra.quhao.util.StringUtils;

/**
 * 专题、文章或推送的网页：打开 url，标题为 title；分享时分享这个网页，文字为 shareContent。
 */
public class ZhuantiDetailWebActivity extends QuhaoBaseActivity {

	private TextView tvTitle;
	private Button btnShare;
	private WebView webView;

	private String url;
	private String title;
	private String shareContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.zhuanti_detail_web_layout);
		super.onCreate(savedInstanceState);

		btnBack.setOnClickListener(goBack(this));
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		shareContent = getIntent().getStringExtra("shareContent");

		tvTitle = (TextView) findViewById(R.id.zhuanti_title);
		// Without a title extra, the layout's own header text stays.
		if (StringUtils.isNotNull(title)) {
			tvTitle.setText(title);
		}
		btnShare = (Button) findViewById(R.id.btn_share);
		btnShare.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.zhuanti_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
			case R.id.btn_share:
				ShareSDK.initSDK(this);
				showShare();
				break;
			default:
				break;
			}
			// Released after 1 ms on every path, so the lock only blocks taps arriving within that
			// delay.
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1);
		}
	}

	private void showShare() {
		// The title falls back to the app name, and the text falls back to that title when
		// shareContent is empty.
		String shareTitle = StringUtils.isNotNull(title) ? title : getString(R.string.app_name);
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(shareTitle);
		oks.setTitleUrl(url);
		oks.setText(StringUtils.isNotNull(shareContent) ? shareContent : shareTitle);
		oks.setUrl(url);
		oks.setComment(getString(R.string.share));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(url);
		oks.show(this);
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

}
