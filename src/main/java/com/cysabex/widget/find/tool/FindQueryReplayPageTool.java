/*
 * Loads one page of replies to a post and hands the parsed FindReplayBean to a callback on the
 * main thread. It follows the same check, parse and respCode steps as the other query tools of
 * this package.
 */
package com.cysabex.widget.find.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysabex.widget.find.domain.detail.FindReplayBean;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.util.net.NetConnect;
import com.acpbase.common.util.net.NetParam;
import com.alibaba.fastjson.JSON;

/**
 * 帖子详情: 分页查询回复(queryReplyPage.do)
 */
public class FindQueryReplayPageTool {

	private static final int QUERY_REPLAY_PAGE = 0;

	/**
	 * 分页查询回复
	 *
	 * @param pn    页码(从1开始)
	 * @param ps    每页条数
	 * @param msgId 帖子id
	 */
	public void queryRepalyPage(Context context, NetConnect netConnect, int pn, int ps, long msgId,
			final QueryRepalyPageCallBack callBack) {
		// A new main-looper handler is made per call, so overlapping page requests each report to
		// the callback they were made with.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (callBack == null) {
					return;
				}
				String error = FindQueryStatusTool.checkMessage(msg);
				if (error != null) {
					callBack.queryReplayPageFail(error);
					return;
				}
				String jsonStr = ((BaseBean) msg.obj).getRespMesg();
				FindReplayBean bean;
				try {
					bean = JSON.parseObject(jsonStr, FindReplayBean.class);
				} catch (Exception e) {
					bean = null;
				}
				// A missing ro counts as bad data, since without it there is no response code to
				// tell success from failure.
				if (bean == null || bean.ro == null) {
					callBack.queryReplayPageFail("数据格式异常,请稍后再试");
				} else if ("0000".equals(bean.ro.respCode)) {// 请求成功
					callBack.queryReplayPageSuccess(bean);
				} else {
					callBack.queryReplayPageFail(bean.ro.respMesg);
				}
			}
		};
		// The page number, page size and post id all go into the URL built by FindUrlTool.
		String url = FindUrlTool.getQueryReplayPageURL(pn, ps, msgId);
		netConnect.addNet(new NetParam(context, url, null, handler, QUERY_REPLAY_PAGE));
	}

	/**
	 * 分页查询回复回调
	 */
	public interface QueryRepalyPageCallBack {
		void queryReplayPageSuccess(FindReplayBean bean);

		void queryReplayPageFail(String respMsg);
	}
}
