package com.acpbase.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.acpbase.common.domain.ExpandDataBean;

/**
 * 扩展文字 (notice texts). The service behind it is not part of this program, so the callback
 * gets an empty bean (no notices) on the main thread.
 */
public class ExpandTextTool {

	public interface ExpandCallBack {
		void onExpandDataLoaded(ExpandDataBean bean);
	}

	public static void getExpandData(Context context, String id, final ExpandCallBack callBack) {
		if (callBack == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onExpandDataLoaded(new ExpandDataBean());
			}
		});
	}
}
