package com.mivorio.dev315366.app310068;

import android.app.Activity;

/**
 * Lifecycle hooks that every screen reports to. This is a plain stand-in for the analytics
 * session tracker, which is not rebuilt here: the hooks record nothing.
 */
public final class LifecycleTracker {

	private LifecycleTracker() {
	}

	public static void onActivityStopped(Activity activity) {
	}
}
