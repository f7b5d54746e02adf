/*
 * Shows one text from the caller: the intent's merchantDesc when it is non-empty, otherwise the
 * no_desc string resource.
 */
package com.welritra.quhao.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.welritra.quhao.R;
import com.welritra.quhao.util.StringUtils;

/**
 * 商家介绍：显示调用方传来的 merchantDesc。
 */
public class MerchantDescActivity extends QuhaoBaseActivity {

	private TextView merchantDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.merchant_desc_layout);
		// super.onCreate runs after setContentView, and btnBack is used only after both.
		super.onCreate(savedInstanceState);

		btnBack.setOnClickListener(goBack(this));
		merchantDesc = (TextView) findViewById(R.id.merchant_desc);
		String desc = getIntent().getStringExtra("merchantDesc");
		if (StringUtils.isNotNull(desc)) {
			merchantDesc.setText(desc);
		} else {
			merchantDesc.setText(R.string.no_desc);
		}
	}

}
