/*
 * Shows a fixed radio playlist in a list and drives a separately bound AudioService. onCreate
 * either asks the playlist manager service to load a saved, expandable playlist or builds the
 * playlist straight from resource arrays. onStart binds the playback and cache services and
 * registers three receivers, and onStop undoes each of these. Receivers, click handlers and menu
 * handlers share the fields playlist, audioService, statusText and the cached views, and they pass
 * through updateListView, mergePlaylist and updateNowPlaying. Repeat and shuffle modes persist in
 * shared preferences and are copied into both the screen's playlist and the service's playlist.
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

public class Radio47881 extends SherlockListActivity implements View.OnClickListener {
   /**
    * Static, so one ThemeManager serves every instance of this screen.
    */
   private static ThemeManager themeManager = new ThemeManager();
   /**
    * -1 means the theme has not been read yet; onCreate fetches the action bar theme only in that
    * case.
    */
   private int themeId = -1;
   StreamType playerType = StreamType.STREAM;
   private Toast toast = null;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;
   TextView timeView;
   SeekBar seekBar;
   /**
    * binding is set as soon as bindService is called. onStart and playTrack check bound and
    * binding so that no second bind starts, and onStop unbinds if either flag is set.
    */
   boolean bound = false;
   private boolean binding = false;
   /**
    * While these flags are false, onCreateContextMenu leaves out the ringtone, notification and
    * alarm entries, and onContextItemSelected ignores their groups.
    */
   private boolean ringtoneAllowed = false;
   private boolean notificationAllowed = false;
   private boolean alarmAllowed = false;
   private boolean shareAllowed = true;
   private boolean shareProviderEnabled = false;
   AudioService audioService;
   private TextView trackTitleView;
   /**
    * The last text passed to setTrackTitle. It is kept even when no title view exists, is saved in
    * instance state, and is compared with the no-track string by the receivers.
    */
   String statusText;
   /**
    * List scroll state captured in onSaveInstanceState and onRestoreInstanceState. onResume
    * applies it once and then drops it.
    */
   private Parcelable listState;
   Playlist playlist;
   private boolean playlistExpandable;
   /**
    * When true, the next updateListView with a bound service may start track 0 and then clears the
    * flag. onCreate sets it to false.
    */
   boolean needsListRefresh;
   private Radio47881$PlaylistManagerReceiver playlistReceiver;
   private boolean retainingInstance;
   private ImageView backgroundImage;
   /**
    * Posted on the time view one second later by updateNowPlaying while the service is playing.
    */
   Runnable timeUpdater = new Radio47881ProgressUpdateTask(this);

   /**
    * The mode goes to the service, then to this screen's playlist, and is then stored by name
    * under REPEAT_MODE so that getRepeatMode prefers it later. commit writes synchronously. A null
    * or empty toastText shows no toast, as the menu handlers do.
    */
   private void setRepeatMode(RepeatMode mode, String toastText) {
      if (this.audioService != null) {
         this.audioService.setRepeatMode(mode);
      }

      if (this.playlist != null) {
         this.playlist.setRepeatMode(mode);
      }

      SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev315366.app310068.AudioActivity", MODE_PRIVATE);
      if (prefs != null) {
         android.content.SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }

      if (toastText != null && toastText.length() > 0) {
         this.showToast(toastText);
      }

   }

   /**
    * True only when a service is bound, this screen has a playlist, and isSamePlaylist matches it
    * to the service's playlist. Most display updates and both receivers are gated on this.
    */
   final boolean isPlayingPlaylist() {
      return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
   }

   /**
    * getPhoneType returns 0, PHONE_TYPE_NONE, on devices without a phone radio. A missing
    * TelephonyManager is treated as having telephony, so only a confirmed phone-less device
    * returns false.
    */
   private boolean hasTelephony() {
      boolean result = false;
      TelephonyManager telephony = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
      if (telephony == null || telephony.getPhoneType() != 0) {
         result = true;
      }

      return result;
   }

   /**
    * Builds the share text for one item. With a title, the title is followed by a bracketed list
    * of its non-empty title, artist and album, then a space and the URI when showsUri is true. For
    * example, title "Song", artist "Band" and no album give "Song (Song, Band)". Without a title,
    * the text is the URI, or "" when that is empty. The text is then placed in the listening_to
    * format.
    */
   private String getListeningText(AudioItem item) {
      String text = "";
      if (item != null) {
         text = item.getTitle();
         if (text != null && text.length() > 0) {
            String trackTitle = item.getTitle();
            String artist = item.getArtist();
            String album = item.getAlbum();
            boolean hasTrackTitle;
            if (trackTitle != null && trackTitle.length() > 0) {
               hasTrackTitle = true;
            } else {
               hasTrackTitle = false;
            }

            boolean hasArtist;
            if (artist != null && artist.length() > 0) {
               hasArtist = true;
            } else {
               hasArtist = false;
            }

            boolean hasAlbum;
            if (album != null && album.length() > 0) {
               hasAlbum = true;
            } else {
               hasAlbum = false;
            }

            if (hasTrackTitle || hasArtist || hasAlbum) {
               text = text + " (";
               if (hasTrackTitle) {
                  text = text + trackTitle;
                  if (hasArtist) {
                     text = text + ", " + artist;
                  }

                  if (hasAlbum) {
                     text = text + ", " + album;
                  }
               } else if (hasArtist) {
                  text = text + artist;
                  if (hasAlbum) {
                     text = text + ", " + album;
                  }
               } else if (hasAlbum) {
                  text = text + album;
               }

               text = text + ")";
            }

            if (item.showsUri()) {
               if (text.length() > 0) {
                  text = text + " ";
               }

               text = text + item.getUri();
            }
         } else {
            // With no title, the URI is used, and a null or empty URI becomes "".
            text = item.getUri();
            if (text != null && text.length() > 0) {
               text = item.getUri();
            } else {
               text = "";
            }
         }
      }

      // The format string is applied even when text is empty, so the result carries at least the
      // format's fixed words.
      return this.getString(R.string.listening_to, text);
   }

   /**
    * The checks run in this order: external storage mounted, a playlist present, a valid index,
    * not a live stream, and telephony for type 1. Each failure shows a long toast. When every
    * check passes, SetRingtoneService is started with the item, the playlist folder and the type,
    * and its outcome comes back through SetRingtoneReceiver. The type values follow
    * getSoundTypeName: 1 is ringtone, 2 is notification, 4 is alarm.
    */
   private void setAsSound(int index, int type) {
      String state = Environment.getExternalStorageState();
      // "mounted" is the value of Environment.MEDIA_MOUNTED.
      if ("mounted".equals(state)) {
         if (this.playlist != null) {
            AudioItem audioItem = null;
            if (this.playlist.isValidIndex(index)) {
               audioItem = this.playlist.getItem(index);
            }

            if (audioItem != null) {
               if (audioItem.getType().isLiveStream()) {
                  Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(type)), Toast.LENGTH_LONG).show();
               } else if (!this.hasTelephony() && type == 1) {
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               } else {
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  intent.putExtra("com.mivorio.dev315366.app310068.SetRingtoneService.AUDIO_ITEM", audioItem);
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
         // getSoundTypeName throws IllegalArgumentException for any type other than 1, 2 or 4, so
         // callers must pass one of those.
         Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(type)), Toast.LENGTH_LONG).show();
      }

   }

   /**
    * Asks the playlist manager to load the saved JSON playlist. maxAge is passed through in
    * milliseconds, and the answer arrives in PlaylistManagerReceiver as PLAYLIST_LOADED or
    * PLAYLIST_NOT_LOADED.
    */
   private void loadPlaylist(long maxAge) {
      Intent intent = new Intent("com.mivorio.dev315366.app310068.Radio47881.PlaylistManager.action.LOAD", null, this, Radio47881_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME", "Radio47881_playlist.json");
      intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
      this.startService(intent);
   }

   /**
    * The first call creates the adapter, and later calls only give it the new playlist, so the
    * list keeps its adapter. A null ListView makes the whole call a no-op.
    */
   void updateListView(ListView lv) {
      if (lv != null) {
         if (this.getListAdapter() == null) {
            this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio47881));
         } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(this.playlist);
            }
         }

         // Restores the row and pixel offset that savePlaylistState stored. Both default to 0, the
         // top of the list.
         SharedPreferences prefs = this.getPreferences(0);
         if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            int top = prefs.getInt("listTop", 0);
            this.getListView().setSelectionFromTop(index, top);
         }

         boolean isCurrentPlaylist = false;
         if (this.needsListRefresh && this.playlist != null && this.audioService != null) {
            isCurrentPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
            // The condition reads isIdle() || (isActive() && !isCurrentPlaylist). Track 0 starts
            // when the service is idle, or when it is active on another playlist. The flag is
            // cleared either way, so this runs at most once per request.
            if (this.audioService.isIdle() || this.audioService.isActive() && !isCurrentPlaylist) {
               this.playTrack(0);
            }

            this.needsListRefresh = false;
         }
      }

   }

   /**
    * One Toast is reused, so quick repeated taps replace its text instead of queueing several
    * toasts. Null or empty text shows nothing.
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
    * Unlike setRepeatMode, this also writes to the service's own playlist object, which can differ
    * from this.playlist. The name is stored under PLAYLIST_MODE for getPlaylistMode.
    */
   private void setPlaylistMode(PlaylistMode mode, String toastText) {
      if (this.playlist != null) {
         this.playlist.setPlaylistMode(mode);
      }

      Playlist servicePlaylist = null;
      if (this.audioService != null) {
         servicePlaylist = this.audioService.getPlaylist();
      }

      if (servicePlaylist != null) {
         servicePlaylist.setPlaylistMode(mode);
      }

      SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev315366.app310068.AudioActivity", MODE_PRIVATE);
      if (prefs != null) {
         android.content.SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
         }
      }

      if (toastText != null && toastText.length() > 0) {
         this.showToast(toastText);
      }

   }

   /**
    * Exactly one of play and pause ends up visible. Pause shows only when the caller reports
    * playing and the service plays this screen's playlist. The buttons are looked up lazily and
    * skipped if missing.
    */
   void updatePlayPauseButtons(boolean playing) {
      boolean showPause = playing && this.isPlayingPlaylist();
      if (this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }

      if (this.playButton != null) {
         if (showPause) {
            this.playButton.setVisibility(View.GONE);
         } else {
            this.playButton.setVisibility(View.VISIBLE);
         }
      }

      if (this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }

      if (this.pauseButton != null) {
         if (showPause) {
            this.pauseButton.setVisibility(View.VISIBLE);
         } else {
            this.pauseButton.setVisibility(View.GONE);
         }
      }

   }

   /**
    * True only with a bound cache service, a non-empty URI, and an existing file at the path the
    * cache service gives for that URI.
    */
   boolean isCached(String uri) {
      return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getPath(uri)).exists();
   }

   /**
    * Sets the screen playlist's index, reads the item from the adapter, then gives the service the
    * playlist and turns autoplay off. It starts the play action with TRACK_INDEX. If the service
    * is not yet bound, it also binds with the same intent; otherwise it redraws the now-playing
    * display at once.
    */
   void playTrack(int index) {
      if (this.playlist != null) {
         this.playlist.setCurrentIndex(index);
      }

      AudioItem audioItem = (AudioItem)this.getListAdapter().getItem(index);
      if (audioItem != null && this.audioService != null) {
         this.audioService.setPlaylist(this.playlist);
         this.audioService.refresh();
         this.audioService.setAutoPlay(false);
         Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
         intent.putExtra("com.mivorio.dev315366.app310068.extra.TRACK_INDEX", index);
         this.startService(intent);
         // Clearing the cached title view makes updateNowPlaying call setTrackTitle, which finds
         // the view again and writes the new track's title.
         this.trackTitleView = null;
         if (!this.bound) {
            this.binding = true;
            this.bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
         } else {
            this.updateNowPlaying();
         }
      }

   }

   // Lets the service keep its current track when it already plays the same playlist.
   void mergePlaylist(Playlist newPlaylist) {
      // Nothing changes without both a bound service and a non-null new playlist.
      if (this.audioService != null && newPlaylist != null) {
         Playlist current = this.audioService.getPlaylist();
         if (current != null) {
            // Nothing changes without a bound service and a new playlist. If the service has no
            // playlist, the new one is installed without index matching.
            // When the service already holds this screen's playlist object, the index is left as
            // it is and only the playback state is copied.
            if (!current.isSameInstance(this.playlist)) {
               // A service playing a different playlist is left untouched. The return also skips
               // the setPlaylist and refresh below.
               if (!current.isSamePlaylist(newPlaylist)) {
                  return;
               }

               // The service's index is kept only if the item at that index in its old playlist is
               // still the service's current item. Otherwise the current item is searched for in
               // the new playlist, first as an item and then by URI. For example, if the track
               // moved from slot 3 to slot 5, indexOf returns 5.
               int index = current.getCurrentIndex();
               if (index == -1 || !AudioItem.isSameItem(current.getItem(index), this.audioService.getCurrentItem())) {
                  AudioItem item = this.audioService.getCurrentItem();
                  if (item != null) {
                     index = newPlaylist.indexOf(item);
                     if (index == -1) {
                        index = newPlaylist.indexOfUri(item.getUri());
                     }
                  } else {
                     index = -1;
                  }
               }

               // A result of -1, when the track is not found or the service has no current item,
               // leaves the new playlist's own index unchanged.
               if (newPlaylist.isValidIndex(index)) {
                  newPlaylist.setCurrentIndex(index);
               }
            }

            // The service's playback state is copied in both the same-instance and matched cases,
            // so the list can show playing or paused correctly.
            newPlaylist.setPlaybackState(this.audioService.getState());
         }

         // The service ends up holding the new playlist, including when it had none before.
         this.audioService.setPlaylist(newPlaylist);
         this.audioService.refresh();
      }
   }

   /**
    * The time view is looked up lazily and kept once found. Nothing happens if the layout lacks
    * it.
    */
   void setTimeText(String time) {
      if (this.timeView == null) {
         this.timeView = (TextView)this.findViewById(R.id.time_current);
      }

      if (this.timeView != null) {
         this.timeView.setText(time);
      }

   }

   /**
    * After blinking stops, the time text is made visible, whatever visibility the blinker left it
    * with. Without a cached time view, nothing is done.
    */
   void stopTimeBlinking() {
      if (this.timeBlinker != null && this.timeView != null) {
         this.timeBlinker.stopBlinking();
         this.timeView.setVisibility(View.VISIBLE);
      }
   }

   void startTimeBlinking() {
      if (this.timeBlinker != null) {
         this.timeBlinker.startBlinking();
      }
   }

   /**
    * Both the seek bar and the time text go back to zero. This is used when playback stops.
    */
   void resetSeekBar() {
      if (this.seekBar == null) {
         this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
      }

      if (this.seekBar != null) {
         this.seekBar.setProgress(0);
      }

      this.setTimeText("0:00");
   }

   /**
    * Runs only while the service plays this screen's playlist. The title is fetched only when no
    * title view is cached, for example after playTrack. A position of -1 shows as 0:00. While
    * playing, timeUpdater is posted after 1000 ms. The buttons are updated last from the service's
    * actual state.
    */
   final void updateNowPlaying() {
      if (this.audioService != null && this.isPlayingPlaylist()) {
         if (this.audioService.hasCurrentTrack()) {
            if (this.trackTitleView == null) {
               this.setTrackTitle(this.audioService.getNowPlayingText());
            }

            int position = this.audioService.getPosition();
            if (position != -1) {
               this.setTimeText(TimeFormatter.format(position));
            } else {
               this.setTimeText("0:00");
            }

            if (this.audioService.isPlaying() && this.timeView != null) {
               this.timeView.postDelayed(this.timeUpdater, 1000L);
            }
         } else {
            this.setTimeText("0:00");
         }

         this.updatePlayPauseButtons(this.audioService.isPlaying());
      }

   }

   /**
    * statusText is set before the view lookup, so the text survives for instance state and the
    * receivers' checks even when the view is missing.
    */
   void setTrackTitle(String text) {
      this.statusText = text;
      if (this.trackTitleView == null) {
         this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
      }

      if (this.trackTitleView != null) {
         this.trackTitleView.setText(text);
      }

   }

   /**
    * The mode setPlaylistMode stored, else the playlist's or the service's, else SEQUENTIAL.
    */
   final PlaylistMode getPlaylistMode() {
      // valueOf throws IllegalArgumentException if the stored string is not a PlaylistMode name.
      String stored = this.getSharedPreferences("com.mivorio.dev315366.app310068.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
      PlaylistMode mode = stored != null ? PlaylistMode.valueOf(stored) : null;
      if (mode == null) {
         if (this.playlist != null) {
            mode = this.playlist.getPlaylistMode();
         } else if (this.audioService != null) {
            mode = this.audioService.getPlaylistMode();
         } else {
            mode = PlaylistMode.SEQUENTIAL;
         }
      }

      return mode;
   }

   /**
    * The mode setRepeatMode stored, else the playlist's, else OFF.
    */
   final RepeatMode getRepeatMode() {
      String stored = this.getSharedPreferences("com.mivorio.dev315366.app310068.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", null);
      if (stored != null) {
         // As with the playlist mode, a stored name that is not a RepeatMode makes valueOf throw.
         return RepeatMode.valueOf(stored);
      }

      return this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
   }

   /**
    * Records the first visible row and its top offset in pixels, with 0 when the list has no
    * children, under listIndex and listTop for updateListView. It also records the playlist's
    * playback state and current track. commit writes synchronously, so the values are on disk when
    * onPause returns.
    */
   private void savePlaylistState() {
      int index = this.getListView().getFirstVisiblePosition();
      View firstChild = this.getListView().getChildAt(0);
      int top = firstChild == null ? 0 : firstChild.getTop();
      SharedPreferences prefs = this.getPreferences(0);
      if (prefs != null) {
         android.content.SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putInt("listIndex", index);
            editor.putInt("listTop", top);
            if (this.playlist != null) {
               editor.putString("playerState", this.playlist.getPlaybackState().name());
               editor.putInt("currentTrack", this.playlist.getCurrentIndex());
            }

            editor.commit();
         }
      }

   }

   /**
    * Chooses share text in this order. First comes the service's now-playing text, skipped when
    * empty or equal to the no-track string, followed by the URI when the item shows it. Failing
    * that, it uses the screen playlist's current item through getListeningText. If the text is
    * still empty, it uses the theme title. The result is a plain-text SEND intent.
    */
   private Intent createShareIntent() {
      String shareText = "";
      if (this.audioService != null && this.audioService.hasCurrentTrack()) {
         String trackName = this.audioService.getNowPlayingText();
         if (trackName != null && trackName.length() > 0 && !trackName.equals(this.getString(R.string.no_track))) {
            shareText = this.getString(R.string.listening_to, trackName);
         }

         AudioItem audioItem = this.audioService.getCurrentItem();
         if (audioItem != null && audioItem.showsUri()) {
            if (shareText.length() > 0) {
               shareText = shareText + " ";
            }

            shareText = shareText + audioItem.getUri();
         }
      } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
         shareText = this.getListeningText(this.playlist.getCurrentItem());
      }

      if (shareText.length() == 0) {
         shareText = this.getString(R.string.listening_to, ActionBarHelper.getThemeTitle(this, this.themeId));
      }

      Intent intent = new Intent("android.intent.action.SEND");
      intent.setType("text/plain");
      intent.putExtra("android.intent.extra.TEXT", shareText);
      return intent;
   }

   /**
    * The intent carries only the file name. The playlist itself reaches the manager through its
    * static current-playlist slot, which must be set before startService.
    */
   final void savePlaylist() {
      Intent intent = new Intent("com.mivorio.dev315366.app310068.Radio47881.PlaylistManager.action.SAVE", null, this, Radio47881_PlaylistManager.class);
      intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME", "Radio47881_playlist.json");
      Radio47881_PlaylistManager.setCurrentPlaylist(this.playlist);
      this.startService(intent);
   }

   /**
    * Clearing progressWhenReady stops a later onCreateOptionsMenu from bringing the spinner back.
    */
   final void hideRefreshProgress() {
      if (this.refreshMenuItem != null) {
         this.refreshMenuItem.setActionView((View)null);
      }

      this.progressWhenReady = false;
   }

   /**
    * Set when a spinner was requested before the refresh menu item existed. onCreateOptionsMenu
    * then shows it once the item is found.
    */
   private boolean progressWhenReady;
   /**
    * Whether the options menu keeps the refresh item. It is true only for an expandable playlist
    * and is kept across recreation in instance state.
    */
   private boolean needRefreshAction;
   private MenuItem refreshMenuItem;

   /**
    * Shows the spinner now if the menu item exists. Otherwise it only records the request for
    * onCreateOptionsMenu.
    */
   private void showRefreshProgress() {
      if (this.refreshMenuItem != null) {
         this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         this.progressWhenReady = false;
      } else {
         this.progressWhenReady = true;
      }

   }

   /**
    * Builds a playlist shell with the fixed id and the current shuffle mode, publishes it through
    * the manager's static slot, and sends EXPAND with the resource array ids. With
    * SAVE_AFTER_EXPANDING, the manager also saves the result, and PlaylistManagerReceiver handles
    * PLAYLIST_EXPANDED. Repeat is set to OFF here, and the receiver later applies the stored
    * repeat mode again.
    */
   final void expandPlaylist() {
      Intent intent = new Intent("com.mivorio.dev315366.app310068.Radio47881.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio47881_PlaylistManager.class);
      Playlist plist = (new PlaylistBuilder(this)).setId("Radio47881/radio_playlist_310068_315366_47881").setLoadMode(LoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setActivityName(this.getClass().getName()).build();
      // If the builder returns null, a toast is shown and the existing list is redrawn. No request
      // is sent and no spinner starts.
      if (plist != null) {
         Radio47881_PlaylistManager.setCurrentPlaylist(plist);
      } else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         ListView listView = this.getListView();
         this.updateListView(listView);
         return;
      }

      intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILES_RES_ID", R.array.Radio47881_track_files);
      intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio47881_track_titles);
      intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio47881_track_descriptions);
      intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio47881_track_types);
      intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.FILENAME", "Radio47881_playlist.json");
      intent.putExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      this.startService(intent);
      this.showRefreshProgress();
   }

   /**
    * Maps 1 to ringtone, 2 to notification and 4 to alarm. Case 3 falls into default and throws,
    * which is why the alarm context menu group passes 4. Case 4 is last, so it needs no break.
    */
   private String getSoundTypeName(int type) {
      String result;

      switch(type) {
         case 1:
            result = this.getString(R.string.ringtone);
            break;
         case 2:
            result = this.getString(R.string.notification_sound);
            break;
         case 3:
         default:
            throw new IllegalArgumentException("Invalid type: " + type);
         case 4:
            result = this.getString(R.string.alarm_sound);
      }

      return result;
   }

   /**
    * Both connections receive this activity. The playback connection is also the one that
    * playTrack and onStart bind with and onStop unbinds.
    */
   private ServiceConnection serviceConnection = new Radio47881PlaybackServiceConnection(this);
   private Radio47881$AudioServiceReceiver audioServiceReceiver;
   private Radio47881$SetRingtoneReceiver ringtoneReceiver;
   AudioCacheService audioCacheService;
   private ServiceConnection audioCacheConnection = new Radio47881CacheServiceConnection(this);
   boolean audioCacheBound;
   /**
    * Track info dialog content and scroll offset. They are saved in onSaveInstanceState and read
    * back in onCreate so an open dialog survives recreation.
    */
   int trackInfoScrollY;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * The item whose info is being fetched. A non-null value in saved state tells onCreate the
    * dialog was in progress.
    */
   AudioItem gettingTrackInfo;
   boolean showingTrackInfo;
   private View trackInfoView;
   /**
    * The running info loader. onDestroy cancels it.
    */
   AsyncLoader loadTask;
   private Radio47881CacheSyncTask cacheSyncTask;
   private int lastRotation = -1;
   TimeBlinker timeBlinker = new TimeBlinker(new Radio47881BlinkTask(this));
   /**
    * Added to a list row position to get the playlist index. It stays 0 unless assigned, so rows
    * and tracks match one to one.
    */
   private int positionOffset;
   AudioCacheStore audioCacheStore;
   boolean timeBlinkVisible = false;
   /**
    * Created on the UI thread, so runnables posted from onPrepareDialog run there.
    */
   private final Handler uiHandler = new Handler();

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
    * Play gives the service this playlist and starts its current index, or 0 without a playlist.
    * Pause and stop only forward the action. Previous and next go to the service when it plays
    * this playlist; otherwise they move the screen playlist's index and redraw the rows. Shuffle
    * toggles between SEQUENTIAL and SHUFFLE. Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to
    * OFF, with a toast for each.
    */
   @Override
   public void onClick(View v) {
      if (v != null) {
         int id = v.getId();
         if (id == R.id.play) {
            if (this.audioService != null) {
               this.audioService.setPlaylist(this.playlist);
               this.audioService.refresh();
               Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
               intent.putExtra("com.mivorio.dev315366.app310068.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
               intent.putExtra("com.mivorio.dev315366.app310068.extra.PLAYER_TYPE", 3);
               this.startService(intent);
            }
         } else if (id == R.id.pause) {
            if (this.audioService != null) {
               this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
         } else if (id == R.id.stop) {
            if (this.audioService != null) {
               this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
         } else if (id == R.id.prev) {
            if (this.isPlayingPlaylist()) {
               this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
               this.playlist.previous();
               BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (id == R.id.next) {
            if (this.isPlayingPlaylist()) {
               this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            } else if (this.playlist != null) {
               this.playlist.next(AdvanceMode.MANUAL);
               BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
               if (adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            } else {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         } else if (id == R.id.indicator_shuffle_box) {
            if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
               this.setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
            } else {
               this.setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            }
         } else if (id == R.id.indicator_repeat_box) {
            RepeatMode repeatMode = this.getRepeatMode();
            switch (repeatMode) {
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
   public void onCreate(Bundle savedInstanceState) {
      // The layout must be set before any findViewById below, and the controls stub must be
      // inflated before the buttons are looked up.
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.audio_list);
      // The controls are inflated from a ViewStub. setInflatedId(View.NO_ID) keeps the ids
      // inside radio_controls, which the findViewById calls below depend on. If inflation returns
      // no view, the stub is hidden.
      ViewStub controlsView = (ViewStub)this.findViewById(R.id.music_controls);
      View controls;
      if (controlsView != null) {
         controlsView.setLayoutResource(R.layout.radio_controls);
         controlsView.setInflatedId(View.NO_ID);
         controls = controlsView.inflate();
         if (controls == null) {
            controlsView.setVisibility(View.GONE);
         } else {
            TextView titleView = (TextView)controls.findViewById(R.id.track_title);
            if (titleView != null) {
               try {
                  titleView.setTextColor(ColorParser.parseColor("#bebebe"));
               } catch (IllegalArgumentException e) {
                  // Keep the default text color.
               }
            }
         }
      }

      // The buttons are cached and given this activity as their click listener, which onClick
      // dispatches by view id.
      if (this.playButton == null) {
         this.playButton = (ImageButton)this.findViewById(R.id.play);
      }

      if (this.playButton != null) {
         this.playButton.setOnClickListener(this);
      }

      if (this.pauseButton == null) {
         this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }

      if (this.pauseButton != null) {
         this.pauseButton.setOnClickListener(this);
      }

      if (this.stopButton == null) {
         this.stopButton = (ImageButton)this.findViewById(R.id.stop);
      }

      if (this.stopButton != null) {
         this.stopButton.setOnClickListener(this);
      }

      // The theme is read only while still unset. onStart applies it to the action bar again.
      if(themeId == -1)
         themeId = ActionBarHelper.getActionBarTheme(this);
      ActionBar actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         ActionBarHelper.setHomeOptions(actionBar, false, themeManager.getThemeStyle(this, "list"));
         ActionBarHelper.applyActionBarTheme(actionBar, themeId);
      }

      ListView lv = this.getListView();
      this.registerForContextMenu(lv);
      this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
      if (this.backgroundImage != null) {
         ImageLoader.loadResourceInto(this.backgroundImage, this.getResources(), R.drawable.radio47881_background_image);
      }

      controls = this.findViewById(R.id.background_frosting);
      if (controls != null) {
         controls.setBackgroundColor(2134061875);
      }

      boolean wasShowingTrackInfo = false;
      // wasShowingTrackInfo is true when the dialog was open or info was still loading. It later
      // chooses a max age of 0 for the load.
      if (savedInstanceState != null) {
         this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         this.gettingTrackInfo = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
         wasShowingTrackInfo = this.showingTrackInfo || this.gettingTrackInfo != null;
         this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         this.statusText = savedInstanceState.getString("StatusText");
         if (this.statusText != null) {
            this.setTrackTitle(this.statusText);
         }

         this.progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      this.needsListRefresh = false;
      // If the manager is idle, an expandable playlist is loaded from disk, accepting a saved copy
      // up to 86,400,000 ms, or 24 hours, old. It passes 0 when track info was on screen. A
      // non-expandable playlist is built directly from the four resource arrays with the stored
      // modes and shown at once.
      if (!Radio47881_PlaylistManager.isLoadingOrExpanding(this)) {
         this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio47881_track_types, R.array.Radio47881_track_files);
         if (this.playlistExpandable) {
            this.needRefreshAction = true;
            long maxAge = !this.showingTrackInfo && !wasShowingTrackInfo ? 86400000L : 0L;
            this.loadPlaylist(maxAge);
         } else {
            this.playlist = (new PlaylistBuilder(this)).setId("Radio47881/radio_playlist_310068_315366_47881").setTracks(this, R.array.Radio47881_track_files, R.array.Radio47881_track_titles, R.array.Radio47881_track_descriptions, R.array.Radio47881_track_types).setLoadMode(LoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setActivityName(this.getClass().getName()).build();
            this.updateListView(lv);
         }
      } else {
         // While the manager is busy, its result arrives through the receiver. On a fresh start,
         // this only works out whether the refresh action is needed and shows the spinner during
         // an expansion.
         if (savedInstanceState == null) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio47881_track_types, R.array.Radio47881_track_files);
            this.needRefreshAction = this.playlistExpandable;
         }

         if (Radio47881_PlaylistManager.isExpanding(this)) {
            this.showRefreshProgress();
         }
      }

      // Makes the hardware volume keys adjust the music stream while this screen is in front.
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      LifecycleTracker.onActivityCreated(this);
      PlayerBinder.attach(this);
      Display display = ((WindowManager)this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
      if (display != null) {
         this.lastRotation = display.getRotation();
      }

   }

   /**
    * Id 0 is the about dialog. Id 2 is the track info dialog, whose view is kept in trackInfoView
    * for onPrepareDialog and onSaveInstanceState. Id 3 is an indeterminate progress dialog shown
    * while info loads; cancelling it uses CancelTaskOnCancelListener.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch (id) {
         case 0:
            dialog = DialogFactory.createAboutDialog(this);
            break;
         case 2:
            this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Radio47881TrackInfoOkListener(this)).setOnCancelListener(new Radio47881TrackInfoCancelListener(this)).create();
            break;
         case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(this.getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
            break;
         default:
            dialog = super.onCreateDialog(id);
            break;
      }

      return dialog;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = this.getSupportMenuInflater();
      inflater.inflate(R.menu.radio_list_options_menu, menu);
      MenuItem shareItem;
      // The share action provider is used only when shareProviderEnabled is set; otherwise the
      // share item is removed and no provider is configured.
      if (this.shareProviderEnabled) {
         shareItem = menu.findItem(R.id.share);
         if (shareItem != null) {
            ShareActionProvider mShareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
            mShareActionProvider.setShareHistoryFileName("share_history.xml");
            mShareActionProvider.setShareIntent(this.createShareIntent());
         }
      } else {
         menu.removeItem(R.id.share);
      }

      inflater.inflate(R.menu.default_options_menu, menu);
      // The refresh item stays only for an expandable playlist. Here a spinner requested before
      // the menu existed is finally shown.
      if (this.needRefreshAction) {
         this.refreshMenuItem = menu.findItem(R.id.refresh);
         if (this.progressWhenReady) {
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
   protected void onStart() {
      super.onStart();
      LifecycleTracker.onActivityStarted(this);
      ActionBarHelper.applyActionBarTheme(this.getSupportActionBar(), themeId);
      this.playerType = PodcastPreferences.getDefaultPlayMode(this);
      // The playback service is bound with the START action unless a bind is already done or
      // pending, and the cache service is bound unless already bound. Each receiver is registered
      // only when its field is null, which pairs with onStop unregistering it and clearing the
      // field.
      if (!this.bound && !this.binding) {
         this.binding = true;
         Intent intent = new Intent("com.mivorio.dev315366.app310068.audio.action.START", null, this, AudioService.class);
         intent.putExtra("com.mivorio.dev315366.app310068.extra.PLAYER_TYPE", 3);
         this.bindService(intent, this.serviceConnection, BIND_AUTO_CREATE);
      }

      if (!this.audioCacheBound) {
         this.bindService(new Intent(this, AudioCacheService.class), this.audioCacheConnection, BIND_AUTO_CREATE);
      }

      if (this.audioServiceReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app310068.broadcast.STATE_CHANGED");
         filter.addAction("com.mivorio.dev315366.app310068.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.mivorio.dev315366.app310068.broadcast.POSITION_CHANGED");
         filter.addAction("com.mivorio.dev315366.app310068.broadcast.TRACK_CHANGED");
         filter.addAction("com.mivorio.dev315366.app310068.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.audioServiceReceiver = new Radio47881$AudioServiceReceiver(this);
         if (this.audioServiceReceiver != null) {
            this.registerReceiver(this.audioServiceReceiver, filter);
         }
      }

      if (this.ringtoneReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app310068.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.mivorio.dev315366.app310068.SetRingtoneService.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.ringtoneReceiver = new Radio47881$SetRingtoneReceiver(this);
         if (this.ringtoneReceiver != null) {
            this.registerReceiver(this.ringtoneReceiver, filter);
         }
      }

      if (this.playlistReceiver == null) {
         IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app310068.Radio47881.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.mivorio.dev315366.app310068.Radio47881.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.mivorio.dev315366.app310068.Radio47881.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.mivorio.dev315366.app310068.Radio47881.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.mivorio.dev315366.app310068.Radio47881.PlaylistManager.broadcast.ERROR");
         filter.addCategory("android.intent.category.DEFAULT");
         this.playlistReceiver = new Radio47881$PlaylistManagerReceiver(this);
         if (this.playlistReceiver != null) {
            this.registerReceiver(this.playlistReceiver, filter);
         }
      }

      // Redraws title, time and buttons from the service's state as the screen becomes visible.
      this.updateNowPlaying();
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      // Only an expandable playlist is re-synced. A manager status of EXPANDED triggers a fresh
      // expansion, and SAVED reloads the saved file with a 24-hour max age.
      if (this.playlistExpandable) {
         LifecycleTracker.onActivityRestarted();
         PlaylistStatus status = Radio47881_PlaylistManager.readStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            this.expandPlaylist();
         } else if (status == PlaylistStatus.SAVED) {
            this.loadPlaylist(86400000L);
         }
      }
   }

   @Override
   protected void onPause() {
      LifecycleTracker.onActivityPaused(this);
      super.onPause();
      // The scroll position and player state are written on every pause, so updateListView can
      // restore them on the next start.
      this.savePlaylistState();
      this.retainingInstance = false;
   }

   @Override
   protected void onResume() {
      super.onResume();
      // The saved list state is applied once and then cleared, so later resumes keep the user's
      // current scroll.
      if (this.listState != null) {
         this.getListView().onRestoreInstanceState(this.listState);
         this.listState = null;
      }

      LifecycleTracker.onActivityResumed(this);
   }

   @Override
   protected void onStop() {
      super.onStop();
      // An expandable playlist is saved unless the manager is already saving or expanding.
      if (this.playlistExpandable && !Radio47881_PlaylistManager.isSavingOrExpanding(this)) {
         this.savePlaylist();
      }

      // Cancels a cache sync pass that is still running.
      if (this.cacheSyncTask != null) {
         this.cacheSyncTask.cancel(true);
         this.cacheSyncTask = null;
      }

      // Both bound and pending binds are undone, and both flags are cleared so onStart binds
      // again.
      if (this.bound || this.binding) {
         this.unbindService(this.serviceConnection);
         this.bound = false;
         this.binding = false;
      }

      if (this.audioCacheBound) {
         this.unbindService(this.audioCacheConnection);
         this.audioCacheBound = false;
      }

      if (this.audioServiceReceiver != null) {
         this.unregisterReceiver(this.audioServiceReceiver);
         this.audioServiceReceiver = null;
      }

      if (this.ringtoneReceiver != null) {
         this.unregisterReceiver(this.ringtoneReceiver);
         this.ringtoneReceiver = null;
      }

      if (this.playlistReceiver != null) {
         this.unregisterReceiver(this.playlistReceiver);
         this.playlistReceiver = null;
      }

      // The cached title view and seek bar are dropped so they are looked up again after the next
      // start. The spinner is hidden because the menu item may not survive.
      this.trackTitleView = null;
      this.seekBar = null;
      this.hideRefreshProgress();
      LifecycleTracker.onActivityStopped(this);
   }

   @Override
   protected void onDestroy() {
      LifecycleTracker.onActivityDestroyed(this);
      super.onDestroy();
      // A running info loader is cancelled, and references to the service and the background image
      // are dropped.
      if (this.loadTask != null) {
         this.loadTask.cancel(true);
         this.loadTask = null;
      }

      this.gettingTrackInfo = null;
      this.audioService = null;
      if (this.backgroundImage != null) {
         this.backgroundImage.setImageDrawable(null);
         this.backgroundImage.setBackgroundDrawable(null);
         this.backgroundImage = null;
      }

   }

   @Override
   protected void onUserLeaveHint() {
   }

   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {
      // Row position plus positionOffset gives the playlist index. For example, row 2 with offset
      // 0 plays track 2. Negative results are ignored.
      int trackNumber = position + this.positionOffset;
      if (trackNumber >= 0) {
         this.playTrack(trackNumber);
      }

      super.onListItemClick(l, v, position, id);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean result = false;
      // result true means the item was handled here. Both shuffle items leave it false, so
      // ActionBarHelper and the superclass also receive them. The repeat items count as handled
      // only with a playlist.
      switch(item.getItemId()) {
         case R.id.stop:
            if (this.audioService != null) {
               this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }

            result = true;
            break;
         case R.id.refresh:
            this.savePlaylistState();
            this.expandPlaylist();
            result = true;
            break;
         case R.id.share:
            this.startActivity(this.createShareIntent());
            result = true;
            break;
         case R.id.shuffle_mode_on:
            this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
         case R.id.shuffle_mode_off:
            this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
         case R.id.repeat_mode_off:
            if (this.playlist != null) {
               this.setRepeatMode(RepeatMode.OFF, null);
               result = true;
            }
            break;
         case R.id.repeat_mode_single:
            if (this.playlist != null) {
               this.setRepeatMode(RepeatMode.ONE_TRACK, null);
               result = true;
            }
            break;
         case R.id.repeat_mode_all:
            if (this.playlist != null) {
               this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
               result = true;
            }
            break;
         case R.id.goto_current_track:
            if (this.playlist != null) {
               AudioService service = this.audioService;
               // Scrolls to the service's current index only when it plays this playlist and has a
               // track. Every other case falls through to the no-current-track toast.
               if (this.isPlayingPlaylist() && service.hasCurrentTrack()) {
                  this.getListView().setSelection(service.getPlaylist().getCurrentIndex());
                  result = true;
                  break;
               }
            }

            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            result = true;
            break;
         default:
            break;
      }

      return result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);
      // Each entry's item id holds the list row position, not the playlist index;
      // onContextItemSelected adds positionOffset back. Group ids choose the action: 6 is info, 1
      // ringtone (only with telephony), 2 notification, 3 alarm and 4 share.
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      int index = info.position + this.positionOffset;
      if (this.playlist != null && this.playlist.isValidIndex(index)) {
         AudioItem audioItem = this.playlist.getItem(index);
         if (audioItem != null) {
            menu.setHeaderTitle(audioItem.getTitle());
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
         } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         if (this.ringtoneAllowed && this.hasTelephony()) {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
         }

         if (this.notificationAllowed) {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
         }

         if (this.alarmAllowed) {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
         }

         if (this.shareAllowed) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
         }
      }

   }

   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean result;
      int position = item.getItemId();
      // An item id of -1 carries no row, so it goes straight to the superclass.
      if (position != -1) {
         result = true;
         int actualIndex = position + this.positionOffset;
         // An unknown group returns the superclass's answer directly. Every known group reports
         // true even when its flag or checks stop it from acting.
         switch(item.getGroupId()) {
            case 1:
               if (this.ringtoneAllowed) {
                  this.setAsSound(actualIndex, 1);
               }
               break;
            case 2:
               if (this.notificationAllowed) {
                  this.setAsSound(actualIndex, 2);
               }
               break;
            case 3:
               if (this.alarmAllowed) {
                  // The alarm group passes type 4, the value getSoundTypeName accepts for alarms.
                  this.setAsSound(actualIndex, 4);
               }
               break;
            case 4:
               if (this.shareAllowed) {
                  Intent intent = null;
                  if (this.playlist != null) {
                     AudioItem audioItem = this.playlist.getItem(actualIndex);
                     if (audioItem != null) {
                        String listeningText = this.getListeningText(audioItem);
                        if (listeningText.length() == 0) {
                           listeningText = this.getString(R.string.listening_to, ActionBarHelper.getThemeTitle(this, this.themeId));
                        }

                        intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", listeningText);
                     } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     }
                  } else {
                     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }

                  if (intent != null) {
                     this.startActivity(intent);
                  }
               }
               break;
            case 6:
               if (this.playlist != null) {
                  AudioItem audioItem = this.playlist.getItem(actualIndex);
                  if (audioItem != null) {
                     this.gettingTrackInfo = audioItem;
                     // Stores the chosen item and opens dialog 3, whose onPrepareDialog starts the
                     // info loader.
                     this.showDialog(3);
                  }
               }
               break;
            case 11:
               if (this.playlist != null) {
                  AudioItem audioItem = this.playlist.getItem(actualIndex);
                  // Downloads only downloadable items that are not live streams. A bound cache
                  // service is called directly; otherwise a DOWNLOAD intent reaches the cache
                  // service. Group 11 asks for autoplay, and group 12 does not.
                  if (audioItem != null && audioItem.isDownloadable()) {
                     if (!audioItem.getType().isLiveStream()) {
                        if (this.audioCacheService != null) {
                           this.audioCacheService.download(audioItem.getUri(), false, true);
                        } else {
                           Intent downloadAndPlayIntent = new Intent("com.mivorio.dev315366.app310068.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                           downloadAndPlayIntent.putExtra("com.mivorio.dev315366.app310068.extra.FROM_URI", audioItem.getUri());
                           downloadAndPlayIntent.putExtra("com.mivorio.dev315366.app310068.extra.AUTOPLAY", true);
                           this.startService(downloadAndPlayIntent);
                        }
                     }
                  }
               }
               break;
            case 12:
               if (this.playlist != null) {
                  AudioItem audioItem = this.playlist.getItem(actualIndex);
                  if (audioItem != null && audioItem.isDownloadable()) {
                     if (!audioItem.getType().isLiveStream()) {
                        if (this.audioCacheService != null) {
                           this.audioCacheService.download(audioItem.getUri(), false, false);
                        } else {
                           Intent downloadIntent = new Intent("com.mivorio.dev315366.app310068.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                           downloadIntent.putExtra("com.mivorio.dev315366.app310068.extra.FROM_URI", audioItem.getUri());
                           downloadIntent.putExtra("com.mivorio.dev315366.app310068.extra.AUTOPLAY", false);
                           this.startService(downloadIntent);
                        }
                     }
                  }
               }
               break;
            case 13:
               if (this.playlist != null && this.audioCacheService != null) {
                  AudioItem audioItem = this.playlist.getItem(actualIndex);
                  if (audioItem != null) {
                     this.audioCacheService.cancelDownload(audioItem.getUri());
                  }
               }
               break;
            case 14:
               this.playTrack(actualIndex);
               break;
            case 15:
               this.playTrack(actualIndex);
               break;
            case 16:
               if (this.audioService != null && this.playlist != null) {
                  // Pause, stop and reset act as the current track only when the chosen row is the
                  // current index of the playlist the service is playing.
                  boolean isCurrent = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(actualIndex);
                  if (isCurrent) {
                     this.audioService.refresh();
                     this.audioService.setAutoPlay(false);
                     Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                     this.startService(pauseIntent);
                  }
               }
               break;
            case 17:
               if (this.audioService != null && this.playlist != null) {
                  boolean isCurrent = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(actualIndex);
                  if (isCurrent) {
                     this.audioService.refresh();
                     this.audioService.setAutoPlay(false);
                     Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                     this.startService(stopIntent);
                  }
               }
               break;
            case 18:
               if (this.audioService != null && this.playlist != null) {
                  boolean isCurrent = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(actualIndex);
                  boolean updateView = false;
                  // For the current track, the service resets its position and the cached progress
                  // is zeroed if the cache service is bound. For any other track, only the cached
                  // progress is zeroed, and only with a bound cache service. The rows are redrawn
                  // only if something changed.
                  if (isCurrent) {
                     this.audioService.refresh();
                     this.audioService.setAutoPlay(false);
                     this.audioService.resetPosition();
                     if (this.audioCacheService != null) {
                        this.audioCacheService.setProgress(this.playlist.getItemUri(actualIndex), 0);
                     }
                     updateView = true;
                  } else if (this.audioCacheService != null) {
                     this.audioCacheService.setProgress(this.playlist.getItemUri(actualIndex), 0);
                     updateView = true;
                  }

                  if (updateView) {
                     BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                     if (adapter != null) {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }
               break;
            case 19:
               if (this.playlist != null) {
                  AudioItem audioItem = this.playlist.getItem(actualIndex);
                  if (audioItem != null) {
                     // Deletes the item's cached file, directly through a bound cache service or
                     // otherwise with a DELETE intent.
                     if (this.audioCacheService != null) {
                        this.audioCacheService.deleteItem(audioItem.getUri());
                     } else {
                        Intent deleteIntent = new Intent("com.mivorio.dev315366.app310068.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                        deleteIntent.putExtra("com.mivorio.dev315366.app310068.extra.FROM_URI", audioItem.getUri());
                        this.startService(deleteIntent);
                     }
                  }
               }
               break;
            default:
               return super.onContextItemSelected(item);
         }
      } else {
         result = super.onContextItemSelected(item);
      }

      return result;
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // The list state is kept both in the bundle and in the field. The dialog's scroll offset is
      // read live only while it is showing; otherwise the last stored value is saved unchanged.
      this.listState = this.getListView().onSaveInstanceState();
      outState.putParcelable("listState", this.listState);
      if (this.gettingTrackInfo != null) {
         outState.putParcelable("GettingTrackInfo", this.gettingTrackInfo);
      }

      outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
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
      outState.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
      outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
      outState.putString("StatusText", this.statusText);
   }

   @Override
   protected void onRestoreInstanceState(Bundle state) {
      super.onRestoreInstanceState(state);
      // Held until onResume, which applies it to the list.
      this.listState = state.getParcelable("listState");
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
      // Marks that a configuration change is under way. onPause resets the flag.
      this.retainingInstance = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      if (id == 2) {
         // Each optional field has a heading, a divider line and a text view, shown together when
         // its value is non-empty and all hidden otherwise. A missing title shows the no-title
         // string instead.
         if (this.showingTrackInfo && this.trackInfoView != null) {
            TextView titleView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if (titleView != null) {
               if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                  titleView.setText(this.trackInfoTitle);
               } else {
                  titleView.setText(this.getString(R.string.track_has_no_title));
               }
            }

            View heading = this.trackInfoView.findViewById(R.id.artist_heading);
            View line = this.trackInfoView.findViewById(R.id.artist_line);
            TextView text = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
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
            } else {
               if (heading != null) {
                  heading.setVisibility(View.GONE);
               }

               if (line != null) {
                  line.setVisibility(View.GONE);
               }

               if (text != null) {
                  text.setVisibility(View.GONE);
               }
            }

            heading = this.trackInfoView.findViewById(R.id.album_heading);
            line = this.trackInfoView.findViewById(R.id.album_line);
            text = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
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
            } else {
               if (heading != null) {
                  heading.setVisibility(View.GONE);
               }

               if (line != null) {
                  line.setVisibility(View.GONE);
               }

               if (text != null) {
                  text.setVisibility(View.GONE);
               }
            }

            heading = this.trackInfoView.findViewById(R.id.year_heading);
            line = this.trackInfoView.findViewById(R.id.year_line);
            text = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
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
            } else {
               if (heading != null) {
                  heading.setVisibility(View.GONE);
               }

               if (line != null) {
                  line.setVisibility(View.GONE);
               }

               if (text != null) {
                  text.setVisibility(View.GONE);
               }
            }

            heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            line = this.trackInfoView.findViewById(R.id.shoutcast_line);
            text = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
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
            } else {
               if (heading != null) {
                  heading.setVisibility(View.GONE);
               }

               if (line != null) {
                  line.setVisibility(View.GONE);
               }

               if (text != null) {
                  text.setVisibility(View.GONE);
               }
            }

            heading = this.trackInfoView.findViewById(R.id.description_heading);
            line = this.trackInfoView.findViewById(R.id.description_line);
            text = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
               if (heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }

               if (line != null) {
                  line.setVisibility(View.VISIBLE);
               }

               if (text != null) {
                  text.setText(this.trackInfoDescription);
                  text.setVisibility(View.VISIBLE);
                  ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null) {
                     // The scroll is posted so ScrollRunnable runs after the new text is laid out.
                     scrollView.post(new ScrollRunnable(this, scrollView));
                  }
               }
            } else {
               if (heading != null) {
                  heading.setVisibility(View.GONE);
               }

               if (line != null) {
                  line.setVisibility(View.GONE);
               }

               if (text != null) {
                  text.setVisibility(View.GONE);
               }
            }
         }
      } else if (id == 3) {
         AudioItem audioItem = this.gettingTrackInfo;
         if (audioItem != null) {
            // Live streams get their info remotely from the stream URI. Assets are opened from the
            // APK, and other tracks are fetched remotely. The task is kept in loadTask so
            // onDestroy can cancel it.
            if (audioItem.getType().isLiveStream()) {
               this.gettingTrackInfo = audioItem;
               Radio47881StationInfoDialogCallback metadataCallback = new Radio47881StationInfoDialogCallback(this, audioItem);
               RemoteInfoLoader remoteLoader = new RemoteInfoLoader(metadataCallback);
               this.loadTask = remoteLoader;
               remoteLoader.execute(new String[]{audioItem.getUri()});
            } else {
               this.gettingTrackInfo = audioItem;
               Radio47881TrackInfoCallback callback = new Radio47881TrackInfoCallback(this, audioItem);
               if (audioItem.isAsset()) {
                  AssetTrackInfoTask assetTask = new AssetTrackInfoTask(callback);
                  this.loadTask = assetTask;

                  try {
                     String uri = audioItem.getUri();
                     String folder = this.playlist != null ? this.playlist.getFolder() : null;
                     // The asset name is the playlist folder joined to the URI, or the bare URI
                     // when the folder is null or empty. For example, folder "audio" and URI
                     // "a.mp3" give "audio/a.mp3".
                     String assetName = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                     assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(assetName)});
                  } catch (IOException e) {
                     e.printStackTrace();
                     // If the asset cannot be opened, the loader and pending item are cleared and
                     // ShowTrackRunnable is posted for the item on the UI handler.
                     this.loadTask = null;
                     this.gettingTrackInfo = null;
                     if (this.uiHandler != null) {
                        this.uiHandler.post(new ShowTrackRunnable(this, audioItem));
                     }
                  }
               } else {
                  RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                  this.loadTask = remoteTask;
                  remoteTask.execute(new String[]{audioItem.getUri()});
               }
            }
         } else if (this.uiHandler != null) {
            // Dialog 3 opened with no pending item posts TrackInfoErrorRunnable.
            this.uiHandler.post(new TrackInfoErrorRunnable(this));
         }
      }

   }

}
