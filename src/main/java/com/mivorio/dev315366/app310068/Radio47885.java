package com.mivorio.dev315366.app310068;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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
 * Acts as the click listener for the transport and mode views; onCreate attaches it to the play,
 * pause and stop buttons, and onClick also answers the prev, next, shuffle and repeat ids.
 */
public class Radio47885 extends SherlockListActivity implements
		View.OnClickListener {

	/**
	 * Theme resource id, -1 until onCreate asks ActionBarHelper for one; it themes the action bar
	 * in onCreate and onStart and names the screen in share text when nothing is playing.
	 */
	int themeId = -1;
	
	/**
	 * Static, so one instance serves every instance of this screen; onCreate reads the "list"
	 * style from it for the action bar home options.
	 */
	private static ThemeManager styleHelper = new ThemeManager();
	
	/**
	 * Replaced on each onStart with the default play mode from PodcastPreferences.
	 */
	StreamType playerType = StreamType.STREAM;

	/**
	 * Last text passed to setTrackTitle; it is saved in instance state and compared with the
	 * no_track string to decide whether a stop should blank the title.
	 */
	String statusText;

	/**
	 * The playlist behind the list rows; the playlist manager receiver replaces it on load or
	 * expansion, and isServicePlayingPlaylist compares it with the service's list to decide
	 * whether service events concern this screen.
	 */
	Playlist playlist;
	/**
	 * True when Playlist.isExpandable reports that the track resources must be expanded; this
	 * gates loading through the playlist manager, the save in onStop and the reload in onRestart.
	 */
	private boolean playlistExpandable;

	/**
	 * Each of these three receivers is created and registered in onStart only while the field is
	 * null, and unregistered and nulled in onStop, so a field is non-null exactly while its
	 * receiver is registered.
	 */
	private PlaylistManagerReceiver playlistManagerReceiver;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Holds the background drawable; onDestroy clears both its drawables and the field.
	 */
	private ImageView backgroundImage;
	/**
	 * View lookups are cached in these fields and done lazily; onStop and playTrack null some of
	 * them so the next use looks the view up again.
	 */
	private TextView trackTitleView;
	TextView timeCurrentView;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private View trackInfoView;
	/**
	 * List scroll state from onRestoreInstanceState; onResume applies it once and clears it so
	 * later resumes keep the live scroll position.
	 */
	private Parcelable savedListState;
	/**
	 * Whether the track info dialog was showing; saved and restored with instance state and
	 * checked by onPrepareDialog before filling the dialog.
	 */
	boolean showingTrackInfo;
	/**
	 * Vertical scroll of the track info text, captured in onSaveInstanceState only while the info
	 * dialog is showing and restored in onCreate with 0 as default.
	 */
	int trackInfoScrollY;
	AudioCacheStore audioCacheStore;
	/**
	 * Read before binding and unbinding the cache service in onStart and onStop.
	 */
	boolean cacheServiceBound;
	/**
	 * bindRequested is set before each bindService on the player so onStart does not bind a second
	 * time before the connection reports back; onStop unbinds when either flag is set and clears
	 * both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Records that refresh progress was asked for while no refresh menu item existed, so
	 * onCreateOptionsMenu can show it once the item is built; saved as
	 * StartProgressWhenActionReady.
	 */
	private boolean progressVisible;
	/**
	 * Whether the options menu keeps its refresh item; set for expandable playlists and carried
	 * through instance state.
	 */
	private boolean needRefreshAction;
	/**
	 * Item whose track info is being fetched; saved as a Parcelable so a recreated screen restarts
	 * the fetch, and cleared when the asset cannot be opened and in onDestroy.
	 */
	AudioItem gettingTrackInfoItem;
	private Radio47885CacheRefreshTask cacheRefreshTask;
	/**
	 * Loader started by onPrepareDialog for the pending dialog; onDestroy cancels it.
	 */
	AsyncLoader trackInfoLoader;
	private MenuItem refreshMenuItem;
	/**
	 * When true, updateListAdapter may start track 0 once and then clears it; onCreate resets it
	 * to false.
	 */
	boolean pendingPlaylistRefresh;
	/**
	 * One toast reused by showStatus so quick repeated toggles replace its text instead of
	 * queueing new toasts.
	 */
	private Toast toast = null;
	/**
	 * Added to list row positions to form playlist indexes and subtracted back when scrolling to a
	 * playlist index; at the 0 it keeps in this class, row n is playlist index n.
	 */
	private int listOffset;
	/**
	 * Set true in onRetainNonConfigurationInstance and back to false in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * The six trackInfo strings fill the info dialog; a null or empty value hides that field's
	 * heading, line and text, and all six travel through instance state under matching keys.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Bound service references; most code checks them for null because they exist only between
	 * binding and onDestroy.
	 */
	AudioCacheService audioCacheService;
	AudioService audioService;
	/**
	 * Blinks the elapsed time while paused; it starts on a Paused state and stops on Playing,
	 * Preparing or Stopped.
	 */
	TimeBlinker timeBlinker = new TimeBlinker(
			new Radio47885BlinkRunnable(this));

	/**
	 * Feature switches for the context menu: each adds its entry in onCreateContextMenu and is
	 * checked again in onContextItemSelected before acting.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean sharePanelEnabled = false;
	boolean timeBlinkVisible = false;

	/**
	 * Rotation of the default display, read in onCreate; UNINIT until then.
	 */
	private static final int UNINIT = -1;
	private int displayRotation = UNINIT;

	/**
	 * Builds share text for one item: the title, then artist, album and year in parentheses joined
	 * by ", ", then the URI when the item shows it, all wrapped in the listening_to string. For
	 * title "Song", no artist, album "Live" and year "1999" the inner text is "Song (Live, 1999)".
	 * A null item gives the wrapper around "".
	 */
	private String describeItem(AudioItem item) {
		String title = "";
		if (item != null) {
			title = item.getTitle();
			// Without a title the URI stands alone, or "" when it is also empty; artist, album,
			// year and showsUri are not consulted in this branch.
			if (title == null || title.length() <= 0) {
				title = item.getUri();
				if (title != null && title.length() > 0) {
					title = item.getUri();
				} else {
					title = "";
				}
			} else {
				// Parentheses are added only when at least one of artist, album or year is
				// non-empty, so a bare title stays bare.
				boolean needParens = false;
				String artist = item.getArtist();
				if (artist != null && artist.length() > 0) {
					needParens = true;
				}
				String album = item.getAlbum();
				if (album != null && album.length() > 0) {
					needParens = true;
				}
				String year = item.getYear();
				if (year != null && year.length() > 0) {
					needParens = true;
				}
				if (needParens) {
					title += " (";
					// The first non-empty part starts the list and later ones are joined with ",
					// ", so no leading comma appears; artist "A" with year "1999" gives " (A,
					// 1999)".
					if (artist != null && artist.length() > 0) {
						title += artist;
						if (album != null && album.length() > 0) {
							title += ", " + album;
						}
						if (year != null && year.length() > 0) {
							title += ", " + year;
						}
					} else if (album != null && album.length() > 0) {
						title += album;
						if (year != null && year.length() > 0) {
							title += ", " + year;
						}
					} else if (year != null && year.length() > 0) {
						title += year;
					}
					title += ")";
				}
				// The URI follows the title after one space; the length check avoids a leading
				// space.
				if (item.showsUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, title);
	}

	/**
	 * Converts the row to a playlist index with listOffset and plays it; a negative index is
	 * skipped.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Play, pause and stop always go to the service as intents. Previous and next go to the
	 * service only while it plays this playlist; otherwise they just move the local playlist
	 * cursor and redraw the rows, with a toast when there is no playlist.
	 */
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {

					// The service is handed this playlist and refreshed before the play intent, so
					// the intent's track index refers to this list.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent svc = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					// Plays the local current index, or 0 when there is no playlist; the player
					// type extra is 3, the same value onStart sends.
					svc.putExtra("com.mivorio.dev315366.app310068.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					svc.putExtra("com.mivorio.dev315366.app310068.extra.PLAYER_TYPE",
							3);
					startService(svc);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent svc = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(svc);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent svc = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(svc);
				}
			} else if (id == R.id.prev) {
				if (isServicePlayingPlaylist()) {
					Intent svc = new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(svc);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isServicePlayingPlaylist()) {
					Intent svc = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(svc);
				} else {
					if (playlist != null) {
						// MANUAL advance mode marks this as a user step rather than an automatic
						// one.
						playlist.next(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles: SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL, with
				// a status toast.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting the new mode each
				// time.
				switch (getRepeatMode()) {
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
	 * statusText is updated even when the title view cannot be found, so the text still reaches
	 * instance state.
	 */
	private void setTrackTitle(String status) {
		statusText = status;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(status);
		}
	}

	void setElapsedTime(String newTime) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(newTime);
		}
	}

	/**
	 * Applies the mode to the service and the local playlist, then commits its enum name under
	 * REPEAT_MODE in the shared preferences file that getRepeatMode reads; a null or empty message
	 * skips the toast.
	 */
	private void setRepeatMode(RepeatMode repeat, String statusMsg) {
		if (audioService != null) {
			audioService.setRepeatMode(repeat);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeat);
		}
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app310068.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeat.name());
				editor.commit();
			}
		}
		if (statusMsg != null && statusMsg.length() > 0) {
			showStatus(statusMsg);
		}
	}

	/**
	 * Sets the mode on the local playlist and separately on the service's playlist, which may be
	 * another object, then commits its name under PLAYLIST_MODE, which getPlaylistMode reads
	 * first.
	 */
	private void setPlaylistMode(PlaylistMode mode, String statusMsg) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev315366.app310068.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (statusMsg != null && statusMsg.length() > 0) {
			showStatus(statusMsg);
		}
	}

	private void showStatus(String statusMsg) {
		if (statusMsg != null && statusMsg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(statusMsg);
				toast.show();
			}
		}
	}

	/**
	 * A playing flag counts only while the service plays this playlist; the pause button is shown
	 * and the play button hidden then, and the reverse otherwise.
	 */
	private void updatePlayButtons(boolean playing) {
		playing = playing && isServicePlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Makes the position current locally, then, when the adapter has an item there and the service
	 * exists, hands the playlist to the service, turns auto-play off and sends a play intent for
	 * that index. The same intent binds the service when it is not yet bound; otherwise the
	 * now-playing display refreshes at once.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// Reads the item from the adapter at the given position, so the check expects adapter
		// positions and playlist indexes to line up.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent svc = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			svc.putExtra("com.mivorio.dev315366.app310068.extra.TRACK_INDEX", position);
			startService(svc);
			// updateNowPlaying sets the title only while this field is null, so clearing it makes
			// the next update fetch the new track's title.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(svc, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Does nothing unless the service plays this playlist. With a current track it shows the
	 * elapsed position, using "0:00" for -1, and while playing it posts progressUpdater to run in
	 * 1000 ms; without a current track the time reads "0:00". The buttons then follow the
	 * service's playing state.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isServicePlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int currentTime = audioService.getPosition();
				if (currentTime != -1) {
					setElapsedTime(TimeFormatter.format(currentTime));
				} else {
					setElapsedTime("0:00");
				}
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.postDelayed(progressUpdater, 1000);
					}
				}
			} else {
				setElapsedTime("0:00");
			}
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only a phone type of NONE returns
	 * false.
	 */
	private boolean hasTelephony() {
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (mgr == null
				|| mgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * The stored preference wins; without one the local playlist's mode is used, then the
	 * service's, and SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		String savedMode = getSharedPreferences(
				"com.mivorio.dev315366.app310068.AudioActivity",
				Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		// PlaylistMode.valueOf throws IllegalArgumentException for a stored name that is not one
		// of its constants.
		PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * The mode setRepeatMode last saved, OFF when none was saved.
	 */
	final RepeatMode getRepeatMode() {
		return RepeatMode.valueOf(getSharedPreferences(
				"com.mivorio.dev315366.app310068.AudioActivity",
				Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
	}

	/**
	 * Picks share text in order: the service's now-playing text, unless it is the no_track string,
	 * plus the current item's URI when it shows one; else the local current item through
	 * describeItem; else the theme title. The result is a plain-text ACTION_SEND intent.
	 */
	private Intent buildShareIntent() {
		String message = "";

		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null
					&& title.length() > 0
					&& !title.equals(
							getString(R.string.no_track))) {
				message = getString(R.string.listening_to, title);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.showsUri()) {
				if (message.length() > 0) {
					message += " ";
				}
				message += currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			message = describeItem(playlist.getCurrentItem());
		}

		if (message.length() == 0) {
			message = getString(R.string.listening_to,
					ActionBarHelper.getThemeTitle(this, themeId));
		}

		Intent result = new Intent(Intent.ACTION_SEND);
		result.setType("text/plain");
		result.putExtra(Intent.EXTRA_TEXT, message);
		return result;
	}

	/**
	 * Gate for most updates: true only when both the service and the playlist exist and the
	 * playlist reports the service's list as the same playlist.
	 */
	final boolean isServicePlayingPlaylist() {
		return (audioService != null && playlist != null && playlist
				.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Stores the first visible row and its top edge in this activity's preferences for
	 * updateListAdapter; a list scrolled so row 12 sits 30 pixels above the top saves listIndex 12
	 * and listTop -30. Playback state and current index are added when a playlist exists.
	 */
	private void saveListState() {
		int itemIndex = getListView().getFirstVisiblePosition();
		View listItemView = getListView().getChildAt(0);
		int viewTop = (listItemView == null) ? 0 : listItemView.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", itemIndex);
				editor.putInt("listTop", viewTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * onCreate passes 0 when track info was showing or pending, and a day otherwise.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// The request names the JSON file and the maximum age; the answer arrives as a
		// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast handled by PlaylistManagerReceiver.
		Intent loadIntent = new Intent(
				"com.mivorio.dev315366.app310068.Radio47885.PlaylistManager.action.LOAD",
				null,
				this,
				Radio47885_PlaylistManager.class);
		loadIntent.putExtra(
				"com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME",
				"Radio47885_playlist.json");
		loadIntent.putExtra(
				"com.mivorio.dev315366.app310068.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(loadIntent);
	}

	/**
	 * The intent carries only the file name, so the playlist is handed over through the manager's
	 * static current playlist before the service starts.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent(
				"com.mivorio.dev315366.app310068.Radio47885.PlaylistManager.action.SAVE",
				null,
				this,
				Radio47885_PlaylistManager.class);
		saveIntent.putExtra(
				"com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME",
				"Radio47885_playlist.json");
		Radio47885_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Builds a named playlist carrying the stored shuffle and repeat modes, parks it in the
	 * manager's static slot and sends the four track resource array ids so the manager can fill it
	 * and save it to the JSON file. Refresh progress shows until PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING status hides it; when the builder returns null the screen toasts and rebinds
	 * the list to its current playlist.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent(
				"com.mivorio.dev315366.app310068.Radio47885.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio47885_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
				.setName("Radio47885/radio_playlist_310068_315366_47885")
				.setLoadMode(LoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode()).setActivityName(Radio47885.this.getClass().getName())
				.build();
		if (newPlaylist != null) {
			Radio47885_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expandIntent.putExtra(
					"com.mivorio.dev315366.app310068.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio47885_track_files);
			expandIntent.putExtra(
					"com.mivorio.dev315366.app310068.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio47885_track_titles);
			expandIntent
					.putExtra(
							"com.mivorio.dev315366.app310068.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Radio47885_track_descriptions);
			expandIntent.putExtra(
					"com.mivorio.dev315366.app310068.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio47885_track_types);
			expandIntent.putExtra(
					"com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME","Radio47885_playlist.json");
			expandIntent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * With a refresh item, progress replaces its action view at once; without one, progressVisible
	 * is set so onCreateOptionsMenu applies it once the item exists.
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

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressVisible = false;
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps in the current playlist, then
	 * scrolls back to the position saveListState stored, defaulting to the top.
	 */
	private void updateListAdapter(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio47885));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int viewTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, viewTop);
			}
			// A pending refresh starts track 0 when the service is idle or active on another list,
			// then clears the flag in every case so it fires at most once.
			if (pendingPlaylistRefresh && playlist != null && audioService != null) {
				boolean playlistsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isActive() && !playlistsMatch)) {
					playTrack(0);
				}
				pendingPlaylistRefresh = false;
			}
		}
	}

	// Hands a newly loaded playlist to the service, keeping its current track when it is the same list.
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds this very object, index matching is skipped and
				// only the playback state is copied.
				if (!servicePlaylist.isSameInstance(playlist)) {
					// A service playing some other playlist is left alone: the method returns
					// without handing over the new list.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Carries the service's current track into the new list: the old index is kept
					// while its item matches the service's current item; otherwise the item is
					// searched first as an item and then by URI, leaving -1 when neither finds it.
					int curTrack = servicePlaylist.getCurrentIndex();
					if (curTrack == -1
							|| !AudioItem.isSameItem(servicePlaylist.getItem(curTrack),
									audioService.getCurrentItem())) {
						AudioItem curItem = audioService.getCurrentItem();
						curTrack = -1;
						if (curItem != null) {
							curTrack = newPlaylist.indexOf(curItem);
							if (curTrack == -1) {
								curTrack = newPlaylist.indexOfUri(curItem.getUri());
							}
						}
					}
					// An index of -1 or out of range leaves the new list's current index
					// untouched.
					if (newPlaylist.isValidIndex(curTrack)) {
						newPlaylist.setCurrentIndex(curTrack);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * cache path the service gives for it.
	 */
	final boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Connection for AudioService, bound in onStart and playTrack and unbound in onStop.
	 */
	private ServiceConnection playerConnection =
			new Radio47885RadioServiceConnection(this);

	/**
	 * Connection for AudioCacheService, bound in onStart when cacheServiceBound is false and
	 * unbound in onStop.
	 */
	private ServiceConnection cacheConnection = new Radio47885CacheServiceConnection(
			this);

	/**
	 * Posts the track info error and no-info runnables from onPrepareDialog.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Posted by updateNowPlaying to run one second later while the service is playing.
	 */
	Runnable progressUpdater = new Radio47885ProgressRunnable(this);

	/**
	 * Inflates the radio menu and then the default menu. The share item is kept only when
	 * sharePanelEnabled, with a share intent built at menu creation; the refresh item is kept only
	 * when needRefreshAction, and a progress request recorded earlier is replayed on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (sharePanelEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem
						.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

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
	 * Shuffle items change the mode but leave handled false, so they still pass to ActionBarHelper
	 * and super; repeat items count as handled only with a playlist. Refresh saves the scroll
	 * position before expanding so the rebuilt list can return to it.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.OFF, null);
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				handled = true;
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			break;
		case R.id.goto_current_track:
			handled = true;
			if (isServicePlayingPlaylist() && audioService.hasCurrentTrack()) {
				// Converts the service's playlist index to a row with listOffset; without a
				// current track a toast is shown instead.
				getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - listOffset);
				break;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			break;
		case R.id.refresh:
			handled = true;
			saveListState();
			expandPlaylist();
			break;
		case R.id.share:
			handled = true;
			startActivity(buildShareIntent());
			break;
		case R.id.stop:
			handled = true;
			if (audioService != null) {
				Intent svc = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(svc);
			}
			break;
		}
		// Items not handled above go to ActionBarHelper first and then to the superclass; false
		// means nobody took the item.
		if (handled || ActionBarHelper.handleOptionsItem(this, item)) {
			return true;
		} else {
			boolean result = super.onOptionsItemSelected(item);
			if (result) {
				return true;
			}
		}
		return false;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Offers entries only for a valid playlist index. The group id encodes the action, 1 ringtone,
	 * 2 notification, 3 alarm, 4 share and 6 track info, and the item id carries the row position,
	 * which onContextItemSelected decodes. The ringtone entry also needs telephony.
	 */
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		boolean hasPlaylist = playlist != null;
		if (hasPlaylist && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dispatches on the group id with the item id turned back into a playlist index through
	 * listOffset; an item id of -1 or an unknown group goes to the superclass. Groups 11 to 19 act
	 * on playback and the audio cache for that index.
	 */
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		int itemId = item.getItemId();
		if (itemId != -1) {
			int index = listOffset + itemId;
			switch (item.getGroupId()) {
			case 3:
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent sendIntent = null;
					if (playlist != null) {
						AudioItem shareItem = playlist.getItem(index);
						if (shareItem != null) {
							String text = describeItem(shareItem);
							if (text.length() == 0) {
								text = getString(R.string.listening_to,
										ActionBarHelper
												.getThemeTitle(this, themeId));
							}
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem info = playlist.getItem(index);
					if (info != null) {
						gettingTrackInfoItem = info;
						// Showing the pending dialog makes onPrepareDialog start the loader for
						// gettingTrackInfoItem.
						showDialog(DIALOG_TRACK_INFO_PENDING);
					}
				}
				break;
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			// Pause only applies when the service plays this playlist and the index is its current
			// track; any other row does nothing.
			case 16:
				boolean playing = false;
				if (audioService != null) {
					playing = playlist != null
							&& (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist
									.isCurrentIndex(index));
				}
				if (playing) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent svc = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(svc);
				}
				break;
			case 17:
				playing = false;
				if (audioService != null) {
					playing = playlist != null
							&& (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist
									.isCurrentIndex(index));
				}
				if (playing) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent svc = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(svc);
				}
				break;
			// For the playing track the service position and the cached progress are both reset;
			// for another row only the cached progress is reset when the cache service is bound.
			// Rows are redrawn only when something changed.
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getItemUri(index), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(
								playlist.getItemUri(index), 0);
						changed = true;
					}
					if (changed) {
						BaseAdapter adp = (BaseAdapter) getListAdapter();
						if (adp != null) {
							adp.notifyDataSetChanged();
						}
					}
				}
				break;
			case 13:
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem cacheItem = playlist.getItem(index);
						if (cacheItem != null) {
							audioCacheService.cancelDownload(cacheItem.getUri());
						}
					}
				}
				break;
			// Live streams and items that are not downloadable are skipped. The bound cache
			// service downloads directly; without it a DOWNLOAD intent carrying the URI asks the
			// service to do it. Group 11 asks for auto-play and group 12 does not.
			case 11:
				if (playlist != null) {
					AudioItem info = playlist.getItem(index);
					if (info != null && info.isDownloadable()
							&& !info.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(
									info.getUri(), false, true);
						} else {
							Intent download = new Intent(
									"com.mivorio.dev315366.app310068.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							download.putExtra(
									"com.mivorio.dev315366.app310068.extra.FROM_URI",
									info.getUri());
							download.putExtra(
									"com.mivorio.dev315366.app310068.extra.AUTOPLAY",
									true);
							startService(download);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem info = playlist.getItem(index);
					if (info != null && info.isDownloadable()
							&& !info.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(
									info.getUri(), false, false);
						} else {
							Intent download = new Intent(
									"com.mivorio.dev315366.app310068.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							download.putExtra(
									"com.mivorio.dev315366.app310068.extra.FROM_URI",
									info.getUri());
							download.putExtra(
									"com.mivorio.dev315366.app310068.extra.AUTOPLAY",
									false);
							startService(download);
						}
					}
				}
				break;
			// Deletes the cached file directly through the bound cache service, or through a
			// DELETE intent when it is not bound.
			case 19:
				if (playlist != null) {
					AudioItem info = playlist.getItem(index);
					if (info != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(info.getUri());
						} else {
							Intent delete = new Intent(
									"com.mivorio.dev315366.app310068.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							delete.putExtra(
									"com.mivorio.dev315366.app310068.extra.FROM_URI",
									info.getUri());
							startService(delete);
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Requires mounted external storage. Live streams are refused, and so is TYPE_RINGTONE when
	 * hasTelephony is false. The item, folder and type then go to SetRingtoneService.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (playlist != null) {
				AudioItem item = null;
				// An invalid index leaves item null and ends in the could-not-get-item toast.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						String errMsg = getString(
								R.string.unable_to_set_live_stream,
								getTypeLabel(ringtoneType));
						Toast.makeText(this, errMsg, Toast.LENGTH_LONG)
								.show();
					} else if (!hasTelephony()
							&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent svc = new Intent(this, SetRingtoneService.class);
						svc.putExtra("com.mivorio.dev315366.app310068.SetRingtoneService.AUDIO_ITEM",
								item);
						svc.putExtra("com.mivorio.dev315366.app310068.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						svc.putExtra("com.mivorio.dev315366.app310068.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(svc);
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
			String errMsg = getString(
					R.string.unable_to_set_no_external_storage,
					getTypeLabel(ringtoneType));
			Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Maps the alarm, notification and ringtone types to labels for error toasts; any other type
	 * throws IllegalArgumentException.
	 */
	private String getTypeLabel(int ringtoneType) {
		String typeName = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	public void onBackPressed() {
		LifecycleTracker.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Id 3 is an indeterminate progress dialog whose cancel listener handles abandonment; id 2
	 * inflates the info view into trackInfoView, which onPrepareDialog fills and
	 * onSaveInstanceState reads for the scroll; id 0 is the about dialog.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_TRACK_INFO_PENDING:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new ProgressCancelListener(this));
			break;
		case DIALOG_TRACK_INFO_AVAILABLE:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new InfoOkListener(this))
					.setOnCancelListener(new InfoCancelListener(this)).create();
			break;
		case 0:
			dialog = DialogFactory.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Runs each time a dialog is shown. For the info dialog the title row always shows, with a
	 * placeholder when empty, and each of artist, album, year, shoutcast and description shows its
	 * heading, line and text only when non-empty. For the pending dialog it starts the matching
	 * loader.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_TRACK_INFO_AVAILABLE:
			if (showingTrackInfo && trackInfoView != null) {
				TextView trackTitle = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (trackTitle != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						trackTitle.setText(trackInfoTitle);
					} else {
						trackTitle.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View trackSep = trackInfoView.findViewById(R.id.artist_line);
				TextView trackData = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (trackSep != null) {
						trackSep.setVisibility(View.VISIBLE);
					}
					if (trackData != null) {
						trackData.setText(trackInfoArtist);
						trackData.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (trackSep != null) {
						trackSep.setVisibility(View.GONE);
					}
					if (trackData != null) {
						trackData.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				trackSep = trackInfoView.findViewById(R.id.album_line);
				trackData = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (trackSep != null) {
						trackSep.setVisibility(View.VISIBLE);
					}
					if (trackData != null) {
						trackData.setText(trackInfoAlbum);
						trackData.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (trackSep != null) {
						trackSep.setVisibility(View.GONE);
					}
					if (trackData != null) {
						trackData.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				trackSep = trackInfoView.findViewById(R.id.year_line);
				trackData = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (trackSep != null) {
						trackSep.setVisibility(View.VISIBLE);
					}
					if (trackData != null) {
						trackData.setText(trackInfoYear);
						trackData.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (trackSep != null) {
						trackSep.setVisibility(View.GONE);
					}
					if (trackData != null) {
						trackData.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				trackSep = trackInfoView.findViewById(R.id.shoutcast_line);
				trackData = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (trackSep != null) {
						trackSep.setVisibility(View.VISIBLE);
					}
					if (trackData != null) {
						trackData.setText(trackInfoShoutcast);
						trackData.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (trackSep != null) {
						trackSep.setVisibility(View.GONE);
					}
					if (trackData != null) {
						trackData.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				trackSep = trackInfoView.findViewById(R.id.description_line);
				trackData = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (trackSep != null) {
						trackSep.setVisibility(View.VISIBLE);
					}
					if (trackData != null) {
						trackData.setText(trackInfoDescription);
						trackData.setVisibility(View.VISIBLE);
						// The scroll runnable is posted so it runs after the description text is
						// laid out in the dialog.
						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Radio47885ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (trackSep != null) {
						trackSep.setVisibility(View.GONE);
					}
					if (trackData != null) {
						trackData.setVisibility(View.GONE);
					}
				}
			}
			break;
		case DIALOG_TRACK_INFO_PENDING:
			if (gettingTrackInfoItem != null) {
				AudioItem item = gettingTrackInfoItem;
				// Live streams are queried remotely by URI; other items use an asset task when
				// packaged as an asset and a remote task otherwise.
				if (item.getType().isLiveStream()) {
					gettingTrackInfoItem = item;
					Radio47885ShowMetadataListener listener = new Radio47885ShowMetadataListener(this,
							item);
					RemoteInfoLoader loader = new RemoteInfoLoader(listener);
					trackInfoLoader = loader;
					loader.execute(item.getUri());
				} else {
					gettingTrackInfoItem = item;
					Radio47885TrackInfoListener listener = new Radio47885TrackInfoListener(this,
							item);
					if (item.isAsset()) {
						AssetTrackInfoTask atask = new AssetTrackInfoTask(
								listener);
						trackInfoLoader = atask;
						try {
							String uri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// A non-empty playlist folder prefixes the asset path: folder "tracks"
							// with URI "a.mp3" opens "tracks/a.mp3", and an empty or null folder
							// opens "a.mp3".
							String assetName = (folder == null || ""
									.equals(folder)) ? uri : folder + "/" + uri;
							atask.execute(getAssets().openFd(assetName));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoLoader = null;
							gettingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoErrorPoster(this,
										item));
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(listener);
						trackInfoLoader = task;
						task.execute(item.getUri());
					}
				}
			} else if (uiHandler != null) {
				uiHandler.post(new NoTrackInfoPoster(this));
			}
			break;
		}
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedListState = savedInstanceState.getParcelable("listState");
	}

	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		LifecycleTracker.onActivityResumed(this);
	}

	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Keys written here are read back by onCreate and onRestoreInstanceState; trackInfoScrollY is
	 * captured only while the info dialog is showing.
	 */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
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
	 * Binds the player with the START action and player type 3 only when neither bound nor already
	 * requested, binds the cache service, and registers each receiver still null, before
	 * refreshing the now-playing display.
	 */
	protected void onStart() {
		super.onStart();
		LifecycleTracker.onActivityStarted(this);
		ActionBarHelper.applyActionBarTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			// The ACTION is only a bind key here; bindService does not deliver the intent as a
			// command.
			Intent svc = new Intent("com.mivorio.dev315366.app310068.audio.action.START", null, this,
					AudioService.class);
			svc.putExtra("com.mivorio.dev315366.app310068.extra.PLAYER_TYPE", 3);
			bindService(svc, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection,
					Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app310068.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app310068.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app310068.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app310068.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app310068.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app310068.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app310068.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app310068.Radio47885.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app310068.Radio47885.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app310068.Radio47885.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app310068.Radio47885.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app310068.Radio47885.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updateNowPlaying();
	}

	protected void onUserLeaveHint() {
	}

	/**
	 * For expandable playlists, reads the manager's last status: EXPANDED expands again and SAVED
	 * reloads, accepting a file up to one day old.
	 */
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleTracker.onActivityRestarted();
			PlaylistStatus status = Radio47885_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(AlarmManager.INTERVAL_DAY);
			}
		}
	}

	/**
	 * Scroll position is written on every pause, so updateListAdapter can restore it after the
	 * playlist is reloaded.
	 */
	protected void onPause() {
		LifecycleTracker.onActivityPaused(this);
		super.onPause();
		saveListState();
		retainingConfig = false;
	}

	/**
	 * Cancels any track info loader, forgets the item and the service reference, and drops the
	 * background drawables and view.
	 */
	protected void onDestroy() {
		LifecycleTracker.onActivityDestroyed(this);
		super.onDestroy();
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		gettingTrackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving, cancels the cache
	 * refresh, unbinds both services and unregisters all three receivers so onStart can set them
	 * up again. Cached views are nulled for a fresh lookup and refresh progress is hidden.
	 */
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio47885_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		// Unbinds even when only a request was made, since bindService ran as soon as
		// bindRequested was set.
		if (serviceBound || bindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleTracker.onActivityStopped(this);
	}

	/**
	 * Sets up views, buttons, theme, context menu and background, restores saved track info and
	 * flags, and then obtains the playlist. An expandable list is loaded through the manager
	 * unless a load is already running; a fixed list is built from the resource arrays and bound
	 * at once. The display rotation is recorded last.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the inflated layout's own ids, so the track title and buttons are found
			// by their ids.
			controlsStub.setInflatedId(View.NO_ID);
			View inflated = controlsStub.inflate();
			if (inflated == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) inflated
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(ColorParser
								.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text color if the value cannot be parsed.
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
			ActionBarHelper.setHomeOptions(ab, false,
					styleHelper.getThemeStyle(this, "list"));
			ActionBarHelper.applyActionBarTheme(ab, themeId);
		}
		ListView list = getListView();
		registerForContextMenu(list);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadResourceInto(
					backgroundImage,
					getResources(),
					R.drawable.radio47885_background_image);
		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// An ARGB value whose alpha 0x7F makes the grey roughly half transparent over the
			// background image.
			frostingView.setBackgroundColor(0x7F333333);
		}

		boolean restartNeeded = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			gettingTrackInfoItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			// A pending fetch or a showing info dialog after recreation makes loadPlaylist run
			// with a maximum age of 0.
			restartNeeded = gettingTrackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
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
		if (!Radio47885_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio47885_track_types,
					R.array.Radio47885_track_files);
			// The refresh action is offered only for expandable lists; a fixed list has nothing to
			// rebuild.
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = showingTrackInfo || restartNeeded ? 0L : AlarmManager.INTERVAL_DAY;
				loadPlaylist(maxAge);
			} else {
				playlist = new PlaylistBuilder(this)
						.setName("Radio47885/radio_playlist_310068_315366_47885")
						.setTracks(this, R.array.Radio47885_track_files,
								R.array.Radio47885_track_titles,
								R.array.Radio47885_track_descriptions,
								R.array.Radio47885_track_types).setLoadMode(LoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setActivityName(Radio47885.this.getClass().getName()).build();
				updateListAdapter(list);
			}
		} else {
			// A load is already running, so nothing is started; flags are recomputed only on a
			// fresh start because a restored state already carries them, and progress shows again
			// if the manager is expanding.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio47885_track_types,
						R.array.Radio47885_track_files);
			}
			if (Radio47885_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleTracker.onActivityCreated(this);

		PlayerBinder.attach(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Radio47885 radio;

		public void onReceive(Context context, Intent intent) {
			// Cache broadcasts need no handling on this screen.
		}
	}

	/**
	 * PLAYLIST_LOADED and PLAYLIST_EXPANDED replace the screen's playlist with the manager's
	 * current one, apply the stored modes, sync it to the service and rebind the list.
	 * PLAYLIST_NOT_LOADED starts an expansion, and an ERROR broadcast with status ERROR_EXPANDING
	 * hides refresh progress; PLAYLIST_SAVED is received but not acted on.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		final Radio47885 radio;

		public PlaylistManagerReceiver(final Radio47885 radio) {
			super();
			this.radio = radio;
		}

		public void onReceive(Context arg0, Intent arg1) {
			String action = arg1.getAction();
			if ("com.mivorio.dev315366.app310068.Radio47885.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Decided before the playlist is replaced: the service is handed the new list only
				// when it is bound and has no playlist or plays the same list as the old local
				// one.
				boolean shouldUpdateSvcPlst = true;
				if (radio.audioService != null) {
					Playlist servicePlaylist = radio.audioService
							.getPlaylist();
					if (servicePlaylist != null && !servicePlaylist.isSamePlaylist(radio.playlist)) {
						shouldUpdateSvcPlst = false;
					}
				} else {
					shouldUpdateSvcPlst = false;
				}
				// Modes are read before the playlist is replaced because getPlaylistMode falls
				// back to the local playlist when no preference is stored.
				RepeatMode repeatMode = radio.getRepeatMode();
				PlaylistMode playlistMode = radio.getPlaylistMode();
				Playlist newPlaylist = Radio47885_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					radio.playlist = newPlaylist;
					// A loaded or expanded list takes the stored repeat mode and keeps the current
					// playlist mode.
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					radio.syncServicePlaylist(radio.playlist);
					radio.updateListAdapter(radio.getListView());
					// A freshly loaded list is written back to the JSON file through savePlaylist.
					radio.savePlaylist();
					if (shouldUpdateSvcPlst) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refresh();
					}
					radio.updateNowPlaying();
					// A service paused on this list restarts the time blink, since no
					// STATE_CHANGED arrives for a pause that began earlier.
					if (radio.audioService != null && radio.isServicePlayingPlaylist()) {
						PlaybackState state = radio.audioService
								.getState();
						if (state == PlaybackState.Paused) {
							if (radio.timeBlinker != null) {
								radio.timeBlinker.startBlinking();
							}
						}
					}
				}
			} else if ("com.mivorio.dev315366.app310068.Radio47885.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				radio.expandPlaylist();
			} else if ("com.mivorio.dev315366.app310068.Radio47885.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Same hand-over as a load, but without saving, since the expand request already
				// asked the manager to save; progress is hidden even when no playlist came back.
				boolean shouldUpdateSvcPlst = true;
				if (radio.audioService != null) {
					Playlist servicePlaylist = radio.audioService
							.getPlaylist();
					if (servicePlaylist != null && !servicePlaylist.isSamePlaylist(radio.playlist)) {
						shouldUpdateSvcPlst = false;
					}
				} else {
					shouldUpdateSvcPlst = false;
				}
				RepeatMode repeatMode = radio.getRepeatMode();
				PlaylistMode playlistMode = radio.getPlaylistMode();
				Playlist newPlaylist = Radio47885_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					radio.playlist = newPlaylist;
					radio.playlist.setRepeatMode(repeatMode);
					radio.playlist.setPlaylistMode(playlistMode);
					radio.syncServicePlaylist(radio.playlist);
					radio.updateListAdapter(radio.getListView());
					if (shouldUpdateSvcPlst) {
						radio.audioService.setPlaylist(radio.playlist);
						radio.audioService.refresh();
					}
				}
				radio.hideRefreshProgress();
			} else if ("com.mivorio.dev315366.app310068.Radio47885.PlaylistManager.broadcast.ERROR".equals(action)) {
				String status = arg1
						.getStringExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.STATUS");
				if (status != null) {
					// The status extra must name a PlaylistStatus constant, or valueOf throws.
					PlaylistStatus plstStatus = PlaylistStatus
							.valueOf(status);
					switch (plstStatus) {
					case ERROR_EXPANDING:
						radio.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Ignores every broadcast unless the service plays this playlist. STATE_CHANGED drives the
	 * buttons, blinker, seek bar and title and then redraws rows; POSITION_CHANGED moves the seek
	 * bar and time; NOW_PLAYING_TEXT_CHANGED and ERROR replace the title.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		final Radio47885 radio;

		public AudioServiceReceiver(final Radio47885 radio) {
			super();
			this.radio = radio;
		}

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (radio.isServicePlayingPlaylist()) {
				if ("com.mivorio.dev315366.app310068.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("com.mivorio.dev315366.app310068.extra.STATE");
					// The STATE extra must name a PlaybackState constant, or valueOf throws.
					PlaybackState plbState = PlaybackState
							.valueOf(state);
					switch (plbState) {
					case Paused:
						radio.updatePlayButtons(false);
						if (radio.timeBlinker != null) {
							radio.timeBlinker.startBlinking();
						}
						break;
					case Playing:
						radio.updateNowPlaying();
						radio.updatePlayButtons(true);
						if (radio.timeBlinker != null
								&& radio.timeCurrentView != null) {
							radio.timeBlinker.stopBlinking();
							radio.timeCurrentView
									.setVisibility(View.VISIBLE);
						}
						break;
					case Preparing:
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						radio.updatePlayButtons(true);
						if (radio.timeBlinker != null
								&& radio.timeCurrentView != null) {
							radio.timeBlinker.stopBlinking();
							radio.timeCurrentView
									.setVisibility(View.VISIBLE);
						}
						// The seek bar is looked up here on first need; onStop nulls it so the
						// lookup repeats after a restart.
						if (radio.seekBar == null) {
							radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setElapsedTime("0:00");
						break;
					case Stopped:
						if (radio.seekBar == null) {
							radio.seekBar = (SeekBar) radio
									.findViewById(R.id.seekbar);
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setElapsedTime("0:00");
						radio.updatePlayButtons(false);
						if (radio.timeBlinker != null
								&& radio.timeCurrentView != null) {
							radio.timeBlinker.stopBlinking();
							radio.timeCurrentView
									.setVisibility(View.VISIBLE);
						}
						// A stop blanks the title unless it shows the no_track placeholder, which
						// stays.
						if (radio.statusText != null &&
								!radio.statusText.equals(radio.getString(R.string.no_track))) {
							radio.setTrackTitle("");
						}
						break;
					default:
						break;
					}
					BaseAdapter adp = (BaseAdapter) radio.getListAdapter();
					if (adp != null) {
						adp.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev315366.app310068.broadcast.POSITION_CHANGED".equals(action)) {
					if (radio.seekBar != null) {
						int position = intent
								.getIntExtra(
										"com.mivorio.dev315366.app310068.extra.SEEK_POSITION",
										0);
						radio.seekBar.setProgress(position);
						radio.setElapsedTime(TimeFormatter
								.format(position));
					} else {
						int position = intent
								.getIntExtra(
										"com.mivorio.dev315366.app310068.extra.SEEK_POSITION",
										0);
						radio.setElapsedTime(TimeFormatter
								.format(position));
					}
				} else if ("com.mivorio.dev315366.app310068.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {
					String title = intent
							.getStringExtra("com.mivorio.dev315366.app310068.extra.NOW_PLAYING_TEXT");
					// Empty text shows the no_track placeholder; while the service is stopped,
					// real text is blanked unless the title already shows the placeholder,
					// matching the Stopped handling.
					if (title == null || title.length() == 0) {
						title = radio.getString(R.string.no_track);
					} else {
						if (radio.audioService != null &&
								radio.audioService.getState() == PlaybackState.Stopped) {
							if (radio.statusText != null &&
									!radio.statusText.equals(radio.getString(R.string.no_track))) {
								title = "";
							}
						}
					}
					radio.setTrackTitle(title);
				} else if ("com.mivorio.dev315366.app310068.broadcast.ERROR".equals(action)) {
					String errorMessage = intent
							.getStringExtra("com.mivorio.dev315366.app310068.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						radio.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {

		final Radio47885 radio;

		public SetRingtoneReceiver(final Radio47885 radio) {
			super();
			this.radio = radio;
		}

		public void onReceive(Context context, Intent intent) {
			// Ringtone results need no handling on this screen.
		}
	}

	/**
	 * Dialog ids for onCreateDialog and onPrepareDialog; id 0 is the about dialog.
	 */
	private static final int DIALOG_TRACK_INFO_AVAILABLE = 2;
	private static final int DIALOG_TRACK_INFO_PENDING = 3;
}
