/*
 * Keeps the list screen's controls in step with broadcasts from the audio service. The receiver
 * holds the activity it was built with and reads and writes that activity's fields and helpers
 * directly. It acts only while the activity's playlist is the one the service is playing. A state
 * change redraws the buttons, seek bar, time blinking and title, then refreshes the list rows.
 * Position changes move the seek bar and time text, text changes set the title, and error
 * broadcasts show their message.
 */
package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio47881$AudioServiceReceiver
  extends BroadcastReceiver
{
  final Radio47881 activity;
  
  public Radio47881$AudioServiceReceiver( Radio47881 paramActivity)
  {
    this.activity = paramActivity;
  }
  
  @Override
  public void onReceive(Context paramContext, Intent intent)
  {
    String str = intent.getAction();
    // Every broadcast is dropped unless the service plays this screen's playlist, so playback
    // started from another playlist cannot overwrite this screen's title or time.
    if (this.activity.isPlayingPlaylist())
    {
      if ("com.mivorio.dev315366.app310068.broadcast.STATE_CHANGED".equals(str))
      {
        String state = intent.getStringExtra("com.mivorio.dev315366.app310068.extra.STATE");
        // valueOf throws IllegalArgumentException for an unknown name and NullPointerException if
        // the STATE extra is missing, so the sender must always include a PlaybackState name.
        switch (PlaybackState.valueOf(state))
        {
        case Preparing: 
          if (this.activity.audioService != null) {
            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
          }
          this.activity.updatePlayPauseButtons(true);
          this.activity.stopTimeBlinking();
          // onStop clears the cached seek bar field, so it is looked up again here before being
          // reset to 0.
          if (this.activity.seekBar == null) {
            this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
          }
          if (this.activity.seekBar != null) {
            this.activity.seekBar.setProgress(0);
          }
          this.activity.setTimeText("0:00");
          break;
        case Stopped: 
          this.activity.resetSeekBar();
          this.activity.updatePlayPauseButtons(false);
          this.activity.stopTimeBlinking();
          // On stop the title is blanked, unless it already shows the no-track placeholder, which
          // is left visible.
          if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
            this.activity.setTrackTitle("");
          }
          break;
        case Playing: 
          this.activity.updateNowPlaying();
          this.activity.updatePlayPauseButtons(true);
          this.activity.stopTimeBlinking();
          break;
        case Paused: 
          this.activity.updatePlayPauseButtons(false);
          this.activity.startTimeBlinking();
          break;
        default: 
          break;
        }
        // The rows are redrawn after every state change, whichever case ran, so the list can show
        // the current track's new state.
        BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.mivorio.dev315366.app310068.broadcast.POSITION_CHANGED".equals(str))
      {
        if (this.activity.seekBar != null)
        {
          // SEEK_POSITION defaults to 0 when absent. The same value sets the seek bar progress
          // and, through TimeFormatter, the time text; without a seek bar only the text changes.
          int i = intent.getIntExtra("com.mivorio.dev315366.app310068.extra.SEEK_POSITION", 0);
          this.activity.seekBar.setProgress(i);
          this.activity.setTimeText(TimeFormatter.format(i));
        }
        else
        {
          int i = intent.getIntExtra("com.mivorio.dev315366.app310068.extra.SEEK_POSITION", 0);
          this.activity.setTimeText(TimeFormatter.format(i));
        }
      }
      else if ("com.mivorio.dev315366.app310068.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(str))
      {
        String text = intent.getStringExtra("com.mivorio.dev315366.app310068.extra.NOW_PLAYING_TEXT");
        // A missing or empty text becomes the no-track string. A non-empty text is blanked when
        // the service is stopped and the title is not already the placeholder, so a stopped player
        // shows no stale track name.
        if ((text != null) && (text.length() != 0))
        {
          if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlaybackState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
            text = "";
          }
        }
        else
        {
          text = this.activity.getString(R.string.no_track);
        }
        this.activity.setTrackTitle(text);
      }
      else if (!"com.mivorio.dev315366.app310068.broadcast.TRACK_CHANGED".equals(str) && "com.mivorio.dev315366.app310068.broadcast.ERROR".equals(str))
      {
        // TRACK_CHANGED takes no branch, so only ERROR reaches this block. A missing message
        // leaves the current title in place.
        String message = intent.getStringExtra("com.mivorio.dev315366.app310068.extra.ERROR_MESSAGE");
        if (message != null) {
          this.activity.setTrackTitle(message);
        }
      }
    }
  }
}
