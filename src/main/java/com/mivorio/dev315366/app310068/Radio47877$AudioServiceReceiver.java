/*
 * Turns playback broadcasts from the audio service into updates of the activity's controls: the
 * play and pause buttons, the time text, the seek bar, the blinking time display, the status line
 * and the list rows. Every action is handled only while isPlaylistActive is true, so broadcasts
 * that arrive while the service holds another playlist change nothing on screen. The receiver
 * reads and writes the activity's package-visible fields directly. It calls setTrackTitle and
 * setTimeText, which look up their views on first use and cache them.
 */
package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio47877$AudioServiceReceiver extends BroadcastReceiver {

	final Radio47877 activity;

	public Radio47877$AudioServiceReceiver(Radio47877 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Checked once for each broadcast. When it is false, every action below is dropped, errors
		// included.
		if (activity.isPlaylistActive()) {
			if ("com.mivorio.dev315366.app310068.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev315366.app310068.extra.STATE");
				// valueOf throws IllegalArgumentException for a name that is not a PlaybackState
				// constant, and NullPointerException when the STATE extra is missing.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
					case Playing:
						activity.updateNowPlaying();
						activity.updatePlayPauseButtons(true);
						// Both fields must be non-null. Without a time view the blinker is not
						// stopped, and the view is made visible again explicitly after stopping.
						if (activity.timeBlinker != null) {
							if (activity.currentTimeView != null) {
								activity.timeBlinker.stopBlinking();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						break;
	
					case Preparing:
						// While preparing, the status line takes the service's now-playing text,
						// and the buttons already show the playing layout.
						if (activity.audioService != null)
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						activity.updatePlayPauseButtons(true);
						if (activity.timeBlinker != null) {
							if (activity.currentTimeView != null) {
								activity.timeBlinker.stopBlinking();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						// seekBar is cleared in onStop, so it is looked up again here. If the
						// layout has no seek bar it stays null, and only the time text is reset.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						break;
	
					// A pause only swaps the buttons and starts the blink; the time text and the
					// seek bar keep their values.
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.timeBlinker != null) {
							activity.timeBlinker.startBlinking();
						}
						break;
	
					case Stopped:
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.timeBlinker != null) {
							if (activity.currentTimeView != null) {
								activity.timeBlinker.stopBlinking();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						// The status line is blanked only when it holds something other than the
						// no_track placeholder, so the placeholder survives a stop.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;

					default:
						break;
				}
				// Runs after every state, including the unhandled ones, so the adapter redraws its
				// rows against the new state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app310068.broadcast.POSITION_CHANGED".equals(action)) {
				// A missing SEEK_POSITION counts as 0. The time text is updated whether or not a
				// seek bar exists.
				if (activity.seekBar != null) {
					int newPos = intent.getIntExtra("com.mivorio.dev315366.app310068.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(newPos);
					activity.setTimeText(TimeFormatter.format(newPos));
				} else {
					int newPos = intent.getIntExtra("com.mivorio.dev315366.app310068.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(newPos));
				}
			} else if ("com.mivorio.dev315366.app310068.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String msg = intent.getStringExtra("com.mivorio.dev315366.app310068.extra.NOW_PLAYING_TEXT");
				// Missing or empty text is replaced by the no_track placeholder.
				if (msg == null || msg.length() == 0) {
					msg = activity.getString(R.string.no_track);
				} else {
					// When the service is stopped and the status line already shows something
					// other than the placeholder, non-empty text becomes "". This matches the
					// blanking done for Stopped.
					if (activity.audioService != null
							&& activity.audioService.getState() == PlaybackState.Stopped) {
						String statusText = activity.statusText;
						if (statusText != null
								&& !statusText.equals(activity.getString(R.string.no_track))) {
							msg = "";
						}
					}
				}
				activity.setTrackTitle(msg);
			} else if ("com.mivorio.dev315366.app310068.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev315366.app310068.broadcast.ERROR".equals(action)) {
				// Errors replace the status line only when a message is supplied.
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app310068.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
