package com.acpbase.common.util.xml;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.acpbase.common.domain.BaseBean;

/**
 * 网络结果回调. NetConnect calls, on the main thread, handleFirst() and then one of
 * handleBean(tag, bean) (an answer), handleBeanNull() (an empty answer) or handleNetError()
 * (no answer: I/O error or an HTTP status other than 200).
 */
public class BaseNetHandler extends Handler {

	public Context context;

	public BaseNetHandler(Context context) {
		super(Looper.getMainLooper());
		this.context = context;
	}

	/** 每次结果之前 */
	public void handleFirst() {
	}

	/** 收到数据 */
	public void handleBean(int tag, BaseBean bean) {
	}

	/** 返回内容为空 */
	public void handleBeanNull() {
		Log.w("BaseNetHandler", "empty answer");
	}

	/** 网络错误 */
	public void handleNetError() {
		if (context != null) {
			Toast.makeText(context, "网络连接错误，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}
}
