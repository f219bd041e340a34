package com.mivorio.dev315366.app310068;

/**
 * Told by the cache when the status of one of its items changes.
 */
public interface AudioCacheListener {
	void onStatusChanged(String fileURI,CacheStatus status);
}
