package com.fenverio.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppManager {

	/**
	 * Returns the package of the app in the foreground, or "" when it cannot be told (never null).
	 * Newer systems list only this app's own processes here, so another app in front reads as "".
	 */
	public static String getFrontAppPackage(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return "";
		}
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return "";
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& info.pkgList != null && info.pkgList.length > 0 && info.pkgList[0] != null) {
				return info.pkgList[0];
			}
		}
		return "";
	}
}
