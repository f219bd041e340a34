/*
 * Runs one radio station's screen: a track list, transport buttons, a status line, a time display,
 * and context actions for sharing, setting sounds and showing track info. Much of its state sits
 * in package-visible fields that the receivers, connection objects and helper tasks in this
 * package read and write directly. Whether a field is null often marks a lifecycle phase:
 * audioService for a live binding, the receivers for registration, trackTitleView and seekBar for
 * views to look up again. Playback commands go out as intents to the service's own actions, and
 * its broadcasts come back through Radio47880$AudioServiceReceiver into updatePlaybackUi,
 * setTrackTitle and setTimeText. Repeat and shuffle settings are kept in shared preferences and
 * applied again to every playlist built or delivered.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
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

/**
 * Activity listing station 47880's tracks with play, pause and stop controls. It binds to
 * AudioService and AudioCacheService only between onStart and onStop, and registers its broadcast
 * receivers over the same span. The playlist is built straight from the resource arrays, or, when
 * they name a playlist file, loaded and expanded by Radio47880_PlaylistManager, which delivers it
 * by broadcast.
 */
public class Radio47880 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Sentinel for no value: no theme, track index or position yet.
	 */
	private static final int NONE = -1;

	/**
	 * ARGB value: about half opacity over grey 0x33, painted on the frosting view above the
	 * background image.
	 */
	private static final int BACKGROUND_COLOR = 0x7f333333;

	/**
	 * Delay between position refreshes: updatePlaybackUi posts progressUpdater this far ahead on
	 * the time view while the service is playing.
	 */
	private static final int TIMER_UPDATE_MILLIS = 1000;

	/**
	 * Playlist.getFolder cuts this id at its last slash, so asset tracks are looked up under
	 * "Radio47880". isSamePlaylist compares whole ids, so any playlist carrying this id counts as
	 * this station's list, whichever instance holds it.
	 */
	private static final String PLAYLIST_ID = "Radio47880/radio_playlist_310068_315366_47880";
	/**
	 * File name handed to the playlist manager for load, save and expand requests, so all three
	 * use the same saved copy.
	 */
	private static final String PLAYLIST_FILENAME = "Radio47880_playlist.json";

	/**
	 * One day, the age a saved playlist may have.
	 */
	private static final long PLAYLIST_MAX_AGE = (long) 24 * 60 * 60 * 1000;

	/**
	 * Named preferences file holding only the repeat and playlist modes. List position and player
	 * state go to getPreferences instead, a separate file private to this activity.
	 */
	private static final String PREFS_SHARED_PREFERENCES_ID = "com.mivorio.dev315366.app310068.AudioActivity";
	private static final String PREF_KEY_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREF_KEY_PLAYLIST_MODE = "PLAYLIST_MODE";
	/**
	 * Keys in the getPreferences file written by savePlayerState. listIndex and listTop are read
	 * back by updateListAdapter to restore the scroll position.
	 */
	private static final String PREF_KEY_CURRENT_TRACK = "currentTrack";
	private static final String PREF_KEY_LIST_INDEX = "listIndex";
	private static final String PREF_KEY_LIST_TOP = "listTop";
	private static final String PREF_KEY_PLAYER_STATE = "playerState";

	/**
	 * Instance-state keys. onSaveInstanceState writes them and onCreate reads them back, except
	 * listState, which onRestoreInstanceState reads. A key name and the field it carries need not
	 * match: StartProgressWhenActionReady carries refreshInProgress.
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
	 * Context menu group ids. The item id carries the list position.
	 */
	private static final int MENU_ITEM_SET_RINGTONE = 1;
	private static final int MENU_ITEM_SET_NOTIFICATION_SOUND = 2;
	private static final int MENU_ITEM_SET_ALARM_SOUND = 3;
	private static final int MENU_ITEM_SHARE_TRACK = 4;
	private static final int MENU_ITEM_TRACK_INFO = 6;

	/**
	 * Id 0 is the about dialog, which DialogFactory makes.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	/**
	 * Dialog 3 is the loading dialog. NoTrackInfoPoster removes it by the literal number 3, so
	 * changing this value would leave that dialog on screen.
	 */
	private static final int DIALOG_LOADING_TRACK_INFO = 3;

	/**
	 * Fallback for getPlaylistMode when the preferences hold no stored mode.
	 */
	private static final PlaylistMode DEFAULT_PLAYLIST_MODE = PlaylistMode.SEQUENTIAL;

	/**
	 * Static, so one instance serves every Radio47880 instance in the process.
	 */
	private static ThemeManager themeManager = new ThemeManager();

	/**
	 * Resolved from ActionBarHelper in onCreate while it is still NONE, then applied to the action
	 * bar again on every onStart.
	 */
	int themeId = NONE;

	/**
	 * The play mode from the settings, handed to the service when it binds.
	 */
	StreamType playbackMode = StreamType.STREAM;

	/**
	 * Created lazily by showToast and then reused, so quick toggles replace the text instead of
	 * stacking toasts.
	 */
	private Toast toast = null;

	/**
	 * Null until onCreate builds it or Radio47880$PlaylistManagerReceiver delivers one. The
	 * receiver can replace it with a new instance at any time, so other code must not hold on to
	 * an old reference.
	 */
	Playlist playlist;

	/**
	 * serviceBinding is true from bindService until the connection callback takes over. Both flags
	 * stop onStart from binding twice and tell onStop whether it must unbind. cacheServiceBound
	 * plays the same role for the cache service.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	boolean cacheServiceBound;

	/**
	 * Looked up lazily. onStop sets seekBar and trackTitleView to null, and the code that uses
	 * them finds the views again.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * These initial values decide what the context menu offers. As set, only track info and share
	 * are added. onContextItemSelected checks the same flags again before it acts.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean showShareAction = false;

	/**
	 * Null while unbound and after onDestroy. Every use checks for null first or goes through
	 * isPlayingThisPlaylist, which does.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	AudioCacheStore audioCacheStore;

	/**
	 * Created with the activity on the main thread. onPrepareDialog posts the track info error and
	 * fallback runnables through it so they run after the dialog is prepared.
	 */
	private final Handler handler = new Handler();

	/**
	 * refreshMenuItem exists only when onCreateOptionsMenu kept the refresh item.
	 * refreshInProgress records a spinner request made before the item existed. statusText mirrors
	 * the status line so it can be saved in the bundle and compared with the no_track text.
	 */
	private MenuItem refreshMenuItem;
	private boolean refreshInProgress;
	String statusText;

	/**
	 * timeBlinker blinks the time display while paused, timeBlinkVisible being its toggle.
	 * progressUpdater is the one-second position refresh.
	 */
	boolean timeBlinkVisible;
	TimeBlinker timeBlinker = new TimeBlinker(new Radio47880BlinkTask(this));
	Runnable progressUpdater = new ProgressUpdateTask(this);

	/**
	 * playlistExpandable and needRefreshAction survive rotation through the bundle.
	 * autoStartPending is reset in onCreate and consumed by updateListAdapter. listState lives
	 * only from onRestoreInstanceState until onResume.
	 */
	private boolean playlistExpandable;
	boolean autoStartPending;
	private boolean needRefreshAction;
	private Parcelable listState;

	/**
	 * Results of the last track info lookup. They are kept in fields so that dialog 2 can be
	 * filled again after a rotation without a new lookup.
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
	 * pendingTrackInfoItem is the item whose lookup onPrepareDialog starts, and it is saved so the
	 * lookup can restart after rotation. trackInfoLoader is the running lookup; onDestroy and the
	 * cancel listener cancel it and set it to null.
	 */
	AudioItem pendingTrackInfoItem;
	AsyncLoader trackInfoLoader;
	Radio47880PlaylistCacheSyncTask cacheSyncTask;

	/**
	 * Each service has its own connection object, so each can be unbound on its own in onStop.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
	private ServiceConnection audioCacheConnection = new Radio47880CacheServiceConnection(this);

	/**
	 * Non-null exactly while registered. onStart registers only null ones and onStop unregisters
	 * them and sets them to null.
	 */
	private Radio47880$AudioServiceReceiver audioServiceReceiver;
	private Radio47880$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio47880$AudioCacheServiceReceiver cacheServiceReceiver;

	/**
	 * Builds "title (album, artist, year)", skipping empty parts, and appends the uri when the
	 * item shows it; an empty title gives the uri alone. The result is wrapped in listening_to.
	 */
	private String buildNowPlayingText(AudioItem track) {
		String name = "";
		if (track != null) {
			name = track.getTitle();
			if (name != null && name.length() > 0) {
				String album = track.getAlbum();
				String artist = track.getArtist();
				String year = track.getYear();
				String details = "";
				// The parts are joined in the order album, artist, year, skipping empty ones.
				// Title "Song", album "", artist "Band", year "1999" gives "Song (Band, 1999)",
				// and a uri is added after a space when the item shows it. A null track yields
				// listening_to around "".
				for (String part : new String[] { album, artist, year }) {
					if (part != null && part.length() > 0) {
						details += (details.length() > 0 ? ", " : "") + part;
					}
				}
				if (details.length() > 0) {
					name += " (" + details + ")";
				}
				if (track.showsUri()) {
					name += " " + track.getUri();
				}
			} else {
				name = track.getUri() != null ? track.getUri() : "";
			}
		}
		return getString(R.string.listening_to, name);
	}

	/**
	 * Sets the selected track as ringtone, notification sound or alarm sound through
	 * SetRingtoneService.
	 */
	private void setTrackAsSound(int index, int type) {
		// The checks run in a fixed order, so only one message appears: no mounted external
		// storage, no playlist, no item at the index, a live stream, then a ringtone request on a
		// device without telephony. Only an item that passes all of them reaches
		// SetRingtoneService.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		} else if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else {
			AudioItem item = playlist.getItem(index);
			if (item == null) {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			} else if (item.getType().isLiveStream()) {
				Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
			} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.mivorio.dev315366.app310068.SetRingtoneService.AUDIO_ITEM", item);
				// For this station's id the folder is "Radio47880". It tells the service where the
				// item's asset file sits.
				intent.putExtra("com.mivorio.dev315366.app310068.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				intent.putExtra("com.mivorio.dev315366.app310068.SetRingtoneService.RINGTONE_TYPE", type);
				startService(intent);
			}
		}
	}

	/**
	 * Names the sound type for the error toasts. Only the three RingtoneManager constants are
	 * accepted; any other type throws IllegalArgumentException. The callers in this class pass
	 * only those three.
	 */
	private String getSoundTypeName(int type) {
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	/**
	 * A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE means none, and
	 * then ringtone entries are hidden and ringtone requests refused.
	 */
	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	@Override
	public void onBackPressed() {
		LifecycleTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Asks the playlist manager for the saved playlist, no older than maxAge. The answer arrives
	 * as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which makes the receiver expand from resources.
	 */
	private void requestPlaylistLoad(long maxAge) {
		// onCreate passes 0 when it is restoring a track info dialog and PLAYLIST_MAX_AGE
		// otherwise. onRestart always passes PLAYLIST_MAX_AGE.
		Intent intent = new Intent(Radio47880_PlaylistManager.ACTION_LOAD, null, this, Radio47880_PlaylistManager.class);
		intent.putExtra(Radio47880_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILENAME);
		intent.putExtra(Radio47880_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, maxAge);
		startService(intent);
	}

	/**
	 * Returns true when the cached copy of the given track exists on disk.
	 */
	boolean isCached(String uri) {
		// False while the cache service is unbound or the uri is null or empty. Otherwise the
		// service maps the uri to a path and the file's presence decides.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Starts playback of the given track through the audio service.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			// An index out of range leaves no track current. The current index is set before the
			// playlist is handed to the service, so the service receives it already set.
			playlist.setCurrentIndex(index);
		}
		if (getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app310068.extra.TRACK_INDEX", index);
			startService(intent);
			// updatePlaybackUi rewrites the title only while trackTitleView is null.
			trackTitleView = null;
			if (!serviceConnected) {
				serviceBinding = true;
				// The play intent is also the bind intent, so a service that is not running yet is
				// created and bound in one step. updatePlaybackUi then runs once the connection
				// arrives.
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, keeping the current track where possible.
	 */
	void applyPlaylistToService(Playlist newPlaylist) {
		// The service takes newPlaylist in every case except one: it already holds a different
		// instance with another id. If the service's list is a copy of the same station, the
		// current track is mapped across. The service's index is kept if it still points at the
		// service's current item; otherwise the item's uri is searched in newPlaylist. Example:
		// the service sits at index 4 but its current item's uri is at 2 in newPlaylist, so
		// newPlaylist becomes current at 2.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Called from the manager receiver, playlist already refers to newPlaylist here,
				// so this compares the service's list with the new one.
				if (!servicePlaylist.isSameInstance(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int currentTrackIndex = servicePlaylist.getCurrentIndex();
					if (currentTrackIndex == NONE
							|| !AudioItem.isSameItem(servicePlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						currentTrackIndex = currentItem != null ? newPlaylist.indexOfUri(currentItem.getUri()) : NONE;
					}
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				// Copies the service's playback state so the new list reports what the player is
				// actually doing.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Sends the local current index, which is -1 when no track is current. It
					// sends 0 only when there is no playlist at all.
					intent.putExtra("com.mivorio.dev315366.app310068.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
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
			} else if (id == R.id.prev || id == R.id.next) {
				// While the service plays this station, it moves the track itself. Otherwise only
				// the local selection moves and the list is redrawn so the bold row follows.
				// MANUAL wraps past the end: with 3 tracks and index 2, next gives 0, and previous
				// from 0 gives 2.
				if (isPlayingThisPlaylist()) {
					String action = id == R.id.prev ? audioService.getPreviousAction() : audioService.getNextAction();
					startService(new Intent(action, null, this, audioService.getClass()));
				} else if (playlist != null) {
					if (id == R.id.prev) {
						playlist.previous();
					} else {
						playlist.next(AdvanceMode.MANUAL);
					}
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap moves one step through the cycle OFF, ONE_TRACK, ALL_TRACKS, OFF,
				// toasting the new mode.
				switch (getRepeatMode()) {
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// onCreateContextMenu stores the list position as the item id and the action as the group
		// id.
		int index = item.getItemId();
		if (index == NONE) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {
			case MENU_ITEM_SHARE_TRACK: {
				if (shareEnabled) {
					AudioItem track = playlist != null ? playlist.getItem(index) : null;
					if (playlist == null) {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					} else if (track == null) {
						Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, buildNowPlayingText(track));
						startActivity(intent);
					}
				}
				// Returns true even when the action's flag is off, so a disabled entry is consumed
				// without doing anything.
				return true;
			}
			case MENU_ITEM_SET_RINGTONE:
				if (ringtoneEnabled)
					setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
				return true;
			case MENU_ITEM_SET_NOTIFICATION_SOUND:
				if (notificationSoundEnabled)
					setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				return true;
			case MENU_ITEM_SET_ALARM_SOUND:
				if (alarmSoundEnabled)
					setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
				return true;
			case MENU_ITEM_TRACK_INFO: {
				AudioItem track = playlist != null ? playlist.getItem(index) : null;
				if (track != null) {
					// onPrepareDialog(DIALOG_LOADING_TRACK_INFO) starts the lookup for this item.
					pendingTrackInfoItem = track;
					showDialog(DIALOG_LOADING_TRACK_INFO);
				}
				return true;
			}
			default:
				return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null) {
			controls.setLayoutResource(R.layout.radio_controls);
			// The inflated controls get no id, so their views are reached only by their own ids,
			// such as R.id.track_title.
			controls.setInflatedId(NONE);
			View inflated = controls.inflate();
			TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
			if (trackTitle != null) {
				trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
			}
		}
		playButton = (ImageButton) findViewById(R.id.play);
		// These buttons must be in the inflated layout. A missing one throws here, since there is
		// no null check.
		playButton.setOnClickListener(this);
		pauseButton = (ImageButton) findViewById(R.id.pause);
		pauseButton.setOnClickListener(this);
		stopButton = (ImageButton) findViewById(R.id.stop);
		stopButton.setOnClickListener(this);
		if (themeId == NONE) {
			themeId = ActionBarHelper.getActionBarTheme(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setHomeOptions(bar, false, themeManager.getThemeStyle(this, "list"));
			ActionBarHelper.applyActionBarTheme(bar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadResourceInto(backgroundImage, getResources(), R.drawable.radio47880_background_image);
		}
		View backgroundView = findViewById(R.id.background_frosting);
		if (backgroundView != null) backgroundView.setBackgroundColor(BACKGROUND_COLOR);
		boolean restoreTrackInfoDialog = false;
		if (savedInstanceState != null) {
			// A pending item means track info was still loading when state was saved.
			showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_KEY_SHOWING_TRACK_INFO);
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(BUNDLE_KEY_TRACK_INFO_OBJECT);
			// Restoring a track info dialog forces a fresh load of the saved playlist below
			// (maximum age 0).
			restoreTrackInfoDialog = showingTrackInfo || pendingTrackInfoItem != null;
			trackInfoTitle = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(BUNDLE_KEY_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(BUNDLE_KEY_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean(BUNDLE_KEY_PROGRESS_VIEW_SHOWING);
			needRefreshAction = savedInstanceState.getBoolean(BUNDLE_KEY_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(BUNDLE_KEY_PLAYLIST_IS_EXPANDABLE);
		}
		autoStartPending = false;
		// While the manager is loading or expanding, for example across a rotation, its broadcast
		// delivers the playlist and no new request is made.
		if (!Radio47880_PlaylistManager.isLoadingOrExpanding(this)) {
			// True when any resource entry is a playlist file whose address starts with "http".
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio47880_track_types, R.array.Radio47880_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				requestPlaylistLoad(restoreTrackInfoDialog ? 0 : PLAYLIST_MAX_AGE);
			} else {
				// isExpandable found no playlist file over HTTP, so build() fetches nothing here
				// and the list is shown straight away.
				playlist = new PlaylistBuilder(this)
						.setId(PLAYLIST_ID)
						.setTracks(this,
								R.array.Radio47880_track_files,
								R.array.Radio47880_track_titles,
								R.array.Radio47880_track_descriptions,
								R.array.Radio47880_track_types)
						.setLoadMode(LoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setActivityName(getClass().getName())
						.build();
				updateListAdapter(listView);
			}
		} else {
			// The manager is already working, for example across a rotation. Without saved state
			// the flags are recomputed so the refresh action still appears, and the spinner shows
			// only while it is expanding.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio47880_track_types, R.array.Radio47880_track_files);
			}
			if (Radio47880_PlaylistManager.isExpanding(this)) {
				showProgressSpinner();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleTracker.onActivityCreated(this);
		PlayerBinder.attach(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		int index = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// The track info entry needs a real item, so a null item gets the generic header
				// and no info entry.
				menu.add(MENU_ITEM_TRACK_INFO, index, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony())
				menu.add(MENU_ITEM_SET_RINGTONE, index, 0, R.string.audio_context_menu_ringtone);
			if (notificationSoundEnabled)
				menu.add(MENU_ITEM_SET_NOTIFICATION_SOUND, index, 0, R.string.audio_context_menu_notification_sound);
			if (alarmSoundEnabled)
				menu.add(MENU_ITEM_SET_ALARM_SOUND, index, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(MENU_ITEM_SHARE_TRACK, index, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_LOADING_TRACK_INFO: {
				// The created dialog is reused; onPrepareDialog starts the lookup each time.
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling hands control to CancelTaskListener, which receives this activity.
				progressDialog.setOnCancelListener(new CancelTaskListener(this));
				return progressDialog;
			}
			case DIALOG_TRACK_INFO: {
				// Kept in a field because onPrepareDialog fills it, showTrackInfoField toggles its
				// rows, and onSaveInstanceState reads its scroll offset.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				return new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new Radio47880DialogClickListener(this))
						.setOnCancelListener(new Radio47880DialogCancelListener(this))
						.create();
			}
			case 0:
				return DialogFactory.createAboutDialog(this);
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				// The share intent is built once, when the menu is created, from the track known
				// at that moment.
				provider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only for expandable playlists. A spinner requested before the
		// menu existed is shown here.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showProgressSpinner();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Prefers the service's now-playing text, then the playlist's current item, then the screen's
	 * name.
	 */
	private Intent createShareIntent() {
		String name = "";
		// Example: with now-playing text "Song" and a current item that shows its uri, the text
		// becomes listening_to of "Song", then a space and the uri. With nothing known, the
		// screen's theme title is used instead.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				name = getString(R.string.listening_to, trackName);
			}
			AudioItem track = audioService.getCurrentItem();
			if (track != null && track.showsUri()) {
				name += (name.length() > 0 ? " " : "") + track.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != NONE) {
			name = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (name.length() == 0) {
			name = getString(R.string.listening_to, ActionBarHelper.getThemeTitle(this, themeId));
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
		// A lookup still running would call back into a dead activity, so it is cancelled. The
		// background drawable is released so the image can be freed.
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		if (position >= 0) {
			playTrack(position);
		}
		super.onListItemClick(listView, v, position, id);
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
			// The scroll position is stored before the reload, so updateListAdapter can restore it
			// when the expanded list arrives.
			savePlayerState();
			expandPlaylist();
			handled = true;
		} else if (id == R.id.share) {
			startActivity(createShareIntent());
			handled = true;
		} else if (id == R.id.shuffle_mode_on) {
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
		} else if (id == R.id.shuffle_mode_off) {
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
		} else if (id == R.id.repeat_mode_off || id == R.id.repeat_mode_single || id == R.id.repeat_mode_all) {
			// The repeat items are marked handled only when a playlist exists. Otherwise the call
			// continues to ActionBarHelper and super.
			if (playlist != null) {
				setRepeatMode(id == R.id.repeat_mode_off ? RepeatMode.OFF
						: id == R.id.repeat_mode_single ? RepeatMode.ONE_TRACK : RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
		} else if (id == R.id.goto_current_track) {
			// Jumps to the service's current index, which is valid in the local list only because
			// the service holds this station's playlist.
			if (isPlayingThisPlaylist() && audioService.hasCurrentTrack()) {
				getListView().setSelection(audioService.getPlaylist().getCurrentIndex());
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			handled = true;
		}
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Applies the mode to the service and the local playlist, then stores its enum name.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		// Stored by enum name with a synchronous commit, for getRepeatMode to read back later.
		getSharedPreferences(PREFS_SHARED_PREFERENCES_ID, Context.MODE_PRIVATE).edit().putString(PREF_KEY_REPEAT_MODE, mode.name()).commit();
		showToast(toastMessage);
	}

	/**
	 * The service's playlist can be a different instance from the local one, so both are updated.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist current = (audioService != null) ? audioService.getPlaylist() : null;
		if (current != null) {
			current.setPlaylistMode(mode);
		}
		getSharedPreferences(PREFS_SHARED_PREFERENCES_ID, Context.MODE_PRIVATE).edit().putString(PREF_KEY_PLAYLIST_MODE, mode.name()).commit();
		showToast(toastMessage);
	}

	@Override
	protected void onPause() {
		LifecycleTracker.onActivityPaused(this);
		super.onPause();
		// Runs whenever the screen leaves the foreground, so the scroll position and player state
		// are on disk before a possible stop or kill.
		savePlayerState();
	}

	/**
	 * A single Toast is reused, so quick repeated toggles replace its text.
	 */
	private void showToast(String toastMessage) {
		if (toastMessage != null && toastMessage.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			toast.setText(toastMessage);
			toast.show();
		}
	}

	/**
	 * Pause shows, and play hides, only when the caller reports playing and the service holds this
	 * playlist.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean isPlaying = playing && isPlayingThisPlaylist();
		playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows or hides a track info field with its heading and separator line.
	 */
	private void showTrackInfoField(int headingId, int lineId, int textId, String value) {
		// A null or empty value hides the heading, the separator line and the text together, so no
		// empty rows appear.
		int visibility = value != null && value.length() > 0 ? View.VISIBLE : View.GONE;
		trackInfoView.findViewById(headingId).setVisibility(visibility);
		trackInfoView.findViewById(lineId).setVisibility(visibility);
		TextView text = (TextView) trackInfoView.findViewById(textId);
		text.setText(value);
		text.setVisibility(visibility);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
				// A missing title shows the track_has_no_title text, while the other fields are
				// hidden when empty.
				title.setText(trackInfoTitle == null || trackInfoTitle.length() <= 0
						? getString(R.string.track_has_no_title) : trackInfoTitle);
				showTrackInfoField(R.id.artist_heading, R.id.artist_line, R.id.artist_text, trackInfoArtist);
				showTrackInfoField(R.id.album_heading, R.id.album_line, R.id.album_text, trackInfoAlbum);
				showTrackInfoField(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
				showTrackInfoField(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, trackInfoShoutcast);
				showTrackInfoField(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription);
				ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
				// Posted so the scroll happens after the dialog's views are laid out.
				scroller.post(new ScrollPositionRestorer(this, scroller));
			}
		} else if (id == DIALOG_LOADING_TRACK_INFO) {
			// Live streams use RemoteInfoLoader, assets AssetTrackInfoTask, all others
			// RemoteInfoTask. With no pending item, TrackInfoErrorToast is posted instead.
			AudioItem item = pendingTrackInfoItem;
			if (item == null) {
				handler.post(new TrackInfoErrorToast(this));
			} else if (item.getType().isLiveStream()) {
				RemoteInfoLoader remoteTask = new RemoteInfoLoader(new StationInfoDialogCallback(this, item));
				trackInfoLoader = remoteTask;
				remoteTask.execute(item.getUri());
			} else {
				TrackInfoDialogCallback callback = new TrackInfoDialogCallback(this, item);
				if (item.isAsset()) {
					AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);
					trackInfoLoader = assetTask;
					try {
						// Asset tracks live under the playlist's folder. For this station a uri
						// "a.mp3" opens "Radio47880/a.mp3". Without a folder the uri is used as it
						// is.
						String folderPath = playlist != null ? playlist.getFolder() : "";
						String name = folderPath.length() > 0 ? folderPath + "/" + item.getUri() : item.getUri();
						AssetFileDescriptor fd = getAssets().openFd(name);
						assetTask.execute(fd);
					} catch (IOException e) {
						// If the asset cannot be opened, the lookup is dropped and
						// TrackInfoDialogTask is posted for the item.
						trackInfoLoader = null;
						pendingTrackInfoItem = null;
						handler.post(new TrackInfoDialogTask(this, item));
					}
				} else {
					RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
					trackInfoLoader = remoteTask;
					remoteTask.execute(item.getUri());
				}
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are revisited on restart: an EXPANDED status re-expands, and a
		// SAVED one reloads a copy up to one day old.
		if (playlistExpandable) {
			// A non-expandable list came from resources and needs nothing on restart, so only
			// expandable ones consult the manager's stored status.
			LifecycleTracker.onActivityRestarted();
			PlaylistStatus status = Radio47880_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(PLAYLIST_MAX_AGE);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied to the list view in onResume, then dropped.
		listState = savedInstanceState.getParcelable(BUNDLE_KEY_LIST_STATE);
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
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		savedState.putParcelable(BUNDLE_KEY_LIST_STATE, getListView().onSaveInstanceState());
		if (pendingTrackInfoItem != null) {
			savedState.putParcelable(BUNDLE_KEY_TRACK_INFO_OBJECT, pendingTrackInfoItem);
		}
		savedState.putBoolean(BUNDLE_KEY_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			// The scroll offset is read from the live view, since it changes without this class
			// being told.
			trackInfoScrollY = trackInfoView.findViewById(R.id.scrollview).getScrollY();
			savedState.putInt(BUNDLE_KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
		}
		savedState.putString(BUNDLE_KEY_TRACK_INFO_TITLE, trackInfoTitle);
		savedState.putString(BUNDLE_KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		savedState.putString(BUNDLE_KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		savedState.putString(BUNDLE_KEY_TRACK_INFO_YEAR, trackInfoYear);
		savedState.putString(BUNDLE_KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		savedState.putString(BUNDLE_KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		savedState.putBoolean(BUNDLE_KEY_PROGRESS_VIEW_SHOWING, refreshInProgress);
		savedState.putBoolean(BUNDLE_KEY_NEED_REFRESH_ACTION, needRefreshAction);
		savedState.putBoolean(BUNDLE_KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		savedState.putString(BUNDLE_KEY_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onActivityStarted(this);
		ActionBarHelper.applyActionBarTheme(getSupportActionBar(), themeId);
		playbackMode = PodcastPreferences.getDefaultPlayMode(this);
		// serviceBinding covers the gap until the connection callback sets serviceConnected.
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			// Binding with the START action and player type 3 creates the service if needed.
			// playTrack and onClick send their own actions later.
			Intent intent = new Intent("com.mivorio.dev315366.app310068.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app310068.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app310068.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app310068.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app310068.broadcast.POSITION_CHANGED");
			// TRACK_CHANGED is registered, but Radio47880$AudioServiceReceiver has no branch for
			// it and ignores it.
			filter.addAction("com.mivorio.dev315366.app310068.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app310068.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio47880$AudioServiceReceiver(this);
			registerReceiver(audioServiceReceiver, filter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(Radio47880_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
			filter.addAction(Radio47880_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
			filter.addAction(Radio47880_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
			filter.addAction(Radio47880_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
			filter.addAction(Radio47880_PlaylistManager.BROADCAST_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio47880$PlaylistManagerReceiver(this);
			registerReceiver(playlistManagerReceiver, filter);
		}
		if (cacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app310068.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev315366.app310068.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev315366.app310068.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev315366.app310068.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheServiceReceiver = new Radio47880$AudioCacheServiceReceiver(this);
			registerReceiver(cacheServiceReceiver, filter);
		}
		// Broadcasts sent while stopped were missed, so the display is refreshed from the service.
		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved only when no save or expand is already under way, since an expand
		// already saves when it finishes.
		if (playlistExpandable && !Radio47880_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		// A sync task still running would touch this activity after it stops, so it is cancelled.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// A pending bind is undone too. Both flags are cleared so the next onStart binds again.
		if (serviceConnected || serviceBinding) {
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (cacheServiceBound) {
			unbindService(audioCacheConnection);
			cacheServiceBound = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (cacheServiceReceiver != null) {
			unregisterReceiver(cacheServiceReceiver);
			cacheServiceReceiver = null;
		}
		// The views are cleared so the next updatePlaybackUi or receiver call looks them up again
		// and rewrites the title.
		trackTitleView = null;
		seekBar = null;
		hideProgressSpinner();
		LifecycleTracker.onActivityStopped(this);
	}

	void updateListAdapter(ListView listView) {
		ListAdapter adapter = getListAdapter();
		if (adapter == null) {
			// The adapter is created once. Later playlists replace its data through setPlaylist,
			// which redraws the rows.
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio47880));
		} else {
			((PlaylistAdapter) adapter).setPlaylist(playlist);
		}
		// Restores the scroll position savePlayerState wrote, defaulting to the top.
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		listView.setSelectionFromTop(prefs.getInt(PREF_KEY_LIST_INDEX, 0), prefs.getInt(PREF_KEY_LIST_TOP, 0));
		// A pending auto-start plays the first track when the service is idle, or active on
		// another playlist.
		if (autoStartPending && playlist != null && audioService != null) {
			// Example: with the service idle the first track starts, and with the service playing
			// this same station nothing changes. The flag is cleared either way once a playlist
			// and service are both present.
			if (audioService.isIdle() || (audioService.isActive() && !playlist.isSamePlaylist(audioService.getPlaylist()))) {
				playTrack(0);
			}
			autoStartPending = false;
		}
	}

	/**
	 * Hands the manager an empty playlist shell with the id used in onCreate and the resource
	 * array ids to fill it from; it saves after expanding and reports PLAYLIST_EXPANDED. The
	 * spinner stays up until then, or until ERROR_EXPANDING arrives.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent(Radio47880_PlaylistManager.ACTION_EXPAND, null,
				getApplicationContext(), Radio47880_PlaylistManager.class);
		// No tracks are added, so build() fetches nothing. The manager fills the list from the
		// array ids in the intent.
		Playlist newPlaylist = new PlaylistBuilder(this)
				.setId(PLAYLIST_ID)
				.setLoadMode(LoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setActivityName(getClass().getName())
				.build();
		if (newPlaylist != null) {
			// The manager reads the playlist from this static slot, so it is set before
			// startService.
			Radio47880_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expandIntent.putExtra(Radio47880_PlaylistManager.EXTRA_FILES_RES_ID, R.array.Radio47880_track_files);
			expandIntent.putExtra(Radio47880_PlaylistManager.EXTRA_TITLES_RES_ID, R.array.Radio47880_track_titles);
			expandIntent.putExtra(Radio47880_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.Radio47880_track_descriptions);
			expandIntent.putExtra(Radio47880_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.Radio47880_track_types);
			expandIntent.putExtra(Radio47880_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILENAME);
			expandIntent.putExtra(Radio47880_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true);
			startService(expandIntent);
			showProgressSpinner();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * The playlist mode setPlaylistMode saved last, or sequential.
	 */
	final PlaylistMode getPlaylistMode() {
		// valueOf throws for a name outside the enum. The stored value only ever comes from
		// setPlaylistMode via mode.name().
		return PlaylistMode.valueOf(getSharedPreferences(PREFS_SHARED_PREFERENCES_ID, Context.MODE_PRIVATE)
				.getString(PREF_KEY_PLAYLIST_MODE, DEFAULT_PLAYLIST_MODE.name()));
	}

	/**
	 * The repeat mode setRepeatMode saved last, or OFF.
	 */
	final RepeatMode getRepeatMode() {
		return RepeatMode.valueOf(getSharedPreferences(PREFS_SHARED_PREFERENCES_ID, Context.MODE_PRIVATE)
				.getString(PREF_KEY_REPEAT_MODE, RepeatMode.OFF.name()));
	}

	private void savePlayerState() {
		// top is the pixel offset of the first visible row, or 0 when the list has no children.
		View view = getListView().getChildAt(0);
		// Written to the activity-private preferences, apart from the mode settings. Without a
		// playlist only the scroll position is stored.
		SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
		editor.putInt(PREF_KEY_LIST_INDEX, getListView().getFirstVisiblePosition());
		editor.putInt(PREF_KEY_LIST_TOP, view == null ? 0 : view.getTop());
		if (playlist != null) {
			editor.putString(PREF_KEY_PLAYER_STATE, playlist.getPlaybackState().name());
			editor.putInt(PREF_KEY_CURRENT_TRACK, playlist.getCurrentIndex());
		}
		editor.commit();
	}

	/**
	 * True only while the service is bound and holds this station's playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		// Compares ids, so a copy delivered by the manager still counts as this playlist.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	final void savePlaylist() {
		Intent intent = new Intent(Radio47880_PlaylistManager.ACTION_SAVE, null, this, Radio47880_PlaylistManager.class);
		intent.putExtra(Radio47880_PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILENAME);
		// The manager takes the playlist from this static slot rather than from the intent.
		Radio47880_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Shows the service's track text, running time and play or pause button while it plays this
	 * playlist, and schedules the next time refresh while playing.
	 */
	final void updatePlaybackUi() {
		if (isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The title is rewritten only after trackTitleView was cleared, by playTrack or
				// onStop.
				if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
				int newPos = audioService.getPosition();
				// A position of NONE means the service has none yet, so "0:00" is shown instead.
				setTimeText(newPos != NONE ? TimeFormatter.format(newPos) : "0:00");
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(progressUpdater, TIMER_UPDATE_MILLIS);
				}
			} else {
				setTimeText("0:00");
			}
			// Runs whether or not a track is current, so the buttons always match the service's
			// playing flag.
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Updates the status line.
	 */
	void setTrackTitle(String msg) {
		// statusText is updated first, so the bundle and the receiver's no_track checks see
		// exactly what is shown.
		statusText = msg;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		trackTitleView.setText(msg);
	}

	void setTimeText(String msg) {
		if (currentTimeView == null) {
			// Looked up once. Unlike seekBar and trackTitleView, onStop does not clear it.
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		currentTimeView.setText(msg);
	}

	final void hideProgressSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// The request flag is cleared as well, so a menu rebuilt later does not bring the spinner
		// back.
		refreshInProgress = false;
	}

	/**
	 * The refresh item may not exist yet; refreshInProgress then records the request and
	 * onCreateOptionsMenu shows the spinner once the item exists.
	 */
	private void showProgressSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			// The spinner is now shown, so the pending request is cleared.
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}
}
