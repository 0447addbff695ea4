/*
 * Derives its own height from the width it is offered and a stored ratio, then has FrameLayout
 * measure the children against that fixed size. setRatio starts a new layout pass only when the
 * stored value actually changes.
 */
package com.cysabex.widget.find.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 按宽高比决定高度的 FrameLayout: 高度 = ceil(宽度 / ratio), ratio = 宽 / 高。
 * 没有设置比例(ratio <= 0)时与普通 FrameLayout 一样。
 */
public class RatioLayout extends FrameLayout {

	private float ratio = 0f;

	public RatioLayout(Context context) {
		super(context);
	}

	public RatioLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RatioLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * @param ratio 宽 / 高, 如 1000x500 的图为 2.0
	 */
	public void setRatio(float ratio) {
		// NaN or infinite input falls back to 0, which switches the ratio rule off instead of
		// carrying NaN into the height calculation in onMeasure.
		if (Float.isNaN(ratio) || Float.isInfinite(ratio)) {
			ratio = 0f;
		}
		// Setting an equal value causes no extra layout pass.
		if (this.ratio != ratio) {
			this.ratio = ratio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The ratio is applied only when the width is bounded (EXACTLY or AT_MOST) and positive.
		// An UNSPECIFIED width is only a hint, so measuring falls back to the normal path.
		// Example: width 1000 and ratio 3 give 333.33, which rounds up to 334.
		if (ratio > 0 && widthMode != MeasureSpec.UNSPECIFIED && width > 0) {
			int height = (int) Math.ceil(width / ratio);
			// Both specs are forced to EXACTLY, so an AT_MOST width is taken as the final width
			// and the children see the derived box.
			super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
