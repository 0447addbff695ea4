package com.cysabex.widget.control.webview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.acpbase.common.util.UiTool;

/**
 * 通用网页界面
 * intent参数: url 网址; uiName 标题; type 页面类型; newNavigator true 为管理类页面(不显示分享)
 * 管理页(拉黑/禁言/举报/删除)完成后网页调用 androidWebview.finishWithResult(true),
 * 界面以RESULT_OK关闭; androidWebview.closePage() 直接关闭
 * 布局 find_webview_ui: tv_back, tv_name_bar, tv_share, pb_loading, uservipwebView(WebView)
 */
public class WebviewUI extends BaseWebviewUI {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(UiTool.getResId("layout", "find_webview_ui"));
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		String uiName = intent.getStringExtra("uiName");
		type = intent.getStringExtra("type");
		boolean adminPage = intent.getBooleanExtra("newNavigator", false);
		// The bridge must be in place before initView starts loading the page.
		View web = findViewById(UiTool.getResId("id", "uservipwebView"));
		if (web instanceof WebView) {
			((WebView) web).addJavascriptInterface(new WebviewAndroidJs(), "androidWebview");
		}
		initView(uiName, url);
		if (viewShare != null) {
			viewShare.setVisibility(adminPage ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * 网页关闭本界面的接口(名称androidWebview)
	 */
	public class WebviewAndroidJs {

		/**
		 * @param success true: 操作成功, 调用方收到RESULT_OK
		 */
		@JavascriptInterface
		public void finishWithResult(final boolean success) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setResult(success ? RESULT_OK : RESULT_CANCELED);
					finish();
				}
			});
		}

		@JavascriptInterface
		public void closePage() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}
	}
}
