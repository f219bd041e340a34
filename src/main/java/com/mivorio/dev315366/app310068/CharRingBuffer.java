/*
 * A fixed-size ring of characters: start marks the oldest one and length how many are held, so
 * appends past capacity overwrite the oldest.
 */
package com.mivorio.dev315366.app310068;

/**
 * Keeps the last capacity characters appended to it.
 */
final class CharRingBuffer {
	private final char[] chars;
	private int start;
	private int length;

	CharRingBuffer(int capacity) {
		chars = new char[capacity];
	}

	void append(char c) {
		chars[(start + length) % chars.length] = c;
		if (length < chars.length) {
			length++;
		} else {
			// With capacity 4, after appending abcde, start is 1 and length 4, so the text reads
			// bcde.
			start = (start + 1) % chars.length;
		}
	}

	boolean endsWith(String suffix) {
		int n = suffix.length();
		if (n > length) {
			return false;
		}
		for (int i = 0; i < n; i++) {
			if (chars[(start + length - n + i) % chars.length] != suffix.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			text.append(chars[(start + i) % chars.length]);
		}
		return text.toString();
	}
}
