/*
 * Picks an image and returns its file path as photo_path. A tap either asks the camera to write
 * into a new file under the app's pictures directory or asks the gallery for an image.
 * onActivityResult turns either result into a path, checks that the file exists and finishes with
 * RESULT_OK. photoPath is saved across recreation because this activity may be destroyed while the
 * camera runs.
 */
package com.welritra.quhao.activity;

import java.io.File;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welritra.quhao.R;

/**
 * 选图片：拍照或从相册选一张，图片文件的路径以 photo_path 返回给调用方。
 * 拍照交给相机（照片写到 EXTRA_OUTPUT 指定的文件），相册交给图库（返回图片的 Uri）。
 */
public class SelectPicActivity extends QuhaoBaseActivity {

	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;

	private Button btnTakePhoto;
	private Button btnPickPhoto;
	private Button btnCancel;

	/** 拍照时照片的文件 */
	private String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.select_pic_layout);
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photoPath");
		}
		btnTakePhoto = (Button) findViewById(R.id.btn_take_photo);
		btnPickPhoto = (Button) findViewById(R.id.btn_pick_photo);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnTakePhoto.setOnClickListener(this);
		btnPickPhoto.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoPath", photoPath);
	}

	@Override
	public void onClick(View v) {
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// getExternalFilesDir returns null when external storage is unavailable, so the
				// internal files directory is used instead.
				File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
				if (dir == null) {
					dir = getFilesDir();
				}
				// A millisecond timestamp keeps each photo's file name distinct.
				File photo = new File(dir, System.currentTimeMillis() + ".jpg");
				photoPath = photo.getAbsolutePath();
				Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
				startActivityForResult(takeIntent, TAKE_PHOTO);
				break;
			case R.id.btn_pick_photo:
				Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(pickIntent, PICK_PHOTO);
				break;
			case R.id.btn_cancel:
				finish();
				break;
			default:
				break;
			}
			// The lock lifts one second after any tap, including cancel.
			unlockHandler.sendEmptyMessageDelayed(UNLOCK_CLICK, 1000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick returns here and leaves this screen open without a result.
		if (resultCode != RESULT_OK) {
			return;
		}
		String path = null;
		if (requestCode == TAKE_PHOTO) {
			path = photoPath;
		} else if (requestCode == PICK_PHOTO && data != null && data.getData() != null) {
			path = getPath(data.getData());
		}
		// The existence check also catches a camera that reported success without writing the
		// file.
		if (path == null || !new File(path).exists()) {
			Toast.makeText(this, "没有取到图片，请重新选择", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent result = new Intent();
		result.putExtra("photo_path", path);
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * 图库返回的 Uri 对应的文件路径
	 */
	private String getPath(Uri uri) {
		// file URIs already carry the path; other URIs are resolved through the media store's DATA
		// column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// No row yields null, which onActivityResult reports as no image, and finally closes
			// the cursor on every path.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
		} finally {
			cursor.close();
		}
	}

}
