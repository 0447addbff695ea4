/*
 * Shares through the platform's ACTION_SEND chooser. share builds a plain-text intent from a
 * ShareBean, launches it from the bean's context, then tells the bean's callback whether the
 * chooser started. The statistics and authorization entry points only log their arguments.
 */
package com.cysabex.widget.control.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.acpbase.common.util.DebugLog;
import com.acpbase.common.util.StringTool;

/**
 * 分享: 没有第三方分享SDK, 标题、正文和链接交给系统的分享面板
 */
public class ShareTool {

	/**
	 * 打开系统分享面板, 然后回调onShareCallback(能否打开分享面板)
	 */
	public static void share(ShareBean shareBean) {
		if (shareBean == null) {
			return;
		}
		DebugLog.logInfo("ShareTool share title:" + shareBean.getTitle() + " url:" + shareBean.getUrl()
				+ " shareType:" + shareBean.shareType + " num:" + shareBean.num
				+ " countKey:" + shareBean.baiduCountKey + " countName:" + shareBean.baiDuCountName);
		boolean started = false;
		Context context = shareBean.getContext();
		if (context != null) {
			StringBuilder text = new StringBuilder();
			if (StringTool.isNotNull(shareBean.getContent())) {
				text.append(shareBean.getContent());
			} else if (StringTool.isNotNull(shareBean.getTitle())) {
				text.append(shareBean.getTitle());
			}
			if (StringTool.isNotNull(shareBean.getUrl())) {
				if (text.length() > 0) {
					text.append(' ');
				}
				text.append(shareBean.getUrl());
			}
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			// A null title becomes an empty subject.
			send.putExtra(Intent.EXTRA_SUBJECT, shareBean.getTitle() == null ? "" : shareBean.getTitle());
			send.putExtra(Intent.EXTRA_TEXT, text.toString());
			Intent chooser = Intent.createChooser(send, "分享到");
			// A non-Activity context has no task of its own to start into, so the chooser needs
			// FLAG_ACTIVITY_NEW_TASK to be launched from it.
			if (!(context instanceof Activity)) {
				chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// A launch failure is only logged, and started stays false so the callback reports
			// false.
			try {
				context.startActivity(chooser);
				started = true;
			} catch (Exception e) {
				DebugLog.logInfo("ShareTool share failed: " + e);
			}
		}
		// The callback runs right after the chooser is requested, so true means the chooser
		// opened, not that anything was actually shared.
		if (shareBean.onShareCallback != null) {
			shareBean.onShareCallback.OnShareResultCallback(started);
		}
	}

	/**
	 * 分享统计(没有统计服务, 只记日志)
	 */
	public static void sendStaticsForFind(Context context, long msgId) {
		DebugLog.logInfo("ShareTool sendStaticsForFind msgId:" + msgId);
	}

	/**
	 * 第三方分享授权的结果(没有分享SDK, 只记日志)
	 */
	public static void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		DebugLog.logInfo("ShareTool authorizeCallBack requestCode:" + requestCode + " resultCode:" + resultCode);
	}

	/**
	 * 分享结果回调
	 */
	public interface OnShareCallback {
		void OnShareResultCallback(boolean isSuc);
	}
}
