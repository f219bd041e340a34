package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes Radio47880_PlaylistManager's answers: a loaded or expanded playlist replaces the shown
 * one, a playlist that could not be loaded is expanded from the resource arrays.
 */
public class Radio47880$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio47880 activity;

	public Radio47880$PlaylistManagerReceiver(Radio47880 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean loaded = Radio47880_PlaylistManager.BROADCAST_PLAYLIST_LOADED.equals(action);
		if (loaded || Radio47880_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED.equals(action)) {
			// Computed before the playlist is replaced: the service takes the new one when it has
			// no playlist or one matching the old list.
			boolean applyToService = activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			Playlist currentPlaylist = Radio47880_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(activity.getRepeatMode());
				activity.playlist.setPlaylistMode(activity.getPlaylistMode());
				activity.applyPlaylistToService(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				// A loaded playlist is saved again; the expand request already asked for a save.
				if (loaded) {
					activity.savePlaylist();
				}
				if (applyToService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				if (loaded) {
					activity.updatePlaybackUi();
					if (activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
						activity.timeBlinker.startBlinking();
					}
				}
			}
			if (!loaded) {
				// The spinner is hidden even when no playlist was delivered.
				activity.hideProgressSpinner();
			}
		} else if (Radio47880_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
			activity.expandPlaylist();
		} else if (Radio47880_PlaylistManager.BROADCAST_ERROR.equals(action)) {
			if (PlaylistStatus.ERROR_EXPANDING.name().equals(intent.getStringExtra(Radio47880_PlaylistManager.EXTRA_STATUS))) {
				activity.hideProgressSpinner();
			}
		}
	}
}
