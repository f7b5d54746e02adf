/*
 * Static helpers for preparing photos. getimage decodes a file in two passes, first reading only
 * its size and then decoding with a power-of-two sample size. comp scales a bitmap to a given
 * width, keeping its aspect ratio, and readPictureDegree maps the EXIF orientation tag to a
 * rotation in degrees.
 */
package com.welritra.quhao.util.tool;

import java.io.IOException;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

/**
 * 图片的读取、缩放和旋转角度
 */
public class ImageUtil {

	/** getimage 读出的图片长边不超过这个像素数 */
	private static final int MAX_SIDE = 800;

	/**
	 * 按 width 等比缩放 bitmap，例如 200x100 的水印缩到宽 100 得到 100x50。
	 */
	public static Bitmap comp(Bitmap bitmap, int width) {
		if (bitmap == null || width <= 0 || bitmap.getWidth() == 0) {
			return bitmap;
		}
		// Integer division truncates, and max(1, …) keeps a very wide bitmap from getting height
		// 0: a 1000x1 bitmap scaled to width 100 gives 1*100/1000 = 0, which is raised to 1.
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 读出 path 处的图片，按 2 的幂缩小到长边不超过 800 像素；读不出时返回 null。
	 */
	public static Bitmap getimage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated; this decodeFile call returns null.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// For 3000x2000: 3000/1 = 3000, 3000/2 = 1500, 3000/4 = 750 ≤ 800, so sampleSize is 4 and
		// the result is about 750x500.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 照片 EXIF 里记录的旋转角度（0、90、180、270）。
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations are mapped; flipped or transposed orientations and a
			// missing tag give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			// A file whose EXIF can't be read is treated as unrotated.
			e.printStackTrace();
			return 0;
		}
	}

}
