package com.mivorio.dev315366.app310068;

/**
 * Passes the status changes of the cache map on as the service's STATUS_CHANGE broadcast.
 */
final class ServiceCacheListener implements AudioCacheListener {
	final AudioCacheService service;

	ServiceCacheListener(AudioCacheService s) {
		service=s;
	}

	@Override
	public void onStatusChanged(String fileURI,CacheStatus status) {
		service.broadcastStatusChange(fileURI,status);
	}
}
