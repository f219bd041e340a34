package com.mivorio.dev315366.app310068;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Gives the playback service this screen's playlist, or adopts the matching one it already holds.
 */
final class SecondaryPlaybackServiceConnection implements ServiceConnection
{
	final Radio47881 radio;
	
	SecondaryPlaybackServiceConnection(Radio47881 radio)
	{
		this.radio = radio;
	}
	
	public void onServiceConnected(ComponentName className, IBinder service)
	{
		// The binder must be a LocalBinder owning an AudioService, otherwise a ClassCastException
		// is thrown.
		radio.audioService = (AudioService)((LocalBinder)service).getOwner();
		radio.bound = true;
		Radio47881.access$3700();
		radio.updateNowPlaying();
		
		if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
			Radio47881.access$6300(radio);
		
		if (radio.playlist != null && radio.audioService != null)
		{
			Playlist audioPlaylist = radio.audioService.getPlaylist();
			
			// A null or empty service playlist is replaced by this screen's list.
			if (audioPlaylist == null || audioPlaylist.size() == 0)
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.preparePlaylist();
				radio.audioService.setPlaybackMode(Radio47881.access$4400());
			}
			else if (radio.playlist.matches(audioPlaylist))
			{
				radio.playlist = audioPlaylist;
				radio.audioService.preparePlaylist();
				radio.audioService.setPlaybackMode(Radio47881.access$4400());
				Radio47881.access$4400();

				PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(audioPlaylist);
			}
			
			Radio47881.access$4400();
			
			if (radio.needsListRefresh)
			{
				Radio47881.access$6900(radio);
				Radio47881.access$7000(radio);
			}
		}
	}

	/**
	 * Only bound is cleared; audioService keeps its last reference.
	 */
	public void onServiceDisconnected(ComponentName className)
	{
		radio.bound = false;
	}
}
