package com.mivorio.dev315366.app310068;

/**
 * Where a track is played from: the network stream or the copy in the offline cache. The
 * settings screen stores the constant name as DEFAULT_PLAY_MODE.
 */
public enum StreamType {
	STREAM,
	CACHE
}
