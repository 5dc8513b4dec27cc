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

	/** setHighTargetGraphStyle(): the target is cut out of the mask as a rectangle. */
	public static final int RECTANGLE = 0;
	/** setHighTargetGraphStyle(): the target is cut out of the mask as a circle around it. */
	public static final int CIRCLE = 1;

	public interface OnVisibilityChangedListener {
		void onShown();

		void onDismiss();
	}

	View targetView;
	int alpha = 255;
	int graphStyle = RECTANGLE;
	int corner;
	boolean overlayTarget;
	boolean outsideTouchable;
	OnVisibilityChangedListener listener;
	final List<Component> components = new ArrayList<Component>();

	/** The view to highlight. */
	public GuideBuilder setTargetView(View view) {
		targetView = view;
		return this;
	}

	/** Opacity of the dark mask, 0 (clear) to 255 (black). */
	public GuideBuilder setAlpha(int alpha) {
		this.alpha = Math.max(0, Math.min(255, alpha));
		return this;
	}

	/** RECTANGLE or CIRCLE: the shape of the hole the target shows through. */
	public GuideBuilder setHighTargetGraphStyle(int style) {
		graphStyle = style;
		return this;
	}

	/** Corner radius in dp of a RECTANGLE hole. */
	public GuideBuilder setHighTargetCorner(int corner) {
		this.corner = corner;
		return this;
	}

	/** true: the mask covers the target too; false: the target shows through a hole. */
	public GuideBuilder setOverlayTarget(boolean overlay) {
		overlayTarget = overlay;
		return this;
	}

	/**
	 * false: the guide takes every touch and a tap anywhere closes it. true: touches outside the
	 * target go on to the screen below, and a tap on the target closes the guide.
	 */
	public GuideBuilder setOutsideTouchable(boolean touchable) {
		outsideTouchable = touchable;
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
