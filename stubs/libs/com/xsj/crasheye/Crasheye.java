/*
 * Stand-in for com.xsj.crasheye.Crasheye, the client of a crash-report service that no package
 * registry serves. This app only calls init(Context, String) from ApplicationData.onCreate. This
 * stand-in records nothing and sends nothing: crashes go to the platform's own handling.
 */
package com.xsj.crasheye;

import android.content.Context;

public class Crasheye {

	private Crasheye() {
	}

	/** Would register the app with the crash-report service under appKey; here it does nothing. */
	public static void init(Context context, String appKey) {
	}
}
