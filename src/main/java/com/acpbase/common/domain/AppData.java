/*
 * Keeps the logged-in user in one static field shared by the whole process. UserData is a
 * Serializable bean: each field is public and also has a plain getter and setter, so callers may
 * use either. Nothing here copies or checks the values.
 */
package com.acpbase.common.domain;

import java.io.Serializable;

/**
 * 应用数据. userData is null while logged out; FindTool.loginAicaiByToken fills it from the
 * server's snsMember answer.
 */
public class AppData {

	/** 当前登录用户, null = 未登录 */
	public static UserData userData;

	public static class UserData implements Serializable {

		/**
		 * Fixed at 1, so serialized copies stay readable while the fields change in compatible
		 * ways.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * A primitive long, so it reads 0 when the server answer never set it.
		 */
		public long memberId;
		public String account;
		public String name;		// 真实姓名
		public String mobile;	// 手机号码
		public String certNo;	// 身份证号码
		public String headUrl;	// 头像

		public long getMemberId() {
			return memberId;
		}

		public void setMemberId(long memberId) {
			this.memberId = memberId;
		}

		public String getAccount() {
			return account;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getCertNo() {
			return certNo;
		}

		public void setCertNo(String certNo) {
			this.certNo = certNo;
		}

		public String getHeadUrl() {
			return headUrl;
		}

		public void setHeadUrl(String headUrl) {
			this.headUrl = headUrl;
		}
	}
}
