package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity: loaded or expanded playlists replace the
 * activity's playlist, and errors stop the spinner.
 */
public class Radio47878$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Reference to the activity using the service
	 */
	final Radio47878 activity;

	/**
	 * Creates a new instance
	 */
	public Radio47878$PlaylistManagerReceiver(Radio47878 owner) {
		this.activity = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app310068.Radio47878.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Only hand the playlist to the service if it plays nothing else
			boolean updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Loaded playlists get the stored repeat mode and keep the activity's current playlist
			// mode.
			RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist activePlaylist = Radio47878_PlaylistManager.getCurrentPlaylist();
			if (activePlaylist != null) {
				activity.playlist = activePlaylist;
			    activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				// Either replace it or load it for the first time
				activity.refreshList(activity.getListView());
				// Save the parameters until the next expansion
				activity.savePlaylist();
				// Check if the player state needs to be synced
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				// Sync the UI
				activity.updatePlaybackUi();
                // Start the blinking if playback is paused
                if (activity.audioService != null) {
                    if (activity.isPlayingThisPlaylist()) {
                        if (activity.audioService.getState() == PlaybackState.Paused) {
                            if (activity.timeBlinker != null) {
                                activity.timeBlinker.startBlinking();
                            }
	                    }
	                }
                }
	        }
		} else if ("com.mivorio.dev315366.app310068.Radio47878.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Build the playlist again
			activity.expandPlaylist();
		} else if ("com.mivorio.dev315366.app310068.Radio47878.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Only hand the playlist to the service if it plays nothing else
			boolean updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist activePlaylist = Radio47878_PlaylistManager.getCurrentPlaylist();
			if (activePlaylist != null) {
				activity.playlist = activePlaylist;
			    activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
                // Update the display
                activity.refreshList(activity.getListView());
				// Check if the player state needs to be synced
				if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
				}
			}
    		// The spinner is hidden even when the manager returned no playlist.
    		activity.hideRefreshProgress();
		} else if ("com.mivorio.dev315366.app310068.Radio47878.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once saved
		} else if ("com.mivorio.dev315366.app310068.Radio47878.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Read the error code sent back by the playlist manager
			String statusString = intent.getStringExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// The STATUS extra must be the name of a PlaylistStatus constant, or valueOf
				// throws IllegalArgumentException. Only ERROR_EXPANDING has an effect.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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
