/*
 * Turns broadcasts from the audio playback service into screen updates on the owning activity:
 * play and pause buttons, seek bar, elapsed time, time blinking and track title. Broadcasts are
 * acted on only while the activity's playlist is the one loaded in the service, so playback of
 * another playlist leaves this screen alone. State changes arrive as the name of a PlaybackState
 * constant, position changes as an int, and text changes and errors as strings. The receiver
 * writes straight into the activity's package-visible fields and helpers, so it relies on
 * registerReceiver's default delivery on the main thread.
 */
package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio47884$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Owning activity, fixed at construction; every update below writes into its fields and views.
	 */
	final Radio47884 activity;

	/**
	 * Construct a new receiver for audio service broadcasts.
	 * 
	 * @param instance
	 *            the parent {@link Radio47884} activity.
	 */
	public Radio47884$AudioServiceReceiver(Radio47884 instance) {
		this.activity = instance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();

		// Broadcasts are dropped unless this activity's playlist is the one the service holds.
		if (activity.isPlaylistActive()) {
			if ("com.mivorio.dev315366.app310068.broadcast.STATE_CHANGED".equals(action)) {
				final String stateName = intent
						.getStringExtra("com.mivorio.dev315366.app310068.extra.STATE");

				// A missing state extra makes valueOf throw NullPointerException and an unknown
				// name throws IllegalArgumentException, so the service must send a PlaybackState
				// constant name.
				final PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService
								.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.timeBlinker != null
							&& activity.currentTimeView != null) {
						activity.timeBlinker.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The seek bar is looked up again here because onStop clears the field.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity
								.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.timeBlinker != null
							&& activity.currentTimeView != null) {
						activity.timeBlinker.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The title is left alone when nothing has been set or it already shows
					// no_track; any other title is cleared on stop.
					if (activity.statusText == null
							|| activity.statusText.equals(activity
									.getString(R.string.no_track))) {
					} else {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					if (activity.timeBlinker != null
							&& activity.currentTimeView != null) {
						activity.timeBlinker.stopBlinking();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				// Paused starts the time blinking, while each other state above stops it and makes
				// the time visible.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.timeBlinker != null) {
						activity.timeBlinker.startBlinking();
					}
					break;
				default:
					break;
				}
				// The list is redrawn after every state broadcast, including states that reach
				// default.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev315366.app310068.broadcast.POSITION_CHANGED".equals(action)) {
				// Unlike the state branch this does not look the seek bar up, so with no seek bar
				// only the time text moves.
				if (activity.seekBar != null) {
					final int position = intent.getIntExtra(
							"com.mivorio.dev315366.app310068.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				} else {
					final int position = intent.getIntExtra(
							"com.mivorio.dev315366.app310068.extra.SEEK_POSITION", 0);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev315366.app310068.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev315366.app310068.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no_track string; when the service is stopped and the
				// title shows something other than no_track, the text is blanked instead.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getState() == PlaybackState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity
								.getString(R.string.no_track))) {
					text = "";
				}
				activity.setTrackTitle(text);
			} else if ("com.mivorio.dev315366.app310068.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do for track changes
			} else if ("com.mivorio.dev315366.app310068.broadcast.ERROR".equals(action)) {
				final String error = intent
						.getStringExtra("com.mivorio.dev315366.app310068.extra.ERROR_MESSAGE");
				// A null message leaves the current title in place.
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}
}
