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
	private final GuideBuilder.OnVisibilityChangedListener mListener;
	private final List<Component> mComponents;
	private MaskView mMaskView;

	Guide(GuideBuilder builder) {
		mTargetView = builder.targetView;
		mAlpha = builder.alpha;
		mListener = builder.listener;
		mComponents = new ArrayList<Component>(builder.components);
	}

	/** This app passes false, the only behaviour here: the guide shows wherever the target is. */
	public void setShouldCheckLocInWindow(boolean check) {
	}

	/** Lays the overlay over the activity's content and tells the listener onShown(). */
	public void show(Activity activity) {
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
		mMaskView = new MaskView(activity, target);
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (Component component : mComponents) {
			mMaskView.addView(component.getView(inflater), new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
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

	/** The dark mask with the target's hole, holding the components placed around the target. */
	private class MaskView extends ViewGroup {
		private final RectF mTarget;
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path mPath = new Path();

		MaskView(Context context, RectF target) {
			super(context);
			mTarget = target;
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
				int width = child.getMeasuredWidth();
				int height = child.getMeasuredHeight();
				// above the target, centred on it; kept on the screen, as a target at an edge
				// would push it off
				int left = Math.max(0, Math.min(getWidth() - width, Math.round(mTarget.centerX() - width / 2f)));
				int top = Math.max(0, Math.min(getHeight() - height, Math.round(mTarget.top - height)));
				child.layout(left, top, left + width, top + height);
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			mPath.reset();
			mPath.setFillType(Path.FillType.EVEN_ODD);
			mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
			if (!mTarget.isEmpty()) {
				float radius = Math.max(mTarget.width(), mTarget.height()) / 2f;
				mPath.addCircle(mTarget.centerX(), mTarget.centerY(), radius, Path.Direction.CW);
			}
			canvas.drawPath(mPath, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				// after this touch has been handled, not while the view is dispatching it
				post(new Runnable() {
					@Override
					public void run() {
						dismiss();
					}
				});
			}
			return true;
		}
	}
}
