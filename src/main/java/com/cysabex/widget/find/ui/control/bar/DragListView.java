/*
 * Reorders a list by long press and drag. trackPress runs from both touch methods, records the
 * down row and posts longPressRunnable. If the finger stays within touchSlop until the long-press
 * timeout, the runnable sets dragPosition, and both touch methods then return true so this view
 * owns the gesture. Each move onto another data row moves the item inside the wrapped
 * ArrayAdapter. endDrag restores row alpha and releases the parent. Only if something moved does
 * it build the comma-joined id string and pass it to the callback.
 */
package com.cysabex.widget.find.ui.control.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cysabex.widget.find.domain.bar.SnsClubResponse;
import com.cysabex.widget.find.ui.fragment.bar.MyBarFragment;

/**
 * 可拖动排序的吧列表: 长按一行后上下拖动, 经过的行依次换位, 松手后把新顺序
 * (吧id 以逗号连接, 如 "12,5,7")交给 OrderMyBarCallBack。
 * 适配器需是 ArrayAdapter(MyBarFragment.DragAdapter), 数据直接在它的列表中移动。
 */
public class DragListView extends ListView {

	private static final float DRAG_ALPHA = 0.5f;

	private MyBarFragment.OrderMyBarCallBack orderMyBarCallBack;

	private final int touchSlop;
	private float downX, downY;
	/**
	 * Adapter positions include headers; the data index is the position minus getHeaderViewsCount.
	 */
	private int downPosition = INVALID_POSITION;
	/** 正在拖动的行的位置, 不拖动时为 INVALID_POSITION */
	private int dragPosition = INVALID_POSITION;
	private boolean orderChanged = false;

	public DragListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOrderMyBarCallBack(MyBarFragment.OrderMyBarCallBack callBack) {
		this.orderMyBarCallBack = callBack;
	}

	/**
	 * 长按到时开始拖动
	 */
	private final Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			// downPosition is already limited to data rows; without an ArrayAdapter no drag
			// starts, because the data could not be moved.
			if (downPosition != INVALID_POSITION && getArrayAdapter() != null) {
				dragPosition = downPosition;
				orderChanged = false;
				if (getParent() != null) {
					// Once a drag starts, a scrolling parent can no longer take over the gesture.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);
				updateRowAlpha();
			}
		}
	};

	/**
	 * 记录按下位置、判断长按; 拦截和自身处理时都会调用, 重复调用无副作用
	 */
	private void trackPress(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				int pos = pointToPosition((int) downX, (int) downY);
				// Header and footer rows give INVALID_POSITION, e.g. with one header and 5 items,
				// positions 0 and 6 are rejected and 1..5 map to data 0..4.
				int dataCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
				int dataPos = pos - getHeaderViewsCount();
				downPosition = (pos != INVALID_POSITION && dataPos >= 0 && dataPos < dataCount) ? pos : INVALID_POSITION;
				removeCallbacks(longPressRunnable);
				if (downPosition != INVALID_POSITION) {
					postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Before a drag, moving past touchSlop on either axis cancels the pending long
				// press; once dragging, movement cancels nothing.
				if (dragPosition == INVALID_POSITION
						&& (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
					removeCallbacks(longPressRunnable);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				removeCallbacks(longPressRunnable);
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		trackPress(ev);
		if (dragPosition != INVALID_POSITION) {
			// 拖动中由本控件处理, 行里的点击被取消; 长按后直接松手也在这里结束
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				endDrag();
			}
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		trackPress(ev);
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				int y = (int) ev.getY();
				int target = pointToPosition(getWidth() / 2, y);
				int first = getHeaderViewsCount();
				int last = getCount() - getFooterViewsCount() - 1;
				// pointToPosition at mid-width finds the row under the finger; headers, footers
				// and the dragged row itself are ignored.
				if (target != INVALID_POSITION && target >= first && target <= last && target != dragPosition) {
					moveItem(dragPosition - first, target - first);
					// The dragged item now sits at target, so dragPosition follows it, e.g.
					// dragging data 1 onto data 3 removes item 1 and inserts it at index 3,
					// shifting items 2 and 3 up one.
					dragPosition = target;
					orderChanged = true;
				}
				// 拖到上下边缘时滚动列表
				int edge = getHeight() / 8;
				if (y < edge) {
					smoothScrollBy(-edge / 2, 50);
				} else if (y > getHeight() - edge) {
					smoothScrollBy(edge / 2, 50);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				endDrag();
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * 结束拖动, 顺序变了就回调
	 */
	private void endDrag() {
		dragPosition = INVALID_POSITION;
		updateRowAlpha();
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(false);
		}
		// Resetting before reporting means a second endDrag call does not report the same order
		// again.
		if (orderChanged) {
			orderChanged = false;
			reportOrder();
		}
	}

	private ArrayAdapter getArrayAdapter() {
		ListAdapter adapter = getAdapter();
		// With headers or footers the list wraps the real adapter, so it is unwrapped before the
		// ArrayAdapter check.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof ArrayAdapter ? (ArrayAdapter) adapter : null;
	}

	/**
	 * 在适配器的数据中把 from 处的项移到 to 处
	 */
	@SuppressWarnings("unchecked")
	private void moveItem(int from, int to) {
		ArrayAdapter adapter = getArrayAdapter();
		if (adapter == null) {
			return;
		}
		Object item = adapter.getItem(from);
		// With auto-notify off, remove and insert do not each refresh the list; the single
		// notifyDataSetChanged below does.
		adapter.setNotifyOnChange(false);
		adapter.remove(item);
		adapter.insert(item, to);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 按当前顺序回调吧id列表, 如 "12,5,7"
	 */
	private void reportOrder() {
		ArrayAdapter adapter = getArrayAdapter();
		if (adapter == null || orderMyBarCallBack == null) {
			return;
		}
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Items that are not SnsClubResponse are left out of the string; if there are none,
			// the callback receives an empty string.
			if (item instanceof SnsClubResponse) {
				if (ids.length() > 0) {
					ids.append(",");
				}
				ids.append(((SnsClubResponse) item).id);
			}
		}
		orderMyBarCallBack.orderMyBar(ids.toString());
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Rows are rebound on every layout, so alpha is reapplied to keep only the dragged
		// position half transparent.
		updateRowAlpha();
	}

	/**
	 * 正在拖动的行半透明, 其余不透明
	 */
	private void updateRowAlpha() {
		int firstPos = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setAlpha(firstPos + i == dragPosition ? DRAG_ALPHA : 1f);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(longPressRunnable);
		super.onDetachedFromWindow();
	}

}
