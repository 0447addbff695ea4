/*
 * Carries the data for a CommonPopwindow: prompt text, button labels, option titles and click
 * callbacks, with one constructor per dialog kind. Each constructor sets only its own fields and
 * leaves the rest null; callbacks are assigned directly afterwards.
 */
package com.cysabex.widget.find.domain.common;

import com.cysabex.widget.find.ui.control.dialog.CommonPopwindow;

/**
 * 弹出框(CommonPopwindow)的数据: 文字、按钮名称、选项标题和点击回调
 */
public class PopwidnowBean {

	/**
	 * 提示文字(浮动提示框、按钮弹出框)
	 */
	public String content;
	/**
	 * 按钮名称(一个按钮只用第一个)
	 */
	public String firstBtnName;
	public String secondBtnName;
	/**
	 * 底部选择框的标题
	 */
	public String[] titles;
	/**
	 * 旧版底部选择框的 0~5 号标题, 为空的不显示
	 */
	public String top0;
	public String top1;
	public String top2;
	public String top3;
	public String top4;
	/**
	 * No constructor sets top5, so it has to be assigned directly when a sixth option is needed.
	 */
	public String top5;

	public CommonPopwindow.OnBtnClick onBtnClick;
	public CommonPopwindow.OnFloatPopDismiss onFloatPopDismiss;
	public CommonPopwindow.OnItemClick onItemClick;
	public CommonPopwindow.OnNewItemClick onNewItemClick;

	/**
	 * 只有文字的提示
	 */
	public PopwidnowBean(String content) {
		this.content = content;
	}

	/**
	 * 文字加两个按钮
	 */
	public PopwidnowBean(String content, String firstBtnName, String secondBtnName) {
		this.content = content;
		this.firstBtnName = firstBtnName;
		this.secondBtnName = secondBtnName;
	}

	/**
	 * 底部多选项
	 */
	public PopwidnowBean(String[] titles) {
		this.titles = titles;
	}

	/**
	 * 旧版底部选择框的前五个标题, 传 null 的不显示
	 */
	public PopwidnowBean(String top0, String top1, String top2, String top3, String top4) {
		this.top0 = top0;
		this.top1 = top1;
		this.top2 = top2;
		this.top3 = top3;
		this.top4 = top4;
	}

}
