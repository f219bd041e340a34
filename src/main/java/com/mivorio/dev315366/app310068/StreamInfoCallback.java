package com.mivorio.dev315366.app310068;

/**
 * Replaces the loading dialog (3) with the track info dialog (2) for a live stream, filled from
 * the station's status page: the song below the title, and status, listeners and bitrate.
 */
final class StreamInfoCallback implements StreamMetadataListener {
  final Radio47877 radio;
  final AudioItem item;

  StreamInfoCallback(Radio47877 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onMetadata(StreamMetadata metadata) {
    this.radio.removeDialog(Radio47877.DIALOG_LOADING_TRACK_INFO);
    this.radio.pendingTrackInfoItem = null;

    // A null or StreamMetadata.empty() result still shows the dialog, with no station block.
    if (metadata != null && metadata != StreamMetadata.empty()) {
      String newline = System.getProperty("line.separator");
      this.radio.trackInfoTitle = metadata.getSongTitle().length() > 0
          ? this.item.getTitle() + newline + newline + metadata.getSongTitle()
          : this.item.getTitle();
      this.radio.trackInfoShoutcast = this.radio.getString(metadata.getStatus() != 0
          ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline
          + this.radio.getString(R.string.metadata_current_listeners,
              metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newline
          + this.radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newline
          + this.radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newline
          + this.radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
    } else {
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoShoutcast = "";
    }
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoDescription = this.item.getUri();

    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.trackInfoLoader = null;
    this.radio.showDialog(Radio47877.DIALOG_TRACK_INFO);
  }
}
