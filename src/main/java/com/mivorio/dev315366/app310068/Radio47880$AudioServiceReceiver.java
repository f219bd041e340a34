package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Forwards AudioService broadcasts to Radio47880's controls. It lives from onStart to onStop.
 */
public class Radio47880$AudioServiceReceiver extends BroadcastReceiver {

	final Radio47880 activity;

	public Radio47880$AudioServiceReceiver(Radio47880 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Playback of another playlist leaves this screen alone.
		if (!activity.isPlayingThisPlaylist()) {
			return;
		}
		if ("com.mivorio.dev315366.app310068.broadcast.STATE_CHANGED".equals(action)) {
			PlaybackState state = PlaybackState.valueOf(intent.getStringExtra("com.mivorio.dev315366.app310068.extra.STATE"));
			if (state == PlaybackState.Paused) {
				// The time blinks while paused.
				activity.updatePlayPauseButtons(false);
				activity.timeBlinker.startBlinking();
			} else {
				activity.timeBlinker.stopBlinking();
				if (activity.currentTimeView != null) {
					activity.currentTimeView.setVisibility(View.VISIBLE);
				}
				if (state == PlaybackState.Playing) {
					activity.updatePlaybackUi();
					activity.updatePlayPauseButtons(true);
				} else {
					// Preparing or Stopped start from 0:00; onStop cleared seekBar, so it is looked
					// up again.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					activity.seekBar.setProgress(0);
					activity.setTimeText("0:00");
					activity.updatePlayPauseButtons(state == PlaybackState.Preparing);
					if (state == PlaybackState.Preparing) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					} else if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						// On stop the status line is blanked, unless it shows the no_track text.
						activity.setTrackTitle("");
					}
				}
			}
			// Rows are redrawn after every state change so the current track shows.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev315366.app310068.broadcast.POSITION_CHANGED".equals(action)) {
			int newPos = intent.getIntExtra("com.mivorio.dev315366.app310068.extra.SEEK_POSITION", 0);
			if (activity.seekBar != null) {
				activity.seekBar.setProgress(newPos);
			}
			activity.setTimeText(TimeFormatter.format(newPos));
		} else if ("com.mivorio.dev315366.app310068.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String msg = intent.getStringExtra("com.mivorio.dev315366.app310068.extra.NOW_PLAYING_TEXT");
			if (msg == null || msg.length() == 0) {
				msg = activity.getString(R.string.no_track);
			} else if (activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null
					&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
				// While stopped, incoming track text is blanked unless the line shows no_track.
				msg = "";
			}
			activity.setTrackTitle(msg);
		} else if ("com.mivorio.dev315366.app310068.broadcast.ERROR".equals(action)) {
			String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app310068.extra.ERROR_MESSAGE");
			if (errorMessage != null) {
				activity.setTrackTitle(errorMessage);
			}
		}
	}
}
