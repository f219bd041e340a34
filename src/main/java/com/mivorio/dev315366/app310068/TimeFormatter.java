package com.mivorio.dev315366.app310068;

/**
 * Formats a playback position in milliseconds as minutes and seconds, "m:ss".
 */
public final class TimeFormatter {

	private TimeFormatter() {
	}

	public static String format(long millis) {
		long seconds = millis / 1000;
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}
}
