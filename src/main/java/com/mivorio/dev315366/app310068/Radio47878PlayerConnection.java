/*
 * Handles binding to the audio player service for Radio47878. It stores the service, sets
 * serviceConnected, updates the playback UI, starts the time blinker when this playlist is paused,
 * and reconciles playlists. A matching, non-empty service playlist replaces the activity's own; an
 * empty or absent one receives the activity's playlist. In both cases mediaSource is passed as the
 * playback mode, and a pending refresh plays track 0.
 */
package com.mivorio.dev315366.app310068;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio47878PlayerConnection implements ServiceConnection {
  final Radio47878 radio;

  Radio47878PlayerConnection(Radio47878 radio) {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service) {
    this.radio.audioService = (AudioService) ((LocalBinder) service).getOwner();
    this.radio.serviceConnected = true;

    this.radio.updatePlaybackUi();

    if ((this.radio.audioService != null)
        && (this.radio.isPlayingThisPlaylist())
        && (this.radio.audioService.getState() == PlaybackState.Paused)) {
      this.radio.timeBlinker.startBlinking();
    }

    if ((this.radio.playlist != null) && (this.radio.audioService != null)) {
      Playlist serviceList = this.radio.audioService.getPlaylist();
      // A different non-empty playlist in the service is neither adopted nor replaced.
      if ((serviceList != null) && (serviceList.size() != 0)) {
        if (this.radio.playlist.isSamePlaylist(serviceList)) {
          // From here on the activity and the adapter work on the service's own playlist object.
          this.radio.playlist = serviceList;

          this.radio.audioService.refresh();
          this.radio.audioService.setPlaybackMode(this.radio.mediaSource);

          PlaylistAdapter listAdapter = (PlaylistAdapter) this.radio
              .getListAdapter();
          if (listAdapter != null)
            listAdapter.setPlaylist(serviceList);
        }
      } else {
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.refresh();
        this.radio.audioService.setPlaybackMode(this.radio.mediaSource);
      }

      if (this.radio.needsPlaylistRefresh) {
        // Clearing the flag first means the start from track 0 happens once per pending refresh.
        this.radio.needsPlaylistRefresh = false;
        this.radio.playTrack(0);
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    this.radio.serviceConnected = false;
  }
}
