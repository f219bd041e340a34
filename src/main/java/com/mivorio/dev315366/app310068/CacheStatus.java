package com.mivorio.dev315366.app310068;

/**
 * State of one item in the offline cache: its download (QUEUED … DOWNLOADED, CANCELLED, ERROR)
 * and, once the screens' cache sync tasks mark it, its playback (PLAYING, STREAMING, PAUSED,
 * STOPPED). NONE is the state of an item the cache does not hold.
 */
public enum CacheStatus {
	NONE,
	READY,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	CANCELLED,
	ERROR,
	PLAYING,
	STREAMING,
	PAUSED,
	STOPPED
}
