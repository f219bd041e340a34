/*
 * Opens dialog 2 for an item showing only its title and description, with every other track-info
 * field blank. Before that it removes dialog 3 and drops the pending load.
 */
package com.mivorio.dev315366.app310068;

final class TrackInfoDialogTask implements Runnable
{
	final Radio47880 radio;
	final AudioItem item;
	
	TrackInfoDialogTask(Radio47880 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
	public void run()
	{
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		radio.trackInfoLoader = null;
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
