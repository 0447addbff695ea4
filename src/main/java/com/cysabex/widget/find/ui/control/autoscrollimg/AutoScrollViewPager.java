/*
 * Pages forward on a timer. startAutoScroll sets isAutoScroll and posts a delayed message on a
 * main-looper Handler. Each handled message turns one page and posts the next, so the loop runs
 * until stopAutoScroll clears the flag and the queue. A touch down pauses an active loop and sets
 * isStopByTouch so that the matching up or cancel restarts it. Detaching drops the pending message
 * but keeps isAutoScroll, so attaching again resumes.
 */
package com.cysabex.widget.find.ui.control.autoscrollimg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的 ViewPager: startAutoScroll 后每隔 interval 毫秒翻到下一页, 到最后一页回到第一页
 * (循环适配器的页数很大, 会一直向后翻)。手指按住时暂停, 松开后继续。
 */
public class AutoScrollViewPager extends ViewPager {

	/** 默认轮播间隔(ms) */
	public static final int DEFAULT_INTERVAL = 3000;
	private static final int MSG_SCROLL = 0;

	private long interval = DEFAULT_INTERVAL;
	private boolean isAutoScroll = false;
	/** 手指按下导致的暂停 */
	private boolean isStopByTouch = false;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The flag is checked again because a message can still be handled after a stop; the
			// repost below is what keeps the loop going.
			if (msg.what == MSG_SCROLL && isAutoScroll) {
				scrollOnce();
				sendScrollMessage(interval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 轮播间隔(ms)
	 */
	public void setInterval(int interval) {
		// Zero or negative values fall back to 3000 ms; the new value applies from the next
		// scheduled message.
		this.interval = interval > 0 ? interval : DEFAULT_INTERVAL;
	}

	/**
	 * 开始自动轮播, 第一次在 interval 之后翻页
	 */
	public void startAutoScroll() {
		isAutoScroll = true;
		sendScrollMessage(interval);
	}

	/**
	 * 停止自动轮播
	 */
	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(MSG_SCROLL);
	}

	public boolean isAutoScroll() {
		return isAutoScroll;
	}

	private void sendScrollMessage(long delay) {
		// Clearing first keeps at most one message queued, so calling start twice does not double
		// the paging speed.
		handler.removeMessages(MSG_SCROLL);
		handler.sendEmptyMessageDelayed(MSG_SCROLL, delay);
	}

	/**
	 * 翻到下一页, 最后一页之后回到第一页
	 */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		// The wrap jumps without animation, e.g. count 5 and current 4 give next 5, so page 0 is
		// shown at once.
		if (next >= count) {
			setCurrentItem(0, false);
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			if (isAutoScroll) {
				isStopByTouch = true;
				stopAutoScroll();
			}
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
			isStopByTouch = false;
			startAutoScroll();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// 离开窗口时不再翻页, 回到窗口后按原状态继续
		handler.removeMessages(MSG_SCROLL);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isAutoScroll) {
			sendScrollMessage(interval);
		}
	}

}
