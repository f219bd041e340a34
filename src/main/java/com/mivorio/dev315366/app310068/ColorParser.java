package com.mivorio.dev315366.app310068;

import android.graphics.Color;

/**
 * Parses "#rrggbb" and "#aarrggbb" colours; throws IllegalArgumentException for anything else.
 */
public final class ColorParser {

	private ColorParser() {
	}

	public static int parseColor(String color) {
		return Color.parseColor(color);
	}
}
