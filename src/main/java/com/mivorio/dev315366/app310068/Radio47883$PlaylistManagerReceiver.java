/*
 * Handles the playlist manager's broadcasts for Radio47883: it installs a loaded or expanded
 * playlist in the activity, passes it to the audio service and redraws the list. A
 * PLAYLIST_NOT_LOADED result falls back to expanding the playlist from resources, and the
 * resulting PLAYLIST_EXPANDED broadcast comes back here. Both success paths take the playlist from
 * Radio47883_PlaylistManager.getCurrentPlaylist rather than from the intent. The refresh spinner
 * is hidden after an expansion and after an ERROR_EXPANDING status, and PLAYLIST_SAVED is ignored.
 */
package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio47883$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio47883 activity;

    public Radio47883$PlaylistManagerReceiver(Radio47883 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean updateService = true;
        String action = intent.getAction();
        if("com.mivorio.dev315366.app310068.Radio47883.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // updateService turns false when there is no service or when the service holds a
            // playlist that isSamePlaylist rejects. The direct setPlaylist then never runs on a
            // null service and never replaces another playlist. A service with no playlist at all
            // keeps the flag true.
            if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                updateService = false;
            }

            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            // A null result leaves the activity's playlist and the list as they were.
            Playlist loaded = Radio47883_PlaylistManager.getCurrentPlaylist();
            if(loaded != null) {
                // The loaded playlist gets the stored repeat mode and the current playlist mode
                // before anything uses it.
                this.activity.playlist = loaded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist carries the service's current index and playback state over
                // to the new playlist before the list is redrawn.
                Radio47883.syncServicePlaylist(this.activity, this.activity.playlist);
                Radio47883.refreshList(this.activity, this.activity.getListView());
                // Only the load path saves here; the expand request sent by expandPlaylist carries
                // SAVE_AFTER_EXPANDING instead.
                this.activity.savePlaylist();
                if(updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }

                this.activity.updatePlaybackUi();
                // updatePlaybackUi does not start the time blink, so a paused service needs it
                // restarted here.
                if(this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    Radio47883.startTimeBlink(this.activity);
                }

            }
        } else if("com.mivorio.dev315366.app310068.Radio47883.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no saved playlist to load, the activity expands one from its resource arrays.
            this.activity.expandPlaylist();
        } else if("com.mivorio.dev315366.app310068.Radio47883.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)) {
                updateService = false;
            }

            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist expanded = Radio47883_PlaylistManager.getCurrentPlaylist();
            if(expanded != null) {
                this.activity.playlist = expanded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Radio47883.syncServicePlaylist(this.activity, this.activity.playlist);
                Radio47883.refreshList(this.activity, this.activity.getListView());
                if(updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }

            }

            // The spinner shown by expandPlaylist is hidden whenever this broadcast arrives, even
            // when no playlist came back.
            this.activity.hideRefreshProgress();
        } else if(!"com.mivorio.dev315366.app310068.Radio47883.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev315366.app310068.Radio47883.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.STATUS");
            if(status != null) {
                // valueOf throws on a status string that is not a PlaylistStatus name. A missing
                // status is skipped, and among the statuses only ERROR_EXPANDING has an effect.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch(playlistStatus) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }

    }
}
