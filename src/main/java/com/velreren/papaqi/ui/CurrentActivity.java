/*
 * Process-wide singleton holding a weak reference to one Activity, so it never keeps that Activity
 * alive; getActivity returns null before any setActivity call or once the Activity has been
 * collected.
 */
package com.velreren.papaqi.ui;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class CurrentActivity {
	private WeakReference<Activity> activityRef;
	private static CurrentActivity INSTANCE = new CurrentActivity();

	private CurrentActivity() {}

	public static CurrentActivity getInstance() {
		return INSTANCE;
	}

	public Activity getActivity() {
		return activityRef != null ? activityRef.get() : null;
	}

	public void setActivity(Activity activity) {
		activityRef = new WeakReference<>(activity);
	}
}
