package com.acpbase.common.util.newimage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 保存图片: execute(url, destPath) takes the picture's bytes (memory cache or download) off the
 * main thread, writes them to destPath and then shows a toast on the main thread.
 */
public class SaveImageTask {

	private final Context context;

	public SaveImageTask(Context context) {
		this.context = context;
	}

	public void execute(final String url, final String destPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = save(url, destPath);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(ok, destPath);
					}
				});
			}
		}, "SaveImageTask").start();
	}

	private boolean save(String url, String destPath) {
		if (url == null || destPath == null) {
			return false;
		}
		byte[] data = ImageLoaderUtils.getInstance(context).getImageBytes(url);
		if (data == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			File file = new File(destPath);
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			out = new FileOutputStream(file);
			out.write(data);
			return true;
		} catch (Exception e) {
			Log.w("SaveImageTask", "save failed " + destPath + ": " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	protected void onPostExecute(boolean ok, String destPath) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, ok ? "图片已保存到" + destPath : "图片保存失败", Toast.LENGTH_SHORT).show();
	}
}
