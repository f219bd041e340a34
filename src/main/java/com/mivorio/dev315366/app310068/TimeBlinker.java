package com.mivorio.dev315366.app310068;

import android.os.Handler;

/**
 * Blinks a screen's time display while playback is paused: runs the screen's blink runnable,
 * which flips the view once, every half second until stopped.
 */
final class TimeBlinker {
	private static final long BLINK_MILLIS = 500;

	private final Handler handler = new Handler();
	private final Runnable blink;
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			blink.run();
			handler.postDelayed(this, BLINK_MILLIS);
		}
	};

	TimeBlinker(Runnable blink) {
		this.blink = blink;
	}

	void startBlinking() {
		handler.removeCallbacks(tick);
		handler.post(tick);
	}

	void stopBlinking() {
		handler.removeCallbacks(tick);
	}
}
