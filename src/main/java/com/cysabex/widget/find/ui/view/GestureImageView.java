/*
 * Lets an ImageView be zoomed and panned. Until the first zoom it draws with fitScaleType. zoomBy
 * then copies the current image matrix into baseMatrix and switches to MATRIX. From then on,
 * applyMatrix composes baseMatrix with zoomMatrix and clamps the translation. resetZoom returns to
 * fitScaleType and runs on each new drawable and size change. onTouchEvent feeds both detectors
 * and stops the parent from intercepting while the image is zoomed and can still move in the drag
 * direction.
 */
package com.cysabex.widget.find.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片: 双指缩放(1~4倍), 双击在原大小和2倍之间切换, 放大后可拖动。
 * 缩放以布局时的显示方式(如 FIT_CENTER)为基准; 换图时恢复原大小。
 */
public class GestureImageView extends ImageView {

	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	/** 缩放前的显示方式(不设初值: 父类构造中可能已经设置) */
	private ScaleType fitScaleType;
	/** 基准矩阵(fitScaleType 下的显示矩阵) */
	private final Matrix baseMatrix = new Matrix();
	/** 用户的缩放和平移 */
	private final Matrix zoomMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF rect = new RectF();
	/**
	 * Scale relative to the fit size, kept within 1..4 by zoomBy.
	 */
	private float zoom = 1f;
	/**
	 * True while drawing in MATRIX mode with baseMatrix captured.
	 */
	private boolean zooming = false;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		// Keeps a value the parent constructor may already have set; MATRIX is not accepted as the
		// fit type, so FIT_CENTER replaces it.
		if (fitScaleType == null) {
			fitScaleType = getScaleType() == ScaleType.MATRIX ? ScaleType.FIT_CENTER : getScaleType();
		}
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event lets the detector go on to report scrolls and taps.
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A double tap while zoomed resets fully instead of stepping back by 2.
				if (zoom > 1f) {
					resetZoom();
				} else {
					zoomBy(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (zoom > 1f) {
					zoomMatrix.postTranslate(-dx, -dy);
					applyMatrix();
				}
				return true;
			}
		});
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// Any other type becomes the new fit type and leaves zoom mode; zoomBy and resetZoom call
		// super directly, so their own switches bypass this override.
		if (scaleType != ScaleType.MATRIX) {
			fitScaleType = scaleType;
			zooming = false;
		}
		super.setScaleType(scaleType);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (zoomMatrix != null) { // 父类构造中调用时还未初始化
			resetZoom();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetZoom();
	}

	/**
	 * 恢复原大小和原显示方式
	 */
	public void resetZoom() {
		zoom = 1f;
		zoomMatrix.reset();
		if (zooming && fitScaleType != null) {
			zooming = false;
			super.setScaleType(fitScaleType);
		}
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		if (getDrawable() == null) {
			return;
		}
		if (!zooming) {
			// 第一次缩放时取当前显示矩阵作为基准, 之后改用 MATRIX 方式绘制
			baseMatrix.set(getImageMatrix());
			zooming = true;
			super.setScaleType(ScaleType.MATRIX);
		}
		// The total is clamped first, then scaled by the ratio actually applied, e.g. zoom 3 and
		// factor 2 give target 4 and f 4/3.
		float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
		float f = target / zoom;
		zoom = target;
		zoomMatrix.postScale(f, f, focusX, focusY);
		// At 1x the zoom matrix is cleared so the image returns exactly to the base position.
		if (zoom <= 1f) {
			zoomMatrix.reset();
		}
		applyMatrix();
	}

	/**
	 * 组合矩阵并限制平移: 图比控件小时居中, 大时不留空边
	 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null || !zooming) {
			return;
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(zoomMatrix);
		rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		float dx = fixOffset(rect.left, rect.right, getWidth());
		float dy = fixOffset(rect.top, rect.bottom, getHeight());
		if (dx != 0 || dy != 0) {
			zoomMatrix.postTranslate(dx, dy);
			drawMatrix.postTranslate(dx, dy);
		}
		setImageMatrix(drawMatrix);
	}

	/**
	 * Returns the shift that fixes one axis: smaller content is centered, and larger content is
	 * moved so that no gap shows at an edge. Example: view 1000 and content 400..1200 give 100 -
	 * 400 = -300, i.e. 100..900.
	 */
	private static float fixOffset(float start, float end, int viewSize) {
		float size = end - start;
		if (size <= viewSize) {
			return (viewSize - size) / 2f - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < viewSize) {
			return viewSize - end;
		}
		return 0;
	}

	/**
	 * 放大后图片还能向 direction(正为向左拖)方向移动
	 */
	private boolean canPan(float dx) {
		if (!zooming || zoom <= 1f || getDrawable() == null) {
			return false;
		}
		rect.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		// Edges within 1 px of the view bounds count as reached.
		return dx > 0 ? rect.right > getWidth() + 1 : rect.left < -1;
	}

	private float lastX;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// 放大且能继续拖动时不让父控件(ViewPager)翻页
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				if (getParent() != null) {
					// A zoomed image holds the gesture from the start so the parent does not page
					// away.
					getParent().requestDisallowInterceptTouchEvent(zoom > 1f);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = lastX - event.getX();
				lastX = event.getX();
				if (getParent() != null) {
					// With two fingers the gesture stays here for pinching; with one, the parent
					// may take it once the image edge is reached.
					getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1 || canPan(dx));
				}
				break;
			default:
				break;
		}
		return true;
	}

}
