/*
 * Wraps single fragment transactions (replace, add, show, hide, remove) on an activity's support
 * FragmentManager or on a fragment's child manager, and looks fragments up again. Most add and
 * replace helpers tag the fragment with its class's simple name, which is the tag findFragment and
 * findChildFragment search for. A child added through addChildFragmentByTag uses a custom tag, so
 * it is found only through findChildFragmentByTag with that same string. Each helper builds and
 * commits its own transaction. Commits run later on the main thread, so a lookup made right after
 * a helper returns may not see the change yet.
 */
package com.rentalin.app.Utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.rentalin.app.R;

public class FragmentHelper {

	/**
	 * 添加Fragment到返回栈
	 * @param activity
	 * @param id
	 * @param fragment
	 */
	public static void addFragmentToStack(FragmentActivity activity, int id,
                                          Fragment fragment) {
		// Replace takes out whatever fragments sit in container id and puts fragment there.
		// addToBackStack lets the Back key or popBackStack undo the replace and bring back the
		// previous fragment. commit() throws IllegalStateException if the activity has already
		// saved its state.
		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		ft.replace(id, fragment, fragment.getClass().getSimpleName());
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	/**
	 * Runs the same transaction as addFragmentToStack, but commitAllowingStateLoss does not throw
	 * after the state was saved. The change can then be lost if the activity is restored.
	 */
	public static void addFragmentToStack2(FragmentActivity activity, int id,
			Fragment fragment) {
		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		ft.replace(id, fragment, fragment.getClass().getSimpleName());
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();
	}

	/**
	 * 模拟屏幕返回按钮
	 * 
	 * @param activity
	 */
	public static void popBackStack(FragmentActivity activity) {
		// Pops the top back-stack entry asynchronously; on an empty back stack it does nothing.
		activity.getSupportFragmentManager().popBackStack();
	}
	
	/**
	 * 添加Fragment到返回栈
	 * @param fragment
	 * @param id
	 * @param destFragment
	 */
	public static void addFragmentToStack(Fragment fragment, int id,
			Fragment destFragment) {
		// Uses the manager that holds fragment, so destFragment goes into the same host as
		// fragment, not into its child manager.
		FragmentTransaction ft = fragment.getFragmentManager()
				.beginTransaction();
		ft.replace(id, destFragment, destFragment.getClass().getSimpleName());
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * 替换Fragment
	 * 
	 * @param activity
	 * @param id
	 * @param fragment
	 */
	public static void replaceFragment(FragmentActivity activity, int id,
			Fragment fragment) {
		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		// Uses a fade instead of the open transition and adds no back-stack entry, so Back does
		// not return to the replaced fragment.
		ft.setCustomAnimations(R.anim.ac_transition_fade_in,
				R.anim.ac_transition_fade_out);
		ft.replace(id, fragment, fragment.getClass().getSimpleName());
		ft.commit();
	}

	/**
	 * 替换子Fragment
	 * 
	 * @param fragment
	 * @param id
	 * @param destFragment
	 */
	public static void replaceChildFrament(Fragment fragment, int id,
			Fragment destFragment) {
		// Works in fragment's child manager, so id must name a container inside fragment's own
		// view hierarchy.
		FragmentTransaction ft = fragment.getChildFragmentManager()
				.beginTransaction();
		ft.replace(id, destFragment, destFragment.getClass().getSimpleName());
		ft.commit();
	}
	
	/**
	 * 替换子Fragment
	 * 
	 * @param fragment
	 * @param id
	 * @param destFragment
	 */
	public static void replaceChildFramentComit(Fragment fragment, int id,
			Fragment destFragment) {
		// Differs from replaceChildFrament only in committing with commitAllowingStateLoss.
		FragmentTransaction ft = fragment.getChildFragmentManager()
				.beginTransaction();
		ft.replace(id, destFragment, destFragment.getClass().getSimpleName());
		ft.commitAllowingStateLoss();
	}

	/**
	 * 添加子Fragment
	 * 
	 * @param fragment
	 * @param id
	 * @param destFragment
	 */
	public static void addChildFrament(Fragment fragment, int id,
			Fragment destFragment) {
		FragmentTransaction ft = fragment.getChildFragmentManager()
				.beginTransaction();
		// add keeps any fragment already in the container, so repeated calls stack more children
		// there, each under the same class-name tag.
		ft.add(id, destFragment, destFragment.getClass().getSimpleName());
		ft.commit();
	}

	public static void addChildFragmentByTag(Fragment fragment, int id,
			Fragment destFragment, String TAG) {
		FragmentTransaction ft = fragment.getChildFragmentManager()
				.beginTransaction();
		// TAG is stored as given; look the child up later with findChildFragmentByTag and the same
		// string.
		ft.add(id, destFragment, TAG);
		ft.commit();
	}

	/**
	 * 添加Fragment
	 * 
	 * @param activity
	 * @param id
	 * @param destFragment
	 */
	public static void addFrament(FragmentActivity activity, int id,
			Fragment destFragment) {
		// Adds through the activity's manager with commitAllowingStateLoss; addFrament2 below runs
		// the same steps.
		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		ft.add(id, destFragment, destFragment.getClass().getSimpleName());
		ft.commitAllowingStateLoss();
	}
	
	public static void addFrament2(FragmentActivity activity, int id,
			Fragment destFragment) {
		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		ft.add(id, destFragment, destFragment.getClass().getSimpleName());
		ft.commitAllowingStateLoss();
	}
	

	/**
	 * 显示Fragment
	 * 
	 * @param activity
	 * @param destFragment
	 */
	public static void showFragment(FragmentActivity activity,
			Fragment destFragment) {
		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		// show and hide only change the visibility of a fragment already added to this manager.
		// The fragment stays attached and keeps its state.
		ft.show(destFragment);
		ft.commitAllowingStateLoss();
	}
	
	public static void showFragment2(FragmentActivity activity,
			Fragment destFragment) {
		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		ft.show(destFragment);
		ft.commit();
	}
	

	/**
	 * 显示子Fragment
	 * 
	 * @param fragment
	 * @param destFragment
	 */
	public static void showChildFragment(Fragment fragment,
			Fragment destFragment) {
		FragmentTransaction ft = fragment.getChildFragmentManager()
				.beginTransaction();
		// Fade animations play for both showChildFragment and hideChildFragment. The plain commit
		// throws if the parent's state has already been saved.
		ft.setCustomAnimations(R.anim.ac_transition_fade_in,
				R.anim.ac_transition_fade_out);
		ft.show(destFragment);
		ft.commit();
	}

	/**
	 * 隐藏Fragment
	 * 
	 * @param activity
	 * @param destFragment
	 */
	public static void hideFragment(FragmentActivity activity,
			Fragment destFragment) {
		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		ft.hide(destFragment);
		ft.commitAllowingStateLoss();
	}
	
	public static void hideFragment2(FragmentActivity activity,
			Fragment destFragment) {
		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		ft.hide(destFragment);
		ft.commit();
	}

	/**
	 * 隐藏子Fragment
	 * 
	 * @param fragment
	 * @param destFragment
	 */
	public static void hideChildFragment(Fragment fragment,
			Fragment destFragment) {
		FragmentTransaction ft = fragment.getChildFragmentManager()
				.beginTransaction();
		ft.setCustomAnimations(R.anim.ac_transition_fade_in,
				R.anim.ac_transition_fade_out);
		ft.hide(destFragment);
		ft.commit();
	}

	/**
	 * 移除Fragment
	 * 
	 * @param activity
	 * @param destFragment
	 */
	public static void removeFragment(FragmentActivity activity,
			Fragment destFragment) {
		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		// The remove is not put on the back stack, so Back cannot restore the removed fragment.
		ft.remove(destFragment);
		ft.commit();
	}

	public static Fragment findFragment(FragmentActivity activity,
			Class<?> clz) {
		// Returns null when no fragment carries clz's simple name as its tag, including one whose
		// add or replace has not executed yet.
		return activity.getSupportFragmentManager().findFragmentByTag(
				clz.getSimpleName());
	}

	public static Fragment findChildFragment(Fragment fragment, Class<?> clz) {

		return findChildFragmentByTag(fragment, clz, clz.getSimpleName());
	}

	public static Fragment findChildFragmentByTag(Fragment fragment,
			Class<?> clz, String tag) {
		// Searches only fragment's child manager and returns null if no child has that tag.
		return fragment.getChildFragmentManager().findFragmentByTag(tag);
	}
}
