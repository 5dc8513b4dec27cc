/*
 * Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu of the SlidingMenu library, which
 * no package registry serves. Written from this app's calls only (MainActivity.initSlideMenu,
 * toggleMenu, showMenu, setcolor, initSlideView): a left side menu that slides in over the
 * activity's content and out again, as a plain FrameLayout.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * attachToActivity moves the activity's content view into this layout and puts this layout in its
 * place. The menu (setMenu) lies above the content at the left edge, setBehindWidth wide, and is
 * hidden until showMenu or toggle opens it. While it is open the rest of the content is shaded
 * (setFadeDegree: 0 no shade, 1 black); a tap on the shade is a click on this view, so the click
 * listener set on it decides what happens (MainActivity closes the menu). The menu opens and
 * closes only by these calls: no swipe gesture is taken (setTouchModeAbove is kept as given).
 */
public class SlidingMenu extends FrameLayout {

	/** The menu comes in from the left edge; the only mode this stand-in has. */
	public static final int LEFT = 0;

	private static final long ANIMATION_MS = 250;

	private final FrameLayout mContent;
	private final View mShade;
	private final FrameLayout mMenu;

	private int mBehindWidth = LayoutParams.MATCH_PARENT;
	private float mFadeDegree;
	private boolean mMenuShowing;

	public SlidingMenu(Context context) {
		super(context);

		mContent = new FrameLayout(context);
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mShade = new View(context);
		mShade.setBackgroundColor(Color.BLACK);
		mShade.setAlpha(0f);
		mShade.setVisibility(View.GONE);
		mShade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				performClick();
			}
		});
		addView(mShade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mMenu = new FrameLayout(context);
		mMenu.setClickable(true);
		mMenu.setVisibility(View.GONE);
		addView(mMenu, new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT, Gravity.LEFT));
	}

	/** LEFT is the only mode. */
	public void setMode(int mode) {
	}

	/** The menu opens and closes by the app's calls only; the content takes its own touches. */
	public void setTouchModeAbove(int touchMode) {
	}

	/** Width of the menu in pixels. */
	public void setBehindWidth(int width) {
		mBehindWidth = width;
		LayoutParams params = (LayoutParams) mMenu.getLayoutParams();
		params.width = width;
		mMenu.setLayoutParams(params);
	}

	/** How dark the content gets behind the open menu, 0 (not at all) to 1 (black). */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/**
	 * Moves the activity's content view (its android.R.id.content children) under this menu and
	 * puts this layout there instead. Call it after setContentView. slideStyle is not told apart:
	 * the content view is what slides under the menu here.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			mContent.addView(child);
		}
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Inflates the layout as the menu, replacing any earlier menu. */
	public void setMenu(int layoutResId) {
		mMenu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mMenu, true);
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu(boolean animate) {
		mMenuShowing = true;
		mMenu.animate().cancel();
		mShade.animate().cancel();
		mShade.setVisibility(View.VISIBLE);
		mMenu.setVisibility(View.VISIBLE);
		mMenu.setTranslationX(-menuWidth());
		mMenu.animate().translationX(0f).setDuration(ANIMATION_MS);
		mShade.animate().alpha(mFadeDegree).setDuration(ANIMATION_MS);
	}

	/** Closes the menu, showing the whole content again. */
	private void showContent() {
		mMenuShowing = false;
		mMenu.animate().cancel();
		mShade.animate().cancel();
		mMenu.animate().translationX(-menuWidth()).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
			@Override
			public void run() {
				mMenu.setVisibility(View.GONE);
			}
		});
		mShade.animate().alpha(0f).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
			@Override
			public void run() {
				mShade.setVisibility(View.GONE);
			}
		});
	}

	public void toggle() {
		toggle(true);
	}

	/** Opens the menu when it is closed, closes it when it is open; it always slides. */
	public void toggle(boolean animate) {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu(animate);
		}
	}

	private float menuWidth() {
		return mMenu.getWidth() > 0 ? mMenu.getWidth() : Math.max(mBehindWidth, 0);
	}
}
