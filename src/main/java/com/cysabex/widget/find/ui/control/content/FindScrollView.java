/*
 * Reports scrolling of a content ScrollView. onScrollChanged calls onScrollToBottom near the end
 * and broadcasts a scrolling state once per scroll run. It also restarts a 100 ms stopChecker,
 * which keeps reposting while getScrollY changes and then broadcasts the stop state. Each
 * broadcast carries a ScrollStateBean from getBeanByScrollPosition, which finds the first and last
 * content children overlapping the visible window. Nothing is broadcast until init supplies an
 * action.
 */
package com.cysabex.widget.find.ui.control.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.acpbase.common.util.LocalLocalReceiverTool;
import com.acpbase.common.util.UiTool;
import com.cysabex.widget.find.domain.content.ScrollStateBean;

/**
 * 内容流的 ScrollView。
 * 滚动时把滚动状态(滚动中 / 停止 + 可见内容的位置范围)以 receiveAction 广播给内容view;
 * 按下时通知 onDownScrollView, 滚到底部时通知 onScrollToBottom (加载下一页)。
 * 内容view 在 id 为 scrollSubLayout 的子布局中, 前 topChildCount 个子view 不是内容。
 */
public class FindScrollView extends ScrollView {

	/** 离底部不到这个距离(px)就算到底 */
	private static final int BOTTOM_SLOP = 5;
	/** 滚动位置在这段时间(ms)内不变就算停止 */
	private static final int STOP_CHECK_DELAY = 100;

	/**
	 * scrollSubLayout 中排在内容view 前面的子view 个数
	 */
	public int topChildCount = 0;

	private OnScrollListener onScrollListener;
	private String receiveAction;
	/**
	 * True from the first scroll change until stopChecker sees a still position; it keeps the
	 * scrolling state from being broadcast repeatedly.
	 */
	private boolean isScrolling = false;
	private int lastCheckY = -1;

	public FindScrollView(Context context) {
		super(context);
	}

	public FindScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FindScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @param receiveAction 滚动状态广播的 action
	 */
	public void init(String receiveAction) {
		this.receiveAction = receiveAction;
	}

	public void setOnScrollDownlistener(OnScrollListener listener) {
		this.onScrollListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 子view 消费了按下事件时 ScrollView 的 OnTouchListener 收不到 DOWN, 这里补发
		if (ev.getAction() == MotionEvent.ACTION_DOWN && onScrollListener != null) {
			onScrollListener.onDownScrollView((int) ev.getY());
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View child = getChildAt(0);
		// Fires on each vertical change ending within 5 px of the bottom, so it can fire several
		// times per scroll; e.g. child 2000, view 800 and t 1196 give 1996 >= 1995. Nothing fires
		// at scrollY 0.
		if (onScrollListener != null && child != null && t != oldt && t > 0
				&& t + getHeight() >= child.getMeasuredHeight() - BOTTOM_SLOP) {
			onScrollListener.onScrollToBottom();
		}
		if (!isScrolling) {
			isScrolling = true;
			notifyState(ScrollStateBean.SCROLL_STATE_SCROLLING);
		}
		lastCheckY = t;
		// Because the timer restarts on each change, the first stop check runs 100 ms after the
		// last change.
		removeCallbacks(stopChecker);
		postDelayed(stopChecker, STOP_CHECK_DELAY);
	}

	/**
	 * 滚动位置不再变化时广播停止状态, 内容view 据此加载图片
	 */
	private final Runnable stopChecker = new Runnable() {
		@Override
		public void run() {
			// The position moved since the last check, so another interval is waited before
			// declaring a stop.
			if (getScrollY() != lastCheckY) {
				lastCheckY = getScrollY();
				postDelayed(this, STOP_CHECK_DELAY);
				return;
			}
			isScrolling = false;
			notifyState(ScrollStateBean.SCROLL_STATE_STOP);
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(stopChecker);
		super.onDetachedFromWindow();
	}

	private void notifyState(int state) {
		if (receiveAction != null) {
			LocalLocalReceiverTool.notifyegisMsg(getContext(), receiveAction, "scrollStateBean",
					getBeanByScrollPosition(state));
		}
	}

	/**
	 * 当前滚动状态: state 加上屏幕内可见内容的位置范围(posStart~posEnd, 从0开始, 不含顶部的
	 * topChildCount 个子view)。还没有布局时把全部内容都算作可见。
	 */
	public ScrollStateBean getBeanByScrollPosition(int state) {
		ScrollStateBean bean = new ScrollStateBean();
		bean.scrollState = state;
		ViewGroup subLayout = getSubLayout();
		if (subLayout == null) {
			bean.posStart = 0;
			bean.posEnd = -1;
			return bean;
		}
		// The first topChildCount children are not counted, and bean indexes start at 0 from the
		// first content child; a count of zero or less gives the empty range 0..-1.
		int count = subLayout.getChildCount() - topChildCount;
		if (count <= 0) {
			bean.posStart = 0;
			bean.posEnd = -1;
			return bean;
		}
		int viewHeight = getHeight();
		if (viewHeight <= 0) { // 未布局
			bean.posStart = 0;
			bean.posEnd = count - 1;
			return bean;
		}
		int visibleTop = getScrollY();
		int visibleBottom = visibleTop + viewHeight;
		// Child tops are relative to the sub layout, so the sub layout's own position in the
		// scroll content is added.
		int offset = offsetInScroll(subLayout);
		int first = -1, last = -1;
		for (int i = 0; i < count; i++) {
			View item = subLayout.getChildAt(topChildCount + i);
			int top = offset + item.getTop();
			int bottom = offset + item.getBottom();
			// GONE children are skipped, and any overlap counts as visible, e.g. height 800 at
			// scrollY 500 gives window 500..1300, so a child at 1250..1600 is included.
			if (item.getVisibility() != View.GONE && bottom > visibleTop && top < visibleBottom) {
				if (first < 0) {
					first = i;
				}
				last = i;
			}
		}
		if (first < 0) { // 内容都不在屏幕内
			bean.posStart = 0;
			bean.posEnd = -1;
		} else {
			bean.posStart = first;
			bean.posEnd = last;
		}
		return bean;
	}

	/**
	 * 内容子布局: id 为 scrollSubLayout 的 view, 没有则用 ScrollView 的第一个子view
	 */
	private ViewGroup getSubLayout() {
		int id = UiTool.getResId(getContext(), "id", "scrollSubLayout");
		View sub = id != 0 ? findViewById(id) : null;
		// Falls back to the first child when the id is missing or not a ViewGroup.
		if (!(sub instanceof ViewGroup)) {
			sub = getChildAt(0);
		}
		return sub instanceof ViewGroup ? (ViewGroup) sub : null;
	}

	/**
	 * view 的顶部在 ScrollView 内容中的 y 坐标
	 */
	private int offsetInScroll(View view) {
		int offset = 0;
		View v = view;
		while (v != null && v != this) {
			offset += v.getTop();
			// If this view is not an ancestor, the walk stops at the root and returns the sum so
			// far.
			if (!(v.getParent() instanceof View)) {
				break;
			}
			v = (View) v.getParent();
		}
		return offset;
	}

	/**
	 * 滚动监听
	 */
	public interface OnScrollListener {
		/**
		 * 手指按下, eventY 为按下点在本控件中的 y 坐标
		 */
		public void onDownScrollView(int eventY);

		/**
		 * 内容滚动到了底部
		 */
		public void onScrollToBottom();
	}

}
