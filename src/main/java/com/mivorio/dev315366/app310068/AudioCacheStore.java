package com.mivorio.dev315366.app310068;

/**
 * The offline cache as its users see it: per track URI, the cached file, its flag, status and
 * progress. AudioCacheMap holds it; AudioCacheService hands it to the bound screens.
 */
public interface AudioCacheStore {
	String getCacheDirectory();
	CacheStatus getStatus(String fileURI);
	boolean hasItem(String fileURI);
	boolean isCached(String fileURI);
	CacheItem getItem(String fileURI);
	String getPath(String fileURI);
	String getTargetPath(String fileURI);
	String getAlias(String fileURI);
	void setListener(AudioCacheListener cl);
	void setProgress(String fromURI,int progress);
	void setProgressStatus(String fromURI,int progress,CacheStatus status);
	void setStatus(String fromURI,CacheStatus status);
	void setPath(String fromURI,String toPath);
	void setFlag(String fromURI,boolean value);
}
