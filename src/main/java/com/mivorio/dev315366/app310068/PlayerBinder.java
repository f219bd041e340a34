package com.mivorio.dev315366.app310068;

import android.app.Activity;

/**
 * Stand-in: every screen hands itself to this hook once in onCreate, next to the analytics
 * lifecycle hook, and reads nothing back. It belongs with the outside services that are not
 * rebuilt here (see LifecycleTracker), so it does nothing.
 */
public final class PlayerBinder {

	private PlayerBinder() {
	}

	public static void attach(Activity activity) {
	}
}
