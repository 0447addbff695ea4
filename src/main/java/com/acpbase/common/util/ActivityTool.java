package com.acpbase.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.aicai.yingqiu.plugins.AicaiClient;
import com.cysabex.widget.find.ui.activity.user.FindLoginUI;

import java.io.Serializable;

/**
 * 界面跳转工具.
 * <ul>
 * <li>by Class: starts that Activity of this program;</li>
 * <li>by ui key: "uikey_user_login" opens this program's FindLoginUI; every other key names a page
 * of the host app, which is handed to the host bridge (AicaiClient) and starts nothing here.</li>
 * </ul>
 * Extras: String[][] {{key, value}, ...} as String extras, an Intent's extras (and action, data,
 * flags) copied, or one Serializable under a key. An int requestCode >= 0 starts the Activity for
 * a result when the context is an Activity (a negative one starts it plainly).
 */
public class ActivityTool {

	private static final String TAG = "ActivityTool";

	/** 登录界面 */
	public static final String UIKEY_USER_LOGIN = "uikey_user_login";

	private static final int NO_REQUEST = -1;

	// ------------------------- by Class -------------------------

	public static void forwardTarget(Context context, Class<?> cls) {
		start(context, cls, NO_REQUEST, null);
	}

	public static void forwardTarget(Context context, Class<?> cls, Intent intent) {
		start(context, cls, NO_REQUEST, intent);
	}

	public static void forwardTarget(Context context, Class<?> cls, int requestCode, Intent intent) {
		start(context, cls, requestCode, intent);
	}

	public static void forwardTarget(Context context, Class<?> cls, String[][] params) {
		start(context, cls, NO_REQUEST, toIntent(params));
	}

	/** value travels as a Serializable extra under key (e.g. "findParamBean") */
	public static void forwardTarget(Context context, Class<?> cls, String key, Serializable value) {
		Intent intent = new Intent();
		intent.putExtra(key, value);
		start(context, cls, NO_REQUEST, intent);
	}

	// ------------------------- by ui key -------------------------

	public static void forwardTarget(Context context, String uiKey) {
		forwardUiKey(context, uiKey, NO_REQUEST, null);
	}

	public static void forwardTarget(Context context, String uiKey, int requestCode) {
		forwardUiKey(context, uiKey, requestCode, null);
	}

	public static void forwardTarget(Context context, String uiKey, Intent intent) {
		forwardUiKey(context, uiKey, NO_REQUEST, intent);
	}

	public static void forwardTarget(Context context, String uiKey, String[][] params) {
		forwardUiKey(context, uiKey, NO_REQUEST, toIntent(params));
	}

	public static void forwardTarget(Context context, String uiKey, int requestCode, String[][] params) {
		forwardUiKey(context, uiKey, requestCode, toIntent(params));
	}

	/** 打开登录界面 */
	public static void toLoginUi(Context context) {
		forwardUiKey(context, UIKEY_USER_LOGIN, NO_REQUEST, null);
	}

	// ------------------------- 内部 -------------------------

	private static void forwardUiKey(Context context, String uiKey, int requestCode, Intent intent) {
		if (UIKEY_USER_LOGIN.equals(uiKey)) {
			start(context, FindLoginUI.class, requestCode, intent);
			return;
		}
		// A page of the host app: this program does not have it.
		Bundle extras = intent != null ? intent.getExtras() : null;
		Log.i(TAG, "host page " + uiKey + " handed to the host bridge");
		AicaiClient.openHostUi(context, uiKey, extras);
	}

	private static Intent toIntent(String[][] params) {
		Intent intent = new Intent();
		if (params != null) {
			for (String[] pair : params) {
				if (pair != null && pair.length >= 2 && pair[0] != null) {
					intent.putExtra(pair[0], pair[1]);
				}
			}
		}
		return intent;
	}

	private static void start(Context context, Class<?> cls, int requestCode, Intent extras) {
		if (context == null || cls == null) {
			Log.w(TAG, "forwardTarget without context or target");
			return;
		}
		Intent intent = extras != null ? new Intent(extras) : new Intent();
		intent.setClass(context, cls);
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (requestCode >= 0) {
				activity.startActivityForResult(intent, requestCode);
			} else {
				activity.startActivity(intent);
			}
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
