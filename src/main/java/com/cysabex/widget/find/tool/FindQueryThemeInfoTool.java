/*
 * Fetches a post's detail for the detail screen, and separately reports a view of the post to the
 * server. queryThemeInfo follows the shared pattern: checkMessage for transport failures, a parse
 * into FindTieZiDetailBean, and respCode "0000" for success. addClickCount has no callback and
 * only logs the response code it gets.
 */
package com.cysabex.widget.find.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysabex.widget.find.domain.detail.FindTieZiDetailBean;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.net.NetConnect;
import com.acpbase.common.util.net.NetParam;
import com.alibaba.fastjson.JSON;

/**
 * 帖子详情: 查询帖子信息(queryThemeInfo.do)、增加点击数(addClickCount.do)
 */
public class FindQueryThemeInfoTool {

	private static final int QUERY_THEME_INFO = 0;
	private static final int ADD_CLICK_COUNT = 1;

	/**
	 * 查询帖子详情
	 *
	 * @param msgId  帖子id
	 * @param clubId 吧id(首次加载为0)
	 */
	public void queryThemeInfo(Context context, NetConnect netConnect, long msgId, long clubId,
			final QueryThemeInfoCallBack callBack) {
		// One handler per request, so two requests in flight each reach their own callback.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (callBack == null) {
					return;
				}
				String error = FindQueryStatusTool.checkMessage(msg);
				if (error != null) {
					callBack.queryThemeInfoFail(error);
					return;
				}
				String jsonStr = ((BaseBean) msg.obj).getRespMesg();
				FindTieZiDetailBean bean;
				try {
					bean = JSON.parseObject(jsonStr, FindTieZiDetailBean.class);
				} catch (Exception e) {
					bean = null;
				}
				// A parse failure and a body without ro end in the same format-error message, so
				// the caller has one failure path for bad data.
				if (bean == null || bean.ro == null) {
					callBack.queryThemeInfoFail("数据格式异常,请稍后再试");
				} else if ("0000".equals(bean.ro.respCode)) {// 请求成功
					callBack.queryThemeInfoSuccess(bean);
				} else {
					callBack.queryThemeInfoFail(bean.ro.respMesg);
				}
			}
		};
		// clubId may be 0 on first load and is passed into the URL unchanged.
		String url = FindUrlTool.getQueryThemeInfoURL(msgId, clubId);
		netConnect.addNet(new NetParam(context, url, null, handler, QUERY_THEME_INFO));
	}

	/**
	 * 增加帖子点击数, 结果不影响界面
	 */
	public void addClickCount(Context context, NetConnect netConnect, final long msgId) {
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				BaseBean bean = (BaseBean) msg.obj;
				// Null-safe: a network error or a bean without ro logs a null code instead of
				// throwing on the main thread.
				String code = bean != null && bean.ro != null ? bean.ro.respCode : null;
				DebugLog.logInfo("addClickCount msgId:" + msgId + " respCode:" + code);
			}
		};
		String url = FindUrlTool.getAddClickCount(msgId);
		netConnect.addNet(new NetParam(context, url, null, handler, ADD_CLICK_COUNT));
	}

	/**
	 * 查询帖子详情回调
	 */
	public interface QueryThemeInfoCallBack {
		void queryThemeInfoSuccess(FindTieZiDetailBean bean);

		void queryThemeInfoFail(String respMsg);
	}
}
