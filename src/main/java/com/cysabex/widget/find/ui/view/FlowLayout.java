/*
 * Places children left to right and starts a new row when the next child does not fit inside the
 * padding. onMeasure and onLayout apply the same rule: margins count toward each child's size,
 * spacing is added only between children on one row, and GONE children are skipped. This keeps the
 * measured height equal to the rows laid out. Both passes cast to MarginLayoutParams, which the
 * layout-params overrides supply.
 */
package com.cysabex.widget.find.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的布局(标签): 子view 从左到右排列, 一行放不下就换到下一行。
 * 子view 之间留 10dp 横向、6dp 纵向的间距, 另外支持子view 的 margin。
 */
public class FlowLayout extends ViewGroup {

	private int horizontalSpacing;
	private int verticalSpacing;

	public FlowLayout(Context context) {
		super(context);
		init(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Rounded to pixels, e.g. density 3 gives 30 px and 18 px.
		horizontalSpacing = (int) (10 * density + 0.5f);
		verticalSpacing = (int) (6 * density + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// With an unspecified width there is no limit, so every child stays on one row.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0, lineHeight = 0;
		int usedWidth = 0, totalHeight = 0;
		boolean lineHasChild = false;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			int needed = lineHasChild ? lineWidth + horizontalSpacing + cw : cw;
			if (lineHasChild && needed > maxLineWidth) { // 换行
				usedWidth = Math.max(usedWidth, lineWidth);
				// Vertical spacing goes only between rows, never after the last one.
				totalHeight += lineHeight + verticalSpacing;
				lineWidth = cw;
				lineHeight = ch;
			} else {
				lineWidth = needed;
				lineHeight = Math.max(lineHeight, ch);
			}
			lineHasChild = true;
		}
		if (lineHasChild) {
			usedWidth = Math.max(usedWidth, lineWidth);
			totalHeight += lineHeight;
		}
		// resolveSize keeps the content size within an AT_MOST limit and takes the given size
		// under EXACTLY.
		int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The limit comes from the actual bounds, so a final width different from the measured one
		// can wrap rows differently.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		boolean lineHasChild = false;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			int startX = lineHasChild ? x + horizontalSpacing : x;
			if (lineHasChild && startX + lp.leftMargin + cw + lp.rightMargin > maxRight) { // 换行
				x = getPaddingLeft();
				y += lineHeight + verticalSpacing;
				lineHeight = 0;
				startX = x;
			}
			int left = startX + lp.leftMargin;
			int top = y + lp.topMargin;
			child.layout(left, top, left + cw, top + ch);
			x = left + cw + lp.rightMargin;
			// Row height includes vertical margins, matching the ch that onMeasure uses.
			lineHeight = Math.max(lineHeight, ch + lp.topMargin + lp.bottomMargin);
			lineHasChild = true;
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		if (p instanceof MarginLayoutParams) {
			return new MarginLayoutParams((MarginLayoutParams) p);
		}
		return new MarginLayoutParams(p);
	}

}
