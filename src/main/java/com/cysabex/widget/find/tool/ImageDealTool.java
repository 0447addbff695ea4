/*
 * Prepares images for posting. compressBitmap shrinks a local picture to at most 1280px on its
 * longer side and writes a JPEG into the app cache. The other methods decode sized bitmaps from
 * resources, local files and videos, or resolve a Uri to a file path. Each decoding method that
 * takes a target size reads only the bounds first, picks a power-of-two sample size through
 * sampleSize, decodes, and then scales or crops. Failures are logged and returned as "" or null
 * rather than thrown.
 */
package com.cysabex.widget.find.tool;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.acpbase.common.util.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 发帖用的图片处理: 压缩、缩略图、表情图、视频缩略图、uri转路径
 */
public class ImageDealTool {

	/** 上传图片的最长边 */
	private static final int MAX_UPLOAD_SIDE = 1280;
	/** 上传图片的JPEG质量 */
	private static final int UPLOAD_QUALITY = 80;

	/**
	 * 把图片缩小到最长边不超过1280, 以JPEG写入应用缓存目录
	 *
	 * @return 压缩后文件的路径, 失败时返回""(调用方会改用原图)
	 */
	public static String compressBitmap(Context context, String path) {
		if (context == null || path == null || !new File(path).exists()) {
			return "";
		}
		Bitmap bitmap = null;
		OutputStream out = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The first pass reads only the size, so a huge photo is never fully decoded at its
			// original resolution.
			BitmapFactory.decodeFile(path, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return "";
			}
			options.inSampleSize = sampleSize(options.outWidth, options.outHeight, MAX_UPLOAD_SIDE, MAX_UPLOAD_SIDE);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				return "";
			}
			// Sampling only halves, so the result may still be larger than the limit.
			int maxSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (maxSide > MAX_UPLOAD_SIDE) {
				// Example: 4000x3000 is decoded at 2000x1500, then scaled by 0.64 to 1280x960.
				float scale = MAX_UPLOAD_SIDE / (float) maxSide;
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
						Math.max(1, Math.round(bitmap.getWidth() * scale)),
						Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
				// createScaledBitmap may return the same bitmap, and recycling it then would
				// destroy the image still in use.
				if (scaled != bitmap) {
					bitmap.recycle();
					bitmap = scaled;
				}
			}
			File dir = new File(context.getCacheDir(), "find_upload");
			if (!dir.exists() && !dir.mkdirs()) {
				return "";
			}
			// The timestamp plus the path hash makes names differ between calls and between source
			// files.
			File outFile = new File(dir, "img_" + System.currentTimeMillis() + "_"
					+ Math.abs(path.hashCode()) + ".jpg");
			out = new FileOutputStream(outFile);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, UPLOAD_QUALITY, out)) {
				return "";
			}
			return outFile.getAbsolutePath();
		} catch (Throwable e) {
			DebugLog.logInfo("ImageDealTool", "compressBitmap failed: " + e);
			return "";
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			// The bitmap is recycled on every path, success included, since only the written file
			// is returned.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * 解码图片资源(表情等)
	 *
	 * @param width  目标宽度, 0 表示原始大小
	 * @param height 目标高度, 0 表示原始大小
	 * @param resId  drawable资源id
	 */
	public static Bitmap compressImageRGB(Context context, int width, int height, int resId, Bitmap.Config config) {
		if (context == null || resId == 0) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = config == null ? Bitmap.Config.ARGB_8888 : config;
			// Sampling happens only when both target sides are positive; otherwise the resource
			// decodes at full size.
			if (width > 0 && height > 0) {
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				bounds.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(context.getResources(), resId, bounds);
				options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, width, height);
			}
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
			if (bitmap == null || width <= 0 || height <= 0) {
				return bitmap;
			}
			if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
				return bitmap;
			}
			// Scaling to exactly width x height does not keep the aspect ratio.
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			return scaled;
		} catch (Throwable e) {
			DebugLog.logInfo("ImageDealTool", "compressImageRGB failed: " + e);
			return null;
		}
	}

	/**
	 * 本地图片的缩略图, 按比例缩放后居中裁成 width x height
	 */
	public static Bitmap getImageThumbnail(Context context, String path, int width, int height) {
		if (path == null || width <= 0 || height <= 0) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				return null;
			}
			// extractThumbnail scales to cover the target and crops the center, and
			// OPTIONS_RECYCLE_INPUT frees the decoded bitmap.
			return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (Throwable e) {
			DebugLog.logInfo("ImageDealTool", "getImageThumbnail failed: " + e);
			return null;
		}
	}

	/**
	 * uri转为文件路径: file:// 直接取路径, content:// 查询DATA列
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		// A Uri without a scheme is treated as a plain path.
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(scheme) && context != null) {
			Cursor cursor = null;
			try {
				// Asks the content provider for the DATA column. A provider without it, or an
				// empty cursor, leads to null.
				cursor = context.getContentResolver().query(uri,
						new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						return cursor.getString(index);
					}
				}
			} catch (Exception e) {
				DebugLog.logInfo("ImageDealTool", "getRealFilePath failed: " + e);
			} finally {
				// The cursor is closed on every path, including after an exception.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	/**
	 * 视频缩略图
	 *
	 * @param kind MediaStore.Images.Thumbnails.MINI_KIND(1) 或 MICRO_KIND(3)
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		if (videoPath == null) {
			return null;
		}
		try {
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
			// Without a positive target size, the thumbnail comes back at the size the chosen kind
			// yields.
			if (bitmap == null || width <= 0 || height <= 0) {
				return bitmap;
			}
			return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (Throwable e) {
			DebugLog.logInfo("ImageDealTool", "getVideoThumbnail failed: " + e);
			return null;
		}
	}

	/**
	 * 2的幂采样率, 使解码结果不小于目标尺寸
	 */
	private static int sampleSize(int srcW, int srcH, int reqW, int reqH) {
		int sample = 1;
		// Non-positive sizes give 1, which means no sampling.
		if (srcW <= 0 || srcH <= 0 || reqW <= 0 || reqH <= 0) {
			return sample;
		}
		// Doubles while one more halving still covers both targets. Example: 4000x3000 toward
		// 1280x1280 stops at 2, since 4000/4 = 1000 < 1280.
		while (srcW / (sample * 2) >= reqW && srcH / (sample * 2) >= reqH) {
			sample *= 2;
		}
		return sample;
	}
}
