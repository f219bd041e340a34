/*
 * Binds Radio47885 to the audio service. On connect it stores the service and refreshes the
 * now-playing display. It starts the time blinker when the service is paused on this activity's
 * playlist. Then it reconciles the viewed playlist with the service's playlist. A disconnect only
 * clears serviceBound and leaves audioService in place.
 */
package com.mivorio.dev315366.app310068;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio47885RadioServiceConnection implements ServiceConnection {

    final Radio47885 radio;
    
    Radio47885RadioServiceConnection(Radio47885 ptr) {
        radio = ptr;
    }
    
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a LocalBinder; its owner is cast to AudioService.
        LocalBinder binder = (LocalBinder) iBinder;
        radio.audioService = (AudioService)binder.getOwner();
        radio.serviceBound = true;
        // Runs after audioService and serviceBound are set, so the update sees the connected
        // service.
        radio.updateNowPlaying();
        
        if (radio.audioService != null && radio.isServicePlayingPlaylist()
                && radio.audioService.getState() == PlaybackState.Paused) {
            radio.timeBlinker.startBlinking();
        }
        
        //  Check if viewed playlist has been modified
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            // If the service holds no playlist or an empty one, it receives ours. If it holds a
            // non-empty one, that one replaces ours only when isCopyOf returns true; otherwise
            // neither side changes.
            if (playlist != null && playlist.size() != 0) {
                if (radio.playlist.isCopyOf(playlist)) {
                    // Copy service playlist to our playlist
                    radio.playlist = playlist;
                    // Each branch that changes a playlist then refreshes the service and reapplies
                    // playerType.
                    radio.audioService.refresh();
                    radio.audioService.setPlaybackMode(radio.playerType);
                    
                    // Refresh view
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(playlist);
                }
            } else {
                // Copy our playlist to the service
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlaybackMode(radio.playerType);
            }
            
            // A pending refresh starts the first track once and is then cleared.
            if (radio.pendingPlaylistRefresh) {
                // The first track starts only after the playlists are settled, and the flag is
                // cleared after the call, so a pending refresh is handled once.
                radio.playTrack(0);
                radio.pendingPlaylistRefresh = false;
            }
        }
    }
    
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // audioService keeps its reference, so callers must check serviceBound rather than null.
        radio.serviceBound = false;
    }

}
