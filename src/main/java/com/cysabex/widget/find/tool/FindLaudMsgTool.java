/*
 * Sends like and vote requests for a post through a NetConnect supplied by the caller, each with
 * its own Handler, so nothing is kept between calls. Tag 0 marks a response, and its body is
 * parsed as JSON. A respCode of "0000" goes to the success method with the parsed bean; anything
 * else goes to the failure method with the server message, or with an empty string when the body
 * is empty, missing or cannot be parsed. A network error only shows a toast.
 */
package com.cysabex.widget.find.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cysabex.widget.find.domain.detail.FindQueryStatusBean;
import com.cysabex.widget.find.domain.detail.VoteBackBean;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.UiTool;
import com.acpbase.common.util.net.NetConnect;
import com.acpbase.common.util.net.NetParam;
import com.alibaba.fastjson.JSON;

public class FindLaudMsgTool {
	
	/**
	 * 点赞帖子
	 * 
	 * @param context 
	 * @param netConnect
	 * @param msgId
	 * @param likeFlag
	 * @param callback
	 */
	public static void laudMsg(final Context context, NetConnect netConnect, long msgId,boolean likeFlag, final LaudMsgCallBack callback) {

		// The Handler is created on the calling thread, so laudMsg must be called where a Looper
		// runs. The callback is used without a null check.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0:
					if (msg.obj != null) {
						BaseBean baseBean = (BaseBean) msg.obj;
						String jsonStr = baseBean.getRespMesg();
						if (StringTool.isNotNull(jsonStr)) {
							try {
								FindQueryStatusBean bean = JSON.parseObject(jsonStr, FindQueryStatusBean.class);
								if ("0000".equals(bean.ro.respCode)) {
									callback.laudMsgSuccess(bean);
								} else {
									callback.laudMsgFail(bean.ro.respMesg);
								}
							} catch (Exception e) {
								callback.laudMsgFail("");
							}
						} else {
							callback.laudMsgFail("");
						}
					} else {
						callback.laudMsgFail("");
					}
					break;
				// Neither callback method runs on a network error, so a caller must not wait for
				// one.
				case NetConnect.NET_ERROR:
					UiTool.DisplayToast(context, "网络连接错误");
					break;
				}
			}

		};

		String url = FindUrlTool.getLaudMsgURL(msgId,likeFlag);
		NetParam netParam = new NetParam(context, url, null, handler, 0);
		netConnect.addNet(netParam);
	}

	/**
	 * 投票
	 * 
	 * @param context
	 * @param netConnect
	 * @param msgId
	 * @param voteId
	 * @param voteOptionStr
	 * @param callback
	 */
	public static void vote(final Context context, NetConnect netConnect, long msgId, int voteId, String voteOptionStr, final VoteCallBack callback) {

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					if (msg.obj != null) {
						BaseBean baseBean = (BaseBean) msg.obj;
						String jsonStr = baseBean.getRespMesg();
						if (StringTool.isNotNull(jsonStr)) {
							try {
								VoteBackBean bean = JSON.parseObject(jsonStr, VoteBackBean.class);
								if ("0000".equals(bean.ro.respCode)) {
									// Unlike laudMsg, vote accepts a null callback; every call is
									// guarded, so a vote can be sent without listening for the
									// result.
									if (null != callback) {
										callback.voteSuccess(bean);
									}
								} else {
									if (null != callback) {
										callback.voteFail(bean.ro.respMesg);
									}
								}
							} catch (Exception e) {
								if (null != callback) {
									callback.voteFail("");
								}
							}
						} else {
							if (null != callback) {
								callback.voteFail("");
							}
						}
					} else {
						if (null != callback) {
							callback.voteFail("");
						}
					}
					break;
				case NetConnect.NET_ERROR:
					UiTool.DisplayToast(context, "网络连接错误");
					break;
				}
			}

		};

		// voteId and voteOptionStr are passed as given to build the vote URL.
		String url = FindUrlTool.getVoteURL(msgId,voteId,voteOptionStr);
		NetParam netParam = new NetParam(context, url, null, handler, 0);
		netConnect.addNet(netParam);
	}
	
	/**
	 * laudMsgFail receives the server message, or an empty string for an empty or unreadable
	 * response.
	 */
	public interface LaudMsgCallBack{
		public void laudMsgSuccess(FindQueryStatusBean bean);
		public void laudMsgFail(String failStr);
	}
	
	public interface VoteCallBack{
		public void voteSuccess(VoteBackBean bean);
		public void voteFail(String failStr);
	}
}
