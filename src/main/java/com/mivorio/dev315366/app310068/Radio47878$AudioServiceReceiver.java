/*
 * Turns the playback service's broadcasts into updates of the owning Radio47878 screen, and drops
 * every broadcast while the service's playlist is not the screen's. A STATE_CHANGED broadcast
 * switches the play and pause buttons, the time blinker, the seek bar and the title, then redraws
 * the list. POSITION_CHANGED moves the seek bar and the time text, and NOW_PLAYING_TEXT_CHANGED
 * and ERROR set the title. It reads and writes the activity's fields directly, looking the seek
 * bar up again when onStop has cleared it.
 */
package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Created in the activity's onStart with the activity as owner and unregistered in onStop, so it
 * only fires while the screen is started.
 */
public class Radio47878$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Reference to the activity using the service
	 */
	final Radio47878 activity;

	/**
	 * Creates a new instance
	 */
	public Radio47878$AudioServiceReceiver(Radio47878 owner) {
		this.activity = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// An action not matched by any branch below, such as TRACK_CHANGED, leaves the screen
		// untouched.
		String action = intent.getAction();
        // Only process this event if it is relevant to the current activity
        if (activity.isPlayingThisPlaylist()) {
	        // Perform updates based on the action
	        if ("com.mivorio.dev315366.app310068.broadcast.STATE_CHANGED".equals(action)) {
		        String stateName = intent.getStringExtra("com.mivorio.dev315366.app310068.extra.STATE");
                // Enum valueOf throws IllegalArgumentException for a name outside PlaybackState
                // and NullPointerException when the STATE extra is absent, so every STATE_CHANGED
                // sender must carry a valid state name.
                PlaybackState newState = PlaybackState.valueOf(stateName);
	            switch (newState) {
	                case Playing:
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
	                    // Paused starts the blinker; stopping it and forcing the view visible here
	                    // makes sure the time shows again once playback resumes.
	                    if (activity.timeBlinker != null) {
	                        if (activity.currentTimeView != null) {
	                        	activity.timeBlinker.stopBlinking();
	                        	activity.currentTimeView.setVisibility(View.VISIBLE);
	                        }
	                    }
	                    break;
	                case Preparing:
	                {
	                    // Show the title of the track being prepared
	                    if (activity.audioService != null) {
		                    activity.setTrackTitle(activity.audioService.getNowPlayingText());
	                    }
                        activity.updatePlayPauseButtons(true);
	                    if (activity.timeBlinker != null) {
	                        if (activity.currentTimeView != null) {
	                        	activity.timeBlinker.stopBlinking();
	                        	activity.currentTimeView.setVisibility(View.VISIBLE);
	                        }
	                    }
		            	// onStop sets seekBar to null, so the bar is looked up again from the
		            	// layout before it is reset to zero.
		            	if (activity.seekBar == null) {
		            		activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		            	}
		            	if (activity.seekBar != null) {
		            		activity.seekBar.setProgress(0);
		            	}
	                    activity.setCurrentTime("0:00");
	                    break;
	                }
	                case Stopped:
	                {
		            	// Reset play position
		            	if (activity.seekBar == null) {
		            		activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
		            	}
		            	if (activity.seekBar != null) {
		            		activity.seekBar.setProgress(0);
		            	}
	                    activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
	                    if (activity.timeBlinker != null) {
	                        if (activity.currentTimeView != null) {
	                        	activity.timeBlinker.stopBlinking();
	                        	activity.currentTimeView.setVisibility(View.VISIBLE);
	                        }
	                    }
		                // Clear the status text unless it shows no track
		                if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
	                        // Stopped blanks the title, except when the title currently reads the
	                        // no-track text, which is kept.
	                        activity.setTrackTitle("");
		                }
	                    break;
	                }
	                case Paused:
	                {
                        activity.updatePlayPauseButtons(false);
	                    if (activity.timeBlinker != null) {
	                        activity.timeBlinker.startBlinking();
	                    }
                        break;
	                }
                    default:
                    {
                        break;
                    }
	            }
	            // Update track listing
	            BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
	            // The list is redrawn after every state change, including states that only reach
	            // the default branch.
	            if (listAdapter != null) {
	                listAdapter.notifyDataSetChanged();
	            }
	        } else if ("com.mivorio.dev315366.app310068.broadcast.POSITION_CHANGED".equals(action)) {
	            int time;
	            // The position extra defaults to 0 when missing. Both branches format it the same
	            // way; only the seek bar update needs the bar, and this branch does not look it
	            // up.
	            if (activity.seekBar != null) {
	                time = intent.getIntExtra("com.mivorio.dev315366.app310068.extra.SEEK_POSITION", 0);
	                activity.seekBar.setProgress(time);
                    activity.setCurrentTime(TimeFormatter.format(time));
	            } else {
	                time = intent.getIntExtra("com.mivorio.dev315366.app310068.extra.SEEK_POSITION", 0);
                    activity.setCurrentTime(TimeFormatter.format(time));
	            }
	        } else if ("com.mivorio.dev315366.app310068.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	            String title = intent.getStringExtra("com.mivorio.dev315366.app310068.extra.NOW_PLAYING_TEXT");
	            // Null or empty text becomes the no-track string. A non-empty text becomes an
	            // empty title when the service is Stopped and the current title is not the
	            // no-track string; otherwise it is shown as sent.
	            if (title == null || title.length() == 0) {
	                title = activity.getString(R.string.no_track);
	            } else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped &&
	                       activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
	                // Do not clobber loading text
	                title = "";
	            }
	            activity.setTrackTitle(title);
	        } else if ("com.mivorio.dev315366.app310068.broadcast.TRACK_CHANGED".equals(action)) {
	            // Nothing to update
	        } else if ("com.mivorio.dev315366.app310068.broadcast.ERROR".equals(action)) {
		        String statusMessage = intent.getStringExtra("com.mivorio.dev315366.app310068.extra.ERROR_MESSAGE");
	            // An ERROR broadcast without a message leaves the current title in place.
	            if (statusMessage != null) {
		            activity.setTrackTitle(statusMessage);
	            }
	        }
	    }
	}
}
