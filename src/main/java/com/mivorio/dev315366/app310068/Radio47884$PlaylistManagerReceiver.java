/*
 * Applies the results of the playlist manager service to the owning activity. A loaded or expanded
 * playlist is fetched from the manager's static current playlist, given the activity's saved
 * repeat and shuffle modes, made the activity's playlist, pushed into the audio service and shown
 * in the list; when nothing is loaded an expansion starts instead. Whether the service should
 * switch to the new list is decided before the activity's playlist is replaced, since the test
 * compares against the old one. Expansion results and expansion errors both end the refresh
 * spinner.
 */
package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio47884$PlaylistManagerReceiver extends BroadcastReceiver {
	
	/**
	 * Owning activity whose playlist, service and list this receiver updates.
	 */
	final Radio47884 activity;
	
	/**
	 * Construct a new receiver for playlist manager broadcasts.
	 *
	 * @param instance the parent {@link Radio47884} activity.
	 */
	public Radio47884$PlaylistManagerReceiver(Radio47884 instance) {
		this.activity = instance;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		final String action = intent.getAction();
		if ("com.mivorio.dev315366.app310068.Radio47884.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the activity's playlist is replaced, as it compares against the old
			// one: true when the service has no playlist or holds the same playlist the screen was
			// showing.
			final boolean shouldUpdateServicePlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Modes are read from the saved preferences first so the new list keeps the user's
			// shuffle and repeat choices.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			final Playlist newList = Radio47884_PlaylistManager.getCurrentPlaylist();
			// With no current playlist in the manager the broadcast changes nothing.
			if (newList != null) {
				activity.playlist = newList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				activity.syncServicePlaylist(activity.playlist);
				
				activity.updateListAdapter(activity.getListView());
				// Only a loaded list is saved here; the expand request already asks for a save
				// after expanding.
				activity.savePlaylist();
				if (shouldUpdateServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				activity.updateNowPlaying();
				// A reload while paused restarts the time blinking.
				if (activity.audioService != null && activity.isPlaylistActive() && activity.audioService
						.getState() == PlaybackState.Paused && activity.timeBlinker != null) {
					activity.timeBlinker.startBlinking();
				}
			}
		} else if ("com.mivorio.dev315366.app310068.Radio47884.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Nothing was loaded, so the playlist is rebuilt from the resource arrays.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev315366.app310068.Radio47884.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			final boolean shouldUpdateServicePlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
							|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			final Playlist newList = Radio47884_PlaylistManager.getCurrentPlaylist();
			if (newList != null) {
				activity.playlist = newList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				
				activity.syncServicePlaylist(activity.playlist);
				
				activity.updateListAdapter(activity.getListView());
				
				if (shouldUpdateServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			
			// Runs even when no playlist came back, ending the spinner that expandPlaylist showed.
			activity.hideRefreshProgress();
		} else if ("com.mivorio.dev315366.app310068.Radio47884.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// No action needed
		} else if ("com.mivorio.dev315366.app310068.Radio47884.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String statusName = intent
					.getStringExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws for an unknown status name; only an expansion error needs
				// handling, which ends the spinner.
				final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
