/*
 * Sends one post-removal request through a NetConnect supplied by the caller and reports the
 * server's verdict to a CutPostsCallBack. The instance holds the callback and the context that its
 * single handler reads. A later call replaces the callback, so every response still pending goes
 * to the newest one.
 */
package com.cysabex.widget.find.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.net.NetConnect;
import com.acpbase.common.util.net.NetParam;
import com.alibaba.fastjson.JSON;

public class FindCutPostsTool {

	private Context mContext;
	private CutPostsCallBack mCutCallBack;

	/**
	 * The response body is itself JSON with an ro block, and its respMesg goes to success or
	 * failure. An empty body or JSON that cannot be parsed fails with an empty string.
	 */
	private Handler cutPostsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				if (msg.obj != null) {
					BaseBean baseBean = (BaseBean) msg.obj;
					String jsonStr = baseBean.getRespMesg();
					if (StringTool.isNotNull(jsonStr)) {
						try {
							BaseBean bean = JSON.parseObject(jsonStr, BaseBean.class);
							if ("0000".equals(bean.ro.respCode)) {
								mCutCallBack.cutPostSuccess(bean.ro.respMesg);
							} else {
								mCutCallBack.cutPostsFail(bean.ro.respMesg);
							}
						} catch (Exception e) {
							mCutCallBack.cutPostsFail("");
						}
					} else {
						mCutCallBack.cutPostsFail("");
					}
				} else {
					mCutCallBack.cutPostsFail("");
				}
				break;
			// A network error shows a toast and calls neither callback method.
			case NetConnect.NET_ERROR:
				UiTool.DisplayToast(mContext, "网络连接错误");
				break;
			}
		}

	};

	public void cutPosts(Context context, NetConnect netConnect, String foulType, long msgId, CutPostsCallBack callback) {

		this.mCutCallBack = callback;
		// Only the first context is kept; the network-error toast uses it.
		if (mContext == null)
			this.mContext = context;

		String url = FindUrlTool.getCutPostsURL(foulType, msgId);
		NetParam netParam = new NetParam(context, url, null, cutPostsHandler, 0);
		netConnect.addNet(netParam);
	}

	public interface CutPostsCallBack {
		public void cutPostSuccess(String sucessStr);

		public void cutPostsFail(String failStr);
	}
}
