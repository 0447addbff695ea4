package com.acpbase.common.config;

import com.aicai.yingqiu.plugins.FindPluginParamBean;

/**
 * 全局配置. The addresses are plain statics (not final) so that a test or the host can point
 * them at another server before the screens start; they default to this machine.
 */
public class AcpConfig {

	/** 比分/社区接口地址: every /sns, /matchcenter, /support and /info/queryMatchEvent.do call. */
	public static String S_serverScoreURL = "http://127.0.0.1:8765";

	/** 网页地址: pages shown in a WebView or shared as links. */
	public static String S_urlAicai = "http://127.0.0.1:8765";

	/** What the host app hands the module (account host, token); null until someone sets it. */
	public static FindPluginParamBean S_fppBean = null;

	/** 屏幕宽高(像素), recorded by BaseUI.onCreate from the display metrics. */
	public static int S_scrWidth = 720;
	public static int S_scrHeight = 1280;
}
