/*
 * Loads, expands and saves one playlist on the IntentService worker thread, and reports each
 * outcome by broadcast. Every step sets a PlaylistStatus through setStatus, which keeps it in the
 * status field and also in shared preferences, so readStatus and the is* checks can read it from
 * any context. A load that yields a fresh playlist stores it in the static currentPlaylist. EXPAND
 * builds a new playlist from that one's metadata plus four string-array resources, replaces it,
 * and can then save it; SAVE writes currentPlaylist to a file. CANCEL is handled in onStartCommand
 * on the main thread, which flags the running file task or builder so the worker's later checks
 * report a cancelled status.
 */
package com.mivorio.dev315366.app310068;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class Radio47880_PlaylistManager extends IntentService {
	public static final String ACTION_LOAD =
			"com.mivorio.dev315366.app310068.Radio47880.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND =
			"com.mivorio.dev315366.app310068.Radio47880.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE =
			"com.mivorio.dev315366.app310068.Radio47880.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL =
			"com.mivorio.dev315366.app310068.Radio47880.PlaylistManager.action.CANCEL";

	public static final String BROADCAST_ERROR = 
			"com.mivorio.dev315366.app310068.Radio47880.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_LOADED = 
			"com.mivorio.dev315366.app310068.Radio47880.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = 
			"com.mivorio.dev315366.app310068.Radio47880.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = 
			"com.mivorio.dev315366.app310068.Radio47880.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = 
			"com.mivorio.dev315366.app310068.Radio47880.PlaylistManager.broadcast.PLAYLIST_SAVED";

	public static final String EXTRA_STATUS = 
			"com.mivorio.dev315366.app310068.PlaylistManager.extra.STATUS";
	public static final String EXTRA_MAX_AGE_MILLISECS = 
			"com.mivorio.dev315366.app310068.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = 
			"com.mivorio.dev315366.app310068.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = 
			"com.mivorio.dev315366.app310068.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = 
			"com.mivorio.dev315366.app310068.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = 
			"com.mivorio.dev315366.app310068.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILENAME = 
			"com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = 
			"com.mivorio.dev315366.app310068.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = 
			"com.mivorio.dev315366.app310068.PlaylistManager.extra.SAVE_AFTER_EXPANDING";


	/**
	 * The Radio47880 part of this name gives this class its own stored status, apart from
	 * Radio47879_PlaylistManager, while every EXTRA_ key above is the same string in both classes.
	 */
	public static final String PREFS_NAME = "com.mivorio.dev315366.app310068.Radio47880.PlaylistManager";
	public static final String PREF_STATUS = "STATUS";

	/**
	 * Written only in onStartCommand on the main thread and read on the worker thread in
	 * onHandleIntent, which is why it is volatile.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it is shared by every instance and by callers of getCurrentPlaylist and
	 * setCurrentPlaylist; it is the input to EXPAND and SAVE and is replaced after a successful
	 * load or expand.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Holds the builder in progress so onStartCommand and onDestroy can cancel it from the main
	 * thread.
	 */
	private volatile PlaylistBuilder expander;
	private volatile PlaylistFile playlistFile;
	/**
	 * Last value passed to setStatus; broadcastError and the NOT_LOADED broadcast send its name.
	 */
	private volatile PlaylistStatus status;

	public Radio47880_PlaylistManager() {
		super("Radio47880_PlaylistManager");

		// Only the in-memory field starts as UNKNOWN; the stored preference keeps whatever was
		// last written until setStatus runs.
		status = PlaylistStatus.UNKNOWN;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the playlist only when the file loaded and is fresh. Otherwise it returns null and
	 * sets the status to STALE, NOT_FOUND or ERROR_LOADING. A cancelled load leaves the status
	 * unchanged.
	 */
	private Playlist loadPlaylist(
			String filename,
			long maxAgeMillis) {
		Playlist result = null;

		playlistFile = new PlaylistFile();
		if (playlistFile != null) {
			try {
				// The age is measured from before load starts. Example: maxAgeMillis 86,400,000
				// and a timestamp 90,000,000 ms before now give age 90,000,000 > 86,400,000, so
				// the status becomes STALE and toPlaylist is never called.
				long now = System.currentTimeMillis();

				playlistFile.load(this, filename);
				// load can return normally with its task marked cancelled or failed instead of
				// throwing, so both states are checked here.
				if (playlistFile.isCancelled() || playlistFile.isFailed()) {
					if (playlistFile.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					long age = (now - playlistFile.timestamp);
					// A maxAgeMillis of 0 or less turns the age check off; with it on, a timestamp
					// later than now (negative age) also counts as stale.
					if (maxAgeMillis > 0
							&& (age < 0
									|| age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = playlistFile.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// Playlist file probably not found
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				// FileNotFoundException is a subclass of IOException, so its catch must stay above
				// this one or NOT_FOUND would be reported as ERROR_LOADING.
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}	
		}

		return result;
	}

	/**
	 * Reads the status any instance last persisted and returns UNKNOWN when the key was never
	 * written; Enum.valueOf throws IllegalArgumentException if the stored text is not a constant
	 * name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences settings =
				context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			if (settings.contains(PREF_STATUS)) {
				result = PlaylistStatus.valueOf(
						settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}

		return result;
	}

	/**
	 * Lets other code supply the playlist that EXPAND and SAVE act on without a LOAD.
	 */
	static void setCurrentPlaylist(Playlist value) {
		currentPlaylist = value;
	}

	/**
	 * Ends in SAVED plus a PLAYLIST_SAVED broadcast, or in ERROR_SAVING plus an error broadcast
	 * carrying the filename; a null playlist or a null or empty filename goes straight to the
	 * error path.
	 */
	private void savePlaylist(
			Playlist playlist,
			String filename) {
		boolean error = false;

		if (playlist != null && filename != null && !"".equals(filename)) {
			// Needed when called after an expand, where the status is EXPANDED; while it reads
			// SAVING, onDestroy does not mark the file task cancelled.
			setStatus(PlaylistStatus.SAVING);

			// Storing the task in the field lets a CANCEL from onStartCommand reach this save.
			playlistFile = new PlaylistFile(playlist);
			if (playlistFile == null) {
				return;
			} else {
				try {
					playlistFile.save(this, filename);

					// Saved OK, broadcast successful save
					setStatus(PlaylistStatus.SAVED);

					// Built only after save returns without throwing, so PLAYLIST_SAVED always
					// follows a stored SAVED status.
					Intent savedIntent = new Intent();
					savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					savedIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(savedIntent);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					error = true;
				}
			}
		} else {
			error = true;
		}

		// The status is set before broadcastError because that method copies the current status
		// into the intent.
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * commit() writes synchronously, so a readStatus right after this sees the new value; every
	 * caller here runs on the worker thread.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;

		SharedPreferences settings =
				this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(
						PREF_STATUS,
						newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Callers must set the status first, since EXTRA_STATUS is read from the field; the filename
	 * and id extras are added only when non-null, so receivers may get neither.
	 */
	private void broadcastError(
			String name,
			String id) {
		Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if (name != null) {
			errorIntent.putExtra(EXTRA_FILENAME, name); 
		}
		if (id != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, id); 
		}
		sendBroadcast(errorIntent);
	}

	/**
	 * These checks read the persisted status rather than an instance, so any component with a
	 * context can use them without a reference to the service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);

		return (currentStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);

		return (currentStatus == PlaylistStatus.LOADING
				|| currentStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = readStatus(context);

		return (currentStatus == PlaylistStatus.SAVING
				|| currentStatus == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A load in progress is marked cancelled here, but while the status is SAVING the file
		// task is left alone.
		if (status != PlaylistStatus.SAVING
				&& playlistFile != null
				&& (playlistFile.isPending() || playlistFile.isRunning())) {
			playlistFile.state = TaskState.CANCELLED;
		}
		if (expander != null
				&& (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService delivers intents here one at a time on its worker thread, so LOAD, EXPAND
		// and SAVE never overlap within one instance.
		if (intent != null) {
			final String action = intent.getAction();
			Playlist playlist = null;

			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default max age is one day: convert(1, DAYS) gives 86,400,000 ms.
				long maxAgeMillis = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS,
						TimeUnit.MILLISECONDS.convert(
								1,  TimeUnit.DAYS));	// 1 day
				if (filename != null
						&& !"".equals(filename)) {
					playlist =
							loadPlaylist(
									filename,
									maxAgeMillis);
					// Cancellation is checked before the result, so a cancel that lands after
					// loading still ends in CANCELLED_LOADING with an error broadcast, and
					// currentPlaylist is not replaced.
					if (cancelled
							|| (playlistFile != null
									&& playlistFile.isCancelled())
							|| (expander != null
									&& expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so receivers can read the new playlist
							// through getCurrentPlaylist.
							currentPlaylist = playlist;
							loadedIntent.putExtra(
									EXTRA_FILENAME,
									filename);
							sendBroadcast(loadedIntent);
						}
					} else {
						// Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
						// ERROR_LOADING, so receivers can tell why no playlist came back.
						Intent notloadedIntent = new Intent();
						notloadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notloadedIntent.putExtra(
								EXTRA_STATUS,
								status.name());
						notloadedIntent.putExtra(
								EXTRA_FILENAME,
								filename);
						sendBroadcast(notloadedIntent);
					}
				} else {
					// Reached for a null or empty filename; the error intent then has no filename
					// extra when it was null.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				if (currentPlaylist != null) {
					// Captured before building so the cancel and error broadcasts name the
					// playlist the request started from.
					String playlistId = currentPlaylist.getId();
					// A missing resource id extra defaults to 0, which ends in ERROR_EXPANDING.
					int filesResId =
							intent.getIntExtra(
									EXTRA_FILES_RES_ID,
									0);
					int titlesResId =
							intent.getIntExtra(
									EXTRA_TITLES_RES_ID,
									0);
					int descriptionsResId =
							intent.getIntExtra(
									EXTRA_DESCRIPTIONS_RES_ID,
									0);
					int trackTypesResId =
							intent.getIntExtra(
									EXTRA_TRACK_TYPES_RES_ID,
									0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty filename forces saving off; a null filename with the extra set
					// to true reaches savePlaylist, which then reports ERROR_SAVING.
					boolean saveAfterExpanding = 
							("".equals(filename)
									? false
									: intent.getBooleanExtra(
											EXTRA_SAVE_AFTER_EXPANDING,
											false));

					// Checked before any resource work, so a cancel that came earlier skips
					// building entirely.
					if (cancelled) {
						playlist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(
								null,
								playlistId);
					} else if (currentPlaylist != null) {
						Resources res = getResources();
						// All four ids must be non-zero; otherwise playlist stays null and the
						// request ends in ERROR_EXPANDING.
						if (res != null && filesResId != 0 && titlesResId != 0
								&& descriptionsResId != 0 && trackTypesResId != 0) {
							expander = new PlaylistBuilder(
									currentPlaylist.getId(),
									currentPlaylist.getName());
							if (expander != null) {
								// getStringArray throws Resources.NotFoundException for an id that
								// is not a string-array resource, and nothing in this method
								// catches it.
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] types = res.getStringArray(trackTypesResId);
								// The new playlist keeps the id, name, description, author, image
								// URL and link of currentPlaylist; only the tracks come from the
								// four arrays.
								playlist =
										expander.setDescription(
												currentPlaylist.getDescription()).setAuthor(
														currentPlaylist.getAuthor()).setImageUrl(
																currentPlaylist.getImageUrl()).setLink(
																		currentPlaylist.getLink()).addTracks(
																				files,
																				titles,
																				descriptions,
																				types).build();
							}
						}
					}

					// A cancel during building wins over a built playlist, so a cancelled
					// expansion never replaces currentPlaylist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null) {
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							expandedIntent.putExtra(
									EXTRA_PLAYLIST_ID,
									playlist.getId());
							sendBroadcast(expandedIntent);
						}

						// The save runs in this same worker call after the EXPANDED broadcast, so
						// receivers get PLAYLIST_EXPANDED before any PLAYLIST_SAVED.
						if (saveAfterExpanding) {
							// Synchronous; broadcasts PLAYLIST_SAVED
							// if successful
							savePlaylist(
									playlist,
									filename);
						}
					} else if (!cancelled) {
						// The !cancelled test keeps a second error broadcast from following the
						// CANCELLED_EXPANDING one sent above.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// With no currentPlaylist there is nothing to expand; a LOAD or
					// setCurrentPlaylist has to come first.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves currentPlaylist, so with no earlier LOAD, EXPAND or setCurrentPlaylist the
				// result is ERROR_SAVING.
				savePlaylist(
						currentPlaylist,
						intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(
			Intent intent,
			int flags,
			int startId) {
		// Runs on the main thread as each intent arrives, so CANCEL takes effect while an earlier
		// request is still running on the worker; the CANCEL intent itself still goes to super and
		// reaches onHandleIntent, which ignores it.
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					// loadPlaylist and onHandleIntent check isCancelled after load returns and
					// report the cancel from there.
					playlistFile.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Asks the system to stop the service, after which onDestroy runs.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
