/*
 * Carries everything one share needs, which ShareTool.share reads: the context to launch from, the
 * title, body and link, and the result callback. The count, share-type and count key/name fields
 * are package-visible and have setters only; share writes them to the debug log.
 */
package com.cysabex.widget.control.share;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 分享内容: 标题、正文、链接, 以及分享完成后的回调
 */
public class ShareBean {

	/** 分享配图(可能在分享后才加载完成) */
	public Bitmap bitmap;
	/** 微博用的正文 */
	public String contentWeibo;
	/** 分享结果回调 */
	public ShareTool.OnShareCallback onShareCallback;

	/**
	 * This is the launch point for the chooser. A non-Activity context gets
	 * FLAG_ACTIVITY_NEW_TASK, and a null context means no chooser opens and the callback receives
	 * false.
	 */
	private Context context;
	private String title;
	private String content;
	private String url;
	// 统计和分享方式, 只记录在日志中
	int num;
	int shareType;
	String baiDuCountName;
	String baiduCountKey;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public void setBaiDuCountName(String baiDuCountName) {
		this.baiDuCountName = baiDuCountName;
	}

	public void setBaiduCountKey(String baiduCountKey) {
		this.baiduCountKey = baiduCountKey;
	}
}
