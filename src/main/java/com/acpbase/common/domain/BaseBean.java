package com.acpbase.common.domain;

import java.io.Serializable;

/**
 * 接口返回的基础数据. NetConnect builds it from the answer body with fastjson; ro comes from the
 * body's "ro" object and respMesg holds the whole body text, which callers parse again into their
 * own beans.
 */
public class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 返回状态: respCode "0000" success, "1111" re-login, other codes are failures. */
	public RoBean ro;

	/** 返回的原始内容 (the whole answer body). */
	public String respMesg;

	public BaseBean() {
	}

	public RoBean getRo() {
		return ro;
	}

	public void setRo(RoBean ro) {
		this.ro = ro;
	}

	public String getRespMesg() {
		return respMesg;
	}

	public void setRespMesg(String respMesg) {
		this.respMesg = respMesg;
	}

	public static class RoBean implements Serializable {

		private static final long serialVersionUID = 1L;

		public String respCode;
		public String respMesg;
	}
}
