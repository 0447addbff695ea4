/*
 * Holds state and helpers shared by the find module: host settings read from an assets properties
 * file, a token login, placeholder drawables, list image sizes, text helpers and navigation to
 * screens. initJcgcsSet reads the settings and creates AcpConfig.S_fppBean if none exists. It
 * announces the first arrival of an agentValue by local broadcast and starts a token login when
 * this call brought a token and nobody is signed in. The placeholders are made in the static
 * initializer and again by later init calls. The image sizes are set only by initImgStaticVaues,
 * so code that reads them earlier sees 0.
 */
package com.cysabex.widget.find.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;

import com.cysabex.widget.control.webview.WebviewUI;
import com.cysabex.widget.find.ui.activity.community.FindUserHomeUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindTieziDetailUI;
import com.cysabex.widget.find.ui.activity.tiezidetail.FindZiXunDetailUI;
import com.cysabex.widget.find.ui.activity.user.FindUserVerifyUserUI;
import com.acpbase.common.config.AcpConfig;
import com.acpbase.common.domain.AppData;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.util.ActivityTool;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.net.NetConnect;
import com.acpbase.common.util.net.NetParam;
import com.acpbase.member.util.UserTool;
import com.aicai.yingqiu.plugins.FindPluginParamBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 发现模块公共方法: 宿主参数、登录、默认图片、图片尺寸、文本处理和页面跳转
 */
public class FindTool {

	/** 默认头像 */
	public static Drawable S_defaultIconBitmap;
	/** 默认图片(图片加载中) */
	public static BitmapDrawable S_defaultImgBitmap;
	/** 默认球队logo */
	public static Drawable S_defaultTeamBitmap;

	/** 单图大图的显示宽高 */
	public static int S_img_width_big;
	public static int S_img_height_big;
	/** 单图小图的显示边长 */
	public static int S_img_width_small;
	/** 多图时每张图的边长(一行三张) */
	public static int S_img_width_multi;
	/** 观点中球队logo的边长 */
	public static int S_img_height_team;

	/** 宿主交给本模块的参数文件(assets) */
	private static final String SETTINGS_FILE = "find_settings.properties";

	/** 宿主的agentValue, null表示还没有读取过参数文件 */
	private static String sAgentValue;

	/** 与EmotionUtil中的表情标记相同, 例如 <aicai_emoji_smile> */
	private static final Pattern EMOJI_PATTERN = Pattern.compile("\\<aicai_emoji_\\w+\\>", Pattern.CASE_INSENSITIVE);

	static {
		// Views may read the default drawables before any screen has called an init method.
		initDefaultBitmaps(getAppContext(null));
	}

	/**
	 * 读取宿主参数(apiHost、agentValue、token)。已有的AcpConfig.S_fppBean保持不变
	 */
	public static void initJcgcsSet(Context context, Object param) {
		// Falls back on UiTool's captured context. If neither context exists, the settings cannot
		// be read and nothing changes.
		Context appContext = getAppContext(context);
		if (appContext == null) {
			return;
		}
		// Taken before the reload, so the broadcast below fires only when the agent value goes
		// from absent to present, not on every call.
		boolean hadAgentValue = StringTool.isNotNull(sAgentValue);
		Properties settings = loadSettings(appContext);
		// A missing key or a missing file stores "" rather than null, so hasAgentValue will not
		// read the file again.
		sAgentValue = settings.getProperty("agentValue", "").trim();
		boolean newToken = false;
		// An existing bean wins over the file; in that case newToken stays false and no login
		// starts.
		if (AcpConfig.S_fppBean == null) {
			FindPluginParamBean bean = new FindPluginParamBean();
			bean.apiHost = settings.getProperty("apiHost", "").trim();
			String token = settings.getProperty("token", "").trim();
			bean.token = StringTool.isNotNull(token) ? token : null;
			AcpConfig.S_fppBean = bean;
			newToken = bean.token != null;
		}
		initDefaultBitmaps(appContext);
		DebugLog.logInfo("FindTool initJcgcsSet agentValue:" + sAgentValue);
		if (!hadAgentValue && hasAgentValue()) {
			// Lists that waited for the agent value load now.
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("intent_getAgentValue"));
		}
		// A token handed over by the host means the user is already signed in there.
		if (newToken && !UserTool.isLogin()) {
			loginAicaiByToken(appContext, "0");
		}
	}

	/**
	 * 是否已经有宿主的agentValue(没有时发现的列表不请求数据)
	 */
	public static boolean hasAgentValue() {
		// Null means nothing has been read yet, so the file is opened lazily here. Once a value,
		// even "", is stored, the file is not read again.
		if (sAgentValue == null) {
			Context appContext = getAppContext(null);
			if (appContext != null) {
				sAgentValue = loadSettings(appContext).getProperty("agentValue", "").trim();
			}
		}
		return StringTool.isNotNull(sAgentValue);
	}

	/**
	 * 用AcpConfig.S_fppBean.token查询当前会员(querySnsMember.do, watchId=0), 填写AppData.userData,
	 * 成功后发送广播intent_loginSuc和intent_loginsecced, 失败发送intent_loginFail
	 *
	 * @param type 登录来源, 只用于日志
	 */
	public static void loginAicaiByToken(Context context, final String type) {
		final Context appContext = getAppContext(context);
		if (appContext == null) {
			return;
		}
		// Without a token the login fails at once, and listeners hear intent_loginFail just as
		// after a failed request.
		String token = AcpConfig.S_fppBean == null ? null : AcpConfig.S_fppBean.token;
		if (StringTool.isNull(token)) {
			DebugLog.logInfo("FindTool loginAicaiByToken: no token, type:" + type);
			sendLocalBroadcast(appContext, "intent_loginFail");
			return;
		}
		// Every message is handled the same way: a null obj, a failed parse or a respCode other
		// than "0000" all end in intent_loginFail.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				AppData.UserData userData = null;
				if (msg.obj != null) {
					userData = parseUserData(((BaseBean) msg.obj).getRespMesg());
				}
				if (userData != null) {
					// The global user is replaced only on success; on failure the previous
					// AppData.userData stays.
					AppData.userData = userData;
					DebugLog.logInfo("FindTool loginAicaiByToken success, type:" + type + " memberId:" + userData.getMemberId());
					sendLocalBroadcast(appContext, "intent_loginSuc");
					sendLocalBroadcast(appContext, "intent_loginsecced");
				} else {
					DebugLog.logInfo("FindTool loginAicaiByToken failed, type:" + type);
					sendLocalBroadcast(appContext, "intent_loginFail");
				}
			}
		};
		String url = FindUrlTool.getQuerySnsMemberURL(0);
		// A fresh NetConnect is used, so this login needs no connection from the caller.
		new NetConnect().addNet(new NetParam(appContext, url, null, handler, 0));
	}

	/**
	 * 按屏幕宽度计算列表图片的显示尺寸, 并准备默认图片
	 */
	public static void initImgStaticVaues(Context context) {
		if (context == null) {
			return;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Screen size is taken from DisplayMetrics only when AcpConfig has none yet, so a value
		// set elsewhere is kept.
		if (AcpConfig.S_scrWidth <= 0) {
			AcpConfig.S_scrWidth = dm.widthPixels;
		}
		if (AcpConfig.S_scrHeight <= 0) {
			AcpConfig.S_scrHeight = dm.heightPixels;
		}
		int scrWidth = AcpConfig.S_scrWidth;
		// Rows have 16dp padding on each side; three thumbnails leave two gaps between them.
		int contentWidth = scrWidth - UiTool.dpToPx(context, 16) * 2;
		S_img_width_big = contentWidth;
		// Example, assuming dpToPx gives 48px for 16dp and 15px for 5dp on a 1080px screen:
		// content 984, big 984x553 (16:9), small 492, multi (984-30)/3 = 318.
		S_img_height_big = contentWidth * 9 / 16;
		S_img_width_small = contentWidth / 2;
		S_img_width_multi = (contentWidth - UiTool.dpToPx(context, 5) * 2) / 3;
		S_img_height_team = UiTool.dpToPx(context, 40);
		initDefaultBitmaps(getAppContext(context));
	}

	/**
	 * 把表情标记替换为指定文字(分享、摘要等不能显示表情的地方)
	 */
	public static String replaceFindEmoji(String text, String replacement) {
		if (text == null) {
			return "";
		}
		Matcher matcher = EMOJI_PATTERN.matcher(text);
		// quoteReplacement keeps $ and \ in the replacement literal, and a null replacement simply
		// deletes the tags. Example: "hi<aicai_emoji_smile>" with "[img]" gives "hi[img]".
		return matcher.replaceAll(Matcher.quoteReplacement(replacement == null ? "" : replacement));
	}

	/**
	 * 超过limit个字符时截取前limit个并加"..."
	 */
	public static String subStringByLimit(String text, int limit) {
		if (text == null) {
			return "";
		}
		// A negative limit leaves the text whole. The suffix makes the result limit+3 long; for
		// example, "abcdef" with limit 3 gives "abc...".
		if (limit >= 0 && text.length() > limit) {
			return text.substring(0, limit) + "...";
		}
		return text;
	}

	/**
	 * 进入内容详情
	 *
	 * @param msgType 1帖子、2观点 -> 帖子详情; 3资讯 -> 资讯详情
	 */
	public static void toContentDetailUI(int msgType, Activity activity, String msgId) {
		if (activity == null || StringTool.isNull(msgId)) {
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("msgId", msgId);
		// Types 1 and 2 share one detail screen. Any other type is only logged, and nothing opens.
		if (msgType == 1 || msgType == 2) {
			ActivityTool.forwardTarget(activity, FindTieziDetailUI.class, intent);
		} else if (msgType == 3) {
			ActivityTool.forwardTarget(activity, FindZiXunDetailUI.class, intent);
		} else {
			DebugLog.logInfo("FindTool toContentDetailUI: unknown msgType " + msgType);
		}
	}

	/**
	 * 进入个人主页(自己的或他人的)
	 */
	public static void toFindUserHomeUI(Activity activity, long memberId) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent();
		// The same memberId opens the own-home or other-home variant, depending on whether it
		// belongs to the signed-in user.
		intent.putExtra("hometype", UserTool.isUserSelf(memberId) ? FindUserHomeUI.MY_HOME_PAGE : FindUserHomeUI.HIS_HOME_PAGE);
		intent.putExtra("watchId", memberId);
		ActivityTool.forwardTarget(activity, FindUserHomeUI.class, intent);
	}

	/**
	 * 进入实名认证, 未登录时先登录
	 */
	public static void toAuthenUI(Context context) {
		if (context == null) {
			return;
		}
		// A signed-out user is sent to login instead, and this call ends there.
		if (!UserTool.isLogin()) {
			ActivityTool.toLoginUi(context);
			return;
		}
		ActivityTool.forwardTarget(context, FindUserVerifyUserUI.class);
	}

	/**
	 * 管理页(网页): 拉黑、禁言、举报、删除
	 *
	 * @param type 1拉黑 2禁言 3举报 4删除
	 * @param msgId 帖子或评论id
	 */
	public static void toAdminManageUI(Context context, int type, long msgId) {
		toAdminManageUI(context, type, msgId, 0);
	}

	/**
	 * 管理页(网页), requestCode > 0 时等待结果(删除成功时返回RESULT_OK)
	 */
	public static void toAdminManageUI(Context context, int type, long msgId, int requestCode) {
		if (context == null) {
			return;
		}
		// Login is checked before the type, so a signed-out user goes to login even for an unknown
		// type.
		if (!UserTool.isLogin()) {
			ActivityTool.toLoginUi(context);
			return;
		}
		String title;
		switch (type) {
		case 1:
			title = "拉黑";
			break;
		case 2:
			title = "禁言";
			break;
		case 3:
			title = "举报";
			break;
		case 4:
			title = "删除";
			break;
		default:
			// An unknown type is logged and opens nothing.
			DebugLog.logInfo("FindTool toAdminManageUI: unknown type " + type);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("uiName", title);
		// The page URL is moved onto the current web host before it is handed to the web view.
		intent.putExtra("url", onCurrentWebHost(FindUrlTool.getAppgegatePageURL(type, msgId)));
		intent.putExtra("newNavigator", true);
		// Only a positive requestCode starts the screen for a result; the three-argument overload
		// passes 0.
		if (requestCode > 0) {
			ActivityTool.forwardTarget(context, WebviewUI.class, requestCode, intent);
		} else {
			ActivityTool.forwardTarget(context, WebviewUI.class, intent);
		}
	}

	/**
	 * FindUrlTool's page constants keep the web host of the moment FindUrlTool was loaded; the
	 * page is put on the host configured now.
	 */
	private static String onCurrentWebHost(String url) {
		// Example: a URL on an old host followed by /info/page becomes S_urlAicai + "/info/page".
		// A URL without "/info/", or an unset S_urlAicai, is returned as is.
		int index = url.indexOf("/info/");
		if (index < 0 || AcpConfig.S_urlAicai == null) {
			return url;
		}
		return AcpConfig.S_urlAicai + url.substring(index);
	}

	private static AppData.UserData parseUserData(String jsonStr) {
		if (StringTool.isNull(jsonStr)) {
			return null;
		}
		try {
			JSONObject root = JSON.parseObject(jsonStr);
			JSONObject ro = root == null ? null : root.getJSONObject("ro");
			JSONObject member = root == null ? null : root.getJSONObject("snsMember");
			// Success needs both respCode "0000" in ro and a snsMember object. Anything else,
			// including malformed JSON caught below, yields null.
			if (ro == null || !"0000".equals(ro.getString("respCode")) || member == null) {
				return null;
			}
			AppData.UserData userData = new AppData.UserData();
			// Absent fields come through as 0 from getLongValue and as null from getString.
			userData.setMemberId(member.getLongValue("memberId"));
			userData.setAccount(member.getString("account"));
			userData.setHeadUrl(member.getString("logoUrl"));
			userData.setName(member.getString("realName"));
			userData.setMobile(member.getString("mobile"));
			userData.setCertNo(member.getString("certNo"));
			return userData;
		} catch (Exception e) {
			DebugLog.logInfo("FindTool parseUserData failed: " + e);
			return null;
		}
	}

	private static void sendLocalBroadcast(Context context, String action) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
	}

	private static Properties loadSettings(Context context) {
		Properties properties = new Properties();
		InputStream in = null;
		// A missing or unreadable file is only logged. The caller then gets empty Properties and
		// falls back on its defaults.
		try {
			in = context.getAssets().open(SETTINGS_FILE);
			properties.load(in);
		} catch (Exception e) {
			DebugLog.logInfo("FindTool: " + SETTINGS_FILE + " not readable: " + e);
		} finally {
			// The stream is closed in every case. A failure on close is ignored, since by then the
			// load has already succeeded or failed.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		return properties;
	}

	/**
	 * The application context of the given context, else the one UiTool captured when the first
	 * screen started.
	 */
	private static Context getAppContext(Context context) {
		if (context != null) {
			// Prefers the application context; a context whose getApplicationContext returns null
			// is used itself.
			return context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}
		return UiTool.getAppContext();
	}

	private static void initDefaultBitmaps(Context context) {
		if (context == null) {
			return;
		}
		try {
			// Each placeholder is decoded once. Later calls skip fields already set, so the
			// several init paths cost nothing after the first.
			if (S_defaultIconBitmap == null) {
				S_defaultIconBitmap = loadBitmapDrawable(context, "find_user_head_img_default");
			}
			if (S_defaultImgBitmap == null) {
				S_defaultImgBitmap = loadBitmapDrawable(context, "find_img_default");
			}
			if (S_defaultTeamBitmap == null) {
				S_defaultTeamBitmap = loadBitmapDrawable(context, "find_team_logo_default");
			}
		} catch (Throwable e) {
			DebugLog.logInfo("FindTool initDefaultBitmaps failed: " + e);
		}
	}

	/**
	 * Always a BitmapDrawable: callers take its Bitmap as the loading placeholder.
	 */
	private static BitmapDrawable loadBitmapDrawable(Context context, String name) {
		// The resource is looked up by name, so a missing drawable gives 0 and decoding is
		// skipped.
		int resId = UiTool.getResId(context, "drawable", name);
		Bitmap bitmap = null;
		if (resId != 0) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		}
		if (bitmap == null) {
			// Fallback: a 4x4 light-gray bitmap, so the returned drawable always has a Bitmap.
			bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.LTGRAY);
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
