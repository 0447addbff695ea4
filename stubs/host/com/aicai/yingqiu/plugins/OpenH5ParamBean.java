// Stand-in for the host app's request bean for AicaiClient.nativeOpenH5. The host app is not part
// of this program.
package com.aicai.yingqiu.plugins;

public class OpenH5ParamBean {

	public String type;		// e.g. "viewChange", "identitySuccess"
	public String name;		// e.g. "home", "match"
	public String postId;
	public String token;

	public OpenH5ParamBean() {
	}

	public OpenH5ParamBean(String type, String name, String token) {
		this.type = type;
		this.name = name;
		this.token = token;
	}

	@Override
	public String toString() {
		return "OpenH5ParamBean{type=" + type + ", name=" + name + ", postId=" + postId + ", token=" + token + "}";
	}
}
