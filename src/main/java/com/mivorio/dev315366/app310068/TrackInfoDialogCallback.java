/*
 * Takes track details for an item and copies artist, album and year into Radio47880's track-info
 * fields. It clears the station summary, resets the scroll offset, and replaces dialog 3 with
 * dialog 2.
 */
package com.mivorio.dev315366.app310068;

final class TrackInfoDialogCallback implements TrackInfoListener
{
	final Radio47880 radio;
	final AudioItem item;
	
	TrackInfoDialogCallback(Radio47880 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
	
	public void onTrackInfo(TrackInfo info)
	{
		radio.removeDialog(3);
		radio.pendingTrackInfoItem = null;
		radio.trackInfoTitle = item.getTitle();
		
		// A null result turns artist, album and year into empty strings instead of keeping earlier
		// values.
		if (info != null)
		{
			radio.trackInfoArtist = info.getArtist();
			radio.trackInfoAlbum = info.getAlbum();
			radio.trackInfoYear = info.getYear();
		}
		else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.trackInfoLoader = null;
		radio.showDialog(2);
	}
}
