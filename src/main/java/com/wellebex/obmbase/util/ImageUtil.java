package com.wellebex.obmbase.util;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片压缩：把图片缩小后转成 base64 的 JPEG 串返回前台
 */
public class ImageUtil {

	/**
	 * 把图片按比例缩小到 maxSize KB 以内，返回 base64 的 JPEG 串
	 * @param maxSize 最大大小，单位 KB
	 */
	public static String getZoomImageBase64(Bitmap bitmap, double maxSize) {
		byte[] jpeg = toJpeg(bitmap);
		while (jpeg.length / 1024 > maxSize) {
			// 面积按大小的比例缩小，再多缩一点，免得 JPEG 的大小不按面积变化时多转几圈
			double scale = Math.sqrt(maxSize / (jpeg.length / 1024)) * 0.9;
			bitmap = zoom(bitmap, scale);
			jpeg = toJpeg(bitmap);
		}
		return Base64.encodeToString(jpeg, Base64.NO_WRAP);
	}

	/**
	 * 把图片按比例缩小到长宽都不超过 maxSize 像素，返回 base64 的 JPEG 串
	 * @param maxSize 最大边长，单位像素
	 */
	public static String getZoomImageBase64All(Bitmap bitmap, int maxSize) {
		int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longSide > maxSize) {
			bitmap = zoom(bitmap, (double) maxSize / longSide);
		}
		return Base64.encodeToString(toJpeg(bitmap), Base64.NO_WRAP);
	}

	private static Bitmap zoom(Bitmap bitmap, double scale) {
		int width = Math.max(1, (int) (bitmap.getWidth() * scale));
		int height = Math.max(1, (int) (bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	private static byte[] toJpeg(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
}
