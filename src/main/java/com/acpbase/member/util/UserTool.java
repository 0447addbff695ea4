package com.acpbase.member.util;

import com.acpbase.common.domain.AppData;
import com.acpbase.common.util.StringTool;

/**
 * 用户状态工具 (AppData.userData is null while logged out).
 */
public class UserTool {

	/** 是否登录 */
	public static boolean isLogin() {
		return AppData.userData != null;
	}

	/** 是否实名认证: logged in and an identity number is known */
	public static boolean isAuthen() {
		return isLogin() && StringTool.isNotNull(AppData.userData.getCertNo());
	}

	/** 是否当前用户 */
	public static boolean isUserSelf(long memberId) {
		return isLogin() && AppData.userData.getMemberId() == memberId;
	}
}
