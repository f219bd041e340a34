/*
 * Shows a fixed radio playlist as a list, plays its tracks through a bound AudioService and
 * manages per-track downloads through a bound AudioCacheService. onCreate either builds the
 * playlist straight from array resources or, when the tracks need expanding, asks
 * Radio47878_PlaylistManager to load it. The receivers registered in onStart apply the results
 * through refreshList and syncServicePlaylist. onStart binds the services and registers four
 * receivers; onStop saves the playlist, unbinds and unregisters them, so service events only reach
 * the screen between start and stop. Shuffle and repeat modes live in shared preferences, and
 * cached view fields such as seekBar and trackTitleView are shared with the receivers and looked
 * up again after onStop clears them.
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
 * Acts as the click listener for the play, pause and stop buttons wired in onCreate; onClick also
 * routes previous, next, shuffle and repeat ids.
 */
public class Radio47878 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static, so one instance serves every Radio47878; it only supplies the home-options style for
     * the action bar in onCreate.
     */
    private static ThemeManager themeHelper = new ThemeManager();

	private Radio47878$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * At most one cache-sync task is kept: the cache receiver cancels the previous one before
     * starting another, and onStop cancels and clears it.
     */
    Radio47878CacheSyncTask cacheSyncTask;
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog, captured in onSaveInstanceState only while the
	 * dialog is showing and read back in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo strings fill the track info dialog in onPrepareDialog; a null or empty value
	 * hides that section's heading, line and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose details are being fetched for dialog 3. A non-null value saved in the bundle
	 * makes onCreate treat info as loaded and load the playlist with a zero max age.
	 */
	AudioItem infoItem;
	/**
	 * Running info lookup started in onPrepareDialog; onDestroy cancels and clears it.
	 */
	AsyncLoader infoTask;
    /**
     * True when the track resources must be expanded by the playlist manager. It picks the load
     * path in onCreate and gates the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next refreshList that finds a service may start track 0; refreshList clears it
     * after one try and onCreate resets it to false.
     */
    boolean needsPlaylistRefresh;
    private boolean retainingConfig;
    /**
     * Handed from onSaveInstanceState or onRestoreInstanceState to onResume, which applies it to
     * the list once and clears it.
     */
    private Parcelable savedListState;
    /**
     * Null until onCreateOptionsMenu finds a refresh item; while null, showRefreshProgress only
     * sets startProgressWhenReady.
     */
    private MenuItem refreshMenuItem;
    /**
     * Pending request to show the refresh spinner once the options menu exists; saved in the
     * bundle so it survives recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether onCreateOptionsMenu keeps the refresh item; set when the playlist is expandable.
     */
    private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indexes in the click, context-menu and go-to-current
	 * handlers, and subtracted when selecting a playlist index in the list.
	 */
	private int listOffset;
    Playlist playlist;
    AudioCacheStore audioCacheStore;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last text passed to setTrackTitle. The receivers compare it with the no-track string, and it
	 * is saved in the bundle and shown again in onCreate.
	 */
	String statusText;
    AudioService audioService;
    private Radio47878$AudioServiceReceiver audioServiceReceiver;
    private Radio47878$AudioCacheServiceReceiver audioCacheServiceReceiver;
	boolean audioCacheBound;
	AudioCacheService audioCacheService;
	private Radio47878$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means the theme has not been read yet; onCreate reads it once from ActionBarHelper.
     */
    int actionBarTheme = -1;
    StreamType mediaSource = StreamType.STREAM;
    /**
     * One toast is reused, so a new message replaces the text of the one showing instead of
     * queueing another.
     */
    private Toast statusToast = null;
    /**
     * serviceConnected is read by playTrack and onStart to skip binding again; onStop resets it
     * together with bindRequested.
     */
    boolean serviceConnected = false;
    /**
     * Set before each bindService call so onStart and playTrack do not bind twice while a
     * connection is still pending.
     */
    private boolean bindRequested = false;
    /**
     * The ringtone, notification and alarm flags start false and the share flag true;
     * onCreateContextMenu and onContextItemSelected only offer and act on groups whose flag is
     * set.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationSoundAllowed = false;
    private boolean alarmSoundAllowed = false;
    private boolean shareAllowed = true;
    private boolean showShareAction = false;
    boolean timeBlinkVisible = false;

    // Handler for posting UI updates
    private final Handler handler = new Handler();
    /**
     * Stays -1 when the default display is null in onCreate.
     */
    private int lastRotation = -1;
    private ServiceConnection audioServiceConnection = new Radio47878PlayerConnection(this);
    private ServiceConnection audioCacheServiceConnection = new Radio47878CacheServiceConnection(this);
    /**
     * timeBlinker drives the blinking of the time display; positionRunnable is posted at 1000
     * ms intervals from updatePlaybackUi.
     */
    TimeBlinker timeBlinker = new TimeBlinker(new Radio47878BlinkTask(this));
	/**
	 * Posted on currentTimeView with a 1000 ms delay by updatePlaybackUi while the service is
	 * playing.
	 */
	Runnable positionRunnable = new Radio47878ProgressUpdater(this);

    /**
     * Builds "title (artist, album, year)" from the non-empty parts, or the URI when the title is
     * empty, and wraps it in the listening_to string. Example: title "T", artist "A", album "B",
     * no year gives "T (A, B)"; album only gives "T (B)".
     */
    private String formatNowPlayingText(AudioItem item) {
        // Format the text
        String result = "";
        if (item != null) {
	        result = item.getTitle();
            if (result != null && result.length() > 0) {
                // Get additional information
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                // Format with additional information
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);
                // The parentheses are added only when at least one of artist, album or year is
                // non-empty, so a bare title stays "T".
                if (haveArtist || haveAlbum || haveYear) {
                    result += " (";
                    if (haveArtist) {
                        result += artist;
                        if (haveAlbum) {
                            result += ", " + album;
                        }
                        if (haveYear) {
                            result += ", " + year;
                        }
                    } else if (haveAlbum) {
                        result += album;
                        if (haveYear) {
                            result += ", " + year;
                        }
                    } else if (haveYear) {
                        result += year;
                    }
                    result += ")";
                }
                // Add URI if desired
                if (item.showsUri()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += item.getUri();
                }
            } else {
	            // With no title the URI alone is used, and an empty string when the URI is null or
	            // empty.
	            result = item.getUri();
                if (result == null || result.length() == 0) {
                    result = "";
                } else {
	            result = item.getUri();
                }
            }
        }
        // Embed in the current format
        return getString(R.string.listening_to, result);
    }

    /**
     * Checks in order: external storage mounted, a playlist, an item at a valid index, not a live
     * stream, and a phone radio for TYPE_RINGTONE. Only when all pass is SetRingtoneService
     * started; each failure shows its own toast.
     */
    private void setAsRingtone(final int position, final int ringtoneType) {
        // Setting ringtones requires external storage
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Find the currently selected item
            AudioItem currentTrack = null;
            if (playlist != null) {
                // Find the specified item
                if (playlist.isValidIndex(position)) {
                    currentTrack = playlist.getItem(position);
                }
                if (currentTrack != null) {
                    // Don't set ringtones based on a live stream
                    if (currentTrack.getType().isLiveStream()) {
                        // getTypeLabel throws for any type other than ringtone, notification or
                        // alarm, and the menu handlers only pass those three.
                        String typeName = getTypeLabel(ringtoneType);
                        String message = getString(R.string.unable_to_set_live_stream, typeName);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (isPhoneAvailable() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        // Set ringtone, notification, or alarm asynchronously
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        // The service receives the item itself, the playlist folder and the type;
                        // its outcome comes back as RINGTONE_SET or ERROR broadcasts to
                        // SetRingtoneReceiver.
                        setRingtoneIntent.putExtra("com.mivorio.dev315366.app310068.SetRingtoneService.AUDIO_ITEM", currentTrack);
                        setRingtoneIntent.putExtra("com.mivorio.dev315366.app310068.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setRingtoneIntent.putExtra("com.mivorio.dev315366.app310068.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(setRingtoneIntent);
                    } else { // Unable to set ringtone on wifi
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // Missing external storage
            String typeName = getTypeLabel(ringtoneType);
            String message = getString(R.string.unable_to_set_no_external_storage, typeName);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * Asks the playlist manager to read the saved JSON playlist no older than maxAgeMillis. The
	 * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at PlaylistManagerReceiver; the
	 * latter triggers expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent loadIntent = new Intent("com.mivorio.dev315366.app310068.Radio47878.PlaylistManager.action.LOAD", null, this, Radio47878_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME", "Radio47878_playlist.json");
		loadIntent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
	}

	/**
	 * The first call with a list creates the adapter; later calls point the existing adapter at
	 * the current playlist. The scroll position stored by saveListPosition is restored after that,
	 * and a pending autoplay is resolved last.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				// Update the list adapter
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio47878));
			} else {
				// Update the playlist reference in the existing adapter
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Reset the selection to match the previous state
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// With nothing stored, index 0 and offset 0 put the list at its top.
				int firstPosition = preferences.getInt("listIndex", 0);
				int offset = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(firstPosition, offset);
			}
			// Check if the expanded playlist matches the active playlist
			if (needsPlaylistRefresh && playlist != null && audioService != null) {
				boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Autoplay starts track 0 when the service is idle, or when it is active on
				// another playlist. Example: the service is playing a different station list, so
				// playingPlaylist is false and isActive is true, and playTrack(0) takes over.
				if (audioService.isIdle() || (audioService.isActive() && !playingPlaylist)) {
					playTrack(0);
				}
				// Prevent trying to autoplay again
				needsPlaylistRefresh = false;
			}
		}
	}

    /**
     * Writes the mode into the screen's playlist and the service's playlist, which may be
     * different objects, then stores it under PLAYLIST_MODE where getPlaylistMode reads it first.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        // Update corresponding playlists
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        // Persist the new setting value
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app310068.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                // commit writes the change synchronously before the optional toast.
                editor.commit();
            }
        }
        // Display a message if desired
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Repeat mode goes to the service itself rather than its playlist, then to the screen's
     * playlist, and is stored under REPEAT_MODE for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        // Update corresponding playlists
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        // Persist the new setting value
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev315366.app310068.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        // Display a message if desired
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Null or empty messages are ignored; the toast is created lazily with empty text and then
     * reused.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Exactly one of the two buttons is visible once both are found: pause only when audio is
     * playing and the service plays this playlist, play otherwise. Example: the service plays
     * another playlist, so active is false and play is shown.
     */
    void updatePlayPauseButtons(boolean audioIsPlaying) {
        // Update controls only if playing this playlist
        boolean active = (audioIsPlaying && isPlayingThisPlaylist());
        if (this.playButton == null) {
            this.playButton = (ImageButton)findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (active) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (active) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service maps the URI to.
     */
    boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Marks the index as current, hands the playlist to the service with autoplay off and sends
     * the play action with TRACK_INDEX. Clearing trackTitleView makes the next updatePlaybackUi
     * set the title again; when the service is not yet connected it is bound instead of updating
     * now.
     */
    void playTrack(int index) {
        // Update the playlist selection
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        // The track is taken from the list adapter, so refreshList must have created the adapter
        // before any play request.
        AudioItem track = (AudioItem)getListAdapter().getItem(index);
        if (track != null) {
            // Send 'start playing' intent
            if (this.audioService != null) {
                // Prep AudioService
                this.audioService.setPlaylist(this.playlist);
                this.audioService.refresh();
                this.audioService.setAutoPlay(false);
                // Start playing
                Intent setIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                setIntent.putExtra("com.mivorio.dev315366.app310068.extra.TRACK_INDEX", index);
                startService(setIntent);
                // Force track title to update
                trackTitleView = null;
                // Bind to service
                if (!this.serviceConnected) {
                    // bindRequested stops onStart from issuing a second bind while this one is
                    // pending.
                    this.bindRequested = true;
                    bindService(setIntent, this.audioServiceConnection, BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    // Hands a freshly loaded playlist to the service, keeping its current track and state
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist. When the service holds no playlist,
        // the new one is handed over as is; otherwise the current index and playback state are
        // carried over first.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service already holds the screen's own playlist object there is no
                // index to carry over, and only the playback state is copied.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    // Leave the service alone if it plays other tracks
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        // The service keeps its playlist untouched when it plays a different
                        // playlist.
                        return;
                    }
                    // Verify the track indexes match
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only when its item matches the service's
                    // current item. Otherwise the item is searched in the new playlist by
                    // identity, then by URI. Example: the playing track sat at index 4 but is at
                    // index 2 after expansion, so indexOf returns 2.
                    if (currentIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // Update the index if possible
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // Update the playback status to match the service
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * The time view is looked up lazily because onCreate does not cache it; the text is dropped
     * when the layout lacks the view.
     */
    void setCurrentTime(String text) {
        if (currentTimeView == null) {
            this.currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display labels; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int ringtoneType) {
        int resourceId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                resourceId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                resourceId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                resourceId = R.string.alarm_sound;
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(resourceId);
    }

    /**
     * statusText is recorded even when the title view is missing, so later checks and the saved
     * bundle still see the text.
     */
    void setTrackTitle(String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    /**
     * Builds an empty playlist with the same settings as onCreate, makes it the manager's current
     * playlist and asks the manager to fill it from the four track arrays and save it to the JSON
     * file. PlaylistManagerReceiver reads the result back through getCurrentPlaylist on
     * PLAYLIST_EXPANDED and hides the spinner.
     */
    final void expandPlaylist() {
        // Expand the playlist
		Intent expandIntent = new Intent("com.mivorio.dev315366.app310068.Radio47878.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio47878_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		// Same name, load mode, stored modes and owner as the direct build in onCreate.
		Playlist myPlaylist = builder.setName("Radio47878/radio_playlist_310068_315366_47878").setLoadMode(LoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setActivityName(getClass().getName()).build();
		if (myPlaylist != null) {
			Radio47878_PlaylistManager.setCurrentPlaylist(myPlaylist);
			expandIntent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILES_RES_ID", R.array.Radio47878_track_files);
			expandIntent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio47878_track_titles);
			expandIntent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio47878_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio47878_track_types);
			expandIntent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME", "Radio47878_playlist.json");
			expandIntent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			// The spinner is hidden again by the PLAYLIST_EXPANDED broadcast or an ERROR_EXPANDING
			// status.
			showRefreshProgress();
		} else {
			// When no playlist can be built, the list is refreshed with whatever playlist the
			// screen already holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
    }

    /**
     * The stored preference wins; without one the screen's playlist, then the service's mode, then
     * SEQUENTIAL is used. A stored name that is not a PlaylistMode makes valueOf throw
     * IllegalArgumentException.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app310068.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode playlistMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (playlistMode == null) {
	        if (this.playlist != null) {
		        playlistMode = this.playlist.getPlaylistMode();
	        } else if (audioService != null) {
                playlistMode = this.audioService.getPlaylistMode();
            } else {
	            playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * The mode setRepeatMode last saved, OFF when none was saved.
     */
    final RepeatMode getRepeatMode() {
        // A stored name that is not a RepeatMode makes valueOf throw IllegalArgumentException.
        return RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev315366.app310068.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    /**
     * Stores the first visible row and its top pixel offset in the activity's own preferences,
     * which refreshList reads back. Example: row 5 scrolled 20 px above the top stores listIndex 5
     * and listTop -20, and setSelectionFromTop(5, -20) restores it.
     */
    private void saveListPosition() {
        // Remember where the list is scrolled to
        int firstPosition = getListView().getFirstVisiblePosition();
        int offset = 0;
        // Get the top item
        View topView = getListView().getChildAt(0);
        if (topView == null) {
            offset = 0;
        } else {
            offset = topView.getTop();
        }
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstPosition);
                editor.putInt("listTop", offset);
	            // Playback state and current index are stored only when a playlist exists.
	            if (playlist != null) {
		            editor.putString("playerState", playlist.getPlaybackState().name());
		            editor.putInt("currentTrack", playlist.getCurrentIndex());
	            }
                editor.commit();
            }
        }
    }

    /**
     * False without a bound service or a screen playlist; otherwise isSamePlaylist decides, so an
     * equal playlist in another object still counts.
     */
    final boolean isPlayingThisPlaylist() {
        boolean playingThisPlaylist = false;
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
	        playingThisPlaylist = (playlist.isSamePlaylist(servicePlaylist));
        }
        return playingThisPlaylist;
    }

    // True unless the device reports that it has no phone radio
    private boolean isPhoneAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // A missing telephony service is treated as having a phone.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Share text comes from the service's now-playing text whenever the service has a current
     * track, even from another playlist; otherwise from the screen playlist's current item; and
     * when both are empty, from the theme title.
     */
    private Intent createShareIntent() {
        String trackTitle = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            trackTitle = audioService.getNowPlayingText();
            // The no-track text counts as empty, so it is never shared as a track title.
            if (trackTitle == null || trackTitle.length() == 0 || trackTitle.equals(getString(R.string.no_track))) {
                trackTitle = "";
            } else {
                trackTitle = getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = this.audioService.getCurrentItem();
            if (item != null) {
                // Add URI if desired
                if (item.showsUri()) {
                    if (trackTitle.length() > 0) {
                        trackTitle += " ";
                    }
                    trackTitle += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            trackTitle = formatNowPlayingText(playlist.getCurrentItem());
        }
        // Place holder if no track title
        if (trackTitle.length() == 0) {
            String title = ActionBarHelper.getThemeTitle(this, actionBarTheme);
            trackTitle = getString(R.string.listening_to, title);
        }
        // Share the info
        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, trackTitle);
        return sendIntent;
    }

    /**
     * Before the options menu exists the request is only remembered; onCreateOptionsMenu applies
     * it once the refresh item is found.
     */
    private void showRefreshProgress() {
	    if (refreshMenuItem != null) {
		    refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
		    startProgressWhenReady = false;
	    } else {
		    startProgressWhenReady = true;
	    }
    }

    /**
     * The pending request is cleared as well, so a later menu creation does not start the spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
	        refreshMenuItem.setActionView(null);
        }
	    startProgressWhenReady = false;
    }

    /**
     * Does nothing unless the service plays this playlist. The title is set only when
     * trackTitleView is null, which playTrack and onStop arrange, and a position of -1 shows
     * "0:00".
     */
    final void updatePlaybackUi() {
        // Only do updates if playing this playlist
        if (this.audioService != null && isPlayingThisPlaylist()) {
            // Update from playback status
            if (audioService.hasCurrentTrack()) {
                // Show the track title if not yet shown
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                // Show the playback time if available
                int currentTime = this.audioService.getPosition();
                if (currentTime != -1) {
                    setCurrentTime(TimeFormatter.format(currentTime));
                } else {
                    setCurrentTime("0:00");
                }
                // Show current time and continue updates
                if (audioService.isPlaying() && currentTimeView != null) {
                    // Each call while playing posts one more delayed run of positionRunnable, and
                    // only when the time view exists.
                    currentTimeView.postDelayed(positionRunnable, 1000);
                }
            } else {
                // Clear UI
                setCurrentTime("0:00");
            }
            // Button state follows the service even when it has no current track.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

	/**
	 * Makes this screen's playlist the manager's current one before the save, since the manager
	 * saves that playlist to the file loadPlaylist reads.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev315366.app310068.Radio47878.PlaylistManager.action.SAVE", null, this, Radio47878_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME", "Radio47878_playlist.json");
		Radio47878_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(saveIntent);
	}

    /**
     * No request codes are handled here; every result goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // See which child activity is calling us back
        switch (requestCode) {
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        LifecycleTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play, pause and stop send service actions. Previous and next go to the service only when it
     * plays this playlist; otherwise they just move the screen playlist's selection and redraw the
     * rows.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (this.audioService != null) {
                    // Prep AudioService
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    // Start playing
                    Intent setIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // Without a playlist index 0 is sent; with one, its current index is sent as
                    // is.
                    setIntent.putExtra("com.mivorio.dev315366.app310068.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    setIntent.putExtra("com.mivorio.dev315366.app310068.extra.PLAYER_TYPE", 3);
                    startService(setIntent);
                }
            } else if (viewId == R.id.pause) {
                if (this.audioService != null) {
                    Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (viewId == R.id.stop) {
                if (this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(stopIntent);
                }
            } else if (viewId == R.id.prev) {
                // isPlayingThisPlaylist returning true guarantees a non-null service for the
                // intent below.
                if (isPlayingThisPlaylist()) {
                    Intent prevIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    startService(prevIntent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        // Redraw list
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent nextIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceMode.MANUAL);
                        // Redraw list
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (viewId == R.id.indicator_shuffle_box) { // PlaylistMode box clicked in control area
                // Toggle shuffle setting
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Change repeat setting
                RepeatMode repeatMode = getRepeatMode();
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting the new mode each
                // time.
                switch (repeatMode) {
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
     * The item id carries the list position set by onCreateContextMenu and the group id carries
     * the action. Handled groups return true even when their checks stop them; unknown groups and
     * id -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean result = false;
        // Handle context menu item selection
        int selectedOption = menuItem.getItemId();
        if (selectedOption == -1) {
            result = super.onContextItemSelected(menuItem);
        } else {
            int position = this.listOffset + selectedOption;
            switch (menuItem.getGroupId()) {
                case 1: // Ringtone
                    // The flag is checked again here, so a disabled option does nothing even if
                    // the menu offered it.
                    if (ringtoneAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // Notification sound
                    if (notificationSoundAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // Alarm sound
                    if (alarmSoundAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // Share
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(position);
                            if (item != null) {
                                String infoMessage = formatNowPlayingText(item);
                                // An empty message falls back to the theme title.
                                if (infoMessage.length() == 0) {
                                    // Placeholder
                                    String title = ActionBarHelper.getThemeTitle(this, this.actionBarTheme);
                                    infoMessage = getString(R.string.listening_to, title);
                                }
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, infoMessage);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6: // Track info
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
	                        infoItem = track;
                            // The dialog starts loading the information
                            showDialog(3);
                        }
                    }
                    break;
	            case 11: // Download and play
		            if (playlist != null) {
		                AudioItem item = playlist.getItem(position);
	                    // Only downloadable non-live items are fetched. A bound cache service is
	                    // called directly; otherwise the cache service is started with a DOWNLOAD
	                    // intent whose AUTOPLAY extra says whether to play afterwards.
	                    if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
	                        if (audioCacheService != null) {
	                            audioCacheService.download(item.getUri(), false, true);
	                        } else {
		                        // Start playing after download
						        Intent downloadIntent = new Intent("com.mivorio.dev315366.app310068.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		                        downloadIntent.putExtra("com.mivorio.dev315366.app310068.extra.FROM_URI", item.getUri());
						        downloadIntent.putExtra("com.mivorio.dev315366.app310068.extra.AUTOPLAY", true);
	                            startService(downloadIntent);
	                        }
	                    }
	                }
	                break;
                case 12: // Download only
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(item.getUri(), false, false);
                            } else {
                                // Don't start playing after download
                                Intent downloadIntent = new Intent("com.mivorio.dev315366.app310068.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev315366.app310068.extra.FROM_URI", item.getUri());
                                downloadIntent.putExtra("com.mivorio.dev315366.app310068.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
	            case 13: // Cancel download
			        // Cancelling needs a bound cache service; without one the request is dropped.
			        if (playlist != null && audioCacheService != null) {
		                AudioItem item = playlist.getItem(position);
			            if (item != null) {
		                    audioCacheService.cancelDownload(item.getUri());
			            }
			        }
		            break;
	            // Groups 14 and 15 both play the item at the position.
	            case 14: // Play
					playTrack(position);
					break;
	            case 15: // Play
					playTrack(position);
					break;
            case 16:
                // Pause this track if it is playing
                if (audioService != null && playlist != null) {
                    // Acts only when the service plays this screen's playlist and the position is
                    // its current index; other rows are left alone.
                    boolean currentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (currentTrack) {
                        // Pause playback
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent stopIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;
            case 17:
                // Stop this track if it is playing
                if (audioService != null && playlist != null) {
                    boolean currentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (currentTrack) {
                        // Stop playback
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;
            case 18:
            {
                // Reset this track to the beginning
                if (audioService != null && playlist != null) {
                    boolean refreshList = false;
                    // For the playing track the service position and its cache progress are reset;
                    // any other row only has its cache progress zeroed, which needs the cache
                    // service. The list is redrawn only when one of these happened.
                    boolean currentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (currentTrack) {
                        // Stop playback
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.resetPosition();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                        }
                        refreshList = true;
                    } else if (audioCacheService != null) {
                        String uri = playlist.getItemUri(position);
                        audioCacheService.setProgress(uri, 0);
                        refreshList = true;
                    }
                    // Update UI is necessary
                    if (refreshList) {
                        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
	            case 19: // Delete download
		            if (playlist != null) {
		                AudioItem item = playlist.getItem(position);
	                    if (item != null) {
	                        if (audioCacheService != null) {
	                            // A bound cache service deletes directly; otherwise a DELETE
	                            // intent starts the cache service for the same URI.
	                            audioCacheService.deleteItem(item.getUri());
	                        } else {
	                            Intent deleteIntent = new Intent("com.mivorio.dev315366.app310068.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	                            deleteIntent.putExtra("com.mivorio.dev315366.app310068.extra.FROM_URI", item.getUri());
	                            startService(deleteIntent);
	                        }
	                    }
	                }
                    break;
                default:
                    // Returns the superclass result directly, skipping the result = true below.
                    return super.onContextItemSelected(menuItem);
            }
            result = true;
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set first, because the stub, buttons and list below are found in it.
        super.onCreate(savedInstanceState);
        // Set up the ListView
        setContentView(R.layout.audio_list);
        // Inflate the radio controls
        ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        // The stub becomes the radio control bar; if inflation returns nothing, the stub is hidden
        // so no empty space remains.
        if (musicControls != null) {
            // Inflate the layout
            musicControls.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID the inflated view keeps the id from its own layout.
            musicControls.setInflatedId(View.NO_ID);
            View controls = musicControls.inflate();
            // Show the control view
            if (controls == null) {
                musicControls.setVisibility(View.GONE);
            } else {
	            // Set the track title text color
	            TextView textView = (TextView)controls.findViewById(R.id.track_title);
	            if (textView != null) {
		            // A colour the parser rejects leaves the theme's text colour in place.
		            try {
		                int color = ColorParser.parseColor("#bebebe");
	                    textView.setTextColor(color);
	                } catch (IllegalArgumentException error) {
	                    // Use theme defaults
	                }
	            }
            }
        }
        // Listen for clicks on the playback buttons
        if (this.playButton == null) {
            this.playButton = (ImageButton)findViewById(R.id.play);
        }
        // Only play, pause and stop are wired here, and each only when its view exists.
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton  = (ImageButton)findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        if (this.actionBarTheme == -1) {
            actionBarTheme = ActionBarHelper.getActionBarTheme(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
	        ActionBarHelper.setHomeOptions(actionBar, false, themeHelper.getThemeStyle(this, "list"));
	        ActionBarHelper.applyActionBarTheme(actionBar, actionBarTheme);
        }
        // Get access to the list
        ListView listView = getListView();
        // Enable long-press
        registerForContextMenu(listView);
        // Load the background images
	    this.backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
	        ImageLoader.loadResourceInto(backgroundImage, getResources(), R.drawable.radio47878_background_image);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
	        // A translucent colour over the background image.
	        backgroundFrosting.setBackgroundColor(0x7F333333);
        }
        boolean infoLoaded = false;
        // Restore state if possible
        if (savedInstanceState != null) {
            // Read Bundle values
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // A saved track-info item marks info as loaded, which later picks a zero max age for
            // the playlist load.
            this.infoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            infoLoaded = (this.infoItem != null);
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // Saved status text is shown again straight away.
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(statusText);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Autoplay is off for a fresh screen; only code outside onCreate can set it.
        this.needsPlaylistRefresh = false;
        // Only load the playlist if not already loading
        if (!Radio47878_PlaylistManager.isLoading(this)) {
	        // Check whether the playlist needs expanding
	        this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio47878_track_types, R.array.Radio47878_track_files);
	        // Expandable playlists come from the playlist manager and get a refresh action; fixed
	        // ones are built directly from the four track arrays.
	        if (this.playlistExpandable) {
		        this.needRefreshAction = true;
                // Prepare the loading intent
		        long threshold = 0;
                // The max age is 0 while track info is shown or loaded, and 86400000 otherwise.
                if (!showingTrackInfo && !infoLoaded) {
	                threshold = 86400000L;
                }
		        loadPlaylist(threshold);
	        } else {
		        // Build the playlist directly from the resources
	        PlaylistBuilder builder = new PlaylistBuilder(this);
	        // Built with the same name and settings that expandPlaylist uses, so both paths
	        // produce the same playlist.
	        playlist = builder.setName("Radio47878/radio_playlist_310068_315366_47878").setTracks(this, R.array.Radio47878_track_files, R.array.Radio47878_track_titles,
	            R.array.Radio47878_track_descriptions, R.array.Radio47878_track_types).setLoadMode(LoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).
	            setRepeatMode(getRepeatMode()).setActivityName(getClass().getName()).build();

		        // Refresh the ListView
		        refreshList(listView);
	        }
        } else {
	        // Loading is already under way
            if (savedInstanceState == null) {
	            // With a saved bundle these flags were already restored above; a fresh screen
	            // recomputes them while the manager is still loading.
	            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio47878_track_types, R.array.Radio47878_track_files);
	            this.needRefreshAction = this.playlistExpandable;
            }
            // An expansion in progress gets the spinner, which waits for the menu if it does not
            // exist yet.
            if (Radio47878_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Set the volume controls to affect the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.onActivityCreated(this);
	    PlayerBinder.attach(this);
        // Remember the current rotation
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // The rotation at creation is stored in lastRotation.
            this.lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Menu item ids carry the adapter position and group ids the action, which
        // onContextItemSelected decodes; no menu is built for positions outside the playlist.
        super.onCreateContextMenu(menu, view, menuInfo);
	    // Show menu with a default or custom title
	    AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int currentIndex = adapterMenuInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(currentIndex)) {
            AudioItem selectedItem = playlist.getItem(currentIndex);
            if (selectedItem != null) {
                // Set header based on track selected
                menu.setHeaderTitle(selectedItem.getTitle());
	            // Track info is offered only when the item exists; otherwise the header uses the
	            // generic title.
	            menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
	            menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Append general options
            if (ringtoneAllowed && isPhoneAvailable()) {
                menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundAllowed) {
                menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundAllowed) {
                menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog ids: 0 the about dialog, 3 fetching track info, 2 showing track info. The view
     * for dialog 2 is kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case 0: // About
                dialog = DialogFactory.createAboutDialog(this);
                break;
            case 3: // Getting track info
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new Radio47878TrackInfoProgressCancelListener(this));
                break;
            case 2: // Track info
                // trackInfoView is kept so onPrepareDialog can fill it each time the dialog is
                // shown.
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).
                    setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Radio47878TrackInfoOkListener(this)).
                    setOnCancelListener(new Radio47878TrackInfoCancelListener(this)).create();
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
        // Check if the share action should be shown
        if (this.showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                Intent sendIntent = createShareIntent();
                shareActionProvider.setShareIntent(sendIntent);
            }
        } else {
            // Remove the menu item
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // Find the loading action context
        if (needRefreshAction) {
	        this.refreshMenuItem = menu.findItem(R.id.refresh);
	        if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
	        this.refreshMenuItem = null;
            // Remove the menu item
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The info task is cancelled so its callback does not reach a destroyed screen.
        LifecycleTracker.onActivityDestroyed(this);
        super.onDestroy();
        // Clean up references
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.infoItem = null;
        this.audioService = null;
        // Clean up background image
        if (backgroundImage != null) {
            // Clearing the drawables lets the background image be released with the activity.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The row position is turned into a playlist index; negative results are ignored.
        int currentIndex = this.listOffset + position;
        if (currentIndex >= 0) {
			playTrack(currentIndex);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handles this activity's menu options first, then the shared ones.
     * @param item A MenuItem selected by the user.
     * @return True if the item was handled, false otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shuffle cases leave valid false, so the item is still passed to ActionBarHelper and the
        // superclass after the mode changes. Repeat cases count as handled only with a playlist.
        boolean valid = false;
        int id = item.getItemId();
        switch (id) {
            case R.id.shuffle_mode_on: // Shuffle is currently off, turn it on
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off: // Shuffle is currently on, turn it off
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    valid = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    valid = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    valid = true;
                }
                break;
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService service = this.audioService;
                    // isPlayingThisPlaylist checks the service is non-null before hasCurrentTrack
                    // is called on it.
                    if (isPlayingThisPlaylist() && service.hasCurrentTrack()) {
                        // The list row is the service's current index minus listOffset.
                        getListView().setSelection(service.getPlaylist().getCurrentIndex() - listOffset);
                        valid = true;
                        break;
                    }
                }
                // Reached when there is no playlist, another playlist plays, or there is no
                // current track.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		        valid = true;
	            break;
	        case R.id.refresh:
		        // The scroll position is stored first so refreshList can restore it after the
		        // expansion.
		        saveListPosition();
		        expandPlaylist();
                valid = true;
			    break;
			case R.id.share:
			    Intent sendIntent = createShareIntent();
			    startActivity(sendIntent);
                valid = true;
				break;
			case R.id.stop:
				if (audioService != null) {
					// Stop the audio service
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
			    }
                valid = true;
			    break;
			default:
				break;
		}
	    return valid || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

	@Override
	protected void onPause() {
		LifecycleTracker.onActivityPaused(this);
		super.onPause();
		// Remember the list position
		saveListPosition();
		// retainingConfig is cleared on each pause and set again only by
		// onRetainNonConfigurationInstance.
		this.retainingConfig = false;
	}

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2: // Track info
                // Show the view if enabled
                if (showingTrackInfo && trackInfoView != null) {
                    // Find views
                    TextView view;
                    View heading;
                    View line;
                    // Set the title
                    view = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (view != null) {
                        String title;
                        // An empty title shows the track_has_no_title text rather than hiding the
                        // title.
                        if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
                            title = getString(R.string.track_has_no_title);
                            view.setText(title);
                        } else {
                            view.setText(trackInfoTitle);
                        }
                    }
                    // Set the artist
                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    line = trackInfoView.findViewById(R.id.artist_line);
                    view = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoArtist);
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                    // Set the album
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    view = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoAlbum);
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                    // Set year
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    view = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear == null || trackInfoYear.length() == 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoYear);
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                    // Set shoutcast info
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    view = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoShoutcast);
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                    // Set the description
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    view = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setText(trackInfoDescription);
                            view.setVisibility(View.VISIBLE);
                            // Adjust the scroll position once the view is laid out
                            ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scroll != null) {
                                // Posted so the scroll runs after the dialog has been laid out.
                                scroll.post(new Radio47878ScrollToBottom(this, scroll));
                            }
                        }
                    }
                }
                break;
            case 3: // Getting track info
                // Start the information lookup
                if (infoItem != null) {
                    if (infoItem.getType().isLiveStream()) {
                        AudioItem track = infoItem;
	                    ShowMetadataCallback callback = new ShowMetadataCallback(this, track);
	                    RemoteInfoLoader task = new RemoteInfoLoader(callback);
	                    infoTask = task;
	                    task.execute(new String[] { track.getUri() });
                    } else {
                        AudioItem track = infoItem;
                        Radio47878TrackInfoCallback callback = new Radio47878TrackInfoCallback(this, track);
                        if (track.isAsset()) {
                            // Fork for assets
	                        AssetTrackInfoTask task = new AssetTrackInfoTask(callback);
	                        infoTask = task;
                            try {
                                String uri = track.getUri();
                                String folder = playlist != null ? playlist.getFolder() : null;
                                if (folder != null && !"".equals(folder)) {
                                    // Asset paths are relative to the playlist folder. Example:
                                    // folder "f" and URI "a.mp3" open "f/a.mp3"; an empty or null
                                    // folder leaves the URI alone.
                                    uri = folder + "/" + uri;
                                }
                                AssetFileDescriptor descriptor = getAssets().openFd(uri);
                                task.execute(descriptor);
                            } catch (IOException error) {
                                error.printStackTrace();
                                // Update UI without dismissing dialog
                                infoTask = null;
                                infoItem = null;
                                if (handler != null) {
                                    handler.post(new Radio47878ErrorPost(this, track));
                                }
                            }
                        } else {
	                        RemoteInfoTask task = new RemoteInfoTask(callback);
	                        infoTask = task;
	                        task.execute(new String[] { track.getUri() });
                        }
                    }
                } else if (handler != null) {
                    // Do not bother showing UI
                    handler.post(new Radio47878NoTrackPost(this));
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Manage playlist
        if (this.playlistExpandable) {
            // Only expandable playlists are reloaded: an EXPANDED status expands again, a SAVED
            // status loads the file with a max age, and any other status does nothing.
            LifecycleTracker.onActivityRestarted();
            PlaylistStatus status = Radio47878_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
	            loadPlaylist(86400000L);
            }
        }
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore list state
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restore list state
		if (savedListState != null) {
			// Applied once and cleared, so a later resume does not jump back to an old scroll
			// position.
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		// Manage the lifecycle
		LifecycleTracker.onActivityResumed(this);
	}

	@Override
    public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the mark.
		this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save list state
        this.savedListState = getListView().onSaveInstanceState();
	    savedInstanceState.putParcelable("listState", savedListState);
        // Store whether track info is known
	    if (infoItem != null) {
	        // infoItem is written only when set; onCreate reads its absence as no info loaded.
	        savedInstanceState.putParcelable("GettingTrackInfo", infoItem);
	    }
	    savedInstanceState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
	    // The scroll offset is only captured while the dialog is showing; otherwise the last
	    // stored value is saved.
	    if (showingTrackInfo && this.trackInfoView != null) {
		    View view = this.trackInfoView.findViewById(R.id.scrollview);
		    if (view != null) {
			    this.trackInfoScrollY= view.getScrollY();
			    savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
		    }
	    }
	    savedInstanceState.putString("TrackInfoTitle", this.trackInfoTitle);
	    savedInstanceState.putString("TrackInfoAlbum", this.trackInfoAlbum);
	    savedInstanceState.putString("TrackInfoArtist", this.trackInfoArtist);
	    savedInstanceState.putString("TrackInfoYear", this.trackInfoYear);
	    savedInstanceState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
	    savedInstanceState.putString("TrackInfoDescription", this.trackInfoDescription);
	    savedInstanceState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
	    savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
	    savedInstanceState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
	    savedInstanceState.putString("StatusText", this.statusText);
    }

    /**
     * Binds at most once per start and registers four receivers. Each receiver is created only
     * when null, and onStop unregisters and nulls it, so registrations stay paired.
     */
    @Override
    protected void onStart() {
        super.onStart();
	    // Manage lifecycle
	    LifecycleTracker.onActivityStarted(this);
        ActionBarHelper.applyActionBarTheme(getSupportActionBar(), actionBarTheme);
	    // The default play mode is read again on every start.
	    mediaSource = PodcastPreferences.getDefaultPlayMode(this);
	    // Make sure the service is running
        if (!this.serviceConnected && !this.bindRequested) {
	        this.bindRequested = true;
	        Intent playIntent = new Intent("com.mivorio.dev315366.app310068.audio.action.START", null, this, AudioService.class);
	        playIntent.putExtra("com.mivorio.dev315366.app310068.extra.PLAYER_TYPE", 3);
	        bindService(playIntent, this.audioServiceConnection, BIND_AUTO_CREATE);
        }
        // audioCacheBound is only cleared in onStop in this class.
        if (!this.audioCacheBound) {
            bindService(new Intent(this, AudioCacheService.class), this.audioCacheServiceConnection, BIND_AUTO_CREATE);
        }
        // Watch audioService events
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app310068.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app310068.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app310068.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app310068.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app310068.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio47878$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        // Watch for finished ringtones
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app310068.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app310068.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio47878$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        // Watch for the cache being loaded
        if (audioCacheServiceReceiver == null) {
            // This receiver has no constructor taking the owner, so the activity is set through
            // its field before it is registered.
            audioCacheServiceReceiver = new Radio47878$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            // Listens for the cache service's load broadcast, which restarts the cache-sync task.
            registerReceiver(audioCacheServiceReceiver, new IntentFilter(AudioCacheService.broadcastLoader));
        }
	    // Watch for finished playlist loads
	    if (this.playlistManagerReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app310068.Radio47878.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.mivorio.dev315366.app310068.Radio47878.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.mivorio.dev315366.app310068.Radio47878.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.mivorio.dev315366.app310068.Radio47878.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.mivorio.dev315366.app310068.Radio47878.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
	        this.playlistManagerReceiver = new Radio47878$PlaylistManagerReceiver(this);
	        if (this.playlistManagerReceiver != null) {
	            registerReceiver(this.playlistManagerReceiver, filter);
	        }
		}
		// Brings the controls in line with the service straight away.
		updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
	    // Save the playlist unless a save is already running
	    if (playlistExpandable && !Radio47878_PlaylistManager.isSaving(this)) {
		    savePlaylist();
	    }
	    // Cancel any active tasks that can have UI effects
	    if (cacheSyncTask != null) {
		    // Cancelled so the task does not touch the screen after it stops.
		    cacheSyncTask.cancel(true);
			cacheSyncTask = null;
	    }
        // Unbinding happens once a bind was requested, connected or still pending; both flags are
        // reset so the next onStart binds again.
        if (this.serviceConnected || this.bindRequested) {
	        unbindService(this.audioServiceConnection);
	        this.serviceConnected = false;
	        this.bindRequested = false;
        }
        if (this.audioCacheBound) {
            unbindService(this.audioCacheServiceConnection);
            this.audioCacheBound = false;
        }
        // Each receiver is unregistered and set to null so the next onStart registers a fresh one.
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.audioCacheServiceReceiver != null) {
            unregisterReceiver(this.audioCacheServiceReceiver);
            this.audioCacheServiceReceiver = null;
        }
	    if (this.playlistManagerReceiver != null) {
	        unregisterReceiver(this.playlistManagerReceiver);
	        this.playlistManagerReceiver = null;
	    }
	    // Cached views are dropped so the next lookups find them again, and the dropped title view
	    // also makes updatePlaybackUi set the title again.
	    this.trackTitleView = null;
	    this.seekBar = null;
	    hideRefreshProgress();
	    // Manage the lifecycle
	    LifecycleTracker.onActivityStopped(this);
    }

	@Override
	protected void onUserLeaveHint() {
    }
}
