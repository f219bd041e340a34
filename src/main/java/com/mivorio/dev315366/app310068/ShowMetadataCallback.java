/*
 * Turns stream metadata for a Radio47878 item into the track-info fields, after closing dialog 3
 * and clearing infoTask. It builds a title and a status block, blanks artist, album and year, and
 * then shows dialog 2.
 */
package com.mivorio.dev315366.app310068;

final class ShowMetadataCallback implements StreamMetadataListener {
  final Radio47878 radio;
  final AudioItem item;

  ShowMetadataCallback(Radio47878 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onMetadata(StreamMetadata metadata) {
    this.radio.removeDialog(3);
    this.radio.infoTask = null;

    // Null metadata or the StreamMetadata.empty() object, compared by reference, gives just the
    // item title and no status block.
    if ((metadata == null) || (metadata == StreamMetadata.empty())) {
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoShoutcast = "";
    } else {
      String newline = System.getProperty("line.separator");
      // Example: item title "Jazz FM" and song "Blue" become "Jazz FM", a blank line, then "Blue".
      if (metadata.getSongTitle().length() > 0)
        this.radio.trackInfoTitle = (this.item.getTitle() + newline
            + newline + metadata.getSongTitle());
      else {
        this.radio.trackInfoTitle = this.item.getTitle();
      }

      StringBuilder deviceInfo = new StringBuilder();

      // Any non-zero status counts as online.
      if (metadata.getStatus() != 0) {
        deviceInfo.append(this.radio.getString(R.string.metadata_status_online));
      } else {
        deviceInfo.append(this.radio.getString(R.string.metadata_status_offline));
      }

      deviceInfo.append(newline);
      deviceInfo.append(this.radio.getString(
          R.string.metadata_current_listeners,
          metadata.getCurrentListeners(),
          metadata.getUniqueListeners()));
      deviceInfo.append(newline);
      deviceInfo.append(this.radio.getString(
          R.string.metadata_peak_listeners,
          metadata.getPeakListeners()));
      deviceInfo.append(newline);

      deviceInfo.append(this.radio.getString(
          R.string.metadata_max_listeners,
          metadata.getMaxListeners()));
      deviceInfo.append(newline);

      deviceInfo.append(this.radio.getString(
          R.string.metadata_bitrate,
          metadata.getBitrate()));

      this.radio.trackInfoShoutcast = deviceInfo.toString();
    }

    // Stream metadata carries no artist, album or year, so these are blanked.
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";

    this.radio.trackInfoDescription = this.item.getUri();

    // The scroll resets to the top, and infoItem is cleared before the dialog opens.
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.infoItem = null;
    this.radio.showDialog(2);
  }
}
