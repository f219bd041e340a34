package com.mivorio.dev315366.app310068;

/**
 * Fills the track-info fields from a tag lookup and shows dialog 2.
 */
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
		Radio47880.access$4200(radio);
		radio.trackInfoTitle = item.getTitle();
		
		// A null result still shows the dialog, with artist, album and year cleared.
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
		
		// No station block for a track.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio47880.access$4600(radio);
		radio.showingTrackInfo = true;
		Radio47880.access$5000(radio);
		radio.showDialog(2);
	}
}
