/*
 * Handles Radio47879's binding to the audio service. On connect it stores the service, marks it
 * bound, refreshes the now-playing display and reconciles the two playlists. On disconnect it only
 * clears the bound flag. When the service is paused on this screen's playlist, the elapsed time
 * starts blinking.
 */
package com.mivorio.dev315366.app310068;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioConnection implements ServiceConnection {
    final Radio47879 radio;

    AudioConnection(Radio47879 r) {
        radio = r;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a LocalBinder whose owner is the AudioService, or the casts throw
        // ClassCastException.
        radio.audioService = (AudioService) ((LocalBinder) binder).getOwner();
        radio.serviceBound = true;
        final Playlist existingPlaylist;
        radio.refreshNowPlayingUi();

        if (radio.audioService != null && radio.isServicePlayingThisPlaylist()
                && radio.audioService.getState() == PlaybackState.Paused) {
            radio.startTimeBlinking();
        }

        if (radio.playlist != null && radio.audioService != null) {
            // An empty service playlist gets ours, which it then takes up with the screen's play mode.
            if ((existingPlaylist = radio.audioService.getPlaylist()) == null || existingPlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setPlaybackMode(radio.playerType);
            } else {
                // If our playlist is a copy of the service's non-empty one, the screen adopts the
                // service's instance and points the adapter at it. A playlist that is not a copy
                // leaves both sides as they were.
                if (radio.playlist.isCopyOf(existingPlaylist)) {
                    radio.playlist = existingPlaylist;
                    radio.audioService.refresh();
                    radio.audioService.setPlaybackMode(radio.playerType);
                    final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(existingPlaylist);
                    }
                }
            }

            // A pending auto-start saves the position and rebuilds the list adapter only after the
            // playlist has been settled above.
            if (radio.autoStartPending) {
                radio.savePlaybackPosition();
                radio.updateListAdapter(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
