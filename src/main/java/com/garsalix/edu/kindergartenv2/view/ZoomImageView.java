/*
 * Image view driven only by its own Matrix. fit sets a base scale that shows the whole drawable
 * centered. Pinch, double tap and drag then change that matrix, and zoom and keepInBounds hold it
 * between 1x and 4x of the base scale with no empty margins. Any new drawable or new view size
 * resets the view to the fitted state.
 */
package com.garsalix.edu.kindergartenv2.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、双击放大/还原、放大后可拖动的 ImageView；未放大时滑动交给外层 ViewPager 翻页
 */
public class ZoomImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;
	private Matrix mMatrix;
	/**
	 * Scale that fits the whole drawable inside the view; every zoom limit is measured relative to
	 * it.
	 */
	private float mBaseScale = 1f;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public ZoomImageView(Context context) {
		super(context);
		mMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (isZoomed()) {
					fit();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Scroll distances are the previous position minus the current one, so negating
				// them moves the image with the finger. When not zoomed, keepInBounds then centers
				// it again.
				mMatrix.postTranslate(-dx, -dy);
				keepInBounds();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/**
	 * 整张图居中完整显示
	 */
	private void fit() {
		Drawable d = getDrawable();
		// 父类构造时 mMatrix 还没建好
		if (mMatrix == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
		// Example: a 2000x1000 image in a 1080x1920 view gives min(0.54, 1.92) = 0.54, so the
		// image is 1080x540, moved down (1920 - 540) / 2 = 690.
		mBaseScale = Math.min(getWidth() / dw, getHeight() / dh);
		mMatrix.setScale(mBaseScale, mBaseScale);
		mMatrix.postTranslate((getWidth() - dw * mBaseScale) / 2, (getHeight() - dh * mBaseScale) / 2);
		setImageMatrix(mMatrix);
	}

	private float getScale() {
		float[] values = new float[9];
		mMatrix.getValues(values);
		// Scaling is always uniform, so the X scale stands for both axes.
		return values[Matrix.MSCALE_X];
	}

	private boolean isZoomed() {
		// The 1% margin allows for float error left after zooming back to the base scale.
		return getScale() > mBaseScale * 1.01f;
	}

	/**
	 * 以 (px, py) 为中心缩放，限制在完整显示到 MAX_ZOOM 倍之间
	 */
	private void zoom(float factor, float px, float py) {
		float scale = getScale();
		// Limits the factor so the result stays between the base scale and 4 times it. Example:
		// base 0.5 and current 1.0 with a requested 3 allows at most 0.5 * 4 / 1.0 = 2, so the
		// scale ends at 2.0.
		factor = Math.max(mBaseScale / scale, Math.min(factor, mBaseScale * MAX_ZOOM / scale));
		mMatrix.postScale(factor, factor, px, py);
		keepInBounds();
	}

	/**
	 * 图比视图小的方向居中，比视图大的方向不留空边
	 */
	private void keepInBounds() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(r);
		// The mapped rect is where the drawable currently lies on screen.
		mMatrix.postTranslate(offset(r.left, r.right, getWidth()), offset(r.top, r.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private static float offset(float start, float end, int size) {
		if (end - start <= size) {
			// Shifts a span that fits so it is centered. Example: start 10, end 110, size 200
			// gives (200 - 110 - 10) / 2 = 40, so the span moves to 50 to 150.
			return (size - end - start) / 2;
		}
		// Removes a gap at the leading edge first, then at the trailing edge; a span that covers
		// the view is left alone.
		return start > 0 ? -start : end < size ? size - end : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event, so a pinch and a drag can act on the same stream.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// 放大或双指时自己处理，否则让 ViewPager 拦截翻页
		getParent().requestDisallowInterceptTouchEvent(isZoomed() || event.getPointerCount() > 1);
		return true;
	}
}
