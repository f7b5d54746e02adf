/*
 * Shows a picture whose file path arrives in the intent's "path" extra and lets the user share it;
 * onCreate displays the file, and a share-button click runs initShareInfo, which opens a
 * OnekeyShare dialog using that same path as the image.
 */
package com.welritra.quhao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.welritra.quhao.R;
import com.welritra.quhao.util.ScreenInfo;

import java.io.File;

public class SharePicture extends QuhaoBaseActivity {
	private ImageView imageShare;
	private Button btnShare;
	private String path;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.my_share_picture);
		super.onCreate(savedInstanceState);
		imageShare = (ImageView) findViewById(R.id.fx_picture);
		// btnBack comes from the base activity and is used only after super.onCreate has run.
		btnBack.setOnClickListener(goBack(this));
		btnShare = (Button) findViewById(R.id.btn_share_picture);
		btnShare.setOnClickListener(this);
		Intent intent = getIntent();
		path = intent.getStringExtra("path");
		// A missing "path" extra leaves path null, and the File constructor then throws
		// NullPointerException.
		File file = new File(path);
		if (file.exists()) {
			 Bitmap bm = BitmapFactory.decodeFile(path);
			 ScreenInfo info = new ScreenInfo(this);
				// The view takes half the screen each way, e.g. 1080x1920 gives 540x960, centred.
				LayoutParams params = new LayoutParams(
						info.getWidth() / 2, info.getHeight() / 2);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				imageShare.setLayoutParams(params);
			 imageShare.setImageBitmap(bm);
		} 
	}
	protected void initShareInfo() {

		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("我正在使用取号啦");
		oks.setTitleUrl("http://www.queue-app.example");
		// Shares the same file shown in onCreate.
		oks.setImagePath(path);
		oks.setUrl("http://www.queue-app.example");
		oks.setComment("comment");
		oks.setSite("site");
		oks.setSiteUrl("http://www.queue-app.example");
		oks.setSilent(false);
		oks.setCallback(new OnekeyShare());
		oks.show(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		return false;
	}

	@Override
	public void onClick(View v) {
		// isClick stays true after the first click, so later clicks are ignored while it is set.
		if (!isClick) {
			isClick = true;
		switch (v.getId()) {
		case R.id.btn_share_picture:
			unlockHandler.sendEmptyMessageDelayed(1000, 0);
			initShareInfo();
			break;

		default:
			break;
		}
		}
	}

}
