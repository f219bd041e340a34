/*
 * Delivers fetched track details for a Radio47877 item. It closes the loading dialog, clears the
 * pending item and the loader, fills the track-info fields and shows the track-info dialog.
 */
package com.mivorio.dev315366.app310068;

final class ShowTrackInfoCallback implements TrackInfoListener {
  final Radio47877 radio;
  final AudioItem item;

  ShowTrackInfoCallback(Radio47877 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info) {
    this.radio.removeDialog(Radio47877.DIALOG_LOADING_TRACK_INFO);
    this.radio.pendingTrackInfoItem = null;

    this.radio.trackInfoTitle = this.item.getTitle();
    // A null result still opens the dialog, with only the title and URI filled.
    if (info != null) {
      this.radio.trackInfoArtist = info.getArtist();
      this.radio.trackInfoAlbum = info.getAlbum();
      this.radio.trackInfoYear = info.getYear();
    } else {
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
    }

    // Stream status is not part of track info, so it is blanked.
    this.radio.trackInfoShoutcast = "";

    this.radio.trackInfoDescription = this.item.getUri();

    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.trackInfoLoader = null;
    this.radio.showDialog(Radio47877.DIALOG_TRACK_INFO);
  }
}
