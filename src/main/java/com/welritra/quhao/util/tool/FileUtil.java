/*
 * Two storage helpers. hasSdcard reports whether external storage is mounted. saveLogo writes the
 * app icon once as a PNG in Universal Image Loader's cache directory, so later calls get the same
 * path back, and it treats a zero-length file as missing and writes it again.
 */
package com.welritra.quhao.util.tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.welritra.quhao.R;

/**
 * 存储卡、分享用的图标文件
 */
public class FileUtil {

	private static final String LOGO_FILE_NAME = "quhao_logo.png";

	/**
	 * 存储卡已挂载可读写时为 true。
	 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 把应用图标存成缓存目录下的 PNG（已存在时不再写），返回它的路径，供分享时当图片用；失败时返回 null。
	 */
	public static String saveLogo(Context context) {
		File file = new File(StorageUtils.getCacheDirectory(context), LOGO_FILE_NAME);
		if (file.exists() && file.length() > 0) {
			return file.getAbsolutePath();
		}
		// icon is 0 when the manifest declares no application icon, so R.drawable.no_logo is used
		// instead.
		int icon = context.getApplicationInfo().icon;
		Bitmap logo = BitmapFactory.decodeResource(context.getResources(), icon != 0 ? icon : R.drawable.no_logo);
		// decodeResource returns null for resources it can't decode as a bitmap, such as some XML
		// drawables, and saveLogo then returns null.
		if (logo == null) {
			return null;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 100 has no effect on the output.
			logo.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
