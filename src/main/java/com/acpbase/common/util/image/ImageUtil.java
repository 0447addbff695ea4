package com.acpbase.common.util.image;

import android.content.Context;

import com.acpbase.common.util.UiTool;

import java.io.File;

/**
 * 图片文件工具.
 */
public class ImageUtil {

	/**
	 * 存储目录: a folder of that name under the app's files dir (created when missing), ending
	 * with a separator so a file name can be appended.
	 */
	public static String getStorageDirectory(String name) {
		Context ctx = UiTool.getAppContext();
		File root = ctx != null ? ctx.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
		File dir = new File(root, name == null ? "" : name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	/** 文件名: the last path segment of the url (without query or fragment). */
	public static String getFileName(String url) {
		if (url == null) {
			return "image_" + System.currentTimeMillis() + ".jpg";
		}
		String path = url;
		int cut = path.indexOf('?');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		cut = path.indexOf('#');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (name.length() == 0) {
			name = "image_" + Math.abs(url.hashCode()) + ".jpg";
		}
		return name;
	}
}
