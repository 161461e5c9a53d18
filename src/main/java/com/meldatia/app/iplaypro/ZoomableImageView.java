/*
 * Keeps one Matrix and one zoom factor per view. setZoomable(true) switches to MATRIX scaling and
 * fits the image through resetZoom. Pinches scale the matrix around the fingers' focus and
 * one-finger moves translate it, each followed by setImageMatrix. A new drawable or a new view
 * size refits the image and sets zoom back to 1.
 */
package com.meldatia.app.iplaypro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that, after setZoomable(true), zooms with a pinch and pans with a one-finger drag by
 * changing its image matrix (ScaleType.MATRIX). When not zoomable it is a plain ImageView and
 * leaves touches to others.
 */
public class ZoomableImageView extends ImageView {

	private static final float MAX_ZOOM = 8f;

	private boolean zoomable = false;
	private final int bkgColor = Color.BLACK;
	private Matrix matrix = new Matrix();
	private float zoom = 1f; // relative to the fitted image
	private float lastX, lastY;
	private ScaleGestureDetector scaleDetector;

	public ZoomableImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamped between the fitted size and MAX_ZOOM times that size
				float new_zoom = Math.max(1f, Math.min(zoom * detector.getScaleFactor(), MAX_ZOOM));
				// Scales by the ratio of new to old zoom, so the running total stays clamped. At
				// zoom 4 with factor 3, 12 is cut to 8 and the matrix scales by 2 about the focus
				// point.
				matrix.postScale(new_zoom / zoom, new_zoom / zoom, detector.getFocusX(), detector.getFocusY());
				zoom = new_zoom;
				setImageMatrix(matrix);
				return true;
			}
		});
	}

	public boolean isZoomable() {
		return zoomable;
	}

	public int getBkgColor() {
		return bkgColor;
	}

	public void setZoomable(boolean zoomable) {
		this.zoomable = zoomable;
		if (zoomable) {
			setScaleType(ScaleType.MATRIX);
			resetZoom();
		} else {
			// Leaving zoom mode keeps ScaleType.MATRIX, so the caller must set another scale type,
			// as PhotoMainActivity.updateStretch does.
			matrix.reset();
			setImageMatrix(matrix);
		}
		invalidate();
	}

	// Fit the whole image, centred, inside the padded view; this is zoom level 1
	void resetZoom() {
		// matrix is still null while the ImageView constructor sets an android:src drawable
		if (matrix == null || !zoomable) return;
		matrix.reset();
		zoom = 1f;
		Drawable d = getDrawable();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && w > 0 && h > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			// CENTER scales uniformly to fit and centres. A 2000 x 1000 image in a 1000 x 1000
			// area becomes 1000 x 500, placed 250 px from the top.
			matrix.setRectToRect(src, new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(matrix);
	}

	// A new image or a new view size starts again from the fitted image
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetZoom();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetZoom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!zoomable)
			return super.onTouchEvent(event);

		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_POINTER_UP:
				// Go on panning from the finger that stays down, without a jump
				int keep = (event.getActionIndex() == 0) ? 1 : 0;
				lastX = event.getX(keep);
				lastY = event.getY(keep);
				return true;
			case MotionEvent.ACTION_MOVE:
				// Panning waits while a pinch is running so the two don't fight; the scale
				// detector handles the pinch.
				if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
					matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
					setImageMatrix(matrix);
				}
				break;
		}
		// Every other event, including ACTION_DOWN, records the position the next move is measured
		// from.
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
