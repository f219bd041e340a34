/*
 * Takes stream metadata for a station and fills Radio47881's track-info fields, then replaces
 * dialog 3 with dialog 2. Artist, album and year are always blanked. The song title and the
 * status, listener and bitrate summary appear only for real metadata.
 */
package com.mivorio.dev315366.app310068;

final class Radio47881StationInfoDialogCallback implements StreamMetadataListener
{
	final Radio47881 radio;
	final AudioItem item;

	Radio47881StationInfoDialogCallback(Radio47881 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	public void onMetadata(StreamMetadata metadata)
	{
		radio.removeDialog(3);
		radio.gettingTrackInfo = null;

		// Both null and the StreamMetadata.empty() instance mean no metadata. The empty() check
		// compares references.
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String newline = System.getProperty("line.separator");

			// Example: for station title A and song B, the title is A, two line separators, then
			// B.
			if (metadata.getSongTitle().length() > 0)
				radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			else
				radio.trackInfoTitle = item.getTitle();

			// A status of 0 reads as offline and any other value as online.
			radio.trackInfoShoutcast = (metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + newline +
				radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newline +
				radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newline +
				radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newline +
				radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		else
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}

		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();

		radio.trackInfoScrollY = 0;

		radio.showingTrackInfo = true;

		// Clearing loadTask before showDialog marks the lookup as finished.
		radio.loadTask = null;
		radio.showDialog(2);
	}
}
