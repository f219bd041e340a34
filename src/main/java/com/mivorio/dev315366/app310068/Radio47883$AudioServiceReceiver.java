/*
 * Turns the audio service's broadcasts into updates of the owning Radio47883 screen. Every action
 * is ignored unless isPlayingThisPlaylist holds, so broadcasts about another playlist leave this
 * screen alone. STATE_CHANGED sets the title, play and pause buttons, time blink and seek bar for
 * each playback state and then redraws the list. POSITION_CHANGED moves the seek bar and time
 * text, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its message as the title. The
 * receiver exists only between the activity's onStart and onStop, which register and unregister
 * it.
 */
package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio47883$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The screen whose fields and static helpers every branch reads and writes; the constructor
     * sets it once.
     */
    final Radio47883 activity;

    public Radio47883$AudioServiceReceiver(Radio47883 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(this.activity.isPlayingThisPlaylist()) {
            if("com.mivorio.dev315366.app310068.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev315366.app310068.extra.STATE");
                // valueOf throws if the STATE extra is missing or is not a PlaybackState name.
                switch(PlaybackState.valueOf(state)) {
                    // Preparing resets the display for a new track: the title comes from the
                    // service, the pause button shows, the time stops blinking and both the seek
                    // bar and the time go back to 0.
                    case Preparing:
                        if(this.activity.audioService != null) {
                            Radio47883.showTrackTitle(this.activity, this.activity.audioService.getNowPlayingText());
                        }

                        Radio47883.updatePlayPause(this.activity, true);
                        Radio47883.stopTimeBlink(this.activity);
                        // The seek bar is looked up again here because onStop drops the cached
                        // reference.
                        if(this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
                        }
                        if(this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        Radio47883.showCurrentTime(this.activity, "0:00");
                        break;
                    case Stopped:
                        Radio47883.resetProgress(this.activity);
                        Radio47883.updatePlayPause(this.activity, false);
                        Radio47883.stopTimeBlink(this.activity);
                        // The title is blanked only when it is not already the no_track text, so
                        // that placeholder survives a stop.
                        if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            Radio47883.showTrackTitle(this.activity, "");
                        }
                        break;
                    case Playing:
                        // updatePlaybackUi restores the time and posts the one-second time update
                        // while the service reports it is playing.
                        this.activity.updatePlaybackUi();
                        Radio47883.updatePlayPause(this.activity, true);
                        Radio47883.stopTimeBlink(this.activity);
                        break;
                    case Paused:
                        Radio47883.updatePlayPause(this.activity, false);
                        // A blinking time marks the paused state; Preparing, Stopped and Playing
                        // all stop the blink.
                        Radio47883.startTimeBlink(this.activity);
                        break;
                    default:
                        break;
                }

                // The list is redrawn after every state change so its rows can reflect the new
                // state.
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("com.mivorio.dev315366.app310068.broadcast.POSITION_CHANGED".equals(action)) {
                // The time text is updated in both branches; only the seek bar move depends on the
                // view already being cached, and it is not looked up here.
                if(this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app310068.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    Radio47883.showCurrentTime(this.activity, Radio47883.formatPosition(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app310068.extra.SEEK_POSITION", 0);
                    Radio47883.showCurrentTime(this.activity, Radio47883.formatPosition(position));
                }
            } else if("com.mivorio.dev315366.app310068.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app310068.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no_track string. Non-empty text is replaced by
                // an empty title while the service is stopped and the current title is not
                // no_track; otherwise it is shown as given.
                if(nowPlayingText != null && nowPlayingText.length() != 0) {
                    if(this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = this.activity.getString(R.string.no_track);
                }

                Radio47883.showTrackTitle(this.activity, nowPlayingText);
            } else if(!"com.mivorio.dev315366.app310068.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev315366.app310068.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app310068.extra.ERROR_MESSAGE");
                if(errorMessage != null) {
                    Radio47883.showTrackTitle(this.activity, errorMessage);
                }
            }

        }
    }
}
