/*
 * Stand-in for com.blog.www.guideview.Component of a guide-overlay library that no package
 * registry serves. Written from this app's use only (feature/component/MutiComponent, shown by
 * PlayActivity.showGuideView*): one view that a Guide shows next to its highlighted target.
 */
package com.blog.www.guideview;

import android.view.LayoutInflater;
import android.view.View;

/**
 * A view shown next to the highlighted target. The Guide places it as this app's component asks
 * (anchor 2, fit 32, no offsets): above the target, centred on it.
 */
public interface Component {

	View getView(LayoutInflater inflater);

	int getAnchor();

	int getFitPosition();

	int getXOffset();

	int getYOffset();
}
