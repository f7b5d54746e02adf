package com.welritra.quhao.util.tool;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welritra.quhao.util.StringUtils;

/**
 * 异步加载图片（Universal Image Loader）
 */
public class AsynImageLoader {

	/**
	 * 把 url 的图片异步显示到 view 上。url 为空时直接显示 defaultResId；以 "/" 开头的相对路径
	 * 拼在 HTTP_URL 后面（例如 "/u/a.jpg" 变成 HTTP_URL + "u/a.jpg"）。options 为 null 时加载中、
	 * 空地址和失败都显示 defaultResId。
	 */
	public static void showImageAsyn(ImageView view, String url, DisplayImageOptions options,
			ImageLoadingListener listener, int defaultResId) {
		if (StringUtils.isNull(url)) {
			// 列表行复用时先取消这一行上次的加载，免得旧图片随后又盖上来
			ImageLoader.getInstance().cancelDisplayTask(view);
			view.setImageResource(defaultResId);
			return;
		}
		if (url.startsWith("/")) {
			url = QuhaoConstant.HTTP_URL + url.substring(1);
		}
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(defaultResId)
					.showImageForEmptyUri(defaultResId)
					.showImageOnFail(defaultResId)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();
		}
		ImageLoader.getInstance().displayImage(url, view, options, listener);
	}

}
