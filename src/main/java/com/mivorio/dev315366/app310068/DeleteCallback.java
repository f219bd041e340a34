package com.mivorio.dev315366.app310068;

/**
 * Ends a delete of AudioCacheService: once the file is gone the item is no longer cached, is
 * READY again and DELETED is broadcast; a file that could not be deleted gives ERROR.
 */
final class DeleteCallback {
	final AudioCacheService service;
	final String fromURI;
	final String toPath;

	DeleteCallback(AudioCacheService s,String fromURI,String toPath) {
		service=s;
		this.fromURI=fromURI;
		this.toPath=toPath;
	}

	void onDeleted(boolean deleted) {
		if (deleted) {
			service.setFlag(fromURI,false);
			service.setStatus(fromURI,CacheStatus.READY);
			service.broadcastDeleted(fromURI,toPath);
		} else {
			service.broadcastErrorFile(fromURI);
		}
	}
}
