package com.mivorio.dev315366.app310068;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.File;
import java.util.HashMap;

/**
 * The offline cache's items by track URI. It travels to AudioCacheSaver and back from
 * AudioCacheLoader as a parcelable extra; its items are stored as a serialized object. Setters add
 * the item when the map does not hold it yet.
 */
public final class AudioCacheMap implements AudioCacheStore, Parcelable {
	static final AudioCacheMap EMPTY=new AudioCacheMap();

	final HashMap<String,CacheItem> items=new HashMap<String,CacheItem>();
	private transient AudioCacheListener listener;

	private CacheItem addItem(String fileURI) {
		CacheItem item=items.get(fileURI);
		if (item==null) {
			item=new CacheItem();
			items.put(fileURI,item);
		}
		return item;
	}

	@Override
	public String getCacheDirectory() {
		return new File(Environment.getExternalStorageDirectory(),"Android/data/com.mivorio.dev315366.app310068/cache").getPath();
	}

	@Override
	public CacheStatus getStatus(String fileURI) {
		return getItem(fileURI).status;
	}

	@Override
	public boolean hasItem(String fileURI) {
		return items.containsKey(fileURI);
	}

	@Override
	public boolean isCached(String fileURI) {
		return getItem(fileURI).flag;
	}

	@Override
	public CacheItem getItem(String fileURI) {
		CacheItem item=items.get(fileURI);
		return item!=null ? item : CacheItem.empty();
	}

	@Override
	public String getPath(String fileURI) {
		return getItem(fileURI).path;
	}

	// the file name keeps a hash of the URI, so equal names on different servers don't collide
	@Override
	public String getTargetPath(String fileURI) {
		String name=Integer.toHexString(fileURI.hashCode())+"_"+URLUtil.guessFileName(fileURI,null,null);
		return new File(getCacheDirectory(),name).getPath();
	}

	// the local copy that stands for the URI once it is cached, else ""
	@Override
	public String getAlias(String fileURI) {
		return isCached(fileURI) ? getPath(fileURI) : "";
	}

	@Override
	public void setListener(AudioCacheListener cl) {
		listener=cl;
	}

	@Override
	public void setProgress(String fromURI,int progress) {
		addItem(fromURI).progress=progress;
	}

	@Override
	public void setProgressStatus(String fromURI,int progress,CacheStatus status) {
		setProgress(fromURI,progress);
		setStatus(fromURI,status);
	}

	@Override
	public void setStatus(String fromURI,CacheStatus status) {
		CacheItem item=addItem(fromURI);
		if (item.status!=status) {
			item.status=status;
			if (listener!=null) listener.onStatusChanged(fromURI,status);
		}
	}

	@Override
	public void setPath(String fromURI,String toPath) {
		addItem(fromURI).path=toPath;
	}

	@Override
	public void setFlag(String fromURI,boolean value) {
		addItem(fromURI).flag=value;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest,int flags) {
		dest.writeSerializable(items);
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR=new Parcelable.Creator<AudioCacheMap>() {
		@Override
		@SuppressWarnings("unchecked")
		public AudioCacheMap createFromParcel(Parcel in) {
			AudioCacheMap map=new AudioCacheMap();
			map.items.putAll((HashMap<String,CacheItem>)in.readSerializable());
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
