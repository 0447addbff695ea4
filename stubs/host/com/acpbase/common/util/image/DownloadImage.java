package com.acpbase.common.util.image;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.acpbase.common.domain.AdImgListBean;

/**
 * 广告图. The ad service behind it is not part of this program, so the callback gets an empty
 * list on the main thread (the banner then hides itself).
 */
public class DownloadImage {

	public interface DownloadImageCallback {
		void onGetGgList(AdImgListBean listBean, String place);
	}

	public static void getAdImagesList(Context context, final String place, Object extra,
			final DownloadImageCallback callback) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onGetGgList(new AdImgListBean(), place);
			}
		});
	}
}
