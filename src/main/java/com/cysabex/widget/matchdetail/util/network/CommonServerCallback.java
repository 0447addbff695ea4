/*
 * Default reactions to request events: network errors and empty responses show a short toast, and
 * handleBean checks the response code; subclasses override what they need.
 */
package com.cysabex.widget.matchdetail.util.network;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.util.ActivityTool;
import com.alibaba.fastjson.JSONObject;

public class CommonServerCallback {

	private Context context;

	public CommonServerCallback(Context context) {
		super();
		this.context = context;
	}

	public void handleBeforeLoad(int resultCode) {

	}

	public void handleFirst() {

	}


	public void handleNetError() {
		Toast.makeText(context, "网络连接错误", Toast.LENGTH_SHORT).show();
	}


	public void handleBeanNull() {
		Toast.makeText(context, "服务器响应失败", Toast.LENGTH_SHORT).show();
	}


	public void handleBean(int resultCode, BaseBean result) {
		// 防止意外的null
		if(result!=null)
		{
			// Reads respCode from the JSON in the response message and forwards to
			// "uikey_user_login" on "1111"; any exception is swallowed, including a failed cast of
			// the context to Activity.
			try{
				// 响应码为1111时跳转登录
				BaseBean orig = JSONObject.parseObject(result.getRespMesg(), BaseBean.class);
				String respCode = orig.getRo().respCode;
				if("1111".equals(respCode)){
					ActivityTool.forwardTarget((Activity)context,"uikey_user_login");
				}
			} catch (Exception e) {}
		}
	}

}
