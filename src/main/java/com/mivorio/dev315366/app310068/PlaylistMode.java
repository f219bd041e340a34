package com.mivorio.dev315366.app310068;

/**
 * The order in which a playlist's tracks are played.
 */
public enum PlaylistMode {
	SEQUENTIAL,
	SHUFFLE
}
