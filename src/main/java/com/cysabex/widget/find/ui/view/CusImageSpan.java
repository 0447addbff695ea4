/*
 * Draws an image span centered on the middle of the text rather than on its baseline. getSize
 * enlarges the line metrics so the whole image fits and returns the drawable's right bound as the
 * width. draw moves the canvas so that the image's center lands on the font center at baseline y.
 */
package com.cysabex.widget.find.ui.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 与文字垂直居中对齐的 ImageSpan(表情)
 */
public class CusImageSpan extends ImageSpan {

	public CusImageSpan(Drawable drawable) {
		super(drawable, ALIGN_BASELINE);
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Rect rect = getDrawable().getBounds();
		if (fm != null) {
			// 行高至少容纳图片, 图片中心与文字中心对齐
			Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
			int fontCenter = (pfm.descent + pfm.ascent) / 2;
			int half = rect.height() / 2;
			// Example: ascent -30 and descent 10 give center -10. A 40 px image spans -30..10,
			// leaving the metrics unchanged. A 60 px image widens them to -40..20.
			fm.ascent = Math.min(pfm.ascent, fontCenter - half);
			fm.descent = Math.max(pfm.descent, fontCenter + rect.height() - half);
			fm.top = Math.min(pfm.top, fm.ascent);
			fm.bottom = Math.max(pfm.bottom, fm.descent);
		}
		return rect.right;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
			Paint paint) {
		Drawable drawable = getDrawable();
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// 基线 y 处文字的中心, 减去图片高度的一半
		int transY = y + (fm.descent + fm.ascent) / 2 - drawable.getBounds().height() / 2;
		canvas.save();
		canvas.translate(x, transY);
		drawable.draw(canvas);
		canvas.restore();
	}

}
