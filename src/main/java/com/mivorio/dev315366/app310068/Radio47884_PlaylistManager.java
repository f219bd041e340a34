/*
 * Runs playlist jobs one at a time on the IntentService worker thread: LOAD reads a playlist file
 * and checks its age, EXPAND appends tracks from string-array resources to the in-memory playlist,
 * and SAVE writes that playlist to a file. Each outcome is announced by a broadcast. Each status
 * change is also written to private SharedPreferences, so the static helpers such as isLoading can
 * read it without a service instance. The static currentPlaylist links the actions: LOAD and
 * EXPAND replace it on success while EXPAND and SAVE read it, so those two need an earlier LOAD or
 * setCurrentPlaylist. A CANCEL intent is acted on in onStartCommand on the main thread, through
 * volatile fields the worker checks.
 */
package com.mivorio.dev315366.app310068;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio47884_PlaylistManager extends IntentService {
	
	final static String ACTION_CANCEL = "com.mivorio.dev315366.app310068.Radio47884.PlaylistManager.action.CANCEL"; 
	final static String ACTION_EXPAND = "com.mivorio.dev315366.app310068.Radio47884.PlaylistManager.action.EXPAND";
	final static String ACTION_LOAD = "com.mivorio.dev315366.app310068.Radio47884.PlaylistManager.action.LOAD";
	final static String ACTION_SAVE = "com.mivorio.dev315366.app310068.Radio47884.PlaylistManager.action.SAVE";
	
	/**
	 * Every broadcast is sent with CATEGORY_DEFAULT, and BROADCAST_ERROR always carries
	 * EXTRA_STATUS naming the status current at the moment of sending.
	 */
	final static String BROADCAST_ERROR = "com.mivorio.dev315366.app310068.Radio47884.PlaylistManager.broadcast.ERROR";
	final static String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app310068.Radio47884.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	final static String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app310068.Radio47884.PlaylistManager.broadcast.PLAYLIST_LOADED";
	final static String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app310068.Radio47884.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	final static String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app310068.Radio47884.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	/**
	 * Name of the private preferences file holding the last status under the key STATUS; setStatus
	 * writes it and readStatus reads it.
	 */
	final static String PREFERENCES = "com.mivorio.dev315366.app310068.Radio47884.PlaylistManager";
	
	final private static String PREFERENCES_STATUS = "STATUS";
	
	final private static String EXTRA_FILENAME = "com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME";
	final private static String EXTRA_STATUS = "com.mivorio.dev315366.app310068.PlaylistManager.extra.STATUS";
	final private static String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app310068.PlaylistManager.extra.PLAYLIST_ID";
	final private static String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app310068.PlaylistManager.extra.MAX_AGE_MILLISECS";
	final private static String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app310068.PlaylistManager.extra.FILES_RES_ID";
	final private static String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app310068.PlaylistManager.extra.TITLES_RES_ID";
	final private static String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app310068.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	final private static String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app310068.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	final private static String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app310068.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * Static, so it outlives a single service instance within the process and is shared with
	 * callers through getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * These are written from onStartCommand on the main thread and read by onHandleIntent on the
	 * worker thread, hence volatile; cancelled is only ever set to true, so after a CANCEL every
	 * later LOAD handled by this instance reports CANCELLED_LOADING.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistBuilder expander;
	/**
	 * Starts as UNKNOWN; broadcastError and the NOT_LOADED broadcast copy its name into
	 * EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status;
	private volatile PlaylistFile storage;

	public Radio47884_PlaylistManager() {
		super("Radio47884_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null when the file is missing, unreadable, empty, cancelled or too old. A cancelled
	 * read sets no status, so the caller's LOADING stays; an empty one sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist result = null;
		storage = new PlaylistFile();
		if (storage != null) {
			try {
				long start = System.currentTimeMillis();
				storage.load(this, filename);
				
				// If the load was cancelled or nothing was read, return a null playlist
				if (storage.isCancelled() || storage.isFailed()) {
					if (storage.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					// Age is measured from just before the read began. Example: maxAgeMillis
					// 86400000 and a file timestamp 90000000 ms before start gives age 90000000,
					// over the limit, so STALE and a null result; a timestamp later than start
					// gives a negative age, also STALE; a maxAgeMillis of zero or less skips the
					// check.
					long age = start - storage.timestamp;
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						result = storage.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// This catch comes before the IOException one because FileNotFoundException is its
				// subclass, so a missing file is reported as NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
				result = null;
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				result = null;
			} // end try load
		}
		
		return result;
	}

	/**
	 * Returns UNKNOWN when nothing has been stored yet; a stored string that is not a
	 * PlaylistStatus constant name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus myStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains(PREFERENCES_STATUS)) {
			myStatus = PlaylistStatus.valueOf(sharedPreferences.getString(PREFERENCES_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return myStatus;
	}

	/**
	 * Lets a caller put a playlist in place for a later EXPAND or SAVE without going through LOAD.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, or a null or empty filename, skips the write and falls to ERROR_SAVING; on
	 * success SAVED is stored before BROADCAST_PLAYLIST_SAVED goes out with the filename, and an
	 * IOException leaves result false so the same error path runs.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean result = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistFile(playlist);
			if (storage != null) {
				try {
					storage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					result = true;
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(
							EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// If unsuccessful, broadcast the error.
		if (!result) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * commit writes synchronously, so the stored status is in place before any broadcast that
	 * follows the call.
	 */
	private void setStatus(PlaylistStatus value) {
		status = value;
		SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
			if (sharedPreferencesEditor != null) {
				sharedPreferencesEditor.putString(PREFERENCES_STATUS, value.name());
				sharedPreferencesEditor.commit();
			}
		}
	}

	/**
	 * Reads status at send time, so callers must call setStatus first; a null filename or id
	 * leaves that extra out.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as loading here and as saving in isSaving, so a caller polling either one
	 * sees an expansion in progress.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus playlistStatus = readStatus(context);
		return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus playlistStatus = readStatus(context);
		return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// If there's a storage thread running, stop it but don't interfere with
		// a Save action until it has finished.
		if (!(status == PlaylistStatus.SAVING) && storage != null && (storage.isRunning() || storage.isPending())) {
			storage.state = TaskState.CANCELLED;			
		}
		// If there's an expander thread running, stop it.
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {

			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored first so isLoading is true for the whole read; the
				// empty-filename check below replaces it at once.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				// The default of 86400000 ms is 24 hours; a caller can pass 0 or less to accept a
				// file of any age.
				final long maxAgeMillis = intent
						.getLongExtra(
								EXTRA_MAX_AGE_MILLISECS,
								86400000);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);					

					// Unless the loading was cancelled, broadcast an appropriate
					// message
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						// The cancel test runs after the read, so a cancel arriving mid-load ends
						// as CANCELLED_LOADING even when loadPlaylist returned a playlist, and
						// currentPlaylist is then left unchanged.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent
										.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent
										.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								broadcastIntent.putExtra(
										EXTRA_FILENAME,
										filename);
								sendBroadcast(broadcastIntent);
							}

						} else {
							// A null playlist without cancellation means loadPlaylist stored
							// NOT_FOUND, STALE or ERROR_LOADING, and that status goes in
							// EXTRA_STATUS so receivers can tell which.
							Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(
									EXTRA_STATUS,
									status.name());
							broadcastIntent.putExtra(
									EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}

					}

				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				String playlistId = null;

				if (playlist != null) {
					playlistId = playlist.getId();
					// Each of the four extras must be a string-array resource id; a missing extra
					// gives 0, which ends in ERROR_EXPANDING.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID,
							0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,
							0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
							0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
							0);
					String filename = intent
					.getStringExtra(EXTRA_FILENAME);
					// A null filename still passes this test, so save can be true and savePlaylist
					// then ends in ERROR_SAVING; only an empty string turns saving off.
					boolean save = false;
					if (!"".equals(filename)) {
						save = intent
								.getBooleanExtra(
										EXTRA_SAVE_AFTER_EXPANDING,
										false);
					}

					// If we have been cancelled, just leave
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						// Clearing playlist keeps the final branch from reporting success, and its
						// !cancelled guard keeps a second error broadcast from going out.
						playlist = null;
						
					// Otherwise, expand the playlist
					} else {
						if (playlist != null) {
							Resources resources = getResources();
							if (resources != null && filesResId != 0 && titlesResId != 0
									&& descriptionsResId != 0 && trackTypesResId != 0) {
								// The new playlist keeps the old id, name, description, image URL,
								// timestamp and tracks, and the resource tracks are added in a
								// second addTracks call after the existing ones.
								expander = new PlaylistBuilder (playlist.getId(), playlist.getName());
								if (expander != null) {
									// getStringArray throws Resources.NotFoundException for an id
									// that is not a string-array resource; nothing here catches
									// it.
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									playlist = expander.setDescription(playlist.getDescription())
											.addTracks(playlist.getTracks())
											.setImageUrl(playlist.getImageUrl())
											.setTimestamp(playlist.getTimestamp())
											.addTracks(files, titles, descriptions, trackTypes)
											.build();
								} else {
									playlist = null;
								}
							} else {
								playlist = null;
							}
						}
					}

					// Unless the expanding was cancelled or failed, broadcast
					// an appropriate message
					if (expander != null && expander.isCancelled()) {
						// A builder cancelled through CANCEL or onDestroy wins over any result, so
						// the built playlist is discarded and currentPlaylist stays as it was.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						// EXPANDED is stored and broadcast before any save, so receivers see the
						// expansion even if the save fails; the save then moves the status to
						// SAVING and on to SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(
									EXTRA_PLAYLIST_ID,
									playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						if (save) {
							savePlaylist(playlist, filename);
						}
					} else if (!cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// With no currentPlaylist there is nothing to expand, and the error broadcast
					// carries neither filename nor playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if (ACTION_SAVE.equals(action)) {
				// Uses whatever currentPlaylist holds when this intent is handled, not when it was
				// sent; savePlaylist sets ERROR_SAVING if it is null.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String filename = intent
						.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Runs on the main thread as each intent arrives, before IntentService queues it, so a cancel
	 * takes effect without waiting behind the job being handled; the CANCEL intent still goes to
	 * super and reaches onHandleIntent, where it does nothing.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Signal that any running threads should stop work
				cancelled = true;
				if (storage != null) {
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// And stop the service
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
		
	}

}
