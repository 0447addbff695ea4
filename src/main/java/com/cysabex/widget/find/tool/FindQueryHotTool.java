/*
 * Requests recommended people or teams and reports the parsed result to a callback on the main
 * thread. The handler first asks FindQueryStatusTool.checkMessage about network or empty-body
 * failures. It then parses the body into FindHotBean and treats respCode "0000" as success; any
 * other code passes the server's message to the failure callback.
 */
package com.cysabex.widget.find.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysabex.widget.find.domain.content.FindHotBean;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.util.net.NetConnect;
import com.acpbase.common.util.net.NetParam;
import com.alibaba.fastjson.JSON;


/**
 * 推荐关注: 查询推荐的人/球队(queryHot.do)
 */
public class FindQueryHotTool {

	private static final int QUERY_HOT = 0;

	/**
	 * @param focusType 1 推荐的人(followList); 2 推荐的球队(footballList, basketBallList)
	 */
	public static void queryHotData(Context context, NetConnect netConnect, int focusType,
			final QueryHotCallback callback) {
		// Bound to the main looper so callbacks can touch views. Each call makes its own handler,
		// which captures its own callback.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (callback == null) {
					return;
				}
				String error = FindQueryStatusTool.checkMessage(msg);
				if (error != null) {
					callback.queryHotFail(error);
					return;
				}
				String jsonStr = ((BaseBean) msg.obj).getRespMesg();
				FindHotBean bean;
				// A parse exception is turned into null, so it ends in the same format-error
				// failure as a body without ro.
				try {
					bean = JSON.parseObject(jsonStr, FindHotBean.class);
				} catch (Exception e) {
					bean = null;
				}
				if (bean == null || bean.ro == null) {
					callback.queryHotFail("数据格式异常,请稍后再试");
				} else if ("0000".equals(bean.ro.respCode)) {// 请求成功
					callback.queryHotSuccess(bean);
				} else {
					callback.queryHotFail(bean.ro.respMesg);
				}
			}
		};
		String url = FindUrlTool.getQueryHotURL(focusType);
		netConnect.addNet(new NetParam(context, url, null, handler, QUERY_HOT));
	}

	/**
	 * 推荐数据回调
	 */
	public interface QueryHotCallback {
		void queryHotSuccess(FindHotBean hotBean);

		void queryHotFail(String respMsg);
	}
}
