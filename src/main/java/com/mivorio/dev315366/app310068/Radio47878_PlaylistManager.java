/*
 * An IntentService that loads a playlist from a file, expands the current playlist with tracks
 * from string-array resources, and saves it, each driven by a LOAD, EXPAND or SAVE intent handled
 * in turn on the worker thread. Each step records a PlaylistStatus in a field and in a private
 * SharedPreferences file, and the static readStatus, isLoading, isSaving and isExpanding read that
 * file from other components. Outcomes are reported by broadcasts. The working playlist lives in a
 * static field: LOAD or setCurrentPlaylist fills it, and EXPAND and SAVE act on it. CANCEL is
 * intercepted in onStartCommand on the main thread, which flags the running step and stops the
 * service.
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

public class Radio47878_PlaylistManager extends IntentService {
	/**
	 * Last status set by updateStatus. It is volatile because onStartCommand and onDestroy run on
	 * the main thread while onHandleIntent runs on the worker. Error and NOT_LOADED broadcasts
	 * report its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * File task of the current load or save, replaced at each one. It is kept so CANCEL or
	 * onDestroy can mark it CANCELLED.
	 */
	private volatile PlaylistFile store;
	/**
	 * Builder of the current expand, kept so CANCEL or onDestroy can cancel it.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * Set by a CANCEL intent. Once set, it stays true for the rest of this instance's life.
	 */
	private volatile boolean cancelRequested;
	private static Playlist currentPlaylist;

	public Radio47878_PlaylistManager() {
		super("Radio47878_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null unless the file loads and is fresh. A cancelled load that does not throw leaves
	 * the status at LOADING; a failed one sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String fileName, long maxValidAgeMillis) {
		Playlist retVal = null;
		store = new PlaylistFile();

		if (null != store) {
			try {
				// Time is taken before the load, so age is measured from when loading started.
				// With the default max of 86,400,000 ms, a file stamped 90,000,000 ms earlier
				// gives 90,000,000 > 86,400,000, which is STALE.
				long currentTime = System.currentTimeMillis();
				store.load(this, fileName);

				if (!store.isCancelled() && !store.isFailed()) {
					// Check the "freshness" of the stored data...
					long storeAge = currentTime - store.timestamp;
					// A max of zero or less turns off the freshness check. A negative age, meaning
					// a timestamp later than now, counts as stale.
					if (maxValidAgeMillis <= 0
							|| (storeAge >= 0 && storeAge <= maxValidAgeMillis)) {
						retVal = store.toPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					} else {
						updateStatus(PlaylistStatus.STALE);
					}
				} else if (store.isFailed()) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException notfe) {
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return retVal;
	}

	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus retVal = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(
				"com.mivorio.dev315366.app310068.Radio47878.PlaylistManager",
				Context.MODE_PRIVATE);
		// An absent key gives UNKNOWN. An unrecognised stored name makes valueOf throw.
		if (null != prefs && prefs.contains("STATUS")) {
			retVal = PlaylistStatus.valueOf(prefs.getString(
					"STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}

		return retVal;
	}

	static void setCurrentPlaylist(Playlist value) {
		currentPlaylist = value;
	}

	private void savePlaylist(Playlist playlist, String fileName) {
		// A null playlist, or a null or empty file name, skips the save and ends in ERROR_SAVING
		// with an error broadcast.
		if (playlist != null && fileName != null && !"".equals(fileName)) {
			updateStatus(PlaylistStatus.SAVING);
			store = new PlaylistFile(playlist);

			if (null == store) {
				return;
			}
			try {
				store.save(this, fileName);

				updateStatus(PlaylistStatus.SAVED);

				Intent broadcast = new Intent();
				broadcast.setAction("com.mivorio.dev315366.app310068.Radio47878.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME",
						fileName);
				sendBroadcast(broadcast);
				// Returning here keeps a successful save from reaching the error path below, which
				// an IOException falls through to.
				return; // Bail
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}

	private void updateStatus(PlaylistStatus value) {
		status = value;

		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app310068.Radio47878.PlaylistManager", Context.MODE_PRIVATE);
		if (null != prefs) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (null != prefsEditor) {
				prefsEditor.putString("STATUS", value.name());
				// commit writes synchronously, so a readStatus call made after this returns sees
				// the new value.
				prefsEditor.commit();
			}
		}
	}

	private void broadcastError(String fileName, String playlistId) {
		Intent broadcast = new Intent();
		broadcast
				.setAction("com.mivorio.dev315366.app310068.Radio47878.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);

		// Carries the current status, so callers set the status before calling. Null file name or
		// id extras are left out.
		broadcast.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) {
			broadcast.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME", fileName);
		}
		if (playlistId != null) {
			broadcast.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		sendBroadcast(broadcast);
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading here and also as saving in isSaving.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store that is saving is left running, so a save in progress is not marked cancelled on
		// destroy.
		if (status != PlaylistStatus.SAVING && store != null
				&& (store.isPending() || store.isRunning())) {
			store.state = TaskState.CANCELLED;
		}

		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		boolean shouldSave = false;

		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app310068.Radio47878.PlaylistManager.action.LOAD".equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				final String fileName = intent
						.getStringExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME");
				// When the extra is absent, the max age defaults to 86,400,000 ms, which is 24
				// hours.
				final long maxFileAgeMillis = intent.getLongExtra(
						"com.mivorio.dev315366.app310068.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);

				if (fileName != null && !"".equals(fileName)) {
					Playlist loaded = loadPlaylist(fileName, maxFileAgeMillis);

					// Cancellation is checked first, so a CANCEL that arrives during the load
					// reports CANCELLED_LOADING even if a playlist was returned.
					if (cancelRequested || (store != null && store.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (loaded != null) {
						if (loaded != null) {
							// We have a playlist!
							Intent broadcast = new Intent();
							broadcast
									.setAction("com.mivorio.dev315366.app310068.Radio47878.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored statically so later EXPAND and SAVE intents, and
							// getCurrentPlaylist, act on it.
							currentPlaylist = loaded;
							broadcast.putExtra(
									"com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(broadcast);
						}
					} else {
						// The status extra tells why nothing was loaded: for example NOT_FOUND,
						// STALE or ERROR_LOADING as set by loadPlaylist.
						Intent broadcast = new Intent();
						broadcast
								.setAction("com.mivorio.dev315366.app310068.Radio47878.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);

						broadcast.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.STATUS",
								status.name());
						broadcast.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME",
								fileName);
						sendBroadcast(broadcast);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if ("com.mivorio.dev315366.app310068.Radio47878.PlaylistManager.action.EXPAND".equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				// Snapshot of the shared playlist, so the rest of this step works on one
				// reference.
				Playlist playlist = currentPlaylist;
				Playlist expanded = null;
				String playlistId = null;

				if (playlist != null) {
					playlistId = playlist.getId();
					// A missing resource id defaults to 0, and the expand then ends in
					// ERROR_EXPANDING.
					final int filesResourceId = intent.getIntExtra(
							"com.mivorio.dev315366.app310068.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResourceId = intent.getIntExtra(
							"com.mivorio.dev315366.app310068.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descsResourceId = intent.getIntExtra(
							"com.mivorio.dev315366.app310068.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int typesResourceId = intent.getIntExtra(
							"com.mivorio.dev315366.app310068.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String saveFileName = intent
							.getStringExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME");

					// A null name passes this check. savePlaylist then ends in ERROR_SAVING.
					if (!"".equals(saveFileName)) {
						shouldSave = intent.getBooleanExtra(
								"com.mivorio.dev315366.app310068.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
								false);
					}

					if (cancelRequested) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					} else if (playlist != null) {
						Resources res = getResources();
						String[] fileNames = null;
						String[] trackTitles = null;
						String[] trackDescs = null;
						String[] trackTypes = null;

						if (null != res && filesResourceId != 0 && titlesResourceId != 0
								&& descsResourceId != 0 && typesResourceId != 0) {
							// Stored in the field before building, so a CANCEL handled on the main
							// thread can reach it.
							expander = new PlaylistBuilder(playlist.getId(),
									playlist.getName());

							if (null != expander) {
								fileNames = res
										.getStringArray(filesResourceId);
								trackTitles = res
										.getStringArray(titlesResourceId);
								trackDescs = res
										.getStringArray(descsResourceId);
								trackTypes = res
										.getStringArray(typesResourceId);

								// Copies the source playlist's metadata and adds tracks from the
								// four resource arrays.
								expanded = expander.setDescription(playlist.getDescription())
										.setImageUrl(playlist.getImageUrl()).setAuthor(playlist.getAuthor())
										.setCategory(playlist.getCategory())
										.addTracks(fileNames, trackTitles, trackDescs,
												trackTypes).build();
							}
						}
					}

					// expander can still hold a builder from an earlier EXPAND in this instance,
					// so its cancelled state is what decides this branch.
					if (expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expanded != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						if (expanded != null) {
							// We have an expanded playlist!
							Intent broadcast = new Intent();
							broadcast
									.setAction("com.mivorio.dev315366.app310068.Radio47878.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the shared one before listeners are
							// told.
							currentPlaylist = expanded;
							broadcast.putExtra(
									"com.mivorio.dev315366.app310068.PlaylistManager.extra.PLAYLIST_ID",
									expanded.getId());
							sendBroadcast(broadcast);
						}

						// The save runs after the EXPANDED broadcast, moving the status to SAVING
						// and then to SAVED or ERROR_SAVING.
						if (shouldSave) {
							savePlaylist(expanded, saveFileName);
						}
					} else if (!cancelRequested) {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev315366.app310068.Radio47878.PlaylistManager.action.SAVE".equals(action)) {
				// Saves whatever playlist is current. savePlaylist sets SAVING again when its
				// arguments are valid.
				updateStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist,
						intent.getStringExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev315366.app310068.Radio47878.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so this can
			// interrupt the step being handled. The CANCEL intent is still queued by super, and
			// onHandleIntent ignores it.
			if ("com.mivorio.dev315366.app310068.Radio47878.PlaylistManager.action.CANCEL".equals(action)) {
				cancelRequested = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				// stopSelf with no start id asks the service to stop, even if other intents are
				// queued.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
