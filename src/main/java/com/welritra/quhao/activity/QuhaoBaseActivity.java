/*
 * Base activity holding state the screens share. It keeps the isClick double-tap flag cleared by
 * unlockHandler and the back button found after the subclass's setContentView. It also offers a
 * fade-in listener for images and a handler that shows a Toast described by a Map. Subclasses set
 * isClick in their own onClick and must send UNLOCK_CLICK on every path, or taps stay blocked.
 */
package com.welritra.quhao.activity;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welritra.quhao.R;
import com.welritra.quhao.util.tool.ProgressDialogUtil;

/**
 * 普通界面的基类：防连点的 isClick / unlockHandler、返回按钮 btnBack、图片淡入监听和
 * 子线程里弹 Toast 用的 toastStringHandler。
 * 子类先 setContentView 再调 super.onCreate，btnBack 在这里从布局的 back_btn 取得。
 */
public class QuhaoBaseActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	/** 为 true 时子类忽略点击，直到 unlockHandler 收到 UNLOCK_CLICK */
	protected boolean isClick = false;
	/**
	 * toastStringHandler also uses 1000 for its own messages, but the two are separate handlers,
	 * so the codes do not collide.
	 */
	protected final int UNLOCK_CLICK = 1000;

	/** 布局中的返回按钮（R.id.back_btn），布局没有时为 null */
	protected View btnBack;

	/** 进度框，子类需要时创建 */
	protected ProgressDialogUtil progressDialogUtil;

	/** 图片第一次显示时淡入 */
	protected ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/** 收到 UNLOCK_CLICK 后放开点击 */
	protected Handler unlockHandler = new Handler() {
		// Handler() binds to the looper of the thread that built the activity, so isClick is
		// cleared on that thread.
		public void handleMessage(Message msg) {
			if (msg.what == UNLOCK_CLICK) {
				isClick = false;
			}
		};
	};

	/**
	 * what 为 1000，obj 为 Map：activity（Activity）、text（String）、toastLength（Toast.LENGTH_*），
	 * 在主线程弹出这个 Toast。
	 */
	protected Handler toastStringHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Messages without a Map are ignored. A missing or non-Integer toastLength falls back
			// to LENGTH_SHORT, and a null text shows as null through String.valueOf.
			if (msg.what == 1000 && msg.obj instanceof Map) {
				Map<String, Object> params = (Map<String, Object>) msg.obj;
				Activity activity = (Activity) params.get("activity");
				Object length = params.get("toastLength");
				Toast.makeText(activity, String.valueOf(params.get("text")),
						length instanceof Integer ? (Integer) length : Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findViewById needs the content already set, which is why subclasses call setContentView
		// before super.onCreate.
		btnBack = findViewById(R.id.back_btn);
	}

	/**
	 * 返回按钮的监听：关闭 activity。
	 */
	public static View.OnClickListener goBack(final Activity activity) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		};
	}

	/**
	 * 同 goBack(activity)；className 为调用的界面类名。
	 */
	public static View.OnClickListener goBack(Activity activity, String className) {
		// className is not used; both overloads just finish the activity.
		return goBack(activity);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so a URI fades in only the first time any activity in the process shows it. The
		 * list grows with each new URI for the life of the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// Failed loads arrive with a null bitmap and get no animation.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades in over 500 ms, then records the URI so later displays of it appear at
					// once.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
