/*
 * Stand-in for com.blog.www.guideview.Component of a guide-overlay library that no package
 * registry serves. Written from this app's use only (feature/component/MutiComponent, shown by
 * PlayActivity.showGuideView*): one view that a Guide shows next to its highlighted target.
 */
package com.blog.www.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A view placed next to the highlighted target: getAnchor() tells on which side of the target,
 * getFitPosition() how it lines up along that side, and the offsets (dp) move it from there.
 */
public interface Component {

	/** getAnchor(): the component's right edge touches the target's left edge. */
	int ANCHOR_LEFT = 1;
	/** getAnchor(): the component's bottom edge touches the target's top edge (it sits above). */
	int ANCHOR_TOP = 2;
	/** getAnchor(): the component's left edge touches the target's right edge. */
	int ANCHOR_RIGHT = 3;
	/** getAnchor(): the component's top edge touches the target's bottom edge (it sits below). */
	int ANCHOR_BOTTOM = 4;
	/** getAnchor(): the component lies centred over the target. */
	int ANCHOR_OVER = 5;

	/** getFitPosition(): lined up with the target's left (or top) edge. */
	int FIT_START = 16;
	/** getFitPosition(): lined up with the target's right (or bottom) edge. */
	int FIT_END = 32;
	/** getFitPosition(): centred on the target. */
	int FIT_CENTER = 48;

	View getView(LayoutInflater inflater);

	int getAnchor();

	int getFitPosition();

	int getXOffset();

	int getYOffset();
}
