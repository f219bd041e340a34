package com.mivorio.dev315366.app310068;

import java.io.Serializable;

/**
 * One entry of the offline cache: where the copy of a track lives, whether that copy is complete
 * (the flag), its status and the saved progress of the track.
 */
public final class CacheItem implements Serializable {
	private static final long serialVersionUID = 1L;

	String path="";
	boolean flag;
	CacheStatus status=CacheStatus.NONE;
	int progress;

	// an item that the cache does not hold
	public static CacheItem empty() {
		return new CacheItem();
	}

	public boolean isFlagged() {
		return flag;
	}

	public CacheStatus getStatus() {
		return status;
	}
}
