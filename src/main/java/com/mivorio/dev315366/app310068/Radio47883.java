/*
 * Shows a radio playlist as a list screen with play, pause and stop controls, drives a bound
 * AudioService through start-service intents and mirrors its state back through broadcast
 * receivers. onCreate builds the playlist directly from resource arrays. When
 * Playlist.isExpandable says so, it instead asks Radio47883_PlaylistManager to load or expand it
 * in the background, and Radio47883$PlaylistManagerReceiver installs the result. onStart binds the
 * audio and cache services and registers the four receivers, and onStop undoes each step, so
 * receivers update the screen only between those calls. Repeat and playlist modes persist in a
 * shared preferences file, and the list's scroll position persists in the activity's own
 * preferences.
 */
package com.mivorio.dev315366.app310068;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Radio47883 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared by every instance; onCreate uses it to pick the action bar's home style for the list
     * screen.
     */
    private static ThemeManager themeHelper = new ThemeManager();
    private Radio47883$PlaylistManagerReceiver playlistManagerReceiver;
    private CacheRefreshTask cacheSyncTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog, saved in onSaveInstanceState and read back in
     * onCreate.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings feed the fields of dialog 2 in onPrepareDialog and are carried across
     * recreation in the saved state bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info dialog 3 fetches. A non-null value at save time marks a fetch in flight, and
     * onCreate then loads the playlist with a maximum age of 0.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running info fetch; onDestroy cancels it.
     */
    AsyncLoader trackInfoTask;
    /**
     * True when the playlist comes through the playlist manager; it gates the save in onStop and
     * the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When set, refreshListView starts track 0 once a service is bound, then clears the flag.
     */
    boolean needsReload;
    private boolean configChanging;
    /**
     * List view state taken in onRestoreInstanceState and applied once in onResume.
     */
    private Parcelable listState;
    /**
     * The refresh menu item whose action view shows the progress spinner; null whenever the menu
     * has no refresh item.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the menu existed, so onCreateOptionsMenu can show it
     * once the item is created.
     */
    private boolean progressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to list positions to give playlist indices, and subtracted when jumping from an index
     * back to a list row.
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
     * Last text passed to setTrackTitle. It is saved with the instance state so the title survives
     * recreation, and the receivers compare it with the no_track string.
     */
    String statusText;
    /**
     * The bound playback service, null until connected and again after onDestroy; most controls do
     * nothing while it is null.
     */
    AudioService audioService;
    private Radio47883$AudioServiceReceiver audioServiceReceiver;
    boolean audioCacheBound;
    AudioCacheService audioCacheService;
    private Radio47883$SetRingtoneReceiver setRingtoneReceiver;
    private Radio47883$AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * -1 means the action bar theme has not been looked up yet; onCreate fills it once.
     */
    int themeIndex = -1;
    /**
     * Replaced on every onStart from PodcastPreferences.getDefaultPlayMode.
     */
    StreamType playerType = StreamType.STREAM;
    private Toast toast = null;
    /**
     * serviceConnected and bindPending together keep the audio service from being bound twice.
     * onStart and playTrack set bindPending when they call bindService, and onStop clears both
     * after unbinding.
     */
    boolean serviceConnected = false;
    private boolean bindPending = false;
    /**
     * These flags gate the ringtone, notification sound, alarm sound and share entries of the
     * context menu.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;
    private boolean canShare = true;
    /**
     * Decides whether onCreateOptionsMenu keeps the share item and sets up its
     * ShareActionProvider.
     */
    private boolean shareEnabled = false;
    boolean timeBlinkVisible = false;
    /**
     * Created with the activity, so runnables posted from onPrepareDialog run on the thread that
     * created the activity.
     */
    private final Handler handler = new Handler();
    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;
    private ServiceConnection audioConnection = new AudioServiceConnection(this);
    private ServiceConnection audioCacheConnection = new Radio47883CacheServiceConnection(this);
    TimeBlinker timeBlinker = new TimeBlinker(new BlinkRunnable(this));
    /**
     * Posted one second later by updatePlaybackUi while the service is playing.
     */
    Runnable timeUpdateRunnable = new ProgressUpdateRunnable(this);

    // Helpers used by the receivers and the other classes of the package.
    static String formatPosition(int position) {
        return TimeFormatter.format(position);
    }

    static void refreshList(Radio47883 radio, ListView listView) {
        radio.refreshListView(listView);
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the cache's file path
     * for that URI exists on disk; an unbound cache service reads as not cached.
     */
    static boolean isCached(Radio47883 radio, String uri) {
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getPath(uri)).exists();
    }

    // Hands the given playlist to the audio service, keeping the service's current track and state.
    static void syncServicePlaylist(Radio47883 radio, Playlist playlist) {
        // Does nothing until the service is bound. A service with no playlist yet receives the
        // given playlist unchanged.
        if(radio.audioService != null && playlist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if(servicePlaylist != null) {
                // If the service's playlist is not identical to the activity's own, the new
                // playlist replaces it only when the two match by isSamePlaylist.
                if(!servicePlaylist.isSameInstance(radio.playlist)) {
                    if(!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }

                    // The index stored in the service's playlist is trusted only when its item
                    // matches the service's current item. Otherwise the current item is searched
                    // for in the new playlist, first by item and then by URI. Example: the service
                    // points at index 3, but its playing item sits at index 5 of the new list, so
                    // indexOf returns 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if(index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), radio.audioService.getCurrentItem())) {
                        AudioItem currentItem = radio.audioService.getCurrentItem();
                        if(currentItem != null) {
                            index = playlist.indexOf(currentItem);
                            if(index == -1) {
                                index = playlist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // A result of -1 or out of range leaves the new playlist's current index as it
                    // was.
                    if(playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }

                // The playback state is copied even when the service already holds the activity's
                // own playlist instance.
                playlist.setPlaybackState(radio.audioService.getState());
            }

            radio.audioService.setPlaylist(playlist);
            radio.audioService.refresh();
        }
    }

    static void updatePlayPause(Radio47883 radio, boolean playing) {
        radio.updatePlayPauseButtons(playing);
    }

    /**
     * These setters return the value they assigned (null, 0 or false), so a caller can use the
     * call as an expression.
     */
    static AudioItem clearPendingTrackInfoItem(Radio47883 radio) {
        radio.pendingTrackInfoItem = null;
        return null;
    }

    static int resetTrackInfoScrollY(Radio47883 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    static RepeatMode defaultRepeatMode() {
        // Used by getRepeatMode when no mode has been saved.
        return RepeatMode.OFF;
    }

    /**
     * The mode setRepeatMode last saved, the default when none was saved.
     */
    final RepeatMode getRepeatMode() {
        String savedMode = this.getSharedPreferences("com.mivorio.dev315366.app310068.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", null);
        // valueOf throws if the stored string is not a RepeatMode name; setRepeatMode stores only
        // mode.name().
        return savedMode != null ? RepeatMode.valueOf(savedMode) : defaultRepeatMode();
    }

    static AsyncLoader clearTrackInfoTask(Radio47883 radio) {
        radio.trackInfoTask = null;
        return null;
    }

    static void showTrackTitle(Radio47883 radio, String title) {
        radio.setTrackTitle(title);
    }

    static void showCurrentTime(Radio47883 radio, String time) {
        radio.setCurrentTime(time);
    }

    static void stopTimeBlink(Radio47883 radio) {
        // The blinker is left untouched when the time view has not been looked up. After stopping,
        // the view is forced visible so the time never stays hidden mid-blink.
        if(radio.timeBlinker != null && radio.currentTimeView != null) {
            radio.timeBlinker.stopBlinking();
            radio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    static void resetProgress(Radio47883 radio) {
        // Looks the seek bar up again because onStop drops the cached reference.
        if(radio.seekBar == null) {
            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
        }

        if(radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }

        radio.setCurrentTime("0:00");
    }

    static void startTimeBlink(Radio47883 radio) {
        if(radio.timeBlinker != null) {
            radio.timeBlinker.startBlinking();
        }
    }

    static void playFirstTrack(Radio47883 radio) {
        radio.playTrack(0);
    }

    static boolean clearNeedsReload(Radio47883 radio) {
        radio.needsReload = false;
        return false;
    }

    static AudioCacheStore clearAudioCacheStore(Radio47883 radio) {
        radio.audioCacheStore = null;
        return null;
    }

    /**
     * Builds the text shared for an item. With title "Song", artist "A" and year "1999" but no
     * album, the details become "Song (A, 1999)". A missing title falls back to the URI, or to an
     * empty string, and then skips both the details and the URI suffix. When showsUri is true, the
     * URI is appended after a space. The result is passed to the listening_to string as its
     * argument.
     */
    private String describeTrack(AudioItem item) {
        String text = "";
        if(item != null) {
            text = item.getTitle();
            if(text == null || text.length() <= 0) {
                String uri = item.getUri();
                if(uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist;
                if(artist != null && artist.length() > 0) {
                    hasArtist = true;
                } else {
                    hasArtist = false;
                }

                boolean hasAlbum;
                if(album != null && album.length() > 0) {
                    hasAlbum = true;
                } else {
                    hasAlbum = false;
                }

                boolean hasYear;
                if(year != null && year.length() > 0) {
                    hasYear = true;
                } else {
                    hasYear = false;
                }

                if(hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    if(hasArtist) {
                        String withArtist = details + artist;
                        if(hasAlbum) {
                            withArtist = withArtist + ", " + album;
                        }

                        if(hasYear) {
                            withArtist = withArtist + ", " + year;
                        }

                        details = withArtist;
                    } else if(hasAlbum) {
                        String withAlbum = details + album;
                        if(hasYear) {
                            withAlbum = withAlbum + ", " + year;
                        }

                        details = withAlbum;
                    } else if(hasYear) {
                        details = details + year;
                    }

                    text = details + ")";
                }

                if(item.showsUri()) {
                    if(text.length() > 0) {
                        text = text + " ";
                    }

                    text = text + item.getUri();
                }
            }
        }

        return this.getString(R.string.listening_to, text);
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream and, for type 1, that the device has a phone radio. The first
     * failure shows a toast. Otherwise SetRingtoneService starts with the item, the playlist
     * folder and the type. Types are 1 ringtone, 2 notification sound and 4 alarm sound, matching
     * getSoundTypeName.
     */
    private void setAsSound(int index, int type) {
        if("mounted".equals(Environment.getExternalStorageState())) {
            if(this.playlist != null) {
                AudioItem item;
                if(this.playlist.isValidIndex(index)) {
                    item = this.playlist.getItem(index);
                } else {
                    item = null;
                }

                if(item != null) {
                    if(item.getType().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if(!this.hasPhoneRadio() && type == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app310068.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app310068.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app310068.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }

    }

    private void loadPlaylist(long maxAgeMillis) {
        // Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis as its
        // age limit. The callers pass 86,400,000 ms, which is one day, or 0.
        // Radio47883$PlaylistManagerReceiver handles the outcome and expands the playlist on
        // PLAYLIST_NOT_LOADED.
        Intent intent = new Intent("com.mivorio.dev315366.app310068.Radio47883.PlaylistManager.action.LOAD", null, this, Radio47883_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME", "Radio47883_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    private void refreshListView(ListView listView) {
        // A null listView skips everything. The adapter is created on the first call; later calls
        // only swap its playlist.
        if(listView != null) {
            if(this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio47883));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            // Restores the first visible row and its pixel offset that savePlaylistState stored,
            // on the activity's own list view.
            SharedPreferences preferences = this.getPreferences(0);
            if(preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Starts track 0 if the service is idle, or active on a different playlist. The flag
            // is cleared only once a playlist and a service are both present, so a request made
            // before binding survives until a later refresh.
            if(this.needsReload && this.playlist != null && this.audioService != null) {
                boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if(this.audioService.isIdle() || this.audioService.isActive() && !samePlaylist) {
                    this.playTrack(0);
                }

                this.needsReload = false;
            }
        }

    }

    /**
     * Sets the mode on the activity's playlist and on the service's playlist, which may be the
     * same object. It then stores the mode name under PLAYLIST_MODE for getPlaylistMode. The
     * options menu passes a null message, so only the shuffle indicator shows a toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if(this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
        }

        Playlist servicePlaylist = null;
        if(this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }

        if(servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev315366.app310068.AudioActivity", MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if(message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    /**
     * Unlike setPlaylistMode, this also tells the service itself, then stores the name under
     * REPEAT_MODE for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if(this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if(this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }

        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev315366.app310068.AudioActivity", MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if(message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    private void showToast(String message) {
        if(message != null && message.length() > 0) {
            // A single Toast is created lazily and reused, so repeated mode changes update one
            // message instead of creating new ones.
            if(this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if(this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }

    }

    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause;
        // Pause shows only when playing is true and this activity's playlist is the service's. The
        // play and pause buttons always get opposite visibilities when both exist.
        if(playing && this.isPlayingThisPlaylist()) {
            showPause = true;
        } else {
            showPause = false;
        }

        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            if(showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            if(showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }

    }

    private void playTrack(int index) {
        if(this.playlist != null) {
            // The playlist's current index is set before the service receives the playlist, so the
            // playlist and the TRACK_INDEX extra agree.
            this.playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem)this.getListAdapter().getItem(index);
        if(item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            // Autoplay is turned off before the play intent starts the service.
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app310068.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Clearing the cached title view makes updatePlaybackUi write the service's
            // now-playing text again, because it sets the title only while this field is null.
            this.trackTitleView = null;
            // Not yet connected means binding with the same intent; bindPending stops onStart from
            // issuing a second bind.
            if(!this.serviceConnected) {
                this.bindPending = true;
                this.bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
            } else {
                this.updatePlaybackUi();
            }
        }

    }

    private void setCurrentTime(String time) {
        // Looked up lazily; a layout without a time view just makes the call a no-op.
        if(this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }

        if(this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The lifecycle tracker hears of the back press before the default handling runs.
        LifecycleTracker.onActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        // Inflates the radio controls into the stub and hides the stub if inflation yields no
        // view.
        ViewStub controlsStub = (ViewStub)this.findViewById(R.id.music_controls);
        if(controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View controls = controlsStub.inflate();
            if(controls == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)controls.findViewById(R.id.track_title);
                if(titleView != null) {
                    try {
                        // ColorParser may reject the string with IllegalArgumentException, which
                        // keeps the layout's own color.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the default text color
                    }
                }
            }
        }

        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if(this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if(this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        if(this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }

        if(this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }

        if(this.themeIndex == -1) {
            this.themeIndex = ActionBarHelper.getActionBarTheme(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            ActionBarHelper.setHomeOptions(actionBar, false, themeHelper.getThemeStyle(this, "list"));
            ActionBarHelper.applyActionBarTheme(actionBar, this.themeIndex);
        }

        ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if(this.backgroundImage != null) {
            ImageLoader.loadResourceInto(this.backgroundImage, this.getResources(), R.drawable.radio47883_background_image);
        }

        View frosting = this.findViewById(R.id.background_frosting);
        if(frosting != null) {
            // Packed ARGB color int for the frosting layer over the background image.
            frosting.setBackgroundColor(2134061875);
        }

        // Records whether a track info fetch was in flight when the state was saved.
        boolean gettingTrackInfo = false;
        if(savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if(this.pendingTrackInfoItem != null) {
                gettingTrackInfo = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if(this.statusText != null) {
                // Restores both the visible title and statusText from the saved text.
                this.setTrackTitle(this.statusText);
            }

            this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        this.needsReload = false;
        // When the manager is not already busy, decides between loading a saved expandable
        // playlist and building one from the resource arrays. A load normally accepts a copy up to
        // one day old, but passes 0 when the track info dialog was showing or being fetched.
        if(!Radio47883_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio47883_track_types, R.array.Radio47883_track_files);
            if(this.playlistExpandable) {
                this.needRefreshAction = true;
                long maxAgeMillis;
                if(!this.showingTrackInfo && !gettingTrackInfo) {
                    maxAgeMillis = 86400000L;
                } else {
                    maxAgeMillis = 0L;
                }

                this.loadPlaylist(maxAgeMillis);
            } else {
                // A non-expandable playlist is built here from the resource arrays with the saved
                // playlist and repeat modes, then shown at once.
                this.playlist = (new PlaylistBuilder(this)).setId("Radio47883/radio_playlist_310068_315366_47883").setTracks(this, R.array.Radio47883_track_files, R.array.Radio47883_track_titles, R.array.Radio47883_track_descriptions, R.array.Radio47883_track_types).setLoadMode(LoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setActivityName(this.getClass().getName()).build();
                this.refreshListView(listView);
            }
        } else {
            // While the manager is busy, only a fresh start recomputes expandability, and a
            // restored instance keeps its saved flags. A running expansion shows the spinner,
            // deferred through progressPending if the menu does not exist yet.
            if(savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio47883_track_types, R.array.Radio47883_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            if(Radio47883_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }

        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleTracker.onActivityCreated(this);
        PlayerBinder.attach(this);
        // Keeps the display rotation read at creation time.
        Display display = ((WindowManager)this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null) {
            this.displayRotation = display.getRotation();
        }

    }

    @Override
    protected void onDestroy() {
        // After cancelling any fetch, the service reference is dropped and the background image's
        // drawables are released.
        LifecycleTracker.onActivityDestroyed(this);
        super.onDestroy();
        if(this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }

        this.pendingTrackInfoItem = null;
        this.audioService = null;
        if(this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only stored here; onResume applies it to the list.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list's current state is captured and saved so onRestoreInstanceState and onResume
        // can put the scroll back.
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        // Written only when a fetch is pending, so onCreate's null check tells whether one was in
        // flight.
        if(this.pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is refreshed only while the dialog is showing and its view exists;
        // otherwise no TrackInfoScrollY entry is written.
        if(this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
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
        outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        MenuItem shareItem;
        ShareActionProvider shareProvider;
        // The share item stays only when sharing is enabled, with a history file and the current
        // share intent.
        if(this.shareEnabled) {
            shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(this.createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item stays only when needRefreshAction is set. A spinner requested earlier
        // through progressPending is shown now that the item exists.
        if(this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if(this.progressPending) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // Saving the scroll position first lets refreshListView put the list back after
                // the expansion.
                this.savePlaylistState();
                this.expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            // The shuffle cases leave handled false, so ActionBarHelper and the superclass still
            // receive the item.
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                // Each repeat choice counts as handled only when a playlist exists.
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.goto_current_track:
                if(this.playlist != null) {
                    AudioService service = this.audioService;
                    // isPlayingThisPlaylist guarantees a bound service here. The list jumps to the
                    // service's current index minus listOffset; otherwise a no_current_track toast
                    // appears.
                    if(this.isPlayingThisPlaylist() && service.hasCurrentTrack()) {
                        this.getListView().setSelection(service.getPlaylist().getCurrentIndex() - this.listOffset);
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

        // The item counts as handled if this switch, ActionBarHelper or the superclass handled it;
        // once handled is true, the other two are not called.
        if(!handled && !ActionBarHelper.handleOptionsItem(this, item) && !super.onOptionsItemSelected(item)) {
            handled = false;
        } else {
            handled = true;
        }

        return handled;
    }

    /**
     * Prefers the service's now-playing text when it has a current track, ignoring the no_track
     * placeholder, and appends the item's URI when showsUri allows. Otherwise it describes the
     * playlist's current item. If the text is still empty, it falls back to the listening_to
     * string with the theme title.
     */
    private Intent createShareIntent() {
        String text = "";
        String nowPlaying;
        String shareText;
        if(this.audioService != null && this.audioService.hasCurrentTrack()) {
            nowPlaying = this.audioService.getNowPlayingText();
            if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                text = this.getString(R.string.listening_to, nowPlaying);
            }

            AudioItem currentItem = this.audioService.getCurrentItem();
            if(currentItem != null && currentItem.showsUri()) {
                if(text.length() > 0) {
                    text = text + " ";
                }

                text = text + currentItem.getUri();
            }
        } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            text = this.describeTrack(this.playlist.getCurrentItem());
        }

        nowPlaying = text;
        if(text.length() == 0) {
            nowPlaying = this.getString(R.string.listening_to, ActionBarHelper.getThemeTitle(this, this.themeIndex));
        }

        shareText = nowPlaying;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

    private void showRefreshProgress() {
        // Without a refresh item, the request is remembered in progressPending and shown by
        // onCreateOptionsMenu.
        if(this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        } else {
            this.progressPending = true;
        }

    }

    final void hideRefreshProgress() {
        if(this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView((View)null);
        }

        // Clears a remembered request too, so a spinner requested before the menu existed is not
        // shown later.
        this.progressPending = false;
    }

    final void updatePlaybackUi() {
        // Does nothing unless the service is bound and holds this playlist.
        if(this.audioService != null && this.isPlayingThisPlaylist()) {
            if(this.audioService.hasCurrentTrack()) {
                // The title is written only when the title view is not cached, so text set by the
                // receivers is not overwritten on every call.
                if(this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }

                int position = this.audioService.getPosition();
                String time;
                // A position of -1 means the service reports none, and "0:00" is shown instead.
                if(position != -1) {
                    time = TimeFormatter.format(position);
                } else {
                    time = "0:00";
                }

                this.setCurrentTime(time);
                // The one-second update is posted on the time view, and only while the service
                // reports it is playing.
                if(this.audioService.isPlaying() && this.currentTimeView != null) {
                    this.currentTimeView.postDelayed(this.timeUpdateRunnable, 1000L);
                }
            } else {
                this.setCurrentTime("0:00");
            }

            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }

    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // List positions are shifted by listOffset to give playlist indices; negative results are
        // ignored.
        int index = position + this.listOffset;
        if(index >= 0) {
            this.playTrack(index);
        }

        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // The group id encodes the action: 6 track info, 1 ringtone, 2 notification sound, 3 alarm
        // sound and 4 share. The item id carries the list position, which onContextItemSelected
        // shifts by listOffset. The ringtone entry also needs a phone radio.
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + this.listOffset;
        if(this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem item = this.playlist.getItem(index);
            if(item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if(this.canSetRingtone && this.hasPhoneRadio()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if(this.canSetNotificationSound) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if(this.canSetAlarmSound) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if(this.canShare) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        boolean handled;
        // An item id of -1 goes straight to the superclass.
        if(itemId != -1) {
            int index = this.listOffset + itemId;
            switch(menuItem.getGroupId()) {
                case 1:
                    if(this.canSetRingtone) {
                        this.setAsSound(index, 1);
                    }
                    break;
                case 2:
                    if(this.canSetNotificationSound) {
                        this.setAsSound(index, 2);
                    }
                    break;
                case 3:
                    if(this.canSetAlarmSound) {
                        // Menu group 3 maps to sound type 4, the alarm code that getSoundTypeName
                        // accepts; type 3 would make it throw.
                        this.setAsSound(index, 4);
                    }
                    break;
                case 4:
                    if(this.canShare) {
                        Intent shareIntent;
                        if(this.playlist != null) {
                            AudioItem item = this.playlist.getItem(index);
                            if(item != null) {
                                String description = this.describeTrack(item);
                                String text = description;
                                // Falls back to the theme title only if the description comes back
                                // empty.
                                if(description.length() == 0) {
                                    String title = ActionBarHelper.getThemeTitle(this, this.themeIndex);
                                    text = this.getString(R.string.listening_to, title);
                                }

                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }

                        if(shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if(this.playlist != null) {
                        AudioItem item = this.playlist.getItem(index);
                        if(item != null) {
                            this.pendingTrackInfoItem = item;
                            // Dialog 3 shows a progress dialog, and onPrepareDialog starts the
                            // fetch for pendingTrackInfoItem.
                            this.showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if(this.playlist != null) {
                        AudioItem item = this.playlist.getItem(index);
                        // Downloads only downloadable items that are not live streams. A bound
                        // cache service is called directly; otherwise an intent starts it with
                        // AUTOPLAY true here and false in group 12.
                        if(item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
                            if(this.audioCacheService != null) {
                                this.audioCacheService.download(item.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app310068.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app310068.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev315366.app310068.extra.AUTOPLAY", true);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if(this.playlist != null) {
                        AudioItem item = this.playlist.getItem(index);
                        if(item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
                            if(this.audioCacheService != null) {
                                this.audioCacheService.download(item.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app310068.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app310068.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev315366.app310068.extra.AUTOPLAY", false);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    if(this.playlist != null && this.audioCacheService != null) {
                        AudioItem item = this.playlist.getItem(index);
                        if(item != null) {
                            this.audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                case 14:
                    this.playTrack(index);
                    break;
                case 15:
                    this.playTrack(index);
                    break;
                case 16:
                    // Pause and stop act only when the item is this playlist's current track in
                    // the service.
                    if(this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        this.startService(pauseIntent);
                    }
                    break;
                case 17:
                    if(this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        this.startService(stopIntent);
                    }
                    break;
                case 18:
                    if(this.audioService != null && this.playlist != null) {
                        boolean changed = false;
                        // For the service's current track, the rewind also resets the service's
                        // position. The cached progress goes back to 0 whenever the cache service
                        // is bound, and the list is redrawn if either change happened.
                        if(this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.audioService.resetPosition();
                            if(this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getItemUri(index), 0);
                            }

                            changed = true;
                        } else if(this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getItemUri(index), 0);
                            changed = true;
                        }

                        if(changed) {
                            BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if(this.playlist != null) {
                        AudioItem item = this.playlist.getItem(index);
                        if(item != null) {
                            if(this.audioCacheService != null) {
                                // A bound cache service deletes the file directly; otherwise a
                                // DELETE intent starts the service.
                                this.audioCacheService.deleteItem(item.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app310068.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app310068.extra.FROM_URI", item.getUri());
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass's answer directly instead of reporting
                    // handled.
                    handled = super.onContextItemSelected(menuItem);
                    return handled;
            }

            handled = true;
        } else {
            handled = super.onContextItemSelected(menuItem);
        }

        return handled;
    }

    private void savePlaylistState() {
        ListView listView = this.getListView();
        // Stores the first visible row and its top pixel offset for refreshListView. Example: row
        // 12 first with top -30 is restored as row 12 scrolled 30 px up. The playlist's state and
        // current index are stored too when there is one.
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        View firstChild = listView.getChildAt(0);
        int top;
        if(firstChild == null) {
            top = 0;
        } else {
            top = firstChild.getTop();
        }

        SharedPreferences preferences = this.getPreferences(0);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if(this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }

    }

    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app310068.Radio47883.PlaylistManager.action.SAVE", null, this, Radio47883_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME", "Radio47883_playlist.json");
        // The playlist reaches the manager through its static setter before the SAVE intent, which
        // carries only the filename.
        Radio47883_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app310068.Radio47883.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio47883_PlaylistManager.class);
        // Builds a playlist with the saved modes and without calling setTracks, publishes it to
        // the manager, and sends the resource array ids to fill it. The receiver hides the spinner
        // on PLAYLIST_EXPANDED or ERROR_EXPANDING. A null build shows a toast and redraws the
        // current list.
        Playlist newPlaylist = (new PlaylistBuilder(this)).setId("Radio47883/radio_playlist_310068_315366_47883").setLoadMode(LoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setActivityName(this.getClass().getName()).build();
        if(newPlaylist != null) {
            Radio47883_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILES_RES_ID", R.array.Radio47883_track_files);
            intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio47883_track_titles);
            intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio47883_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio47883_track_types);
            intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME", "Radio47883_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.refreshListView(this.getListView());
        }

    }

    final PlaylistMode getPlaylistMode() {
        String savedMode = this.getSharedPreferences("com.mivorio.dev315366.app310068.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        // Lookup order is the saved name, then the activity's playlist, then the service, then
        // SEQUENTIAL. valueOf throws on an unknown name rather than returning null.
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if(mode == null) {
            if(this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            } else if(this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    final boolean isPlayingThisPlaylist() {
        // The gate used by the receivers and the playback UI: a bound service whose playlist
        // matches this one by isSamePlaylist.
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    private boolean hasPhoneRadio() {
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
        // Phone type 0 is TelephonyManager.PHONE_TYPE_NONE; a missing TelephonyManager counts as
        // having a phone radio.
        return telephonyManager == null || telephonyManager.getPhoneType() != 0;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            // Dialog 0 is the about dialog, 2 shows track info and 3 is the progress dialog shown
            // while the info loads.
            case 0:
                dialog = DialogFactory.createAboutDialog(this);
                break;
            case 2:
                // The inflated view is kept for onPrepareDialog and onSaveInstanceState.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Radio47883TrackInfoOkListener(this)).setOnCancelListener(new Radio47883TrackInfoCancelListener(this)).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio47883CancelTaskOnCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(id == 2) {
            // Filled only while showingTrackInfo is set and the view exists. Each optional field
            // (artist, album, year, shoutcast and description) shows its heading, line and text
            // together, or hides all three when empty.
            if(this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if(titleText != null) {
                    if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    } else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if(artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if(artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if(artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if(artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if(albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if(albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if(albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }

                    if(albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }

                    if(albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if(yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if(yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if(yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }

                    if(yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }

                    if(yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if(shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if(shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if(shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if(shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if(shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if(descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if(descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null) {
                            // Posted so it runs after the description text has been set on the
                            // view.
                            scrollView.post(new Radio47883ScrollRunnable(this, scrollView));
                        }
                    }
                } else {
                    if(descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }

                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }

                    if(descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if(id == 3) {
            // For dialog 3, live streams use RemoteInfoLoader with MetadataCallback. Other items
            // use Radio47883TrackInfoCallback with an asset task or a remote task. trackInfoTask
            // holds whichever runs.
            AudioItem item = this.pendingTrackInfoItem;
            if(item != null) {
                if(item.getType().isLiveStream()) {
                    this.pendingTrackInfoItem = item;
                    MetadataCallback metadataCallback = new MetadataCallback(this, item);
                    RemoteInfoLoader remoteLoader = new RemoteInfoLoader(metadataCallback);
                    this.trackInfoTask = remoteLoader;
                    remoteLoader.execute(new String[]{item.getUri()});
                } else {
                    this.pendingTrackInfoItem = item;
                    Radio47883TrackInfoCallback trackInfoCallback = new Radio47883TrackInfoCallback(this, item);
                    if(item.isAsset()) {
                        AssetTrackInfoTask assetTask = new AssetTrackInfoTask(trackInfoCallback);
                        this.trackInfoTask = assetTask;

                        try {
                            String path = item.getUri();
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            // A non-empty playlist folder prefixes the asset path. Example: folder
                            // "music" and URI "a.mp3" open "music/a.mp3".
                            if(folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }

                            AssetFileDescriptor descriptor = this.getAssets().openFd(path);
                            assetTask.execute(new AssetFileDescriptor[]{descriptor});
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed asset open clears the fetch state before posting
                            // Radio47883ShowTrackRunnable for the item.
                            this.trackInfoTask = null;
                            this.pendingTrackInfoItem = null;
                            if(this.handler != null) {
                                this.handler.post(new Radio47883ShowTrackRunnable(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask remoteTask = new RemoteInfoTask(trackInfoCallback);
                        this.trackInfoTask = remoteTask;
                        remoteTask.execute(new String[]{item.getUri()});
                    }
                }
            } else if(this.handler != null) {
                // With no pending item, an error toast is posted instead of starting a fetch.
                this.handler.post(new Radio47883TrackInfoErrorToast(this));
            }
        }

    }

    private void setTrackTitle(String title) {
        // statusText is stored even when no title view exists, so onSaveInstanceState still keeps
        // the text.
        this.statusText = title;
        if(this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }

        if(this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }

    }

    private String getSoundTypeName(int type) {
        String name;
        // Types 1, 2 and 4 are valid; 3 and any other value throw IllegalArgumentException.
        switch(type) {
            case 1:
                name = this.getString(R.string.ringtone);
                break;
            case 2:
                name = this.getString(R.string.notification_sound);
                break;
            case 3:
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
            case 4:
                name = this.getString(R.string.alarm_sound);
        }

        return name;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable playlist reacts. A manager status of EXPANDED expands again, SAVED
        // reloads with a one-day limit, and any other status does nothing.
        if(this.playlistExpandable) {
            LifecycleTracker.onActivityRestarted();
            PlaylistStatus status = Radio47883_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if(status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleTracker.onActivityStarted(this);
        ActionBarHelper.applyActionBarTheme(this.getSupportActionBar(), this.themeIndex);
        this.playerType = PodcastPreferences.getDefaultPlayMode(this);
        // Binds only when neither connected nor already pending, with PLAYER_TYPE 3 in the start
        // intent.
        if(!this.serviceConnected && !this.bindPending) {
            this.bindPending = true;
            Intent intent = new Intent("com.mivorio.dev315366.app310068.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app310068.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
        }

        // The cache service is bound on any start where it is not already bound; onStop unbinds it
        // and clears the flag.
        if(!this.audioCacheBound) {
            this.bindService(new Intent(this, AudioCacheService.class), this.audioCacheConnection, BIND_AUTO_CREATE);
        }

        // All four receivers are registered here and unregistered in onStop; the null checks keep
        // them from being registered twice.
        if(this.audioServiceReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.mivorio.dev315366.app310068.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app310068.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app310068.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app310068.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.mivorio.dev315366.app310068.broadcast.ERROR");
            audioFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio47883$AudioServiceReceiver(this);
            if(this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, audioFilter);
            }
        }

        if(this.setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev315366.app310068.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev315366.app310068.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Radio47883$SetRingtoneReceiver(this);
            if(this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, ringtoneFilter);
            }
        }

        if(this.playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev315366.app310068.Radio47883.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev315366.app310068.Radio47883.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev315366.app310068.Radio47883.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev315366.app310068.Radio47883.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev315366.app310068.Radio47883.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Radio47883$PlaylistManagerReceiver(this);
            if(this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, playlistFilter);
            }
        }

        if(this.audioCacheServiceReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter(AudioCacheService.broadcastStatus);
            cacheFilter.addAction(AudioCacheService.broadcastDownloading);
            cacheFilter.addAction(AudioCacheService.broadcastDownloaded);
            cacheFilter.addAction(AudioCacheService.broadcastDeleted);
            cacheFilter.addAction(AudioCacheService.broadcastError);
            this.audioCacheServiceReceiver = new Radio47883$AudioCacheServiceReceiver();
            this.registerReceiver(this.audioCacheServiceReceiver, cacheFilter);
        }

        // Refreshes the controls straight away when the service is already bound; otherwise the
        // call returns without effect.
        this.updatePlaybackUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved list state is applied once and cleared, so later resumes do not jump back.
        if(this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        LifecycleTracker.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        LifecycleTracker.onActivityPaused(this);
        super.onPause();
        // The scroll position is written on every pause, ready for the next refreshListView.
        this.savePlaylistState();
        this.configChanging = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving or expanding.
        if(this.playlistExpandable && !Radio47883_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if(this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }

        // Unbinding when connected or still pending. Both flags are cleared so the next onStart
        // binds again.
        if(this.serviceConnected || this.bindPending) {
            this.unbindService(this.audioConnection);
            this.serviceConnected = false;
            this.bindPending = false;
        }

        if(this.audioCacheBound) {
            this.unbindService(this.audioCacheConnection);
            this.audioCacheBound = false;
        }

        if(this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if(this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if(this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        if(this.audioCacheServiceReceiver != null) {
            this.unregisterReceiver(this.audioCacheServiceReceiver);
            this.audioCacheServiceReceiver = null;
        }

        // Dropping the cached views makes the next lookups go through findViewById again.
        // hideRefreshProgress also discards any remembered spinner request.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        LifecycleTracker.onActivityStopped(this);
    }

    @Override
    public void onClick(View view) {
        if(view != null) {
            int viewId = view.getId();
            if(viewId == R.id.play) {
                if(this.audioService != null) {
                    // Play hands the playlist over and asks for its current index, or index 0
                    // without a playlist.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int trackIndex;
                    if(this.playlist != null) {
                        trackIndex = this.playlist.getCurrentIndex();
                    } else {
                        trackIndex = 0;
                    }

                    playIntent.putExtra("com.mivorio.dev315366.app310068.extra.TRACK_INDEX", trackIndex);
                    playIntent.putExtra("com.mivorio.dev315366.app310068.extra.PLAYER_TYPE", 3);
                    this.startService(playIntent);
                }
            } else if(viewId == R.id.pause) {
                if(this.audioService != null) {
                    Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    this.startService(pauseIntent);
                }
            } else if(viewId == R.id.stop) {
                if(this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(stopIntent);
                }
            } else if(viewId == R.id.prev) {
                // With this playlist in the service, previous and next go through the service.
                // Otherwise only the local playlist moves, and the list is redrawn.
                if(this.isPlayingThisPlaylist()) {
                    Intent previousIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    this.startService(previousIntent);
                } else if(this.playlist != null) {
                    this.playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(viewId == R.id.next) {
                if(this.isPlayingThisPlaylist()) {
                    Intent nextIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    this.startService(nextIntent);
                } else if(this.playlist != null) {
                    this.playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(viewId == R.id.indicator_shuffle_box) {
                // The shuffle indicator toggles between SEQUENTIAL and SHUFFLE using the stored
                // mode.
                if(this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if(viewId == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = this.getRepeatMode();
                // The repeat indicator cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with
                // a toast for each step.
                switch(repeatMode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }

        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change; onPause clears the flag again.
        this.configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
