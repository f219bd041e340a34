/*
 * Shows a radio playlist as a list and drives the audio playback service and the audio cache
 * service, binding both in onStart and releasing them in onStop. The playlist is either built
 * straight from resource arrays or loaded and expanded by the playlist manager service, which
 * hands its result back through a static current playlist plus a broadcast caught by one of three
 * receivers registered in onStart. The playlist and audioService fields are shared with those
 * receivers, which update the views through the package-visible helpers here. Shuffle and repeat
 * modes persist in a shared preferences file, list scroll and playback state in the activity's own
 * preferences, and track info in the saved instance state.
 */
package com.mivorio.dev315366.app310068;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the click listener set on the play, pause and stop buttons in onCreate; onClick also
 * handles the prev, next, shuffle and repeat ids.
 */
public class Radio47884 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Context menu group ids: onCreateContextMenu adds items under these groups with the row
	 * position as item id, and onContextItemSelected picks the action from the group.
	 */
	private static final int GROUP_RINGTONE = 1;
	private static final int GROUP_NOTIFICATION_SOUND = 2;
	private static final int GROUP_ALARM_SOUND = 3;
	private static final int GROUP_SHARE = 4;
	private static final int GROUP_DETAILS = 6;
	private static final int GROUP_PLAY = 14;
	private static final int GROUP_PLAY_TO_END = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_JUMP_TO_START = 18;
	private static final int GROUP_DOWNLOAD = 11;
	private static final int GROUP_CACHE = 12;
	private static final int GROUP_CANCEL_DOWNLOAD_OR_CACHE = 13;
	private static final int GROUP_DELETE_CACHEFILE = 19;

	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_INFO = 2;
	private static final int DIALOG_FETCH_META = 3;

    /**
     * List view state saved in onSaveInstanceState and read back in onRestoreInstanceState;
     * onResume applies it once and then clears it.
     */
    private Parcelable listState;
	/**
	 * Playlist shown in the list; the playlist manager receiver replaces it when a load or
	 * expansion finishes, and it may be a different object from the one the audio service holds.
	 */
	Playlist playlist;
	/**
	 * Null until the player connection supplies the service and again after onDestroy, so nearly
	 * every use is guarded by a null check.
	 */
	AudioService audioService;
	/**
	 * Set true in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * serviceConnected and bindPending together keep onStart and playTrack from binding the player
	 * again while a bind is in flight; onStop clears both.
	 */
	boolean serviceConnected = false;
	private boolean bindPending = false;
	/**
	 * True when the resource track list can be expanded by the playlist manager; it chooses
	 * between loading and building in onCreate, and gates saving in onStop and reloading in
	 * onRestart.
	 */
	private boolean playlistExpandable;
	AudioCacheService audioCacheService;
	/**
	 * Tracks the cache service binding so onStart binds once and onStop unbinds only when bound.
	 */
	boolean cacheServiceBound;
	/**
	 * Gate the ringtone, notification and alarm entries: both onCreateContextMenu and
	 * onContextItemSelected check them, so an entry is neither offered nor acted on while its flag
	 * is false.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	/**
	 * shareAllowed gates the per-item share entry; shareMenuEnabled decides whether
	 * onCreateOptionsMenu keeps the share action provider or removes the share item.
	 */
	private boolean shareAllowed = true;
	private boolean shareMenuEnabled = false;
	/**
	 * Added to list positions to get playlist indices and subtracted when scrolling to a playlist
	 * index; it starts at 0, so positions and indices match.
	 */
	private int listOffset;
	/**
	 * When true, the next updateListAdapter call with a playlist and a service may start track 0,
	 * and then clears it.
	 */
	boolean pendingPlaylistRefresh;
	AudioCacheStore audioCacheStore;
	/**
	 * Item whose details the fetch dialog is loading; it is saved in the instance state so a
	 * recreated activity can pick the fetch up again.
	 */
	AudioItem pendingItem;
	/**
	 * One Toast reused by showMessage.
	 */
	private Toast toast = null;
	/**
	 * Last text given to setTrackTitle; the receivers compare it with the no_track string and
	 * onCreate restores it.
	 */
	String statusText;

	/**
	 * Refresh action item, null when the menu was built without it or is not built yet.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when a spinner was requested before refreshMenuItem existed, so onCreateOptionsMenu
	 * shows it later; it survives recreation.
	 */
	private boolean progressVisible;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean needRefreshAction;

    /**
     * Track info values shown by the info dialog and saved and restored with the instance state.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

	private static ThemeManager themeHelper = new ThemeManager();
	/**
	 * -1 means the action bar theme has not been resolved; onCreate fills it once.
	 */
	int themeId = -1;
	/**
	 * Metadata task started by onPrepareDialog for the fetch dialog; onDestroy cancels it.
	 */
	AsyncLoader infoTask;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private Radio47884CacheRefreshTask cacheRefreshTask;

    boolean timeBlinkVisible = false;
    boolean showingTrackInfo;
    private View trackInfoView;
	/**
	 * Posts runnables to the thread that created the activity; onPrepareDialog uses it to show
	 * results after its own setup returns.
	 */
	private final Handler handler = new Handler();

	/**
	 * Screen rotation recorded in onCreate; -1 until then.
	 */
	private int displayRotation = -1;
	/**
	 * Replaced in onStart by the default play mode from PodcastPreferences.
	 */
	StreamType streamType = StreamType.STREAM;
	private ImageView backgroundImage;

	private ServiceConnection playerConnection = new RadioServiceConnection(
			this);

	private ServiceConnection cacheConnection = new Radio47884CacheServiceConnection(
			this);

	/**
	 * Blinks the elapsed time while paused; the receivers start and stop it as the playback state
	 * changes.
	 */
	TimeBlinker timeBlinker = new TimeBlinker(
        new Radio47884BlinkRunnable(this));

	/**
	 * Non-null only between onStart and onStop, which is how those methods know whether to
	 * register or unregister.
	 */
	private Radio47884$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio47884$AudioServiceReceiver audioServiceReceiver;
	private Radio47884$SetRingtoneReceiver ringtoneReceiver;

    /**
     * Posted by updateNowPlaying one second ahead while the service is playing.
     */
    Runnable positionUpdater = new ProgressRunnable(this);

	/**
	 * Builds the share text for an item: the title followed, in parentheses, by whichever of
	 * artist, album and year are non-empty, then the address when the item shows its URI; an item
	 * with no title falls back to its URI. For example title Song, artist Band and year 1999 with
	 * no album gives Song (Band, 1999). The result is always passed through the listening_to
	 * string, even when empty.
	 */
	private String buildNowPlayingText(final AudioItem currentItem) {
		String nowPlaying = "";

		if (currentItem != null) {
			String title = currentItem.getTitle();
			if (title != null && title.length() > 0) {
				String artist = currentItem.getArtist();
				String album = currentItem.getAlbum();
				String year = currentItem.getYear();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				nowPlaying = title;
				// Parentheses are added only if at least one detail exists, so a bare title stays
				// as it is.
				if (hasArtist || hasAlbum || hasYear) {
					nowPlaying += " (";
					if (hasArtist) {
						nowPlaying += artist;
						if (hasAlbum) {
							nowPlaying += ", " + album;
						}
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasAlbum) {
						nowPlaying += album;
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasYear) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				}
				if (currentItem.showsUri()) {
					// Append the stream address
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += currentItem.getUri();
				}
			} else {
				// Without a title the URI stands alone; with neither, nowPlaying stays empty.
				String uri = currentItem.getUri();
				if (uri != null && uri.length() > 0) {
					nowPlaying = currentItem.getUri();
				}
			}
		}

		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Hands an item to SetRingtoneService as a ringtone, notification or alarm sound. External
	 * storage must be mounted, a playlist must exist and the offset must be valid before the item
	 * checks below; each failure shows a long toast and nothing is started. The outcome comes back
	 * as a broadcast to the ringtone receiver.
	 */
	private void setAsSound(int itemOffset, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {

				AudioItem item = null;

				// An invalid offset leaves item null, which lands in the could-not-get-item toast.
				if (playlist.isValidIndex(itemOffset)) {
					item = playlist.getItem(itemOffset);
				}

				if (item != null) {
					// Live streams cannot be used as sounds
					if (!item.getType().isLiveStream()) {
						// A ringtone needs a phone.
						// Notification and alarm sounds are allowed without telephony.
						if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							// The item, the playlist folder and the sound type travel as extras.
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev315366.app310068.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev315366.app310068.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra("com.mivorio.dev315366.app310068.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						} else {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					} else {
						// getSoundTypeLabel throws IllegalArgumentException for any type other
						// than the three RingtoneManager types.
						String statusMessage = getString(
								R.string.unable_to_set_live_stream,
								getSoundTypeLabel(ringtoneType));
						Toast.makeText(this, statusMessage, Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			String statusMessage = getString(
					R.string.unable_to_set_no_external_storage,
					getSoundTypeLabel(ringtoneType));
			Toast.makeText(this, statusMessage, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load Radio47884_playlist.json, passing the given maximum age in
	 * milliseconds; callers pass 0 or AlarmManager.INTERVAL_DAY (86,400,000 ms). The outcome
	 * arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylistIfStale(long milliseconds) {
		final Intent intent = new Intent(
				"com.mivorio.dev315366.app310068.Radio47884.PlaylistManager.action.LOAD",
				null, this, Radio47884_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME",
				"Radio47884_playlist.json");
		intent.putExtra(
				"com.mivorio.dev315366.app310068.PlaylistManager.extra.MAX_AGE_MILLISECS",
				milliseconds);
		startService(intent);
	}

	/**
	 * Shows the current playlist, creating a PlaylistAdapter on first use and otherwise handing
	 * the existing adapter the new playlist, then restores the scroll position that
	 * savePlaybackState stored. A null list does nothing at all, including the pending refresh
	 * below.
	 */
	void updateListAdapter(ListView list) {

		if (list != null) {
			if (getListAdapter() == null) {
				final PlaylistAdapter adapter = new PlaylistAdapter(this,
						playlist, R.layout.audio_list_row_radio47884);
				setListAdapter(adapter);
			} else {
				// Any existing adapter is assumed to be the PlaylistAdapter made above; the cast
				// fails otherwise.
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// With nothing saved both values default to 0, which scrolls to the top.
				final int listIndex = prefs.getInt("listIndex", 0);
				final int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (pendingPlaylistRefresh && playlist != null && audioService != null) {
				final boolean playlistActive = playlist
						.isSamePlaylist(audioService.getPlaylist());
				// Track 0 starts when the service is idle, or when it is active on a different
				// playlist; playback of this same playlist is left running.
				if (audioService.isIdle()
						|| (audioService.isActive() && !playlistActive)) {
					playTrack(0);
				}
				// Cleared whether or not playback started, so the request fires at most once.
				pendingPlaylistRefresh = false;
			}
		}
	}

	/**
	 * Applies a shuffle mode to the activity's playlist and to the service's playlist, which can
	 * be separate objects, then persists its name under PLAYLIST_MODE for getPlaylistMode and
	 * shows the message if one is given.
	 */
	private void setPlaylistMode(PlaylistMode mode, String statusMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.setPlaylistMode(mode);
		}

		// Same preferences file that getPlaylistMode and getRepeatMode read; commit writes
		// synchronously before the message appears.
		final SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app310068.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (statusMessage != null && statusMessage.length() > 0) {
			showMessage(statusMessage);
		}
	}

	/**
	 * Same pattern as setPlaylistMode for the repeat mode, except the service gets the mode
	 * directly rather than through its playlist.
	 */
	private void setRepeatMode(RepeatMode mode, String statusMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		final SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app310068.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (statusMessage != null && statusMessage.length() > 0) {
			showMessage(statusMessage);
		}
	}

	/**
	 * Reuses one Toast so each new message replaces the text of the last instead of creating
	 * another toast; empty or null messages are dropped.
	 */
	private void showMessage(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Shows play or pause, never both: pause is visible only when music is playing and the
	 * activity's playlist is the one in the service. For example, music playing from another
	 * playlist gives musicIsPlaying true but playlistActive false, so play shows. Each button is
	 * looked up only while its field is still null.
	 */
	void updatePlayPauseButtons(boolean musicIsPlaying) {

		final boolean playlistActive = isPlaylistActive();
		boolean playVisible = !musicIsPlaying || !playlistActive;
		boolean pauseVisible = musicIsPlaying && playlistActive;

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playVisible) {
				playButton.setVisibility(View.VISIBLE);
			} else {
				playButton.setVisibility(View.GONE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (pauseVisible) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the cache service maps the URI to.
	 */
	boolean isCachedLocally(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Starts playback of one track: records it as the playlist's current index, pushes the
	 * playlist into the service with auto play off and sends the play action with the index. The
	 * item is read from the list adapter, so an adapter must already be set. If the player is not
	 * connected the same intent is also used to bind, and the now-playing update waits for the
	 * connection.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		final AudioItem selection = (AudioItem) getListAdapter().getItem(
				trackIndex);
		if (selection != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			final Intent intent = new Intent(audioService.getPlayAction(), null,
					Radio47884.this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app310068.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Clearing the cached title view makes updateNowPlaying, which sets the title only
			// when this field is null, fetch the new track's text.
			trackTitleView = null;
			if (!serviceConnected) {
				bindPending = true;
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Static form for callers holding only the activity; it just delegates.
	 */
	static void syncServicePlaylist(Radio47884 activity, Playlist newList) {
		activity.syncServicePlaylist(newList);
	}

	/**
	 * Makes newList the service's playlist while keeping what the service is playing. When the
	 * service holds another object that is the same playlist, the playing item's index is carried
	 * into newList; when it holds a different playlist, nothing changes and the call returns
	 * early. Playback state is copied whenever the service has a playlist.
	 */
	void syncServicePlaylist(Playlist newList) {
		if (audioService != null && newList != null) {
			final Playlist streamList = audioService.getPlaylist();
			if (streamList != null) {
				// If the service already holds the activity's own playlist object, index carrying
				// is skipped.
				if (!streamList.isSameInstance(playlist)) {
					if (!streamList.isSamePlaylist(newList)) {
						return;
					}
					int newTrack = streamList.getCurrentIndex();
					// The service's index is trusted only if its item matches the current item.
					// Example: index 3 names a different item, so the current item is searched in
					// newList first by item and then by URI; a miss leaves -1.
					if (newTrack == -1
							|| !AudioItem.isSameItem(streamList.getItem(newTrack),
									audioService.getCurrentItem())) {
						final AudioItem streamItem = audioService.getCurrentItem();
						if (streamItem != null) {
							newTrack = newList.indexOf(streamItem);
							if (newTrack == -1) {
								newTrack = newList.indexOfUri(streamItem.getUri());
							}
						} else {
							newTrack = -1;
						}
					}
					// Only a valid index is applied, so a miss keeps newList's own current index.
					if (newList.isValidIndex(newTrack)) {
						newList.setCurrentIndex(newTrack);
					}
				}
				newList.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newList);
			audioService.refresh();
		}
	}

	/**
	 * Looks the view up only while the field is null; a missing view makes this a no-op.
	 */
	void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException,
	 * so callers must pass one of the three.
	 */
	private String getSoundTypeLabel(int type) {
		String label = "";
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

	/**
	 * statusText is recorded even when the view cannot be found, so the title still reaches
	 * onSaveInstanceState.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

    /**
     * Starts a rebuild of the playlist from the resource arrays: a named playlist with the current
     * shuffle mode and repeat OFF, and no tracks set, becomes the manager's current playlist, then
     * an EXPAND intent carries the array ids, the file name and a save-after flag, and the refresh
     * spinner is shown. The result arrives as PLAYLIST_EXPANDED. If the builder yields null, a
     * toast appears and the list is refreshed with the existing playlist.
     */
    final void expandPlaylist() {

		final Intent intent = new Intent(
				"com.mivorio.dev315366.app310068.Radio47884.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio47884_PlaylistManager.class);

		final PlaylistBuilder builder = new PlaylistBuilder(Radio47884.this);
		Playlist newList = builder.setName("Radio47884/radio_playlist_310068_315366_47884")
				.setLoadMode(LoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setActivityName(this.getClass().getName())
				.build();

		if (newList != null) {
			Radio47884_PlaylistManager.setCurrentPlaylist(newList);

			intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio47884_track_files);
			intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio47884_track_titles);
			intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio47884_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio47884_track_types);
			intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME",
					"Radio47884_playlist.json");
			intent.putExtra(
					"com.mivorio.dev315366.app310068.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);

			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(Radio47884.this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * The mode setPlaylistMode last saved; without one, the playlist's or the service's.
	 */
	final PlaylistMode getPlaylistMode() {
		final String savedMode = getSharedPreferences(
				"com.mivorio.dev315366.app310068.AudioActivity", MODE_PRIVATE).getString(
				"PLAYLIST_MODE", null);
		// valueOf throws IllegalArgumentException if the saved name is not a PlaylistMode
		// constant.
		PlaylistMode currentMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
		if (currentMode == null) {
			if (playlist != null) {
				currentMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				currentMode = audioService.getPlaylistMode();
			} else {
				// SEQUENTIAL when nothing is saved and neither a playlist nor a service exists.
				currentMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return currentMode;
	}

	/**
	 * The mode setRepeatMode last saved, OFF when none was saved.
	 */
	final RepeatMode getRepeatMode() {
		// Throws IllegalArgumentException if a saved name is not a RepeatMode constant.
		return RepeatMode.valueOf(getSharedPreferences(
				"com.mivorio.dev315366.app310068.AudioActivity", MODE_PRIVATE).getString(
				"REPEAT_MODE", RepeatMode.OFF.name()));
	}

	/**
	 * Stores the first visible row and its pixel offset so updateListAdapter can restore the
	 * scroll exactly, plus the playlist's playback state and current index. Example: row 5 with
	 * its top 12 px above the list stores listIndex 5 and listTop -12, and setSelectionFromTop(5,
	 * -12) puts it back partly scrolled off.
	 */
	private void savePlaybackState() {
		final int listIndex = this.getListView().getFirstVisiblePosition();
		final View topView = this.getListView().getChildAt(0);
		// An empty list has no child, so the offset defaults to 0.
		final int listTop = (topView == null) ? 0 : topView.getTop();
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True when both exist and the activity's playlist is the same playlist the service holds;
	 * receivers and controls use it to tell local browsing from live playback.
	 */
	final boolean isPlaylistActive() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only a PHONE_TYPE_NONE answer returns
	 * false.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyService = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephonyService == null
				|| telephonyService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds the text for sharing, preferring in order: the service's now-playing text, unless it
	 * is the no_track string, wrapped in listening_to plus the address when the item shows its
	 * URI; the playlist's current item through buildNowPlayingText; and finally listening_to with
	 * the theme title.
	 */
	private Intent createShareIntent() {
		Intent shareIntent = null;

		String stateText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			final String currentTrack = audioService.getNowPlayingText();
			if (currentTrack != null
					&& currentTrack.length() > 0
					&& !currentTrack.equals(getString(R.string.no_track))) {
				stateText = getString(R.string.listening_to, currentTrack);
			}

			final AudioItem currentItem = audioService.getCurrentItem();

			if (currentItem != null && currentItem.showsUri()) {

				// Append the stream address
				if (stateText.length() > 0) {
					stateText += " ";
				}
				stateText += currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			stateText = buildNowPlayingText(playlist.getCurrentItem());
		}

		// Reached when nothing above produced text, such as with no service track and no current
		// index.
		if (stateText.length() == 0) {
			stateText = getString(R.string.listening_to,
                    ActionBarHelper.getThemeTitle(this, themeId));
		}

		shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, stateText);

		return shareIntent;
	}

	/**
	 * Swaps the refresh item for an indeterminate spinner; before the menu exists the request is
	 * remembered in progressVisible for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		} else {
			progressVisible = true;
		}
	}

	/**
	 * Restores the refresh item's icon and drops any remembered spinner request.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressVisible = false;
	}

	/**
	 * Refreshes title, elapsed time and buttons from the service, only while this playlist is the
	 * service's. A position of -1 shows 0:00.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlaylistActive()) {
			// Update duration and current position values
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				final int currentPos = audioService.getPosition();
				if (currentPos != -1) {
					setCurrentTime(TimeFormatter.format(currentPos));
				} else {
					setCurrentTime("0:00");
				}

				// If player is running, schedule the {@link positionUpdater}
				// runnable to run again in one second
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(positionUpdater, 1000);
				}
			} else {
				setCurrentTime("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Asks the manager to save this activity's playlist to Radio47884_playlist.json; the playlist
	 * is made the manager's current one before the intent is started.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent(
				"com.mivorio.dev315366.app310068.Radio47884.PlaylistManager.action.SAVE",
				null, this, Radio47884_PlaylistManager.class);
		intent.putExtra(
				"com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME",
				"Radio47884_playlist.json");
		Radio47884_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The tracker hears about Back before the default handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		LifecycleTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the control buttons. Play pushes this playlist into the service and plays its
	 * current index, or index 0 with no playlist; pause and stop just send the service's action.
	 * Prev and next go to the service only while this playlist is active; otherwise they move the
	 * selection in the local list. Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each
	 * with a toast.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					intent.putExtra("com.mivorio.dev315366.app310068.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex()
									: 0);
					intent.putExtra(
							"com.mivorio.dev315366.app310068.extra.PLAYER_TYPE",
							3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(),
							null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {

				if (isPlaylistActive()) {
					startService(new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass()));
				} else if (playlist != null) {
					// Select previous track without changing what is playing
					playlist.previous();
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {

				if (isPlaylistActive()) {
					startService(new Intent(audioService.getNextAction(), null,
							this, audioService.getClass()));
				} else if (playlist != null) {
					// Select next track without changing what is playing
					playlist.next(AdvanceMode.MANUAL);
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {

				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							"Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							"Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();

				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The menu item id is the list position given in onCreateContextMenu, and listOffset turns it
	 * into a playlist index; the group picks the action. An id of -1 or an unknown group falls
	 * through to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemOffset = item.getItemId();
		boolean handled = false;
		if (itemOffset != -1) {
			handled = true;
			itemOffset += listOffset;
			final int menuId = item.getGroupId();
			switch (menuId) {
			case GROUP_RINGTONE:
				if (ringtoneAllowed) {
					setAsSound(itemOffset, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case GROUP_ALARM_SOUND:
				if (alarmAllowed) {
					setAsSound(itemOffset, RingtoneManager.TYPE_ALARM);
				}
				break;
			case GROUP_NOTIFICATION_SOUND:
				if (notificationAllowed) {
					setAsSound(itemOffset,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			// Shares the chosen item, not the playing one; an empty built text falls back to
			// listening_to with the theme title.
			case GROUP_SHARE:
				Intent shareIntent = null;
				if (shareAllowed) {
					if (playlist != null) {
						AudioItem currentItem = playlist.getItem(itemOffset);
						if (currentItem != null) {
							final String nowPlaying = buildNowPlayingText(currentItem);
							String emailMessage = (nowPlaying.length() == 0) ? getString(
									R.string.listening_to,
									ActionBarHelper.getThemeTitle(Radio47884.this,
                                            themeId))
									: nowPlaying;
							shareIntent = new Intent(
									android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(
									android.content.Intent.EXTRA_TEXT,
									emailMessage);
						} else {
							// Error: specified item is not in playlist
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
				break;
			// Download and cache differ only in the last download argument and the AUTOPLAY extra,
			// true here and false for cache. Live streams and non-downloadable items are skipped;
			// without a bound cache service the request goes through a started service intent
			// instead.
			case GROUP_DOWNLOAD:
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(itemOffset);
					if (currentItem != null && currentItem.isDownloadable()
							&& !currentItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(
									currentItem.getUri(), false, true);
						} else {
							final Intent intent = new Intent(
									"com.mivorio.dev315366.app310068.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev315366.app310068.extra.FROM_URI", currentItem.getUri()
											);
							intent.putExtra(
									"com.mivorio.dev315366.app310068.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				break;
			case GROUP_CACHE:
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(itemOffset);
					if (currentItem != null && currentItem.isDownloadable()
							&& !currentItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(
									currentItem.getUri(), false, false);
						} else {
							final Intent intent = new Intent(
									"com.mivorio.dev315366.app310068.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev315366.app310068.extra.FROM_URI", currentItem.getUri()
											);
							intent.putExtra(
									"com.mivorio.dev315366.app310068.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; there is no intent fallback.
			case GROUP_CANCEL_DOWNLOAD_OR_CACHE:
				if (playlist != null && audioCacheService != null) {
					AudioItem currentItem = playlist.getItem(itemOffset);
					if (currentItem != null) {
						audioCacheService.cancelDownload(currentItem.getUri());
					}
				}
				break;
			case GROUP_DELETE_CACHEFILE:
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(itemOffset);
					if (currentItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(currentItem.getUri());
						} else {
							final Intent intent = new Intent(
									"com.mivorio.dev315366.app310068.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev315366.app310068.extra.FROM_URI",
									currentItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			// Both play entries start playback at the chosen index the same way.
			case GROUP_PLAY:
				playTrack(itemOffset);
				break;
			case GROUP_PLAY_TO_END:
				playTrack(itemOffset);
				break;
			// Pause and stop act only if the chosen row is the current track of the playlist the
			// service holds.
			case GROUP_PAUSE:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(itemOffset)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(
								audioService.getPauseAction(), null,
								Radio47884.this,
								audioService.getClass()));
					}
				}
				break;
			case GROUP_STOP:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(itemOffset)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(),
								null, Radio47884.this,
								audioService.getClass()));
					}
				}
				break;
			// Rewinds the chosen track: when it is the service's current track the player position
			// is reset as well as the cache progress; otherwise only the cache progress is zeroed.
			// The list redraws only if something changed.
			case GROUP_JUMP_TO_START:
				boolean changed = false;
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(itemOffset)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getItemUri(itemOffset), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(
								playlist.getItemUri(itemOffset), 0);
						changed = true;
					}
				}
				if (changed) {
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			// Remembers the item and shows the fetch dialog; onPrepareDialog starts the metadata
			// task for pendingItem.
			case GROUP_DETAILS:
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(itemOffset);
					if (currentItem != null) {
						pendingItem = currentItem;
						showDialog(DIALOG_FETCH_META);
					}
				}
				break;
			default:
				handled = false;
			}
		}

		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds the screen: inflates the radio controls into the stub, wires the buttons, applies the
	 * theme and background, restores saved track info and status, then either starts loading the
	 * saved playlist or builds it from resources. Binding and receiver registration wait for
	 * onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		final ViewStub controlView = (ViewStub) findViewById(R.id.music_controls);
		if (controlView != null) {
			controlView.setLayoutResource(R.layout.radio_controls);
			// NO_ID lets the inflated controls keep the id from their own layout.
			controlView.setInflatedId(View.NO_ID);
			final View inflatedView = controlView.inflate();
			if (inflatedView == null) {
				controlView.setVisibility(View.GONE);
			} else {
				TextView titleText = (TextView) inflatedView.findViewById(R.id.track_title);
				if (titleText != null) {
					try {
						// A parse failure throws IllegalArgumentException, caught below so the
						// default color stays.
						int titleColor = ColorParser.parseColor("#bebebe");
						titleText.setTextColor(titleColor);
					} catch (IllegalArgumentException e) {
						// Just use default color if an invalid color is specified
					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getActionBarTheme(this);
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setHomeOptions(ab, false, themeHelper.getThemeStyle(this, "list"));
			ActionBarHelper.applyActionBarTheme(ab, themeId);
		}

		final ListView listView = getListView();

		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadResourceInto(backgroundImage, getResources(),
					R.drawable.radio47884_background_image);
		}

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// ARGB color whose alpha 0x7F makes the grey frosting about half opaque over the
			// background image.
			frostingView.setBackgroundColor(0x7F333333);
		}

		boolean showTrackInfo = false;
        if (savedInstanceState != null) {
            showTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            showingTrackInfo = showTrackInfo;
            pendingItem = (AudioItem) savedInstanceState
                    .getParcelable("GettingTrackInfo");
            // A pending fetch means the info dialog is in play, so it counts as showing track
            // info.
            if (pendingItem != null) {
                showTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState
                    .getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",
                    0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressVisible = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

		pendingPlaylistRefresh = false;

		// When the manager is not already loading, either request the saved JSON or build the
		// playlist from the resource arrays; when it is, its broadcast delivers the playlist
		// later.
		if (!Radio47884_PlaylistManager.isLoading(this)) {

			playlistExpandable = Playlist
					.isExpandable(this, R.array.Radio47884_track_types,
							R.array.Radio47884_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// Age 0 when the info dialog was showing, one day (86,400,000 ms) otherwise.
				final long maxAge = (showingTrackInfo || showTrackInfo) ? 0
						: AlarmManager.INTERVAL_DAY;
				loadPlaylistIfStale(maxAge);
			} else {
				PlaylistBuilder builder = new PlaylistBuilder(Radio47884.this);
				playlist = builder.setName("Radio47884/radio_playlist_310068_315366_47884")
						.setTracks(Radio47884.this,
								R.array.Radio47884_track_files,
								R.array.Radio47884_track_titles,
								R.array.Radio47884_track_descriptions,
								R.array.Radio47884_track_types)
						.setLoadMode(LoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setActivityName(this.getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			// Only a fresh start recomputes expandability; a recreated activity keeps the value
			// restored above.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(
						this,
						R.array.Radio47884_track_types,
						R.array.Radio47884_track_files);
				needRefreshAction = playlistExpandable;
			}

			// An expansion already in progress gets its spinner back.
			if (Radio47884_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.onActivityCreated(this);

		PlayerBinder.attach(this);

		final Display currentDisplay = ((WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (currentDisplay != null) {
			displayRotation = currentDisplay.getRotation();
		}
	}

	/**
	 * Offers per-row actions for a valid playlist index. The row position, without listOffset,
	 * becomes the item id, which onContextItemSelected turns back into an index. The menuInfo cast
	 * assumes the menu comes from the list registered in onCreate.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, view, menuInfo);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int itemOffset = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(itemOffset)) {
			AudioItem item = playlist.getItem(itemOffset);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(GROUP_DETAILS, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Ringtone entries also need a phone, matching the check in setAsSound.
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(GROUP_NOTIFICATION_SOUND, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(GROUP_ALARM_SOUND, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(GROUP_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

    /**
     * Creates dialogs once per id. The info dialog's inflated view is kept in trackInfoView for
     * onPrepareDialog and onSaveInstanceState; the fetch dialog is an indeterminate spinner whose
     * cancel goes to CancelInfoTaskListener.
     */
    @Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_ABOUT:
			dialog = DialogFactory.createAboutDialog(this);
			break;
		case DIALOG_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
							.setPositiveButton(android.R.string.ok,
									new ClickDismissListener(this))
									.setOnCancelListener(
											new CancelFlagListener(
                                                    this)).create();
			break;
		case DIALOG_FETCH_META:
			ProgressDialog progress = new ProgressDialog(Radio47884.this);
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new CancelInfoTaskListener(this));
			dialog = progress;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/**
	 * Inflates the radio menu, then the default menu, into the same menu. The share item keeps its
	 * action provider only when shareMenuEnabled; the refresh item stays only when
	 * needRefreshAction, and a spinner requested earlier is applied once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = getSupportMenuInflater();
		int optionMenu = R.menu.radio_list_options_menu;

		menuInflater.inflate(optionMenu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider share = (ShareActionProvider) shareItem.getActionProvider();
				share.setShareHistoryFileName("share_history.xml");
				share.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		optionMenu = R.menu.default_options_menu;
		menuInflater.inflate(optionMenu, menu);

		if (needRefreshAction) {

			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressVisible) {
				showRefreshProgress();
			}
		} else {

			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running metadata task and drops the service and the background drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleTracker.onActivityDestroyed(this);

		super.onDestroy();

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;

		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A tapped row plays the track at its playlist index; a negative index is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View view, int itemOffset,
			long id) {

		final int trackIndex = itemOffset + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}

		super.onListItemClick(l, view, itemOffset, id);
	}

	/**
	 * Refresh saves the scroll position before expanding so updateListAdapter can restore it.
	 * Shuffle items leave handled false, so they also reach ActionBarHelper and the superclass.
	 * Repeat items count as handled only with a playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						Radio47884.this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
				if (isPlaylistActive() && service.hasCurrentTrack()) {
					// The playlist index is turned back into a list position; the break below
					// leaves the switch and skips the toast.
					getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	/**
	 * State is saved on every pause so updateListAdapter and later starts see the latest scroll
	 * position and track.
	 */
	@Override
	protected void onPause() {
		LifecycleTracker.onActivityPaused(this);
		super.onPause();

		savePlaybackState();
		retainingConfig = false;
	}

	/**
	 * For the info dialog, fills the title with a fallback and shows each of the artist, album,
	 * year, shoutcast and description sections only when its value is non-empty. For the fetch
	 * dialog, starts the metadata task that fits pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_INFO) {
			if (showingTrackInfo && trackInfoView != null) {

				TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null
							&& trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeadingView = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView
						.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeadingView = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView
						.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeadingView = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView
						.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so it runs after the dialog's layout pass.
							scrollView.post(new Radio47884ScrollRunnable(this,
									scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_FETCH_META) {
			if (pendingItem != null) {
				AudioItem item = pendingItem;
				// Live streams use RemoteInfoLoader; other items use the asset task for bundled
				// files or RemoteInfoTask for a URI.
				if (!item.getType().isLiveStream()) {
					// Assume a local track
					pendingItem = item;
					Radio47884TrackInfoListener trackListener = new Radio47884TrackInfoListener(
                            this, item);
					if (item.isAsset()) {
						// File is in assets folder
						final AssetTrackInfoTask task = new AssetTrackInfoTask(
								trackListener);
						infoTask = task;
						try {
							String filename = item.getUri();
							String foldername = playlist != null ? playlist.getFolder() : null;
							// A non-empty folder is prefixed, so folder radio and file a.mp3 open
							// radio/a.mp3.
							if (foldername != null && !"".equals(foldername)) {
								filename = foldername + "/" + filename;
							}

							AssetFileDescriptor afd = getAssets().openFd(
									filename);

							task.execute(afd);
						} catch (IOException e) {
							// A missing asset ends the fetch and posts ShowInfoRunnable with the
							// item.
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new ShowInfoRunnable(this,
										item));
							}
						}
					} else {
						// File is not in the assets folder
						final RemoteInfoTask task = new RemoteInfoTask(
								trackListener);
						infoTask = task;
						task.execute(item.getUri());
					}
				} else {
					pendingItem = item;
					ShowMetadataListener metadataListener = new ShowMetadataListener(
                            this, item);
					final RemoteInfoLoader task = new RemoteInfoLoader(
							metadataListener);
					infoTask = task;
					task.execute(item.getUri());
				}
			} else {
				// With nothing to fetch, a toast runnable is posted instead.
				if (handler != null) {
					handler.post(new UnableToastRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, picks up where the manager left off: an EXPANDED status triggers a
	 * new expansion, a SAVED status a load limited to one day of age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			LifecycleTracker.onActivityRestarted();
			final PlaylistStatus status = Radio47884_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistIfStale(AlarmManager.INTERVAL_DAY);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, which applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleTracker.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the keys that onCreate and onRestoreInstanceState read back, so both sides must stay
	 * in step. The info dialog's scroll offset is captured only while it is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressVisible);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the player unless connected or a bind is pending, binds the cache service, registers
	 * each receiver only if it is not already registered, and finally refreshes the now-playing
	 * display.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleTracker.onActivityStarted(this);

		ActionBarHelper.applyActionBarTheme(getSupportActionBar(), themeId);

		streamType = PodcastPreferences.getDefaultPlayMode(this);

		if (!serviceConnected && !bindPending) {
			bindPending = true;
			Intent intent = new Intent(
					"com.mivorio.dev315366.app310068.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app310068.extra.PLAYER_TYPE",
					3);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is created here and set back to null in onStop, so each start registers it
		// once.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app310068.broadcast.STATE_CHANGED");

			filter.addAction("com.mivorio.dev315366.app310068.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app310068.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app310068.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app310068.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio47884$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app310068.SetRingtoneService.RINGTONE_SET");

			filter.addAction("com.mivorio.dev315366.app310068.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio47884$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				this.registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app310068.Radio47884.PlaylistManager.broadcast.PLAYLIST_LOADED");

			filter.addAction("com.mivorio.dev315366.app310068.Radio47884.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app310068.Radio47884.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app310068.Radio47884.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app310068.Radio47884.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio47884$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				this.registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updateNowPlaying();
	}

	/**
	 * Saves the playlist unless the manager is already saving, cancels the cache refresh, unbinds
	 * both services and unregisters the three receivers, then drops cached view references so the
	 * next lookups find fresh views.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Radio47884_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}

		// A pending bind is undone too; bindPending is cleared together with the connection so
		// onStart binds again.
		if (serviceConnected || bindPending) {
			unbindService(playerConnection);
			serviceConnected = false;
			bindPending = false;
		}

		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}

		if (audioServiceReceiver != null) {
			this.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			this.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			this.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Flush stale view references
		trackTitleView = null;
		// The state receiver looks the seek bar up again while this is null.
		seekBar = null;
		hideRefreshProgress();

		LifecycleTracker.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
