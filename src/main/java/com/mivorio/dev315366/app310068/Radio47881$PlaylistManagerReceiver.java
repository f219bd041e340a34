/*
 * Applies the playlist manager service's results to the list screen. On a loaded or expanded
 * broadcast it takes the manager's current playlist and puts back the screen's stored repeat and
 * shuffle modes. It then merges the service's current track into it, redraws the list and hands it
 * to the audio service when that service is free to take it. A load also saves the playlist. A
 * not-loaded broadcast starts an expansion, and a finished expansion or an expansion error hides
 * the refresh spinner.
 */
package com.mivorio.dev315366.app310068;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio47881$PlaylistManagerReceiver
  extends BroadcastReceiver
{
  final Radio47881 activity;
  
  public Radio47881$PlaylistManagerReceiver( Radio47881 paramActivity)
  {
    this.activity = paramActivity;
  }
  
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    boolean updateService = true;
    String action = paramIntent.getAction();
    if ("com.mivorio.dev315366.app310068.Radio47881.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // The service is updated only when it is bound and either holds no playlist or holds this
      // screen's playlist. If it is playing some other playlist, it is left alone. The check runs
      // against the old playlist, before the field is replaced.
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)))) {
        updateService = false;
      }
      // The modes are read before the playlist field is replaced, because getRepeatMode and
      // getPlaylistMode fall back to that playlist when nothing is stored.
      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlaylistMode playlistMode = this.activity.getPlaylistMode();
      Playlist playlist = Radio47881_PlaylistManager.getCurrentPlaylist();
      if (playlist != null)
      {
        // Replace, set the stored modes, merge so the current track survives, redraw, then save.
        this.activity.playlist = playlist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(playlistMode);
        this.activity.mergePlaylist(this.activity.playlist);
        this.activity.updateListView(this.activity.getListView());
        this.activity.savePlaylist();
        if (updateService)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        }
        this.activity.updateNowPlaying();
        // A paused track gets the blinking time display back after the redraw.
        if ((this.activity.audioService != null) && (this.activity.isPlayingPlaylist()) && (this.activity.audioService.getState() == PlaybackState.Paused)) {
          this.activity.startTimeBlinking();
        }
      }
    }
    else if ("com.mivorio.dev315366.app310068.Radio47881.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // With no saved playlist, one is built from resources. expandPlaylist reports back through
      // PLAYLIST_EXPANDED, which the next branch handles.
      this.activity.expandPlaylist();
    }
    else if ("com.mivorio.dev315366.app310068.Radio47881.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)))) {
        updateService = false;
      }
      RepeatMode repeatMode = this.activity.getRepeatMode();
      PlaylistMode playlistMode = this.activity.getPlaylistMode();
      Playlist playlist = Radio47881_PlaylistManager.getCurrentPlaylist();
      if (playlist != null)
      {
        this.activity.playlist = playlist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(playlistMode);
        this.activity.mergePlaylist(this.activity.playlist);
        this.activity.updateListView(this.activity.getListView());
        if (updateService)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        }
      }
      // The spinner is hidden even when the manager returned no playlist.
      this.activity.hideRefreshProgress();
    }
    else if (!"com.mivorio.dev315366.app310068.Radio47881.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        && "com.mivorio.dev315366.app310068.Radio47881.PlaylistManager.broadcast.ERROR".equals(action))
    {
      String status = paramIntent.getStringExtra("com.mivorio.dev315366.app310068.PlaylistManager.extra.STATUS");
      if (status != null)
      {
        // valueOf throws for an unknown status name. Only ERROR_EXPANDING changes anything: it
        // hides the spinner.
        switch (PlaylistStatus.valueOf(status))
        {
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
