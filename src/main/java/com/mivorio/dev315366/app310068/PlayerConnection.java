/*
 * Handles binding to the audio player service for Radio47877. It stores the service, refreshes the
 * now-playing display, starts the time blinker when this playlist is paused, and then reconciles
 * playlists. A matching, non-empty service playlist replaces the activity's own; an empty or
 * absent one receives the activity's playlist. Either way the playback mode is reapplied, and a
 * pending refresh then starts from track 0.
 */
package com.mivorio.dev315366.app310068;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection implements ServiceConnection {
  final Radio47877 radio;

  PlayerConnection(Radio47877 radio) {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    this.radio.audioService = (AudioService) ((LocalBinder) service).getOwner();
    this.radio.serviceBound = true;

    this.radio.updateNowPlaying();

    if ((this.radio.audioService != null)
        && (this.radio.isPlaylistActive())
        && (this.radio.audioService.getState() == PlaybackState.Paused)) {
      this.radio.timeBlinker.startBlinking();
    }

    if ((this.radio.playlist != null) && (this.radio.audioService != null)) {
      Playlist serviceList = this.radio.audioService.getPlaylist();
      // A non-empty service playlist that is a different playlist is left untouched, and the
      // activity keeps its own list.
      if ((serviceList != null) && (serviceList.size() != 0)) {
        if (this.radio.playlist.isSamePlaylist(serviceList)) {
          // Adopting the service's instance puts the activity, the service and the adapter on the
          // same object.
          this.radio.playlist = serviceList;

          this.radio.audioService.refresh();
          this.radio.audioService.setPlaybackMode(this.radio.playbackMode);

          PlaylistAdapter listAdapter = (PlaylistAdapter) this.radio
              .getListAdapter();
          if (listAdapter != null)
            listAdapter.setPlaylist(serviceList);
        }
      } else {
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.refresh();
        this.radio.audioService.setPlaybackMode(this.radio.playbackMode);
      }

      // The flag is cleared before playTrack, so the start from track 0 happens once per pending
      // refresh.
      if (this.radio.needsPlaylistRefresh) {
        this.radio.needsPlaylistRefresh = false;
        this.radio.playTrack(0);
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    this.radio.serviceBound = false;
  }
}
