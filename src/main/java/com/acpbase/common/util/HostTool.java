package com.acpbase.common.util;

import com.acpbase.common.config.AcpConfig;

/**
 * 宿主相关工具.
 */
public class HostTool {

	/** The token the host handed over (AcpConfig.S_fppBean.token), or null. */
	public static String getJcgcsToken() {
		if (AcpConfig.S_fppBean == null) {
			return null;
		}
		return AcpConfig.S_fppBean.token;
	}
}
