/*
 * Describes the content stream's scroll state and the inclusive range of visible content
 * positions. It is Serializable so it can travel in a broadcast, and the no-argument constructor
 * means stopped at positions 0 to 0.
 */
package com.cysabex.widget.find.domain.content;

import java.io.Serializable;

/**
 * 内容流的滚动状态, 通过广播发给列表中的每个内容view, 用来决定是否加载图片
 */
public class ScrollStateBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 停止滚动 */
	public static final int SCROLL_STATE_STOP = 0;
	/** 正在滚动 */
	public static final int SCROLL_STATE_SCROLLING = 1;

	public int scrollState = SCROLL_STATE_STOP;
	/**
	 * 可见的第一个和最后一个内容的位置(FindContentBean.position), 两端都包含
	 */
	public int posStart;
	public int posEnd;

	public ScrollStateBean() {
	}

	public ScrollStateBean(int scrollState, int posStart, int posEnd) {
		this.scrollState = scrollState;
		this.posStart = posStart;
		this.posEnd = posEnd;
	}

}
