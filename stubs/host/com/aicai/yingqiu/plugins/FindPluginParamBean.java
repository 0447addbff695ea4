// Stand-in for the host app's plugin parameter bean. The host app is not part of this program;
// in this program the values come from src/main/assets/find_settings.properties (FindTool) or
// from a test.
package com.aicai.yingqiu.plugins;

public class FindPluginParamBean {

	/** 账户接口地址 (the /api/... account calls) */
	public String apiHost;

	/** 登录令牌 (sid) */
	public String token;

	public FindPluginParamBean() {
	}
}
