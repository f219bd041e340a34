package com.mivorio.dev315366.app310068;

/**
 * Formats a playback position in seconds, as AudioService gives it, as minutes and seconds, "m:ss".
 */
public final class TimeFormatter {

	private TimeFormatter() {
	}

	public static String format(long seconds) {
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}
}
