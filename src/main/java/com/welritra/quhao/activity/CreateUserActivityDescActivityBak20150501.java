/*
 * An Android screen for editing an activity's description as HTML-like markup with inline images.
 * It reads "uaid" and "huodongshuoming" from the launching intent and shows the text in an
 * EditText. Adding an image runs a chain: pick from the gallery or take a photo, crop it, compress
 * it to a JPEG file, upload it with CreateUserActivityDescImageTask, then insert an img tag at the
 * cursor. Upload results reach the editor only through mainHandler messages: 201 inserts the tag,
 * 203 shows a toast, and 200 re-renders the markup. Submit returns uaid and the edited text with
 * RESULT_OK, and back returns RESULT_CANCELED.
 */
package com.welritra.quhao.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.welritra.quhao.R;
import com.welritra.quhao.task.CreateUserActivityDescImageTask;
import com.welritra.quhao.task.JsonPack;
import com.welritra.quhao.util.ScreenInfo;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.FileUtil;
import com.welritra.quhao.util.tool.ImageUtil;
import com.welritra.quhao.util.tool.ParseJson;
import com.welritra.quhao.view.dialog.ActionSheetDialog;
import com.welritra.quhao.vo.UserActivityVO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CreateUserActivityDescActivityBak20150501 extends QuhaoBaseActivity  {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the crop
	 * request uses the literal 2, which must stay equal to RESULT_REQUEST_CODE.
	 */
	private static final int IMAGE_REQUEST_CODE = 0; // 选择本地图片
	private static final int CAMERA_REQUEST_CODE = 1; // 拍照
	private static final int RESULT_REQUEST_CODE = 2; // 剪切
	
	public static final int TO_SELECT_PHOTO = 3;
	protected static final int TO_UPLOAD_FILE = 1;
	protected static final int UPLOAD_FILE_DONE = 2; //上传的状态
	/**
	 * Activity id taken from the launching intent, sent as the "uaid" text parameter of each
	 * upload and returned on submit.
	 */
	private String uaid = "";

	/**
	 * Current description markup. It is refreshed after each image insert, so a later 200 message
	 * re-renders the latest text.
	 */
	private String huodongshuoming="";

	private Intent intent;

	private EditText huodongshuomingEdit;

	private String TAG = CreateUserActivityDescActivityBak20150501.class.getName();
	
	private Button btnAddImage;
	
	private String picPath = null;
    //上传图片的宽度和高度  
    private int picW;  
    private int picH; 
    private DisplayImageOptions options;
    private Button submit;
	/**
	 * Timestamp taken on each add-image click. It names the camera file "<currentTime>_tmp.jpg"
	 * both when the capture starts and when the result is cropped, so both steps must see the same
	 * value.
	 */
	private String currentTime;
    private String newImageName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or Android rejects the window
		// feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_user_activity_desc_layout);
		super.onCreate(savedInstanceState);
		
		intent = getIntent();
		uaid = intent.getStringExtra("uaid");
		huodongshuoming  = intent.getStringExtra("huodongshuoming");
		
	    options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.no_logo)
		.showImageForEmptyUri(R.drawable.no_logo)   
		.showImageOnFail(R.drawable.no_logo)
		.cacheOnDisk(true)                     
		.considerExifParams(true)
		.build();
		
		btnBack.setOnClickListener(this);
		
		btnAddImage=(Button)findViewById(R.id.btn_add_img);
		btnAddImage.setOnClickListener(this);
		
		huodongshuomingEdit=(EditText)findViewById(R.id.instruction);
		
		ScreenInfo screenInfo = new ScreenInfo(this);
		// Enter (on key down only) inserts "\n<p/>\n" at the cursor. Returning false leaves the
		// event unconsumed, so the EditText still handles the key itself as well.
		huodongshuomingEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				if (keyCode == KeyEvent.KEYCODE_ENTER &&  keyEvent.getAction()==KeyEvent.ACTION_DOWN) {
					Editable eb = huodongshuomingEdit.getEditableText();
					int startPosition = huodongshuomingEdit.getSelectionStart();
					eb.insert(startPosition, "\n<p/>\n");
               }
				return false;
			}
		});
		
		// The editor is at least one screen tall.
		huodongshuomingEdit.setMinHeight(screenInfo.getHeight());
		
		// The passed-in text is only shown when StringUtils.isNotNull accepts it; otherwise the
		// layout's initial content stays.
		if(StringUtils.isNotNull(huodongshuoming)){
			huodongshuomingEdit.setText(huodongshuoming);
		}
		
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
	}

	private Html.ImageGetter imageGetter = new Html.ImageGetter() {

		@Override
        public Drawable getDrawable(String source) {
			Drawable drawable =null;
            try {
            	ImageLoader.getInstance().loadImage(source, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						
						Message msg = new Message();
						msg.what = 203;
						msg.obj = "亲，上传图片失败";
						mainHandler.sendMessage(msg);
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						
						mainHandler.sendEmptyMessage(200);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
            } catch (Exception e) {
            
          }
            return drawable;
        }
	};
	

    /**
     * Loads each img source synchronously through ImageLoader on the calling thread. It returns
     * null when the bitmap is null or loading throws, so that image is not drawn.
     */
    private Html.ImageGetter imageGetter2 = new Html.ImageGetter() {

        @Override
		 public Drawable getDrawable(String source) {
            Drawable drawable =null;
            try {
            	System.currentTimeMillis();
            	Bitmap bitmap = ImageLoader.getInstance().loadImageSync(source);
            	if(bitmap==null){
            		return null;
            	}
            	drawable = new BitmapDrawable(bitmap);
            } catch (Exception e) {
            	return drawable;
          }
            // A drawable's bounds start empty, so without setBounds the image would take no space;
            // here it gets its intrinsic size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            return drawable;
        }
    };
	
	Response.Listener<String> mResonseListenerString = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
        	unlockHandler.sendEmptyMessage(1000);
        	
        	Log.i(TAG, " on response String" + response.toString());
        	
        	UserActivityVO uaVO = ParseJson.getUserActivity(response);
        	if (null==uaVO) {
        		
        		Message msg = new Message();
				msg.what = 203;
				msg.obj = "亲，上传图片失败";
				mainHandler.sendMessage(msg);
			}else {
				
				Message msg = new Message();
				msg.what = 201;
				msg.obj = uaVO;
				mainHandler.sendMessage(msg);
			}
        }
    };
    
    
    Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		
		@Override
		public void onErrorResponse(VolleyError error) {
			
			Message msg = new Message();
			msg.what = 203;
			msg.obj = "亲，上传图片失败";
			mainHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch the EditText. Codes:
	 * 200 re-render, 201 insert image tag, 203 toast with msg.obj as text.
	 */
	private Handler mainHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==200){
				// Html.fromHtml rebuilds the spanned text from huodongshuoming, fetching each
				// image through imageGetter2.
				huodongshuomingEdit.setText(Html.fromHtml(huodongshuoming, imageGetter2, null));
            	unlockHandler.sendEmptyMessage(1000);
            }else if(msg.what==201){
				UserActivityVO uaVO = (UserActivityVO) msg.obj;
                 Editable eb = huodongshuomingEdit.getEditableText();
 				 int startPosition = huodongshuomingEdit.getSelectionStart();
 				 // Example: imageShow "u", picH 480, picW 480 gives "<br/><img src='u'
 				 // height='480' width='480' /><br/>" inserted at the cursor.
 				 eb.insert(startPosition, "<br/><img src='"+uaVO.imageShow+"' height='"+picH+"' width='"+picW+"' /><br/>");
 				 huodongshuoming = huodongshuomingEdit.getText().toString();
            }else if(msg.what==203){
            	Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
            	unlockHandler.sendEmptyMessage(1000);
            }
        }  
    };
	
	
    /**
     * 裁剪图片
     */
    public void startPhotoZoom(Uri uri) {
     // Asks a crop activity for a square (1:1) crop of the given image.
     Intent intent = new Intent("com.android.camera.action.CROP");
     intent.setDataAndType(uri, "image/*");
     // 设置裁剪
     intent.putExtra("crop", "true");
     // aspectX aspectY 是宽高的比例
     intent.putExtra("aspectX", 1);
     intent.putExtra("aspectY", 1);
     ScreenInfo screenInfo = new ScreenInfo(this);
     // In landscape the output side is the screen height, so a 1280x720 screen gives 720x720.
     // Otherwise the output is fixed at 120x120.
     if(screenInfo.getWidth()>screenInfo.getHeight()){
    	 // outputX outputY 是裁剪图片宽高
    	 intent.putExtra("outputX", screenInfo.getHeight());
    	 intent.putExtra("outputY", screenInfo.getHeight());
     }else{
    	 // outputX outputY 是裁剪图片宽高
    	 intent.putExtra("outputX", 120);
         intent.putExtra("outputY", 120);
     }
     // return-data asks for the cropped bitmap in the result extras under "data", which
     // getImageToView reads.
     intent.putExtra("return-data", true);
     this.startActivityForResult(intent, 2);
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results are ignored; any other result code is handled by request code.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
            // 读取相册缩放图片
            case IMAGE_REQUEST_CODE:
                this.startPhotoZoom(data.getData());
                break;
            // 拍照
            case CAMERA_REQUEST_CODE:
                if (FileUtil.hasSdcard()) {  
                    File dir= StorageUtils.getCacheDirectory(this);
                    // Rebuilds the path the camera was told to write to via EXTRA_OUTPUT, so it
                    // relies on currentTime being unchanged since the click.
                    File picture = new File(dir,currentTime+"_tmp.jpg");
                    this.startPhotoZoom(Uri.fromFile(picture));
                }else{  
                    Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();  
                }  
                break;
            // 处理结果
            case RESULT_REQUEST_CODE:
                // A crop result without data does nothing.
                if (data != null){
                    this.getImageToView(data);
                }
                break;
            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
	
	
	/**
     * 上传图片
     */
    private void getImageToView(Intent data) {
        Bundle emptyExtras = data.getExtras();
        if (emptyExtras != null) {
                Bitmap photo = emptyExtras.getParcelable("data");
                
                // If ImageUtil.comp yields null, the new file is closed and the method returns
                // without uploading.
                Bitmap bmp = ImageUtil.comp(photo);
                
                // 把得到的图片保存
                File myCaptureFile = null;
                FileOutputStream fos = null;
                try {
                	File dir=StorageUtils.getCacheDirectory(this);
        	        // The millisecond timestamp gives each saved image its own file name.
        	        myCaptureFile = new File(dir,System.currentTimeMillis()+"_temp.jpg");
        	        if(!myCaptureFile.exists()){
        	        	myCaptureFile.createNewFile();
        	        }
        		    fos = new FileOutputStream(myCaptureFile);
        		    if(bmp==null){
        		    	fos.close();
        		    	return;
        		    }
        		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
        		    //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        		    bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        		    int options = 100;
        		    // Shrinks the JPEG quality until the bytes are at most 50 KB. The first pass
        		    // repeats quality 100, then quality drops by 10. Example: 120 KB at 100,
        		    // recompress at 100 (next 90), 70 KB at 90 (next 80), 45 KB at 80, then stop.
        		    while (baos.toByteArray().length / 1024>50) {	//循环判断如果压缩后图片是否大于50kb,大于继续压缩		
        		    	baos.reset();//重置baos即清空baos
        		    	//第一个参数 ：图片格式 第二个参数： 图片质量，100为最高，0为最差  第三个参数：保存压缩后的数据的流
        		    	bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
        		    	options -= 10;//每次都减少10
        		    }
        		    // JPEG quality does not change the pixel size, so these are the compressed
        		    // bitmap's dimensions.
        		    picH=bmp.getHeight();
        		    picW=bmp.getWidth();
        		    fos.write(baos.toByteArray());
        		    fos.flush();
        		    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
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
               
                picPath = myCaptureFile.getAbsolutePath();
                
                // The file goes under key "userActivityDescImg", and the "image" text parameter
                // carries that key name so the upload can be matched to it.
                if(StringUtils.isNotNull(picPath)){
					
                	Map<String, File> files = new HashMap<String, File>();
					files.put("userActivityDescImg", new File(picPath));
					
					Map<String, String> textParams = new HashMap<String, String>();
					textParams.put("uaid", uaid);
					textParams.put("image", "userActivityDescImg");
				
	            CreateUserActivityDescImageTask task = new CreateUserActivityDescImageTask(R.string.waitting, 
		                                                                                this,
		                                                                                "useractivity/addUserActivityImage",
		                                                                                textParams,
		                                                                                files);
		        // The first Runnable handles success and the second failure. Success parses
		        // jsonPack.getObj() into a UserActivityVO: null posts 203, otherwise 201 with the
		        // VO, so only mainHandler edits the text.
		        task.execute (
					// 成功的时候运行的Runnable
					new Runnable () {
						
						@Override
						public void run() {
							
							JsonPack jPack = task.jsonPack;
							unlockHandler.sendEmptyMessage(1000);
		                	
		                	Log.i(TAG, " on response String" + jPack.getObj());
		                	
		                	UserActivityVO uaVO = ParseJson.getUserActivity(jPack.getObj());
		                	if (null==uaVO) {
		                		
		                		Message msg = new Message();
								msg.what = 203;
								msg.obj = "亲，上传图片失败";
								mainHandler.sendMessage(msg);
							}else {
								
								Message msg = new Message();
								msg.what = 201;
								msg.obj = uaVO;
								mainHandler.sendMessage(msg);
							}
						}
					},
					// 失败的时候运行的Runnable
					new Runnable () {
						
						@Override
						public void run() {

							Message msg = new Message();
							msg.what = 203;
							msg.obj = "亲，上传图片失败";
							mainHandler.sendMessage(msg);
						}
					}
				);
			}
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	
	
	/**
	 * 显示修改图片的对话框
	 */
	private void showChooseDialog() {
		// Two choices: the gallery picker (IMAGE_REQUEST_CODE) or the camera
		// (CAMERA_REQUEST_CODE).
		ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this)
				.builder().setCancelable(true).setCanceledOnTouchOutside(true)
				.setTitle("设置头像")
				.addSheetItem("选择本地图片", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intentFromGallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								CreateUserActivityDescActivityBak20150501.this.startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
							}
						})
				.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// 判断存储卡是否可以用，可用进行存储
								if (FileUtil.hasSdcard()) {  
									File dir=StorageUtils.getCacheDirectory(CreateUserActivityDescActivityBak20150501.this);
						            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir,currentTime+"_tmp.jpg")));  
						        }
								CreateUserActivityDescActivityBak20150501.this.startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
							}
						});
		actionSheetDialog.show();
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// Clicks are ignored while isClick is set. Every branch below sends 1000 to unlockHandler,
		// either at once or delayed.
		if (!isClick) {
			isClick = true;
			switch (v.getId()) {
			
			case R.id.back_btn:
				unlockHandler.sendEmptyMessage(1000);
				if(intent==null){
					intent=new Intent();
				}
				// Back returns no data.
				setResult(RESULT_CANCELED);   
				finish();
				break;
			case R.id.submit:
				unlockHandler.sendEmptyMessage(1000);
				if(intent==null){
					intent=new Intent();
				}
				// This local shadows the field and takes the editor's current text, including any
				// inserted tags.
				String huodongshuoming = huodongshuomingEdit.getText().toString();
				
				intent.putExtra("uaid", uaid);
				intent.putExtra("huodongshuoming", huodongshuoming);
				
				setResult(RESULT_OK, intent);   
				finish();
				break;
				
			case R.id.btn_add_img:
				// Counts "<img" occurrences. Six or more means the limit is reached: with six
				// tags, 6 > 5 shows the toast.
				if(StringUtils.stringNumbers(huodongshuomingEdit
						.getText().toString(), "<img")>5){
					Toast.makeText(CreateUserActivityDescActivityBak20150501.this, "最多上传6张图片哦", Toast.LENGTH_SHORT).show();
					unlockHandler.sendEmptyMessage(1000);
				}else{
					// A fresh timestamp for each add, so every camera capture gets its own temp
					// file.
					currentTime = String.valueOf(System.currentTimeMillis());
					showChooseDialog();
					unlockHandler.sendEmptyMessageDelayed(1000, 0);
				}
			  break;
			default:
				// Any other view id is released after a one-second delay.
				unlockHandler.sendEmptyMessageDelayed(1000, 1000);
				break;
			
			}
		}
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves touch events unconsumed.
		return false;
	}

	
	

	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On touch-down outside the focused EditText, the keyboard is hidden. super is still
		// called, so the touch is dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Compares the touch point with the view's rectangle in window coordinates. Points on the edge
	 * count as outside: with left 0 and width 100, x equal to 0 or 100 hides the keyboard.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if((v!=null) && (v instanceof EditText)){  
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			} else { 
				return true;
			}
		}
		// A null or non-EditText focus never hides the keyboard.
		return false;
	}

	private void hideSoftInput(IBinder token) {
		// A view with no window token has nothing to hide from.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
