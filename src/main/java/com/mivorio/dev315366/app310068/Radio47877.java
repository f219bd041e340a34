/*
 * Runs a radio track list screen: it builds or loads a playlist, shows it in a list, and drives
 * playback by sending intents to AudioService while also calling the bound service directly.
 * Expandable playlists come from the Radio47877_PlaylistManager service, with results arriving
 * through a receiver; other playlists are built from resource arrays in onCreate. onStart binds
 * the audio and cache services and registers four receivers, and onStop undoes each. Repeat and
 * shuffle modes are kept in shared preferences and copied into both the local and the service
 * playlist.
 */
package com.mivorio.dev315366.app310068;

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
import android.widget.ListAdapter;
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

public class Radio47877 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Sentinel for no value: no action bar theme, rotation, track index or position yet. It must
	 * stay outside the range of valid indices.
	 */
	private static final int NONE = -1;

	/**
	 * ARGB color for the frosting view behind the list: alpha 0x7f, roughly half opaque, over the
	 * gray 0x333333.
	 */
	private static final int BACKGROUND_COLOR = 0x7f333333;

	/**
	 * Delay in milliseconds before the position refresh that updateNowPlaying posts.
	 */
	private static final int TIMER_UPDATE_MILLIS = 1000;
	
	/**
	 * File name sent to the playlist manager with load, save and expand requests.
	 */
	private static final String PLAYLIST_FILENAME = "Radio47877_playlist.json";

	/**
	 * One day in milliseconds, 24 * 60 * 60 * 1000 = 86,400,000, computed in long arithmetic.
	 */
	private static final long PLAYLIST_TABLE_MAX_AGE = (long) 24 * 60 * 60 * 1000;

	/**
	 * Preferences file for the repeat and shuffle modes. List position and player state go to the
	 * activity's own getPreferences file instead.
	 */
	private static final String PREFS_SHARED_PREFERENCES_ID = "com.mivorio.dev315366.app310068.AudioActivity";
	private static final String PREF_KEY_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREF_KEY_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREF_KEY_CURRENT_TRACK = "currentTrack";
	private static final String PREF_KEY_LIST_INDEX = "listIndex";
	private static final String PREF_KEY_LIST_TOP = "listTop";
	private static final String PREF_KEY_PLAYER_STATE = "playerState";

	/**
	 * Keys for saved instance state. Some key strings differ from the constant names; for example
	 * the progress flag is stored as StartProgressWhenActionReady.
	 */
	private static final String BUNDLE_KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String BUNDLE_KEY_TRACK_INFO_OBJECT = "GettingTrackInfo";
	
	private static final String BUNDLE_KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String BUNDLE_KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String BUNDLE_KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String BUNDLE_KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String BUNDLE_KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String BUNDLE_KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String BUNDLE_KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

	private static final String BUNDLE_KEY_PROGRESS_VIEW_SHOWING = "StartProgressWhenActionReady";
	private static final String BUNDLE_KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String BUNDLE_KEY_LIST_STATE = "listState";
	private static final String BUNDLE_KEY_STATUS_TEXT = "StatusText";
	private static final String BUNDLE_KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * Context menu group ids. onContextItemSelected switches on the group, while the item id
	 * carries the list position.
	 */
	private static final int MENU_ITEM_SET_RINGTONE = 1;
	private static final int MENU_ITEM_SET_NOTIFICATION_SOUND = 2;
	private static final int MENU_ITEM_SET_ALARM_SOUND = 3;
	private static final int MENU_ITEM_SHARE_TRACK = 4;
	private static final int MENU_ITEM_TRACK_INFO = 6;
	private static final int MENU_ITEM_DOWNLOAD_TRACK = 11;
	private static final int MENU_ITEM_DOWNLOAD_TRACK_ONLY = 12;
	private static final int MENU_ITEM_CANCEL_DOWNLOAD = 13;
	private static final int MENU_ITEM_PLAY_TRACK = 14;
	private static final int MENU_ITEM_PLAY_CACHED_TRACK = 15;
	private static final int MENU_ITEM_CACHED_AUDIO_PAUSE_TRACK = 16;
	private static final int MENU_ITEM_CACHED_AUDIO_STOP_TRACK = 17;
	private static final int MENU_ITEM_CACHED_AUDIO_RESET_TRACK = 18;
	private static final int MENU_ITEM_CACHED_AUDIO_DELETE_TRACK = 19;

	/**
	 * Dialog ids for showDialog. Id 0 is the about dialog handled in onCreateDialog.
	 */
	static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_LOADING_TRACK_INFO = 3;

	/**
	 * Static, so it is shared by every instance. It is used only to pick the list theme style.
	 */
	private static ThemeManager themeManager = new ThemeManager();

	/**
	 * Resolved in the first onCreate and applied again in every onStart.
	 */
	int actionBarTheme = NONE;
	
	/**
	 * Replaced with the stored default in each onStart.
	 */
	StreamType playbackMode = StreamType.STREAM;
	
	/**
	 * Created once by showToast and reused, with its text replaced for each message.
	 */
	private Toast toast = null;
	
	private Radio47877$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * The receivers replace this playlist and compare it with the service's playlist to decide
	 * whether this screen is the one playing.
	 */
	Playlist playlist;
	
	/**
	 * serviceBinding marks a bindService call that has not been undone, so onStart does not bind
	 * again while it is pending. onStop clears both flags.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	
	/**
	 * Set in onRetainNonConfigurationInstance and reset in every onPause.
	 */
	private boolean retainingConfiguration;

	/**
	 * Cached views. seekBar is cleared in onStop, and trackTitleView in onStop and playTrack; both
	 * are looked up again on next use.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	
	private ImageView backgroundImage;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	/**
	 * These private flags are not reassigned anywhere in the class. Ringtone, notification and
	 * alarm entries therefore stay off, the share action provider stays off, and the share context
	 * entry stays on.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean showShareAction = false;
	/**
	 * Cleared in onDestroy. Code here checks it for null, directly or through isPlaylistActive,
	 * before use.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;

	/**
	 * Created on the constructing thread's looper. Used to post the track info fallback tasks so
	 * they run after onPrepareDialog returns.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Set at the end of onCreate; it stays NONE when no display is available.
	 */
	private int lastRotation = NONE;
	
	/**
	 * Non-null only while the options menu keeps the refresh item, which needs needRefreshAction.
	 */
	private MenuItem refreshMenuItem;
	private boolean startProgressWhenReady;
	/**
	 * The last text passed to setTrackTitle. It is saved across recreation and compared with the
	 * no_track placeholder by the receiver.
	 */
	String statusText;

	/**
	 * timeBlinker blinks the time display while paused. positionRunnable is the one-second
	 * position refresh.
	 */
	TimeBlinker timeBlinker = new TimeBlinker(new BlinkTask(this));
	Runnable positionRunnable = new ProgressUpdater(this);
	/**
	 * True when the track arrays need the playlist manager. It decides whether onRestart and
	 * onStop contact the manager.
	 */
	private boolean playlistExpandable;
	
	/**
	 * When set, the next updateListAdapter may start track 0 on the service. onCreate clears it.
	 */
	boolean needsPlaylistRefresh;
	
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Held from onRestoreInstanceState or onSaveInstanceState until the next onResume applies it.
	 */
	private Parcelable listState;
	
	/**
	 * Track info dialog content, saved in onSaveInstanceState and restored in onCreate.
	 * onPrepareDialog shows each optional field only when it is non-empty.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	/**
	 * The item whose info the loading dialog fetches. It is saved across recreation, and its
	 * presence makes onCreate request the playlist with a max age of 0.
	 */
	AudioItem pendingTrackInfoItem;
	AsyncLoader trackInfoLoader;
	private CacheSyncTask cacheSyncTask;
	boolean timeBlinkVisible = false;

	private ServiceConnection audioConnection = new PlayerConnection(this);
	
	private ServiceConnection audioCacheConnection = new CacheServiceConnection(this);

	/**
	 * Checked in onStart before binding and cleared in onStop after unbinding.
	 */
	boolean audioCacheBound;

	private Radio47877$AudioServiceReceiver audioServiceReceiver;
	private Radio47877$SetRingtoneReceiver setRingtoneReceiver;
	private Radio47877$AudioCacheServiceReceiver audioCacheServiceReceiver;

	AudioCacheStore audioCacheStore;
	
	/**
	 * Added to a list position to get the playlist index, and subtracted to go back.
	 */
	private int listOffset;
	
	/**
	 * Its name is the default getPlaylistMode reads when no mode is stored.
	 */
	private static final PlaylistMode DEFAULT_PLAYLIST_MODE =
			PlaylistMode.SEQUENTIAL;
	
	/**
	 * Produces "title (album, artist, year)" from the details that are non-empty, joined by ", "
	 * in that order, then wraps it in the listening_to format. For example, title "Song", no
	 * album, artist "X" and year "1999" give "Song (X, 1999)".
	 */
	private String buildNowPlayingText(AudioItem track) {
		String result  = "";
		if (track != null) {
			result = track.getTitle();
			if (result != null && result.length() > 0) {
				boolean hasAlbum;
				boolean hasArtist;
				boolean hasYear;
				String album = track.getAlbum();
				String artist = track.getArtist();
				String year = track.getYear();
				hasAlbum = album != null && album.length() > 0;
				hasArtist = artist != null && artist.length() > 0;
				hasYear = year != null && year.length() > 0;
				// Parentheses are added only when at least one detail exists.
				if (hasAlbum || hasArtist || hasYear) {
					result += " (";
					if (hasAlbum) {
						result += album;
						if (hasArtist) {
							result += ", " + artist;
						}
						if (hasYear) {
							result += ", " + year;
						}
					} else {
						if (hasArtist) {
							result += artist;
							if (hasYear) {
								result += ", " + year;
							}
						} else {
							if (hasYear) {
								result += year;
							}
						}
					}
					result += ")";
				}
				// When the item asks for its URI, the URI is appended after a space.
				if (track.showsUri()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += track.getUri();
				}
			} else {
				String streamId = track.getUri();
				if (streamId != null && streamId.length() > 0) {
					result = track.getUri();
				} else {
					result = "";
				}
			}
		}
		return getString(R.string.listening_to, result);
	}

	/**
	 * Sets the selected track as ringtone, notification sound or alarm sound.
	 * @param index record selected
	 * @param type of ringtone to set
	 */
	private void setTrackAsSound(int index, int type) {
		// External storage must be mounted first. The service then receives the item, the playlist
		// folder and the RingtoneManager type.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			final Playlist table = playlist;
			AudioItem item = null;
			if (table != null) {
				if (table.isValidIndex(index)) {
					item = table.getItem(index);
				}
				if (item != null) {
					// Live streams are refused before the ringtone check.
					if (item.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)) , Toast.LENGTH_LONG).show();
					} else if (!isNonPhoneDevice() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show(); 
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev315366.app310068.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev315366.app310068.SetRingtoneService.AUDIO_FOLDER", table.getFolder());
						intent.putExtra("com.mivorio.dev315366.app310068.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item , Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist , Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	private void requestPlaylistLoad(long maxAge) {
		// The manager is given the playlist file name and maxAge in milliseconds. Callers pass one
		// day, or 0 while a track info dialog is being restored.
		Intent intent = new Intent("com.mivorio.dev315366.app310068.Radio47877.PlaylistManager.action.LOAD", null, this, Radio47877_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Returns true when the cached copy of the given track exists on disk.
	 */
	boolean isCached(String uri) {
		// Returns false without touching the disk when the cache service is not bound or the URI
		// is empty.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Starts playback of the given track through the audio service.
	 */
	void playTrack(int index) {
		// The current index moves first, even if the checks below skip playback.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// Nothing is sent unless the adapter has an item at this index and the service is set.
		if (getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Auto play is turned off, and the play intent names the track explicitly.
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app310068.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached view makes updateNowPlaying set the status line again, because
			// it sets the title only while that view is null.
			trackTitleView = null;
			// When not bound, the same intent is reused to bind. Otherwise the screen is updated
			// right away.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the current track where possible.
	 */
	void applyPlaylistToService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			// With no service playlist, the new playlist is installed without adjusting its index
			// or state.
			if (servicePlaylist != null) {
				// Callers assign playlist = newPlaylist before calling. This branch is therefore
				// skipped when the service already holds that same instance.
				if (!servicePlaylist.isSameInstance(playlist)) { // Not the same playlist instance?
					// A service playlist that isSamePlaylist rejects is left in place, and nothing
					// is installed.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) { // Compatible?
						return;
					}
					// The service's index is trusted only while its item at that index is the
					// service's current item. Otherwise the current item is searched in the new
					// playlist, first as an item and then by URI. Example: service index 3 holds A
					// but B is playing; B found at 5 makes 5 current.
					int currentTrackIndex = servicePlaylist.getCurrentIndex();
					if (currentTrackIndex == NONE
							|| !AudioItem.isSameItem(servicePlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentTrackIndex = newPlaylist.indexOf(currentItem);
							if (currentTrackIndex == NONE) {
								currentTrackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentTrackIndex = NONE;
						}
					}
					// An index that was not found, or is out of range, leaves the new playlist's
					// own current index unchanged.
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				// Playback state is copied whenever the service had a playlist, whether or not it
				// was the same instance.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Handles on click events for the current activity.
	 * @param view of item selected
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Play uses the playlist's current index, or 0 without a playlist. Player type
					// 3 is also what onStart sends.
					int track = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev315366.app310068.extra.TRACK_INDEX", track);
					intent.putExtra("com.mivorio.dev315366.app310068.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// Previous and next go through the service only when it holds this playlist.
				// Otherwise only the local current index moves and the list is redrawn.
				if (isPlaylistActive()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlaylistActive()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.next(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode mode = getPlaylistMode();
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode modeRepeat = getRepeatMode();
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				switch (modeRepeat) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Handles menu selection on context menu.
	 * @param item of menu option selected
	 * @return true when menu item has been consumed
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		int index = item.getItemId();
		// The item id holds the list position set in onCreateContextMenu. NONE hands the item to
		// the superclass.
		if (index == NONE) {
			result = super.onContextItemSelected(item);
		} else {
			// Converted to a playlist index. result stays true for every group handled below.
			index += listOffset;
			result = true;
			switch (item.getGroupId()) {
				case MENU_ITEM_PLAY_CACHED_TRACK: {
					playTrack(index);
					break;
				}
				case MENU_ITEM_PLAY_TRACK: {
					playTrack(index);
					break;
				}
				case MENU_ITEM_CACHED_AUDIO_STOP_TRACK: {
					// Stop and pause act only when the service holds this playlist and the chosen
					// row is its current track; other rows do nothing.
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}
					break;
				}
				case MENU_ITEM_CACHED_AUDIO_PAUSE_TRACK: {
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
					break;
				}
				// Deletes through the bound cache service, or by starting it with a DELETE intent
				// when it is not bound.
				case MENU_ITEM_CACHED_AUDIO_DELETE_TRACK: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(audioItem.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app310068.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app310068.extra.FROM_URI",
										audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				}
				case MENU_ITEM_CANCEL_DOWNLOAD: {
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				}
				// Needs the audio service. The service is rewound only for the current track of
				// the active playlist. Cached progress is zeroed whenever the cache service is
				// bound, and the list is redrawn only if something was reset.
				case MENU_ITEM_CACHED_AUDIO_RESET_TRACK: {
					if (audioService != null && playlist != null) {
						boolean handled;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.resetPosition();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(index), 0);
							}
							handled = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
							handled = true;
						} else {
							handled = false;
						}
						if (handled) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) adapter.notifyDataSetChanged();
						}
					}
					break;
				}
				// Non-downloadable items and live streams are skipped. The autoplay flag is true
				// here and false for the download-only entry.
				case MENU_ITEM_DOWNLOAD_TRACK: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, true);
								} else {
									Intent intent = new Intent("com.mivorio.dev315366.app310068.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev315366.app310068.extra.FROM_URI",
											audioItem.getUri());
									intent.putExtra("com.mivorio.dev315366.app310068.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
					break;
				}
				case MENU_ITEM_DOWNLOAD_TRACK_ONLY: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							if (audioItem.isDownloadable() && !audioItem.getType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, false);
								} else {
									Intent intent = new Intent("com.mivorio.dev315366.app310068.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev315366.app310068.extra.FROM_URI",
											audioItem.getUri());
									intent.putExtra("com.mivorio.dev315366.app310068.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				}
				case MENU_ITEM_SHARE_TRACK: {
					if (shareEnabled) {
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								// Falls back to the theme title when the built text is empty.
								String name = buildNowPlayingText(audioItem);
								if (name.length() == 0) {
									name = getString(R.string.listening_to,
											ActionBarHelper.getThemeTitle(this, this.actionBarTheme));
								}
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, name);
								startActivity(intent);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item , Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist , Toast.LENGTH_LONG).show();
						}
					}
					break;
				}
				// Each sound entry checks its flag again before acting.
				case MENU_ITEM_SET_RINGTONE: {
					if (ringtoneEnabled)
						setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
					break;
				}
				case MENU_ITEM_SET_NOTIFICATION_SOUND: {
					if (notificationSoundEnabled)
						setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					break;
				}
				case MENU_ITEM_SET_ALARM_SOUND: {
					if (alarmSoundEnabled)
						setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
					break;
				}
				case MENU_ITEM_TRACK_INFO: {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							// showDialog calls onPrepareDialog, which starts the info loader for
							// this stored item.
							pendingTrackInfoItem = audioItem;
							showDialog(DIALOG_LOADING_TRACK_INFO);
						}
					}
					break;
				}
				default:
					result = super.onContextItemSelected(item);
			}
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The stub is replaced with the radio controls layout. If inflation returns nothing, the
		// stub is hidden.
		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null) {
			controls.setLayoutResource(R.layout.radio_controls);
			// With View.NO_ID the inflated layout keeps the id of its own root view.
			controls.setInflatedId(View.NO_ID);
			View inflated = controls.inflate();
			if (inflated == null) {
				controls.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A color string the parser rejects is ignored, and the layout's color
						// stays.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ignore) {
					}
				}
			}
		}
		// Each button is looked up only if it is not cached, and all three send clicks to onClick.
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		if (stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);
		// The action bar theme is resolved only once per instance. NONE means not yet resolved.
		if (actionBarTheme == NONE) {
			actionBarTheme = ActionBarHelper.getActionBarTheme(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
		    ActionBarHelper.setHomeOptions(bar, false, themeManager.getThemeStyle(this, "list"));
		    ActionBarHelper.applyActionBarTheme(bar, actionBarTheme);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadResourceInto(backgroundImage, getResources(),
					R.drawable.radio47877_background_image);
		}
		View backgroundView = findViewById(R.id.background_frosting);
		if (backgroundView != null) backgroundView.setBackgroundColor(BACKGROUND_COLOR);
		boolean restoreTrackInfoDialog = false;
		// A saved pending item alone also counts as a track info dialog to restore.
		if (savedInstanceState != null) {
			restoreTrackInfoDialog = showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_KEY_SHOWING_TRACK_INFO);
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(BUNDLE_KEY_TRACK_INFO_OBJECT);
			if (pendingTrackInfoItem != null) {
				restoreTrackInfoDialog = true;
			}
			trackInfoTitle = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(BUNDLE_KEY_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(BUNDLE_KEY_STATUS_TEXT);
			if (statusText != null) {
				// Pushes the saved status text back into the title view.
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean(BUNDLE_KEY_PROGRESS_VIEW_SHOWING);
			needRefreshAction = savedInstanceState.getBoolean(BUNDLE_KEY_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(BUNDLE_KEY_PLAYLIST_IS_EXPANDABLE);
		}
		needsPlaylistRefresh = false;
		// While the manager is already loading, no new request is sent. The flags then come from
		// the bundle, or are recomputed on a fresh start.
		boolean isLoading = Radio47877_PlaylistManager.isLoading(this);
		if (!isLoading) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio47877_track_types,
					R.array.Radio47877_track_files);
			// Expandable playlists are requested from the manager and arrive later through the
			// playlist receiver. The max age is 0 while track info is being restored.
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = !(showingTrackInfo || restoreTrackInfoDialog) ?
						PLAYLIST_TABLE_MAX_AGE : 0;
				requestPlaylistLoad(maxAge);
			} else {
				// Other playlists are built at once from the four resource arrays with the stored
				// modes, and shown immediately.
				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder
						.setId("Radio47877/radio_playlist_310068_315366_47877")
						.setTracks(this,
								R.array.Radio47877_track_files,
								R.array.Radio47877_track_titles,
								R.array.Radio47877_track_descriptions,
								R.array.Radio47877_track_types)
						.setLoadMode(LoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setActivityName(getClass().getName())
						.build();
				updateListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio47877_track_types,
						R.array.Radio47877_track_files);
				needRefreshAction = playlistExpandable;
			}
			// A running expansion shows the spinner, which waits for the menu if it does not exist
			// yet.
			if (Radio47877_PlaylistManager.isExpanding(this)) {
				showProgressSpinner();
			}
		}
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.onActivityCreated(this);
		PlayerBinder.attach(this);

		// Prime the rotation state
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Creates context menu to be displayed for the contents of the track list.
	 * @param menu object for the current activity
	 * @param v which was clicked
	 * @param menuInfo associated with the view
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Entries use the raw list position as their item id; onContextItemSelected adds the
		// offset again.
		int index = info.position + listOffset;
		// Rows outside the playlist get no entries.
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(MENU_ITEM_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info );
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry needs isNonPhoneDevice to be true, the same test setTrackAsSound
			// applies.
			if (ringtoneEnabled && isNonPhoneDevice())
				menu.add(MENU_ITEM_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone );
			if (notificationSoundEnabled)
				menu.add(MENU_ITEM_SET_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound );
			if (alarmSoundEnabled)
				menu.add(MENU_ITEM_SET_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound );
			if (shareEnabled)
				menu.add(MENU_ITEM_SHARE_TRACK, info.position, 0, R.string.audio_context_menu_share );
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case DIALOG_LOADING_TRACK_INFO: {
				// An indeterminate dialog shown while track info loads. Cancelling it calls
				// TaskCancelListener.
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TaskCancelListener(this));
				break;
			}
	
			case DIALOG_TRACK_INFO: {
				LayoutInflater inflater = LayoutInflater.from(this);
				// Kept in a field so onPrepareDialog and onSaveInstanceState can reach its child
				// views.
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.track_info_dialog_title);
				builder.setView(trackInfoView);
				builder.setPositiveButton(android.R.string.ok, new DialogClickListener(this));
				builder.setOnCancelListener(new DialogCancelListener(this));
				dialog = builder.create();
				break;
			}
	
			case 0:
				dialog = DialogFactory.createAboutDialog(this);
				break;
	
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share item stays only when showShareAction is set, and its provider gets the current
		// share text.
		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only when needRefreshAction is set. A spinner requested before
		// the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showProgressSpinner();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	private Intent createShareIntent() {
		// Uses the service's now-playing text when it has a current track, otherwise the
		// playlist's current item. An empty result falls back to the theme title.
		String name = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackName = audioService.getNowPlayingText();
			// The no_track placeholder is never shared as a title, but a displayed URI is still
			// appended.
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				name = getString(R.string.listening_to,
						trackName);
			}
			AudioItem track = audioService.getCurrentItem();
			if (track != null && track.showsUri()) {
				if (name.length() > 0) {
					name += " ";
				}
				name += track.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != NONE) {
				AudioItem item = playlist.getCurrentItem();
				name = buildNowPlayingText(item);
			}
		}
		if (name.length() == 0) {
			name = getString(R.string.listening_to,
					ActionBarHelper.getThemeTitle(this, actionBarTheme));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, name);
		return intent;
	}

	@Override
	protected void onDestroy() {
		LifecycleTracker.onActivityDestroyed(this);
		super.onDestroy();
		// A running track info load is cancelled and dropped.
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		// Both drawables are detached from the background view before the reference is dropped.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		int index = position + listOffset;
		// Only non-negative playlist indices start playback.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, v, position, id);
	}
	
	private String getSoundTypeName(int type) {
		// Maps a RingtoneManager type to its display name. Any other type throws
		// IllegalArgumentException.
		String result;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
	
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
	
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
	
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
		} else if (id == R.id.refresh) {
			// Saves the list position first, then expands the playlist again, which shows the
			// spinner.
			savePlayerState();
			expandPlaylist();
			handled = true;
		} else if (id == R.id.share) {
			startActivity(createShareIntent());
			handled = true;
		} else if (id == R.id.shuffle_mode_on) {
			// The shuffle items leave handled false, so the item still goes on to ActionBarHelper
			// and the superclass.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
		} else if (id == R.id.shuffle_mode_off) {
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
		} else if (id == R.id.repeat_mode_off) {
			// Repeat items count as handled only when a playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			} else {
				handled = false;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			} else {
				handled = false;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			} else {
				handled = false;
			}
		} else if (id == R.id.goto_current_track) {
			if (isPlaylistActive() && audioService.hasCurrentTrack()) {
				// The service's current index is converted back to a list position by subtracting
				// the offset.
				getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			handled = true;
		}
		// An unhandled item goes to ActionBarHelper first, then to the superclass.
		if (handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
			handled = true;
		}
		return handled;
	}
	
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		// The mode goes to the service, the local playlist and preferences. A null or empty
		// message shows no toast.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences sharedPrefs = getSharedPreferences(PREFS_SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(PREF_KEY_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		// Shuffle is applied to the service's playlist object rather than through a service
		// setter.
		Playlist current = (audioService != null) ? audioService.getPlaylist() : null;
		if (current != null) {
			current.setPlaylistMode(mode);
		}
		SharedPreferences sharedPrefs = getSharedPreferences(PREFS_SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(PREF_KEY_PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onActivityPaused(this);
		super.onPause();
		// The list position and player state are saved on every pause.
		savePlayerState();
		retainingConfiguration = false; 
	}

	private void showToast(String toastMessage) {
		if (toastMessage != null && toastMessage.length() > 0) {
			// The toast is created once with empty text and then reused.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastMessage);
				toast.show();
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	void updatePlayPauseButtons(boolean playlistActive) {
		// Pause shows only when the caller reports playing and the service holds this playlist;
		// otherwise play shows. Example: a call with true while the service plays another playlist
		// still shows play.
		boolean isPlaying = playlistActive && isPlaylistActive();
		ImageButton button;
		button = playButton;
		if (button == null) {
			button = (ImageButton) findViewById(R.id.play);
			playButton = button;
		}
		if (button != null) {
			if (isPlaying) {
				button.setVisibility(View.GONE);
			} else {
				button.setVisibility(View.VISIBLE);
			}
		}
		button = pauseButton;
		if (button == null) {
			button = (ImageButton) findViewById(R.id.pause);
			pauseButton = button;
		}
		if (button != null) {
			if (isPlaying) {
				button.setVisibility(View.VISIBLE);
			} else {
				button.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			TextView text;
			// Nothing is filled until showingTrackInfo is set. Each optional field shows or hides
			// its heading, line and text together.
			if (showingTrackInfo && trackInfoView != null) {
				text = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					if (trackInfoTitle == null || trackInfoTitle.length() <= 0)
						text.setText(getString(R.string.track_has_no_title));
					else
						text.setText(trackInfoTitle);
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Posted so the scroll runs after the pending layout of the new text.
							scroller.post(new ScrollToTask(this, scroller));
						}
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_LOADING_TRACK_INFO) {
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				// Live streams use the remote stream loader. Assets are opened from the app's
				// assets under the playlist folder, and other items use the remote task.
				if (item.getType().isLiveStream()) {
					pendingTrackInfoItem = item;
					StreamInfoCallback callback = new StreamInfoCallback(this, item);
					RemoteInfoLoader remoteTask = new RemoteInfoLoader(callback);
					trackInfoLoader = remoteTask;
					remoteTask.execute(item.getUri());
				} else {
					pendingTrackInfoItem = item;
					ShowTrackInfoCallback callback = new ShowTrackInfoCallback(this, item);
					if (item.isAsset()) {
						AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);
						trackInfoLoader = assetTask;
						try {
							String name = item.getUri();
							String folderPath = playlist != null ? playlist.getFolder() : null;
							// Example: folder "radio" and URI "a.mp3" open "radio/a.mp3".
							if (folderPath != null && !"".equals(folderPath))
								name = folderPath + "/" + name;
							AssetFileDescriptor fd = getAssets().openFd(name);
							assetTask.execute(fd);
						} catch (IOException e) {
							// When the asset cannot be opened, the loader and item are dropped,
							// and a posted task shows the info for the item.
							e.printStackTrace();
							trackInfoLoader = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoTask(this, item));
							}
						}
					} else {
						RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
						trackInfoLoader = remoteTask;
						remoteTask.execute(item.getUri());
					}
				}
			} else {
				// With no item, a posted task reports that the info is unavailable.
				if (handler != null) {
					handler.post(new UnableToGetInfoTask(this));
				}
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists sync again. EXPANDED expands again, SAVED reloads with a
		// one-day max age, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleTracker.onActivityRestarted();
			PlaylistStatus status = Radio47877_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(PLAYLIST_TABLE_MAX_AGE);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, when the list view takes it.
		listState = savedInstanceState.getParcelable(BUNDLE_KEY_LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once, then cleared so later resumes do not jump back.
		if (listState != null) {
			ListView lv = getListView();
			lv.onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleTracker.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		// Also kept in the field, so the next onResume applies it again even without recreation.
		listState = getListView().onSaveInstanceState();
		savedState.putParcelable(BUNDLE_KEY_LIST_STATE, listState);
		// Saved only when present, because onCreate treats its presence as a dialog to restore.
		if (pendingTrackInfoItem != null) {
			savedState.putParcelable(BUNDLE_KEY_TRACK_INFO_OBJECT, pendingTrackInfoItem);
		}
		savedState.putBoolean(BUNDLE_KEY_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is read from the dialog only while it is showing; otherwise no offset
		// is saved.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				int scrollY = scrollView.getScrollY();
				trackInfoScrollY = scrollY;
				savedState.putInt(BUNDLE_KEY_TRACK_INFO_SCROLL_Y, scrollY);
			}
		}
		savedState.putString(BUNDLE_KEY_TRACK_INFO_TITLE, trackInfoTitle);
		savedState.putString(BUNDLE_KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		savedState.putString(BUNDLE_KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		savedState.putString(BUNDLE_KEY_TRACK_INFO_YEAR, trackInfoYear);
		savedState.putString(BUNDLE_KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		savedState.putString(BUNDLE_KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		savedState.putBoolean(BUNDLE_KEY_PROGRESS_VIEW_SHOWING, startProgressWhenReady);
		savedState.putBoolean(BUNDLE_KEY_NEED_REFRESH_ACTION, needRefreshAction);
		savedState.putBoolean(BUNDLE_KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		savedState.putString(BUNDLE_KEY_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onActivityStarted(this);
		ActionBar bar = getSupportActionBar();
		// Applied again on every start.
		ActionBarHelper.applyActionBarTheme(bar, actionBarTheme);
		playbackMode = PodcastPreferences.getDefaultPlayMode(this);
		// Binds unless the service is already bound or a bind is pending. The START action with
		// player type 3 goes in the bind intent.
		if (!serviceBound && !this.serviceBinding) {
			this.serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev315366.app310068.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app310068.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		if (!audioCacheBound) {
			bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when the field is null, which onStop
		// restores after unregistering.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app310068.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app310068.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app310068.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app310068.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app310068.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio47877$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app310068.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app310068.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio47877$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(AudioCacheService.broadcastStatus);
			filter.addAction(AudioCacheService.broadcastDownloaded);
			filter.addAction(AudioCacheService.broadcastDeleted);
			filter.addAction(AudioCacheService.broadcastError);
			audioCacheServiceReceiver = new Radio47877$AudioCacheServiceReceiver(this);
			registerReceiver(audioCacheServiceReceiver, filter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app310068.Radio47877.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app310068.Radio47877.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app310068.Radio47877.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app310068.Radio47877.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app310068.Radio47877.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio47877$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Does nothing until the service is set and holds this playlist.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Expandable playlists are saved unless the manager is already saving.
		if (playlistExpandable && !Radio47877_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// A pending bind is undone too. Both flags are cleared so the next onStart binds again.
		if (serviceBound || this.serviceBinding) {
			unbindService(audioConnection);
			serviceBound = false;
			this.serviceBinding = false;
		}
		if (audioCacheBound) {
			unbindService(audioCacheConnection);
			audioCacheBound = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Dropped views are looked up again on next use. Hiding the spinner also clears any
		// pending spinner request.
		trackTitleView = null;
		seekBar = null;
		hideProgressSpinner();
		LifecycleTracker.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	void updateListAdapter(ListView listView) {
		// The adapter is created once, and later calls only swap its playlist.
		if (listView != null) {
			Playlist table = playlist;
			ListAdapter adapter = getListAdapter();
			if (adapter == null) {
				adapter = new PlaylistAdapter(this, table,
						R.layout.audio_list_row_radio47877
				);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter2 = (PlaylistAdapter) adapter;
				if (adapter2 != null) {
					adapter2.setPlaylist(table);
				}
			}
			int index, top;
			// Restores the scroll position saved by savePlayerState. With no saved values, 0 and 0
			// put the first row at the top.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				index = prefs.getInt(PREF_KEY_LIST_INDEX, 0);
				top = prefs.getInt(PREF_KEY_LIST_TOP, 0);
				ListView lv = getListView();
				lv.setSelectionFromTop(index, top);
			}
			boolean needToPlay = false;
			// When a refresh is pending, track 0 starts if the service is idle, or if it is active
			// on another playlist. The request is cleared either way.
			if (needsPlaylistRefresh && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle()) needToPlay = true;
				else if (audioService.isActive() && !samePlaylist) {
					needToPlay = true;
				}
				if (needToPlay) {
					playTrack(0);
				}
				needsPlaylistRefresh = false;
			}
		}
	}

	final void expandPlaylist() {
		// Builds a playlist without tracks, carrying only the id and modes, and publishes it as
		// the manager's current playlist. The resource array ids then go to the manager, asking it
		// to fill and save the playlist. Repeat is OFF here; the receiver applies the stored mode
		// afterwards.
		Intent expandIntent = new Intent("com.mivorio.dev315366.app310068.Radio47877.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio47877_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist table = builder
				.setId("Radio47877/radio_playlist_310068_315366_47877")
				.setLoadMode(LoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setActivityName(getClass().getName())
				.build();
		boolean started = false;
		// If the builder returns null, a toast is shown and the list is refreshed with the
		// existing playlist.
		if (table != null) {
			Radio47877_PlaylistManager.setCurrentPlaylist(table);
			expandIntent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio47877_track_files);
			expandIntent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio47877_track_titles);
			expandIntent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio47877_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio47877_track_types);
			expandIntent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME",
					PLAYLIST_FILENAME);
			expandIntent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(expandIntent);
			started = true;
		}
		if (started) {
			showProgressSpinner();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	final PlaylistMode getPlaylistMode() {
		// valueOf throws IllegalArgumentException when the stored name is not a PlaylistMode
		// constant.
		PlaylistMode result = PlaylistMode.valueOf(getSharedPreferences(PREFS_SHARED_PREFERENCES_ID, Context.MODE_PRIVATE)
				.getString(PREF_KEY_PLAYLIST_MODE, DEFAULT_PLAYLIST_MODE.name()));
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		return result;
	}

	/**
	 * The repeat mode setRepeatMode saved last, or OFF.
	 */
	final RepeatMode getRepeatMode() {
		// Throws IllegalArgumentException when the stored name is not a RepeatMode constant.
		return RepeatMode.valueOf(getSharedPreferences(PREFS_SHARED_PREFERENCES_ID, Context.MODE_PRIVATE)
				.getString(PREF_KEY_REPEAT_MODE, RepeatMode.OFF.name()));
	}

	private void savePlayerState() {
		// Saves the first visible row and its pixel offset, so setSelectionFromTop can restore the
		// exact scroll. Example: row 12 scrolled up by 30 pixels saves index 12 and top -30.
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(PREF_KEY_LIST_INDEX, index);
				editor.putInt(PREF_KEY_LIST_TOP, top);
				// Playback state and current index are written only when a playlist exists.
				if (playlist != null) {
					editor.putString(PREF_KEY_PLAYER_STATE, playlist.getPlaybackState().name());
					editor.putInt(PREF_KEY_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlaylistActive() {
		// True when the service is set and isSamePlaylist matches its playlist to this one.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean isNonPhoneDevice() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Returns true when there is no telephony manager, or when the phone type is anything
		// other than PHONE_TYPE_NONE.
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app310068.Radio47877.PlaylistManager.action.SAVE", null, this,
				Radio47877_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The playlist goes to the manager through its static current playlist, set before the
		// SAVE request starts.
		Radio47877_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	final void updateNowPlaying() {
		if (audioService != null && isPlaylistActive()) {
			if (audioService.hasCurrentTrack()) {
				// The title is set only while no view is cached; playTrack and onStop clear the
				// cache to force it.
				if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
			    int newPos = audioService.getPosition();
			    // A position of NONE shows 0:00.
			    if (newPos != NONE) {
				    setTimeText(TimeFormatter.format(newPos));
			    } else {
			    	setTimeText("0:00");
			    }
			    // While playing, positionRunnable is posted on the time view to run after one
			    // second.
			    if (audioService.isPlaying()) {
			    	if (currentTimeView != null) {
			    		currentTimeView.postDelayed(positionRunnable, TIMER_UPDATE_MILLIS);
			    	}
			    }
			} else {
				setTimeText("0:00");
			}
		    updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Updates the status line with radio related information.
	 * @param msg status line
	 */
	void setTrackTitle(String msg) {
		// statusText is updated even without a title view, so it can still be saved and compared.
		statusText = msg;
		TextView titleView = trackTitleView;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
			trackTitleView = titleView;
		}
		if (titleView != null) titleView.setText(msg);
	}

	void setTimeText(String msg) {
		// Looked up once and cached in currentTimeView, which the receiver also reads.
		TextView timeView = currentTimeView;
		if (timeView == null) {
			timeView = (TextView) findViewById(R.id.time_current);
			currentTimeView = timeView;
		}
		if (timeView != null) timeView.setText(msg);
	}

	final void hideProgressSpinner() {
		MenuItem item = refreshMenuItem;
		if (item != null) {
			// Removing the action view takes the spinner off the refresh item.
			item.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * The refresh menu item may not exist yet, because the options menu can be created after
	 * onCreate. startProgressWhenReady records the pending request, and onCreateOptionsMenu shows
	 * the spinner once the item exists.
	 */
	private void showProgressSpinner() {
		MenuItem item = refreshMenuItem;
		if (item != null) {
			// The spinner layout replaces the refresh item's icon, and the pending request is
			// cleared.
			item.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

}
