package com.mivorio.dev315366.app310068;

import android.app.Activity;

/**
 * Lifecycle hooks that every screen reports to. This is a plain stand-in for the analytics
 * session tracker, which is not rebuilt here: the hooks record nothing.
 */
public final class LifecycleTracker {

	private LifecycleTracker() {
	}

	public static void onActivityCreated(Activity activity) {
	}

	public static void onActivityStarted(Activity activity) {
	}

	public static void onActivityRestarted() {
	}

	public static void onActivityResumed(Activity activity) {
	}

	public static void onActivityPaused(Activity activity) {
	}

	public static void onActivityStopped(Activity activity) {
	}

	public static void onActivityDestroyed(Activity activity) {
	}

	public static void onActivityBackPressed(Activity activity) {
	}
}
