/*
 * Base screen for showing a web page. initView finds the title bar, progress bar, optional share
 * button and WebView by resource name, configures the WebView, appends the login token to network
 * urls, writes it as a cookie and loads the page. Sharing injects JavaScript that calls the
 * GetShareParam bridge with title, description and first image; whichever comes first, the bridge
 * reply or the 800 ms timeout, clears sharePending and shares, and the later one finds the flag
 * cleared. Back steps through web history unless isDirectClose returns true, and onDestroy tears
 * the WebView down.
 */
package com.cysabex.widget.control.webview;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cysabex.widget.control.share.ShareBean;
import com.cysabex.widget.control.share.ShareTool;
import com.acpbase.common.config.AcpConfig;
import com.acpbase.common.ui.BaseUI;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;

import java.net.URLEncoder;

/**
 * 网页界面的基类: WebView设置、登录cookie、进度、返回键和网页分享
 * 布局中使用的id: tv_back, tv_name_bar, pb_loading, tv_share(可选), uservipwebView
 */
public class BaseWebviewUI extends BaseUI {

	/** 分享时等待网页返回分享参数的最长时间 */
	private static final long SHARE_PARAM_TIMEOUT = 800;

	/**
	 * 网页通过GetShareParam.getShareParam(title, content, imgUrl)交回分享参数
	 */
	private static final String SHARE_PARAM_JS = "(function(){"
			+ "var d=document.querySelector('meta[name=description]');"
			+ "var i=document.querySelector('img');"
			+ "var c=d?d.getAttribute('content'):(document.body?document.body.innerText.substring(0,100):'');"
			+ "GetShareParam.getShareParam(document.title||'',c||'',i?i.src:'');})()";

	/**
	 * This is null when the layout has no uservipwebView, and each method checks for that.
	 */
	public WebView webView;
	/** 传入的原始网址(分享使用) */
	public String lastUrl;
	/** WebView实际加载的网址 */
	public String loadUrl;
	/**
	 * Used by subclasses; onCreate keeps any handler already assigned.
	 */
	public Handler mHandler;
	/** 页面类型(intent的type) */
	public String type;
	/** 加载进度 0-100 */
	public int num;
	/**
	 * Optional view; when present, clicks go to loadJsInWebview.
	 */
	public View viewShare;
	/**
	 * Filled by the page bridge or by fillDefaultShareParam, and never cleared, so a later share
	 * reuses it.
	 */
	public String mShareTitle;
	public String mShareImgUrl;
	/**
	 * The share body, which falls back to the share title.
	 */
	public String webContent;
	/**
	 * Cancelled in onDestroy when set.
	 */
	public WebViewTask webViewTask;

	private TextView titleView;
	private View progressView;
	/**
	 * The title given to initView. When it is non-empty, onReceivedTitle leaves the title bar
	 * alone; it is also a fallback share title.
	 */
	private String pageTitle;
	/** 一次分享请求正在等待网页的参数 */
	private boolean sharePending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mHandler == null) {
			mHandler = new Handler();
		}
	}

	/**
	 * 找到标题栏和WebView, 设置标题并加载网址
	 */
	protected void initView(String title, String url) {
		pageTitle = title;
		View back = findViewById(UiTool.getResId("id", "tv_back"));
		titleView = (TextView) findViewById(UiTool.getResId("id", "tv_name_bar"));
		progressView = findViewById(UiTool.getResId("id", "pb_loading"));
		viewShare = findViewById(UiTool.getResId("id", "tv_share"));
		webView = (WebView) findViewById(UiTool.getResId("id", "uservipwebView"));
		if (titleView != null) {
			titleView.setText(StringTool.isNotNull(title) ? title : "");
		}
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		if (viewShare != null) {
			viewShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadJsInWebview();
				}
			});
		}
		// Without a WebView the click listeners are still installed, but nothing is configured or
		// loaded.
		if (webView == null) {
			return;
		}
		setWebviewAttributes();
		// The bridge is registered before the first load, because added interfaces only become
		// visible to pages loaded afterwards.
		webView.addJavascriptInterface(new MyAndroidJs(), "GetShareParam");
		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
		if (StringTool.isNull(url)) {
			DebugLog.logInfo("BaseWebviewUI: no url");
			return;
		}
		lastUrl = url.trim();
		loadUrl = URLUtil.isNetworkUrl(lastUrl) ? addSid(lastUrl) : lastUrl;
		if (progressView != null) {
			progressView.setVisibility(View.VISIBLE);
		}
		synCookies(loadUrl);
	}

	/**
	 * WebView的通用设置
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void setWebviewAttributes() {
		if (webView == null) {
			return;
		}
		WebSettings settings = webView.getSettings();
		// JavaScript is required both by the injected share script and by the bridges.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		// A wide viewport with overview mode fits pages to the screen width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(false);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	/**
	 * 把登录凭证(sid)写入该网址的cookie, 然后加载网址
	 */
	public void synCookies(String url) {
		if (StringTool.isNull(url)) {
			return;
		}
		// The cookie is written before loadUrl so the first request already carries it.
		writeSidCookie(url);
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * 分享按钮: 请网页交回分享参数(GetShareParam), 网页没有回应时用页面标题分享
	 */
	public void loadJsInWebview() {
		// With no WebView there is no page to ask, so it shares at once with the defaults.
		if (webView == null) {
			sharePage();
			return;
		}
		sharePending = true;
		// evaluateJavascript leaves the page's url and history alone.
		webView.evaluateJavascript(SHARE_PARAM_JS, null);
		// Fallback for a page that never answers, for example after a script error: share with
		// defaults after 800 ms. If the bridge already replied, the flag is false and this does
		// nothing.
		webView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (sharePending) {
					sharePending = false;
					fillDefaultShareParam();
					sharePage();
				}
			}
		}, SHARE_PARAM_TIMEOUT);
	}

	/**
	 * 分享当前网页
	 */
	public void sharePage() {
		// Only blank values are filled, so values sent by the page take priority.
		fillDefaultShareParam();
		ShareBean shareBean = new ShareBean();
		shareBean.setContext(context);
		shareBean.setTitle(mShareTitle);
		shareBean.setContent(webContent);
		// Prefers the url as given over webView.getUrl(), which would carry the sid parameter and
		// any later navigation.
		shareBean.setUrl(StringTool.isNotNull(lastUrl) ? lastUrl : (webView == null ? null : webView.getUrl()));
		shareBean.contentWeibo = mShareTitle;
		// ShareTool only logs the share type.
		shareBean.setShareType(1);
		ShareTool.share(shareBean);
	}

	/**
	 * true: 返回键直接关闭界面, 不在网页中后退
	 */
	public boolean isDirectClose() {
		return false;
	}

	@Override
	public void onBackPressed() {
		if (!isDirectClose() && webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the flag stops a pending timeout or a late bridge reply from sharing out of a
		// destroyed screen.
		sharePending = false;
		if (webViewTask != null) {
			webViewTask.cancel(true);
		}
		if (webView != null) {
			webView.stopLoading();
			// Clients are detached before destroy so late callbacks no longer reach this activity.
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.destroy();
		}
		super.onDestroy();
	}

	private void fillDefaultShareParam() {
		if (StringTool.isNull(mShareTitle)) {
			String title = webView == null ? null : webView.getTitle();
			// Without a <title> the WebView reports the url instead.
			boolean realTitle = StringTool.isNotNull(title) && !title.contains("://") && !title.startsWith("javascript:");
			mShareTitle = realTitle ? title : pageTitle;
		}
		if (StringTool.isNull(mShareTitle)) {
			// Subclasses with their own initView: the text of the title bar.
			View bar = findViewById(UiTool.getResId("id", "tv_name_bar"));
			if (bar instanceof TextView && ((TextView) bar).getText() != null) {
				mShareTitle = ((TextView) bar).getText().toString();
			}
		}
		if (StringTool.isNull(webContent)) {
			webContent = mShareTitle;
		}
	}

	/**
	 * Null when no login bean is present.
	 */
	private static String getToken() {
		return AcpConfig.S_fppBean == null ? null : AcpConfig.S_fppBean.token;
	}

	private static String addSid(String url) {
		String token = getToken();
		if (StringTool.isNull(token) || url.contains("sid=")) {
			return url;
		}
		try {
			// If encoding fails, the raw token is used.
			token = URLEncoder.encode(token, "UTF-8");
		} catch (Exception e) {
		}
		int hash = url.indexOf('#');
		String fragment = hash >= 0 ? url.substring(hash) : "";
		String base = hash >= 0 ? url.substring(0, hash) : url;
		return base + (base.contains("?") ? "&" : "?") + "sid=" + token + fragment;
	}

	private static void writeSidCookie(String url) {
		// Only http and https urls get the cookie.
		if (!URLUtil.isNetworkUrl(url)) {
			return;
		}
		try {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			String token = getToken();
			// With no token the cookie is written as an empty sid, replacing any earlier sid for
			// that url.
			cookieManager.setCookie(url, "sid=" + (StringTool.isNotNull(token) ? token : ""));
			// flush persists the cookie now instead of waiting for the periodic sync.
			cookieManager.flush();
		} catch (Exception e) {
			DebugLog.logInfo("BaseWebviewUI synCookies failed: " + e);
		}
	}

	/**
	 * 网页调用的分享参数接口(名称GetShareParam)
	 */
	public class MyAndroidJs {

		/**
		 * Bridge calls arrive on a WebView background thread, so fields are updated on the UI
		 * thread, which also orders them with the timeout runnable. Blank arguments keep the
		 * earlier values, and if no share is pending the values are only stored.
		 */
		@JavascriptInterface
		public void getShareParam(final String title, final String content, final String imgUrl) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (StringTool.isNotNull(title)) {
						mShareTitle = title;
					}
					if (StringTool.isNotNull(content)) {
						webContent = content;
					}
					if (StringTool.isNotNull(imgUrl)) {
						mShareImgUrl = imgUrl;
					}
					if (sharePending) {
						sharePending = false;
						fillDefaultShareParam();
						sharePage();
					}
				}
			});
		}
	}

	/**
	 * 网页在WebView中打开, 其他协议(tel:, mailto: ...)交给系统
	 */
	public class MyWebViewClient extends WebViewClient {

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// http, https, empty and javascript: urls stay in the WebView. Other schemes go to
			// ACTION_VIEW and are consumed even when no app handles them.
			if (URLUtil.isNetworkUrl(url) || StringTool.isNull(url) || url.startsWith("javascript:")) {
				return false;
			}
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				DebugLog.logInfo("BaseWebviewUI: no app for " + url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (progressView != null) {
				progressView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 记录加载进度, 没有标题时显示网页标题
	 */
	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Records load progress from 0 to 100.
			num = newProgress;
			// The progress bar is hidden both at 100 and in onPageFinished, whichever comes first.
			if (newProgress == 100 && progressView != null) {
				progressView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Shows the page title only when initView was given no title.
			if (StringTool.isNull(pageTitle) && titleView != null && StringTool.isNotNull(title)) {
				titleView.setText(title);
			}
		}
	}

	/**
	 * 后台写入登录cookie后再加载网址
	 */
	public class WebViewTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Writes the cookie off the UI thread, then loads the url back on it, skipped when the
		 * screen is finishing or the WebView is gone.
		 */
		private final String url;

		public WebViewTask(String url) {
			this.url = url;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			writeSidCookie(url);
			return Boolean.TRUE;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (webView != null && !isFinishing() && StringTool.isNotNull(url)) {
				webView.loadUrl(url);
			}
		}
	}
}
