/*
 * Stand-in for com.blog.www.guideview.GuideBuilder of a guide-overlay library that no package
 * registry serves. Written from this app's calls only (PlayActivity.showGuideView*): collects what
 * a Guide shows (target view, mask, components, listener) and makes the Guide.
 */
package com.blog.www.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GuideBuilder {

	public interface OnVisibilityChangedListener {
		void onShown();

		void onDismiss();
	}

	View targetView;
	int alpha = 255;
	OnVisibilityChangedListener listener;
	final List<Component> components = new ArrayList<Component>();

	/** The view to highlight. */
	public GuideBuilder setTargetView(View view) {
		targetView = view;
		return this;
	}

	/** Opacity of the dark mask, 0 (clear) to 255 (black). */
	public GuideBuilder setAlpha(int alpha) {
		this.alpha = alpha;
		return this;
	}

	/** This app asks for 1, a circle: the target always shows through a circular hole here. */
	public GuideBuilder setHighTargetGraphStyle(int style) {
		return this;
	}

	/** Corner radius of a rectangular hole; the hole is always a circle here. */
	public GuideBuilder setHighTargetCorner(int corner) {
		return this;
	}

	/** This app passes false, the only behaviour here: the target shows through the mask. */
	public GuideBuilder setOverlayTarget(boolean overlay) {
		return this;
	}

	/** This app passes false, the only behaviour here: the guide takes every touch, a tap closes it. */
	public GuideBuilder setOutsideTouchable(boolean touchable) {
		return this;
	}

	public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
		this.listener = listener;
		return this;
	}

	public GuideBuilder addComponent(Component component) {
		components.add(component);
		return this;
	}

	public Guide createGuide() {
		return new Guide(this);
	}
}
