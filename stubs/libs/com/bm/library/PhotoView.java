/*
 * Stand-in for com.bm.library.PhotoView, a zoomable ImageView from a library that no package
 * registry serves. Written from this app's calls only (PicActivity and DiscoveryPicActivity pages
 * in a PhotoViewPager: setImageBitmap, Picasso's into(), setOnClickListener, the drawing cache):
 * a plain ImageView that shows the picture fitted whole and lets the user zoom and pan it.
 */
package com.bm.library;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * The picture is fitted whole into the view and centred. Pinch zooms between 1x and 4x around the
 * fingers, a double tap zooms to 2x at the tap or back to 1x, a drag pans the zoomed picture
 * within its edges, and a single tap is a click (setOnClickListener). While the picture is at 1x,
 * or a drag has reached an edge, a ViewPager around it may take the swipe.
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	/** Fits the drawable into the view. */
	private Matrix mBaseMatrix;
	/** The user's zoom and pan on top of the fit. */
	private Matrix mUserMatrix;
	private Matrix mDrawMatrix;
	private final RectF mRect = new RectF();
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mBaseMatrix = new Matrix();
		mUserMatrix = new Matrix();
		mDrawMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getScale() > 1f) {
					zoomBy(1f / getScale(), e.getX(), e.getY());
				} else {
					zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScaleDetector.isInProgress() || getScale() <= 1f) {
					return false;
				}
				getDisplayRect(mRect);
				float before = mRect.left;
				mUserMatrix.postTranslate(-distanceX, -distanceY);
				keepInside();
				getDisplayRect(mRect);
				// At a left or right edge the drag goes on to the pager around the view.
				if (mRect.left == before && distanceX != 0) {
					allowParentIntercept(true);
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The ImageView constructor may get here before init() ran.
		if (mUserMatrix != null) {
			mUserMatrix.reset();
			updateBaseMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			allowParentIntercept(getScale() <= 1f);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		if (mScaleDetector.isInProgress()) {
			allowParentIntercept(false);
		}
		return true;
	}

	/** The zoom the user has applied on top of the fit: 1 when not zoomed. */
	private float getScale() {
		float[] values = new float[9];
		mUserMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float scale = getScale();
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		mUserMatrix.postScale(target / scale, target / scale, focusX, focusY);
		keepInside();
	}

	private void allowParentIntercept(boolean allow) {
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(!allow);
		}
	}

	private void updateBaseMatrix() {
		Drawable drawable = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		mBaseMatrix.reset();
		if (drawable != null && viewWidth > 0 && viewHeight > 0
				&& drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			mBaseMatrix.setRectToRect(
					new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		keepInside();
	}

	/** Where the drawable lands in the view with the current matrices, or false without one. */
	private boolean getDisplayRect(RectF rect) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return false;
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mUserMatrix);
		rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mDrawMatrix.mapRect(rect);
		return true;
	}

	/**
	 * Moves the picture so that no gap opens at an edge while it is larger than the view, and so
	 * that it stays centred along a side where it is smaller; then shows it.
	 */
	private void keepInside() {
		if (getDisplayRect(mRect)) {
			int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
			mUserMatrix.postTranslate(correction(mRect.left, mRect.right, viewWidth),
					correction(mRect.top, mRect.bottom, viewHeight));
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mUserMatrix);
		}
		setImageMatrix(mDrawMatrix);
	}

	private static float correction(float start, float end, int size) {
		float length = end - start;
		if (length <= size) {
			return (size - length) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
