package com.mivorio.dev315366.app310068;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This IntentService executes the logic for handling playlists. To run an operation, just
 * send Intents with the appropriate values. Specifically, it can perform these
 * operations:
 * <ul>
 * <li>Load: it can load a playlist from a file and check whether it is older
 * than the allowed maximum age.</li>
 * <li>Expand: it can build a Playlist object from the current playlist and
 * string-array resources (files, titles, descriptions and track types).</li>
 * <li>Save: it can write a Playlist object to a file.</li>
 * <li>Cancel: it can cancel a load or expand operation in progress.</li>
 * </ul>
 * Results are sent as broadcasts, and the current status is kept in shared
 * preferences.
 * <code>IntentService</code> wraps all the logic in a background,
 * worker thread.
 */
public class Radio47881_PlaylistManager extends IntentService {
	//CONSTANTS-----------------------------------------------------------------------------------
	
	//NAMESPACE
	public final static String NAMESPACE = "com.mivorio.dev315366.app310068.Radio47881.PlaylistManager";
	
	//ACTIONS
	public final static String ACTION_LOAD_PLAYLIST = NAMESPACE + ".action.LOAD";
	/**
	 * Cancel is handled in onStartCommand, which runs ahead of the work queue, so it reaches a
	 * load or expand still running on the worker thread. onHandleIntent ignores it.
	 */
	public final static String ACTION_CANCEL = NAMESPACE + ".action.CANCEL";
	public final static String ACTION_SAVE_PLAYLIST = NAMESPACE + ".action.SAVE";
	public final static String ACTION_EXPAND_PLAYLIST = NAMESPACE + ".action.EXPAND";
	
	//BROADCASTS
	public final static String BROADCAST_PLAYLIST_LOADED = NAMESPACE + ".broadcast.PLAYLIST_LOADED";
	/**
	 * Sent when the file was not used. EXTRA_STATUS tells the reason apart, such as STALE,
	 * NOT_FOUND or ERROR_LOADING.
	 */
	public final static String BROADCAST_PLAYLIST_NOT_LOADED = NAMESPACE + ".broadcast.PLAYLIST_NOT_LOADED";
	public final static String BROADCAST_PLAYLIST_SAVED = NAMESPACE + ".broadcast.PLAYLIST_SAVED";
	public final static String BROADCAST_PLAYLIST_EXPANDED = NAMESPACE + ".broadcast.PLAYLIST_EXPANDED";
	/**
	 * Carries EXTRA_STATUS, plus EXTRA_FILENAME or EXTRA_PLAYLIST_ID when the failing operation
	 * had one.
	 */
	public final static String BROADCAST_ERROR = NAMESPACE + ".broadcast.ERROR";

	//EXTRAS
	public final static String EXTRA_FILENAME = "com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME";
	/**
	 * Unlike actions and broadcasts, extra keys don't include NAMESPACE.
	 */
	public final static String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app310068.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public final static String EXTRA_STATUS = "com.mivorio.dev315366.app310068.PlaylistManager.extra.STATUS";
	public final static String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app310068.PlaylistManager.extra.PLAYLIST_ID";
	public final static String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app310068.PlaylistManager.extra.FILES_RES_ID";
	public final static String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app310068.PlaylistManager.extra.TITLES_RES_ID";
	public final static String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app310068.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public final static String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app310068.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public final static String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app310068.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	//SHARED PREFERENCES
	private static final String SHARED_PREFS_KEY_STATUS = "STATUS";
    
   //DEFAULT: EXTRA_MAX_AGE_MILLISECS
    public final static long DEFAULT_PLAYLIST_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24; //one day    
	
	//DATA MEMBERS--------------------------------------------------------------------------------
    
	/** The playlist that's currently loaded. */
    private static Playlist currentPlaylist;

	/** Current playlist status */
    private volatile PlaylistStatus status;
	
	/** File read/writer */
	private volatile PlaylistFile playlistStore;
	
	/**
	 * Kept in a field so onStartCommand and onDestroy can cancel a build running on the worker
	 * thread.
	 */
	private volatile PlaylistBuilder expander;

	// Set when a cancel action arrives.
    private volatile boolean cancelRequested;

	
	//CONSTRUCTORS
	public Radio47881_PlaylistManager() {
		// IntentService uses this name for its worker thread. The status is UNKNOWN in memory
		// until the first setStatus.
		super("Radio47881_PlaylistManager");
		this.status = PlaylistStatus.UNKNOWN;
	}
	
	//ACCESSORS-----------------------------------------------------------------------------------
	
	static Playlist getCurrentPlaylist() {
		// This is static, so the playlist outlives this service instance. It is null until a load
		// or expand succeeds or setCurrentPlaylist is called.
		return currentPlaylist;
	}
	
	//HELPERS-------------------------------------------------------------------------------------
	
	
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
    	Playlist result = null;
    	long timeNow;
    	long age;
    	
		// Each load gets a new PlaylistFile, stored in the field so a cancel can reach it
		// mid-read.
		playlistStore = new PlaylistFile();
		if (playlistStore != null) {
			try {
				// The time is taken before the read, so time spent reading doesn't count toward
				// the file's age.
				timeNow = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// A cancelled read returns null and leaves the status at LOADING. The caller
				// detects the cancellation. A failed read sets ERROR_LOADING.
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					// With the default maximum of 86,400,000 ms, a file written 90,000,000 ms ago
					// is STALE and one written 3,600,000 ms ago is FRESH. A maxAgeMillis of 0 or
					// less disables the check. A timestamp later than now counts as STALE.
					age = timeNow - playlistStore.timestamp;
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						result = playlistStore.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				// A missing file gets its own status rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}
	
    //playlist status is kept in shared preferences
    static PlaylistStatus readStatus(ContextWrapper c) {
    	PlaylistStatus result = PlaylistStatus.UNKNOWN;
    	SharedPreferences settings;
    	
    	// Status lives in preferences named NAMESPACE, so any holder of a context can read it
    	// without binding to the service.
    	settings = c.getSharedPreferences(NAMESPACE, Context.MODE_PRIVATE);
    	if (settings != null 
    	&& settings.contains(SHARED_PREFS_KEY_STATUS)) {
    		// valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
    		// constant name.
    		result = PlaylistStatus.valueOf(settings.getString(SHARED_PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
    	}
    	
    	return result;
	}
    
    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }
    
    private void savePlaylist(Playlist playlist, String filename) {
    	Intent broadcast;
    	boolean notSaved = true;
    	
    	if (playlist != null
    	&& filename != null && !"".equals(filename)) {
    		// SAVING is set before the write starts so that onDestroy leaves this store running
    		// instead of cancelling it.
    		setStatus(PlaylistStatus.SAVING);
       		playlistStore = new PlaylistFile(playlist);
    		if (playlistStore != null) {
    			try {
    				playlistStore.save(this, filename);
    				setStatus(PlaylistStatus.SAVED);
    				broadcast = new Intent();
    				broadcast.setAction(Radio47881_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
    				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    				broadcast.putExtra(Radio47881_PlaylistManager.EXTRA_FILENAME, filename);
    				sendBroadcast(broadcast);
    				notSaved = false;
    			}
    			catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	// Reached for a null playlist, a null or empty filename, or an IOException. Every call
    	// ends in exactly one broadcast, SAVED or ERROR.
    	if (notSaved) { //signal that there was a problem saving
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    	}
    }

    private void setStatus(PlaylistStatus status) {
    	SharedPreferences settings;
    	SharedPreferences.Editor editor;
    	
    	// The field is updated too because broadcastError and the NOT_LOADED broadcast read it. So
    	// setStatus must come before them.
    	this.status = status;
    	settings = getSharedPreferences(NAMESPACE, Context.MODE_PRIVATE);
    	if (settings != null) {
    		editor = settings.edit();
    		if (editor != null) {
    			editor.putString(SHARED_PREFS_KEY_STATUS, status.name());
    			// commit() writes synchronously, so readStatus sees the new value once this
    			// returns.
    			editor.commit();
    		}
    	}
    }
    
    private void broadcastError(String filename, String playlistId) {
		Intent broadcast;
		
		broadcast = new Intent();
		broadcast.setAction(Radio47881_PlaylistManager.BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(Radio47881_PlaylistManager.EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(Radio47881_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(Radio47881_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcast);
    }
    
	/** 
	 * Convenience expander state check
	 * 
	 * @param context Context wrapper handling SharedPrefs
	 * 
	 * @return True if in expanding state.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context)
				== PlaylistStatus.EXPANDING;
	}
    
	/** 
	 * Convenience loading/expanding state check
	 * 
	 * @param context Context wrapper handling SharedPrefs
	 * 
	 * @return True if in loading or expanding state.
	 */    
	static boolean isLoadingOrExpanding(ContextWrapper context) {
    	PlaylistStatus playlistStatus;
    	
    	playlistStatus = readStatus(context);
    	// These checks read the persisted status, so they reflect the last setStatus even after
    	// this service instance is gone.
    	return (playlistStatus == PlaylistStatus.LOADING
    			|| playlistStatus == PlaylistStatus.EXPANDING);
    }

	/** 
	 * Convenience saving/expanding state check
	 * 
	 * @param context Context wrapper handling SharedPrefs
	 * 
	 * @return True if in saving or expanding state.
	 */      
	static boolean isSavingOrExpanding(ContextWrapper context) {
    	PlaylistStatus playlistStatus;
    	
    	playlistStatus = readStatus(context);
    	return (playlistStatus == PlaylistStatus.SAVING
    			|| playlistStatus == PlaylistStatus.EXPANDING);
    }

	//LIFECYCLE-----------------------------------------------------------------------------------
    
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A save in progress is not cancelled, so a write isn't cut off when the service stops.
		if (status != PlaylistStatus.SAVING
		&& playlistStore != null
		&& (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	//INTENT HANDLING-----------------------------------------------------------------------------
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String action;
		String filename;
		long maxAgeMilliSecs;
		Playlist playlist = null;
		Playlist current;
		Intent broadcast = null;
		Resources resources;
		String playlistId;
		int filesResId;
		int titlesResId;
		int descriptionsResId;
		int trackTypesResId;
		boolean saveAfterExpanding;
		
		if (intent != null) {
			action = intent.getAction();
			if (Radio47881_PlaylistManager.ACTION_LOAD_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(Radio47881_PlaylistManager.EXTRA_FILENAME);
				maxAgeMilliSecs = intent.getLongExtra(Radio47881_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
						DEFAULT_PLAYLIST_MAX_AGE_MILLISECS);
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Checked after loading, so a cancel that arrived during the read overrides
					// any result. cancelRequested stays true for the rest of this service
					// instance.
					if (cancelRequested
					|| (playlistStore != null && playlistStore.isCancelled())
					|| (expander != null && expander.isCancelled())) { //signal that cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else{
						if (playlist != null) {
							if (playlist != null) {
								broadcast = new Intent();
								broadcast.setAction(Radio47881_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Only a successful load replaces the shared current playlist.
								setCurrentPlaylist(playlist);
								broadcast.putExtra(Radio47881_PlaylistManager.EXTRA_FILENAME, filename);
							}
							sendBroadcast(broadcast);
						}
						else {
							broadcast = new Intent();
							broadcast.setAction(Radio47881_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// This is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
							broadcast.putExtra(Radio47881_PlaylistManager.EXTRA_STATUS, status.name());
							broadcast.putExtra(Radio47881_PlaylistManager.EXTRA_FILENAME, filename);
							sendBroadcast(broadcast);
						}
					}
				}
				else { //signal error
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (Radio47881_PlaylistManager.ACTION_EXPAND_PLAYLIST.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				current = getCurrentPlaylist();
				if (current == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else {
					// Captured before expansion so error broadcasts still name the source playlist
					// when expansion yields null.
					playlistId = current.getId();
					// A missing extra gives 0, which is never a valid resource id, so the expand
					// ends in ERROR_EXPANDING. All four ids must name string arrays.
					filesResId = intent.getIntExtra(Radio47881_PlaylistManager.EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(Radio47881_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(Radio47881_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(Radio47881_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					
					//by default the file location isn't specified, so it will have to be specified here if 
					//we want the expanded file saved
					filename = intent.getStringExtra(Radio47881_PlaylistManager.EXTRA_FILENAME);
					// A null filename passes this test. savePlaylist then rejects it and reports
					// ERROR_SAVING.
					saveAfterExpanding = !"".equals(filename)
							&& intent.getBooleanExtra(Radio47881_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelRequested) {
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, current.getId());
					}
					else {
						playlist = current;
						if (playlist != null) {
							resources = this.getResources();
							if (resources != null && filesResId != 0 && titlesResId != 0
									&& descriptionsResId != 0 && trackTypesResId != 0) {
								// The builder starts from the current playlist's fields and
								// tracks, then appends tracks built from the four arrays.
								expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
								if (expander != null) {
									playlist = expander
										.setDescription(playlist.getDescription())
										.setTimestamp(playlist.getTimestamp())
										.setTracks(playlist.getTracks())
										.setPlaylistMode(playlist.getPlaylistMode())
										.addTracks(resources.getStringArray(filesResId),
												resources.getStringArray(titlesResId),
												resources.getStringArray(descriptionsResId),
												resources.getStringArray(trackTypesResId))
										.build();
								}
								else {
									playlist = null;
								}
							}
							else {
								playlist = null;
							}
						}
					}
					// Checked after the build, so a cancel during the build discards its result.
					if (expander != null && expander.isCancelled()) { //signal that canceled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else {
						// EXPANDED is broadcast before saving, so receivers get the new playlist
						// even if the save fails. savePlaylist then overwrites the status with
						// SAVED or ERROR_SAVING.
						if (playlist != null) {
							//expanded playlist
							setStatus(PlaylistStatus.EXPANDED);
							if (playlist != null) {
								broadcast = new Intent();
								broadcast.setAction(Radio47881_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								setCurrentPlaylist(playlist);
								broadcast.putExtra(Radio47881_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.getId());
								sendBroadcast(broadcast);
							}
							if (saveAfterExpanding) {
								savePlaylist(playlist, filename);
							}
						}
						else if (!cancelRequested) { //signal error
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				}
	        }
	        else if (Radio47881_PlaylistManager.ACTION_SAVE_PLAYLIST.equals(action)) {
	        	// Set here so isSavingOrExpanding is true from the start, even when savePlaylist
	        	// then rejects its input.
	        	setStatus(PlaylistStatus.SAVING);
	        	savePlaylist(getCurrentPlaylist(), intent.getStringExtra(Radio47881_PlaylistManager.EXTRA_FILENAME));
			}
	        else if (Radio47881_PlaylistManager.ACTION_CANCEL.equals(action)) {
	        	//cancellation is handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null
		&& Radio47881_PlaylistManager.ACTION_CANCEL.equals(intent.getAction())) {
			// IntentService runs queued intents one at a time, so these flags must be set here,
			// outside the queue, to reach the job in progress.
			cancelRequested = true;
			if (playlistStore != null) {
				playlistStore.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// stopSelf leads to onDestroy, which also cancels any task still pending or running.
			this.stopSelf();
		}
		// The cancel intent is still queued, and onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
