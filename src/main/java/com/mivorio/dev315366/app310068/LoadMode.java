package com.mivorio.dev315366.app310068;

/**
 * How a playlist's tracks are started: AUTOMATIC plays on when a track is picked.
 */
public enum LoadMode {
	AUTOMATIC
}
