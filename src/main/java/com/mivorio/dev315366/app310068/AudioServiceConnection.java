package com.mivorio.dev315366.app310068;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service and reconciles playlists. A playlist with matching content is replaced
 * by the service's instance. Ours is sent only when the service has none.
 */
final class AudioServiceConnection implements ServiceConnection {
    AudioServiceConnection(Radio47883 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className,
            IBinder service) {
        // Cast the IBinder and get the AudioService instance
        radio.audioService = (AudioService) ((LocalBinder) service).getOwner();
        radio.serviceConnected = true;
        radio.updatePlaybackUi();
        if ((radio.audioService != null) && radio.isPlayingThisPlaylist() && (radio.audioService.getState() == PlaybackState.Paused)) {
            // This list should be playing, but it's paused
            Radio47883.startTimeBlink(radio);
        }
        if ((radio.playlist != null) && (radio.audioService != null)) {
            // get the current playlist

            Playlist playlist = radio.audioService.getPlaylist();
            // An empty service playlist is treated like none, so ours replaces it.
            if ((playlist == null) || (playlist.size() == 0)) {
                // The audio service doesn't have a playlist yet, so send it our playlist
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlaybackMode(radio.playerType);
            } else {
                // The audio service has a playlist, lets check to see if it's the same as ours
                if (radio.playlist.isSamePlaylist(playlist)) {
                    // Set the playlist to the service playlist
                    radio.playlist = playlist;
                    radio.audioService.refresh();
                    radio.audioService.setPlaybackMode(radio.playerType);

                    // Force the list adapter to point at the actual playlist
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            }

            // needsReload is acted on only once both the playlist and the service are present.
            if (radio.needsReload) {
                Radio47883.playFirstTrack(radio);
                Radio47883.clearNeedsReload(radio);
            }
       }
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        // Only the flag is cleared; audioService keeps its old reference.
        radio.serviceConnected = false;
    }

    final Radio47883 radio;
}
