/*
 * Opens the track-info dialog for a Radio47877 item using only its title and URI, after closing
 * the loading dialog and clearing the pending item and the loader.
 */
package com.mivorio.dev315366.app310068;

final class ShowTrackInfoTask implements Runnable {
  final Radio47877 radio;
  final AudioItem item;

  ShowTrackInfoTask(Radio47877 radio, AudioItem item) {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run() {
    this.radio.removeDialog(Radio47877.DIALOG_LOADING_TRACK_INFO);
    this.radio.pendingTrackInfoItem = null;
    this.radio.trackInfoLoader = null;

    this.radio.trackInfoTitle = this.item.getTitle();
    // No details were fetched, so the other fields are blanked.
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";

    this.radio.trackInfoDescription = this.item.getUri();

    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(Radio47877.DIALOG_TRACK_INFO);
  }
}
