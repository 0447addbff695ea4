package com.acpbase.common.util.newimage;

import android.graphics.Bitmap;

/**
 * 图片请求. width/height are the target size in pixels (0 = the picture's own size); the picture
 * is scaled down to fit inside them, keeping its proportions.
 */
public class ImageBean {

	/** roundType: 圆形 (avatars) */
	public static final int ROUND_CIRCLE = 1;

	public String url;
	public int width;
	public int height;
	/** 1 = cut to a circle, 0 = as is */
	public int roundType;
	/** 默认图类型 (kind of placeholder the caller sets through defaultLoadingBitmap) */
	public int defaultType;
	/** 处理类型: 1 = avatar, cut to a circle like roundType 1 */
	public int dealType;
	/** Shown at once while the picture loads (nothing when null). */
	public Bitmap defaultLoadingBitmap;

	public ImageBean(String url, int width, int height) {
		this(url, width, height, 0, 0);
	}

	public ImageBean(String url, int width, int height, int roundType) {
		this(url, width, height, roundType, 0);
	}

	public ImageBean(String url, int width, int height, int roundType, int defaultType) {
		this.url = url;
		this.width = width;
		this.height = height;
		this.roundType = roundType;
		this.defaultType = defaultType;
	}

	public boolean isCircle() {
		return roundType == ROUND_CIRCLE || dealType == 1;
	}

	/** Cache key of the decoded picture. */
	String getCacheKey() {
		return url + "#" + width + "x" + height + (isCircle() ? "#c" : "");
	}

	public interface OnLoadBitmapCallBack {
		/** bitmap is null when the picture could not be loaded */
		void loadComplete(Bitmap bitmap);
	}
}
