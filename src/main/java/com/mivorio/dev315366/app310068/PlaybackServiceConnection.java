/*
 * Links the playback service to the Radio47880 screen. On connect it stores the service, refreshes
 * the playback UI, restarts the time blink for a paused track of this playlist, and reconciles the
 * screen's playlist with the service's. On disconnect only serviceConnected is cleared.
 */
package com.mivorio.dev315366.app310068;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection
{
	final Radio47880 radio;
	
	PlaybackServiceConnection(Radio47880 radio)
	{
		this.radio = radio;
	}
	
	public void onServiceConnected(ComponentName className, IBinder service)
	{
		radio.audioService = (AudioService)((LocalBinder)service).getOwner();
		radio.serviceConnected = true;
		radio.updatePlaybackUi();
		
		if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
			radio.timeBlinker.startBlinking();
		
		if (radio.playlist != null && radio.audioService != null)
		{
			Playlist audioPlaylist = radio.audioService.getPlaylist();
			
			// A missing or empty service playlist is replaced by this screen's playlist.
			if (audioPlaylist == null || audioPlaylist.size() == 0)
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setPlaybackMode(radio.playbackMode);
			}
			else if (radio.playlist.isSamePlaylist(audioPlaylist))
			{
				// When both hold the same playlist, the screen and its adapter adopt the service's
				// instance.
				radio.playlist = audioPlaylist;
				radio.audioService.refresh();
				radio.audioService.setPlaybackMode(radio.playbackMode);

				PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(audioPlaylist);
			}
			
			// A pending auto-start plays track 0 once, only after the playlists are reconciled and
			// only if both a playlist and the service exist.
			if (radio.autoStartPending)
			{
				radio.playTrack(0);
				radio.autoStartPending = false;
			}
		}
	}

	public void onServiceDisconnected(ComponentName className)
	{
		radio.serviceConnected = false;
	}
}
