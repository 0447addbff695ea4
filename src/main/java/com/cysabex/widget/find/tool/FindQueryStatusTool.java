/*
 * Sends three status requests: posting rights in a club, a member's account and mute state, and
 * the viewer's role on a post. Each outcome goes to its own callback on the main thread. Every
 * handler first runs checkMessage, which turns a missing response or empty body into a failure
 * text, then parses the body and branches on the ro respCode, with "0000" as success. checkMessage
 * is package-private and shared with the other query tools here, so its messages are the ones
 * those tools report too.
 */
package com.cysabex.widget.find.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysabex.widget.find.domain.detail.FindQueryStatusBean;
import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.util.StringTool;
import com.acpbase.common.util.net.NetConnect;
import com.acpbase.common.util.net.NetParam;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 用户状态查询: 发帖权限(checkUserClub.do)、会员禁言状态(querySnsMemberStatus.do)、
 * 用户在帖子中的操作权限(queryUserStatusByMsg.do)
 */
public class FindQueryStatusTool {

	private static final int CHECK_USER_CLUB = 0;
	private static final int QUERY_SNS_MEMBER_STATUS = 1;
	private static final int QUERY_USER_STATUS = 2;

	/**
	 * Failure texts shown to the user. checkMessage returns the first two, and the parse branches
	 * return the third.
	 */
	private static final String NET_ERROR = "网络连接错误,请稍后再试";
	private static final String EMPTY_BODY = "服务器响应为空,请稍后再试";
	private static final String BAD_DATA = "数据格式异常,请稍后再试";

	/**
	 * 查询用户能否在指定聊吧发帖(服务器需要时会让用户加入该吧)
	 */
	public void checkUserClub(Context context, NetConnect netConnect, long clubId,
			final CheckUserClubCallBack callBack) {
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (callBack == null) {
					return;
				}
				String error = checkMessage(msg);
				if (error != null) {
					callBack.checkFail(error);
					return;
				}
				// NetConnect already read ro into the bean; the body is read again for status.
				BaseBean bean = (BaseBean) msg.obj;
				JSONObject root;
				try {
					root = JSON.parseObject(bean.getRespMesg());
				} catch (Exception e) {
					root = null;
				}
				// A body that is not a JSON object leaves root null and reports bad data even when
				// ro is present. Example: a "0000" answer with "status":false reports false, and
				// the same answer without status reports true.
				if (root == null || bean.ro == null) {
					callBack.checkFail(BAD_DATA);
				} else if ("0000".equals(bean.ro.respCode)) {// 请求成功
					// Without a status field a success means the viewer may post.
					callBack.checkSuccess(!root.containsKey("status") || root.getBooleanValue("status"));
				} else {
					callBack.checkFail(bean.ro.respMesg);
				}
			}
		};
		String url = FindUrlTool.getCheckUserClubURL(clubId);
		netConnect.addNet(new NetParam(context, url, null, handler, CHECK_USER_CLUB));
	}

	/**
	 * 查询会员状态(账号状态、禁言情况)
	 *
	 * @param watchId 会员id, 0为当前登录用户
	 */
	public void querySnsMemberStatus(Context context, NetConnect netConnect, long watchId,
			final QuerySnsMemberStatusCallBack callBack) {
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (callBack == null) {
					return;
				}
				String error = checkMessage(msg);
				if (error != null) {
					callBack.querySnsMemberStatusFail(error);
					return;
				}
				FindQueryStatusBean.MemberStatusBean bean;
				try {
					bean = JSON.parseObject(((BaseBean) msg.obj).getRespMesg(), FindQueryStatusBean.MemberStatusBean.class);
				} catch (Exception e) {
					bean = null;
				}
				// MemberStatusBean extends BaseBean, so the ro block of the body lands in its ro
				// field and decides the branch.
				if (bean == null || bean.ro == null) {
					callBack.querySnsMemberStatusFail(BAD_DATA);
				} else if ("0000".equals(bean.ro.respCode)) {// 请求成功
					callBack.querySnsMemberStatusSuccess(bean);
				} else {
					callBack.querySnsMemberStatusFail(bean.ro.respMesg);
				}
			}
		};
		String url = FindUrlTool.getQuerySnsMemberStatusURL(watchId);
		netConnect.addNet(new NetParam(context, url, null, handler, QUERY_SNS_MEMBER_STATUS));
	}

	/**
	 * 查询当前用户在帖子中的操作权限(userStatus)
	 */
	public void queryUserStatusByMsg(Context context, NetConnect netConnect, long clubId, long msgId,
			final QueryUserStatusCallBack callBack) {
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (callBack == null) {
					return;
				}
				String error = checkMessage(msg);
				if (error != null) {
					callBack.queryUserStatusFail(error);
					return;
				}
				FindQueryStatusBean bean;
				try {
					bean = JSON.parseObject(((BaseBean) msg.obj).getRespMesg(), FindQueryStatusBean.class);
				} catch (Exception e) {
					bean = null;
				}
				// On success, laudCount and userStatus are whatever the body holds, and they stay
				// 0 when a key is absent.
				if (bean == null || bean.ro == null) {
					callBack.queryUserStatusFail(BAD_DATA);
				} else if ("0000".equals(bean.ro.respCode)) {// 请求成功
					callBack.queryUserStatusSuccess(bean);
				} else {
					callBack.queryUserStatusFail(bean.ro.respMesg);
				}
			}
		};
		String url = FindUrlTool.getQueryUserStatusByMsgURL(clubId, msgId);
		netConnect.addNet(new NetParam(context, url, null, handler, QUERY_USER_STATUS));
	}

	/**
	 * The failure text for a missing answer or an empty body, null when there is a body; the
	 * other query tools of this package use it too.
	 */
	static String checkMessage(Message msg) {
		// Precondition: any non-null obj must be a BaseBean, since it is cast below without a
		// check.
		if (msg.obj == null) {
			// NetConnect.NET_ERROR: network error; otherwise the answer had no body.
			return msg.what == NetConnect.NET_ERROR ? NET_ERROR : EMPTY_BODY;
		}
		// A bean whose body text StringTool.isNull treats as empty is an empty answer too, so
		// callers never parse a blank string.
		if (StringTool.isNull(((BaseBean) msg.obj).getRespMesg())) {
			return EMPTY_BODY;
		}
		return null;
	}

	/**
	 * 发帖权限回调
	 */
	public interface CheckUserClubCallBack {
		void checkSuccess(boolean status);

		void checkFail(String respMsg);
	}

	/**
	 * 会员状态回调, 成功时bean可能为null(响应中没有状态数据)
	 */
	public interface QuerySnsMemberStatusCallBack {
		void querySnsMemberStatusSuccess(FindQueryStatusBean.MemberStatusBean bean);

		void querySnsMemberStatusFail(String respMsg);
	}

	/**
	 * 帖子操作权限回调
	 */
	public interface QueryUserStatusCallBack {
		void queryUserStatusSuccess(FindQueryStatusBean bean);

		void queryUserStatusFail(String respMsg);
	}
}
