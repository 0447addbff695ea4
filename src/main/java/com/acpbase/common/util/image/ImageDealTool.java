package com.acpbase.common.util.image;

import android.graphics.BitmapFactory;

/**
 * 图片处理工具.
 */
public class ImageDealTool {

	/**
	 * 计算缩放比例: the largest power of 2 that keeps the picture (options.outWidth/outHeight) at
	 * least reqWidth x reqHeight; 1 when it is already small enough or a size is unknown.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		int inSampleSize = 1;
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
