package com.acpbase.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 界面工具. Resources are looked up by name (no R import): getResId("layout", "name").
 * The application Context used by the one-context methods is captured by BaseUI.onCreate and
 * BaseFragment.onAttach (init).
 */
public class UiTool {

	private static final String TAG = "UiTool";

	/** 应用包名, the package of the generated R class */
	private static final String APP_PACKAGE = "com.caltabex.xg";

	private static Context S_appContext;

	/** type/name -> id, so repeated look-ups are cheap */
	private static final ConcurrentHashMap<String, Integer> S_idCache = new ConcurrentHashMap<String, Integer>();

	/**
	 * Keeps the application context of ctx for the look-ups that take no Context.
	 */
	public static void init(Context ctx) {
		if (ctx == null) {
			return;
		}
		Context app = ctx.getApplicationContext();
		S_appContext = app != null ? app : ctx;
	}

	/** The captured application context, or null before any screen started. */
	public static Context getAppContext() {
		return S_appContext;
	}

	/**
	 * 根据名称取资源id, e.g. getResId("id", "tvLogin"); 0 when there is no such resource.
	 */
	public static int getResId(String type, String name) {
		return getResId(S_appContext, type, name);
	}

	public static int getResId(Context context, String type, String name) {
		if (type == null || name == null) {
			return 0;
		}
		if (S_appContext == null) {
			init(context);
		}
		String key = type + "/" + name;
		Integer cached = S_idCache.get(key);
		if (cached != null) {
			return cached;
		}
		int id = 0;
		if (context != null) {
			id = context.getResources().getIdentifier(name, type, context.getPackageName());
		}
		if (id == 0) {
			// No context yet, or another package name: read the generated R class.
			id = getResIdFromR(type, name);
		}
		if (id != 0) {
			S_idCache.put(key, id);
		} else {
			Log.w(TAG, "resource not found: " + key);
		}
		return id;
	}

	private static int getResIdFromR(String type, String name) {
		try {
			Class<?> cls = Class.forName(APP_PACKAGE + ".R$" + type);
			return cls.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	public static int dpToPx(Context context, int dp) {
		Resources res = context != null ? context.getResources() : null;
		return dpToPx(res, dp);
	}

	public static int dpToPx(int dp) {
		return dpToPx(S_appContext != null ? S_appContext.getResources() : null, dp);
	}

	private static int dpToPx(Resources res, int dp) {
		if (res == null) {
			res = Resources.getSystem();
		}
		float density = res.getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/** 显示提示 */
	public static void DisplayToast(Context context, String msg) {
		if (context == null) {
			context = S_appContext;
		}
		if (context == null || msg == null) {
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 更换背景 (a drawable or a color resource) */
	public static void changeBG(View view, int resId, Context context) {
		if (view == null) {
			return;
		}
		view.setBackgroundResource(resId);
	}

	/** 更换文字颜色 (a color or a color selector resource) */
	public static void changeTxtColor(TextView textView, int colorResId, Context context) {
		if (textView == null) {
			return;
		}
		Context ctx = context != null ? context : textView.getContext();
		textView.setTextColor(ctx.getResources().getColorStateList(colorResId));
	}

	/** 设置控件高度(像素) */
	public static void setViewHeight(View view, int height) {
		if (view == null) {
			return;
		}
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			lp.height = height;
		}
		view.setLayoutParams(lp);
	}

	/** 设置控件宽高(像素) */
	public static void setViewWidth(View view, int width, int height) {
		if (view == null) {
			return;
		}
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(width, height);
		} else {
			lp.width = width;
			lp.height = height;
		}
		view.setLayoutParams(lp);
	}
}
