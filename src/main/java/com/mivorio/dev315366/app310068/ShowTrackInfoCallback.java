package com.mivorio.dev315366.app310068;

/**
 * Replaces the loading dialog (3) with the track info dialog (2).
 */
final class ShowTrackInfoCallback implements TrackInfoListener {
  final Radio47877 radio;
  final AudioItem item;

  ShowTrackInfoCallback(Radio47877 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info) {
    this.radio.removeDialog(3);
    Radio47877.access$4200(this.radio);

    this.radio.trackInfoTitle = this.item.getTitle();
    // With no info, artist, album and year are set to empty so values from an earlier item don't
    // show.
    if (info != null) {
      this.radio.trackInfoArtist = info.getArtist();
      this.radio.trackInfoAlbum = info.getAlbum();
      this.radio.trackInfoYear = info.getYear();
    } else {
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
    }

    this.radio.trackInfoShoutcast = "";

    this.radio.trackInfoUrl = this.item.getUrl();

    Radio47877.access$4600(this.radio);
    // Cleared again by DialogCancelListener or DialogClickListener.
    this.radio.showingTrackInfo = true;
    Radio47877.access$5000(this.radio);
    this.radio.showDialog(2);
  }
}
