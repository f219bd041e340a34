/*
 * Installs the playlist that the playlist manager loaded or expanded into the activity and, when
 * it applies, into the audio service. The load and expand paths both carry the user's stored
 * repeat and shuffle modes over to the new playlist and refresh the list. Each re-points the
 * service only if that service had no playlist or was already on this one. A failed load starts an
 * expansion instead, and both expansion results and expansion errors hide the refresh spinner.
 */
package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio47877$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio47877 activity;

	public Radio47877$PlaylistManagerReceiver(Radio47877 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app310068.Radio47877.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, because it compares the service's
			// playlist with the old one. A service without a playlist also counts as active.
			boolean wasActive = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
							.isSamePlaylist(activity.playlist));
			// The modes come from preferences, so the user's current choices override whatever the
			// new playlist carries.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// Read from the manager's static current playlist, the slot that expandPlaylist and
			// savePlaylist fill. When it is null, nothing below runs.
			Playlist newPlaylist = Radio47877_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.applyPlaylistToService(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				// Only the loaded path saves the playlist again at once.
				activity.savePlaylist();
				if (wasActive) {
				    activity.audioService.setPlaylist(activity.playlist);
				    activity.audioService.refresh();
				}
				activity.updateNowPlaying();
				// updateNowPlaying never starts the blinker, so a playlist paused on the service
				// gets its blink back here.
				if (activity.audioService != null && activity.isPlaylistActive() && activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.timeBlinker != null) {
						activity.timeBlinker.startBlinking();
					}
				}
			}
		} else if ("com.mivorio.dev315366.app310068.Radio47877.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A playlist that could not be loaded is rebuilt through a full expansion, which also
			// shows the spinner.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev315366.app310068.Radio47877.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same sequence as the loaded path, but without saving and without refreshing the
			// now-playing display.
			boolean wasActive = activity.audioService != null &&
					(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist()
							.isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio47877_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.applyPlaylistToService(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				if (wasActive) {
				    activity.audioService.setPlaylist(activity.playlist);
				    activity.audioService.refresh();
				}
			}
			// Hidden even when the manager produced no playlist.
			activity.hideProgressSpinner();
		} else if ("com.mivorio.dev315366.app310068.Radio47877.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev315366.app310068.Radio47877.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// valueOf throws for a status name outside PlaylistStatus. Only ERROR_EXPANDING
				// has an effect here.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideProgressSpinner();
						break;
					default:
						break;
				}
			}
		}
	}
}
