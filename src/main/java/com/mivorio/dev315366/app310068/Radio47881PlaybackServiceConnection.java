/*
 * Connects the playback service to the Radio47881 screen. It stores the service, refreshes the
 * now-playing view, and restarts time blinking for a paused track of this playlist. It then merges
 * playlists and may start track 0. Disconnecting only clears bound.
 */
package com.mivorio.dev315366.app310068;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio47881PlaybackServiceConnection implements ServiceConnection
{
	final Radio47881 radio;
	
	Radio47881PlaybackServiceConnection(Radio47881 radio)
	{
		this.radio = radio;
	}
	
	public void onServiceConnected(ComponentName className, IBinder service)
	{
		radio.audioService = (AudioService)((LocalBinder)service).getOwner();
		radio.bound = true;
		radio.updateNowPlaying();
		
		if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
			radio.startTimeBlinking();
		
		if (radio.playlist != null && radio.audioService != null)
		{
			Playlist audioPlaylist = radio.audioService.getPlaylist();
			
			// An empty or absent service playlist is replaced with the screen's playlist, and the
			// playback mode is set from playerType.
			if (audioPlaylist == null || audioPlaylist.size() == 0)
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setPlaybackMode(radio.playerType);
			}
			else if (radio.playlist.isSamePlaylist(audioPlaylist))
			{
				// For the same playlist, the screen and adapter switch to the service's instance.
				radio.playlist = audioPlaylist;
				radio.audioService.refresh();
				radio.audioService.setPlaybackMode(radio.playerType);

				PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(audioPlaylist);
			}
			
			
			// When needsListRefresh is set, track 0 is played once and the flag is cleared, but
			// only if a playlist and the service exist.
			if (radio.needsListRefresh)
			{
				radio.playTrack(0);
				radio.needsListRefresh = false;
			}
		}
	}

	public void onServiceDisconnected(ComponentName className)
	{
		radio.bound = false;
	}
}
