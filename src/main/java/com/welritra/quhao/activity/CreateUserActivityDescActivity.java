/*
 * Edits an activity's description as HTML-style text in an EditText, lets the user insert uploaded
 * photos into it, and hands the text back to the caller as the activity result. onCreate loads the
 * id and current text from the launching intent; the add-image button opens SelectPicActivity, and
 * onActivityResult rotates, scales and compresses the chosen photo into a cache file before
 * uploading it. Upload outcomes reach mainHandler as message codes (201 success, 203 failure), and
 * a 201 inserts an img tag at the cursor using picW and picH, which the preceding image processing
 * set. Message 1000 to unlockHandler follows each click or result that has finished.
 */
package com.welritra.quhao.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tendcloud.tenddata.TCAgent;
import com.welritra.quhao.R;
import com.welritra.quhao.task.CreateUserActivityDescImageTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.ScreenInfo;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.ImageUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.util.volley.MultiPartStack;
import com.welritra.quhao.util.volley.MultiPartStringRequest;
import com.welritra.quhao.vo.UserActivityVO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 编辑活动说明
 */
public class CreateUserActivityDescActivity extends QuhaoBaseActivity {

	/**
	 * Id of the activity being edited; sent back on submit and as the uaid upload parameter.
	 */
	private String uaid = "";
	private Intent intent;
	/**
	 * Last known description text. It is seeded from the intent and refreshed after each image
	 * insert, but not on typing, so submit reads the EditText instead.
	 */
	private String huodongshuoming = "";
	private Button submit;
	private EditText huodongshuomingEdit;
	private String TAG = CreateUserActivityDescActivity.class.getName();
	/**
	 * Starts an asynchronous load and always returns null, so the first render has no images. When
	 * the load completes, message 200 makes mainHandler re-render with imageGetter2; a failure
	 * posts 203 with a toast text.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			try {
				ImageLoader.getInstance().loadImage(source,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								Message msg = new Message();
								msg.what = 203;
								msg.obj = "亲，上传图片失败";
								mainHandler.sendMessage(msg);

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								mainHandler.sendEmptyMessage(200);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			} catch (Exception e) {
			}
			return drawable;
		}
	};

	/**
	 * Synchronous getter, called from mainHandler on the main thread, so loadImageSync blocks
	 * until the image is available. It returns null when no bitmap is produced or loading throws.
	 */
	private Html.ImageGetter imageGetter2 = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			try {

				System.currentTimeMillis();
				Bitmap bm = ImageLoader.getInstance().loadImageSync(source);
				if (bm == null) {
					return null;
				}
				drawable = new BitmapDrawable(bm);

			} catch (Exception e) {
				return drawable;
			}
			// Html only draws an image drawable inside its bounds, so they are set to the bitmap's
			// natural size.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};
	public static final int TO_SELECT_PHOTO = 3;
	private String picPath = null;
	private DisplayImageOptions options;
	/**
	 * Pixel size of the last processed upload bitmap, written into the width and height attributes
	 * of the inserted img tag.
	 */
	private int picW;
	private int picH;
	// 上传图片
	Response.Listener<String> mResonseListenerString = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			unlockHandler.sendEmptyMessage(1000);
			Log.i(TAG, " on response String" + response.toString());
			UserActivityVO vo = ParseJson.getUserActivity(response);
			if (vo == null) {
				Message msg = new Message();
				msg.what = 203;
				msg.obj = "亲，上传图片失败";
				mainHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 201;
				msg.obj = vo;
				mainHandler.sendMessage(msg);
			}

		}
	};

	/**
	 * Any Volley failure becomes the same 203 toast message as a failed parse.
	 */
	Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Message msg = new Message();
			msg.what = 203;
			msg.obj = "亲，上传图片失败";
			mainHandler.sendMessage(msg);
		}
	};
	private Button btnAddImage;
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2;
	private RequestQueue mSingleQueue;

	/**
	 * Runs on the main thread, so the background upload callbacks can touch the EditText only
	 * through it. Code 200 re-renders images, 201 inserts an uploaded image and 203 shows msg.obj
	 * as a toast.
	 */
	private Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 200) {
				huodongshuomingEdit.setText(Html.fromHtml(huodongshuoming,
						imageGetter2, null));
				unlockHandler.sendEmptyMessage(1000);
			} else if (msg.what == 201) {
				UserActivityVO vo = (UserActivityVO) msg.obj;
				Editable eb = huodongshuomingEdit.getEditableText();
				// The tag goes at the cursor. The br tags on both sides put the image on its own
				// line.
				int startPosition = huodongshuomingEdit.getSelectionStart();
				eb.insert(startPosition, "<br/><img src='" + vo.imageShow
						+ "' height='" + picH + "' width='" + picW + "' /><br/>");
				huodongshuoming = huodongshuomingEdit.getText().toString();
			} else if (msg.what == 203) {
				Toast.makeText(getApplicationContext(), (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				unlockHandler.sendEmptyMessage(1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_user_activity_desc_layout);
		super.onCreate(savedInstanceState);
		intent = getIntent();
		uaid = intent.getStringExtra("uaid");
		// May be null when the caller passed no text; the isNotNull check below then leaves the
		// editor empty.
		huodongshuoming = intent.getStringExtra("huodongshuoming");

		// MultiPartStack lets this queue send the multipart requests built in
		// addPutUploadFileRequest.
		mSingleQueue = Volley.newRequestQueue(this, new MultiPartStack());
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_logo)
				.showImageForEmptyUri(R.drawable.no_logo)
				.showImageOnFail(R.drawable.no_logo).cacheOnDisk(true)
				.considerExifParams(true).build();
		btnBack.setOnClickListener(this);
		btnAddImage = (Button) findViewById(R.id.btn_add_img);
		btnAddImage.setOnClickListener(this);
		huodongshuomingEdit = (EditText) findViewById(R.id.instruction);

		ScreenInfo info = new ScreenInfo(this);
		
		huodongshuomingEdit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				//回车键换行
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					Editable eb = huodongshuomingEdit.getEditableText();
					int startPosition = huodongshuomingEdit.getSelectionStart();
					// Returning false leaves the key unconsumed, so the EditText still applies its
					// own Enter handling after this markup is inserted.
					eb.insert(startPosition, "\n<p/>\n");
				}
				return false;
			}
		});
		// Makes the editor at least as tall as the screen.
		huodongshuomingEdit.setMinHeight(info.getHeight());
		if (StringUtils.isNotNull(huodongshuoming)) {
			huodongshuomingEdit.setText(huodongshuoming);
		}
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful TO_SELECT_PHOTO result continues to processing and upload. Every other
		// result just sends the unlock message.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TO_SELECT_PHOTO:
				String imagePath = data.getStringExtra("photo_path");
				// 获取图片的旋转角度，有些系统把拍照的图片旋转了，有的没有旋转
				int degree = ImageUtil.readPictureDegree(imagePath);
				int ww =0;
				ScreenInfo screen = new ScreenInfo(
						CreateUserActivityDescActivity.this);
				Bitmap bm = ImageUtil.getimage(imagePath);
				File f = null;
				FileOutputStream fos = null;
				try {
					File dir = StorageUtils
							.getCacheDirectory(CreateUserActivityDescActivity.this);
					// A timestamped name keeps each pick in its own cache file.
					f = new File(dir, System.currentTimeMillis() + "_temp.jpg");
					if (!f.exists()) {
						f.createNewFile();
					}
					fos = new FileOutputStream(f);

					
					// If the image could not be decoded, the empty file is closed and processing
					// stops.
					if (bm == null) {
						fos.close();
						unlockHandler.sendEmptyMessage(1000);
						return;
					}
				
					Matrix matrix = new Matrix();
					matrix.setRotate(degree, bm.getWidth(), bm.getHeight());
					// postScale keeps the rotation set just above. When the bitmap is wider than
					// half the screen, it is scaled so its width becomes half the screen: a 1600
					// px bitmap on a 1080 px screen gives b = 0.675, scale 0.3375, width 540.
					if (bm.getWidth() > (ww = screen.getWidth())*1/2) {
						float b = (float) ww / bm.getWidth();
						matrix.postScale(1.0f * b / 2, 1.0f * b / 2);
					}
					bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
							bm.getHeight(), matrix, true);

					// The bitmap is encoded once at full quality, then re-encoded at qualities
					// 100, 90, 80 and so on until it fits. The size test uses whole kilobytes:
					// 52000 bytes gives 52000 / 1024 = 50, which is not above 50, so the loop
					// stops.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					int quality = 100;				
					while (baos.toByteArray().length / 1024 > 50) { // 循环判断如果压缩后图片是否大于50kb,大于继续压缩
						baos.reset();// 重置baos即清空baos
						bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 这里压缩quality%，把压缩后的数据存放到baos中		
						quality -= 10;// 每次都减少10
					}

					// Recorded from the transformed bitmap, so the inserted tag uses the uploaded
					// size rather than the original photo's.
					picH = bm.getHeight();
					picW = bm.getWidth();
					fos.write(baos.toByteArray());
					fos.flush();
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					unlockHandler.sendEmptyMessage(1000);
					return;
				} catch (IOException e) {
					e.printStackTrace();
					unlockHandler.sendEmptyMessage(1000);
					return;
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// 上传图片到后台
				picPath = f.getAbsolutePath();
				if (StringUtils.isNotNull(picPath)) {
					Map<String, File> files = new HashMap<String, File>();
					// The map key and the "image" parameter hold the same name, which tells the
					// server which multipart field carries the file.
					files.put("userActivityDescImg", new File(picPath));
					Map<String, String> params = new HashMap<String, String>();
					params.put("uaid", uaid);
					params.put("image", "userActivityDescImg");
					final CreateUserActivityDescImageTask task = new CreateUserActivityDescImageTask(
							R.string.waitting, this,
							"useractivity/addUserActivityImage", params, files);
					// The first runnable handles a finished request: it parses the reply and posts
					// 201 or 203. The second handles failure by posting 203.
					task.execute(new Runnable() {
						@Override
						public void run() {
							JsonPack json = task.jsonPack;
							unlockHandler.sendEmptyMessage(1000);
							Log.i(TAG, " on response String" + json.getObj());
							UserActivityVO vo = ParseJson.getUserActivity(json
									.getObj());
							if (vo == null) {
								Message msg = new Message();
								msg.what = 203;
								msg.obj = "亲，上传图片失败";
								mainHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 201;
								msg.obj = vo;
								mainHandler.sendMessage(msg);
							}
						}
					}, new Runnable() {

						@Override
						public void run() {
							Message msg = new Message();
							msg.what = 203;
							msg.obj = "亲，上传图片失败";
							mainHandler.sendMessage(msg);
						}
					});
				}
				break;
			default:
				unlockHandler.sendEmptyMessage(1000);
				break;
			}
		} else {
			unlockHandler.sendEmptyMessage(1000);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a multipart PUT request from the given maps and queues it on mSingleQueue. It does
	 * nothing when url or responseListener is null.
	 */
	public void addPutUploadFileRequest(final String url,
			final Map<String, File> files, final Map<String, String> params,
			final Response.Listener<String> responseListener,
			final Response.ErrorListener errorListener, Object tag) {

		if (url == null || responseListener == null) {
			return;
		}
		MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(
				Request.Method.PUT, url, responseListener, errorListener) {
			@Override
			public Map<String, File> getFileUploads() {
				return files;
			}

			@Override
			public Map<String, String> getStringUploads() {
				return params;
			}
		};
		Log.i(TAG, " volley put : uploadFile " + url);
		// 30-second timeout, one retry, backoff multiplier 1.0.
		multiPartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
		// Tagging with TAG lets onStop cancel these requests.
		multiPartRequest.setTag(TAG);
		mSingleQueue.add(multiPartRequest);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onEvent(this, "发布活动");
	}

	@SuppressLint("NewApi")
	public void onClick(View v) {
		if (isClick)
			return;
		isClick = true;
		switch (v.getId()) {
		case R.id.back_btn:
			unlockHandler.sendEmptyMessage(1000);
			if (intent == null) {
				intent = new Intent();
			}
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.submit:
			unlockHandler.sendEmptyMessage(1000);
			if (intent == null) {
				intent = new Intent();
			}
			// Read from the EditText rather than the field, so typed edits are included in the
			// result.
			String huodongshuoming = huodongshuomingEdit.getText().toString();
			// Reuses the launching intent as the result intent, overwriting its extras.
			intent.putExtra("uaid", uaid);
			intent.putExtra("huodongshuoming", huodongshuoming);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_add_img:
			// When the image-tag count helper returns more than 5 for the current text, the picker
			// is not opened.
			if (StringUtils.stringNumbers(huodongshuomingEdit.getText()
					.toString(), "<img") > 5) {
				Toast.makeText(this, "最多上传6张图片哦", Toast.LENGTH_SHORT).show();
				unlockHandler.sendEmptyMessage(1000);
				return;
			}
			Intent i = new Intent(this, SelectPicActivity.class);
			startActivityForResult(i, TO_SELECT_PHOTO);
			break;

		default:
			// For other views the unlock comes one second later.
			unlockHandler.sendEmptyMessageDelayed(1000, 1000);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Drops pending uploads tagged with TAG so their callbacks do not arrive while the screen
		// is stopped.
		mSingleQueue.cancelAll(TAG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSingleQueue.stop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a new touch is checked. The event is still dispatched, so the tapped view gets it
		// after the keyboard hides.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比、来判断是否隐藏键盘、因为当用户点击EditText时没必要隐藏
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// A tap counts as inside only when it lies strictly within the focused EditText's window
		// rectangle. For example, with top 200 and height 300, a tap at y 600 falls outside and
		// hides the keyboard. Views that are not EditText never cause hiding.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param token
	 *            传入要隐藏软键盘View的getWindowToken();
	 */
	private void hideSoftInput(IBinder token) {
		// A null token means no focused window to hide from, so nothing is done.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
