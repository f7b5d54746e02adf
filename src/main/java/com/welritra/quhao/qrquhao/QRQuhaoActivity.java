/*
 * Starts an external QR scanner through an implicit intent when the screen is first created, and
 * again from the scan button. The scanned text comes back in onActivityResult, where the first
 * merchantId=value match is passed to MerchantDetailActivity and this screen then closes. A scan
 * without that pattern only shows a message and leaves the screen open for another try.
 */
package com.welritra.quhao.qrquhao;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welritra.quhao.R;
import com.welritra.quhao.activity.MerchantDetailActivity;
import com.welritra.quhao.activity.QuhaoBaseActivity;

/**
 * 扫码取号：打开就开始扫描二维码（交给扫描程序，结果在 SCAN_RESULT 里），
 * 扫到商家的二维码（内容带 merchantId=商家编号）时打开这个商家的页面。
 */
public class QRQuhaoActivity extends QuhaoBaseActivity {

	/**
	 * Request code that identifies the scanner's result in onActivityResult.
	 */
	private static final int SCAN_QR = 1;

	/**
	 * Captures the word characters after merchantId= and stops at the first other character, e.g.
	 * "x?merchantId=ab12&y=1" gives ab12.
	 */
	private static final Pattern MERCHANT_ID = Pattern.compile("merchantId=(\\w+)");

	private Button btnScan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.qr_quhao_layout);
		super.onCreate(savedInstanceState);

		btnBack.setOnClickListener(goBack(this));
		btnScan = (Button) findViewById(R.id.btn_scan);
		btnScan.setOnClickListener(this);
		// The scan starts automatically only on first creation; a recreated activity has saved
		// state and does not open a second scanner.
		if (savedInstanceState == null) {
			scan();
		}
	}

	@Override
	public void onClick(View v) {
		// isClick blocks repeated taps until UNLOCK_CLICK reaches unlockHandler 1000 ms later.
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
			case R.id.btn_scan:
				scan();
				break;
			default:
				break;
			}
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
		}
	}

	private void scan() {
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
		try {
			startActivityForResult(intent, SCAN_QR);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有找到扫描二维码的程序", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, cancelled scans and a missing result Intent.
		if (requestCode != SCAN_QR || resultCode != RESULT_OK || data == null) {
			return;
		}
		String text = data.getStringExtra("SCAN_RESULT");
		// A missing SCAN_RESULT is treated as empty text, so it fails the match instead of
		// throwing.
		Matcher matcher = MERCHANT_ID.matcher(text == null ? "" : text);
		if (!matcher.find()) {
			Toast.makeText(this, "这不是取号啦商家的二维码", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, MerchantDetailActivity.class);
		intent.putExtra("merchantId", matcher.group(1));
		startActivity(intent);
		// Finishing removes this screen, so Back from the merchant page does not come back here.
		finish();
	}

}
