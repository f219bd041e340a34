package com.mivorio.dev315366.app310068;

/**
 * The player's state as a playlist and the screens see it.
 */
public enum PlaybackState {
	Stopped,
	Preparing,
	Playing,
	Paused
}
