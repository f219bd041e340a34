package com.mivorio.dev315366.app310068;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService  extends Service implements AudioCacheStore {
	// BROADCASTS WE SEND
	// a item has been downloaded
	final public static String broadcastDownloaded="com.mivorio.dev315366.app310068.AudioCache.broadcast.DOWNLOADED";
	// a item is downloading, so the status can be set
	final public static String broadcastDownloading="com.mivorio.dev315366.app310068.AudioCache.broadcast.DOWNLOADING";
	// status is changing
	final public static String broadcastStatus="com.mivorio.dev315366.app310068.AudioCache.broadcast.STATUS_CHANGE";
	// we had an error
	final public static String broadcastError="com.mivorio.dev315366.app310068.AudioCache.broadcast.ERROR";
	// the saver saved the cache (received from AudioCacheSaver)
	final public static String broadcastSaver="com.mivorio.dev315366.app310068.AudioCacheSaver.broadcast.SAVED";
	// the loader loaded a cache (received from AudioCacheLoader)
	final public static String broadcastLoader="com.mivorio.dev315366.app310068.AudioCacheLoader.broadcast.LOADED";
	// a save or load has been cancelled
	final public static String broadcastCancelled="com.mivorio.dev315366.app310068.AudioCache.broadcast.CANCELLED";
	// an item has been deleted
	final public static String broadcastDeleted="com.mivorio.dev315366.app310068.AudioCache.broadcast.DELETED";
	// an item is already in cache
	final public static String broadcastAlreadyInCache="com.mivorio.dev315366.app310068.AudioCache.broadcast.ALREADY_IN_CACHE";
	// actions we handle
	// start the audio cache service
	final public static String actionStart="com.mivorio.dev315366.app310068.AudioCache.action.START";
	// save the cache
	final public static String actionSaveCache="com.mivorio.dev315366.app310068.AudioCache.action.SAVE_CACHE";
	// load a cache
	final public static String actionLoadCache="com.mivorio.dev315366.app310068.AudioCache.action.LOAD_CACHE";
	// set a cache item
	final public static String actionSetItem="com.mivorio.dev315366.app310068.AudioCache.action.SET_ITEM"; 
	// download an item to cache
	final public static String actionDownload="com.mivorio.dev315366.app310068.AudioCache.action.DOWNLOAD";
	// delete an item from cache
	final public static String actionDelete="com.mivorio.dev315366.app310068.AudioCache.action.DELETE";

	AudioCacheListener listener;
	// file name of the currently loaded cache
	String loadedFileName="";
	// pending file name if something is loading, or the save was cancelled
	String pendingFileName="";
	// cache
	AudioCacheStore cache=new AudioCacheMap();
	// receiver for the broadcasts of the file downloader
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver; 
	// saver receiver that waits for the cache to be saved and then acts
	// on the pendingFileName.
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver; 
	// track when we're actually saving the cache. 
	boolean saving;
	String savingFileName;
	// same for loading
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver; 
	boolean loading;
	String loadingFileName;
	private final Handler handler = new Handler();
 
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// ok now what do we have to do?
		String action=intent.getAction();
		// The checks are separate ifs rather than else-ifs. Each action string is distinct, so at
		// most one block runs for a given intent.
		if (action.equals(actionStart)) {
			// no work needed, we always start if possible
		}
		if (action.equals(actionSaveCache)) {
			// save the cache
			String fileName=intent.getStringExtra(extraFilename);
			// A missing or empty name falls back to one shared default file, so a save and a later
			// load without a name refer to the same file.
			if (fileName==null || fileName.length()==0) 
				fileName="com.mivorio.dev315366.app310068_cache.dat";
			startSaving(fileName);
		}
		if (action.equals(actionLoadCache)) {
			String fileName=intent.getStringExtra(extraFilename);
			if (fileName==null || fileName.length()==0) 
				fileName="com.mivorio.dev315366.app310068_cache.dat";
			// load and set to current
			startLoading(fileName);
		}
		if (action.equals(actionSetItem)) {
			// setting an item is not handled here
		}
		if (action.equals(actionDownload)) {
			// download an item
			String fromURI=intent.getStringExtra(extraFromURI);
			boolean overwrite=intent.getBooleanExtra(extraOverwrite, false);
			boolean autoplay=intent.getBooleanExtra(extraAutoplay, false);
			// track the download. download should broadcast back something once done
			download(fromURI,overwrite,autoplay);
		}
		if (action.equals(actionDelete)) {
			// delete an item
			String fromURI=intent.getStringExtra(extraFromURI);
			deleteItem(fromURI);
		}
		// we want to be started and restarted. but no redeliveries.
		return Service.START_NOT_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new LocalBinder wrapping this service.
		return new LocalBinder(this);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind when clients bind again after all of
		// them have unbound.
		return true;
	}
	
	@Override
	public void onCreate() {
		// hook up cache if needed
		if (cache==null || cache==AudioCacheMap.EMPTY) {
			cache=new AudioCacheMap();
		}
		// set us to listen to the cache
		cache.setListener(new ServiceCacheListener(this));
		// connect the downloader
		// create the downloader filter
		if (downloaderReceiver==null) {
			IntentFilter downloadFilter = new IntentFilter("com.mivorio.dev315366.app310068.FileDownloader.broadcast.DOWNLOADED");
			downloadFilter.addAction("com.mivorio.dev315366.app310068.FileDownloader.broadcast.DOWNLOADING");
			downloadFilter.addAction("com.mivorio.dev315366.app310068.FileDownloader.broadcast.CANCELLED");
			downloadFilter.addAction("com.mivorio.dev315366.app310068.FileDownloader.broadcast.ERROR");
			downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver=new AudioCacheService$FileDownloaderReceiver(this);
			if (downloaderReceiver!=null) {
				// connect the receiver to receive broadcasts from the downloader
				registerAppReceiver(downloaderReceiver,downloadFilter);
			}
		}
		// connect the saver
		// create the saver filter
		if (saverReceiver==null) {
			IntentFilter saveFilter = new IntentFilter(broadcastSaver);
			saveFilter.addAction("com.mivorio.dev315366.app310068.AudioCacheSaver.broadcast.CANCELLED");
			saveFilter.addAction("com.mivorio.dev315366.app310068.AudioCacheSaver.broadcast.ERROR");
			saveFilter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver=new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver!=null) {
				// connect the receiver to receive broadcasts from the saver
				registerAppReceiver(saverReceiver,saveFilter);
				// The saving state is reset only when a receiver is newly registered, so a second
				// onCreate call does not clear a save in progress.
				saving=false;
				savingFileName="";
			}
		}
		// connect the loader
		if (loaderReceiver==null) {
			IntentFilter loadFilter = new IntentFilter(broadcastLoader);
			loadFilter.addAction("com.mivorio.dev315366.app310068.AudioCacheLoader.broadcast.CANCELLED");
			loadFilter.addAction("com.mivorio.dev315366.app310068.AudioCacheLoader.broadcast.ERROR");
			loadFilter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver=new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver!=null) {
				// connect the receiver to receive broadcasts from the loader
				registerAppReceiver(loaderReceiver,loadFilter);
				loading=false;
				loadingFileName="";
			}
		}
	}
	
	// register a receiver for broadcasts sent by this app's own components
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// RECEIVER_NOT_EXPORTED keeps other apps from delivering to these receivers. The flag
			// exists from API 33, so older versions use the two-argument call.
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		// disconnect the downloader
		if (downloaderReceiver!=null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver=null;
		}
		// disconnect the saver
		if (saverReceiver!=null) {
			unregisterReceiver(saverReceiver);
			saverReceiver=null;
			saving=false;
			savingFileName="";
		}
		// disconnect the loader
		if (loaderReceiver!=null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver=null;
			loading=false;
			loadingFileName="";
		}
		// save the cache on destroy
		startSaving(loadedFileName);
		// disconnect the cache
		if (cache!=null) cache.setListener(null);
		// From here on every delegating getter returns its default and every setter does nothing.
		cache=null;
	}	

	// delete a cached item. the file is deleted in the background.
	public final boolean deleteItem(String fromURI) {
		// we need a audiocache to work
		if (cache==null) return false;
		// we need a uri
		if (fromURI==null || fromURI.length()==0) return false;
		// and we need to be able to work on the cache
		if (!FileUtils.isExternalStorageWritable()) return false;
		// the item needs to be cached. in queue or in downloading is not enough.
		if (!cache.isCached(fromURI)) return false;
		// and path to delete
		String toPath=cache.getPath(fromURI);
		// The method still returns true when the path is empty and nothing is deleted. True means
		// the checks passed, not that a file was removed.
		if (toPath!=null && toPath.length()>0) {
			File f=new File(toPath);
			if (f.exists()) {
				// delete the file in the background
				FileDeleteTask task=new FileDeleteTask(new DeleteCallback(this,fromURI,toPath));
				// The outcome of the background delete is handled by DeleteCallback, not by this
				// method.
				task.execute(toPath);
			} else {
				// file doesnt exist. mark the item as not cached.
				cache.setFlag(fromURI, false);
				// Without a file on disk, the item is reset at once: the flag is cleared and the
				// status goes back to READY.
				cache.setStatus(fromURI, CacheStatus.READY);
			}
		}
		return true;
	}
	
	// try to download a file to cache, overwriting or not.
	// return value
	// false=failed, no sd, no cache, no uri
	// true=already in cache or download started.
	public final boolean download(String fromURI,boolean overwrite,boolean autoplay) {
		if (cache==null) return false;
		if (fromURI==null) return false;
		if (fromURI.length()<=0) return false;
		// if the map knows it and can tell us a file, we can check if that file exists
		if (!overwrite && cache.isCached(fromURI)) {
			String path=cache.getPath(fromURI);
			// check that the cached file exists
			File f=new File(path);
			// If the map lists a path but the file is gone, the code falls through and downloads
			// the item again.
			if (f.exists()) {
				// broadcast and return
				cache.setStatus(fromURI, CacheStatus.READY);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(broadcastAlreadyInCache);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra(extraFromURI,fromURI);
				broadcastIntent.putExtra(extraToPath,path);
				broadcastIntent.putExtra(extraAutoplay,autoplay);
				sendBroadcast(broadcastIntent);
				return true;
			}
		}
		// check if we can actually write the cache
		if (!FileUtils.isExternalStorageWritable()) return false;
		// mark the item as queued
		cache.setStatus(fromURI,CacheStatus.QUEUED);
		// ok so we can write the cache. we prepare a path
		File cacheDir=new File(cache.getCacheDirectory());
		// make sure the dir can be created
		cacheDir.mkdirs();
		// set the target path of the item
		String path=cache.getTargetPath(fromURI);
		// The path is stored in the map before the download starts, so the DOWNLOADED broadcast
		// finds the item with its target path.
		cache.setPath(fromURI, path);
		// hand the download to the FileDownloader service
		Intent intent=new Intent(this,FileDownloader.class);
		intent.putExtra(extraFromURI, fromURI);
		intent.putExtra(extraToPath, cache.getPath(fromURI));
		// The request asks the server for any audio subtype.
		intent.putExtra("com.mivorio.dev315366.app310068.extra.ACCEPT_HEADER", "audio/*");
		intent.putExtra(extraAutoplay,autoplay);
		// The downloader always gets overwrite=false. The caller's overwrite flag only decides
		// whether the cache hit above is skipped.
		intent.putExtra(extraOverwrite, false);
		ArrayList<String> unacceptableMimeTypes=new ArrayList<String>();
		// A text/html response is refused, so an HTML page served at the URI is not stored as
		// audio.
		unacceptableMimeTypes.add("text/html");
		intent.putStringArrayListExtra("com.mivorio.dev315366.app310068.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
		startService(intent);
		return true;
	}

	// cancel a running download
	public final void cancelDownload(String fromURI) {
		if (cache!=null && fromURI!=null && fromURI.length()>0) {
			CacheStatus status=cache.getStatus(fromURI);
			// Only an item already reported as DOWNLOADING is sent a cancel. QUEUED items are left
			// alone.
			if (status!=CacheStatus.QUEUED && status==CacheStatus.DOWNLOADING) {
				Intent cancelIntent=new Intent("com.mivorio.dev315366.app310068.FileDownloader.action.CANCEL",null,this,FileDownloader.class);
				cancelIntent.putExtra(extraFromURI, fromURI);
				startService(cancelIntent);
			}
		}
	}

	@Override
	public final String getCacheDirectory() {
		if (cache!=null) return cache.getCacheDirectory();
		return "";
	}
	
	// queue helpers for saving and loading; we want to keep who is
	// loading/saving what at all times. for both cache load and save.
	final void startLoading(String fileName) {
		// A request for the file that is already loading is ignored, so repeated requests start
		// only one AudioCacheLoader.
		if (fileName!=null && fileName.length()>0 && 
				cache!=null && !fileName.equals(loadingFileName)) {
			Intent loadIntent=new Intent(this,AudioCacheLoader.class);
			loadIntent.putExtra(extraFilename,fileName);
			// track load in progress
			loading=true;
			loadingFileName=fileName;
			startService(loadIntent);
			// if item matches pending, remove it.
			if (fileName.equals(pendingFileName))
				pendingFileName="";
		}
	}

	private void startSaving(String fileName) {
		if (fileName!=null && fileName.length()>0 &&
				cache!=null && !fileName.equals(savingFileName)) {
			Intent saveIntent=new Intent(this,AudioCacheSaver.class);
			// The whole map travels as a parcelable extra, so cache must be an AudioCacheMap here
			// or the cast throws.
			saveIntent.putExtra(extraAudioCache,(AudioCacheMap)cache);
			saveIntent.putExtra(extraFilename,fileName);
			// track save in progress
			saving=true;
			savingFileName=fileName;
			startService(saveIntent);
		}
	}
	
	/**
	 * If a different cache is already loaded, the current one is saved first and the new one is
	 * loaded once the saver reports back. If that save is already running, the pending file loads
	 * when that save finishes.
	 */
	public final void loadCache(String fileName) {
		if (fileName!=null && fileName.length()>0) {
			// is there something loaded already?
			if (loadedFileName==null || loadedFileName.length()==0) {
				// if nothing is loaded, start loading. pretty much independent
				// on what's currently saving.
				startLoading(fileName);
			} else {
				// we already have a cache loaded. this is only of importance
				// if the loaded file name is different from the incoming filename.
				if (!fileName.equals(loadedFileName)) {
					// we have a different file. set as pending.
					pendingFileName=fileName;
					// save the loaded cache first; the pending file is loaded
					// once the save has finished.
					startSaving(loadedFileName);
				} else {
					// requested cache is the one already loaded
					pendingFileName="";
				}
			}
		}
	}
	
	/**
	 * The delegating methods below return NONE, false, an empty item or "" once cache is null
	 * after onDestroy.
	 */
	@Override
	public final CacheStatus getStatus(String fileURI) {
		if (cache!=null) return cache.getStatus(fileURI);
		return CacheStatus.NONE;
	}

	@Override
	public final boolean hasItem(String fileURI) {
		if (cache!=null) return cache.hasItem(fileURI);
		return false;
	}

	
	@Override
	public final boolean isCached(String fileURI) {
		if (cache!=null) return cache.isCached(fileURI);
		return false;
	}

	@Override
	public final CacheItem getItem(String fileURI) {
		if (cache!=null) return cache.getItem(fileURI);
		return CacheItem.empty();
	}

	@Override
	public final String getPath(String fileURI) {
		if (cache!=null) return cache.getPath(fileURI);
		return "";
	}

	@Override
	public final String getTargetPath(String fileURI) {
		if (cache!=null) return cache.getTargetPath(fileURI);
		return "";
	}

	@Override
	public final String getAlias(String fileURI) {
		if (cache!=null) return cache.getAlias(fileURI);
		return "";
	}

	@Override
	public final void setListener(AudioCacheListener cl) {
		listener=cl;
	}
	
	@Override
	public final void setProgress(String fromURI,int progress) {
		if (cache!=null) cache.setProgress(fromURI, progress);
	}

	@Override
	public final void setProgressStatus(String fromURI,int progress,CacheStatus status) {
		if (cache!=null) cache.setProgressStatus(fromURI, progress, status);
	}

	@Override
	public final void setStatus(String fromURI,CacheStatus status) {
		if (cache!=null) cache.setStatus(fromURI, status);
	}

	@Override
	public final void setPath(String fromURI,String toPath) {
		if (cache!=null) cache.setPath(fromURI, toPath);
	}

	@Override
	public final void setFlag(String fromURI,boolean value) {
		if (cache!=null) cache.setFlag(fromURI, value);
	}

	// broadcast helpers
	final void broadcastDownloaded(String fromURI,String toPath,boolean autoplay) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(broadcastDownloaded);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(extraFromURI,fromURI);
		broadcastIntent.putExtra(extraToPath,toPath);
		broadcastIntent.putExtra(extraAutoplay,autoplay);
		sendBroadcast(broadcastIntent);
	}

	final void broadcastError() {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(broadcastError);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev315366.app310068.extra.FILE","");
		sendBroadcast(broadcastIntent);
	}

	final void broadcastStatusChange(String fileURI,CacheStatus status) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(broadcastStatus);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev315366.app310068.extra.STATUS",status.name());
		broadcastIntent.putExtra("com.mivorio.dev315366.app310068.extra.FILE",fileURI);
		sendBroadcast(broadcastIntent);
	}

	final void broadcastDownloading(String fromURI,String toPath) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(broadcastDownloading);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(extraFromURI,fromURI);
		broadcastIntent.putExtra(extraToPath,toPath);
		sendBroadcast(broadcastIntent);
	}

	final void broadcastDeleted(String fromURI,String toPath) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(broadcastDeleted);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(extraFromURI,fromURI);
		broadcastIntent.putExtra(extraToPath,toPath);
		sendBroadcast(broadcastIntent);
	}

	final void broadcastErrorMessage(String fileURI,String errorMessage) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(broadcastError);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(extraErrorMessage,errorMessage);
		broadcastIntent.putExtra("com.mivorio.dev315366.app310068.extra.FILE",fileURI);
		sendBroadcast(broadcastIntent);
	}

	final void broadcastSaved(String fileName) {
		Intent broadcastIntent = new Intent();
		// This action differs from broadcastSaver, so the service's own saver receiver does not
		// pick up its outgoing notice.
		broadcastIntent.setAction("com.mivorio.dev315366.app310068.AudioCache.broadcast.SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(extraFilename,fileName);
		sendBroadcast(broadcastIntent);
	}

	final void broadcastLoaded(String fileName) {
		Intent broadcastIntent = new Intent();
		// This action differs from broadcastLoader, so this notice does not loop back into
		// AudioCacheLoaderReceiver.
		broadcastIntent.setAction("com.mivorio.dev315366.app310068.AudioCache.broadcast.LOADED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(extraFilename,fileName);
		sendBroadcast(broadcastIntent);
	}

	final void broadcastCancelled(String fileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(broadcastCancelled);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(extraFilename,fileName);
		sendBroadcast(broadcastIntent);
	}

	final void broadcastErrorFile(String fileURI) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(broadcastError);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev315366.app310068.extra.FILE",fileURI);
		sendBroadcast(broadcastIntent);
	}

	public static final String extraFilename="com.mivorio.dev315366.app310068.extra.FILENAME";
	public static final String extraFromURI="com.mivorio.dev315366.app310068.extra.FROM_URI";
	public static final String extraToPath="com.mivorio.dev315366.app310068.extra.TO_PATH";
	public static final String extraErrorMessage="com.mivorio.dev315366.app310068.extra.ERROR_MESSAGE";
	public static final String extraAutoplay="com.mivorio.dev315366.app310068.extra.AUTOPLAY";
	public static final String extraOverwrite="com.mivorio.dev315366.app310068.extra.OVERWRITE";
	public static final String extraAudioCache="com.mivorio.dev315366.app310068.extra.AUDIO_CACHE";
}
