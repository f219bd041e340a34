/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives playback through
 * a bound AudioService and downloads through a bound AudioCacheService. The playlist is either
 * built straight from resource arrays, or loaded and expanded by the Radio47879_PlaylistManager
 * service, which hands it back through a static holder and a PLAYLIST_LOADED or PLAYLIST_EXPANDED
 * broadcast. Playback changes come back as broadcasts that AudioServiceReceiver turns into title,
 * seek bar, elapsed time and button updates, but only while the service holds this same playlist.
 * onStart binds both services and registers four receivers; onStop undoes all of it, so broadcasts
 * are handled only between those two calls. Shuffle and repeat choices are stored in the
 * "AudioActivity" shared preferences and applied again to each playlist that arrives.
 */
package com.mivorio.dev315366.app310068;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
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

public class Radio47879 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static, so every instance of the activity shares it; onCreate uses it only to pick the
     * "list" style for the action bar home options.
     */
    private static ThemeManager themeHelper = new ThemeManager();
    /**
     * Non-null exactly while registered: onStart creates and registers it when null, and onStop
     * unregisters it and sets it back to null.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Latest sync task started by AudioCacheServiceReceiver; onStop cancels it and clears the
     * reference.
     */
    private PlaylistCacheSyncTask cacheSyncTask;
    /**
     * Inflated by onCreateDialog for dialog 2 and filled by onPrepareDialog; onSaveInstanceState
     * reads its scroll view to keep the scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog, saved under "TrackInfoScrollY" and read back in
     * onCreate with 0 as the default.
     */
    int trackInfoScrollY;
    /**
     * The track info strings fill the sections of dialog 2; a null or empty value hides that
     * section's heading, line and text, and all of them survive recreation through the saved
     * instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * -1 means no theme resolved yet; onCreate looks it up only while it is still -1.
     */
    int themeId;
    /**
     * Item whose details are being fetched behind progress dialog 3; it is saved as
     * "GettingTrackInfo" so a rebuilt activity can carry on with the request.
     */
    AudioItem pendingTrack;
    /**
     * The running track info task; onDestroy cancels it with interruption allowed and drops the
     * reference.
     */
    AsyncLoader trackLoadTask;
    /**
     * True when the resource arrays describe a playlist that must be expanded by the manager
     * service; it decides whether onRestart and onStop talk to that service at all.
     */
    private boolean playlistExpandable;
    /**
     * Read by updateListAdapter: when set and both a playlist and a service exist, it may start
     * track 0 and is then cleared. onCreate resets it to false.
     */
    boolean autoStartPending;
    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
     */
    private Parcelable listState;
    /**
     * The refresh action item, or null when the menu has not been built or has no refresh item;
     * progress requests wait in showRefreshProgress until it exists.
     */
    private MenuItem refreshMenuItem;
    private boolean showRefreshProgress;
    /**
     * Whether the options menu keeps its refresh item; it follows playlistExpandable and is kept
     * across recreation.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is showing; onPrepareDialog fills that dialog only when it
     * is set.
     */
    boolean showingTrackInfo;
    /**
     * Added to a list position to get a playlist index, and subtracted to go the other way in
     * goto_current_track.
     */
    private int listOffset;
    /**
     * The playlist this activity shows; it can be replaced by PlaylistManagerReceiver when a
     * loaded or expanded playlist arrives.
     */
    Playlist playlist;
    AudioCacheStore audioCacheStore;
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The last text passed to setTrackTitle, kept even when the title view is missing; several
     * branches compare it with the no_track string to decide whether to blank the title.
     */
    String statusText;
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Guards the cache service bind in onStart and the unbind in onStop.
     */
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;

    /**
     * Registered in onStart for the ringtone-set and ringtone-error actions and unregistered in
     * onStop.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio47879 activity;

        public SetRingtoneReceiver(Radio47879 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.mivorio.dev315366.app310068.SetRingtoneService.RINGTONE_SET".equals(intent.getAction())) {
            } else if ("com.mivorio.dev315366.app310068.SetRingtoneService.ERROR".equals(intent.getAction())) {
            }
        }
    }

    /**
     * Static and built with no constructor argument, so onStart must set activity before
     * registering it; onReceive dereferences it on every broadcast.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio47879 activity;

        /**
         * Each change in the cache runs the sync task, which redraws the list when it changed
         * something.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // A new task is started for every cache broadcast and replaces the stored reference,
            // so onStop can cancel only the latest one.
            activity.cacheSyncTask = new PlaylistCacheSyncTask();
            activity.cacheSyncTask.radio = activity;
            activity.cacheSyncTask.execute();
        }
    }

    /**
     * Turns AudioService broadcasts into UI changes for the title, seek bar, elapsed time, play
     * and pause buttons and list rows.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        final Radio47879 activity;

        public AudioServiceReceiver(Radio47879 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored unless the service holds this activity's playlist, so a
            // service playing another list never changes this screen.
            if (this.activity.isServicePlayingThisPlaylist()) {
                if ("com.mivorio.dev315366.app310068.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.mivorio.dev315366.app310068.extra.STATE");
                    // A missing or unknown state name parses to null and the broadcast is dropped
                    // here, before the list is redrawn.
                    PlaybackState playbackState = parsePlaybackState(state);
                    if (playbackState == null) {
                        return;
                    }
                    switch (playbackState) {
                        // Preparing shows the pause button, stops any blinking and resets the seek
                        // bar and time to 0:00 for the new track.
                        case Preparing:
                            if (this.activity.audioService != null) {
                                this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                            }
                            this.activity.updatePlayPauseButtons(true);
                            this.activity.stopTimeBlinking();
                            // onStop sets seekBar to null, so the first broadcast after a restart
                            // has to look the view up again.
                            if (this.activity.seekBar == null) {
                                this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                            }
                            if (this.activity.seekBar != null) {
                                this.activity.seekBar.setProgress(0);
                            }
                            this.activity.setElapsedTime("0:00");
                            break;
                        case Stopped:
                            this.activity.resetProgress();
                            this.activity.updatePlayPauseButtons(false);
                            this.activity.stopTimeBlinking();
                            // A stopped player blanks the title, unless the title already shows
                            // the no_track message, which is left in place.
                            if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                                this.activity.setTrackTitle("");
                            }
                            break;
                        case Playing:
                            this.activity.refreshNowPlayingUi();
                            this.activity.updatePlayPauseButtons(true);
                            this.activity.stopTimeBlinking();
                            break;
                        // Paused keeps the elapsed time but makes it blink, and shows the play
                        // button.
                        case Paused:
                            this.activity.updatePlayPauseButtons(false);
                            this.activity.startTimeBlinking();
                            break;
                        default:
                            break;
                    }
                    // Rows are redrawn after any known state so the list marks the current track's
                    // new state.
                    BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev315366.app310068.broadcast.POSITION_CHANGED".equals(action)) {
                    // The position defaults to 0 when the extra is missing; the time text updates
                    // either way, but the seek bar moves only if it was already looked up.
                    if (this.activity.seekBar != null) {
                        int position = intent.getIntExtra("com.mivorio.dev315366.app310068.extra.SEEK_POSITION", 0);
                        this.activity.seekBar.setProgress(position);
                        this.activity.setElapsedTime(TimeFormatter.format(position));
                    } else {
                        int position = intent.getIntExtra("com.mivorio.dev315366.app310068.extra.SEEK_POSITION", 0);
                        this.activity.setElapsedTime(TimeFormatter.format(position));
                    }
                } else if ("com.mivorio.dev315366.app310068.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app310068.extra.NOW_PLAYING_TEXT");
                    // An empty or missing text is shown as the no_track message. Otherwise, when
                    // the service is stopped and the title holds something other than no_track,
                    // the text is replaced by an empty string, which matches the Stopped branch
                    // above.
                    if (nowPlayingText == null || nowPlayingText.length() == 0) {
                        nowPlayingText = this.activity.getString(R.string.no_track);
                    } else if (!(this.activity.audioService == null || this.activity.audioService.getState() != PlaybackState.Stopped || this.activity.statusText == null || this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                        nowPlayingText = "";
                    }
                    this.activity.setTrackTitle(nowPlayingText);
                } else if ("com.mivorio.dev315366.app310068.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev315366.app310068.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app310068.extra.ERROR_MESSAGE");
                    // An error broadcast without a message leaves the current title unchanged.
                    if (errorMessage != null) {
                        this.activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    /**
     * Handles the outcome broadcasts of Radio47879_PlaylistManager and installs the playlist that
     * service left in its static holder.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio47879 activity;

        public PlaylistManagerReceiver(Radio47879 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Stays true only when a service exists and it either has no playlist or already holds
            // this same playlist; it decides whether the new playlist is pushed into the service
            // again below.
            boolean applyToService = true;
            if ("com.mivorio.dev315366.app310068.Radio47879.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Example: the service is playing another activity's list, so isSamePlaylist is
                // false, applyToService becomes false and that playback is left alone.
                if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                    applyToService = false;
                }
                // A loaded playlist takes the stored repeat mode and its mode from
                // getPlaylistMode before it is handed to the service.
                RepeatMode repeatMode = this.activity.getRepeatMode();
                PlaylistMode playlistMode = this.activity.getPlaylistMode();
                // The manager service passes the loaded playlist back through this static holder
                // rather than through the intent; a null holder leaves this activity's playlist
                // unchanged.
                Playlist currentPlaylist = Radio47879_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    this.activity.playlist = currentPlaylist;
                    this.activity.playlist.setRepeatMode(repeatMode);
                    this.activity.playlist.setPlaylistMode(playlistMode);
                    // Carries the service's current track and state over to the new instance
                    // before the list shows it, so the highlighted row matches what is playing.
                    this.activity.applyPlaylistToService(this.activity.playlist);
                    this.activity.updateListAdapter(this.activity.getListView());
                    // Writes the freshly loaded playlist back to "Radio47879_playlist.json".
                    this.activity.savePlaylist();
                    if (applyToService) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.refresh();
                    }
                    this.activity.refreshNowPlayingUi();
                    // Paused playback sets the time blinking again after the UI refresh above.
                    if (this.activity.audioService != null && this.activity.isServicePlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                        this.activity.startTimeBlinking();
                    }
                }
            } else if ("com.mivorio.dev315366.app310068.Radio47879.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When nothing could be loaded, the playlist is built again from the resource
                // arrays.
                this.activity.expandPlaylist();
            } else if ("com.mivorio.dev315366.app310068.Radio47879.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same hand-over as for a loaded playlist, but without saving here (expandPlaylist
                // already asks for a save after expanding) and without refreshing the now-playing
                // views.
                if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                    applyToService = false;
                }
                RepeatMode repeatMode = this.activity.getRepeatMode();
                PlaylistMode playlistMode = this.activity.getPlaylistMode();
                Playlist currentPlaylist = Radio47879_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    this.activity.playlist = currentPlaylist;
                    this.activity.playlist.setRepeatMode(repeatMode);
                    this.activity.playlist.setPlaylistMode(playlistMode);
                    this.activity.applyPlaylistToService(this.activity.playlist);
                    this.activity.updateListAdapter(this.activity.getListView());
                    if (applyToService) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.refresh();
                    }
                }
                // Progress is hidden even when the holder was empty, so the spinner never stays on
                // after an expansion ends.
                this.activity.hideRefreshProgress();
            } else if ("com.mivorio.dev315366.app310068.Radio47879.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev315366.app310068.Radio47879.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status arrives as an enum name; a missing or unknown name is ignored, and
                // only ERROR_EXPANDING has an effect, hiding the refresh progress.
                String statusName = intent.getStringExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    PlaylistStatus status;
                    try {
                        status = PlaylistStatus.valueOf(statusName);
                    } catch (IllegalArgumentException e) {
                        status = null;
                    }
                    if (status != null) {
                        switch (status) {
                            case ERROR_EXPANDING:
                                this.activity.hideRefreshProgress();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Built once in the constructor so that bindService and unbindService always get the same
     * connection object.
     */
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    /**
     * Makes the elapsed time blink while paused; its callback receives this activity.
     */
    TimeBlinker timeBlinker;
    /**
     * Replaced in onStart by the default play mode from PodcastPreferences.
     */
    StreamType playerType;
    Runnable positionUpdater;
    private Toast toast;
    /**
     * serviceBound and serviceBinding together stop a second bindService call: onStart and
     * playTrackAt bind only when both are false or the service is not bound, and onStop unbinds
     * and resets both whenever either is set.
     */
    boolean serviceBound;
    private boolean serviceBinding;
    /**
     * The allowed flags gate both which context menu entries are added and whether a chosen entry
     * acts; the constructor sets ringtone, notification and alarm to false and share to true.
     */
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean alarmAllowed;
    private boolean shareAllowed;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring a share provider to
     * it.
     */
    private boolean shareProviderEnabled;
    /**
     * Created in the constructor; onPrepareDialog posts its error and no-track notices through it.
     */
    private final Handler mainHandler;
    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int rotation;
    private SetRingtoneReceiver ringtoneReceiver;
    private AudioCacheServiceReceiver cacheServiceReceiver;
    /**
     * Starts false in the constructor.
     */
    boolean timeBlinkVisible;

    /**
     * Sets the defaults that onCreate and onStart rely on, such as themeId -1 and both bind flags
     * false, and builds the helper objects that hold a reference back to this activity.
     */
    public Radio47879() {
        this.themeId = -1;
        this.playerType = StreamType.STREAM;
        this.toast = null;
        this.serviceBound = false;
        this.serviceBinding = false;
        this.ringtoneAllowed = false;
        this.notificationAllowed = false;
        this.alarmAllowed = false;
        this.shareAllowed = true;
        this.shareProviderEnabled = false;
        this.timeBlinkVisible = false;
        this.mainHandler = new Handler();
        this.rotation = -1;
        this.audioConnection = new AudioConnection(this);
        this.cacheConnection = new CacheConnection(this);
        this.timeBlinker = new TimeBlinker(new TickerCallback(this));
        this.positionUpdater = new PositionUpdater(this);
    }

    /**
     * Builds the share text for one item in the listening_to format. Example: title "Song", artist
     * "A", no album, year "1999" gives "Song (A, 1999)", followed by " " and the URI when the item
     * shows its URI. With no title, the URI alone is used, and with neither, an empty string is
     * formatted.
     */
    private String getListeningToText(AudioItem audioItem) {
        String string;
        if (audioItem != null) {
            string = audioItem.getTitle();
            if (string != null && string.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one of artist, album or year is
                // present, and the parts are joined with ", " in that order, skipping the missing
                // ones.
                if (hasArtist || hasAlbum || hasYear) {
                    string = string + " (";
                    if (hasArtist) {
                        string = string + artist;
                        if (hasAlbum) {
                            string = string + ", " + album;
                        }
                        if (hasYear) {
                            string = string + ", " + year;
                        }
                    } else if (hasAlbum) {
                        string = string + album;
                        if (hasYear) {
                            string = string + ", " + year;
                        }
                    } else if (hasYear) {
                        string = string + year;
                    }
                    string = string + ")";
                }
                if (audioItem.showsUri()) {
                    if (string.length() > 0) {
                        string = string + " ";
                    }
                    string = string + audioItem.getUri();
                }
            } else {
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    string = audioItem.getUri();
                } else {
                    string = "";
                }
            }
        } else {
            string = "";
        }
        return getString(R.string.listening_to, string);
    }

    /**
     * Runs its checks in a fixed order: external storage must be mounted, a playlist must exist,
     * the index must be valid, the item must not be a live stream, and ringtone type 1 needs
     * telephony. Each failure shows a long toast; only when all pass is SetRingtoneService
     * started.
     */
    private void setAsRingtone(int index, int type) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(index)) {
                    item = this.playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    // A live stream is refused for any type, and the toast names the type through
                    // getRingtoneTypeName.
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The service gets the item, the playlist folder and the type, so it can
                        // locate the file itself.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app310068.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app310068.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app310068.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager service to read "Radio47879_playlist.json"; the age limit is one day
     * (86,400,000 ms) or 0 when callers are restoring track info. The result comes back to
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeInMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app310068.Radio47879.PlaylistManager.action.LOAD", null, this, Radio47879_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME", "Radio47879_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
        startService(intent);
    }

    /**
     * Shows the current playlist in the list, restores the scroll saved by savePlaybackPosition,
     * and may start playback once. Nothing happens when the list view is null.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            // The first call creates the adapter; later calls only swap its playlist, so rows and
            // adapter stay the same object.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio47879));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // These keys are written by savePlaybackPosition into the activity's own
                // preferences, which are separate from the named "AudioActivity" file. Example:
                // index 12 and top -30 put row 12 thirty pixels above the list's top edge.
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (autoStartPending && playlist != null && audioService != null) {
                boolean alreadyPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                // Track 0 starts only when the service is idle, or paused on a different playlist;
                // the flag is cleared in both cases, so this runs at most once per request.
                if (audioService.isIdle() || audioService.isPaused() && !alreadyPlaying) {
                    playTrackAt(0);
                }
                autoStartPending = false;
            }
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist (they may be the same
     * object), stores its name under "PLAYLIST_MODE" with a synchronous commit, and shows the
     * toast only when text is given.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastText) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist p = audioService != null ? audioService.getPlaylist() : null;
        if (p != null) {
            p.setPlaylistMode(playlistMode);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev315366.app310068.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Same pattern as setPlaylistMode, but the service gets the mode through its own
     * setRepeatMode, and the name is stored under "REPEAT_MODE" for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev315366.app310068.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * One Toast is reused, so quick toggles replace the text of the visible toast rather than
     * queue several; null or empty text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is shown: pause only when playing is true and the service
     * holds this playlist, play otherwise. Both buttons are looked up lazily because their views
     * may not be cached yet.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean isShowingPlaying;
        if (playing && isServicePlayingThisPlaylist()) {
            isShowingPlaying = true;
        } else {
            isShowingPlaying = false;
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (isShowingPlaying) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (isShowingPlaying) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when a cache service is bound, the URI is non-empty and a file exists at the path
     * the cache service gives for that URI.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Makes the given index current, hands the playlist to the service and sends its play action
     * with the index. The item comes from the list adapter, which must already be set.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Auto-play is switched off before the explicit play request, which names the track
            // itself.
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app310068.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached view makes refreshNowPlayingUi set the title again, because it
            // writes the title only when this view is null.
            trackTitleView = null;
            // Without a bound service, the same play intent is used to bind, so the UI refresh
            // happens once the connection arrives instead.
            if (!this.serviceBound) {
                this.serviceBinding = true;
                bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
            } else {
                refreshNowPlayingUi();
            }
        }
    }

    /**
     * Pushes a playlist into the service while keeping the service's place in it. If the service
     * holds a different instance of a different playlist, nothing is pushed at all.
     */
    private void applyPlaylistToService(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isSameInstance(this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    // Keep the track the service is on when the new playlist replaces its own.
                    int newIndex = servicePlaylist.getCurrentIndex();
                    if (newIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(newIndex), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            newIndex = playlist.indexOf(item);
                            if (newIndex == -1) {
                                newIndex = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            newIndex = -1;
                        }
                    }
                    // A search that finds nothing gives -1, which fails isValidIndex, so the new
                    // playlist keeps its own current index.
                    if (playlist.isValidIndex(newIndex)) {
                        playlist.setCurrentIndex(newIndex);
                    }
                }
                // The new playlist takes over the service's state so rows can show paused or
                // playing correctly.
                playlist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(playlist);
            audioService.refresh();
        }
    }

    /**
     * The blink stops only once the elapsed-time view has been found, and that view is left
     * visible.
     */
    private void stopTimeBlinking() {
        if (this.timeBlinker != null && this.timeCurrentView != null) {
            this.timeBlinker.stopBlinking();
            this.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike stopTimeBlinking, this does not need the elapsed-time view to be found first.
     */
    void startTimeBlinking() {
        if (this.timeBlinker != null) {
            this.timeBlinker.startBlinking();
        }
    }

    /**
     * Sets the seek bar and elapsed time back to the start; the seek bar is looked up again if
     * onStop dropped it.
     */
    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setElapsedTime("0:00");
    }

    /**
     * Looks the time view up on first use and caches it; text set before the layout has the view
     * is lost.
     */
    void setElapsedTime(String text) {
        if (this.timeCurrentView == null) {
            this.timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (this.timeCurrentView != null) {
            this.timeCurrentView.setText(text);
        }
    }

    /**
     * statusText is updated even when the view is missing, so onSaveInstanceState still keeps the
     * latest title.
     */
    private void setTrackTitle(String trackTitle) {
        this.statusText = trackTitle;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(trackTitle);
        }

    }

    /**
     * Type codes match those passed by onContextItemSelected: 1 ringtone, 2 notification sound, 4
     * alarm sound. Any other value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        switch (type) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 4:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Puts an empty template playlist, with name, load mode, current playlist mode and repeat OFF,
     * into the manager's static holder, then asks the service to fill it from the four resource
     * arrays and save it afterwards. The result reaches PlaylistManagerReceiver as
     * PLAYLIST_EXPANDED or ERROR.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app310068.Radio47879.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio47879_PlaylistManager.class);
        Playlist tempPlaylist = new PlaylistBuilder(this).setName("Radio47879/radio_playlist_310068_315366_47879").setLoadMode(LoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setActivityName(getClass().getName()).build();

        if (tempPlaylist != null) {
            Radio47879_PlaylistManager.setCurrentPlaylist(tempPlaylist);
            intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILES_RES_ID", R.array.Radio47879_track_files);
            intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio47879_track_titles);
            intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio47879_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio47879_track_types);
            intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME", "Radio47879_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The refresh spinner runs until PLAYLIST_EXPANDED or ERROR_EXPANDING hides it.
            showRefreshProgress();
        } else {
            // If the builder returns null, the current playlist stays on screen and the list is
            // refreshed with it.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    final PlaylistMode getPlaylistMode() {
        // The mode last chosen, as setPlaylistMode stores it.
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app310068.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        // valueOf throws IllegalArgumentException when the stored name is not a PlaylistMode
        // constant; nothing here catches it.
        PlaylistMode playlistMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;

        if (playlistMode != null) {
            return playlistMode;
        }

        // With nothing stored, the mode comes from the local playlist, then from the service, and
        // only then defaults to SEQUENTIAL.
        if (this.playlist != null) {
            playlistMode = this.playlist.getPlaylistMode();
        } else if (audioService != null) {
            playlistMode = audioService.getPlaylistMode();
        } else {
            playlistMode = PlaylistMode.SEQUENTIAL;
        }
        return playlistMode;
    }

    /**
     * The repeat mode last chosen, as setRepeatMode stores it; OFF until one is chosen.
     */
    final RepeatMode getRepeatMode() {
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app310068.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", null);
        return savedMode != null ? RepeatMode.valueOf(savedMode) : RepeatMode.OFF;
    }

    /**
     * Stores the list's first visible row and its top offset, which updateListAdapter reads back,
     * plus the playlist's playback state name and current index when a playlist exists.
     */
    void savePlaybackPosition() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        // The top of the first child is used as the pixel offset; an empty list stores 0.
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putInt("listIndex", firstVisiblePosition);
                edit.putInt("listTop", top);
                if (this.playlist != null) {
                    edit.putString("playerState", this.playlist.getPlaybackState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * True whenever the service holds this same playlist, whether it is playing, paused or
     * stopped.
     */
    final boolean isServicePlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());

    }

    /**
     * Maps a broadcast state string to its enum, with null for a missing or unknown name instead
     * of an exception.
     */
    private static PlaybackState parsePlaybackState(String state) {
        if (state == null) {
            return null;
        }
        try {
            return PlaybackState.valueOf(state);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Only PHONE_TYPE_NONE counts as no telephony; a missing TelephonyManager is treated as a
     * phone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Chooses share text in order: the service's now-playing text (unless it is no_track) plus the
     * item URI when shown, then the local playlist's current item, then a listening_to line with
     * the theme title when both give nothing.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            text = getListeningToText(this.playlist.getCurrentItem());
        }
        String shareText = text.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getThemeTitle(this, themeId)) : text;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);

        return intent;
    }

    /**
     * When the menu item does not exist yet, the request is kept in showRefreshProgress and
     * onCreateOptionsMenu calls this again once the item is found.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showRefreshProgress = false;
            return;
        }
        showRefreshProgress = true;
    }

    /**
     * Clears both the spinner and the pending request, so a later menu build does not start it
     * again.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        showRefreshProgress = false;
    }

    /**
     * Brings the title, time and buttons in line with the service, but only when it holds this
     * playlist.
     */
    final void refreshNowPlayingUi() {
        if (audioService != null && isServicePlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is written only when its view is not cached, such as after playTrackAt
                // or onStop cleared it, so broadcasts in between are not overwritten.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 shows 0:00 instead of a formatted time.
                if (position != -1) {
                    setElapsedTime(TimeFormatter.format(position));
                } else {
                    setElapsedTime("0:00");
                }
                if (audioService.isPlaying() && timeCurrentView != null) {
                    // The position updater runs one second later on the time view, and only while
                    // playing and once that view is known.
                    this.timeCurrentView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setElapsedTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist goes into the manager's static holder before SAVE is sent, because the service
     * reads it from there rather than from the intent.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app310068.Radio47879.PlaylistManager.action.SAVE", null, this, Radio47879_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME", "Radio47879_playlist.json");
        Radio47879_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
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

    /**
     * Routes clicks from the control buttons and from the shuffle and repeat boxes; a null view is
     * ignored.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Play resumes at the playlist's current index, or at 0 without a playlist,
                    // with player type 3.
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
            } else if (id == R.id.prev) {
                // With the service on this playlist, previous and next are sent to the service;
                // otherwise only the local current index moves and the rows are redrawn, with
                // nothing played.
                if (isServicePlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isServicePlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffle on, so this toggle always ends
                // on one of the two.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
                // step.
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
     * Menu item ids are list positions, as onCreateContextMenu adds them, and group ids choose the
     * action; every handled group returns true even when its guard skips the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();
        // An id of -1 is not a row entry and goes straight to the superclass.
        if (id == -1) {
            return super.onContextItemSelected(item);
        }
        id += this.listOffset;
        switch (item.getGroupId()) {
            // Groups 1, 2 and 3 map to ringtone types 1, 2 and 4, each checked again against its
            // allowed flag.
            case 1:
                if (this.ringtoneAllowed) {
                    setAsRingtone(id, 1);
                }
                return true;
            case 2:
                if (this.notificationAllowed) {
                    setAsRingtone(id, 2);
                }
                return true;
            case 3:
                if (this.alarmAllowed) {
                    setAsRingtone(id, 4);
                }
                return true;
            case 4:
                if (this.shareAllowed) {
                    Intent intent;
                    // Sharing builds a plain-text SEND intent from the selected item; a missing
                    // playlist or item shows a long toast instead.
                    if (this.playlist != null) {
                        AudioItem selected = this.playlist.getItem(id);
                        if (selected != null) {
                            String text = getListeningToText(selected);
                            String shareText = text.length() == 0
                                    ? getString(R.string.listening_to, ActionBarHelper.getThemeTitle(this, this.themeId)) : text;
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        intent = null;
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                return true;
            case 6:
                // Remembers the item and opens progress dialog 3; onPrepareDialog starts the
                // lookup for pendingTrack.
                if (this.playlist != null) {
                    AudioItem trackItem = this.playlist.getItem(id);
                    if (trackItem != null) {
                        this.pendingTrack = trackItem;
                        showDialog(3);
                    }
                }
                return true;
            case 11:
                if (this.playlist != null) {
                    AudioItem cacheItem = this.playlist.getItem(id);
                    // Groups 11 and 12 both download downloadable, non-live items and differ only
                    // in the auto-play flag: through the bound cache service when present,
                    // otherwise through a DOWNLOAD intent carrying the URI and that flag.
                    if (cacheItem != null && cacheItem.isDownloadable() && !cacheItem.getType().isLiveStream()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.download(cacheItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev315366.app310068.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app310068.extra.FROM_URI", cacheItem.getUri());
                            intent.putExtra("com.mivorio.dev315366.app310068.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                return true;
            case 12:
                if (this.playlist != null) {
                    AudioItem cacheItem = this.playlist.getItem(id);
                    if (cacheItem != null && cacheItem.isDownloadable() && !cacheItem.getType().isLiveStream()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.download(cacheItem.getUri(), false, false);
                        } else {
                            Intent downloadIntent = new Intent("com.mivorio.dev315366.app310068.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.mivorio.dev315366.app310068.extra.FROM_URI", cacheItem.getUri());
                            downloadIntent.putExtra("com.mivorio.dev315366.app310068.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                return true;
            case 13:
                // Cancelling needs the bound cache service; without it, the request is dropped.
                if (this.playlist != null && this.audioCacheService != null) {
                    AudioItem cacheItem = this.playlist.getItem(id);
                    if (cacheItem != null) {
                        this.audioCacheService.cancelDownload(cacheItem.getUri());
                    }
                }
                return true;
            case 14:
                playTrackAt(id);
                return true;
            case 15:
                playTrackAt(id);
                return true;
            case 16:
                // Groups 16 and 17 pause or stop only when the chosen row is the current track of
                // the playlist the service holds; other rows do nothing.
                if (!(this.audioService == null || this.playlist == null)) {
                    boolean isCurrent;
                    if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(id)) {
                        isCurrent = true;
                    } else {
                        isCurrent = false;
                    }
                    if (isCurrent) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                }
                return true;
            case 17:
                if (!(this.audioService == null || this.playlist == null)) {
                    boolean isCurrent;
                    if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(id)) {
                        isCurrent = true;
                    } else {
                        isCurrent = false;
                    }
                    if (isCurrent) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                }
                return true;
            case 18:
                if (!(this.audioService == null || this.playlist == null)) {
                    boolean isCurrent;
                    if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(id)) {
                        isCurrent = true;
                    } else {
                        isCurrent = false;
                    }
                    boolean commitStatus;
                    // Progress is reset to 0 in the service when the row is current, and in the
                    // cache service when one is bound; the rows are redrawn only if something was
                    // reset.
                    if (isCurrent) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        this.audioService.resetPosition();
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getItemUri(id), 0);
                        }
                        commitStatus = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setProgress(this.playlist.getItemUri(id), 0);
                        commitStatus = true;
                    } else {
                        commitStatus = false;
                    }
                    if (commitStatus) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                return true;
            case 19:
                if (this.playlist != null) {
                    AudioItem cacheItem = this.playlist.getItem(id);
                    if (cacheItem != null) {
                        // Deleting uses the bound cache service when present, otherwise a DELETE
                        // intent carrying the URI.
                        if (this.audioCacheService != null) {
                            this.audioCacheService.deleteItem(cacheItem.getUri());
                        } else {
                            Intent deleteIntent = new Intent("com.mivorio.dev315366.app310068.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.mivorio.dev315366.app310068.extra.FROM_URI", cacheItem.getUri());
                            startService(deleteIntent);
                        }
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Builds the controls and action bar, restores saved dialog and title state, and then gets a
     * playlist: by asking the manager service when the list is expandable, or by building it
     * directly from resource arrays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The stub is filled with the radio controls layout; if inflation gives nothing, the stub
        // is hidden. A colour that fails to parse leaves the title's default colour.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(View.NO_ID);
            View inflated = viewStub.inflate();
            if (inflated == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) inflated.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Play, pause and stop all report to onClick; each is wired only when its view exists in
        // the inflated layout.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        if (this.stopButton == null) {
            this.stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }

        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getActionBarTheme(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setHomeOptions(actionBar, false, themeHelper.getThemeStyle(this, "list"));
            ActionBarHelper.applyActionBarTheme(actionBar, this.themeId);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        this.backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.loadResourceInto(this.backgroundImage, getResources(), R.drawable.radio47879_background_image);
        }

        View view = findViewById(R.id.background_frosting);

        if (view != null) {
            view.setBackgroundColor(2134061875);
        }

        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as being restored when a lookup was pending or the dialog was
            // showing, which later forces a playlist load with no age limit.
            restoringTrackInfo = this.pendingTrack != null || this.showingTrackInfo;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // A saved title is shown again straight away, before any service broadcast.
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }

            this.showRefreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        this.autoStartPending = false;

        // The playlist is only requested or built when the manager service is idle; otherwise its
        // pending broadcast will deliver it.
        if (!Radio47879_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio47879_track_types, R.array.Radio47879_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // Example: a fresh start loads with a one-day age limit (86,400,000 ms); a restart
                // with track info pending or showing passes 0.
                loadPlaylist(!this.showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                // A list that needs no expansion is built directly from the four resource arrays
                // and shown at once.
                this.playlist = new PlaylistBuilder(this).setName("Radio47879/radio_playlist_310068_315366_47879").setTracks(this, R.array.Radio47879_track_files, R.array.Radio47879_track_titles, R.array.Radio47879_track_descriptions, R.array.Radio47879_track_types).setLoadMode(LoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setActivityName(getClass().getName()).build();
                updateListAdapter(listView);
            }
        } else {
            if (savedInstanceState == null) {
                // On a fresh start while the manager is busy, both flags are computed from the
                // resources; after recreation the saved values are kept.
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio47879_track_types, R.array.Radio47879_track_files);
            }
            // A running expansion shows the spinner, which is deferred until the menu exists.
            if (Radio47879_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.onActivityCreated(this);
        PlayerBinder.attach(this);
        Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.rotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Offers track info plus the ringtone, notification, alarm and share entries for a valid row;
     * each item id is the list position, which onContextItemSelected turns back into an index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int id = adapterContextMenuInfo.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(id)) {
            AudioItem item = this.playlist.getItem(id);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check in setAsRingtone.
            if (this.ringtoneAllowed && hasTelephony()) {
                menu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationAllowed) {
                menu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmAllowed) {
                menu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareAllowed) {
                menu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is the about box, 2 shows track info and 3 is an indeterminate progress dialog
     * while the info loads.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return DialogFactory.createAboutDialog(this);
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this)).setOnCancelListener(new TrackInfoCancelListener(this)).create();
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener(this));
                return progressDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Keeps the share item only when the share provider is enabled, and the refresh item only when
     * needRefreshAction is set; a spinner request made before the menu existed is applied now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater supportMenuInflater = getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showRefreshProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any track info lookup and drops the service, pending item and background drawables
     * held by this instance.
     */
    @Override
    protected void onDestroy() {
        LifecycleTracker.onActivityDestroyed(this);
        super.onDestroy();
        if (this.trackLoadTask != null) {
            this.trackLoadTask.cancel(true);
            this.trackLoadTask = null;
        }
        this.pendingTrack = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The position plus listOffset gives the playlist index; negative results are ignored.
        int index = this.listOffset + position;
        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Shuffle items report unhandled and repeat items report unhandled without a playlist, so they
     * fall through to ActionBarHelper and then the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // Refresh stores the scroll position before expanding, so updateListAdapter can
                // restore it when the new list arrives.
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService audioService = this.audioService;
                    // Scrolls to the service's current index minus listOffset; without a current
                    // track on this playlist a toast is shown instead.
                    if (isServicePlayingThisPlaylist() && audioService.hasCurrentTrack()) {
                        getListView().setSelection(audioService.getPlaylist().getCurrentIndex() - this.listOffset);
                        handled = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position on every pause so any later adapter update or restart can restore
     * it.
     */
    @Override
    protected void onPause() {
        LifecycleTracker.onActivityPaused(this);
        super.onPause();
        savePlaybackPosition();
        this.retainingConfig = false;
    }

    /**
     * Dialog 2 is filled from the stored track info strings, and dialog 3 starts the lookup that
     * produces them.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // A missing or empty title shows the track_has_no_title text instead of hiding
                    // the field.
                    if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                        titleView.setText(getString(R.string.track_has_no_title));
                    } else {
                        titleView.setText(this.trackInfoTitle);
                    }
                }
                View heading = this.trackInfoView.findViewById(R.id.artist_heading);
                View line = this.trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, shoutcast and description each show or hide their heading,
                // line and text together, based on whether the value is null or empty.
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(this.trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.album_heading);
                line = this.trackInfoView.findViewById(R.id.album_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(this.trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(this.trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(this.trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The saved scroll offset is restored in a posted task, so it runs
                            // after the scroll view has been laid out.
                            scrollView.post(new Radio47879ScrollPositionRestorer(this, scrollView));
                        }
                    }
                }
            }
        } else if (id == 3) {
            AudioItem audioItem = this.pendingTrack;
            if (audioItem != null) {
                // Live streams are queried by URI through RemoteInfoLoader; other items use an
                // asset task or a remote task, depending on isAsset.
                if (audioItem.getType().isLiveStream()) {
                    this.pendingTrack = audioItem;
                    RemoteInfoLoader remoteInfoLoader = new RemoteInfoLoader(new TrackInfoCallback(this, audioItem));
                    this.trackLoadTask = remoteInfoLoader;
                    remoteInfoLoader.execute(new String[]{audioItem.getUri()});
                } else {
                    this.pendingTrack = audioItem;
                    TrackLoadCallback trackLoadCallback = new TrackLoadCallback(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetTrackInfoTask assetTrackInfoTask = new AssetTrackInfoTask(trackLoadCallback);
                        this.trackLoadTask = assetTrackInfoTask;
                        try {
                            String uri = audioItem.getUri();
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            // Example: folder "music" and URI "a.mp3" open "music/a.mp3"; a null
                            // or empty folder opens the URI as is.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            assetTrackInfoTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.trackLoadTask = null;
                            this.pendingTrack = null;
                            if (this.mainHandler != null) {
                                this.mainHandler.post(new ErrorPost(this, audioItem));
                            }
                        }
                    } else {
                        RemoteInfoTask remoteInfoTask = new RemoteInfoTask(trackLoadCallback);
                        this.trackLoadTask = remoteInfoTask;
                        remoteInfoTask.execute(new String[]{audioItem.getUri()});
                    }
                }
            } else if (this.mainHandler != null) {
                // Without a pending item there is nothing to look up, and the no-track notice is
                // posted instead.
                this.mainHandler.post(new NoTrackPost(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only an expandable list reacts: an EXPANDED status runs the expansion again, SAVED reloads
     * the file with a one-day limit, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            LifecycleTracker.onActivityRestarted();
            PlaylistStatus status = Radio47879_PlaylistManager.readStatus(this);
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
        // Applied in onResume, which runs after this, so the list is scrolled once its adapter is
        // in place.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        LifecycleTracker.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, the pending lookup, the track info strings, the spinner and refresh
     * flags, and the title, under the same keys onCreate and onRestoreInstanceState read.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        this.listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrack);
        }
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise the
        // key is not written and onCreate falls back to 0.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.showRefreshProgress);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service unless already bound or binding, binds the cache service, and
     * registers the four receivers, each guarded by null so a repeated call does not register
     * twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onActivityStarted(this);
        ActionBarHelper.applyActionBarTheme(getSupportActionBar(), this.themeId);
        this.playerType = PodcastPreferences.getDefaultPlayMode(this);
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            // The bind intent asks for player type 3 and uses the START action.
            Intent intent = new Intent("com.mivorio.dev315366.app310068.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app310068.extra.PLAYER_TYPE", 3);
            bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
        }
        if (!this.cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app310068.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app310068.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app310068.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app310068.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app310068.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app310068.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app310068.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, intentFilter);
            }
        }

        if (this.playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app310068.Radio47879.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app310068.Radio47879.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app310068.Radio47879.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev315366.app310068.Radio47879.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev315366.app310068.Radio47879.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                registerReceiver(this.playlistManagerReceiver, intentFilter);
            }
        }
        if (this.cacheServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app310068.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app310068.AudioCache.broadcast.STATUS_CHANGE");
            intentFilter.addAction("com.mivorio.dev315366.app310068.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev315366.app310068.AudioCache.broadcast.DELETED");
            this.cacheServiceReceiver = new AudioCacheServiceReceiver();
            // This receiver has no constructor argument, so activity must be set here, before
            // registration lets broadcasts arrive.
            this.cacheServiceReceiver.activity = this;
            registerReceiver(this.cacheServiceReceiver, intentFilter);
        }
        // Updates the now-playing views from whatever the service already knows, without waiting
        // for the next broadcast.
        refreshNowPlayingUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
     * the sync task, unbinds both services, unregisters all receivers and drops cached views so
     * they are looked up again after a restart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Radio47879_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        // The service is unbound when the bind completed or is still pending. The binding flag is
        // reset together with the bound flag.
        if (this.serviceBound || this.serviceBinding) {
            unbindService(this.audioConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.cacheServiceBound) {
            unbindService(this.cacheConnection);
            this.cacheServiceBound = false;
        }
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        if (this.cacheServiceReceiver != null) {
            unregisterReceiver(this.cacheServiceReceiver);
            this.cacheServiceReceiver = null;
        }
        // The cached title and seek bar are cleared so the next onStart finds fresh views, and the
        // spinner is hidden along with any pending request for it.
        this.trackTitleView = null;
        this.seekBar = null;
        hideRefreshProgress();
        LifecycleTracker.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
