/*
 * Binds Radio47884 to the audio service. On connect it stores the service and updates the
 * now-playing display. It starts the time blinker if the service is paused on the active playlist.
 * Then it reconciles the viewed playlist with the service's playlist. A disconnect only clears
 * serviceConnected and leaves audioService set.
 */
package com.mivorio.dev315366.app310068;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnection implements ServiceConnection {

    final Radio47884 radio;
    
    RadioServiceConnection(Radio47884 ptr) {
        radio = ptr;
    }
    
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a LocalBinder; getOwner() gives the service, which is cast to
        // AudioService.
        LocalBinder binder = (LocalBinder) iBinder;
        radio.audioService = (AudioService)binder.getOwner();
        radio.serviceConnected = true;
        // Called after audioService and serviceConnected are set, so the update sees the connected
        // service.
        radio.updateNowPlaying();
        
        if (radio.audioService != null && radio.isPlaylistActive()
                && radio.audioService.getState() == PlaybackState.Paused) {
            radio.timeBlinker.startBlinking();
        }
        
        //  Check if viewed playlist has been modified
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A service with a null or empty playlist is given ours. A non-empty service playlist
            // replaces ours only when isCopyOf returns true; otherwise both are left alone.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (radio.playlist.isCopyOf(servicePlaylist)) {
                    //  Copy service playlist to our playlist
                    radio.playlist = servicePlaylist;
                    // After either kind of playlist change, the service is refreshed and
                    // streamType is applied again.
                    radio.audioService.refresh();
                    radio.audioService.setPlaybackMode(radio.streamType);
                    //  Refresh view
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
            } else {
                //  Copy our playlist to the service
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlaybackMode(radio.streamType);
            }
            // A pending refresh starts the first track once and is then cleared.
            if (radio.pendingPlaylistRefresh) {
                // Runs after the playlists are settled; clearing the flag afterwards means the
                // first track starts once per pending refresh.
                radio.playTrack(0);
                radio.pendingPlaylistRefresh = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // audioService keeps its reference, so serviceConnected is the flag to check.
        radio.serviceConnected = false;
    }

}
