/*
 * Stand-in for com.blog.www.guideview.Guide of a guide-overlay library that no package registry
 * serves. Written from this app's calls only (PlayActivity.showGuideView*): an overlay over the
 * activity that darkens everything but the target view and shows the components next to it,
 * until a tap closes it.
 */
package com.blog.www.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class Guide {

	private final View mTargetView;
	private final int mAlpha;
	private final int mGraphStyle;
	private final int mCorner;
	private final boolean mOverlayTarget;
	private final boolean mOutsideTouchable;
	private final GuideBuilder.OnVisibilityChangedListener mListener;
	private final List<Component> mComponents;
	private boolean mShouldCheckLocInWindow = true;
	private MaskView mMaskView;

	Guide(GuideBuilder builder) {
		mTargetView = builder.targetView;
		mAlpha = builder.alpha;
		mGraphStyle = builder.graphStyle;
		mCorner = builder.corner;
		mOverlayTarget = builder.overlayTarget;
		mOutsideTouchable = builder.outsideTouchable;
		mListener = builder.listener;
		mComponents = new ArrayList<Component>(builder.components);
	}

	/**
	 * true (the default): show() does nothing when the target does not lie within the window's
	 * content (for example not laid out yet). false: show it wherever the target is.
	 */
	public void setShouldCheckLocInWindow(boolean check) {
		mShouldCheckLocInWindow = check;
	}

	/** Lays the overlay over the activity's content and tells the listener onShown(). */
	public void show(Activity activity) {
		if (mMaskView != null) {
			return;
		}
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		RectF target = new RectF();
		if (mTargetView != null) {
			int[] targetLoc = new int[2];
			int[] contentLoc = new int[2];
			mTargetView.getLocationInWindow(targetLoc);
			content.getLocationInWindow(contentLoc);
			float left = targetLoc[0] - contentLoc[0];
			float top = targetLoc[1] - contentLoc[1];
			target.set(left, top, left + mTargetView.getWidth(), top + mTargetView.getHeight());
		}
		if (mShouldCheckLocInWindow && (target.isEmpty()
				|| !target.intersects(0, 0, content.getWidth(), content.getHeight()))) {
			return;
		}
		mMaskView = new MaskView(activity, target);
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (Component component : mComponents) {
			mMaskView.addView(component.getView(inflater), new ComponentParams(component));
		}
		content.addView(mMaskView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (mListener != null) {
			mListener.onShown();
		}
	}

	/** Takes the overlay away and tells the listener onDismiss(). */
	public void dismiss() {
		if (mMaskView == null) {
			return;
		}
		ViewGroup parent = (ViewGroup) mMaskView.getParent();
		if (parent != null) {
			parent.removeView(mMaskView);
		}
		mMaskView = null;
		if (mListener != null) {
			mListener.onDismiss();
		}
	}

	private static class ComponentParams extends ViewGroup.LayoutParams {
		final int anchor;
		final int fit;
		final int xOffset;
		final int yOffset;

		ComponentParams(Component component) {
			super(WRAP_CONTENT, WRAP_CONTENT);
			anchor = component.getAnchor();
			fit = component.getFitPosition();
			xOffset = component.getXOffset();
			yOffset = component.getYOffset();
		}
	}

	/** The dark mask with the target's hole, holding the components placed around the target. */
	private class MaskView extends ViewGroup {
		private final RectF mTarget;
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path mPath = new Path();
		private final float mDensity;
		private boolean mDownOnTarget;

		MaskView(Context context, RectF target) {
			super(context);
			mTarget = target;
			mDensity = context.getResources().getDisplayMetrics().density;
			mPaint.setColor(Color.argb(mAlpha, 0, 0, 0));
			setWillNotDraw(false);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
			int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
			setMeasuredDimension(width, height);
			int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
			int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).measure(childWidthSpec, childHeightSpec);
			}
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				ComponentParams params = (ComponentParams) child.getLayoutParams();
				int width = child.getMeasuredWidth();
				int height = child.getMeasuredHeight();
				float x;
				float y;
				switch (params.anchor) {
					case Component.ANCHOR_LEFT:
						x = mTarget.left - width;
						y = along(params.fit, mTarget.top, mTarget.bottom, height);
						break;
					case Component.ANCHOR_RIGHT:
						x = mTarget.right;
						y = along(params.fit, mTarget.top, mTarget.bottom, height);
						break;
					case Component.ANCHOR_TOP:
						x = along(params.fit, mTarget.left, mTarget.right, width);
						y = mTarget.top - height;
						break;
					case Component.ANCHOR_OVER:
						x = along(params.fit, mTarget.left, mTarget.right, width);
						y = mTarget.centerY() - height / 2f;
						break;
					case Component.ANCHOR_BOTTOM:
					default:
						x = along(params.fit, mTarget.left, mTarget.right, width);
						y = mTarget.bottom;
						break;
				}
				// kept on the screen, as a target at an edge would push it off
				int left = Math.max(0, Math.min(getWidth() - width, Math.round(x + params.xOffset * mDensity)));
				int top = Math.max(0, Math.min(getHeight() - height, Math.round(y + params.yOffset * mDensity)));
				child.layout(left, top, left + width, top + height);
			}
		}

		/** Where a side of the given size starts when lined up with start..end by fit. */
		private float along(int fit, float start, float end, int size) {
			switch (fit) {
				case Component.FIT_START:
					return start;
				case Component.FIT_END:
					return end - size;
				case Component.FIT_CENTER:
				default:
					return (start + end) / 2f - size / 2f;
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			mPath.reset();
			mPath.setFillType(Path.FillType.EVEN_ODD);
			mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
			if (!mOverlayTarget && !mTarget.isEmpty()) {
				if (mGraphStyle == GuideBuilder.CIRCLE) {
					float radius = Math.max(mTarget.width(), mTarget.height()) / 2f;
					mPath.addCircle(mTarget.centerX(), mTarget.centerY(), radius, Path.Direction.CW);
				} else {
					float radius = mCorner * mDensity;
					mPath.addRoundRect(mTarget, radius, radius, Path.Direction.CW);
				}
			}
			canvas.drawPath(mPath, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean onTarget = mTarget.contains(event.getX(), event.getY());
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					mDownOnTarget = onTarget;
					// Outside the target the touch goes on to the screen when that is allowed.
					return !mOutsideTouchable || onTarget;
				case MotionEvent.ACTION_UP:
					if (!mOutsideTouchable || (mDownOnTarget && onTarget)) {
						// after this touch has been handled, not while the view is dispatching it
						post(new Runnable() {
							@Override
							public void run() {
								dismiss();
							}
						});
					}
					return true;
				default:
					return true;
			}
		}
	}
}
